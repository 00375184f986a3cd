/*
 * Shows a document detail screen: a ViewPager pages through bundled drawables, a description can
 * be collapsed, a popup menu toggles, and a comment list is filled from in-memory arrays. onCreate
 * looks up every view, builds the page views once, then wires the click listeners. Several
 * listeners share one AlertDialog and its Window, swapping the content layout each time the dialog
 * opens. The isShow flag tracks whether the popup menu is visible, and the share and QR actions
 * reset it when they hide the menu. CommentAdapter reads the comment arrays by position, so they
 * must be at least as long as commentName.
 */
package cn.zenbedor.mw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenbedor.R;
import cn.zenbedor.mw.util.ImageTextView;

import java.util.ArrayList;
import java.util.List;

public class DocumentDetailActivity extends Activity {

	/**
	 * The suppression covers LayoutParams.FILL_PARENT, which the share listener uses.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is added, so this call must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.z_document_detail);

		String textContent = "1/" + imageIds.length;
		
		context = this;
		// Both flags start false: the popup menu counts as hidden and the description as shown.
		isShow = false;
		textIsShow = false;
		popupLayout = (LinearLayout) findViewById(R.id.popup_ll);
		textUpAndDownIv = (ImageView)findViewById(R.id.detail_up_and_down_iv);
		detailDecTextTv = (TextView)findViewById(R.id.detail_desc_content_tv);
		detailDecLl = (LinearLayout)findViewById(R.id.detail_desc_up_ll);
		docDetialFourBnLl = (LinearLayout)findViewById(R.id.ll_button);
		scanThreeBnll = (LinearLayout)findViewById(R.id.scan_three_bn);
		sendBn = (Button)findViewById(R.id.send_bn);
		scanBn = (Button)findViewById(R.id.scan_bn);
		yunPrintBn = (Button)findViewById(R.id.cloud_print_bn);
		downloadBn = (Button)findViewById(R.id.download_bn);
		documentDetailTv = (TextView)findViewById(R.id.document_detail_tv);
		
		
		commentAdapter = new CommentAdapter(context);
		commentList = (ListView)findViewById(R.id.comment_listview);
		
		commentDetail = (LinearLayout)findViewById(R.id.comment_detail_ll);
		documentScroll = (ScrollView)findViewById(R.id.document_detail_sv);
		commentUpLl = (LinearLayout)findViewById(R.id.comment_up_ll);
		commentDownRl = (RelativeLayout)findViewById(R.id.comment_down_rl);
		shareToFridsLl = (LinearLayout)findViewById(R.id.share_to_friends_ll);
		
		faceToFaceLl = (LinearLayout)findViewById(R.id.face_to_face_ll);
		addToYunBagLl = (LinearLayout)findViewById(R.id.add_to_yun_bag_ll);
		documentTitle = (RelativeLayout) findViewById(R.id.rl_title);
		menuOfDocDetail = (RelativeLayout) findViewById(R.id.menu_ll);
		documentBackLl = (LinearLayout) findViewById(R.id.turn_back_ll);
		// A single dialog is reused by every action. The listeners call show() before
		// setContentView on this window because showing an AlertDialog installs its own layout,
		// which would replace content set earlier.
		dialog = new AlertDialog.Builder(context).create();
		window = dialog.getWindow();
		
		viewPager = (ViewPager) findViewById(R.id.document_reader);
		images = new ArrayList<View>();
		titleITV = (ImageTextView) findViewById(R.id.document_title);
		titleITV.insertDrawable(R.drawable.z_small_doc);
		titleITV.append("2013-2014学年人教版《高等数学》期末试卷及答案解析");

		// Each drawable becomes one cached ImageView, so the pager re-adds these same views
		// instead of creating new pages.
		for (int i = 0; i < imageIds.length; i++) {
			images.add(addImageView(imageIds[i]));
		}
		
		detailDecLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// textIsShow set to true means the text is collapsed, so the first click hides it
				// and shows the down arrow.
				if(textIsShow == false){
					detailDecTextTv.setVisibility(View.GONE);
					textUpAndDownIv.setBackgroundResource(R.drawable.z_down);
					
					textIsShow = true;
				}else{
					detailDecTextTv.setVisibility(View.VISIBLE);
					textUpAndDownIv.setBackgroundResource(R.drawable.z_up);
					textIsShow = false;
				}
			}
		});
		//扫描按钮
		scanBn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DocumentScanDetailActivity.class);
				startActivity(intent);
				
			}
		});
		
		
		//发送到事件
		OnClickListener sendBnListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.show();
				// The alert layout's text view and confirm button are looked up again after each
				// show, because the content is reinstalled every time. The alertConfirmBn field is
				// overwritten on each open.
				window.setContentView(R.layout.z_alert_dialog);
				window.setGravity(Gravity.CENTER);
				TextView alertTextTv = (TextView)window.findViewById(R.id.alert_text);
				alertTextTv.setText(R.string.unsport_sent);
				alertConfirmBn = (Button)window.findViewById(R.id.alert_confirm);
				alertConfirmBn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				
			}
		};
		sendBn.setOnClickListener(sendBnListener);
		
		
		commentDownRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Comment mode hides both the pager and the scroll area, and commentUpLl reverses
				// exactly these three visibility changes.
				viewPager.setVisibility(View.GONE);
				documentScroll.setVisibility(View.GONE);
				commentDetail.setVisibility(View.VISIBLE);
			}     
		});
		
		commentUpLl.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				viewPager.setVisibility(View.VISIBLE);
				documentScroll.setVisibility(View.VISIBLE);
				commentDetail.setVisibility(View.GONE);
			}
		});
		
		documentBackLl.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
			}
		});
		
		shareToFridsLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The share dialog is anchored to the bottom with zero decor padding and full
				// width, so it spans the screen edge to edge. It also closes the popup menu and
				// resets isShow, so the next menu click opens the menu again.
				dialog.show();
				window.setContentView(R.layout.z_share_dialog);
				window.setGravity(Gravity.BOTTOM);
				window.getDecorView().setPadding(0, 0, 0, 0);
				LayoutParams lp = window.getAttributes();
				lp.width = LayoutParams.FILL_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				popupLayout.setVisibility(View.GONE);
				isShow = false;
				Button packUpBn = (Button)window.findViewById(R.id.pack_up_bn);
				packUpBn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});
		
		addToYunBagLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.show();
				// This reuses the alert layout but does not set alert_text, so the dialog shows
				// whatever text that layout declares.
				window.setContentView(R.layout.z_alert_dialog);
				window.setGravity(Gravity.CENTER);
				alertConfirmBn = (Button)window.findViewById(R.id.alert_confirm);
				alertConfirmBn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});

		faceToFaceLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.show();
				// This closes the popup menu the same way the share action does, but no listener
				// is attached inside the QR layout.
				window.setContentView(R.layout.z_qr_code_dialog);
				window.setGravity(Gravity.CENTER);
				popupLayout.setVisibility(View.GONE);
				isShow = false;
			}
		});

		menuOfDocDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {	
				// isShow must mirror popupLayout's visibility, because any other code that hides
				// the menu has to clear it too.
				if (!isShow) {
					popupLayout.setVisibility(View.VISIBLE);
					isShow = true;
				}else {
					popupLayout.setVisibility(View.GONE);
					isShow = false;
				}
			}
		});

		//view pager
		pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page objects are the cached Views themselves, so an identity check is
				// enough.
				return view == object;
			}
			
			@Override
			public int getCount() {
				// This count matches images.size(), since images was filled with one view per
				// entry of imageIds.
				return imageIds.length;
			}
			
			@Override
			public void destroyItem(ViewGroup view, int position, Object object) {
				// A View can have only one parent, so a cached page must be detached here before
				// instantiateItem can add it again later. The view itself stays in images.
				view.removeViewInLayout((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// For example, with five images, returning to position 2 re-adds the same
				// images.get(2) instance.
				container.addView(images.get(position));
				return images.get(position);
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		
		commentList.setAdapter(commentAdapter);
		
	}

	/**
	 * CENTER_INSIDE scales the image down uniformly until it fits and never enlarges it, so the
	 * whole page stays visible.
	 */
	private View addImageView(int resId) {
		ImageView imgView = new ImageView(this);
		imgView.setImageResource(resId);
		imgView.setScaleType(ScaleType.CENTER_INSIDE);
		
		return imgView;
	}

