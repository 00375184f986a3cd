/*
 * Robolectric tests of the market tabs, the two search screens, document detail, voice notes,
 * downloads and send-by-mail, driven through real activities against the test server in
 * server.data. Data is seeded with publish() and the ZenbedorLogic singleton; the screens are then
 * opened and waited on until their lists, toasts or files match. The phone's location lives in
 * static UserConfig fields, which keep their values between tests in one JVM, so each test begins
 * with it at 0,0. The private helpers at the end click market tabs, open the search screen, drive
 * the school chooser and read the visible titles of a list.
 */
package cn.zenbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.fendabex.helloxz.view.ScrollView1;
import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.CommentDocumentParam;
import com.zenbedor.logic.params.GetDocumentParam;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.CommentDocumentResult;
import com.zenbedor.logic.results.GetDocumentResult;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.SearchDocumentResult;

/** Issue 8: the market, search, document detail, voice notes, download/open and send by mail. */
public class DocumentJobsTest extends AppTestBase {
	/**
	 * The logic singleton lets tests act as the signed-in user directly, without going through a
	 * screen.
	 */
	private final ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
	/**
	 * Downloads and cached voice files are looked for under this external storage root.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	@Before
	public void noLocation() {
		// Only the market test sets a position; every other test starts from 0,0.
		UserConfig.latitude = 0;
		UserConfig.longitude = 0;
	}

	@Test
	public void marketShowsSchoolAndTheThreeTabsThroughItsTabBar() {
		LoginResult me = signUp("13900000001", "secret1");
		// The lambda adjusts the publish parameters before they are sent; here it gives this
		// document a location.
		publish(me, "高等数学笔记", 0, p -> {
			p.latitude = 30.50;
			p.longitude = 114.30;
		});
		publish(me, "线性代数笔记", 0);
		publish(me, "概率论习题", 0, p -> {
			p.latitude = 30.51;
			p.longitude = 114.31;
		});
		// Two documents go into college 10102, which the college tab must leave out (checked below
		// with 物理实验报告).
		publish(me, "物理实验报告", 0, p -> p.ccode = 10102);
		publish(me, "化学实验报告", 0, p -> p.ccode = 10102);
		// the phone's location is known
		UserConfig.latitude = 30.50;
		UserConfig.longitude = 114.30;

		CMarketTabActivity market = mainTab(R.id.fl_market);
		TextView school = market.findViewById(R.id.tv_market_title_schname);
		waitFor(() -> "北江大学".equals(school.getText().toString()));
		// The school logo is downloaded to a file whose path is the image view's tag.
		assertTrue(new File((String) market.findViewById(R.id.iv_market_title_schlogo).getTag()).exists());

		// recommend: my university, both colleges
		ListView recommend = tab(market, 0).findViewById(R.id.lv_main_market);
		// Recommend covers the whole university, so all 5 documents appear.
		waitFor(() -> recommend.getAdapter().getCount() == 5);
		// college: order 5, my college only
		ListView college = tab(market, 1).findViewById(R.id.lv_college);
		// 5 published minus the 2 in college 10102 leaves 3.
		waitFor(() -> college.getAdapter().getCount() == 3);
		assertFalse(rows(college).contains("物理实验报告"));
		// nearby: order 6, nearest first, with its distance
		ListView nearby = tab(market, 2).findViewById(R.id.lv_college);
		waitFor(() -> nearby.getAdapter().getCount() == 5);
		List<String> first = texts(nearby.getAdapter().getView(0, null, nearby));
		assertTrue(first.toString(), first.contains("高等数学笔记"));
		// The row must include a label ending in 距离0.0km, the distance from the phone's position.
		assertTrue(first.toString(), first.stream().anyMatch(t -> t.endsWith("距离0.0km")));
		// no tab keeps asking, and no wait dialog stays up
		assertTrue(settle());
		// Every dialog shown during the test must be closed by now.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}

		click(market, R.id.iv_market_title_schlogo);
		assertEquals(X_ChooseSch.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void marketTellsWhenTheStoredSchoolIsUnknown() {
		signUp("13900000014", "secret1");
		// ucode 999 names no school the server knows.
		App.context.editor.putInt("ucode", 999).commit();
		CMarketTabActivity market = mainTab(R.id.fl_market);
		waitFor(() -> "学校不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog(market).isShowing());
		// the college and nearby tabs find nothing and stop asking
		tab(market, 1);
		tab(market, 2);
		assertTrue(settle());
	}

	@Test
	public void marketTabsTellWhenTheServerIsGone() {
		publish(signUp("13900000015", "secret1"), "资料1", 0);
		// Port 1 on the loopback address gives a failing connection, so every request ends in a
		// network error.
		DefList.SetUrl("http://127.0.0.1:1/?action=");
		CMarketTabActivity market = mainTab(R.id.fl_market);
		Activity recommend = tab(market, 0);
		assertTrue(settle());
		assertFalse(dialog(market).isShowing());
		assertFalse(dialog(recommend).isShowing());
		for (int t = 1; t < 3; t++) {
			// Resetting the toasts first keeps an earlier 网络错误 from satisfying this tab's wait.
			ShadowToast.reset();
			Activity tab = tab(market, t);
			waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(dialog(tab).isShowing());
		}
		// the server is back: the recommend tab asks again when the user reaches its bottom
		DefList.SetUrl(server.url());
		tab(market, 0);
		ScrollView1 sv = recommend.findViewById(R.id.sv);
		quiet(() -> {
			((ScrollView1.ScrollListener) ReflectionHelpers.getField(sv, "scrollListener")).scrollToBottom();
			return null;
		});
		ListView list = recommend.findViewById(R.id.lv_main_market);
		// One row, the only document published, shows that the retry reached the restored server.
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void marketTabsEndPagingOnAShortPageAndShowItsRows() {
		LoginResult me = signUp("13900000013", "secret1");
		for (int i = 1; i <= 25; i++) {
			publish(me, "资料" + i, 0);
		}
		CMarketTabActivity market = mainTab(R.id.fl_market);
		// The market runs inside the main activity, which is the one laid out.
		Activity main = market.getParent();
		// The college and nearby tabs each use lv_college in their own layout, so the id repeats.
		int[] lists = { R.id.lv_main_market, R.id.lv_college, R.id.lv_college };
		for (int t = 0; t < 3; t++) {
			Activity tab = tab(market, t);
			ListView list = tab.findViewById(lists[t]);
			// 25 documents give a first page of 20.
			waitFor(() -> list.getAdapter().getCount() == 20);
			// the page of 5 is held ahead, the empty one after it ends the asking
			assertTrue(settle());
			layout(main);
			// the user scrolls to the bottom: the held rows are added
			if (t == 0) {
				// The recommend list sits inside the ScrollView sv, so scrolling that view far
				// down reaches the bottom.
				tab.findViewById(R.id.sv).scrollTo(0, 100000);
			} else {
				// The other tabs select the last of the 20 rows, lay out, then fire the list's own
				// scroll listener with an idle state.
				list.setSelection(19);
				layout(main);
				((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
						.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			waitFor(() -> list.getAdapter().getCount() == 25);
			// 25 distinct titles show that the held rows were added once each and none doubled.
			assertEquals(25, new HashSet<String>(rows(list)).size());
		}
	}

	@Test
	public void searchByKeywordHotWordSortAndScope() {
		LoginResult me = signUp("13900000002", "secret1");
		publish(me, "高等数学笔记", 0);
		// This document is priced 300, unlike the free ones.
		Data.Doc english = publish(me, "大学英语真题", 300);
		publish(me, "英语听力笔记", 0);
		// This document belongs to another university (ucode 201, college 20101), which is used
		// for the scope test below.
		publish(me, "南湖文学讲义", 0, p -> {
			p.ucode = 201;
			p.ccode = 20101;
		});
		// Searching through the logic layer records 英语 as a searched keyword.
		searchFor("英语");

		CNewSearchActivity search = searchScreen();
		ListView list = search.findViewById(R.id.lv_search);
		waitFor(() -> rows(list).size() == 4);
		assertEquals("南湖文学讲义", rows(list).get(0));
		TextView hot1 = search.findViewById(R.id.tv_1), hot2 = search.findViewById(R.id.tv_2);
		// 英语 is the only keyword searched so far, so it is the first hot word.
		waitFor(() -> "英语".equals(hot1.getText().toString()));

		// others search 数学 more often; refreshing shows it first; tapping a hot word searches it
		searchFor("数学");
		searchFor("数学");
		click(search, R.id.ll_search_recommend_change);
		waitFor(() -> "数学".equals(hot1.getText().toString()));
		assertEquals("英语", hot2.getText().toString());
		hot2.performClick();
		// Tapping the second hot word searches 英语, which matches two titles.
		waitFor(() -> rows(list).equals(List.of("英语听力笔记", "大学英语真题")));

		// sort by views: the document seen comes first
		call((LogicHandler<GetDocumentResult> h) -> {
			GetDocumentParam p = new GetDocumentParam();
			p.file_id = english.id;
			logic.GetDocument(p, h);
		});
		click(search, R.id.iv_menu_bar);
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_pop_window).getVisibility());
		click(search, R.id.ll_see_sort);
		assertEquals("按浏览量排序", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(list).equals(List.of("大学英语真题", "英语听力笔记")));
		// The arrays run in parallel: each sort option, the toast it shows; every sort still
		// returns the two 英语 documents.
		int[] ids = { R.id.ll_default_sort, R.id.haopin_sort, R.id.ll_download, R.id.ll_pay_sort };
		String[] names = { "默认排序", "按好评排序", "按下载量排序", "按付费量排序" };
		for (int i = 0; i < ids.length; i++) {
			search.findViewById(ids[i]).performClick();
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
			waitFor(() -> rows(list).size() == 2);
		}

		type(search, R.id.et_search, "数学");
		click(search, R.id.iv_search);
		waitFor(() -> rows(list).equals(List.of("高等数学笔记")));

		// scope: 南湖大学 / 文学院 through the chooser
		click(search, R.id.rl_choose_school);
		Intent req = nextStarted();
		assertEquals(CChooseSch.class.getName(), req.getComponent().getClassName());
		CChooseSch chooser = southLakeColleges(req);
		((ExpandableListView) chooser.findViewById(R.id.list)).performItemClick(null, 2, 1);
		waitFor(chooser::isFinishing);
		// 200 is the result code the chooser sets, matched below.
		assertEquals(200, shadowOf(chooser).getResultCode());
		// The chooser was started on its own, so its result is handed to the search screen by
		// calling onActivityResult with request 100 and result 200.
		ReflectionHelpers.callInstanceMethod(search, "onActivityResult",
				from(int.class, 100),
				from(int.class, 200),
				from(Intent.class, shadowOf(chooser).getResultIntent()));
		waitFor(() -> rows(list).equals(List.of("南湖文学讲义")));
		assertEquals("南湖大学", ((TextView) search.findViewById(R.id.tv_school_name)).getText().toString());
		assertEquals("文学院", ((TextView) search.findViewById(R.id.tv_college_name)).getText().toString());
		// the chooser again: the same row fetches its colleges; then 不限 returns no school
		CChooseSch again = southLakeColleges(req);
		((ListView) again.findViewById(R.id.lv_province)).performItemClick(null, 0, 0);
		waitFor(again::isFinishing);
		assertEquals("不限学校", shadowOf(again).getResultIntent().getStringExtra("schoolName"));
		assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("scode", -1));

		// nothing matches: the no-files view replaces the list
		type(search, R.id.et_search, "量子力学");
		click(search, R.id.iv_search);
		// With no match the no-files view is shown and the list hidden.
		waitFor(() -> search.findViewById(R.id.tv_no_files).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void searchKeepsAFullFirstPageWhenTheNextPageIsEmpty() {
		LoginResult me = signUp("13900000014", "secret1");
		// 10 documents exactly fill the first search page, so the next page comes back empty.
		for (int i = 1; i <= 10; i++) {
			publish(me, "线代笔记" + i, 0);
		}
		CNewSearchActivity search = searchScreen();
		ListView list = search.findViewById(R.id.lv_search);
		type(search, R.id.et_search, "线代");
		click(search, R.id.iv_search);
		waitFor(() -> rows(list).size() == 10);
		// the user scrolls to the bottom: the next page is empty
		ReflectionHelpers.callInstanceMethod(search, "doRequest");
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tv_no_files).getVisibility());
		// The empty page must neither clear the list nor show the no-files view.
		assertEquals(10, rows(list).size());
	}

	@Test
	public void searchStartedAgainShowsItsOwnPagesOnly() {
		LoginResult me = signUp("13900000016", "secret1");
		publish(me, "高数笔记", 0);
		// 15 matches for 线代 make a first page of 10 and a second of 5; 高数笔记 matches the other
		// keyword alone.
		for (int i = 1; i <= 15; i++) {
			publish(me, "线代笔记" + i, 0);
		}
		CNewSearchActivity search = searchScreen();
		ListView list = search.findViewById(R.id.lv_search);
		type(search, R.id.et_search, "高数");
		click(search, R.id.iv_search);
		waitFor(() -> rows(list).equals(List.of("高数笔记")));
		// The 高数 search ended its paging, and the fresh search below must start it again.
		settle(); // the page after it is empty: paging has ended
		// Enter searches afresh: the bottom of its first page brings the second, and no 数据已加载完毕
		quiet(() -> {
			enter(search, R.id.et_search, "线代");
			return null;
		});
		waitFor(() -> rows(list).size() == 10);
		layout(search);
		// Actions 0, 2 and 1 are down, move and up: a drag from y 500 to 300 that pulls the list
		// up at its bottom.
		for (int[] e : new int[][] { { 0, 500 }, { 2, 300 }, { 1, 300 } }) { // down, move, up
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		waitFor(() -> rows(list).size() == 15);
		assertFalse(ShadowToast.showedToast("数据已加载完毕"));
		// a search made while the page of the one before is on its way shows its own results only
		quiet(() -> {
			enter(search, R.id.et_search, "线代");
			enter(search, R.id.et_search, "高数");
			return null;
		});
		settle();
		assertEquals(List.of("高数笔记"), rows(list));
	}

	@Test
	public void olderSearchScreenShowsResultsOfTheKeyword() {
		LoginResult me = signUp("13900000003", "secret1");
		for (int i = 1; i <= 12; i++) {
			publish(me, "高等数学笔记" + i, 0);
		}
		publish(me, "大学英语真题", 0);
		CDefaultSearchActivity old = start(CDefaultSearchActivity.class);
		type(old, R.id.et_search, "数学");
		click(old, R.id.iv_search);
		// The old search screen hosts its results as an activity in its local activity manager.
		Activity result = old.getLocalActivityManager().getCurrentActivity();
		ListView list = result.findViewById(R.id.lv_main_market);
		// 12 matches give a first page of 10.
		waitFor(() -> rows(list).size() == 10);
		settle();
		// the user drags the list up at its bottom: the other 2 come
		layout(old);
		for (int[] e : new int[][] { { 0, 500 }, { 2, 300 }, { 1, 300 } }) { // down, move, up
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		// The two added rows must also be 数学 matches, not the 英语 document.
		waitFor(() -> rows(list).size() == 12 && rows(list).stream().allMatch(r -> r.startsWith("高等数学笔记")));

		// a keyword nothing matches is asked for once
		type(old, R.id.et_search, "量子力学");
		click(old, R.id.iv_search);
		settle();
		synchronized (server.data) {
			// The server counts each search for a keyword; one count means the empty result was
			// not asked again.
			assertEquals(1, (int) server.data.searches.get("量子力学"));
		}
	}

	@Test
	public void detailShowsInfoPreviewsCommentsAndItsMenu() {
		LoginResult owner = signUp("13900000004", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 0);
		// The comment is written by a second user, not by the owner.
		LoginResult reader = signUp("13900000005", "secret1");
		CommentDocumentParam c = new CommentDocumentParam();
		c.file_index = doc.fileIndex;
		c.content = "很有用";
		c.good_comment_rate = 4;
		assertTrue(call((LogicHandler<CommentDocumentResult> h) -> logic.CommentDocument(c, h)).isOk);

		DocumentDetail detail = openFromSearch("高等数学笔记");
		// （1） is the comment count, and the average rating below is the single rate of 4.
		assertTrue(texts(detail).contains("（1）"));
		assertTrue(texts(detail).contains("平均评分 ：4"));
		ViewPager pages = detail.findViewById(R.id.vp_pic);
		assertEquals(1, pages.getAdapter().getCount());
		ListView comments = detail.findViewById(R.id.lv_comment);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("很有用"));

		// the uploader row opens the publisher's page
		click(detail, R.id.rl_user_detile);
		Intent publisher = nextStarted();
		assertEquals(CDataOfPublicer.class.getName(), publisher.getComponent().getClassName());
		// The publisher screen gets the owner's user id in the param extra.
		assertEquals(owner.user.userid, publisher.getIntExtra("param", -1));
		// share: the chooser carries the document's web page
		click(detail, R.id.bt_right);
		click(detail, R.id.ll_share);
		click(detail, R.id.bt_weichat);
		Intent chooser = nextStarted();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share intent travels as EXTRA_INTENT of the chooser; its text ends with the
		// document's share page, named by fileIndex.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/doc/" + doc.fileIndex + ".html"));
		// face to face: the QR screen with the downloaded code
		click(detail, R.id.bt_right);
		click(detail, R.id.ll_face_to_face);
		Intent qr = nextStarted();
		assertEquals(DocumentQRcode.class.getName(), qr.getComponent().getClassName());
		// The intent names the file the QR code is saved to, and the test waits until that file
		// exists.
		waitFor(() -> new File(qr.getStringExtra("path")).exists());
		// The QR screen shows the title with six leading spaces.
		assertTrue(texts(start(DocumentQRcode.class, qr)).contains("      高等数学笔记"));
		// a free document opens the page viewer
		click(detail, R.id.bt_view);
		DocumentDetail2 viewer = follow();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_pic)).getAdapter().getCount());

		// one's own document: the uploader row opens the Me screen
		as(owner);
		DocumentDetail own = detail(doc);
		click(own, R.id.rl_user_detile);
		assertEquals(CMySettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void detailPollsForPreviewsWhileThereAreNone() {
		LoginResult owner = signUp("13900000006", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 500);
		synchronized (server.data) {
			// With no free pages and no blurred previews, the detail has nothing to show at first.
			doc.freeViewPage = 0;
			doc.blurred.clear();
		}
		signUp("13900000007", "secret1");
		DocumentDetail detail = detail(doc);
		ViewPager pages = detail.findViewById(R.id.vp_pic);
		// No adapter is set while there are no previews.
		assertEquals(null, pages.getAdapter());
		synchronized (server.data) {
			doc.freeViewPage = 1; // the server now has a page to show
		}
		// The detail keeps asking the server until a page appears, then builds its one-page
		// adapter.
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
	}

	@Test
	public void voiceNoteIsFetchedAndPlayed() throws Exception {
		LoginResult owner = signUp("13900000008", "secret1");
		File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
		// The file starts with the AMR header followed by a few bytes of text.
		Files.write(amr.toPath(), "#!AMR\nvoice of the test".getBytes());
		Data.Doc doc = publish(owner, "英语听力", 0, p -> {
			upload(p.file_index, amr, 2, 1);
			// The length is in milliseconds: 4000 / 1000 gives the 4'' label checked below.
			p.yaohe_length = 4000;
		});
		DocumentDetail detail = detail(doc);
		View voice = detail.findViewById(R.id.vv_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertTrue(texts(voice).contains("4''"));
		// The cached voice file's path is built by FileUtil from the note's URL on the server and
		// the voice cache folder.
		File cached = new File(FileUtil.getFilePath(
				server.base() + doc.voicePath, sd + "/zenbedor/voice/cache/"));
		// ShadowMediaPlayer only prepares data sources it was told about, so the cached path is
		// registered with a 4000 ms duration and no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// the download takes longer than the note (the logic layer answers only after the wait):
		// the voice still plays once it is there, and the next tap stops it
		quiet(() -> {
			voice.performClick();
			// Parking the test thread for 5 s, longer than the 4 s note, makes the download finish
			// only after the note's length has passed.
			LockSupport.parkNanos(5_000_000_000L);
			return null;
		});
		waitFor(() -> cached.exists() && player() != null && player().isPlaying());
		// One second of playback runs before the second tap.
		Thread.sleep(1000);
		voice.performClick();
		// Stopping releases the player and clears its field.
		assertNull(player());
		synchronized (server.data) {
			// The cached file must hold exactly the bytes the server stores for the voice path.
			assertArrayEquals(server.data.files.get(doc.voicePath), Files.readAllBytes(cached.toPath()));
		}
	}

	private static MediaPlayer player() {
		// Reads the private mediaPlayer field of the VoicePlayerImp instance, which is null when
		// no note is playing.
		return ReflectionHelpers.getField(VoicePlayerImp.getInstance(null), "mediaPlayer");
	}

	@Test
	public void downloadSavesTheFileAndTheNextTapOpensIt() throws Exception {
		LoginResult owner = signUp("13900000009", "secret1");
		Data.Doc free = publish(owner, "高等数学笔记", 0);
		signUp("13900000010", "secret1");
		DocumentDetail detail = detail(free);
		click(detail, R.id.bt_download);
		// Downloads are saved under zenbedor/file_download as the title plus .pdf.
		File saved = new File(sd, "zenbedor/file_download/高等数学笔记.pdf");
		waitFor(saved::exists);
		synchronized (server.data) {
			assertArrayEquals(server.data.files.get(free.pdfPath), Files.readAllBytes(saved.toPath()));
			// The server counts the download once.
			assertEquals(1, free.downs);
		}
		// A second tap on a file already saved opens it with a PDF view intent instead of
		// downloading again.
		click(detail, R.id.bt_download);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());

	}

	@Test
	public void aDownloadTheFileServerRefusesCanBeTappedAgain() {
		LoginResult owner = signUp("13900000016", "secret1");
		Data.Doc free = publish(owner, "概率论笔记", 0);
		signUp("13900000017", "secret1");
		String pdf;
		synchronized (server.data) {
			pdf = free.pdfPath;
			// The server answers 404 for this path, so the download fails.
			free.pdfPath = "/files/none.pdf"; // answered 404
		}
		// DocumentDetail.isDownloadMap is keyed by the document id as a string.
		String key = "" + free.id;
		DocumentDetail detail = detail(free);
		click(detail, R.id.bt_download);
		// FALSE for the key after the failure is what lets the button be tapped again.
		waitFor(() -> Boolean.FALSE.equals(DocumentDetail.isDownloadMap.get(key)));
		click(detail, R.id.bt_view);
		DocumentDetail2 viewer = follow();
		// The page viewer's download button hits the same failure and must also leave FALSE.
		click(viewer, R.id.bt_download);
		waitFor(() -> Boolean.FALSE.equals(DocumentDetail.isDownloadMap.get(key)));
		synchronized (server.data) {
			// With the real path restored, a further tap in the viewer saves the file.
			free.pdfPath = pdf;
		}
		click(viewer, R.id.bt_download);
		waitFor(new File(sd, "zenbedor/file_download/概率论笔记.pdf")::exists);
	}

	@Test
	public void detailOfAMissingDocumentSaysSo() {
		signUp("13900000018", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentDetail.class);
		// 999 is an id no published document has.
		intent.putExtra("fileId", 999);
		DocumentDetail detail = start(DocumentDetail.class, intent);
		waitFor(() -> "资料不存在".equals(text(detail, R.id.v_cover)));
		// The loading view is hidden once the missing document is reported.
		assertEquals(View.GONE, detail.findViewById(R.id.liv_default).getVisibility());
	}

	@Test
	public void sendAsksForAnEmailFirstThenMailsTheDocument() {
		LoginResult owner = signUp("13900000011", "secret1");
		Data.Doc doc = publish(owner, "高等数学笔记", 0);
		signUp("13900000012", "secret1");
		DocumentDetail detail = detail(doc);
		click(detail, R.id.bt_sent);
		CChangeEmail ask = follow();
		// A user with no e-mail is asked for it together with the password.
		assertEquals(View.VISIBLE, ask.findViewById(R.id.et_password).getVisibility());
		// A value without @ is refused before the password is checked.
		type(ask, R.id.et_change_email, "reader.example");
		click(ask, R.id.bt_submit);
		assertEquals("请填写正确的邮箱！", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.et_change_email, "reader@mail.example");
		click(ask, R.id.bt_submit);
		assertEquals("请填写正确的密码！", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.et_password, "secret2");
		click(ask, R.id.bt_submit);
		waitFor(ask::isFinishing);
		// The new address is kept in UserConfig.mine and the password on the server.
		assertEquals("reader@mail.example", UserConfig.mine.email);
		synchronized (server.data) {
			assertEquals("secret2", server.data.userByPhone("13900000012").password);
		}

		click(detail, R.id.bt_sent);
		PayWayActivity send = follow();
		// A free document is offered as 免费获得, with the saved address filled in.
		assertTrue(texts(send).contains("免费获得"));
		assertEquals("reader@mail.example", text(send, R.id.et_mailbox));
		click(send, R.id.confirm_pay_bn);
		waitFor(send::isFinishing);
		assertEquals("发送成功，请留意您的邮箱!", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			// Exactly one mail was recorded, for this document and this address.
			assertEquals(1, server.data.mails.size());
			assertEquals("reader@mail.example", server.data.mails.get(0).email);
			assertEquals(doc.fileIndex, server.data.mails.get(0).fileIndex);
		}
	}

	/** A search by keyword through the logic layer, as another user's makes it a hot word. */
	private void searchFor(String keyword) {
		SearchDocumentParam p = new SearchDocumentParam();
		p.keyword = keyword;
		call((LogicHandler<SearchDocumentResult> h) -> logic.SearchDocument(p, h));
	}

