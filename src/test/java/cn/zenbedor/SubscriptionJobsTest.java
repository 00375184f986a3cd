/*
 * Drives the Me tab, the subscriptions list, a publisher's page and the report screen through
 * Robolectric against the in-process backend, and checks both what the screens show and what ends
 * up in server.data. Each test starts from users(), which signs up a publisher and a reader, names
 * them, and has the reader follow the publisher with push setting 1. The reader's login is the one
 * the screens then use. Tests change server.data directly only while holding its monitor, the same
 * lock Actions.call takes. Answers arrive on background threads, so the tests wait for them with
 * waitFor.
 */
package cn.zenbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.zenbedor.chen.CAppIntrodution;
import cn.zenbedor.chen.CDataOfPublicer;
import cn.zenbedor.chen.CMySubstritionActivity;
import cn.zenbedor.chen.CReportActivity;
import cn.zenbedor.chen.CSeeMySubstrition;
import cn.zenbedor.chen.CSettingApp;
import cn.zenbedor.chen.CUpdateApp;
import cn.zenbedor.chen.CUserChangeActivity;
import cn.zenbedor.chen.CUserQRcode;
import cn.zenbedor.lailo.X_SentSet;

import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.PublishManage;
import com.sybelix.DefList;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.SubscribeUserParam;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.SubscribeUserResult;
import com.zenbedor.logic.results.UpdateUserInfoResult;

import backend.Data;

/** Jobs of issue #12: the Me tab, my subscriptions, a publisher's page, reporting a publisher. */
public class SubscriptionJobsTest extends AppTestBase {
	/**
	 * Called directly, without any screen, to rename users and to follow the publisher during
	 * set-up.
	 */
	private final ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
	/**
	 * Accounts from signUp; their user.userid is how the two people are found in server.data and
	 * in the intents the screens send.
	 */
	private LoginResult publisher, reader;

	/** The publisher 学长 and the reader 小明, who follows him with bubble pushes; the reader is logged in. */
	@Before
	public void users() {
		publisher = signUp("13900000002", "abc12345");
		// rename acts on the account signed up just before it, so the order of these four lines
		// pairs each name with its user and leaves the reader logged in.
		rename("学长");
		reader = signUp("13900000001", "abc12345");
		rename("小明");
		SubscribeUserParam follow = new SubscribeUserParam();
		follow.subscribeId = publisher.user.userid;
		// Setting 1 is what the publisher page later shows as 仅气泡提醒 and the push screen as the
		// only-bubble choice. Any value above 0 also lets publishDocument raise this
		// subscription's newsNum.
		follow.pushSetting = 1;
		assertTrue(call((LogicHandler<SubscribeUserResult> h) -> logic.SubscribeUser(follow, h)).isOk);
	}

