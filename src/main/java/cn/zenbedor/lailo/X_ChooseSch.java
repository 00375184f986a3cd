/*
 * Lets the user pick a university and one of its colleges, then saves the choice locally and
 * reports it to the server. Provinces load first into a flat list. Tapping a province loads its
 * universities as groups of an expandable list, and a name search fills the same groups instead.
 * Expanding a group loads that university's colleges as children, and tapping a child submits the
 * college and university ids. Each server callback stores its result in fields and posts an
 * integer message to the Handler, which refreshes adapters, closes the progress dialog, shows
 * errors or leaves the screen.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.chen.CMainBottomActivity;

import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.College;
import com.zenbedor.logic.model.Province;
import com.zenbedor.logic.model.University;
import com.zenbedor.logic.params.GetAllProvincesParam;
import com.zenbedor.logic.params.GetCollegesParam;
import com.zenbedor.logic.params.GetUniversitiesParam;
import com.zenbedor.logic.params.SelectedSchoolCollegeParam;
import com.zenbedor.logic.results.GetAllProvincesResult;
import com.zenbedor.logic.results.GetCollegesResult;
import com.zenbedor.logic.results.GetUniversitiesResult;
import com.zenbedor.logic.results.SelectedSchoolCollegeResult;

import java.util.ArrayList;

/**
 * 用于选择院校
 */