	/** The search screen, which main opens on. */
	private static CNewSearchActivity searchScreen() {
		// The main bottom activity opens on its search tab, whose hosted activity is the search
		// screen.
		return (CNewSearchActivity) start(CMainBottomActivity.class).getLocalActivityManager().getCurrentActivity();
	}

	/** The school chooser, searched for 南湖大学 and showing its three colleges. */
	private static CChooseSch southLakeColleges(Intent req) {
		CChooseSch chooser = start(CChooseSch.class, req);
		type(chooser, R.id.ed_school, "南湖大学");
		click(chooser, R.id.iv_search);
		ExpandableListView schools = chooser.findViewById(R.id.list);
		waitFor(() -> schools.getExpandableListAdapter().getGroupCount() == 1);
		schools.expandGroup(0);
		// Asking for the group view by hand makes the chooser fetch the school's colleges.
		schools.getExpandableListAdapter().getGroupView(0, true, null, schools);
		// 南湖大学 has three colleges in the test data.
		waitFor(() -> schools.getExpandableListAdapter().getChildrenCount(0) == 3);
		return chooser;
	}

	/** The wait dialog of a market screen. */
	private static Dialog dialog(Activity a) {
		// Reads the screen's private progressDialog field.
		return ReflectionHelpers.getField(a, "progressDialog");
	}

	/** The market's tab tapped in its tab bar: the screen it hosts. */
	private static Activity tab(CMarketTabActivity market, int index) {
		// The tab's view in the tab bar is clicked; after idle, the local activity manager's
		// current activity is the one that tab hosts.
		quiet(() -> market.getTabWidget().getChildTabViewAt(index).performClick());
		idle();
		return market.getLocalActivityManager().getCurrentActivity();
	}

	/** Main → search tab → the row of that title. */
	private DocumentDetail openFromSearch(String title) {
		Activity search = searchScreen();
		ListView list = search.findViewById(R.id.lv_search);
		waitFor(() -> rows(list).contains(title));
		// The list wraps its adapter for a header, so rows are taken from the wrapped adapter,
		// whose positions match rows().
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		a.getView(rows(list).indexOf(title), null, list).performClick();
		DocumentDetail d = follow();
		// The detail is ready when its title, with six leading spaces, is shown.
		waitFor(() -> texts(d).contains("      " + title));
		return d;
	}

	/** The titles of the list's rows as the user sees them. */
	private static List<String> rows(ListView list) {
		// Lists with headers are unwrapped, so only document rows are read, each by its
		// tv_file_name text.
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
}