	@Test
	public void meShowsProfileEarningsNewsAndLastFileAndOpensItsRows() {
		Data.Doc own = publish(reader, "高数讲义", 0);
		// Actions.call holds this same monitor while it answers, so seeding the orders under it
		// can't interleave with a request being served.
		synchronized (server.data) {
			long now = System.currentTimeMillis() / 1000;
			// Both orders name the reader's own document by fileIndex with income above 0, which
			// is what homePageInfo counts for its owner; paidAt decides whether an order is
			// today's or yesterday's.
			server.data.orders.put("t1", order(own, 1250, now));
			server.data.orders.put("t2", order(own, 300, now - 24 * 3600));
		}
		// Published after the reader's own document, so homePageInfo picks it as the newest file
		// of the reader or of those the reader follows. On an equal second, the higher id wins. It
		// also gives the interest news count of 1 checked below.
		Data.Doc doc = publish(publisher, "线性代数笔记", 0);
		// Seeds the xzbbm preferences so the update mark and a head image from a test JPEG have
		// something to show; commit writes them before the tab opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("xzbbm", Context.MODE_PRIVATE).edit()
				.putBoolean("update", true).putString("current_version", "9.9")
				.putString("userHead", jpeg().getPath()).commit();

		Activity me = mainTab(R.id.fl_mysetting);
		// Waiting for the last file's title makes sure the home page answer is on screen before
		// anything is checked.
		waitFor(() -> texts(me).contains("线性代数笔记"));
		List<String> shown = texts(me);
		for (String s : new String[] { "小明", "北江大学", "数学学院", "学长" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// Income is kept in fen and the screen divides by 100. 1250 + 300 = 1550 fen gives 15.5.
		// The second order, paid exactly 24 hours before now, always falls between yesterday's and
		// today's midnight, so yesterday shows 300 fen, displayed as 3. Only the first order was
		// paid today, so the wallet news is 1.
		assertEquals("15.5", text(me, R.id.tv_wallet_sum));
		assertEquals("3", text(me, R.id.tv_wallet_yest));
		assertTrue(((ImageView) me.findViewById(R.id.iv_setting_head)).getDrawable() != null);
		assertEquals("1", text(me, R.id.tv_setting_my_wallet_mes));
		assertEquals("1", text(me, R.id.iv_setting_my_interest_mes));
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_setting_update).getVisibility());

		// Each opens() clicks a row and returns the intent it started; the card and profile rows
		// also pass on the reader's name and school.
		assertEquals(CMySubstritionActivity.class.getName(), opens(me, R.id.rl_my_subscription).getComponent().getClassName());
		assertEquals(PublishManage.class.getName(), opens(me, R.id.rl_setting_public).getComponent().getClassName());
		Intent card = opens(me, R.id.iv_setting_face_to_face);
		assertEquals(CUserQRcode.class.getName(), card.getComponent().getClassName());
		assertEquals("小明", card.getStringExtra("username"));
		assertEquals("北江大学", card.getStringExtra("university"));
		Intent profile = opens(me, R.id.iv_setting_head_con);
		assertEquals(CUserChangeActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getStringExtra("param").contains("小明"));
		assertEquals(CSettingApp.class.getName(), opens(me, R.id.iv_setting_me).getComponent().getClassName());
		assertEquals(CAppIntrodution.class.getName(), opens(me, R.id.rl_setting_aboutus).getComponent().getClassName());
		assertEquals(CUpdateApp.class.getName(), opens(me, R.id.rl_setting_update).getComponent().getClassName());
		Intent last = opens(me, R.id.rl_last_file_info);
		assertEquals(DocumentDetail.class.getName(), last.getComponent().getClassName());
		assertEquals(doc.id, last.getIntExtra("fileId", 0));

		// The wallet is not open yet: the click only toasts and starts nothing.
		me.findViewById(R.id.ll_my_wallet).performClick();
		assertEquals("钱包功能暂未开放", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void meOfANewUserPromptsForANameAndHasNoNewsLastFileOrUpdate() {
		// A fresh account with no nickname, follows, documents or orders, signed up here so the
		// tab uses it.
		signUp("13900000003", "abc12345");
		Activity me = mainTab(R.id.fl_mysetting);
		waitFor(() -> texts(me).contains("快给自己起个昵称吧！"));
		// With no follows and no sales, both news counts are 0 and their badges are hidden.
		// homePageInfo sends fileId -1, so the last-file row is gone.
		assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_setting_my_wallet_mes).getVisibility());
		assertEquals(View.INVISIBLE, me.findViewById(R.id.iv_setting_my_interest_mes).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.rl_last_file_info).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.iv_setting_update).getVisibility());
		// Without an update, this row gives a toast instead of opening CUpdateApp.
		me.findViewById(R.id.rl_setting_update).performClick();
		assertEquals("您所用版本为最新版本，无需更新", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void subscriptionsListPublishersWithNewsAndOpeningOneClearsItAndListsTheDocuments() {
		Data.Doc doc = publish(publisher, "线性代数笔记", 0);
		CMySubstritionActivity subs = start(CMySubstritionActivity.class);
		ListView list = subs.findViewById(R.id.lv_ding_yue);
		// Only the publisher is followed, so the list has exactly one row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		List<String> shown = texts(row);
		// The row shows the publisher, the title of his latest document and the news count 1
		// raised when that document was published.
		assertTrue(shown.toString(), shown.contains("学长") && shown.contains("线性代数笔记") && shown.contains("1"));
		// the head is kept for the next time
		File head = new File(Environment.getExternalStorageDirectory(), "zenbedor/usericon/" + publisher.user.userid + ".png");
		// The head is downloaded in the background, so the test waits for the file before
		// clicking.
		waitFor(head::exists);

		// Opening a row sends ClearPushNum, which sets that subscription's newsNum to 0. The only
		// subscription is the one from users(), so get(0) is it.
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		waitFor(() -> {
			synchronized (server.data) {
				return server.data.subscriptions.get(0).newsNum == 0;
			}
		});
		CSeeMySubstrition docs = follow();
		assertTrue(texts(docs).contains("学长"));
		ListView docList = docs.findViewById(R.id.lv_substrition);
		waitFor(() -> docList.getAdapter().getCount() == 1);
		View docRow = docList.getAdapter().getView(0, null, docList);
		assertTrue(texts(docRow).contains("线性代数笔记"));
		// The document was published with price 0, which the row labels FREE.
		assertTrue(texts(docRow).contains("FREE"));
		docList.performItemClick(docRow, 0, docList.getAdapter().getItemId(0));
		assertEquals(doc.id, nextStarted().getIntExtra("fileId", 0));
	}

	@Test
	public void subscriptionsComeInPagesAsTheListIsScrolled() {
		// Twenty more follows plus the publisher from users() make 21 subscriptions. With
		// Actions.PAGE at 10 they come as pages of 10, 10 and 1.
		for (int n = 0; n < 20; n++) {
			followed(100 + n, "作者" + n);
		}
		CMySubstritionActivity subs = start(CMySubstritionActivity.class);
		ListView list = subs.findViewById(R.id.lv_ding_yue);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// the list reports its bottom twice while the next page is on its way: one page comes
		quiet(() -> {
			shadowOf(list).populateItems();
			list.requestLayout();
			shadowOf(list).populateItems();
			return null;
		});
		// Only one request for page 2 was made: a second one would have added another 10 rows and
		// given 30.
		settle();
		assertEquals(20, list.getAdapter().getCount());
		// Reaching the bottom again fetches page 3, which holds the last follow.
		shadowOf(list).populateItems();
		waitFor(() -> list.getAdapter().getCount() == 21);
	}

	@Test
	public void aSubscriptionRowReusedForAnotherPublisherShowsNoHeadOfTheFirst() {
		Data.User other = followed(100, "作者");
		CMySubstritionActivity subs = start(CMySubstritionActivity.class);
		ListView list = subs.findViewById(R.id.lv_ding_yue);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The order of the two rows is not assumed; first is the position of the publisher's row,
		// found by its item id.
		int first = list.getAdapter().getItemId(0) == publisher.user.userid ? 0 : 1;
		// Waits out the head downloads the list started, so none of them is still running when the
		// row is reused below.
		joinHeads();
		// the other's head can't be had now
		synchronized (server.data) {
			// Once the user is removed from the server and the cached head file is deleted, no
			// head exists for the other publisher. Any drawable left on the row can only be the
			// first publisher's.
			server.data.users.remove(other.id);
		}
		new File(Environment.getExternalStorageDirectory(), "zenbedor/usericon/" + other.id + ".png").delete();
		View row = quiet(() -> {
			View v = list.getAdapter().getView(first, null, list);
			joinHeads(); // the publisher's head has come; the row is reused before it is shown
			// The same view is bound again to the other publisher. The assertion below fails if
			// the first publisher's head is still shown or is set after this rebinding.
			list.getAdapter().getView(1 - first, v, list);
			joinHeads();
			return v;
		});
		idle();
		assertNull(((ImageView) row.findViewById(R.id.iv_ding_yue_head)).getDrawable());
	}

	/** A new user on the server, followed by the reader. */
	private Data.User followed(int id, String name) {
		// Puts the user straight into server.data with an active follow by the reader; no follow
		// time or push setting is set.
		Data.User u = new Data.User();
		u.id = id;
		u.name = name;
		synchronized (server.data) {
			server.data.users.put(u.id, u);
			Data.Subscription s = new Data.Subscription();
			s.subscriberId = reader.user.userid;
			s.publisherId = u.id;
			s.active = true;
			server.data.subscriptions.add(s);
		}
		return u;
	}

	/** Waits for the head downloads of the subscriptions screen. */
	private static void joinHeads() {
		// getAllStackTraces lists only live threads, so finished downloads are skipped. Threads
		// are matched by the simple name of their class.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("downloadUsericon".equals(t.getClass().getSimpleName())) {
				try {
					t.join();
				} catch (InterruptedException e) {
					// An interrupt during the join fails the test instead of being ignored.
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Test
	public void subscriptionsOfSomeoneFollowingNobodySaySo() {
		signUp("13900000003", "abc12345");
		start(CMySubstritionActivity.class);
		// This account follows nobody, so MySubscriptions fails on page 1 and the screen shows
		// this toast.
		waitFor(() -> "您还没关注任何人噢！！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publisherPageFollowsUnfollowsSetsPushAndShares() {
		CDataOfPublicer page = publisherPage();
		Button focus = page.findViewById(R.id.bt_focus);
		// The button reads 取消关注 once the subscription info has loaded and shows the reader as
		// following.
		waitFor(() -> "取消关注".equals(focus.getText().toString()));
		assertEquals("学长", text(page, R.id.tv_data_publicer));
		assertEquals("仅气泡提醒", text(page, R.id.tv_setting));

		// Each click changes the server's state. CancelSubscribe sets active to false and newsNum
		// to 0; SubscribeUser sets active back to true, and the button label follows.
		focus.performClick();
		waitFor(() -> "关注".equals(focus.getText().toString()));
		assertFalse(subscription().active);
		focus.performClick();
		waitFor(() -> "取消关注".equals(focus.getText().toString()));
		assertTrue(subscription().active);

		// The push screen opens with the stored value 1 checked. Choosing bubble-and-notify and
		// finishing stores pushSetting 2.
		page.findViewById(R.id.rl_setting).performClick();
		X_SentSet set = follow();
		assertTrue(((RadioButton) set.findViewById(R.id.rb_only_bubble)).isChecked());
		((RadioButton) set.findViewById(R.id.rb_bubble_and_notify)).setChecked(true);
		set.findViewById(R.id.tv_finish).performClick();
		waitFor(set::isFinishing);
		assertEquals(2, subscription().pushSetting);

		// WeChat is not installed, so the app shows a toast. The next started intent carries the
		// share intent under EXTRA_INTENT, and its text holds the publisher's share URL.
		page.findViewById(R.id.ll_share_to_friends).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		sheet.getWindow().findViewById(R.id.rl_tencent_wechat).performClick();
		assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains(DefList.UserShareUrl + publisher.user.userid + "&opt=share"));
	}

	@Test
	public void publisherPageShowsARefusedFollowOrUnfollow() {
		CDataOfPublicer page = publisherPage();
		Button focus = page.findViewById(R.id.bt_focus);
		waitFor(() -> "取消关注".equals(focus.getText().toString()));
		focus.performClick();
		waitFor(() -> "关注".equals(focus.getText().toString()));
		// The tokens are copied before clearing so the same login can be put back. With none left,
		// need() fails every request with 请先登录.
		Map<String, Integer> tokens;
		synchronized (server.data) {
			tokens = new HashMap<String, Integer>(server.data.tokens);
			server.data.tokens.clear(); // the login ran out
		}
		focus.performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is not left showing after the refused request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		synchronized (server.data) {
			server.data.tokens.putAll(tokens);
		}
		focus.performClick();
		waitFor(() -> "取消关注".equals(focus.getText().toString()));
		synchronized (server.data) {
			// Making the follow inactive behind the screen's back means the button still says
			// 取消关注, but CancelSubscribe answers 您还没有关注该用户. subscription() takes the same monitor
			// again, which Java allows.
			subscription().active = false; // unfollowed on another phone
		}
		focus.performClick();
		waitFor(() -> "您还没有关注该用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownPublisherPageAnswersSelf() {
		Intent own = new Intent(RuntimeEnvironment.getApplication(), CDataOfPublicer.class);
		// The page is opened with the reader's own id. Actions.other answers that with the error
		// self, which the page shows as this toast.
		own.putExtra("param", reader.user.userid);
		start(CDataOfPublicer.class, own);
		waitFor(() -> "老兄，别搞你自己啊！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportingAPublisherOnceThenAgainAndOneself() {
		CDataOfPublicer page = publisherPage();
		page.findViewById(R.id.ll_report).performClick();
		CReportActivity report = follow();
		// A reason row is picked before the first submit.
		report.findViewById(R.id.rl_tort).performClick();
		report.findViewById(R.id.tv_submit).performClick();
		waitFor(report::isFinishing);
		assertEquals("举报成功。", ShadowToast.getTextOfLatestToast());
		// ReportUser stores one Report for each reporter and reported pair.
		synchronized (server.data) {
			assertEquals(1, server.data.reports.size());
			assertEquals(publisher.user.userid, server.data.reports.get(0).reportedId);
			assertEquals(reader.user.userid, server.data.reports.get(0).reporterId);
		}

		page.findViewById(R.id.ll_report).performClick();
		CReportActivity again = follow();
		// Reporting the same pair again is refused by the server, and its error is shown.
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(again::isFinishing);
		assertEquals("您已经举报过该用户啦！", ShadowToast.getTextOfLatestToast());

		Intent self = new Intent(RuntimeEnvironment.getApplication(), CReportActivity.class);
		// param is JSON whose reportId is the reader's own id; other() refuses it with self, shown
		// as this toast.
		self.putExtra("param", "{\"reportId\":" + reader.user.userid + "}");
		CReportActivity mine = start(CReportActivity.class, self);
		mine.findViewById(R.id.tv_submit).performClick();
		waitFor(mine::isFinishing);
		assertEquals("老兄，你举报你自己做甚！", ShadowToast.getTextOfLatestToast());
	}

	/** The publisher's page as the app opens it: subscriptions, the publisher, the title. */
	private CDataOfPublicer publisherPage() {
		// Relies on the single follow from users(): the only row is the publisher's, and the title
		// of his document list opens his page.
		CMySubstritionActivity subs = start(CMySubstritionActivity.class);
		ListView list = subs.findViewById(R.id.lv_ding_yue);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		CSeeMySubstrition docs = follow();
		docs.findViewById(R.id.ll_title_me).performClick();
		return follow();
	}

	/**
	 * In the tests that use this, only the follow made in users() exists, so index 0 is it.
	 */
	private Data.Subscription subscription() {
		synchronized (server.data) {
			return server.data.subscriptions.get(0);
		}
	}

	/**
	 * Fails at once if the click started no activity, so callers can read the returned intent.
	 */
	private static Intent opens(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent next = nextStarted();
		assertTrue(next != null);
		return next;
	}

	private static Data.Order order(Data.Doc d, int income, long paidAt) {
		Data.Order o = new Data.Order();
		o.fileIndex = d.fileIndex;
		o.income = income;
		o.amount = income;
		o.status = "success";
		o.paidAt = paidAt;
		return o;
	}

	/**
	 * Fails the set-up if UpdateUserInfo refuses the name, for example an empty one or one longer
	 * than 16 characters.
	 */
	private void rename(String name) {
		UpdateUserInfoParam p = new UpdateUserInfoParam();
		p.username = name;
		assertTrue(call((LogicHandler<UpdateUserInfoResult> h) -> logic.UpdateUserInfo(p, h)).isOk);
	}
}
