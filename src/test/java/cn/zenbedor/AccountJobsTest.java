/*
 * Drives the account flows through real screens against the test backend: each test starts
 * activities, types and clicks through the AppTestBase helpers, takes the intents they start in
 * order, and checks toasts, stored preferences and the server's user record. SMS codes are read
 * from a temp file whose path goes into the sms.code.file property before each test. Screens whose
 * countdown timers outlive a test are passed through ticking, and after the test their handler
 * field is swapped for one that drops every message. registered and account set up or read shared
 * state; pickProvince and pickCollege drive the school list.
 */
package cn.zenbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.smssdk.SMSSDK;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.StaticData;
import cn.zenbedor.chen.CBindPhoneActivity;
import cn.zenbedor.chen.CGuideActivity;
import cn.zenbedor.chen.CMainBottomActivity;
import cn.zenbedor.chen.CMainWXLogin;
import cn.zenbedor.chen.CWelcomeActivity;
import cn.zenbedor.chen.C_MainActivity;
import cn.zenbedor.lailo.X_Agreement;
import cn.zenbedor.lailo.X_CheckPhone;
import cn.zenbedor.lailo.X_ChooseSch;
import cn.zenbedor.lailo.X_LoginActivity;
import cn.zenbedor.lailo.X_NewPasswd;
import cn.zenbedor.lailo.X_RegistActivity;
import cn.zenbedor.lailo.X_TiePhone;

import com.fendabex.helloxz.utils.FileUtil;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.RegisterResult;

import backend.Data;

/** Start, login, register, phone binding and school choice (issue #7). */
public class AccountJobsTest extends AppTestBase {
	/**
	 * File the verification code is read from; it is new for each test and is deleted after each
	 * read, so a later smsCode call waits for a new code.
	 */
	private File sms;

	@Before
	public void smsFile() throws Exception {
		// createTempFile makes an empty file, so smsCode's length check cannot pass on a code left
		// over from an earlier test.
		sms = File.createTempFile("sms-code", ".txt");
		System.setProperty("sms.code.file", sms.getPath());
		// screens of earlier tests are not destroyed, so their SMS listeners are dropped here
		SMSSDK.unregisterAllEventHandler();
	}

	@After
	public void dropSmsFile() throws Exception {
		// smsCode may already have deleted the file; delete then just returns false.
		sms.delete();
		// their Timer threads tick on after the test; their handler now drops the ticks
		for (Activity a : ticking) {
			// The field is looked up on the runtime class itself, so every activity passed to
			// ticking must declare a field named handler, or getDeclaredField throws
			// NoSuchFieldException.
			Field f = a.getClass().getDeclaredField("handler");
			f.setAccessible(true);
			// sendMessage, sendMessageDelayed and post all end in sendMessageAtTime, so returning
			// false there means a tick sent after the test is neither queued nor run.
			f.set(a, new Handler(Looper.getMainLooper()) {
				@Override
				public boolean sendMessageAtTime(Message m, long at) {
					return false;
				}
			});
		}
	}

	/**
	 * Filled by ticking and walked after each test; JUnit makes a new test instance per test, so
	 * the list starts empty each time.
	 */
	private final List<Activity> ticking = new ArrayList<Activity>();

	/**
	 * Returns its argument unchanged so it can wrap a start(...) call inline.
	 */
	private <T extends Activity> T ticking(T a) {
		ticking.add(a);
		return a;
	}

	/** The code as the user reads it from the message. */
	private String smsCode() throws Exception {
		// A deleted file reports length 0, so after one read the next call waits until a new code
		// has been written.
		waitFor(() -> sms.length() > 0);
		// trim drops a trailing line break, so the code can be typed as is or made wrong by
		// appending, as code + "1" does.
		String code = new String(Files.readAllBytes(sms.toPath()), StandardCharsets.UTF_8).trim();
		sms.delete();
		return code;
	}

