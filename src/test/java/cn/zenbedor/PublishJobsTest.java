/*
 * Robolectric tests drive the document publishing screens and the "my publications" manager by
 * clicking and touching their views, then check the outcome in the in-process server's data. Reads
 * of server.data are made under a lock on that object. Screens that return a result do not hand it
 * to their caller on their own here, so back() passes each finished screen's result along. The
 * helpers at the end find views by predicate, send touches, fill the MediaStore gallery with real
 * JPEG files and seed published documents for a user.
 */
package cn.zenbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbedor.chen.CChangeEmail;
import cn.zenbedor.chen.CMainBottomActivity;
import cn.zenbedor.chen.CMySettingActivity;
import cn.zenbedor.lailo.X_Agreement;

import com.fendabex.helloxz.DocPublish;
import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.PicDel;
import com.fendabex.helloxz.PicDetail;
import com.fendabex.helloxz.PicSelect;
import com.fendabex.helloxz.PublishManage;
import com.fendabex.helloxz.SelectFuzzy;
import com.fendabex.helloxz.SelectVisiblePages;
import com.fendabex.helloxz.objs.LocalImage;
import com.fendabex.helloxz.view.ListView1;
import com.fendabex.helloxz.view.MutiVoiceView;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.BeginPublishParam;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.params.UploadImageParam;
import com.zenbedor.logic.results.BeginPublishResult;
import com.zenbedor.logic.results.SearchDocumentResult;
import com.zenbedor.logic.results.UploadImageResult;

import backend.Data;

/** Publishing a document (DocPublish and its screens) and managing my publications (PublishManage). */
public class PublishJobsTest extends AppTestBase {

