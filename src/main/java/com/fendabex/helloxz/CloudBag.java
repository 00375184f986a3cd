package com.fendabex.helloxz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbedor.App;
import cn.zenbedor.R;
import cn.zenbedor.mw.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fendabex.helloxz.view.CloudBagTailBar;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.DocTypeSelector;
import com.fendabex.helloxz.view.TopBar;
import com.zenbedor.logic.model.DocumentInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Shows the documents cached in SharedPreferences as a list. onCreate deserializes each stored
 * DocumentInfo into docList, then looks up the views, configures the top bar, attaches the adapter
 * and prepares four dialogs. The adapter binds each row to one docList entry and stores it in a
 * Holder tagged onto the row's clickable views, so listeners recover the row's document from the
 * clicked view. Row buttons open a rename, note or delete dialog, or the folder picker; tapping
 * the description opens DocumentDetail for that file.
 */
public class CloudBag extends Activity {
	private TopBar topBar;
	private LinearLayout llSearch;
	private DocTypeSelector docTypeSelector;
	private CloudBagTailBar cloudBagTailBar;
	private ListView listView;
	/**
	 * Read by getView to size each row's description area, so it must be set before rows render.
	 */
	private CommentUtil.ScreenParams screenParams;
	/**
	 * When true, getView shows each row's multi-choice checkbox; otherwise it is hidden.
	 */
	private boolean inMutiChoiceMode = false;
	/**
	 * Filled in by setDialogs and shown from the row button listener.
	 */
	private CommentUtil.DialogViewPkg note;
	private CommentUtil.DialogViewPkg folderDel;
	private CommentUtil.DialogViewPkg fileDel;
	private CommentUtil.DialogViewPkg folderRename;
	/**
	 * The adapter's only data source; getCount and getView index straight into it.
	 */
	private ArrayList<DocumentInfo> docList = new ArrayList<DocumentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_cloud_bag);
		// 从本地缓存读取已保存的文档列表
		String keyString = "doc_id_list";
		// The set holds preference keys, each of whose value is one document's JSON; a missing set
		// gives an empty list, and rows follow the set's iteration order.
		Set<String> docIdList = App.context.sharedPreferences.getStringSet(keyString,new HashSet<String>());
		for(String docKeyString:docIdList){
			String docString = App.context.sharedPreferences.getString(docKeyString,"");
			// Keys with no stored value are skipped rather than added as empty entries.
			if(!"".equals(docString)){
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				// Gson needs the target type to turn the JSON back into a DocumentInfo.
				Type type = new TypeToken<DocumentInfo>() {}.getType();
				DocumentInfo doc = gson.fromJson(docString,type);
				docList.add(doc);
			}
		}
		docTypeSelector = (DocTypeSelector) findViewById(R.id.dts_doctype);
		cloudBagTailBar = (CloudBagTailBar) findViewById(R.id.cbtb);
		listView = (ListView) findViewById(R.id.lv_files);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		// Fetched before the adapter is attached, because getView uses it for row width.
		screenParams = CommentUtil.getScreenParams(this);
		topBar = (TopBar) findViewById(R.id.tb_topbar);
		// Needs topBar and llSearch, so it runs after both lookups.
		setTopBar();
		listView.setAdapter(adapter);
		setDialogs();

	}

	private void setDialogs() {
		// Each dialog's child views come from the tag of the object returned by the CommentUtil
		// factory, then get their title, hint and button texts here.
		note = (CommentUtil.DialogViewPkg) CommentUtil.getTEBDialog(this).getTag();
		note.tvTitle.setText(R.string.l_add_note);
		note.etSingle.setHint(R.string.l_add_note1);
		note.btSingle.setText(R.string.l_confirm);
		folderDel = (CommentUtil.DialogViewPkg) CommentUtil.getTBBDialog(this).getTag();
		// Both delete dialogs show a red delete button on the left and a confirm button on the
		// right.
		folderDel.btLeft.setTextColor(getResources().getColor(
				R.color.l_light_red));
		folderDel.btLeft.setText(R.string.l_del);
		folderDel.btRight.setText(R.string.l_confirm);
		folderDel.tvTitle.setText(R.string.l_folder_del_tip);
		fileDel = (CommentUtil.DialogViewPkg) CommentUtil.getTBBDialog(this).getTag();
		fileDel.btLeft.setTextColor(getResources().getColor(R.color.l_light_red));
		fileDel.btLeft.setText(R.string.l_del);
		fileDel.btRight.setText(R.string.l_confirm);
		fileDel.tvTitle.setText(R.string.l_file_del_tip);
		folderRename = (CommentUtil.DialogViewPkg) CommentUtil.getTEBDialog(this).getTag();
		folderRename.tvTitle.setText(R.string.l_folder_rename);
		folderRename.etSingle.setHint(R.string.l_new_filename);
		folderRename.btSingle.setText(R.string.l_confirm);

	}

	private void setTopBar() {
		topBar.setTitle(true, R.string.l_cloud_bag, null);
		topBar.setRightButtonVisible(false);
		topBar.setTextViewVisibility(false);
		// The back button's listener comes from CommentUtil.getfinishOcl for this activity.
		topBar.setLeftButton(true,
				R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(CloudBag.this));
		// The search bar and the multi-choice text are both hidden on this screen.
		llSearch.setVisibility(View.GONE);
		topBar.setRightText(false, R.string.l_muti_choice, null);

	}

	private BaseAdapter adapter = new BaseAdapter() {
		Random random = new Random(System.currentTimeMillis());
		int[] resids = { R.drawable.l_type_doc,
				R.drawable.l_type_jpg, R.drawable.l_type_txt,
				R.drawable.l_type_pdf, R.drawable.l_type_ppt,
				R.drawable.l_type_folder };

		// Caches a row's child views and the document it currently shows, so listeners and
		// rebinding skip findViewById.
		class Holder {
			View root;
			LinearLayout llSelections;
			RelativeLayout rlDesc;
			CheckBox mutiChoice;
			ImageView icon;
			TextView desc1;
			TextView desc2;
			TextView desc3;
			TextView time;
			CheckBox expend;
			TextView tvFun;
			Button btDel;
			Button btMove;
			Button btNote;
			LinearLayout llDesc;
			DocumentInfo documentInfo;
		}

		// Handles the three row buttons by id; each button's tag is the row Holder.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_note:
					// A row without an extension is a folder, renamed; a document takes a note.
					if (((Holder) v.getTag()).documentInfo.file_extension == null) {
						folderRename.dialog.show();
					} else {
						note.dialog.show();
					}
					break;
				// Opens the folder picker with no extras, so it is not told which document is
				// being moved.
				case R.id.bt_move:
					Intent intent = new Intent(CloudBag.this,
							SelecteFolder.class);
					startActivity(intent);
					break;
				// Delete uses the same folder test as the note button to choose between the two
				// confirmation dialogs.
				case R.id.bt_del:
					if (((Holder) v.getTag()).documentInfo.file_extension == null) {
						folderDel.dialog.show();
					} else {
						fileDel.dialog.show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Fires on any change, checked or unchecked, and opens the detail screen; a file_id that
		// is not a decimal integer makes parseInt throw.
		CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Holder h = (Holder) buttonView.getTag();
				Intent intent = new Intent(CloudBag.this,
						DocumentDetail.class);
				intent.putExtra("fileId", Integer.parseInt(h.documentInfo.file_id));
				startActivity(intent);
			}

		};
		// Does the same as the checkbox listener, for taps on the description area.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Holder h = (Holder) v.getTag();
				Intent intent = new Intent(CloudBag.this,
						DocumentDetail.class);
				intent.putExtra("fileId", Integer.parseInt(h.documentInfo.file_id));
				startActivity(intent);
			}
			
		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and wired only for new rows; recycled rows keep their listeners
			// and only rebind data below.
			if (convertView == null) {
				Holder h = new Holder();
				convertView = LayoutInflater.from(CloudBag.this).inflate(
						R.layout.l_cloud_bag_item, parent, false);
				h.root = convertView;
				h.llSelections = (LinearLayout) convertView
						.findViewById(R.id.ll_selections);
				h.rlDesc = (RelativeLayout) convertView
						.findViewById(R.id.rl_desc);
				h.mutiChoice = (CheckBox) convertView
						.findViewById(R.id.cb_mutichoice);
				h.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				h.desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
				h.desc2 = (TextView) convertView.findViewById(R.id.tv_desc2);
				h.desc3 = (TextView) convertView.findViewById(R.id.tv_desc3);
				h.time = (TextView) convertView.findViewById(R.id.tv_time);
				h.expend = (CheckBox) convertView.findViewById(R.id.cb_expend);
				h.btDel = (Button) convertView.findViewById(R.id.bt_del);
				h.btMove = (Button) convertView.findViewById(R.id.bt_move);
				h.btNote = (Button) convertView.findViewById(R.id.bt_note);
				h.llDesc = (LinearLayout)convertView.findViewById(R.id.ll_desc);
				// Tagging the root lets a recycled view give back its Holder; tagging the buttons
				// lets the shared listeners find the row.
				h.root.setTag(h);
				h.btDel.setTag(h);
				h.btMove.setTag(h);
				h.btNote.setTag(h);
				h.btDel.setOnClickListener(ocl);
				h.btMove.setOnClickListener(ocl);
				h.btNote.setOnClickListener(ocl);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.rlDesc
						.getLayoutParams();
				// Row description spans the screen minus 20 dp: width 720 px at density 2 gives
				// 680 px.
				params.width = (int) (screenParams.width - screenParams.density * 20);
				h.rlDesc.setLayoutParams(params);
				h.desc1.setVisibility(View.VISIBLE);
				// The expand checkbox starts hidden, so its detail listener only fires if it is
				// shown later.
				h.expend.setVisibility(View.GONE);
				h.time.setVisibility(View.VISIBLE);
				h.expend.setTag(h);
				h.expend.setOnCheckedChangeListener(occl);
				h.llDesc.setTag(h);
				h.llDesc.setOnClickListener(clickListener);
			}
			Holder h = (Holder) convertView.getTag();
			// 复用的视图也需要绑定当前位置的文档
			DocumentInfo documentInfo = docList.get(position);
			h.desc1.setText(documentInfo.file_name);
			// file_time is in seconds, which secondToString expects.
			h.time.setText(TimeUtil.secondToString(documentInfo.file_time));
			h.icon.setImageResource(CommentUtil.getFileTypeIconId(documentInfo.file_extension));
			// Rebinding the document on every call keeps listeners on a recycled row acting on its
			// current position.
			h.documentInfo = documentInfo;
			if (inMutiChoiceMode) {
				h.mutiChoice.setVisibility(View.VISIBLE);
			} else {
				h.mutiChoice.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Ids are spaced 65,536 apart: position 0 gives 65,536 and position 2 gives 196,608;
			// the shift is done in int, so from position 32,767 on the value wraps negative.
			return (position + 1) << 16;
		}

		@Override
		public Object getItem(int position) {
			// Rows read docList directly, so no item object is exposed.
			return null;
		}

		@Override
		public int getCount() {
			return docList.size();
		}

	};
}