public class X_ChooseSch extends Activity{
	private ListView lvProvince;
	private MyBaseAdapter listViewAdapter;
	private ProgressDialog progressDialog;
	private Context context;
	private Handler handler;
	private ImageView ivSearch;
	/**
	 * Message codes for the Handler. handleMessage compares each against msg.what, so their values
	 * must stay distinct.
	 */
	private int getDataFail = - 1;
	private int refreshListView = 7;
	private int refreshGroupList = 2;
	private int toMainActivity = 3;
	private int showExpandable = 4;
	private int refreshListViewCollege = 6;
	private int showDialogMiss = 5;
	private String searchText;
	/**
	 * Groups of the expandable list. Province fetches and searches replace it wholesale, and it is
	 * emptied before each new fetch so stale schools disappear.
	 */
	private ArrayList<University> universityList = new ArrayList<University>();
	private ArrayList<Province> provinceList = new ArrayList<Province>();
	private ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
	/**
	 * Children of the expandable list, holding the colleges fetched for lastGroupPosition;
	 * getChildrenCount swaps in an empty list for any other group.
	 */
	private ArrayList<College> collegeList = new ArrayList<College>();
	/**
	 * Static, so it is shared by every instance of this activity; a new school list resets it.
	 */
	private static int lastGroupPosition=-1;
	/**
	 * University id last passed to getCollege; it is submitted as ucode together with the tapped
	 * college id.
	 */
	private int scode;
	/**
	 * Arrow of the most recently bound group view, which is not necessarily the expanded group;
	 * refreshListViewCollege turns it upward.
	 */
	private ImageView iv;
	private String strError;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String xztoken;
	private int ccode;
	/**
	 * Position of the highlighted province, or -1 for none. The province click listener compares
	 * it to skip refetching the same province, and MyBaseAdapter.getView uses it to paint that row
	 * white.
	 */
	private int clickPosition = -1;
	private EditText etSearch;
	private Intent intent;
	private int refreshProvinceList = 10 ;
	/**
	 * Set from the changeSchool extra. When true, a successful submit only finishes this screen
	 * instead of opening the main screen.
	 */
	private boolean isFromChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_choosesch);
		isFromChange = getIntent().getBooleanExtra("changeSchool", false);
		initUI();
	}

	//获取学院信息的接口
		private void getCollege(int school_id){
			// Reuses the dialog created in getProvinceList; showDialogMiss or getDataFail closes
			// it.
			CommanUtil.progressDialogShow(progressDialog, "正在获取");
			// Remembered so a later child click can submit this university with the chosen
			// college.
			scode = school_id;
			GetCollegesParam getCollegesParam = new GetCollegesParam();
			getCollegesParam.university_id = scode;
			logic.GetColleges(getCollegesParam, new LogicHandler<GetCollegesResult>() {
				@Override
				public void onResult(GetCollegesResult result) {
					if(result.isOk){
						// On success the dialog is closed first, then the adapter refresh
						// recomputes the children of lastGroupPosition from this list.
						collegeList = result.getCollegeList();
						handler.sendEmptyMessage(showDialogMiss);
						handler.sendEmptyMessage(refreshListViewCollege);
					}else {
						strError = result.error;
						handler.sendEmptyMessage(getDataFail);
						handler.sendEmptyMessage(showDialogMiss);
					}
				}
			});
		}
		
		
		//提交数据（院校数据）的接口
		private void  submitInfo(int ccode,int scode){ 
		    // The token is read and the choice is saved before the server request, so the ids stay
		    // stored in preferences and UserConfig even when the request fails.
		    CommanUtil.progressDialogShow(progressDialog, "正在提交");
			SelectedSchoolCollegeParam selectedSchoolCollegeParam = new SelectedSchoolCollegeParam();
			selectedSchoolCollegeParam.ccode = ccode;
			selectedSchoolCollegeParam.ucode = scode;
			
			//获取token
			sharedPreferences = getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
			xztoken = sharedPreferences.getString("xztoken","");
			UserConfig.xztoken = xztoken;
			
			//把选择的学院信息和学校信息存放到本地。
			editor = sharedPreferences.edit();
			editor.putInt("ccode", ccode);
			editor.putInt("ucode", scode);
			editor.commit();
			UserConfig.ccode = ccode;
			UserConfig.ucode = scode;
			// Success closes the dialog and posts toMainActivity; failure shows result.error as a
			// toast.
			logic.SelectedSchoolCollege(selectedSchoolCollegeParam, new LogicHandler<SelectedSchoolCollegeResult>() {
				@Override
				public void onResult(SelectedSchoolCollegeResult result) {
					if(result.isOk){
						handler.sendEmptyMessage(showDialogMiss);
						handler.sendEmptyMessage(toMainActivity);
					}else {
						strError = result.error;
						handler.sendEmptyMessage(showDialogMiss);
						handler.sendEmptyMessage(getDataFail);
					}
				}
			});
		}
		
		
		//根据省份id返回相对应的院校数据的接口
		private void getUniversities(int province_id){
			// Called when a different province is tapped. The result replaces universityList, and
			// refreshGroupList resets the expanded-group tracking.
			CommanUtil.progressDialogShow(progressDialog, "正在获取");
			GetUniversitiesParam getUniversitiesParm = new GetUniversitiesParam();
			getUniversitiesParm.province_id = province_id;
			logic.GetUniversities(getUniversitiesParm, new LogicHandler<GetUniversitiesResult>() {
				@Override
				public void onResult(GetUniversitiesResult result) {
					if(result.isOk){
						universityList = result.getUniversityList();
						handler.sendEmptyMessage(showDialogMiss);
						handler.sendEmptyMessage(refreshGroupList);
					}else {
						strError = result.error;
						handler.sendEmptyMessage(showDialogMiss);
						handler.sendEmptyMessage(getDataFail);
					}
				}
			});
		}
		
		//获取到省份数据的接口
		private void getProvinceList(){
			// Creates the ProgressDialog that getCollege, getUniversities, submitInfo and
			// getSearch reuse.
			progressDialog = new ProgressDialog(context);
			CommanUtil.progressDialogShow(progressDialog, "正在获取");
            GetAllProvincesParam getAllProvincesParam  = new GetAllProvincesParam();
            logic.GetAllProvinces(getAllProvincesParam, new LogicHandler<GetAllProvincesResult>() {
				@Override
				public void onResult(GetAllProvincesResult result) {
					if(result.isOk){
						// Copied into a new ArrayList, so the adapter works on its own list.
						provinceList = new ArrayList<Province>(result.getProvinceList());
						handler.sendEmptyMessage(refreshListView);
						handler.sendEmptyMessage(showDialogMiss);
					}else {
						strError = result.error;
						handler.sendEmptyMessage(getDataFail);
						handler.sendEmptyMessage(showDialogMiss);
					}
				}
			});
		}

        //初始化ui
		private void initUI() {
			// context must be set before the adapter and dialog are built from it.
			context = this;
			lvProvince = (ListView) findViewById(R.id.lv_province);
			listViewAdapter = new MyBaseAdapter(context);
			lvProvince.setAdapter(listViewAdapter);;
			//获取省份列表
			getProvinceList();
			handler = new Handler(){
				public void handleMessage(Message msg) {
					// Greys every visible province row; a search sends this after clearing the
					// province selection.
					if(msg.what == refreshProvinceList){
						for(int i = 0 ;i<lvProvince.getChildCount();i++ ){
							lvProvince.getChildAt(i).setBackgroundResource(R.color.grey);
						}
					}
					// Closes the dialog and shows strError, which the callback sets just before
					// posting.
					if(msg.what == getDataFail){
						if(progressDialog != null){
							progressDialog.cancel();
						}
						Toast.makeText(context, strError, Toast.LENGTH_LONG).show();
					}
					//更新省份
					if(msg.what == refreshListView){					
						listViewAdapter.notifyDataSetChanged();
					}
					//更新学校
					if(msg.what == refreshGroupList){					
						// A new school list has no expanded group yet, so the next expansion of
						// any group triggers a college fetch. Invalidating forces the list to
						// rebuild all group and child views.
						lastGroupPosition = -1;
						adapter.notifyDataSetInvalidated();
					}
					if(msg.what==showExpandable){
						
					}
					if(msg.what == showDialogMiss){
						if(progressDialog != null){
							progressDialog.cancel();
							}
						}
					if(msg.what == toMainActivity){
						// A successful submit finishes the activity either way. It also opens
						// CMainBottomActivity only when changeSchool was not set.
						if(!isFromChange ){
							intent = new Intent (X_ChooseSch.this,CMainBottomActivity.class);
							startActivity(intent);
						}
						finish();
					}
					// Recounts children with the new collegeList and points the last bound group's
					// arrow up.
					if(msg.what == refreshListViewCollege){
		                   adapter.notifyDataSetChanged();
		                   iv.setBackgroundResource(R.drawable.arrow_up);
					}
				}
			};
			//监听省份
			lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Say.e( "===================","进入监听");
					int provinceId = provinceList.get(position).province_id;
					// Tapping the already selected province only redraws. A different one empties
					// the school list at once and fetches its schools. Example: clickPosition is 2
					// and row 5 is tapped, so the list is cleared, the fetch uses row 5's
					// province_id, and clickPosition becomes 5.
					if(clickPosition != position){
						universityList = new ArrayList<University>();
						adapter.notifyDataSetChanged();
						getUniversities(provinceId);
					}
					   if(position != clickPosition){
						  clickPosition = position;
					}
					// Redraws the province rows so the tapped one turns white and the previous one
					// grey.
					adapter.notifyDataSetChanged();
					listViewAdapter.notifyDataSetChanged();
				}
			});
			MyClickListener cl = new MyClickListener();
			//搜索
			ivSearch = (ImageView) findViewById(R.id.iv_search);
			ivSearch.setOnClickListener(cl);
			etSearch = (EditText) findViewById(R.id.ed_school);
			etSearch.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter hides the soft keyboard and runs the search with the trimmed text.
					// Returning false leaves the key event to default handling.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), // 隐藏键盘
								InputMethodManager.HIDE_NOT_ALWAYS);
						searchText = etSearch.getText().toString().trim();
						getSearch();
					}
					return false;
				}
			});
			findViewById(R.id.iv_back).setOnClickListener(cl);
			final ImageView ivClear = (ImageView) findViewById(R.id.iv_clear);
			 etSearch.addTextChangedListener(new TextWatcher() {
			      @Override
			      public void onTextChanged(CharSequence s, int start, int before, int count) {
			        // The clear icon is visible only while the field holds text.
			        if (TextUtils.isEmpty(etSearch.getText().toString())) {
			          ivClear.setVisibility(View.GONE);
			        } else {
			          ivClear.setVisibility(View.VISIBLE);
			        }
			      }
			      @Override
			      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			      }
			      @Override
			      public void afterTextChanged(Editable s) {
			      }
			    });
			ivClear.setOnClickListener(cl);
			findViewById(R.id.iv_search).setOnClickListener(cl);
		    final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);
			expandableListView.setAdapter(adapter);
			expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				//监听学校
				@Override
				public void onGroupExpand(int groupPosition) {
					// Collapses every other group so one university is open at a time, which
					// matches collegeList holding a single university's colleges.
					for (int i = 0; i < universityList.size(); i++) {
						if (groupPosition != i) {
							expandableListView.collapseGroup(i);
						}
					}
				}
			});
			//监听学院
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// collegeList holds only the expanded group's colleges, so childPosition
					// indexes it directly without groupPosition.
					ccode = collegeList.get(childPosition).college_id;
					Toast.makeText(context, "您选择了"+collegeList.get(childPosition).college, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(showExpandable);
					// scode is the id from the last getCollege call, that is, the university whose
					// colleges are shown.
					submitInfo(ccode,scode);
					// Returning false lets the list's default click handling run too.
					return false;
				}
			});
		}
			
		private class MyClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.iv_search:
					searchText = etSearch.getText().toString().trim();
					// Empty text is refused here with a toast before getSearch is reached.
					if(!TextUtils.isEmpty(searchText)){
						getSearch();
					}else{
						Toast.makeText(context, "您输入的学校不能为空", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.iv_clear:
					etSearch.getText().clear();
					break;
				default:
					break;
				}
			}
		}
		/**
		 * Groups are universityList entries and children are collegeList entries; group and child
		 * ids are their positions.
		 */
		BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

			@Override
			public int getGroupCount() {
				return universityList != null?universityList.size():0;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				
				// Any group other than lastGroupPosition reports no children, and asking for it
				// replaces the shared collegeList with an empty one. Example: colleges for group 1
				// are loaded and group 3 is queried, so collegeList is reset and 0 is returned.
				if(lastGroupPosition != groupPosition){
					collegeList = new ArrayList<College>();
				}		
				return collegeList != null?collegeList.size():0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return universityList.get(groupPosition).name;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return collegeList.get(childPosition).college;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.x_choosesch_groupview, null);
				}
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				iv = (ImageView) convertView.findViewById(R.id.iv);
				ImageView xian =(ImageView) convertView.findViewById(R.id.child_xian);
				tv.setText(getGroup(groupPosition).toString());
				// The first binding of a newly expanded group records it and fetches its colleges,
				// and refreshListViewCollege turns the arrow up later. Later bindings of the same
				// expanded group just set the arrow. Example: group 2 expands while
				// lastGroupPosition is -1, so lastGroupPosition becomes 2 and getCollege runs for
				// universityList entry 2's university_id.
				if (isExpanded&&lastGroupPosition!=groupPosition) {
					Say.e("----------->",String.valueOf(groupPosition));
					lastGroupPosition = groupPosition;
					// 根据学校id获取学院
				   getCollege(universityList.get(groupPosition).university_id);
				}else if(isExpanded){
					iv.setBackgroundResource(R.drawable.arrow_up);
				}else if(!isExpanded){
					// Collapsed groups show a down arrow and hide the divider image.
					iv.setBackgroundResource(R.drawable.arrow_down);
					xian.setVisibility(View.GONE);
					}
			    return convertView;
			}
	     	@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// convertView is reused only when it is a RelativeLayout; otherwise the child
				// layout is inflated afresh.
				if (convertView == null||!(convertView instanceof RelativeLayout)) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.x_choosesch_childview, null);
					}
	    		 RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_child);
				 TextView tv = (TextView) convertView.findViewById(R.id.tv);	
				 ImageView view = (ImageView) convertView.findViewById(R.id.child_xian);
				 tv.setText(getChild(groupPosition, childPosition).toString());
					// Padding in pixels, 60 left and 10 bottom, indents colleges under their
					// university.
					tv.setPadding(60, 0, 0, 10);
					return convertView;
				}
			@Override
			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return true;
			}
					
		};
			/**
			 * Adapter for the province list. Each call inflates a new row, grey by default and
			 * white for clickPosition. getItem and getItemId carry no data, so the click listener
			 * resolves rows through provinceList by position.
			 */
			class MyBaseAdapter extends BaseAdapter {
				private  LayoutInflater mInflater;
				public MyBaseAdapter(Context context) {
					this.mInflater = LayoutInflater.from(context);
				}
				@Override
				public int getCount() {
					return provinceList != null?provinceList.size():0;
				}
				@Override
				public Object getItem(int position) {
					return null;
				}
				@Override
				public long getItemId(int position) {
					return 0;
				}
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					
					View itemview = mInflater.inflate(R.layout.c_iv_get_province, null);
					TextView tvProvince = (TextView) itemview.findViewById(R.id.tv_province);
					Resources res = itemview.getResources();
					tvProvince.setBackgroundColor(res.getColor(R.color.grey));
					if(position == clickPosition){
						tvProvince.setBackgroundColor(res.getColor(R.color.white));
					}					
					tvProvince.setText(provinceList.get(position).province);
					return itemview;
				}
			}
			
			//搜索功能
			private void getSearch() {
				// Empties the group list and redraws it right away, so old schools vanish while
				// the search runs.
				universityList = new ArrayList<University>();
					handler.sendEmptyMessage(refreshGroupList);
				CommanUtil.progressDialogShow(progressDialog, "正在获取");
				GetUniversitiesParam getUniversitiesParam = new GetUniversitiesParam();
				// searchText comes trimmed from etSearch, so whitespace-only input lands in the
				// else branch.
				if(! searchText.equals("") && searchText != null){
					getUniversitiesParam.university = searchText;
					    // No province is selected now, so tapping the last one fetches it again.
					    clickPosition = -1;
					    handler.sendEmptyMessage(refreshProvinceList);
					    logic.GetUniversities(getUniversitiesParam, new LogicHandler<GetUniversitiesResult>() {
						
						@Override
						public void onResult(GetUniversitiesResult result) {
							if(result.isOk){
								universityList = result.universityList;
								 // A successful reply with no schools is treated as an error and
								 // shown as a not-found toast.
								 if(universityList==null||universityList.size()==0){
									    strError = "您搜索的学校不存在";
									    handler.sendEmptyMessage(showDialogMiss);
									    handler.sendEmptyMessage(getDataFail);
								 }else {
										handler.sendEmptyMessage(refreshGroupList);
										handler.sendEmptyMessage(showDialogMiss);
									}
							}else
							{
								strError = result.error;
								handler.sendEmptyMessage(showDialogMiss);
								handler.sendEmptyMessage(getDataFail);
							}
						}
					});
				}else{
					// Closes the dialog shown above before the empty-input toast.
					handler.sendEmptyMessage(showDialogMiss);
					Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
				} 
				
			}
			
}
