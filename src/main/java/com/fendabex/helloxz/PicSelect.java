/*
 * Lets the user pick images from the device's media store in a grid whose first cell opens the
 * camera. Images already chosen arrive in the intent as a list and are kept in a map keyed by
 * path; getImageList merges them into the full list, so grid cells and the map share objects.
 * Checking a cell, taking a photo, or returning from the PicDetail preview each update the map and
 * then call refreshUI, which redraws the bottom bar's finish button. The selection and the pending
 * photo path are saved with the instance state, so a rebuild while the camera runs keeps them.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.zenbedor.R;

import com.fendabex.helloxz.objs.LocalImage;
import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.utils.ImageAsynTask2;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ImageView1;
import com.fendabex.helloxz.view.TailBar;
import com.fendabex.helloxz.view.TopBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图片显示界面
 * 
 */
public class PicSelect extends Activity {
	/**
	 * 查询图片的列
	 */
	private static final String[] STORE_IMAGES = new String[] {
			MediaStore.Images.Media.DISPLAY_NAME, // 名称
			MediaStore.Images.Media.DATA, // 路径
			MediaStore.Images.Media.LONGITUDE, // 经度
			MediaStore.Images.Media._ID, // id
			MediaStore.Images.Media.BUCKET_ID, // dir id 目录
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // dir
															// name
															// 目录名字
			MediaStore.Images.Media.DATE_ADDED };// 添加时间

	/**
	 * 拍照界面
	 */
	private static final int REQUEST_TAKE_PHOTO = 33;
	/**
	 * These request codes are told apart in onActivityResult: this one is for the preview screen,
	 * REQUEST_TAKE_PHOTO for the camera.
	 */
	private static final int PIC_DETAIL = 1;
	// 缓存文件夹地址
	private String folder = new StringBuilder(Environment
			.getExternalStorageDirectory().getAbsolutePath()).append(
			"/zenbedor/temp/").toString();
	// 拍摄照片的地址
	private String captureImagePath;
	// 顶部栏
	private TopBar topBar;
	// 底部栏
	private TailBar tailBar;
	// 屏幕参数
	private CommentUtil.ScreenParams screenParams;
	// grid视图
	private GridView gv;
	// 照片的list
	private List<LocalImage> imageList = new ArrayList<LocalImage>();
	/**
	 * 已选择照片的map
	 */
	private HashMap<String, LocalImage> imageMap;
	// 得到图片的适配器
	private BaseAdapter ba = new BaseAdapter() {
		// 照片改变时的监听器
		private ImageView1.OnPicCheckedListener opcl = new ImageView1.OnPicCheckedListener() {

			@Override
			public void onChecked(ImageView1 v, boolean isChecked) {
				// Each cell's tag holds its LocalImage, set in getView. The boolean returned by
				// setCheckedEffer, not isChecked itself, decides whether the image is added to or
				// removed from the selection.
				LocalImage li = (LocalImage) v.getTag();

				if (v.setCheckedEffer(isChecked)) {
					imageMap.put(li.path, li);
					li.select = true;
				} else {
					imageMap.remove(li.path);
					li.select = false;
				}
				refreshUI();

			}
		};
		// 拍照按钮监听器。
		private View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startCaptureImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};

