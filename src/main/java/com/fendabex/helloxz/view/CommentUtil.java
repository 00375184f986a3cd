/*
 * Static helpers for the view layer: choosing a file-type icon from an extension, reading display
 * metrics from an activity, a click listener that finishes an activity, and building styled
 * dialogs. Every dialog getter calls getViewPkg to get a new Dialogs with its inflated view
 * package, makes a subset of views visible, and then adds the root as content with a width derived
 * from the screen density. The density is read once, from the first activity passed in, and kept
 * in a static field for all later dialogs.
 */
package com.fendabex.helloxz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbedor.R;

import com.sybelix.Say;

import java.util.HashMap;
import java.util.Locale;

public class CommentUtil {
	/**
	 * Maps lower-case extensions to type icons; several extensions share one icon, e.g. png and
	 * bmp both use the jpg icon.
	 */
	private static HashMap<String,Integer> resids = new HashMap<String,Integer>();
	
	static{
		//rar
		resids.put("rar", R.drawable.l_type_rar);
		//xls
		resids.put("xls", R.drawable.l_type_xls);
		//zip
		resids.put("zip", R.drawable.l_type_zip);
		//xlsx
		resids.put("xlsx", R.drawable.l_type_xls);
		//pdf
		resids.put("pdf", R.drawable.l_type_pdf);
		//ppt
		resids.put("ppt", R.drawable.l_type_ppt);
		//txt
		resids.put("txt", R.drawable.l_type_txt);
		//zip		
		resids.put("zip", R.drawable.l_type_zip);			
		//docx
		resids.put("docx", R.drawable.l_type_doc);
		//jpg
		resids.put("jpg", R.drawable.l_type_jpg);
		//pptx
		resids.put("pptx", R.drawable.l_type_ppt);
		//png
		resids.put("png", R.drawable.l_type_jpg);
		//7z
		resids.put("7z", R.drawable.l_type_rar);
		//bmp
		resids.put("bmp", R.drawable.l_type_jpg);
		//xlsx
		resids.put("xlsx", R.drawable.l_type_xls);
		//doc
		resids.put("doc", R.drawable.l_type_doc);
	}
	
	/**
	 * Lower-cases the type with the default locale before the lookup, so "PNG" finds the png entry
	 * and gives l_type_jpg; a null or unmapped type gives l_type_unknow.
	 */
	public static int getFileTypeIconId(String type){
		int typeId = R.drawable.l_type_unknow;
		Integer id = null;
		if(type != null){
			id = resids.get(type.toLowerCase(Locale.getDefault()));
		}
		if(id != null)typeId = id.intValue();
		return typeId;
	}
	
	public static String StringNoNull(String str){
		return str==null?"":str;
	}
	
	/**
	 * Cached screen density; -1 marks it as not yet read.
	 */
	private static float density = -1;
	
	/**
	 * Reads the density from an activity only once; later calls return the cached value, even for
	 * other activities.
	 */
	private static float getDensity(Activity activity){
		if(density<0.0f){
			density = CommentUtil.getScreenParams(activity).density;
		}
		return density;
	}
	
	public static ScreenParams getScreenParams(Activity activity){
		return getScreenParams(activity, new ScreenParams());
	}
	
	/**
	 * Fills the given object, or a new one when it is null, and returns it so callers can reuse
	 * one instance.
	 */
	public static ScreenParams getScreenParams(Activity activity,ScreenParams params){
		if(params == null){
			params = new ScreenParams();
		}
		DisplayMetrics dm = getMetrics(activity);
		params.width = dm.widthPixels;
		params.heigth = dm.heightPixels;
		params.density = dm.density;
		params.xdpi = dm.xdpi;
		params.ydpi = dm.ydpi;
		Say.e("screenParams","param"+dm);
		return params;
	}
	
