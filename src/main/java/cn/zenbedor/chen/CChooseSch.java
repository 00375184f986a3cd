/*
 * Lets the user pick a school filter in three steps: a province list, an expandable list of
 * universities (loaded by province or found by a name search), and each university's colleges.
 * Every fetch goes through the ZenbedorLogic singleton with a LogicHandler callback. Callbacks
 * only store data and strError, then post integer message codes to one Handler, which cancels the
 * progress dialog, shows toasts and notifies the adapters. Picking a college, or the province "不限"
 * row, saves the codes to SharedPreferences and UserConfig and sends SearchDocument. The
 * returnToSearch message then returns names and codes to the caller with result code 200 and
 * finishes.
 */
package cn.zenbedor.chen;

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
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.GetAllProvincesResult;
import com.zenbedor.logic.results.GetCollegesResult;
import com.zenbedor.logic.results.GetUniversitiesResult;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

public class CChooseSch extends Activity {
    private EditText etSearch;
    private ImageView iv, ivSearch;
    private String strError;
    private ListView lvProvince;
    // 获取数据失败
    private int getDataFail = -1;
    // 刷新省份列表ListView
    private int refreshListView = 7;
    // 重新刷新一级列表GroupList
    private int refreshGroupList = 2;
    // 返回上个页面
    private int returnToSearch = 3;
    /**
     * Message code posted on every child click just before returnToSearch. Like every code here it
     * must stay distinct from the others, because the handler tests msg.what with separate if
     * statements.
     */
    private int showExpandable = 4;
    // 刷新学院列表
    private int refreshListViewCollege = 6;
    // 关闭进度框
    private int showDialogMiss = 5;
    // 声明一个Handler
    private Handler handler;
    // 返回给上个页面的结果
    private Intent intent;
    // 返回编辑框的值
    private String searchText;
    // 存放学校信息的数据
    private ArrayList<University> universityList = new ArrayList<University>();
    // 存放省份名称数据
    private ArrayList<Province> provinceList = new ArrayList<Province>();
    // 接口实现类
    private ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
    // 二级列表内容
    private ArrayList<College> collegeList = new ArrayList<College>();
    // 上下文函数声明
    private Context context;
    // 保存一级列表的值
    private String schoolName;
    // 保存二级列表的值
    private String collegeName;
    /**
     * University id of the current choice. getCollege sets it when a group expands, and the
     * province "不限" row sets it to 0. In returnToSearch, 0 is turned into the name "不限学校".
     */
    private int scode;
    /**
     * College id of the current choice. 0 means the synthetic "不限" child or no college, and
     * returnToSearch turns it into "不限学院".
     */
    private int ccode;
    private ProgressDialog progressDialog;