	public class CommentAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CommentAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// For example, six names give six rows, and positions 0 to 5 index the other three
			// arrays.
			return commentName.length;
		}

		@Override
		public Object getItem(int position) {
			// There are no model objects, so the position serves as both the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first inflation caches the child lookups in the row's tag, and recycled rows
			// reuse them through getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				// With a null parent, the item layout's root layout parameters are ignored when
				// inflating.
				convertView = mInflater.inflate(R.layout.z_comment_item, null);
				holder.commentImg = (ImageView) convertView.findViewById(R.id.comment_item_iv);
				holder.commentName = (TextView) convertView.findViewById(R.id.comment_item_name_tv);
				holder.commentText = (TextView) convertView.findViewById(R.id.comment_desc);
				holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
				holder.line = convertView.findViewById(R.id.comment_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is rebound on each call, so a recycled row never keeps data from its
			// previous position.
			holder.commentImg.setBackgroundResource(commentImgIds[position]);
			holder.commentName.setText(commentName[position]);
			holder.commentText.setText(commentText[position]);
			holder.commentTime.setText(commentTime[position]);
			

			return convertView;
		}
	}
	Context context;
	AlertDialog dialog;
	Window window;
	Button sendBn, scanBn, yunPrintBn, downloadBn;
	LinearLayout shareToFridsLl, faceToFaceLl, addToYunBagLl; 
	LinearLayout popupLayout, detailDecLl, docDetialFourBnLl,commentUpLl, scanThreeBnll, documentBackLl;
	RelativeLayout documentTitle, menuOfDocDetail,commentDownRl;
	boolean isShow, textIsShow;
	ImageView textUpAndDownIv;	
	TextView detailDecTextTv, documentDetailTv;
	Button alertConfirmBn;
	ImageTextView titleITV;
	
	LinearLayout commentDetail;
	ScrollView documentScroll;
	ListView commentList;
	CommentAdapter commentAdapter;

	
	//view pager
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	List<View> images;
	
	/**
	 * These are parallel arrays: index i in each one describes the same comment row.
	 */
	String[] commentName = new String[] { "Tom", "Lily","小林", "阿乐", "小周", "海洋" };
	String[] commentText = new String[] { "挺好的", "试卷不错，很具有参考性","很好很好很好","有种66的感觉","这是预测卷吗，屌屌的","小周那天和他女朋友" };
	String[] commentTime = new String[] { "2014-3-4 13:35", "2014-3-4 13:35", "2014-3-4 13:35","2014-3-4 13:35","2014-3-4 13:35","2014-3-4 13:35"};
	int[] commentImgIds = new int[] { R.drawable.z_tencent_qq_2, R.drawable.z_tencent_qq_2, R.drawable.z_tencent_qq_2,R.drawable.z_tencent_wechat_2, R.drawable.z_tencent_wechat_2, R.drawable.z_tencent_wechat_2 };
	/**
	 * Being static, the holder keeps no reference to the activity, which makes it safe to store as
	 * a view tag.
	 */
	static class ViewHolder {
		ImageView commentImg;
		TextView commentName;
		TextView commentText;
		TextView commentTime;
		View line;
	}
	
	/**
	 * Field initializers run before onCreate, so this array is already filled when the page loop
	 * and the adapter read its length of five.
	 */
	int[] imageIds = new int[] { R.drawable.z_image1, R.drawable.z_image2,
			R.drawable.z_image3, R.drawable.z_image4, R.drawable.z_image5, };
	
}