	public static DisplayMetrics getMetrics(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	public static int getWindowWidth(Activity activity){
		return getMetrics(activity).widthPixels;
	}
	
	public static int getWindowHeight(Activity activity){
		return getMetrics(activity).heightPixels;
	}
	
	public static float getWindowDensity(Activity activity){
		return getMetrics(activity).density;
	}
	
	public static View.OnClickListener getfinishOcl(Activity activity){
		return new Ocl(activity);
	}
	
	/**
	 * Each dialog variant starts from a fresh getViewPkg and makes its own views visible before
	 * adding the root as content; here those are the title, the input row and the single button.
	 */
	public static Dialogs getTEEBDialog(Activity activity){
		DialogViewPkg pkg = getViewPkg(activity);
		pkg.tvTitle.setVisibility(View.VISIBLE);
		pkg.llInputs.setVisibility(View.VISIBLE);
		pkg.btSingle.setVisibility(View.VISIBLE);
		pkg.dialog.addContentView(pkg.root, pkg.params);
		return pkg.dialog;
	}
	
	/**
	 * Title, single edit field and single button.
	 */
	public static Dialogs getTEBDialog(Activity activity){
		DialogViewPkg pkg = getViewPkg(activity);
		pkg.tvTitle.setVisibility(View.VISIBLE);
		pkg.etSingle.setVisibility(View.VISIBLE);
		pkg.btSingle.setVisibility(View.VISIBLE);
		pkg.dialog.addContentView(pkg.root, pkg.params);
		return pkg.dialog;
	}
	
	/**
	 * Title and single button only.
	 */
	public static Dialogs getTBDialog(Activity activity){
		DialogViewPkg pkg = getViewPkg(activity);
		pkg.tvTitle.setVisibility(View.VISIBLE);
		pkg.btSingle.setVisibility(View.VISIBLE);
		pkg.dialog.addContentView(pkg.root, pkg.params);
		return pkg.dialog;
	}
	
	/**
	 * Title and the two-button row.
	 */
	public static Dialogs getTBBDialog(Activity activity){
		DialogViewPkg pkg = getViewPkg(activity);
		pkg.tvTitle.setVisibility(View.VISIBLE);
		pkg.llButtons.setVisibility(View.VISIBLE);
		pkg.dialog.addContentView(pkg.root, pkg.params);
		return pkg.dialog;
	}
	
	@SuppressLint("InflateParams")
	private static DialogViewPkg getViewPkg(Activity activity){
		Dialogs dialog = new Dialogs(activity,R.style.l_Dialog);
		dialog.setCanceledOnTouchOutside(false);
		DialogViewPkg pkg = new DialogViewPkg();
		pkg.dialog = dialog;
		dialog.setTag(pkg);
		pkg.root = LayoutInflater.from(activity).inflate(R.layout.l_dialogs, null);
		pkg.llButtons = (LinearLayout)pkg.root.findViewById(R.id.ll_buttons);
		pkg.llInputs = (LinearLayout)pkg.root.findViewById(R.id.ll_inputs);
		pkg.btLeft = (Button)pkg.root.findViewById(R.id.bt_left);
		pkg.btRight = (Button)pkg.root.findViewById(R.id.bt_right);
		pkg.btSingle = (Button)pkg.root.findViewById(R.id.bt_single);
		pkg.etLeft = (EditText)pkg.root.findViewById(R.id.et_left);
		pkg.etRight = (EditText)pkg.root.findViewById(R.id.et_right);
		pkg.etSingle = (EditText)pkg.root.findViewById(R.id.et_single);
		pkg.tvTitle = (TextView)pkg.root.findViewById(R.id.tv_content);
		// Must run before the next line, which reads the cached static density directly.
		getDensity(activity);
		// 300 times density, e.g. 600 px at density 2.0; the height follows the content.
		pkg.params = new LinearLayout.LayoutParams((int) (300*density),LinearLayout.LayoutParams.WRAP_CONTENT);
		return pkg;
	}
	
	public static class ScreenParams{
		public int width;
		public int heigth;
		public float density;
		public float xdpi;
		public float ydpi;
	}
	
	/**
	 * Click listener that finishes the activity it was built with.
	 */
	public static class Ocl implements View.OnClickListener{
		private Activity activity;
		
		public Ocl(Activity activity){
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
	
	public static class DialogViewPkg{
		public Dialogs dialog;
		public LinearLayout.LayoutParams params;
		public View root;
		public LinearLayout llInputs;
		public LinearLayout llButtons;
		public Button btLeft;
		public Button btRight;
		public Button btSingle;
		public EditText etLeft;
		public EditText etRight;
		public EditText etSingle;
		public TextView tvTitle;
		
		public void setWidth(int width){
			params.width = width;
		}
	}
}