		@Override
		public long getItemId(int position) {
			// Shift binds more loosely than addition, so position 2 gives (2 + 1) << 16 = 196608.
			return position + 1 << 16;
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public int getCount() {
			// 有拍摄照片的位置
			return imageList.size() + 1;
		}

		// 多线程控制。每个视图对应的加载任务
		private HashMap<View, AsyncTask<?, ?, ?>> taskMap = new HashMap<View, AsyncTask<?, ?, ?>>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Four square cells per row after 25 dp of spacing: a 720 px width at density 2 gives
			// (720 - 50) / 4 = 167 px.
			int width = (int) ((screenParams.width - 5
					* screenParams.density * 5) / 4);
			int height = width;
			// Only new cells get their size, listener and initial unchecked state; recycled cells
			// keep theirs.
			if (convertView == null) {
				// 防止自适应变化。
				convertView = new ImageView1(PicSelect.this);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						width, height);
				convertView.setLayoutParams(params);
				((ImageView1) convertView).setOnPicCheckedListener(opcl);
				((ImageView1) convertView).setChecked(false);
			}
			// 清理无用的线程
			try {
				// A recycled cell may still have a load running for its earlier position, so that
				// task is cancelled before a new one starts.
				AsyncTask<?, ?, ?> task = taskMap.get(convertView);
				if (task != null) {
					task.cancel(true);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			LocalImage li = null;
			// Grid positions are shifted by one because of the camera cell: position p shows
			// imageList[p - 1].
			if (position > 0) {
				li = imageList.get(position - 1);
				convertView.setTag(li);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic);
			if (position == 0) {
				// 第一个位置使用拍摄照片的图片
				((ImageView1) convertView).setImageView(true,
						R.drawable.l_bt_take_pic, ocl);
				// 拍摄的不可以单选
				((ImageView1) convertView).setCheckable(false);
				// The image view's tag is cleared for the camera cell; picture cells set it below
				// to the id or the path they load.
				iv.setTag(null);
			} else {
				// A non-negative id marks a media store image, which is loaded by id. Camera shots
				// added by updateList carry id -1 and are loaded from their file path at 200 by
				// 200.
				if (li.id >= 0) { // 正常图片
					((ImageView1) convertView).setCheckable(true);
					((ImageView1) convertView).setChecked(li.select);
					((ImageView1) convertView).setImageView(true,
							R.drawable.l_pic_cover, ignoreClickListener);
					iv.setTag(li.id);

					ImageAsynTask2 t = new ImageAsynTask2(iv, li.id,
							PicSelect.this);
					// Recorded so the next reuse of this cell can cancel the task.
					taskMap.put(convertView, t);
					t.execute(li.id);

				} else {// 拍摄图片
					((ImageView1) convertView).setCheckable(true);
					((ImageView1) convertView).setChecked(li.select);
					((ImageView1) convertView).setImageView(true,
							R.drawable.l_pic_cover, ignoreClickListener);
					iv.setTag(li.path);
					ImageAsynTask t = new ImageAsynTask(iv, 200, 200);
					taskMap.put(convertView, t);
					t.execute(li.path);

				}

			}
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_pic_select);
		// 获得已经选择的照片
		List<LocalImage> list = (List<LocalImage>) getIntent()
				.getSerializableExtra("imagelist");
		// A screen rebuilt while the camera ran gets back its picks and the path the photo is
		// saved to.
		if (savedInstanceState != null) {
			list = (List<LocalImage>) savedInstanceState.getSerializable("imagelist");
			captureImagePath = savedInstanceState.getString("captureImagePath");
		}
		// listToMap returns null for a null list, hence the empty fallback; a LinkedHashMap keeps
		// the selection in insertion order.
		imageMap = listToMap(list);
		if (imageMap == null) {
			imageMap = new LinkedHashMap<String, LocalImage>();
		}
		topBar = (TopBar) findViewById(R.id.tb_topbar);
		tailBar = (TailBar) findViewById(R.id.tb_tailbar);
		screenParams = CommentUtil.getScreenParams(this);
		gv = (GridView) findViewById(R.id.gv_pics);

		// getImageList reads imageMap, so the map must exist first, and the adapter is set only
		// after the list is filled.
		setBar();
		getImageList();
		gv.setAdapter(ba);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a list under the same key that onCreate reads back.
		outState.putSerializable("imagelist", mapToList(imageMap));
		outState.putString("captureImagePath", captureImagePath);
	}

