/*
 * Collects a document for publishing (a title, one of eight types, a set of local images, an
 * optional voice note and the price and visibility choices from PublishSelections) and uploads it
 * through ZenbedorLogicImpl. Two inline pager adapters draw the image strip and the type strip
 * from the shared imageList and cur fields. The upload button calls check(), which validates the
 * form, fills pendingImages, resets sequence and uploadVoice, and calls publish(null). From there
 * each logic callback calls publish(index) again: it gets a file index, uploads one image per
 * step, then the voice, then the document fields. Results come back through handler, which
 * dismisses the progress dialog and either finishes the screen or shows the error text.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.chen.CChangeEmail;
import cn.zenbedor.lailo.X_Agreement;

import com.google.gson.Gson;
import com.fendabex.helloxz.objs.LocalImage;
import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.CommentUtil.DialogViewPkg;
import com.fendabex.helloxz.view.CommentUtil.ScreenParams;
import com.fendabex.helloxz.view.FunctionBar;
import com.fendabex.helloxz.view.FunctionBar.Description;
import com.fendabex.helloxz.view.MutiVoiceView;
import com.fendabex.helloxz.view.PublishSelections;
import com.fendabex.helloxz.view.PublishSelections.Selection;
import com.fendabex.helloxz.view.RecordAnimation;
import com.fendabex.helloxz.view.RoundCornerImageView;
import com.fendabex.helloxz.view.TopBar;
import com.fendabex.helloxz.view.ViewPager1;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.BeginPublishParam;
import com.zenbedor.logic.params.PublishDocumentParam;
import com.zenbedor.logic.params.UploadImageParam;
import com.zenbedor.logic.results.BeginPublishResult;
import com.zenbedor.logic.results.PublishDocumentResult;
import com.zenbedor.logic.results.UploadImageResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DocPublish extends Activity {
	private TopBar topbar;
	private ViewPager1 vpDocType, vpPics;
	private FunctionBar functionBar;
	private PublishSelections selections;
	private EditText etTitle;
	private CheckBox cbProtocal;
	private RecordAnimation animation;
	/**
	 * Shows the recording animation when FunctionBar reports a recording start and hides it on
	 * stop; onCreate hands this listener to functionBar.
	 */
	private MutiVoiceView.RecordListener recordListener = new MutiVoiceView.RecordListener() {

		@Override
		public void stop(long length) {
			animation.hide();
		}

		@Override
		public void start(String path) {
			animation.show();
		}
	};
	private ProgressDialog pd;
	private ScreenParams screenParams;
	/**
	 * Replaced wholesale by the PicSelect result. paPics reads it for its pages and tiles, and
	 * check() and getPublishParam read it for validation, total_page and free_view_page.
	 */
	private ArrayList<LocalImage> imageList = new ArrayList<LocalImage>();
	/**
	 * Lays the images out four per page, with an extra "add" tile after the last image that opens
	 * PicSelect.
	 */
	private PagerAdapter paPics = new PagerAdapter() {
		ColorMatrix matrix = new ColorMatrix();
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		/**
		 * 添加图片
		 */
		OnClickListener addPicListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DocPublish.this, PicSelect.class);
				// The current selection is passed along so the picker starts from it; the reply is
				// handled in onActivityResult under PIC_SEL.
				i.putExtra("imagelist", imageList);
				startActivityForResult(i, PIC_SEL);

			}
		};
		// While true, getItemPosition returns POSITION_NONE, so ViewPager discards and rebuilds
		// every page instead of keeping stale tiles.
		boolean forceRefresh = false;

		@Override
		public int getItemPosition(Object object) {
			return forceRefresh ? POSITION_NONE : super
					.getItemPosition(object);
		};

		@Override
		public void notifyDataSetChanged() {
			// The flag is set only for the duration of the refresh so that ordinary layout passes
			// keep their existing pages.
			forceRefresh = true;
			super.notifyDataSetChanged();
			forceRefresh = false;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Counts the add tile as one more item and rounds up to whole pages: 0 images give 1
			// page (add tile only), 3 give 7/4 = 1, and 4 give 8/4 = 2 with the add tile alone on
			// page two.
			return (imageList.size() + 4) / 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout ll = new LinearLayout(DocPublish.this);
			// The loop runs up to i == imageList.size() so that slot becomes the add tile; with 5
			// images, page 1 covers i = 4 (the last image) and i = 5 (add).
			for (int i = position * 4; i < (position + 1) * 4
					&& i <= imageList.size(); i++) {
				ImageView iv;
				// Tiles are 72dp square; the same size is passed to ImageAsynTask so the bitmap is
				// loaded at tile size.
				int tileSize = (int) (screenParams.density * 72);

				if (i == imageList.size()) {
					iv = new ImageView(DocPublish.this);
					iv.setImageResource(R.drawable.l_pic_add);
					iv.setOnClickListener(addPicListener);
				} else {

					iv = new RoundCornerImageView(DocPublish.this)
							.setRedius(screenParams.density * 4,
									screenParams.density * 4);

					iv.setScaleType(ScaleType.FIT_XY);
					matrix.setSaturation(0.7f);
					iv.setAlpha(230);
					iv.setColorFilter(filter);
					LocalImage img = imageList.get(i);
					iv.setTag(img.path);
					// The cover drawable shows first, and then ImageAsynTask is started with this
					// view, the tile size and the image path.
					iv.setImageResource(R.drawable.l_pic_cover);

					new ImageAsynTask(iv, tileSize, tileSize).execute(img.path);
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						tileSize, tileSize);
				// Every tile except the fourth in a row gets a right gap. Because pages start at
				// multiples of 4, (i + 1) % 4 is the position within the page.
				if ((i + 1) % 4 != 0) {
					// The gap spreads the width left after four 72dp tiles, less 30dp, over three
					// gaps: at 1080px and density 3, (1080 - 954) / 3 = 42px, and 4 * 216 + 3 * 42
					// = 990px, leaving 30dp.
					lp.rightMargin = (int) ((screenParams.width - screenParams.density * 318) / 3);
				}

				iv.setLayoutParams(lp);
				ll.addView(iv);
			}

			container.addView(ll);
			return ll;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_doc_publish);

		tryGetLocation();
		topbar = (TopBar) findViewById(R.id.tb_topbar);
		vpDocType = (ViewPager1) findViewById(R.id.vp_doc_type);
		vpPics = (ViewPager1) findViewById(R.id.vp_pics);
		functionBar = (FunctionBar) findViewById(R.id.fb_function);
		selections = (PublishSelections) findViewById(R.id.ps_selections);
		etTitle = (EditText) findViewById(R.id.et_title);
		cbProtocal = (CheckBox) findViewById(R.id.cb_protocal);
		animation = (RecordAnimation) findViewById(R.id.ra_animation);

		animation.setActivity(this);

		functionBar.setRecordListener(recordListener);
		functionBar.setActivity(this);
		selections.setActivity(this);

		// Must be computed before the adapters are attached below, since both instantiateItem
		// methods use its width and density.
		screenParams = CommentUtil.getScreenParams(this);
		vpPics.setHeight((int) (screenParams.density * 85));
		vpDocType.setHeight((int) (screenParams.density * 75));

		vpDocType.setScreenParams(screenParams);
		vpPics.setScreenParams(screenParams);

		vpDocType.setPagerAdapter(paDocType);
		vpPics.setPagerAdapter(paPics);

		findViewById(R.id.tv_publish_protocal).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(DocPublish.this,
								X_Agreement.class);
						i.putExtra("key", "DocPublish");
						startActivity(i);
					}
				});

		setBar();
		setDialogs();
	}

	/**
	 * Built in setDialogs. The top-bar back button and the back key both show cancelConfirm, so
	 * setDialogs must run before either can be pressed.
	 */
	private DialogViewPkg firstPublish, cancelConfirm;

	private void setDialogs() {
		// The dialog's tag carries the DialogViewPkg that holds its title, fields, buttons and the
		// dialog itself.
		firstPublish = (DialogViewPkg) CommentUtil.getTEEBDialog(this).getTag();

		firstPublish.tvTitle.setText("首次发布需要输入您的姓名");

		firstPublish.btSingle.setText(R.string.l_confirm);
		firstPublish.btSingle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = "你的姓名是：";
				// The two name fields are joined with no separator, left field first.
				s += firstPublish.etLeft.getText();

				s += firstPublish.etRight.getText();
				Toast.makeText(DocPublish.this, s, Toast.LENGTH_LONG).show();
				firstPublish.dialog.cancel();
			}

		});

		cancelConfirm = (DialogViewPkg) CommentUtil.getTBBDialog(this).getTag();
		cancelConfirm.tvTitle.setText("确定要放弃此次发布吗?");
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both buttons and tells them apart by view id: left leaves
				// the screen, right only closes the dialog.
				switch (v.getId()) {
				case R.id.bt_left:
					DocPublish.this.finish();
					break;
				case R.id.bt_right:
					cancelConfirm.dialog.cancel();
					break;
				}

			}
		};
		cancelConfirm.btLeft.setOnClickListener(ocl);
		cancelConfirm.btLeft.setText(R.string.l_confirm);

		cancelConfirm.btRight.setOnClickListener(ocl);

		cancelConfirm.btRight.setText(R.string.l_cancel);

		// Shown by check() and dismissed by handler. Because it is cancelable, a user can hide it,
		// but the upload chain in publish keeps running.
		pd = new ProgressDialog(this);
		pd.setCancelable(true);
		pd.setMessage("正在发布");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setProgress(0);
		pd.setMax(100);

	}

	/** 设置标题 */
	private void setBar() {

		// Going back from the top bar asks for confirmation the same way the back key does.
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelConfirm.dialog.show();

					}
				});
		topbar.setTitle(true, R.string.l_upload_doc, null);
		topbar.setRightButton(true, R.drawable.l_bt_upload_cloud,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Validates the form and, only if everything passes, starts the upload
						// chain.
						check();

					}

				});

	}

	/**
	 * Returning true consumes the back key, so the activity closes only through the confirm button
	 * of cancelConfirm.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelConfirm.dialog.show();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Request codes for startActivityForResult; paPics launches PicSelect with PIC_SEL, and
	 * onActivityResult also handles VISIBLE and FUZZY replies.
	 */
	public static final int PIC_SEL = 20, VISIBLE = 21, FUZZY = 22;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In every branch a result code of 200 marks a confirmed choice; any other code means the
		// picker was left without one.
		switch (requestCode) {
		case VISIBLE:
			if (200 == resultCode) {
				// A selection of 0 means all pages are public. getPublishParam later turns 0 into
				// the full image count, while any other value N shows as the first N pages.
				int sel = data.getIntExtra("sel", 0);
				selections.setEyeNum(sel);
				if (sel == 0) {
					selections.setEyeText("全部公开");
				} else {
					selections.setEyeText("前" + sel + "页");
				}
			} else {
				// Leaving the page picker without a choice unticks the free-view option.
				selections.setEyeChecked(false);
			}

			break;

		case PIC_SEL:
			if (200 == resultCode) {
				@SuppressWarnings("unchecked")
				List<LocalImage> li = (List<LocalImage>) data.getSerializableExtra("iamgelist");
				imageList.clear();
				imageList.addAll(li);
				// The pager is refreshed and the selections re-initialised with the new image
				// count, so choices tied to the old count are reset.
				vpPics.nodifyDataChange();

				selections.init(imageList.size());
			}
			break;
		case FUZZY:
			if (200 == resultCode) {
				// Falls back to -1 when the extra is missing; getPublishParam sends fuzzy + 1, so
				// that case is sent as 0.
				int result = data.getIntExtra("sel", -1);
				selections.setFuzzylevel(result);
			}
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Voice playback is stopped both when the screen goes to the background and when it is
		// destroyed.
		VoicePlayerImp.getInstance(this).stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		VoicePlayerImp.getInstance(this).stop();
	}

	/**
	 * Index into resids and strids of the chosen type; it starts at 1, so the second type is
	 * preselected. check() refuses a negative value.
	 */
	int cur = 1;
	int[] resids = { R.drawable.kind_1, R.drawable.kind_2, R.drawable.kind_3,
			R.drawable.kind_4, R.drawable.kind_5, R.drawable.kind_6,
			R.drawable.kind_7, R.drawable.kind_8 };

	int[] strids = { R.string.kind1, R.string.kind2, R.string.kind3,
			R.string.kind4, R.string.kind5, R.string.kind6, R.string.kind7,
			R.string.kind8 };

	/**
	 * Draws the eight type tiles four per page and marks the one at cur with a dot.
	 */
	private PagerAdapter paDocType = new PagerAdapter() {
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tile's tag holds its index (set below). A forced refresh rebuilds the pages
				// so the dot moves to the new choice.
				cur = (Integer) v.getTag();
				forceRefresh = true;
				notifyDataSetChanged();
				forceRefresh = false;
			}
		};
		boolean forceRefresh = false;

		@Override
		public int getItemPosition(Object object) {
			return forceRefresh ? POSITION_NONE : super
					.getItemPosition(object);
		};

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Rounds up to whole pages of four: (8 + 3) / 4 = 2.
			return (resids.length + 3) / 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout ll = new LinearLayout(DocPublish.this);
			for (int i = position * 4; i < (position + 1) * 4
					&& i < resids.length; i++) {
				View v = LayoutInflater.from(DocPublish.this).inflate(
						R.layout.l_doctype, ll, false);

				// Each tile is a quarter of the width minus 30dp; at 1080px and density 3 that is
				// (1080 - 90) / 4 = 247px.
				int w = (int) ((screenParams.width - screenParams.density * 30) / 4);
				LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(
						w, LinearLayout.LayoutParams.WRAP_CONTENT);

				v.setLayoutParams(fllp);

				w = (int) (screenParams.density * 45);
				int h = w;
				RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
						w, h);

				// Centres the 45dp icon in its tile: the tile's half-width minus half the icon,
				// e.g. 990 / 8 - 67 = 56px at density 3.
				flp.leftMargin = (int) ((screenParams.width - screenParams.density * 30) / 8 - w / 2);

				v.findViewById(R.id.iv_content).setLayoutParams(flp);

				((ImageView) v.findViewById(R.id.iv_content))
						.setImageResource(resids[i]);

				if (i == cur) {
					v.findViewById(R.id.v_dot).setBackgroundResource(
							R.drawable.l_pic_doctype_sel);
				} else {
					v.findViewById(R.id.v_dot).setBackgroundColor(
							getResources().getColor(R.color.l_empty));
				}
				((TextView) v.findViewById(R.id.tv_desc)).setText(strids[i]);
				v.setOnClickListener(ocl);
				v.setTag(i);
				ll.addView(v);
			}

			container.addView(ll);
			return ll;
		}
	};

	/**
	 * Logic callbacks post here instead of touching views directly; the handler binds to the
	 * looper of the thread that builds the activity. what 0 means success and 0xff means failure,
	 * with the error text in obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				Toast.makeText(DocPublish.this, "发布成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 0xff:
				pd.dismiss();
				Toast.makeText(DocPublish.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Builds the final request from the selections, title, description, voice length, image count,
	 * type and the location cached in UserConfig.
	 */
	private PublishDocumentParam getPublishParam(String index) {
		PublishDocumentParam param = new PublishDocumentParam();
		param.file_index = index;
		param.ccode = UserConfig.ccode;
		param.ucode = UserConfig.ucode;

		Selection selection = selections.getSel();
		param.fuzzy_level = selection.fuzzy + 1;
		param.is_only_platform = selection.isLimit;
		param.is_price_reduce = selection.agreeProtocal1;
		param.is_push = selection.isPush;

		if (selection.isCharge) {
			// Converts the price text to hundredths of the unit: "12.5" becomes 1250, and intValue
			// drops anything past two decimals, so "1.999" becomes 199. A non-numeric string makes
			// BigDecimal throw NumberFormatException.
			param.price = new BigDecimal(selection.priceString).movePointRight(2).intValue();
		} else {
			param.price = 0;
		}

		// With free view off no pages are free; with it on, 0 means every page (the image count),
		// otherwise the chosen number of leading pages.
		param.free_view_page = selection.isEye ? (selection.eye == 0 ? imageList
				.size() : selection.eye) : 0;

		if (cur < 0) {
			param.file_tag = null;
		} else {
			param.file_tag = getResources().getString(strids[cur]);
		}
		param.file_title = etTitle.getText().toString();
		Description desc = functionBar.getDesc();
		// Text and voice length are sent only when FunctionBar reports them present; otherwise
		// null and 0 go out.
		param.file_des = desc.hasText ? desc.text : null;
		param.yaohe_length = desc.hasVoice ? desc.length : 0L;
		param.total_page = imageList.size();

		param.latitude = UserConfig.latitude;
		param.longitude = UserConfig.longitude;

		return param;
	}

	/**
	 * Queue of images still to upload, consumed from the front by publish. sequence numbers the
	 * images from 1, and the voice reuses the next unused number: with 3 images they get 1, 2, 3
	 * and the voice gets 4.
	 */
	private ArrayList<LocalImage> pendingImages = new ArrayList<LocalImage>();
	private int sequence;

	/**
	 * Advances one step per call, and each successful callback calls it again with the same index.
	 * Any failure posts 0xff and ends the chain, leaving the rest of the queue unsent.
	 */
	private void publish(final String index) {
		if (index == null) {// 不存在index
			// With no file index yet, the server is first asked for one, and the method is
			// re-entered with it.
			ZenbedorLogicImpl.GetInstance().BeginPublich(
					new BeginPublishParam(),
					new LogicHandler<BeginPublishResult>() {

						@Override
						public void onResult(BeginPublishResult result) {
							if (result.isOk) {
								publish(result.file_index);
							} else {
								Message msg = new Message();
								msg.what = 0xff;
								msg.obj = result.error;
								handler.sendMessage(msg);
							}
						}
					});
		} else {// 已存在index
			if (pendingImages.size() > 0) {
				UploadImageParam param = new UploadImageParam();
				param.file_index = index;
				param.file_path = pendingImages.get(0).path;
				param.sequence = sequence++;
				// The image is removed from the queue before its upload, so the next call picks up
				// the following one.
				pendingImages.remove(0);
				param.file_type = 0;
				ZenbedorLogicImpl.GetInstance().UploadImage(param,
						new LogicHandler<UploadImageResult>() {

							@Override
							public void onResult(UploadImageResult result) {
								if (result.isOk) {
									publish(index);
								} else {
									Message msg = new Message();
									msg.what = 0xff;
									msg.obj = result.error;
									handler.sendMessage(msg);
								}
							}
						}, null);
			} else
			/* 若有语音 && 还没传语音 */
			if (functionBar.hasVoice() == true && uploadVoice == true) {
				// Cleared before the voice upload so that the call after its success falls through
				// to the final publish step.
				uploadVoice = false;
				UploadImageParam param = new UploadImageParam();
				param.file_index = index;
				param.file_type = 1;
				param.file_path = functionBar.getVoicePath();
				param.sequence = sequence;
				ZenbedorLogicImpl.GetInstance().UploadImage(param,
						new LogicHandler<UploadImageResult>() {

							@Override
							public void onResult(UploadImageResult result) {
								if (result.isOk) {
									publish(index);
								} else {
									Message msg = new Message();
									msg.what = 0xff;
									msg.obj = result.error;
									handler.sendMessage(msg);
								}
							}
						}, null);
			} else {// 一切OK开始发布
				PublishDocumentParam param = getPublishParam(index);
				// Logs the full request as JSON before sending it.
				Say.e("param", new Gson().toJson(param));
				ZenbedorLogicImpl.GetInstance().PublishDocument(param,
						new LogicHandler<PublishDocumentResult>() {

							@Override
							public void onResult(PublishDocumentResult result) {
								if (result.isOk) {
									handler.sendEmptyMessage(0);
								} else {
									Message msg = new Message();
									msg.what = 0xff;
									msg.obj = result.error;
									handler.sendMessage(msg);
								}
							}
						});
			}

		}
	}

	/**
	 * Set by check() at the start of each run so a recorded voice note is uploaded once per
	 * publish.
	 */
	private boolean uploadVoice = false;// 是否要传输语音

	/**
	 * Rules are checked in order, and the first failure shows a toast and stops. A missing email
	 * also opens CChangeEmail, after which the user must press upload again.
	 */
	private void check() {
		String desc;
		boolean isCheckedProtocal = cbProtocal.isChecked();
		if (!isCheckedProtocal) {
			desc = "你必须同意学长帮帮忙资料发布协议";
			ToastUtil.showToast(DocPublish.this, desc, Toast.LENGTH_SHORT);
			return;
		}

		String textTitle = etTitle.getText().toString();
		// Only an empty title is rejected; a title of spaces passes.
		if (textTitle != null && !"".equals(textTitle)) {
		} else {
			desc = "标题不能为空";
			ToastUtil.showToast(DocPublish.this, desc, Toast.LENGTH_SHORT);
			return;
		}

		if (imageList.size() <= 0) {
			desc = "你还没有选择任何图片呢";
			ToastUtil.showToast(DocPublish.this, desc, Toast.LENGTH_SHORT);
			return;
		}

		if (cur < 0) {
			desc = "请先选择类型";
			ToastUtil.showToast(DocPublish.this, desc, Toast.LENGTH_SHORT);
			return;
		}

		if (TextUtils.isEmpty(UserConfig.mine.email)) {
			desc = "请绑定您的发布邮箱";
			ToastUtil.showToast(DocPublish.this, desc, Toast.LENGTH_SHORT);
			Intent intent = new Intent(DocPublish.this, CChangeEmail.class);
			intent.putExtra("S_GET_USER_EMAIL", "S_GET_USER_EMAIL");
			startActivity(intent);
			return;
		}

		pd.show();
		// Resets the run state: the queue is a copy of imageList so uploading does not empty the
		// displayed list, and numbering restarts at 1.
		pendingImages.clear();
		pendingImages.addAll(imageList);
		sequence = 1;

		uploadVoice = true;
		publish(null);

	}

	/**
	 * Runs only while the cached longitude is 0. It reads the last known fix from GPS if that
	 * provider is enabled, otherwise from the network provider, and requests no new fix.
	 */
	private void tryGetLocation() {
		if (UserConfig.longitude == 0) {
			double latitude = 0.0;
			double longitude = 0.0;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String provider = LocationManager.GPS_PROVIDER;
			if (locationManager.isProviderEnabled(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				provider = LocationManager.NETWORK_PROVIDER;
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}

			// When no fix is found, 0 is stored for both values, so the lookup is tried again the
			// next time this screen is created.
			UserConfig.longitude = longitude;
			UserConfig.latitude = latitude;
		}
	}

}