	private static void toast(String text) {
		// Only the latest toast is compared: a toast of the same text already showing passes at
		// once, so two identical toasts in a row are not told apart.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent started(Class<?> cls) {
		// The one-element array lets the lambda hand out what it polled; nextStarted removes each
		// intent it returns, so the first non-null one is the one checked.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		// Only the target class is checked; callers usually pass the intent on to start so the
		// screen gets its extras.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The phone starts the app: the splash, then the screen it routes to. */
	private Intent launch(Class<?> expected) {
		start(CWelcomeActivity.class);
		// Advancing 1.5 s on the paused looper lets the splash's delayed routing run before the
		// started intent is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return started(expected);
	}

	/** A registered user without a school, logged in through the logic layer and stored. */
	private static LoginResult registered(String phone, String password) {
		// Unlike signUp, no school is selected, so the stored user keeps ucode and ccode at 0.
		RegisterParam reg = new RegisterParam();
		reg.phone = phone;
		reg.password = password;
		// Only registration is asserted here; login follows with the same phone and password.
		assertTrue(call((LogicHandler<RegisterResult> h) -> ZenbedorLogicImpl.GetInstance().Register(reg, h)).isOk);
		LoginParam login = new LoginParam();
		login.phone = phone;
		login.password = password;
		LoginResult r = call((LogicHandler<LoginResult> h) -> ZenbedorLogicImpl.GetInstance().Login(login, h));
		// setUserConfig and localStore together store the login as the app does, so a later launch
		// finds the token.
		UserConfig.setUserConfig(r.user, r.xztoken);
		CommanUtil.localStore(App.context.editor);
		return r;
	}

	/** What the server holds of the account of that phone: WeChat id, name, password, school. */
	private String account(String phone) {
		// Read under server.data's lock so it does not interleave with the other code here that
		// locks it.
		synchronized (server.data) {
			Data.User u = server.data.userByPhone(phone);
			// Example: a phone-registered user without a WeChat id or name prints "null  secret2
			// 0/0", with two spaces for the empty name.
			return u == null ? null : u.weixinToken + " " + u.name + " " + u.password + " " + u.ucode + "/" + u.ccode;
		}
	}

	/**
	 * On the school screen: a province (position) or a name search already done; expands the
	 * school at schoolPos and taps the college at collegePos.
	 */
	private static void pickCollege(X_ChooseSch a, int schoolPos, int collegePos) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list);
		// Schools come from a server answer, so the group must exist before it can be expanded.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > schoolPos);
		list.expandGroup(schoolPos);
		// expandGroup only changes the list's state; the layout makes it create the rows of the
		// opened group.
		layout(a);
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(schoolPos) > collegePos);
		// A second layout once the colleges are there gives the clicked position a row.
		layout(a);
		// The packed child position becomes a flat index counting the rows above it: school 0,
		// college 1 is flat index 2 (the group row, then children 0 and 1); the listener receives
		// a null view.
		list.performItemClick(null, list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(schoolPos, collegePos)), 0);
	}

	private static void pickProvince(X_ChooseSch a, int pos) {
		ListView lv = (ListView) a.findViewById(R.id.lv_province);
		waitFor(() -> lv.getAdapter().getCount() > pos);
		// The row view is built from the adapter and passed with the position and id 0.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
	}

	@Test
	public void freshInstallShowsGuideOnceThenLogin() {
		// The intent launch returned is passed to start, so the guide runs with exactly what the
		// splash sent.
		CGuideActivity guide = start(CGuideActivity.class, launch(CGuideActivity.class));
		assertTrue(texts(guide).contains("欢迎使用"));
		click(guide, R.id.bt_start);
		// The relaunch below must reach the login screen, so the guide has to have recorded that
		// it was shown by this point.
		started(CMainWXLogin.class);
		// the guide is shown once: the next start goes to the login screen
		launch(CMainWXLogin.class);
	}

	@Test
	public void storedLoginStartsMainAndRefreshes() {
		LoginResult me = signUp("13900000001", "secret1");
		SharedPreferences p = prefs();
		// a start while the server has no QR code for the user leaves no empty file: the next
		// start fetches the code
		Data.User user = server.data.users.remove(me.user.userid);
		// Without its server account, this start still runs its downloads; the file check below
		// follows them.
		launch(CMainBottomActivity.class);
		// Waits until no thread whose class is FileUtil or nested in it is still alive, so the
		// file check sees their final result.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(FileUtil.class.getName())));
		assertFalse(new File(p.getString("userQRcode", "")).exists());
		synchronized (server.data) {
			// Put back under its own id, so the next start's refresh finds the account as it was.
			server.data.users.put(user.id, user);
		}
		launch(CMainBottomActivity.class);
		// The second start's refresh writes usericon, which must equal what the server returned at
		// login.
		waitFor(() -> !p.getString("usericon", "").isEmpty());
		assertEquals(me.user.user_icon, p.getString("usericon", ""));
		assertTrue(p.getBoolean("isLogin", false));
		// update must be stored and false; with getBoolean's default of true an absent key would
		// fail the next check too.
		assertTrue(p.contains("update"));
		assertFalse(p.getBoolean("update", true));
		// The QR code file now has bytes, written by the second start.
		waitFor(() -> new File(p.getString("userQRcode", "")).length() > 0);
		// the next start finds the head the refresh fetched
		launch(CMainBottomActivity.class);
		waitFor(() -> new File(p.getString("userHead", "")).length() > 0);
	}

	@Test
	public void tokenWithoutSchoolStartsSchoolChoice() {
		// registered stores a token with ucode and ccode 0; the splash must route that to school
		// choice.
		registered("13900000002", "secret1");
		launch(X_ChooseSch.class);
	}

	@Test
	public void weChatLoginBindsPhoneThenSchoolThenMain() throws Exception {
		CMainWXLogin login = start(CMainWXLogin.class);
		click(login, R.id.iv_wechat_login);
		// ticking, because this screen's countdown keeps posting to its handler after the test.
		CBindPhoneActivity bind = ticking(start(CBindPhoneActivity.class, started(CBindPhoneActivity.class)));
		type(bind, R.id.et_phone, "13900000003");
		click(bind, R.id.bt_verification_code);
		toast("短信已成功发送，请留意您的手机！");
		String code = smsCode();
		// A wrong code (the real one with 1 appended) must be refused with a toast.
		type(bind, R.id.et_checknum, code + "1");
		type(bind, R.id.et_password, "secret1");
		click(bind, R.id.b_next);
		toast("请填写正确的验证码");
		// The dialog shown while checking must be closed again after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(bind, R.id.et_checknum, code);
		click(bind, R.id.b_next);
		X_ChooseSch sch = start(X_ChooseSch.class, started(X_ChooseSch.class));
		// After binding, the account holds the WeChat id and name with the typed password and
		// school 0/0 until one is chosen.
		assertEquals("standin-wechat-openid-0001 微信测试用户 secret1 0/0", account("13900000003"));

		pickProvince(sch, 0);
		// Province 0, school 0, college 1 is 101/10102 in the backend's data, which the server
		// record and the stored ccode must both show.
		pickCollege(sch, 0, 1);
		started(CMainBottomActivity.class);
		assertEquals("standin-wechat-openid-0001 微信测试用户 secret1 101/10102", account("13900000003"));
		assertEquals(10102, prefs().getInt("ccode", 0));

		// the same WeChat account again: phone and school are known, so straight to main
		click(start(CMainWXLogin.class), R.id.iv_wechat_login);
		started(CMainBottomActivity.class);
	}

	@Test
	public void phoneLoginShowsServerErrorOrGoesOn() {
		signUp("13900000004", "secret1");
		// Clearing prefs and the token undoes signUp's stored login, so the screens start logged
		// out while the account stays on the server.
		prefs().edit().clear().commit();
		UserConfig.xztoken = null;
		CMainWXLogin wx = start(CMainWXLogin.class);
		click(wx, R.id.iv_xzbbm_login);
		X_LoginActivity login = start(X_LoginActivity.class, started(X_LoginActivity.class));
		// Order of refusals: empty phone, then empty password, both locally, then the server's
		// wrong-password error shown as a toast.
		click(login, R.id.b_login);
		toast("手机号码不能为空");
		type(login, R.id.et_phone, "13900000004");
		click(login, R.id.b_login);
		toast("密码不能为空");
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.b_login);
		toast("密码错误");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.b_login);
		started(CMainBottomActivity.class);
		// The token saved at login must name a user on the server, and the phone is stored too.
		String token = prefs().getString("xztoken", "");
		synchronized (server.data) {
			assertNotNull(server.data.userByToken(token));
		}
		assertEquals("13900000004", prefs().getString("phone", ""));
	}

	@Test
	public void registerWithSmsCodeThenSchoolChoice() throws Exception {
		// This number is registered first so the screen's already-registered check has one to hit.
		signUp("13900000005", "secret1");
		prefs().edit().clear().commit();
		UserConfig.xztoken = null;
		X_LoginActivity login = start(X_LoginActivity.class);
		click(login, R.id.tv_regist);
		Intent req = started(X_RegistActivity.class);
		// ticking, because the code request below starts this screen's countdown.
		X_RegistActivity reg = ticking(start(X_RegistActivity.class, req));
		click(reg, R.id.b_agreement);
		X_Agreement agreement = start(X_Agreement.class, started(X_Agreement.class));
		assertTrue(texts(agreement).contains("用户服务协议"));

		// A 5-digit number is refused locally, the registered one by the server, and only the new
		// number gets a code.
		type(reg, R.id.et_phone, "12345");
		click(reg, R.id.bt_verification_code);
		toast("请输入正确的手机号码");
		type(reg, R.id.et_phone, "13900000005");
		click(reg, R.id.bt_verification_code);
		toast("该手机号已注册");
		type(reg, R.id.et_phone, "13900000006");
		click(reg, R.id.bt_verification_code);
		toast("短信已成功发送，请留意您的手机！");
		String code = smsCode();
		type(reg, R.id.et_checknum, code);
		// A 3-character password is under the minimum of 6; then a 10-digit phone, one digit short
		// of 11, is refused at submit too.
		type(reg, R.id.et_password, "123");
		click(reg, R.id.b_next);
		toast("密码长度必须大于等于6小于等于20");
		type(reg, R.id.et_password, "secret2");
		type(reg, R.id.et_phone, "1390000000");
		click(reg, R.id.b_next);
		toast("请输入正确的手机号码");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(reg, R.id.et_phone, "13900000006");
		// Everything else valid, only the code wrong: refused with a toast and no dialog left
		// open.
		type(reg, R.id.et_checknum, code + "1");
		click(reg, R.id.b_next);
		toast("验证码不正确");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(reg, R.id.et_checknum, code);
		click(reg, R.id.b_next);
		// On success the screen finishes with result code 200 rather than starting a screen; the
		// account has no WeChat id or name, and no password is kept in prefs.
		waitFor(reg::isFinishing);
		assertEquals(200, shadowOf(reg).getResultCode());
		assertEquals("null  secret2 0/0", account("13900000006"));
		assertFalse(prefs().contains("password"));

		// The result is handed to the login screen as the system would hand it, and the login
		// screen then starts school choice.
		shadowOf(login).receiveResult(req, 200, shadowOf(reg).getResultIntent());
		started(X_ChooseSch.class);
		// the app started again before a school is chosen asks for the school
		launch(X_ChooseSch.class);
	}

	@Test
	public void closedSmsScreensStopTheirCountdownAndSmsListener() throws Exception {
		// StaticData.time is set 30 s in the past before the screens are set up; the test puts -1
		// back at its end so later tests do not see it.
		StaticData.time = System.currentTimeMillis() - 30000;
		// Each screen is set up and destroyed at once, inside quiet so no logic answer runs
		// meanwhile.
		X_RegistActivity reg = quiet(() -> Robolectric.buildActivity(X_RegistActivity.class).setup().destroy().get());
		Intent bindIntent = new Intent(RuntimeEnvironment.getApplication(), CBindPhoneActivity.class).putExtra("changePhone", false);
		CBindPhoneActivity bind = quiet(() -> Robolectric.buildActivity(CBindPhoneActivity.class, bindIntent).setup().destroy().get());
		idle();
		String[] shown = { text(reg, R.id.bt_verification_code), text(bind, R.id.bt_verification_code) };
		// The timers are threads, not looper posts, so 1.2 s of real time must pass; the button
		// texts must not change.
		Thread.sleep(1200);
		idle();
		assertArrayEquals(shown, new String[] { text(reg, R.id.bt_verification_code), text(bind, R.id.bt_verification_code) });
		// the binding screen opened again: a wrong code is answered by it alone
		CBindPhoneActivity again = ticking(start(CBindPhoneActivity.class, bindIntent));
		type(again, R.id.et_phone, "13900000010");
		type(again, R.id.et_checknum, "0000");
		type(again, R.id.et_password, "secret1");
		click(again, R.id.b_next);
		toast("请填写正确的验证码");
		// One toast in the whole test means the destroyed screens' SMS listeners did not answer
		// the check as well.
		assertEquals(1, ShadowToast.shownToastCount());
		StaticData.time = -1;
	}

	@Test
	public void forgottenPasswordAndPhoneScreens() {
		X_LoginActivity login = start(X_LoginActivity.class);
		click(login, R.id.tv_forget_password);
		X_CheckPhone check = start(X_CheckPhone.class, started(X_CheckPhone.class));
		click(check, R.id.b_get);
		// Two seconds of looper time let the countdown post an update, whose text ends with 秒.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((Button) check.findViewById(R.id.b_get)).getText().toString().endsWith("秒"));
		click(check, R.id.b_check);
		X_NewPasswd np = start(X_NewPasswd.class, started(X_NewPasswd.class));
		click(np, R.id.b_ok);
		started(X_LoginActivity.class);

		X_TiePhone tie = start(X_TiePhone.class);
		click(tie, R.id.b_get);
		// The phone-binding screen gets the same countdown check before its bind button returns to
		// login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((Button) tie.findViewById(R.id.b_get)).getText().toString().endsWith("秒"));
		click(tie, R.id.b_tie);
		started(X_LoginActivity.class);
	}

	@Test
	public void landingStartsTheScreenHandedBack() {
		// 100 comes back from the login screen and 200 from the register screen; both cases are
		// checked.
		for (int result : new int[] { 100, 200 }) {
			C_MainActivity main = start(C_MainActivity.class);
			click(main, result == 100 ? R.id.rl_login : R.id.rl_register);
			Intent req = started(result == 100 ? X_LoginActivity.class : X_RegistActivity.class);
			// The returned intent targets X_ChooseSch, so the landing screen must start what it is
			// handed and finish itself.
			shadowOf(main).receiveResult(req, result, new Intent(main, X_ChooseSch.class));
			started(X_ChooseSch.class);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void chooseSchoolByNameThenChangeIt() {
		registered("13900000009", "secret1");
		X_ChooseSch sch = start(X_ChooseSch.class);
		// Searching with an empty field is refused with a toast.
		click(sch, R.id.iv_search);
		toast("您输入的学校不能为空");
		// Waiting for the provinces first means the screen's first server answer is in before
		// Enter is pressed.
		waitFor(() -> ((ListView) sch.findViewById(R.id.lv_province)).getAdapter().getCount() > 0);
		// enter dispatches a key event, main-thread work, hence quiet; Enter on an empty field
		// gives a toast different from the search button's.
		quiet(() -> {
			enter(sch, R.id.ed_school, "");
			return null;
		});
		toast("输入不能为空");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(sch, R.id.ed_school, "月球大学");
		// An unknown name gets its own toast; 南湖 matches, and school 1, college 0 of its results
		// is 202/20201.
		click(sch, R.id.iv_search);
		toast("您搜索的学校不存在");
		type(sch, R.id.ed_school, "南湖");
		click(sch, R.id.iv_search);
		pickCollege(sch, 1, 0);
		started(CMainBottomActivity.class);
		assertTrue(account("13900000009").endsWith(" 202/20201"));
		assertEquals(202, prefs().getInt("ucode", 0));

		// changing it later: the screen only closes
		Intent change = new Intent(RuntimeEnvironment.getApplication(), X_ChooseSch.class);
		// With changeSchool the screen only finishes, which the null nextStarted below confirms.
		change.putExtra("changeSchool", true);
		X_ChooseSch again = start(X_ChooseSch.class, change);
		pickProvince(again, 0);
		// a search, then the same province again: its schools come back
		type(again, R.id.ed_school, "南湖");
		click(again, R.id.iv_search);
		// Tapping province 0 after a search must bring its schools back, so school 1, college 1
		// there is 102/10202.
		pickProvince(again, 0);
		pickCollege(again, 1, 1);
		waitFor(again::isFinishing);
		assertNull(nextStarted());
		assertTrue(account("13900000009").endsWith(" 102/10202"));
	}
}
