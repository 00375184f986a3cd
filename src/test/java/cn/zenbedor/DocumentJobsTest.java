package cn.zenbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Data;
import cn.zenbedor.chen.CChangeEmail;
import cn.zenbedor.chen.CChooseSch;
import cn.zenbedor.chen.CDataOfPublicer;
import cn.zenbedor.chen.CDefaultSearchActivity;
import cn.zenbedor.chen.CMainBottomActivity;
import cn.zenbedor.chen.CMarketTabActivity;
import cn.zenbedor.chen.CMySettingActivity;
import cn.zenbedor.chen.CNewSearchActivity;
import cn.zenbedor.lailo.X_ChooseSch;
import cn.zenbedor.mw.activity.PayWayActivity;

import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.DocumentDetail2;
import com.fendabex.helloxz.DocumentQRcode;
import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.sybelix.UserConfig;
import cn.zenbedor.adapter.CommanUtil;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.BeginPublishParam;
import com.zenbedor.logic.params.CommentDocumentParam;
import com.zenbedor.logic.params.PublishDocumentParam;
import com.zenbedor.logic.params.UploadImageParam;
import com.zenbedor.logic.results.BeginPublishResult;
import com.zenbedor.logic.results.CommentDocumentResult;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.PublishDocumentResult;
import com.zenbedor.logic.results.UploadImageResult;

/** Issue 8: the market, search, document detail, voice notes, download/open and send by mail. */
public class DocumentJobsTest extends AppTestBase {
	private final ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
	private final File sd = Environment.getExternalStorageDirectory();