    /**
     * One editor is created in initUI and reused. Only the child-click listener writes through it
     * and commits.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private String xztoken;
    /**
     * Province row last clicked. -1 means none, so every row draws grey until the first click. Row
     * 0 is "不限"; row n maps to provinceList.get(n - 1).
     */
    private int clickPosition = -1;
    private MyBaseAdapter listViewAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_choosesch);
        initUI();
    }

    // 初始化UI函数
    private void initUI() {

        // The token is read with an empty default and copied into the static UserConfig field
        // before any logic request below is made.
        sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
        xztoken = sharedPreferences.getString("xztoken", "");
        UserConfig.xztoken = xztoken;
        editor = sharedPreferences.edit();

        context = CChooseSch.this;

        // Must run before getProvinceList, which immediately sets a message on the dialog and
        // calls show() on it.
        setProgressDialog();
        getProvinceList();
        setListView();

        // The no-argument Handler binds to the thread running onCreate (the main thread). Logic
        // callbacks therefore reach the views only by posting these codes.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // refreshProvinceList (10) is posted by getSearch. It greys every visible province
                // row. clickPosition is left unchanged, so the next getView pass draws that row
                // white again.
                if (msg.what == refreshProvinceList) {
                    for (int i = 0; i < lvProvince.getChildCount(); i++) {
                        lvProvince.getChildAt(i).setBackgroundResource(R.color.grey);
                    }
                }
                // 获取数据失败的情况下弹出错误提醒
                if (msg.what == getDataFail) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                    Toast.makeText(context, strError, Toast.LENGTH_LONG).show();
                }
                // 重新刷新省份列表ListView
                if (msg.what == refreshListView) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                    listViewAdapter.notifyDataSetChanged();
                }
                // 重新刷新一级列表GroupList
                if (msg.what == refreshGroupList) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                    // Resetting lastGroupPosition makes getGroupView treat the next expanded group
                    // as new and fetch its colleges. notifyDataSetInvalidated rebuilds the groups
                    // from the replaced universityList.
                    lastGroupPosition = -1;
                    adapter.notifyDataSetInvalidated();
                }
                if (msg.what == showExpandable) {
                }
                if (msg.what == showDialogMiss) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                }
                if (msg.what == refreshListViewCollege) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                    adapter.notifyDataSetChanged();
                }
                // A child click posts this directly, and submitInfo's success callback posts it
                // again. Zero codes become placeholder names. A toast is shown only when both
                // codes are 0, which is the province "不限" path, because child clicks already show
                // their own toast.
                if (msg.what == returnToSearch) {
                    if (scode == 0) {
                        schoolName = "不限学校";
                    }
                    if (ccode == 0) {
                        collegeName = "不限学院";
                    }
                    if (ccode == 0 && scode == 0) {
                        Toast.makeText(context, "您选择了" + schoolName, Toast.LENGTH_SHORT).show();
                    }
                    intent = new Intent(context, CMainBottomActivity.class);
                    intent.putExtra("schoolName", schoolName);
                    intent.putExtra("collegeName", collegeName);
                    intent.putExtra("scode", scode);
                    intent.putExtra("ccode", ccode);
                    setResult(200, intent);
                    finish();
                }
            }
        };

        // 点击事件监听器的实现
        MyClickListener cl = new MyClickListener();
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(cl);
        etSearch = (EditText) findViewById(R.id.ed_school);
        findViewById(R.id.iv_back).setOnClickListener(cl);
        // 搜索清除按钮
        final ImageView ivClear = (ImageView) findViewById(R.id.iv_clear);
        // Enter hides the keyboard and searches without an emptiness check here; getSearch shows
        // its own toast for empty text. Returning false lets the EditText still handle the key.
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是回车键去搜索
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchText = etSearch.getText().toString().trim();
                    getSearch();
                }
                return false;
            }
        });

        // 输入框为空时隐藏清空按钮，否则显示
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text. The clear icon is shown
                // only while there is input.
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                {
                    ivClear.setVisibility(View.GONE);
                } else
                    ivClear.setVisibility(View.VISIBLE);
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

        // 二级列表
        final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);
        expandableListView.setAdapter(adapter);
        // 实现展开某一个时只展开当前的一个
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < universityList.size(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        // 点击事件监听
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                // Child 0 is the "不限" row added by getChildrenCount, so real colleges sit at
                // childPosition - 1. For example, childPosition 3 reads collegeList.get(2). scode
                // is not set here; it was set by getCollege when the group expanded.
                schoolName = universityList.get(groupPosition).name;
                if (childPosition > 0) {
                    ccode = collegeList.get(childPosition - 1).college_id;
                    collegeName = collegeList.get(childPosition - 1).college;
                    Toast.makeText(context, "您选择了" + schoolName + "  " + collegeName, Toast.LENGTH_SHORT).show();
                } else {
                    ccode = 0;
                    collegeName = "不限学院";
                    Toast.makeText(context, "您选择了" + schoolName + "  " + collegeName, Toast.LENGTH_SHORT).show();
                }
                // The messages run only after this method returns. The preference commit and the
                // SearchDocument request below are therefore issued before returnToSearch calls
                // finish().
                handler.sendEmptyMessage(showExpandable);
                handler.sendEmptyMessage(returnToSearch);
                editor.putString("searchCollegeName", collegeName);
                editor.putString("searchSchoolName", schoolName);
                editor.putInt("search_ucode", scode);
                editor.putInt("search_ccode", ccode);
                editor.commit();
                submitInfo(scode, ccode);
                return false;
            }
        });
    }

    // Listview
    private void setListView() {
        lvProvince = (ListView) findViewById(R.id.lv_province);
        listViewAdapter = new MyBaseAdapter(context);
        lvProvince.setAdapter(listViewAdapter);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Say.e("===================", "进入监听");
                // Position 0 is the "不限" row: both codes are cleared and an unfiltered search is
                // submitted. Otherwise position n loads the universities of provinceList.get(n -
                // 1); for example, position 1 loads the first province.
                if (position > 0) {
                    int provinceId = provinceList.get(position - 1).province_id;
                    getUniversities(provinceId);
                } else {
                    scode = 0;
                    ccode = 0;
                    submitInfo(0, 0);
                }
                if (position != clickPosition) {
                    clickPosition = position;
                }

                // Both adapters redraw, so the province list shows the new white row, and the
                // college list reflects the collegeList that getUniversities has just emptied.
                adapter.notifyDataSetChanged();
                listViewAdapter.notifyDataSetChanged();
            }
        });
    }

    // listView的适配器
    class MyBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyBaseAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row for the leading "不限" entry. A null list still yields that single row.
            return provinceList != null ? provinceList.size() + 1 : 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so background and
            // text are always set from scratch.
            View itemview = mInflater.inflate(R.layout.c_iv_get_province, null);

            TextView tvProvince = (TextView) itemview.findViewById(R.id.tv_province);

            Resources res = itemview.getResources();
            // Every row is painted grey first, and only the row equal to clickPosition is then
            // switched to white.
            tvProvince.setBackgroundColor(res.getColor(R.color.grey));
            if (position == clickPosition) {
                tvProvince.setBackgroundColor(res.getColor(R.color.white));
            }

            if (position == 0) {
                tvProvince.setText("不限");
            }
            else {
                tvProvince.setText(provinceList.get(position - 1).province);
            }

            return itemview;
        }
    }

    // 自定义一个点击事件适配
    private class MyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back://退回选择框
                    finish();
                    break;
                // Unlike the Enter-key path, the button checks for empty trimmed text itself and
                // shows a toast instead of searching.
                case R.id.iv_search:
                    searchText = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchText)) {
                        getSearch();
                    } else
                        Toast.makeText(context, "您输入的学校不能为空", Toast.LENGTH_LONG).show();
                    break;
                case R.id.iv_clear:
                    etSearch.getText().clear();
                    break;
            }
        }
    }

    // 自定义一个ExpandableListView的适配器
    BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
        // 得到子item需要关联的数据
        public Object getChild(int groupPosition, int childPosition) {
            // Child 0 is the synthetic "不限"; the others are offset by one into the shared
            // collegeList. groupPosition is ignored, so the data always belongs to the last
            // university fetched.
            if (childPosition == 0)
                return "不限";
            else
                return collegeList.get(childPosition - 1).college;
        }
        // 得到子item的id
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        // 设置子item的组件
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a RelativeLayout; any other view is
            // replaced by a freshly inflated child layout.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.x_choosesch_childview, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText((getChild(groupPosition, childPosition)).toString());
            // Padding values are raw pixels: 60 on the left and 10 at the bottom.
            tv.setPadding(60, 0, 0, 10);
            return convertView;
        }
        // 获取当前父item的子item个数
        public int getChildrenCount(int groupPosition) {
            // Asking about any group other than lastGroupPosition replaces the shared collegeList
            // with an empty list. For the current group with n colleges the count is n + 1,
            // including "不限"; with no colleges it is 0. For example, 5 colleges give 6 rows.
            if (lastGroupPosition != groupPosition) {
                collegeList = new ArrayList<College>();
            }
            return collegeList.size() > 0 ?
                    collegeList.size() + 1 : collegeList != null ? collegeList.size() : 0;
        }
        @Override
        // 获取当前父item的数据
        public Object getGroup(int groupPosition) {
            return universityList.get(groupPosition).name;
        }
        // 得到父item的id
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        // 设置父item组件
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.x_choosesch_groupview, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            // The iv field is overwritten with the arrow of whichever group view was bound last.
            iv = (ImageView) convertView.findViewById(R.id.iv);
            ImageView xian = (ImageView) convertView.findViewById(R.id.child_xian);
            tv.setText(getGroup(groupPosition).toString());
            // When a group that differs from lastGroupPosition expands, it is recorded and its
            // colleges are fetched, without touching the arrow on that pass. The later
            // refreshListViewCollege notify redraws it, and then the isExpanded branch sets
            // arrow_up. A collapsed group gets arrow_down and hides child_xian.
            if (isExpanded && lastGroupPosition != groupPosition) {
                lastGroupPosition = groupPosition;
                getCollege(universityList.get(groupPosition).university_id, universityList.get(groupPosition).name);
            } else if (isExpanded) {
                iv.setBackgroundResource(R.drawable.arrow_up);
            } else if (!isExpanded) {
                iv.setBackgroundResource(R.drawable.arrow_down);
                xian.setVisibility(View.GONE);
            }

            return convertView;
        }
        // 获取父item的个数
        public int getGroupCount() {
            return universityList != null ? universityList.size() : 0;
        }
        // 设置子item是否能点击
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        // 设置组的id是否固定
        public boolean hasStableIds() {
            // Ids are simply the group and child positions, which getGroupId and getChildId
            // return.
            return true;
        }
    };

    /**
     * This is static, so it is shared by every instance of this activity; a new university list
     * resets it.
     */
    private static int lastGroupPosition = -1;

    /**
     * scode is assigned before the request so that a later child click submits this university. On
     * success with a non-empty list, collegeList is replaced and the college list redraws. An
     * empty or failed result sets strError before posting getDataFail, so the handler's toast
     * reads the new text.
     */
    private void getCollege(int school_id, String universityString) {
        progressDialog.setMessage("正在获取");
        progressDialog.show();

        scode = school_id;
        GetCollegesParam getCollegesParam = new GetCollegesParam();
        getCollegesParam.university_id = scode;
        logic.GetColleges(getCollegesParam, new LogicHandler<GetCollegesResult>() {
            @Override
            public void onResult(GetCollegesResult result) {
                if (result.isOk) {
                    collegeList = result.getCollegeList();
                    if (collegeList != null && collegeList.size() > 0) {
                        handler.sendEmptyMessage(refreshListViewCollege);
                        handler.sendEmptyMessage(showDialogMiss);
                    } else {
                        strError = "网络错误，请重新获取";
                        handler.sendEmptyMessage(getDataFail);
                        handler.sendEmptyMessage(showDialogMiss);
                    }
                } else {
                    strError = result.error;
                    handler.sendEmptyMessage(getDataFail);
                    handler.sendEmptyMessage(showDialogMiss);
                }
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names. The static UserConfig search codes are
     * written before the request, whatever its outcome. Success posts returnToSearch; failure
     * posts getDataFail, which cancels the dialog and leaves the activity open.
     */
    private void submitInfo(int scode, int ccode) {
        progressDialog.setMessage("正在提交");
        progressDialog.show();
        SearchDocumentParam searchDocumentParam = new SearchDocumentParam();
        searchDocumentParam.ccode = ccode;
        searchDocumentParam.ucode = scode;
        UserConfig.search_ccode = ccode;
        UserConfig.search_ucode = scode;
        logic.SearchDocument(searchDocumentParam, new LogicHandler<SearchDocumentResult>() {

            @Override
            public void onResult(SearchDocumentResult result) {
                if (result.isOk) {
                    handler.sendEmptyMessage(returnToSearch);
                } else {
                    strError = result.error;
                    handler.sendEmptyMessage(getDataFail);
                }
            }
        });
    }

    /**
     * Both lists are emptied and refreshes are posted before the request, so old groups and
     * children vanish while loading. The refreshGroupList message also resets lastGroupPosition.
     */
    private void getUniversities(int province_id) {
        universityList = new ArrayList<University>();
        handler.sendEmptyMessage(refreshGroupList);
        collegeList = new ArrayList<College>();
        handler.sendEmptyMessage(refreshListViewCollege);
        progressDialog.setMessage("正在获取");
        progressDialog.show();
        GetUniversitiesParam getUniversitiesParm = new GetUniversitiesParam();
        getUniversitiesParm.province_id = province_id;
        logic.GetUniversities(getUniversitiesParm, new LogicHandler<GetUniversitiesResult>() {
            @Override
            public void onResult(GetUniversitiesResult result) {
                if (result.isOk) {
                    // The result list replaces universityList outright. refreshGroupList then
                    // invalidates the groups and shows the new universities.
                    universityList = result.getUniversityList();
                    if (universityList.size() > 0 && universityList != null) {
                        handler.sendEmptyMessage(refreshGroupList);
                        handler.sendEmptyMessage(showDialogMiss);
                    } else {
                        strError = "网络错误，请重新获取";
                        handler.sendEmptyMessage(getDataFail);
                        handler.sendEmptyMessage(showDialogMiss);
                    }
                } else {
                    strError = result.error;
                    handler.sendEmptyMessage(getDataFail);
                    handler.sendEmptyMessage(showDialogMiss);
                }
            }
        });
    }

    // 获取省份列表
    private void getProvinceList() {
        progressDialog.setMessage("正在获取");
        progressDialog.show();

        GetAllProvincesParam getAllProvincesParam = new GetAllProvincesParam();
        logic.GetAllProvinces(getAllProvincesParam, new LogicHandler<GetAllProvincesResult>() {
            @Override
            public void onResult(GetAllProvincesResult result) {
                if (result.isOk) {
                    // The result list replaces the initial empty provinceList, and refreshListView
                    // redraws it with the extra "不限" row.
                    provinceList = result.getProvinceList();
                    Say.e("provinceListSize", "" + provinceList.size());

                    if (provinceList.size() == 34) {
                        handler.sendEmptyMessage(showDialogMiss);
                    }
                    if (provinceList.size() > 0 && provinceList != null) {
                        handler.sendEmptyMessage(refreshListView);
                        handler.sendEmptyMessage(showDialogMiss);
                    } else {
                        strError = "网络错误，请重新获取";
                        handler.sendEmptyMessage(getDataFail);
                        handler.sendEmptyMessage(showDialogMiss);
                    }
                } else {
                    strError = result.error;
                    handler.sendEmptyMessage(getDataFail);
                    handler.sendEmptyMessage(showDialogMiss);
                }
            }
        });
    }

    /**
     * 按名称搜索学校
     */
    private void getSearch() {
        // The university list is cleared and redrawn first, so results from a province and from a
        // search never mix. No progress dialog is shown here, but showDialogMiss cancels any
        // dialog that is still open.
        universityList = new ArrayList<University>();
        handler.sendEmptyMessage(refreshGroupList);
        GetUniversitiesParam getUniversitiesParam = new GetUniversitiesParam();
        if (!searchText.equals("") && searchText != null) {
            getUniversitiesParam.university = searchText;
            // Greys the province rows so no province looks selected while the list holds search
            // results.
            handler.sendEmptyMessage(refreshProvinceList);
            logic.GetUniversities(getUniversitiesParam, new LogicHandler<GetUniversitiesResult>() {
                @Override
                public void onResult(GetUniversitiesResult result) {
                    if (result.isOk) {
                        // This reads the public field directly, while getUniversities uses
                        // getUniversityList(). An empty or null result counts as "not found"
                        // rather than as a network error.
                        universityList = result.universityList;
                        handler.sendEmptyMessage(showDialogMiss);
                        if (universityList == null || universityList.size() == 0) {
                            strError = "您搜索的学校不存在";
                            handler.sendEmptyMessage(getDataFail);
                        } else {
                            handler.sendEmptyMessage(refreshGroupList);
                        }
                    } else {
                        strError = result.error;
                        handler.sendEmptyMessage(getDataFail);
                    }
                }
            });
        } else {
            Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Instance field initializers run at construction, before onCreate, so the handler already
     * sees 10 even though the field is declared here.
     */
    private int refreshProvinceList = 10;

    // 设置progressDialog
    private void setProgressDialog() {
        // The dialog is cancelable, so back dismisses it. Each fetch reuses it by changing only
        // the message text and calling show() again.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
    }
}