	// 设置顶部栏和底部栏
	private void setBar() {
		// 设置右边按钮
		tailBar.setRightButton(true, R.drawable.l_bt_pic_selected_dw, null);
		tailBar.setRightButtonTextColor(getResources().getColor(R.color.l_white));
		tailBar.setRightButtonText(R.string.l_finish);

		tailBar.setLeftButtonTextColor(getResources().getColor(
				R.color.l_preview));
		tailBar.setLeftButtonText(R.string.l_preview);
		tailBar.setLeftButton(true, R.drawable.l_bt_choose_preview,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PicSelect.this,
								PicDetail.class);
						intent.putExtra("imagelist", mapToList(imageMap));
						// The preview gets only the selected images; its result is handled under
						// PIC_DETAIL in onActivityResult.
						startActivityForResult(intent, PIC_DETAIL);
					}
				});
		topBar.setTitle(true, R.string.l_camera_film, null);
		topBar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));

	}

	/**
	 * 刷新底部栏。
	 */
	private void refreshUI() {
		// 之前判定了是否有图片
		if (imageMap.size() <= 0) {
			// With no selection the button shows the dimmed drawable and has no click listener.
			tailBar.setRightButton(true, R.drawable.l_bt_pic_selected_dw, null);
			tailBar.setRightButtonText(R.string.l_finish);
		} else if (imageMap.size() >= 1) {
			// 完成选择
			tailBar.setRightButton(true, R.drawable.l_bt_pic_selected,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("iamgelist", mapToList(imageMap));
							setResult(200, intent);
							finish();
						}
					});
			// For example, three selected images give 完成(3).
			tailBar.setRightButtonText("完成(" + imageMap.size() + ")");
		}

	}

	/**
	 * 开始拍照
	 */
	private void startCaptureImage() throws IOException {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
				.getDefault()).format(new Date());
		// The timestamp prefix is long enough for createTempFile. The folder is made first; if it
		// is not writable, an IOException is thrown, and the camera tile's listener catches and
		// prints it, so no camera opens.
		new File(folder).mkdirs();
		File temp = File.createTempFile(fileName, ".jpg", new File(folder));
		// The path is kept in a field because updateList reads it once the camera returns; it is
		// saved with the screen's state in case the screen is rebuilt meanwhile.
		captureImagePath = temp.getAbsolutePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * 载入图片，传入已经选中的图片。
	 */
	private void getImageList() {
		// From each row only the path, date-added and id columns are read, and rows without a path
		// are skipped.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		int pathIndex = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		int dateAddedIndex = cursor
				.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
		int idIndex = cursor
				.getColumnIndex(MediaStore.Images.Media._ID);
		while (cursor.moveToNext()) {
			String path = cursor.getString(pathIndex);
			String dateAdded = cursor.getString(dateAddedIndex);
			String id = cursor.getString(idIndex);
			if (path != null) {
				// An image that is already selected is reused from the map, so the grid cell and
				// the selection share one object and its select flag; other rows get a fresh,
				// unselected LocalImage.
				LocalImage img = imageMap.get(path);
				if (img == null) {// 默认
					img = new LocalImage();
					img.addDate = Long.parseLong(dateAdded);
					img.path = path;
					img.id = Integer.valueOf(id);
					img.select = false;// 对于已经选择的，可以设置为true
				}
				imageList.add(img);
			}
		}
		cursor.close();
		// 排序
		Collections.sort(imageList, new CompareImage());
		// 拍摄的照片
		for (Map.Entry<String, LocalImage> e : imageMap.entrySet()) {
			// Each camera shot is inserted at index 0, so shots end up in reverse map order: shots
			// A then B in the map give B, A, then the sorted media store images.
			if (e.getValue().id < 0) {
				imageList.add(0, e.getValue());
			}
		}

	};

	// 返回的页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				updateList();
			}

			break;
		case PIC_DETAIL:
			if (200 == resultCode) {
				// 获得传递的图片
				List<LocalImage> list = (List<LocalImage>) data
						.getSerializableExtra("imagelist");
				// The preview returns every image it was given, with its select flag. Each one is
				// matched by path to the map's object, which is the same object the grid shows,
				// and is dropped from the map when deselected.
				for (LocalImage img : list) {
					LocalImage selected = imageMap.get(img.path);
					selected.select = img.select;
					if (!selected.select) {
						imageMap.remove(selected.path);
					}
				}
				// Redraws the grid so changed check marks appear.
				ba.notifyDataSetChanged();
				refreshUI();
			}
			break;

		default:
			break;
		}
	}

	// 更新列表。拍照返回时
	private void updateList() {
		LocalImage img = new LocalImage();
		// id -1 marks a camera shot for getView and getImageList; the shot is selected at once and
		// placed first in both the list and the map.
		img.id = -1;
		img.path = captureImagePath;
		img.select = true;
		imageList.add(0, img);
		imageMap.put(img.path, img);
		ba.notifyDataSetChanged();
		refreshUI();
	}

	// 主要将list转化为hash，更加方便
	public static HashMap<String, LocalImage> listToMap(List<LocalImage> list) {
		if (list == null) {
			return null;
		}
		// Keeps the list's order; a duplicate path keeps its first position but holds the later
		// object.
		HashMap<String, LocalImage> map = new LinkedHashMap<String, LocalImage>();
		for (LocalImage img : list) {
			map.put(img.path, img);
		}
		return map;

	}

	public static ArrayList<LocalImage> mapToList(Map<String, LocalImage> map) {
		if (map == null) {
			return null;
		}
		// Copies the values in map iteration order, which for the LinkedHashMaps built here is
		// insertion order; a null map gives null.
		ArrayList<LocalImage> list = new ArrayList<LocalImage>();
		for (Map.Entry<String, LocalImage> e : map.entrySet()) {
			list.add(e.getValue());
		}

		return list;
	}
}