	@Before
	public void noLocation() {
		UserConfig.latitude = 0;
		UserConfig.longitude = 0;
		// lets LocalActivityManager host the tab screens: ActivityThread asks its system context
		// (null under Robolectric) whether an intent is an SDK-sandbox one
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		Object pm = base.getPackageManager();
		Object real = ReflectionHelpers.getField(pm, "mPM");
		if (!Proxy.isProxyClass(real.getClass()) || !(Proxy.getInvocationHandler(real) instanceof Sandboxless)) {
			ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(real.getClass().getClassLoader(),
					real.getClass().getInterfaces(), new Sandboxless(real)));
		}
	}

	/** Answers the package manager's question for the SDK sandbox's package, which Robolectric leaves out. */
	private static class Sandboxless implements InvocationHandler {
		private final Object real;

		Sandboxless(Object real) {
			this.real = real;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			if (m.getName().equals("getSdkSandboxPackageName")) {
				return "com.android.sdksandbox";
			}
			try {
				return m.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	// ------------------------------------------------------------------ 1. market

	@Test
	public void marketShowsSchoolAndTheThreeTabsAndItsLogoChangesSchool() {
		LoginResult me = signUp("13900000001", "secret1");
		publish(me, "高等数学笔记", 0, false, 101, 10101, 30.50, 114.30);
		publish(me, "物理实验报告", 0, false, 101, 10102, 0, 0);
		publish(me, "南湖文学讲义", 0, false, 201, 20101, 30.51, 114.31);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.50);
		here.setLongitude(114.30);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		CMainBottomActivity main = start(CMainBottomActivity.class);
		main.findViewById(R.id.fl_market).performClick();
		CMarketTabActivity market = (CMarketTabActivity) main.getLocalActivityManager().getCurrentActivity();
		TextView school = market.findViewById(R.id.tv_market_title_schname);
		waitFor(() -> "北江大学".equals(school.getText().toString()));
		assertTrue(new File((String) market.findViewById(R.id.iv_market_title_schlogo).getTag()).exists());

		// recommend: my university, both colleges
		ListView recommend = market.getLocalActivityManager().getActivity("First").findViewById(R.id.lv_main_market);
		waitFor(() -> recommend.getAdapter().getCount() == 2);
		assertTrue(rows(recommend).containsAll(List.of("高等数学笔记", "物理实验报告")));
		// college: order 5, my college only
		market.getTabHost().setCurrentTab(1);
		ListView college = market.getLocalActivityManager().getActivity("Second").findViewById(R.id.lv_college);
		waitFor(() -> college.getAdapter().getCount() == 1);
		assertTrue(rows(college).contains("高等数学笔记"));
		// nearby: order 6, nearest first, with its distance
		market.getTabHost().setCurrentTab(2);
		ListView nearby = market.getLocalActivityManager().getActivity("Third").findViewById(R.id.lv_college);
		waitFor(() -> nearby.getAdapter().getCount() == 3);
		assertEquals(30.50, UserConfig.latitude, 1e-9);
		List<String> first = texts(nearby.getAdapter().getView(0, null, nearby));
		assertTrue(first.toString(), first.contains("高等数学笔记"));

		market.findViewById(R.id.iv_market_title_schlogo).performClick();
		assertEquals(X_ChooseSch.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ------------------------------------------------------------------ 2. search

	@Test
	public void searchByKeywordHotWordSortAndScope() {
		LoginResult me = signUp("13900000002", "secret1");
		publish(me, "高等数学笔记", 0, false, 101, 10101, 0, 0);
		Data.Doc english = publish(me, "大学英语真题", 300, false, 101, 10101, 0, 0);
		publish(me, "南湖文学讲义", 0, false, 201, 20101, 0, 0);

		CMainBottomActivity main = start(CMainBottomActivity.class);
		CNewSearchActivity search = (CNewSearchActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = search.findViewById(R.id.lv_search);
		waitFor(() -> rows(list).size() == 3);
		assertEquals("南湖文学讲义", rows(list).get(0));

		// sort by views: the document seen comes first
		call((LogicHandler<com.zenbedor.logic.results.GetDocumentResult> h) -> {
			com.zenbedor.logic.params.GetDocumentParam p = new com.zenbedor.logic.params.GetDocumentParam();
			p.file_id = english.id;
			logic.GetDocument(p, h);
		});
		search.findViewById(R.id.iv_menu_bar).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_pop_window).getVisibility());
		search.findViewById(R.id.ll_see_sort).performClick();
		assertEquals("按浏览量排序", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(list).size() == 3);
		assertEquals("大学英语真题", rows(list).get(0));
		int[] ids = { R.id.ll_default_sort, R.id.haopin_sort, R.id.ll_download, R.id.ll_pay_sort };
		String[] names = { "默认排序", "按好评排序", "按下载量排序", "按付费量排序" };
		for (int i = 0; i < ids.length; i++) {
			search.findViewById(ids[i]).performClick();
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
			waitFor(() -> rows(list).size() == 3);
		}

		((EditText) search.findViewById(R.id.et_search)).setText("英语");
		search.findViewById(R.id.iv_search).performClick();
		waitFor(() -> rows(list).equals(List.of("大学英语真题")));

		// the word searched is now a hot word; refreshing shows it, tapping it searches it
		search.findViewById(R.id.ll_search_recommend_change).performClick();
		TextView hot = search.findViewById(R.id.tv_1);
		waitFor(() -> "英语".equals(hot.getText().toString()));
		((EditText) search.findViewById(R.id.et_search)).setText("");
		hot.performClick();
		waitFor(() -> rows(list).equals(List.of("大学英语真题")));

		// scope: 南湖大学 / 文学院 through the chooser
		search.findViewById(R.id.rl_choose_school).performClick();
		Intent req = nextStarted();
		assertEquals(CChooseSch.class.getName(), req.getComponent().getClassName());
		CChooseSch chooser = start(CChooseSch.class, req);
		((EditText) chooser.findViewById(R.id.ed_school)).setText("南湖大学");
		chooser.findViewById(R.id.iv_search).performClick();
		ExpandableListView schools = chooser.findViewById(R.id.list);
		waitFor(() -> schools.getExpandableListAdapter().getGroupCount() == 1);
		schools.expandGroup(0);
		schools.getExpandableListAdapter().getGroupView(0, true, null, schools);
		waitFor(() -> schools.getExpandableListAdapter().getChildrenCount(0) == 3);
		schools.performItemClick(null, 2, 1);
		waitFor(chooser::isFinishing);
		assertEquals(200, shadowOf(chooser).getResultCode());
		ReflectionHelpers.callInstanceMethod(search, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 100),
				ReflectionHelpers.ClassParameter.from(int.class, 200),
				ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(chooser).getResultIntent()));
		waitFor(() -> rows(list).equals(List.of("南湖文学讲义")));
		assertEquals("南湖大学", ((TextView) search.findViewById(R.id.tv_school_name)).getText().toString());
		assertEquals("文学院", ((TextView) search.findViewById(R.id.tv_college_name)).getText().toString());

		// nothing matches: the no-files view replaces the list
		((EditText) search.findViewById(R.id.et_search)).setText("量子力学");
		search.findViewById(R.id.iv_search).performClick();
		waitFor(() -> search.findViewById(R.id.tv_no_files).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void olderSearchScreenShowsResultsOfTheKeyword() {
		LoginResult me = signUp("13900000003", "secret1");
		publish(me, "高等数学笔记", 0, false, 101, 10101, 0, 0);
		publish(me, "大学英语真题", 0, false, 101, 10101, 0, 0);
		CDefaultSearchActivity old = start(CDefaultSearchActivity.class);
		((EditText) old.findViewById(R.id.et_search)).setText("数学");
		old.findViewById(R.id.iv_search).performClick();
		Activity result = old.getLocalActivityManager().getCurrentActivity();
		ListView list = result.findViewById(R.id.lv_main_market);
		waitFor(() -> rows(list).equals(List.of("高等数学笔记")));
	}

	// ------------------------------------------------------------------ 3. detail

	@Test
	public void detailShowsInfoPreviewsCommentsAndItsMenu() {
		LoginResult owner = signUp("13900000004", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 0, false, 101, 10101, 0, 0);
		LoginResult reader = signUp("13900000005", "secret1");
		CommentDocumentParam c = new CommentDocumentParam();
		c.file_index = doc.fileIndex;
		c.content = "很有用";
		c.good_comment_rate = 4;
		assertTrue(call((LogicHandler<CommentDocumentResult> h) -> logic.CommentDocument(c, h)).isOk);

		DocumentDetail detail = openFromSearch("高等数学笔记");
		assertTrue(texts(detail).toString(), texts(detail).contains("（1）"));
		assertTrue(texts(detail).contains("平均评分 ：4"));
		ViewPager pages = detail.findViewById(R.id.vp_pic);
		assertEquals(1, pages.getAdapter().getCount());
		ListView comments = detail.findViewById(R.id.lv_comment);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("很有用"));

		// the uploader row opens the publisher's page
		detail.findViewById(R.id.rl_user_detile).performClick();
		Intent publisher = nextStarted();
		assertEquals(CDataOfPublicer.class.getName(), publisher.getComponent().getClassName());
		assertEquals(owner.user.userid, publisher.getIntExtra("param", -1));
		// share: the chooser carries the document's web page
		detail.findViewById(R.id.bt_right).performClick();
		detail.findViewById(R.id.ll_share).performClick();
		detail.findViewById(R.id.bt_weichat).performClick();
		Intent chooser = nextStarted();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/doc/" + doc.fileIndex + ".html"));
		// face to face: the QR screen with the downloaded code
		detail.findViewById(R.id.bt_right).performClick();
		detail.findViewById(R.id.ll_face_to_face).performClick();
		Intent qr = nextStarted();
		assertEquals(DocumentQRcode.class.getName(), qr.getComponent().getClassName());
		waitFor(() -> new File(qr.getStringExtra("path")).exists());
		assertTrue(texts(start(DocumentQRcode.class, qr)).contains("      高等数学笔记"));
		// add to the cloud bag
		detail.findViewById(R.id.bt_right).performClick();
		detail.findViewById(R.id.ll_cloud_bag).performClick();
		assertEquals("已加入书包", ShadowToast.getTextOfLatestToast());
		assertTrue(App.context.sharedPreferences.getStringSet("doc_id_list", null).contains("doc_info" + doc.fileIndex));
		// a free document opens the page viewer
		detail.findViewById(R.id.bt_view).performClick();
		assertEquals(DocumentDetail2.class.getName(), nextStarted().getComponent().getClassName());

		// one's own document: the uploader row opens the Me screen
		as(owner);
		DocumentDetail own = openDetail(doc);
		own.findViewById(R.id.rl_user_detile).performClick();
		assertEquals(CMySettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void detailPollsForPreviewsWhileThereAreNone() {
		LoginResult owner = signUp("13900000006", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 500, false, 101, 10101, 0, 0);
		synchronized (server.data) {
			doc.freeViewPage = 0;
			doc.blurred.clear();
		}
		signUp("13900000007", "secret1");
		DocumentDetail detail = openDetail(doc);
		ViewPager pages = detail.findViewById(R.id.vp_pic);
		assertEquals(null, pages.getAdapter());
		synchronized (server.data) {
			doc.freeViewPage = 1; // the server now has a page to show
		}
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
		// unpaid: viewing the pages goes to payment
		detail.findViewById(R.id.bt_view).performClick();
		Intent pay = nextStarted();
		assertEquals(PayWayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(4, pay.getIntExtra("selectedPage", 0));
	}

	// ------------------------------------------------------------------ 4. voice

	@Test
	public void voiceNoteIsFetchedAndPlayed() throws Exception {
		LoginResult owner = signUp("13900000008", "secret1");
		Data.Doc doc = publish(owner, "英语听力", 0, true, 101, 10101, 0, 0);
		DocumentDetail detail = openDetail(doc);
		View voice = detail.findViewById(R.id.vv_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertTrue(texts(voice).contains("4''"));
		File cached = new File(com.fendabex.helloxz.utils.FileUtil.getFilePath(
				server.base() + doc.voicePath, sd + "/zenbedor/voice/cache/"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		voice.performClick();
		waitFor(() -> cached.exists() && player() != null && player().isPlaying());
		synchronized (server.data) {
			assertArrayEquals(server.data.files.get(doc.voicePath), Files.readAllBytes(cached.toPath()));
		}
	}

	private static MediaPlayer player() {
		return ReflectionHelpers.getField(VoicePlayerImp.getInstance(null), "mediaPlayer");
	}

	// ------------------------------------------------------------------ 5. download and open

	@Test
	public void downloadSavesTheFileAndTheNextTapOpensIt() throws Exception {
		LoginResult owner = signUp("13900000009", "secret1");
		Data.Doc free = publish(owner, "高等数学笔记", 0, false, 101, 10101, 0, 0);
		Data.Doc paid = publish(owner, "考研真题", 800, false, 101, 10101, 0, 0);
		signUp("13900000010", "secret1");
		DocumentDetail detail = openDetail(free);
		detail.findViewById(R.id.bt_download).performClick();
		File saved = new File(sd, "zenbedor/file_download/高等数学笔记.pdf");
		waitFor(saved::exists);
		synchronized (server.data) {
			assertArrayEquals(server.data.files.get(free.pdfPath), Files.readAllBytes(saved.toPath()));
			assertEquals(1, free.downs);
		}
		detail.findViewById(R.id.bt_download).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());

		DocumentDetail unpaid = openDetail(paid);
		unpaid.findViewById(R.id.bt_download).performClick();
		Intent pay = nextStarted();
		assertEquals(PayWayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("selectedPage", 0));
		synchronized (server.data) {
			assertEquals(0, paid.downs);
		}
	}

	// ------------------------------------------------------------------ 6. send by mail

	@Test
	public void sendAsksForAnEmailFirstThenMailsTheDocument() {
		LoginResult owner = signUp("13900000011", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 0, false, 101, 10101, 0, 0);
		Data.Doc paid = publish(owner, "考研真题", 800, false, 101, 10101, 0, 0);
		signUp("13900000012", "secret1");
		DocumentDetail detail = openDetail(doc);
		detail.findViewById(R.id.bt_sent).performClick();
		CChangeEmail ask = follow();
		assertEquals(View.VISIBLE, ask.findViewById(R.id.et_password).getVisibility());
		((EditText) ask.findViewById(R.id.et_change_email)).setText("reader.example");
		ask.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写正确的邮箱！", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.et_change_email)).setText("reader@mail.example");
		((EditText) ask.findViewById(R.id.et_password)).setText("secret1");
		ask.findViewById(R.id.bt_submit).performClick();
		waitFor(ask::isFinishing);
		assertEquals("reader@mail.example", UserConfig.mine.email);

		detail.findViewById(R.id.bt_sent).performClick();
		PayWayActivity send = follow();
		assertEquals(1, send.getIntent().getIntExtra("selectedPage", 0));
		assertEquals("reader@mail.example", ((EditText) send.findViewById(R.id.et_mailbox)).getText().toString());
		send.findViewById(R.id.confirm_pay_bn).performClick();
		waitFor(send::isFinishing);
		assertEquals("发送成功，请留意您的邮箱!", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			assertEquals(1, server.data.mails.size());
			assertEquals("reader@mail.example", server.data.mails.get(0).email);
			assertEquals(doc.fileIndex, server.data.mails.get(0).fileIndex);
		}

		// unpaid: the payment screen asks for the price instead of sending
		DocumentDetail unpaid = openDetail(paid);
		unpaid.findViewById(R.id.bt_sent).performClick();
		PayWayActivity pay = follow();
		assertTrue(texts(pay).contains("￥8.00"));
		synchronized (server.data) {
			assertEquals(1, server.data.mails.size());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Main → search tab → the row with that title, tapped. */
	private DocumentDetail openFromSearch(String title) {
		CMainBottomActivity main = start(CMainBottomActivity.class);
		Activity search = main.getLocalActivityManager().getCurrentActivity();
		ListView list = search.findViewById(R.id.lv_search);
		waitFor(() -> rows(list).contains(title));
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		a.getView(rows(list).indexOf(title), null, list).performClick();
		DocumentDetail d = follow();
		waitFor(() -> texts(d).contains("      " + title));
		return d;
	}

	private DocumentDetail openDetail(Data.Doc doc) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DocumentDetail.class);
		i.putExtra("fileId", doc.id);
		DocumentDetail d = start(DocumentDetail.class, i);
		waitFor(() -> texts(d).contains("      " + doc.title));
		return d;
	}

	/** The titles of the list's rows as the user sees them. */
	private static List<String> rows(ListView list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_file_name)).getText().toString());
		}
		return out;
	}

	private static void as(LoginResult user) {
		UserConfig.setUserConfig(user.user, user.xztoken);
		CommanUtil.localStore(App.context.editor);
	}

	/** A one-page document published by user as DocPublish does it (with a 4 s voice note when voice). */
	private Data.Doc publish(LoginResult user, String title, int price, boolean voice, int ucode, int ccode,
			double lat, double lon) {
		as(user);
		String index = call((LogicHandler<BeginPublishResult> h) -> logic.BeginPublich(new BeginPublishParam(), h)).file_index;
		// the upload's temp folder (made by the publishing screen; a static field of the logic layer)
		new File((String) ReflectionHelpers.getStaticField(ZenbedorLogicImpl.class, "path")).mkdirs();
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
		Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			page.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		upload(index, jpeg, 1, 0);
		if (voice) {
			File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
			try (FileOutputStream out = new FileOutputStream(amr)) {
				out.write("#!AMR\nvoice of the test".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			upload(index, amr, 2, 1);
		}
		PublishDocumentParam p = new PublishDocumentParam();
		p.file_index = index;
		p.file_title = title;
		p.total_page = 1;
		p.free_view_page = 1;
		p.fuzzy_level = 1;
		p.price = price;
		p.yaohe_length = voice ? 4000 : 0;
		p.ucode = ucode;
		p.ccode = ccode;
		p.latitude = lat;
		p.longitude = lon;
		PublishDocumentResult r = call((LogicHandler<PublishDocumentResult> h) -> logic.PublishDocument(p, h));
		assertTrue(r.error, r.isOk);
		synchronized (server.data) {
			return server.data.documents.get(index);
		}
	}

	private void upload(String index, File f, int sequence, int type) {
		UploadImageParam up = new UploadImageParam();
		up.file_index = index;
		up.file_path = f.getPath();
		up.sequence = sequence;
		up.file_type = type;
		UploadImageResult r = call((LogicHandler<UploadImageResult> h) -> logic.UploadImage(up, h, null));
		assertTrue(r.error, r.isOk);
	}
}
