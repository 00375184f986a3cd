/*
 * Walks the profile, QR card, settings, update, about and wallet screens as a user would against
 * the backend the tests run, and checks both what each screen shows or toasts and what the server
 * stored. The helpers chain into one path: logIn signs up and logs in through the login screen,
 * openProfile goes from the Me tab to the profile, edit opens one profile row with the profile
 * paused and stopped, and back waits for the edit screen to finish, brings the profile back and
 * polls for the new value. Started screens are taken from nextStarted and rebuilt through
 * ActivityController so their lifecycle can be driven. Each test starts with a fresh SMS code
 * file, no SMS handlers, no countdown and no downloaded apk; server data is read under its lock.
 */
package cn.zenbedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Data;
import cn.smssdk.SMSSDK;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.StaticData;
import cn.zenbedor.chen.*;
import cn.zenbedor.chen.service.DownloadService;
import cn.zenbedor.lailo.X_ChooseSch;
import cn.zenbedor.lailo.X_LoginActivity;
import cn.zenbedor.mw.activity.DocumentDetailActivity;
import cn.zenbedor.mw.activity.DocumentScanDetailActivity;
import cn.zenbedor.mw.activity.ShareDialogActivity;

import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.UpdateUserInfoResult;

/** Profile, QR card, settings, update, about, wallet and the orphan screens, and leaving the app. */
public class ProfileJobsTest extends AppTestBase {
	/**
	 * Gives each test its own SMS code file, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File smsFile;

	@Before
	public void freshProcess() throws Exception {
		// The file's path is passed through a system property; smsCode reads the code found there
		// so the test can type it.
		smsFile = tmp.newFile("sms-code.txt");
		System.setProperty("sms.code.file", smsFile.getPath());
		// what a new process starts with: no SMS screens listening, no countdown running
		SMSSDK.unregisterAllEventHandler();
		StaticData.time = -1;
		// A leftover download would make the update screen offer an install instead of a download.
		new File(CommanUtil.saveApkName).delete();
	}

	@After
	public void defaultSmsFile() {
		// Cleared so a later test does not read this test's file.
		System.clearProperty("sms.code.file");
	}

	// ------------------------------------------------------------------ helpers

	private static void idle(Duration d) {
		// Runs main-looper tasks due within the given time, such as delayed splash steps and
		// countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Data.User user(String phone) {
		synchronized (server.data) {
			return server.data.userByPhone(phone);
		}
	}

	/** Registered (school 101/10101) and logged in through the login screen, as a user does. */
	private static void logIn(String phone, String password) {
		// The user exists on the server before the login screen is used; a successful login
		// finishes that screen and starts the main screen.
		signUp(phone, password);
		X_LoginActivity login = start(X_LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.b_login);
		waitFor(login::isFinishing);
		// nextStarted takes this intent, so later waits see only screens started afterwards.
		assertEquals(CMainBottomActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The screen the app started, with its controller kept to take it through its life. */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// Built from the very intent the app started, so the screen gets the extras it was sent
		// with.
		Intent next = next();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Me → head: the profile screen, loaded. */
	private static ActivityController<CUserChangeActivity> openProfile() {
		CMySettingActivity me = mainTab(R.id.fl_mysetting);
		// The school name appears once the Me tab has loaded the user from the server.
		waitFor(() -> texts(me).contains("北江大学"));
		click(me, R.id.iv_setting_head_con);
		ActivityController<CUserChangeActivity> profile = open(CUserChangeActivity.class);
		waitFor(() -> text(profile.get(), R.id.tv_user_change_school).equals("北江大学"));
		return profile;
	}

	/** Opens a row of the profile; the profile goes to the background. */
	private static <T extends Activity> T edit(ActivityController<CUserChangeActivity> profile, int row, Class<T> cls) {
		click(profile.get(), row);
		// Pausing and stopping the profile mimics it going behind the edit screen, so restart and
		// resume in back run its refresh on return.
		profile.pause().stop();
		return open(cls).get();
	}

	/** Back on the profile after the edit screen closed; it shows what the server now holds. */
	private static void back(ActivityController<CUserChangeActivity> profile, Activity edit, int field, String shown) {
		waitFor(edit::isFinishing);
		profile.restart().resume();
		// The profile refreshes after resume, so the value is polled rather than read once.
		waitFor(() -> text(profile.get(), field).equals(shown));
	}

	private static byte[] get(String url) throws Exception {
		// Raw bytes of a backend URL, compared with the files the app saved.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private String smsCode() throws Exception {
		return new String(Files.readAllBytes(smsFile.toPath()), StandardCharsets.UTF_8).trim();
	}

	private void restartServer(String version) throws Exception {
		// The server reads the version property while starting; port 0 picks any free port, and
		// the property is cleared even if starting fails.
		server.stop();
		System.setProperty("backend.version", version);
		try {
			server = BackendServer.start(0);
		} finally {
			System.clearProperty("backend.version");
		}
		// The app is pointed at the new server's URL, which differs from the stopped one.
		DefList.SetUrl(server.url());
	}

	/** The splash of a logged-in user: profile refresh and update check, then the main screen. */
	private static void launch() {
		// Removing the flag lets the wait below see the answer of this launch and not an older
		// one.
		prefs().edit().remove("update").commit();
		start(CWelcomeActivity.class);
		// The welcome screen runs its checks after a delay, so the main looper is moved 1.5 s
		// ahead.
		idle(Duration.ofMillis(1500));
		waitFor(() -> prefs().contains("update"));
		assertTrue(prefs().getBoolean("update", false));
		assertEquals(CMainBottomActivity.class.getName(), next().getComponent().getClassName());
	}

	private static Intent next() {
		// One-slot array so the polling lambda can keep the intent it found.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	// ------------------------------------------------------------------ 1. profile

	@Test
	public void nameEmailAndPasswordChangeThroughUpdateUserInfo() {
		logIn("13900000009", "abc123");
		UpdateUserInfoParam taken = new UpdateUserInfoParam();
		taken.email = "taken@example.com";
		assertTrue(call((LogicHandler<UpdateUserInfoResult> h) -> ZenbedorLogicImpl.GetInstance().UpdateUserInfo(taken, h)).isOk);
		logIn("13800000001", "abc123");
		ActivityController<CUserChangeActivity> profile = openProfile();
		assertEquals("13800000001", text(profile.get(), R.id.tv_user_change_phone));

		CChangeUserName name = edit(profile, R.id.rl_user_change_name, CChangeUserName.class);
		click(name, R.id.bt_submit);
		assertEquals("昵称不能为空哦～", toast());
		// 17 characters, one more than the 16 allowed.
		type(name, R.id.et_change_username, "一二三四五六七八九十一二三四五六七");
		click(name, R.id.bt_submit);
		assertEquals("昵称最多16个字符啦～", toast());
		type(name, R.id.et_change_username, "北江小明");
		click(name, R.id.bt_submit);
		back(profile, name, R.id.tv_user_change_name, "北江小明");
		assertEquals("北江小明", user("13800000001").name);

		CChangeEmail email = edit(profile, R.id.rl_user_change_email, CChangeEmail.class);
		// On this screen the password field is hidden; only the mailbox is edited.
		assertEquals(View.GONE, email.findViewById(R.id.et_password).getVisibility());
		type(email, R.id.et_change_email, "not-an-email");
		click(email, R.id.bt_submit);
		assertEquals("请填写正确的邮箱！", toast());
		type(email, R.id.et_change_email, "taken@example.com");
		click(email, R.id.bt_submit);
		waitFor(() -> "对不起，该邮箱已被注册.".equals(toast()));
		// After the server refuses, the field can be edited again for the next try.
		assertTrue(email.findViewById(R.id.et_change_email).isFocusableInTouchMode());
		type(email, R.id.et_change_email, "ming@example.com");
		click(email, R.id.bt_submit);
		back(profile, email, R.id.tv_user_change_email, "ming@example.com");
		// The email screen returns result code 2 with the new address in the "email" extra.
		assertEquals(2, shadowOf(email).getResultCode());
		assertEquals("ming@example.com", shadowOf(email).getResultIntent().getStringExtra("email"));
		assertEquals("ming@example.com", user("13800000001").email);
		assertEquals("ming@example.com", UserConfig.mine.email);

		CChangePassword password = edit(profile, R.id.rl_user_change_password, CChangePassword.class);
		// Each row is password, repeat and expected toast: mismatch, both empty, letters only, and
		// four characters (below six).
		String[][] refused = { { "abc123x", "abc124x", "两次密码不相同！" }, { "", "", "密码不能为空！" },
				{ "abcdefg", "abcdefg", "密码必须由数字与字母组成" }, { "ab12", "ab12", "密码长度必须大于等于6小于等于20" } };
		for (String[] r : refused) {
			type(password, R.id.et_change_password, r[0]);
			type(password, R.id.et_change_repassword, r[1]);
			click(password, R.id.bt_submit);
			assertEquals(r[2], toast());
		}
		type(password, R.id.et_change_password, "xyz789");
		type(password, R.id.et_change_repassword, "xyz789");
		click(password, R.id.bt_submit);
		waitFor(password::isFinishing);
		// The server now holds the new password; the old session ends and the login screen is
		// started.
		assertEquals("xyz789", user("13800000001").password);
		// the login screen follows, and the new password opens the account
		X_LoginActivity login = open(X_LoginActivity.class).get();
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "xyz789");
		click(login, R.id.b_login);
		waitFor(login::isFinishing);
		assertEquals(CMainBottomActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void alipayAndPhoneChangeAfterAnSmsCheck() throws Exception {
		// 13900000009 is registered first so the phone change below meets an already registered
		// number.
		logIn("13900000009", "abc123");
		logIn("13800000003", "abc123");
		ActivityController<CUserChangeActivity> profile = openProfile();
		int id = user("13800000003").id;

		CChangeZhifubao alipay = edit(profile, R.id.rl_user_change_zhifubao, CChangeZhifubao.class);
		// A number other than the account's own is refused before any SMS is sent.
		type(alipay, R.id.et_phone, "13900000000");
		click(alipay, R.id.bt_verification_code);
		assertEquals("请填写您的手机号码。", toast());
		type(alipay, R.id.et_phone, "13800000003");
		click(alipay, R.id.bt_verification_code);
		// Lets the posted toast be shown before it is read.
		idle(Duration.ZERO);
		assertEquals("短信已成功发送，请留意您的手机！", toast());
		type(alipay, R.id.et_zhifubao, "ming@alipay.example");
		// A code with an extra digit is wrong: the screen toasts and clears the code field.
		type(alipay, R.id.et_verification_code, smsCode() + "9");
		click(alipay, R.id.bt_submit);
		assertEquals("验证码不正确", toast());
		assertEquals("", text(alipay, R.id.et_verification_code));
		type(alipay, R.id.et_verification_code, smsCode());
		click(alipay, R.id.bt_submit);
		back(profile, alipay, R.id.tv_user_change_zhifubao, "ming@alipay.example");
		assertEquals("ming@alipay.example", user("13800000003").alipay);

		CBindPhoneActivity phone = edit(profile, R.id.rl_user_change_phone, CBindPhoneActivity.class);
		// Opened from the profile, the bind screen acts as a change of number, with the button
		// reading 更新.
		assertEquals("更新", text(phone, R.id.b_next));
		type(phone, R.id.et_phone, "13900000009");
		click(phone, R.id.bt_verification_code);
		waitFor(() -> "该手机号已注册".equals(toast()));
		type(phone, R.id.et_phone, "13700000007");
		click(phone, R.id.bt_verification_code);
		waitFor(() -> "短信已成功发送，请留意您的手机！".equals(toast()));
		type(phone, R.id.et_checknum, smsCode());
		click(phone, R.id.b_next);
		// A correct code is not enough; the account password is also required.
		assertEquals("密码不能为空", toast());
		type(phone, R.id.et_password, "abc123");
		click(phone, R.id.b_next);
		back(profile, phone, R.id.tv_user_change_phone, "13700000007");
		// The same user id now has the new number and the old number finds no user, so the account
		// was changed in place.
		assertEquals(id, user("13700000007").id);
		assertEquals(null, user("13800000003"));
		// Alipay now texts the new number
		CChangeZhifubao alipay2 = edit(profile, R.id.rl_user_change_zhifubao, CChangeZhifubao.class);
		type(alipay2, R.id.et_phone, "13700000007");
		click(alipay2, R.id.bt_verification_code);
		idle(Duration.ZERO);
		assertEquals("短信已成功发送，请留意您的手机！", toast());
	}

	@Test
	public void closedAlipayScreenStopsItsCountdownAndSmsListener() throws Exception {
		// A countdown started 30 s ago is still running, so a screen built now would show it
		// ticking.
		StaticData.time = System.currentTimeMillis() - 30000;
		// Built, set up and destroyed at once, so its countdown and SMS handler should be gone.
		CChangeZhifubao closed = quiet(() -> Robolectric.buildActivity(CChangeZhifubao.class).setup().destroy().get());
		idle();
		String shown = text(closed, R.id.bt_verification_code);
		Thread.sleep(1200);
		idle();
		// After 1.2 s the destroyed screen's button text is unchanged, so its countdown stopped.
		assertEquals(shown, text(closed, R.id.bt_verification_code));
		// opened again: a wrong code is answered by it alone
		CChangeZhifubao alipay = start(CChangeZhifubao.class);
		type(alipay, R.id.et_phone, "13800000005");
		type(alipay, R.id.et_verification_code, "0000");
		click(alipay, R.id.bt_submit);
		assertEquals("验证码不正确", toast());
		// Only one toast: the destroyed screen's handler no longer answers the wrong code.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void schoolChangeShownOnReturn() {
		logIn("13800000004", "abc123");
		ActivityController<CUserChangeActivity> profile = openProfile();
		X_ChooseSch choose = edit(profile, R.id.rl_user_change_college, X_ChooseSch.class);
		ListView provinces = (ListView) choose.findViewById(R.id.lv_province);
		// The backend offers three provinces; the click picks the second.
		waitFor(() -> provinces.getAdapter().getCount() == 3);
		shadowOf(provinces).performItemClick(1); // 南湖省
		ExpandableListView schools = (ExpandableListView) choose.findViewById(R.id.list);
		waitFor(() -> schools.getExpandableListAdapter().getGroupCount() == 2);
		schools.expandGroup(0); // 南湖大学
		// Laying out after expanding lets the list build the child rows the click needs.
		layout(choose);
		waitFor(() -> schools.getExpandableListAdapter().getChildrenCount(0) == 2);
		layout(choose);
		// Flat position 2 is the second child of group 0: the group header is at 0 and its
		// children are at 1 and 2.
		schools.performItemClick(null, 2, 1); // 经济管理学院
		assertEquals("您选择了经济管理学院", toast());
		back(profile, choose, R.id.tv_user_change_school, "南湖大学");
		assertEquals("经济管理学院", text(profile.get(), R.id.tv_user_change_college));
		// The server's college code and the stored school code both follow the choice.
		assertEquals(20102, user("13800000004").ccode);
		assertEquals(201, prefs().getInt("ucode", 0));
	}

	@Test
	public void nameAndProfileShowARefusedRequest() {
		signUp("13800000006", "abc123");
		CChangeUserName name = start(CChangeUserName.class);
		// Only spaces pass the phone's empty check and reach the server, which refuses; the dialog
		// closes and the field is editable again.
		type(name, R.id.et_change_username, "   ");
		click(name, R.id.bt_submit);
		waitFor(() -> "昵称长度应为1到16个字".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(name.findViewById(R.id.et_change_username).isFocusableInTouchMode());
		synchronized (server.data) {
			// Dropping all server tokens ends the session, so the profile's load is refused.
			server.data.tokens.clear();
		}
		start(CUserChangeActivity.class);
		waitFor(() -> "请先登录".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ 2. QR card

	@Test
	public void qrCardShowsProfileAndImagesDownloadedAtLogin() throws Exception {
		logIn("13800000005", "abc123");
		UpdateUserInfoParam name = new UpdateUserInfoParam();
		name.username = "卡片";
		assertTrue(call((LogicHandler<UpdateUserInfoResult> h) -> ZenbedorLogicImpl.GetInstance().UpdateUserInfo(name, h)).isOk);
		// Preferences hold the paths of the QR and head images saved at login; both are polled
		// until non-empty.
		File qr = new File(prefs().getString("userQRcode", "")), head = new File(prefs().getString("userHead", ""));
		waitFor(() -> qr.length() > 0 && head.length() > 0);
		int id = user("13800000005").id;
		// The saved QR is the backend's OutputQr image for this user's id, and the head is the
		// file at the user's icon URL.
		assertArrayEquals(get(server.url() + "SuperAPI&do=OutputQr&type=user&param=" + id), Files.readAllBytes(qr.toPath()));
		assertArrayEquals(get(UserConfig.mine.user_icon), Files.readAllBytes(head.toPath()));
		CMySettingActivity me = mainTab(R.id.fl_mysetting);
		waitFor(() -> texts(me).contains("卡片"));
		click(me, R.id.iv_setting_face_to_face);
		CUserQRcode card = open(CUserQRcode.class).get();
		assertEquals("卡片", text(card, R.id.tv_username));
		assertEquals("北江大学", text(card, R.id.tv_school));
		assertEquals("数学学院", text(card, R.id.tv_college));
		assertNotNull(((ImageView) card.findViewById(R.id.qr_code)).getDrawable());
		assertNotNull(((ImageView) card.findViewById(R.id.iv_head)).getDrawable());
		// a second account on this phone gets its own QR code
		logIn("13800000015", "abc123");
		File qr2 = new File(prefs().getString("userQRcode", ""));
		byte[] own = get(server.url() + "SuperAPI&do=OutputQr&type=user&param=" + user("13800000015").id);
		waitFor(() -> qr2.length() == own.length);
		assertArrayEquals(own, Files.readAllBytes(qr2.toPath()));
	}

	// ------------------------------------------------------------------ 3. settings

	@Test
	public void settingsClearCacheAndFeedback() throws Exception {
		logIn("13800000006", "abc123");
		CMySettingActivity me = mainTab(R.id.fl_mysetting);
		waitFor(() -> texts(me).contains("北江大学"));
		click(me, R.id.iv_setting_me);
		CSettingApp settings = open(CSettingApp.class).get();
		// a page preview and a voice note cached for viewing, and the user's own head
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Two cached files for viewing and one head image are created under external storage.
		File[] files = { new File(sd + "/zenbedor/image/detail/p"), new File(sd + "/zenbedor/voice/cache/v"), new File(CommanUtil.headSavePath + "h") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		click(settings, R.id.tv_clear_cache);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Clearing deletes the page preview and the voice note but keeps the user's head.
		dialog.findViewById(R.id.bt_clear_cache).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(files[0].exists() || files[1].exists());
		assertTrue(files[2].exists());

		click(settings, R.id.rl_give_advice);
		CGiveAdvice advice = open(CGiveAdvice.class).get();
		type(advice, R.id.et_your_info, "13800000006");
		click(advice, R.id.bt_submit);
		assertEquals("您输入的内容不能为空", toast());
		type(advice, R.id.et_your_advice, "希望能按学期筛选资料");
		type(advice, R.id.et_your_info, "138");
		click(advice, R.id.bt_submit);
		assertEquals("请填写正确的email/手机", toast());
		// Ticking two categories sets the second and fourth type flags, so the four flags read
		// 0101 on the server.
		click(advice, R.id.iv_check_bug);
		click(advice, R.id.iv_check_other);
		type(advice, R.id.et_your_info, "fb@example.com");
		click(advice, R.id.bt_submit);
		waitFor(advice::isFinishing);
		assertEquals("提交成功", toast());
		synchronized (server.data) {
			assertEquals(1, server.data.feedback.size());
			Data.Feedback f = server.data.feedback.get(0);
			assertEquals("希望能按学期筛选资料", f.content);
			assertEquals("0101", "" + f.type1 + f.type2 + f.type3 + f.type4);
			assertEquals("fb@example.com", f.email);
			// The contact is taken as an email, so the phone stays empty.
			assertEquals(null, f.phone);
		}
	}

	// ------------------------------------------------------------------ 4. update

	@Test
	public void updateDownloadsTheNewVersionAndRefusesAForeignApk() throws Exception {
		// The restarted server announces version 1.1, above the app's own 1.0, so an update is
		// offered.
		restartServer("1.1");
		logIn("13800000007", "abc123");
		launch();
		assertEquals("1.1", prefs().getString("current_version", ""));
		CMySettingActivity me = mainTab(R.id.fl_mysetting);
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_setting_update).getVisibility());
		click(me, R.id.rl_setting_update);
		ActivityController<CUpdateApp> screen = open(CUpdateApp.class);
		CUpdateApp update = screen.get();
		byte[] apk;
		synchronized (server.data) {
			apk = server.data.files.get("/files/app/zenbedor-1.1.apk");
		}
		assertEquals("1.1", text(update, R.id.tv_update_version));
		// Size shown in megabytes as a float: bytes / 1048576, e.g. 524288 bytes → 0.5M.
		assertEquals(apk.length / 1048576f + "M", text(update, R.id.tv_update_size));
		assertEquals("发现新版本 1.1", text(update, R.id.tv_update_tips));

		// Robolectric starts no bound service by itself, so the download service is created and
		// its binder registered for its component name.
		DownloadService service = Robolectric.setupService(DownloadService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
		// the user leaves the screen briefly and comes back
		screen.pause().stop().restart().resume();
		click(update, R.id.bt_update);
		// on mobile data it asks first
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(update::isFinishing);
		// The saved apk equals the server's file byte for byte.
		assertArrayEquals(apk, Files.readAllBytes(new File(CommanUtil.saveApkName).toPath()));

		// the next visit offers the downloaded file for install
		CMySettingActivity me2 = mainTab(R.id.fl_mysetting);
		click(me2, R.id.rl_setting_update);
		CUpdateApp install = open(CUpdateApp.class).get();
		assertEquals("更新包已下载完毕，可以立即安装", toast());
		assertEquals("立即安装", text(install, R.id.bt_update));
		click(install, R.id.bt_update);
		// the placeholder is no apk of this app signed as this app
		assertEquals("安装包不完整，请重新下载", toast());
		// The refused file is deleted, so the screen offers a new download again and stays open.
		assertFalse(new File(CommanUtil.saveApkName).exists());
		assertEquals("立即更新", text(install, R.id.bt_update));
		assertFalse(install.isFinishing());
	}

	// ------------------------------------------------------------------ 5. about

	@Test
	public void aboutShowsNameAndVersion() {
		logIn("13800000008", "abc123");
		CMySettingActivity me = mainTab(R.id.fl_mysetting);
		click(me, R.id.rl_setting_aboutus);
		CAppIntrodution about = open(CAppIntrodution.class).get();
		// The version label reads 1.0, the version the update test treats as older than 1.1.
		assertEquals("版本 1.0", text(about, R.id.tv_version));
		assertEquals("学长帮帮忙", text(about, R.id.tv_app_name));
		click(about, R.id.iv_back);
		assertTrue(about.isFinishing());
	}

	// ------------------------------------------------------------------ 6. wallet and orphans

	@Test
	public void walletTabsHostTheirScreensAndOrphanScreensShow() {
		MyWallet wallet = start(MyWallet.class);
		ViewGroup contain = (ViewGroup) wallet.findViewById(R.id.ll_wallet_contain);
		// Each summary row swaps the screen hosted in the wallet's container; the money row hosts
		// none, leaving the container empty.
		click(wallet, R.id.rl_yesterday_sum);
		assertTrue(wallet.getLocalActivityManager().getCurrentActivity() instanceof COrderYesterDay);
		click(wallet, R.id.rl_daijin_sum);
		assertTrue(wallet.getLocalActivityManager().getCurrentActivity() instanceof COrderDaiJin);
		click(wallet, R.id.rl_money_sum);
		assertEquals(0, contain.getChildCount());
		click(wallet, R.id.rl_ketixian);
		Activity tixian = wallet.getLocalActivityManager().getCurrentActivity();
		// The hosted screen's decor view is itself the container's child.
		assertSame(tixian.getWindow().getDecorView(), contain.getChildAt(0));
		click(tixian, R.id.bt_verification_code);
		idle(Duration.ofSeconds(1));
		// One second after the code request, the button shows a countdown in seconds.
		assertTrue(text(tixian, R.id.bt_verification_code).matches("\\d+秒"));
		click(tixian, R.id.iv_back);
		assertTrue(tixian.isFinishing()); // Robolectric records it on the child, not its host

		assertNotNull(start(CSeeHead.class).findViewById(R.id.iv_head));
		assertNotNull(start(CChangeHead.class));
		assertNotNull(start(ShareDialogActivity.class).findViewById(R.id.pack_up_bn));

		DocumentDetailActivity doc = start(DocumentDetailActivity.class);
		// The list shows six comments.
		assertEquals(6, ((ListView) doc.findViewById(R.id.comment_listview)).getAdapter().getCount());
		// The menu row toggles the popup: first click shows it, second hides it.
		click(doc, R.id.menu_ll);
		assertEquals(View.VISIBLE, doc.findViewById(R.id.popup_ll).getVisibility());
		click(doc, R.id.menu_ll);
		assertEquals(View.GONE, doc.findViewById(R.id.popup_ll).getVisibility());
		// Sending is refused with a dialog whose confirm button closes it.
		click(doc, R.id.send_bn);
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals("该资料暂不支持发送", ((TextView) sent.findViewById(R.id.alert_text)).getText().toString());
		sent.findViewById(R.id.alert_confirm).performClick();
		assertFalse(sent.isShowing());
		click(doc, R.id.comment_down_rl);
		assertEquals(View.VISIBLE, doc.findViewById(R.id.comment_detail_ll).getVisibility());
		click(doc, R.id.scan_bn);
		assertNotNull(open(DocumentScanDetailActivity.class).get());
	}

	// ------------------------------------------------------------------ 7. leaving

	@Test
	@SuppressWarnings("removal")
	public void backTwiceOnAMainTabLeavesTheApp() {
		logIn("13800000010", "abc123");
		CMainBottomActivity main = start(CMainBottomActivity.class);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof CNewSearchActivity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed: a toast asks for a second press and the tab stays
		// open.
		assertTrue(tab.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(tab.isFinishing());
		// the second press within 2 s calls System.exit(0): refused here, so the JVM stays
		int[] status = { -1 };
		// The replacement permits every permission check; only exit is refused after its code is
		// recorded, and the old manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			tab.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals(0, status[0]);
		} finally {
			System.setSecurityManager(before);
		}
		// The second press finishes the tab before exit is attempted.
		assertTrue(tab.isFinishing());
	}
}