	/**
	 * End to end: the main screen's camera button opens DocPublish, pages come from the picker and
	 * its preview, and every option is set. The first upload makes the user bind an e-mail and the
	 * second publishes. Then each field of the stored document is checked, and the document is
	 * found by search.
	 */
	@Test
	public void publishFromCameraButtonWithPhotosVoiceAndOptions() throws Exception {
		signUp("13800001001", "secret1");
		gallery("a.jpg", "b.jpg");
		CMainBottomActivity main = start(CMainBottomActivity.class);
		main.findViewById(R.id.iv_camera).performClick();
		DocPublish pub = follow();

		// pages: two from the gallery and one from the camera, one unchecked again in the preview
		layout(pub);
		// The first clickable view that is not a group is taken, in depth-first order, inside the
		// page pager.
		find(pub.findViewById(R.id.vp_pics), v -> v.hasOnClickListeners() && !(v instanceof ViewGroup)).performClick();
		PicSelect sel = follow();
		AdapterView<?> gv = (AdapterView<?>) sel.findViewById(R.id.gv_pics);
		List<String> picked = new ArrayList<String>();
		// Grid position 0 is the camera tile, so grid view i shows adapter item i - 1. The loop
		// picks view 2 and then view 1, so picked holds item 1 and then item 0, in click order.
		for (int i = 2; i >= 1; i--) {
			gv.getAdapter().getView(i, null, gv).findViewById(R.id.cb_sel).performClick();
			picked.add(((LocalImage) gv.getAdapter().getItem(i - 1)).path);
		}
		// Tapping the camera tile starts an ACTION_IMAGE_CAPTURE intent, and its EXTRA_OUTPUT Uri
		// is where the photo must be written.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.iv_pic).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picked.add(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// picked.get(2) is that output path: the third pick after the two gallery images.
		try (OutputStream out = new FileOutputStream(picked.get(2))) {
			jpeg(out); // the camera app saves the photo where it was asked to
		}
		// RESULT_OK with null data is the answer of a camera that wrote to EXTRA_OUTPUT and
		// returned no intent data.
		shadowOf(sel).receiveResult(camera, Activity.RESULT_OK, null);
		View tail = sel.findViewById(R.id.tb_tailbar);
		// The count on the done button is 2 gallery picks plus 1 photo, which makes 3.
		assertTrue(texts(tail).contains("完成(3)"));
		tail.findViewById(R.id.bt_left).performClick();
		PicDetail detail = follow();
		// the preview (and so the document) has the pages in the order they were picked
		List<LocalImage> shown = (List<LocalImage>) detail.getIntent().getSerializableExtra("imagelist");
		assertEquals(picked, shown.stream().map(img -> img.path).collect(Collectors.toList()));
		((CheckBox) detail.findViewById(R.id.tb_topbar).findViewById(R.id.cb_right)).setChecked(false);
		detail.findViewById(R.id.tb_tailbar).findViewById(R.id.bt_right).performClick();
		back(detail, sel);
		assertTrue(texts(tail).contains("完成(2)"));
		tail.findViewById(R.id.bt_right).performClick();
		back(sel, pub);

		// kind, title, text and voice description
		layout(pub);
		// The kind tiles carry Integer tags. The tile tagged 3 is the one the server later stores
		// with the tag "试题".
		find(pub.findViewById(R.id.vp_doc_type), v -> Integer.valueOf(3).equals(v.getTag())).performClick();
		type(pub, R.id.et_title, "线性代数期末试题");
		pub.findViewById(R.id.cb_write).performClick();
		type(pub, R.id.et_desc, "附答案");
		View voice = ((ViewGroup) pub.findViewById(R.id.mvv_muti_voice)).getChildAt(0);
		// A press shows the recording animation. The test writes the file at zenbedor/temp1 itself
		// and holds for more than 3.2 s, so the take passes the 3 s minimum and is listed as 3''.
		touch(voice, MotionEvent.ACTION_DOWN);
		waitFor(() -> pub.findViewById(R.id.ra_animation).getVisibility() == View.VISIBLE);
		long t0 = System.currentTimeMillis();
		// the recorder of the device writes the voice where it was told to (ShadowMediaRecorder writes nothing)
		File rec = new File(Environment.getExternalStorageDirectory(), "zenbedor/temp1");
		rec.getParentFile().mkdirs();
		java.nio.file.Files.write(rec.toPath(), "#!AMR\nvoice".getBytes("UTF-8"));
		waitFor(() -> System.currentTimeMillis() - t0 > 3200); // the app keeps only takes of 3 s or more
		touch(voice, MotionEvent.ACTION_UP);
		waitFor(() -> pub.findViewById(R.id.ra_animation).getVisibility() == View.GONE);
		assertTrue(texts(pub).contains("3''"));
		// a tap plays the take back; once it has played to its end, a press records again
		touch(voice, MotionEvent.ACTION_DOWN);
		touch(voice, MotionEvent.ACTION_UP);
		// The wait is the take's length plus a 1.5 s margin, so playback has ended and the next
		// press records instead of playing.
		long t1 = System.currentTimeMillis(), played = ((MutiVoiceView) pub.findViewById(R.id.mvv_muti_voice)).getLength() + 1500;
		waitFor(() -> System.currentTimeMillis() - t1 > played);
		// This second press is released at once, so it is under 3 s and draws the minimum-length
		// toast.
		touch(voice, MotionEvent.ACTION_DOWN);
		waitFor(() -> pub.findViewById(R.id.ra_animation).getVisibility() == View.VISIBLE);
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("时间不能少于3s", ShadowToast.getTextOfLatestToast());

		// options: charge 2.5 yuan, first page public, strong blur, push, platform only, price reduce
		pub.findViewById(R.id.cb_charge).performClick();
		pub.findViewById(R.id.tv_text).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.et_single)).setText("2.5");
		price.findViewById(R.id.bt_single).performClick();
		assertTrue(texts(pub).contains("¥2.50"));
		pub.findViewById(R.id.cb_eye).performClick();
		SelectVisiblePages pages = follow();
		ListView lv = (ListView) pages.findViewById(R.id.lv_listview);
		assertEquals(2, lv.getAdapter().getCount());
		// The visible-pages list has one row per page (2 rows). Row 1 shows 前1页 and ends up as
		// freeViewPage 1.
		lv.getAdapter().getView(1, null, lv).performClick();
		pages.findViewById(R.id.tv_right).performClick();
		back(pages, pub);
		assertTrue(texts(pub).contains("前1页"));
		pub.findViewById(R.id.cb_fuzzy).performClick();
		SelectFuzzy fuzzy = follow();
		lv = (ListView) fuzzy.findViewById(R.id.lv_listview);
		// Row 2 of the blur list is shown as 高度模糊 and stored as fuzzyLevel 3.
		lv.getAdapter().getView(2, null, lv).performClick();
		fuzzy.findViewById(R.id.tv_right).performClick();
		back(fuzzy, pub);
		assertTrue(texts(pub).contains("高度模糊"));
		pub.findViewById(R.id.cb_push).performClick();
		pub.findViewById(R.id.cb_limit).performClick();
		pub.findViewById(R.id.cb_protocal1).performClick();

		// the publishing agreement, read and accepted
		pub.findViewById(R.id.tv_publish_protocal).performClick();
		X_Agreement agreement = follow();
		assertTrue(texts(agreement).contains("诚信和公平交易协议书"));
		pub.findViewById(R.id.cb_protocal).performClick();

		// no e-mail yet: the app asks for one first
		View upload = pub.findViewById(R.id.tb_topbar).findViewById(R.id.bt_right);
		// No e-mail is bound yet: the upload is refused with a toast and CChangeEmail opens. After
		// submit, UserConfig.mine.email holds the new address.
		upload.performClick();
		assertEquals("请绑定您的发布邮箱", ShadowToast.getTextOfLatestToast());
		CChangeEmail email = follow();
		type(email, R.id.et_change_email, "pub@example.com");
		type(email, R.id.et_password, "secret1");
		email.findViewById(R.id.bt_submit).performClick();
		waitFor(email::isFinishing);
		assertEquals("pub@example.com", UserConfig.mine.email);

		// The same upload button tried again now publishes and finishes DocPublish.
		upload.performClick();
		waitFor(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Data.Doc doc = null;
		// The loop keeps the last published document it meets. This user published only one, so
		// that one is checked.
		synchronized (server.data) {
			for (Data.Doc d : server.data.documents.values()) {
				doc = d.published ? d : doc;
			}
			assertNotNull(doc);
			assertEquals("线性代数期末试题", doc.title);
			assertEquals("附答案", doc.des);
			assertEquals("试题", doc.tag);
			assertEquals(250, doc.price);
			assertEquals(2, doc.totalPage);
			assertEquals(1, doc.freeViewPage);
			assertEquals(3, doc.fuzzyLevel);
			assertTrue(doc.push && doc.onlyPlatform && doc.priceReduce);
			assertNotNull(doc.voicePath);
			assertTrue(doc.yaoheLength >= 3000);
			assertEquals(10101, doc.ccode);
		}

		// the document is found by search
		SearchDocumentParam q = new SearchDocumentParam();
		q.keyword = "线性代数";
		q.limit = 10;
		SearchDocumentResult found = call((LogicHandler<SearchDocumentResult> h) -> ZenbedorLogicImpl.GetInstance()
				.SearchDocument(q, h));
		assertEquals(1, found.documentItemList.size());
		DocumentItem item = found.documentItemList.get(0);
		assertEquals(doc.id, item.file_id);
	}

	@Test
	public void publishChecksItsFormAndAsksBeforeLeaving() throws Exception {
		signUp("13800001002", "secret1");
		DocPublish pub = start(DocPublish.class);
		View upload = pub.findViewById(R.id.tb_topbar).findViewById(R.id.bt_right);
		upload.performClick();
		assertEquals("你必须同意学长帮帮忙资料发布协议", ShadowToast.getTextOfLatestToast());
		pub.findViewById(R.id.cb_protocal).performClick();
		upload.performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(pub, R.id.et_title, "笔记");
		upload.performClick();
		assertEquals("你还没有选择任何图片呢", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// a voice take under 3 s is not kept
		View voice = ((ViewGroup) pub.findViewById(R.id.mvv_muti_voice)).getChildAt(0);
		touch(voice, MotionEvent.ACTION_DOWN);
		waitFor(() -> pub.findViewById(R.id.ra_animation).getVisibility() == View.VISIBLE);
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("时间不能少于3s", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pub.findViewById(R.id.ra_animation).getVisibility());

		// a price of 0 makes the document free again
		pub.findViewById(R.id.cb_charge).performClick();
		pub.findViewById(R.id.tv_text).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.et_single)).setText("0");
		price.findViewById(R.id.bt_single).performClick();
		assertFalse(((CheckBox) pub.findViewById(R.id.cb_charge)).isChecked());
		// so does a lone decimal point
		pub.findViewById(R.id.cb_charge).performClick();
		pub.findViewById(R.id.tv_text).performClick();
		((EditText) price.findViewById(R.id.et_single)).setText(".");
		price.findViewById(R.id.bt_single).performClick();
		assertFalse(((CheckBox) pub.findViewById(R.id.cb_charge)).isChecked());

		// back asks first; "cancel" stays, "confirm" leaves
		assertTrue(pub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定要放弃此次发布吗?"));
		ask.findViewById(R.id.bt_right).performClick();
		assertFalse(pub.isFinishing());
		pub.findViewById(R.id.tb_topbar).findViewById(R.id.bt_left).performClick();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.bt_left).performClick();
		assertTrue(pub.isFinishing());
	}

	@Test
	public void pickerPreviewsNothingAndKeepsItsPicksWhileItWasRebuilt() throws Exception {
		gallery("a.jpg");
		ActivityController<PicSelect> c = quiet(() -> Robolectric.buildActivity(PicSelect.class).setup());
		View tail = c.get().findViewById(R.id.tb_tailbar);
		tail.findViewById(R.id.bt_left).performClick();
		PicDetail none = follow();
		none.findViewById(R.id.tb_topbar).findViewById(R.id.cb_right).performClick();
		assertTrue(texts(none).contains("完成"));

		AdapterView<?> gv = (AdapterView<?>) c.get().findViewById(R.id.gv_pics);
		// As in the first test, grid view 1 is adapter item 0, so a is that item's path.
		gv.getAdapter().getView(1, null, gv).findViewById(R.id.cb_sel).performClick();
		String a = ((LocalImage) gv.getAdapter().getItem(0)).path;
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.iv_pic).performClick();
		Intent camera = nextStarted();
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (OutputStream out = new FileOutputStream(photo)) {
			jpeg(out);
		}
		// The activity is rebuilt between the camera start and its result, so the picked image and
		// the pending output path have to come back from saved state for the result to be [a,
		// photo].
		quiet(c::recreate); // e.g. the system took the picker's memory while the camera ran
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		c.get().findViewById(R.id.tb_tailbar).findViewById(R.id.bt_right).performClick();
		// The picker hands its picks back under the key "iamgelist".
		List<LocalImage> picked = (List<LocalImage>) shadowOf(c.get()).getResultIntent().getSerializableExtra("iamgelist");
		assertEquals(List.of(a, photo), picked.stream().map(img -> img.path).collect(Collectors.toList()));
	}

	@Test
	public void twoPageUploadsAtOnceEachGetTheirOwnAnswer() throws Exception {
		signUp("13800001005", "secret1");
		// Both uploads share the file_index that BeginPublich returns. sequence counts pages from
		// 1.
		String index = call((LogicHandler<BeginPublishResult> h) -> ZenbedorLogicImpl.GetInstance()
				.BeginPublich(new BeginPublishParam(), h)).file_index;
		AtomicReferenceArray<UploadImageResult> answers = new AtomicReferenceArray<UploadImageResult>(2);
		for (int i = 0; i < 2; i++) {
			File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + i + ".jpg");
			try (OutputStream out = new FileOutputStream(page)) {
				jpeg(out);
			}
			UploadImageParam up = new UploadImageParam();
			up.file_index = index;
			up.file_path = page.getPath();
			up.sequence = i + 1;
			up.file_type = 0;
			int n = i;
			ZenbedorLogicImpl.GetInstance().UploadImage(up, r -> answers.set(n, r), null);
		}
		waitFor(() -> answers.get(0) != null && answers.get(1) != null);
		assertTrue(answers.get(0).isOk && answers.get(1).isOk);
		synchronized (server.data) {
			assertEquals(2, server.data.documents.get(index).pages.size());
		}
	}

	@Test
	public void picDelPagesThroughItsImages() {
		PicDel del = start(PicDel.class);
		assertTrue(texts(del).contains("1/9"));
		((ViewPager) del.findViewById(R.id.vp_content)).setCurrentItem(1);
		assertTrue(texts(del).contains("2/9"));
	}

	@Test
	public void manageMyPublicationsFromMe() {
		signUp("13800001003", "secret1");
		// 22 documents with ids 500 to 521, titled 资料0 to 资料21. The newest, 资料21, is given a price
		// of 300, so the paid tab holds 1 and the free tab holds 21.
		List<Data.Doc> docs = published("13800001003", 22, 500, "资料");
		synchronized (server.data) {
			docs.get(21).price = 300;
		}
		Collections.reverse(docs); // newest first, as the tabs list them
		CMySettingActivity meScreen = start(CMySettingActivity.class);
		meScreen.findViewById(R.id.rl_setting_public).performClick();
		PublishManage pm = follow();
		// 20 a page: the free tab (not shown yet) holds the first 20 of its 21
		waitFor(() -> pm.recentlyList.size() >= 20 && pm.payList.size() == 1 && pm.freeList.size() == 20);
		assertTrue(pm.recycleList.isEmpty());
		layout(pm);
		ListView1 recent = lists(pm).get(0);
		assertEquals("资料21", pm.recentlyList.get(0).fileName);
		// the end of the list showing asks for page 2 (on this small test screen it may show at once)
		recent.setSelection(19);
		layout(pm);
		waitFor(() -> pm.recentlyList.size() == 22);

		// select two, reverse, reverse back, delete them to the recycle bin
		View del = pm.findViewById(R.id.bt_publish_manager_delete);
		// The top-bar right button turns on edit mode. Delete with nothing selected only raises a
		// toast.
		pm.findViewById(R.id.tb_topbar).findViewById(R.id.bt_right).performClick();
		del.performClick();
		assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());
		tap(recent, 0);
		tap(recent, 1);
		assertEquals("删除(2)", ((TextView) del).getText().toString());
		pm.findViewById(R.id.bt_reverse).performClick();
		// Reverse inverts the selection over all 22 loaded rows: 22 - 2 = 20. The second reverse
		// goes back to the same 2 rows.
		assertEquals("删除(20)", ((TextView) del).getText().toString());
		pm.findViewById(R.id.bt_reverse).performClick();
		del.performClick();
		// The two newest, docs 0 and 1 after the reverse, go to the bin. The recent tab drops from
		// 22 to 20, and the server marks only those two as recycled.
		waitFor(() -> pm.recycleList.size() == 2 && pm.recentlyList.size() == 20);
		synchronized (server.data) {
			assertTrue(docs.get(0).recycled && docs.get(1).recycled && !docs.get(2).recycled);
		}

		// in the recycle bin: restore one, delete the other for good
		assertTrue(texts(pm).containsAll(java.util.Arrays.asList("付费", "免费", "废纸篓")));
		// The bin is tab index 3 of the pager.
		pm.findViewById(R.id.rb_cloud_print).performClick();
		layout(pm);
		assertEquals(3, ((ViewPager) pm.findViewById(R.id.vp_content)).getCurrentItem());
		ListView1 bin = lists(pm).get(3);
		pm.findViewById(R.id.tb_topbar).findViewById(R.id.bt_right).performClick();
		assertEquals(View.VISIBLE, pm.findViewById(R.id.tv_cancel).getVisibility());
		// In the bin, the selected row's delete reads 彻底删除. tv_cancel restores the selection
		// instead, which is docs 0 here, so the bin holds 1.
		tap(bin, 0);
		assertEquals("彻底删除(1)", ((TextView) del).getText().toString());
		pm.findViewById(R.id.tv_cancel).performClick();
		waitFor(() -> pm.recycleList.size() == 1);
		pm.findViewById(R.id.tb_topbar).findViewById(R.id.bt_right).performClick();
		tap(bin, 0);
		// Deleting the last bin row removes docs 1 from the server's document map altogether.
		del.performClick();
		waitFor(() -> pm.recycleList.isEmpty());
		synchronized (server.data) {
			assertFalse(docs.get(0).recycled);
			assertFalse(server.data.documents.containsKey(docs.get(1).fileIndex));
		}

		// a row opens the document
		waitFor(() -> pm.recentlyList.size() >= 20);
		pm.findViewById(R.id.rb_recent).performClick();
		layout(pm);
		// a row without a voice note: a tap on its voice view fetches nothing
		View noVoice = lists(pm).get(0).getChildAt(0).findViewById(R.id.vv_voice);
		touch(noVoice, MotionEvent.ACTION_DOWN);
		touch(noVoice, MotionEvent.ACTION_UP);
		settle();
		assertNotEquals("语音下载失败，请重试", ShadowToast.getTextOfLatestToast());
		// Row 0 is the restored newest document, so DocumentDetail opens with its id as "fileId".
		tap(lists(pm).get(0), 0);
		Intent open = nextStarted();
		assertEquals(DocumentDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(docs.get(0).id, open.getIntExtra("fileId", -1));
	}

	@Test
	public void publicationsAskForOnePageAtATime() {
		signUp("13800001004", "secret1");
		published("13800001004", 45, 600, "讲义");
		PublishManage pm = start(PublishManage.class);
		waitFor(() -> pm.recentlyList.size() == 20);
		layout(pm);
		ListView1 recent = lists(pm).get(0);
		// The listener is read from AbsListView's private mOnScrollListener field, because the
		// list exposes no getter for it.
		AbsListView.OnScrollListener bottom = ReflectionHelpers.getField(recent, "mOnScrollListener");
		// the last row shows again and again before the next page has come
		quiet(() -> {
			bottom.onScroll(recent, 18, 2, 20);
			bottom.onScroll(recent, 18, 2, 20);
			return null;
		});
		idle();
		assertEquals(40, pm.recentlyList.size());
		assertEquals("讲义24", pm.recentlyList.get(20).fileName);
	}

	// ---- helpers ----

	/** n free documents published by the user with this phone, one a second, oldest first. */
	private List<Data.Doc> published(String phone, int n, int firstId, String title) {
		// Example: firstId 500 and n 22 give ids 500 to 521, fileIndex "doc500" to "doc521",
		// titles title+0 to title+21, and publishedAt rising one second each, so the last is the
		// newest. The phone must already be signed up, because me is dereferenced.
		List<Data.Doc> docs = new ArrayList<Data.Doc>();
		synchronized (server.data) {
			Data.User me = server.data.userByPhone(phone);
			for (int i = 0; i < n; i++) {
				Data.Doc d = new Data.Doc();
				d.id = firstId + i;
				d.fileIndex = "doc" + d.id;
				d.ownerId = me.id;
				d.published = true;
				d.title = title + i;
				d.publishedAt = 1700000000L + i;
				server.data.documents.put(d.fileIndex, d);
				docs.add(d);
			}
		}
		return docs;
	}

	/** Saves small JPEGs into the gallery (MediaStore) as a camera app does. */
	private static void gallery(String... names) throws IOException {
		// Each image gets a MediaStore row under DCIM/. The DATA column read back gives the file
		// path the resolver chose, and a JPEG is written there so the picker finds a real file
		// behind the row.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : names) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			Uri u = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			try (Cursor c = cr.query(u, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToNext();
				File f = new File(c.getString(0));
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					jpeg(out);
				}
			}
		}
	}

	/** Hands the result the finished screen set back to the screen that asked for it. */
	private static void back(Activity from, Activity to) {
		// from's own launching intent is passed as the request intent, so the result reaches the
		// request that started from.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void touch(View v, int action) {
		// One event is sent at (10, 10) with its down time equal to its event time. Down and up
		// are separate calls, so the hold time is the wall time the caller waits between them.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * Pre-order depth-first search that includes v itself. It returns the first match, or null if
	 * no view in the tree matches.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The four tab lists of PublishManage, in tab order. */
	private static List<ListView1> lists(PublishManage pm) {
		// The list is filled with four nulls so that set(i) has a slot. A tab whose list is not in
		// the window stays null.
		List<ListView1> out = new ArrayList<ListView1>(java.util.Arrays.asList(null, null, null, null));
		for (int i = 0; i < 4; i++) {
			final int tab = i;
			// The list for each tab is matched by adapter identity with pm.pmas[tab], not by id or
			// position in the tree.
			out.set(i, (ListView1) find(pm.getWindow().getDecorView(),
					v -> v instanceof ListView1 && ((ListView1) v).getAdapter() == pm.pmas[tab]));
		}
		return out;
	}

	private static void tap(ListView lv, int pos) {
		// The row view is built fresh by the adapter and handed to performItemClick. This fires
		// the item click listener even for a row that has not been laid out.
		Adapter ad = lv.getAdapter();
		lv.performItemClick(ad.getView(pos, null, lv), pos, ad.getItemId(pos));
	}
}
