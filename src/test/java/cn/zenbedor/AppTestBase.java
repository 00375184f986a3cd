package cn.zenbedor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenbedor.adapter.CommanUtil;

import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.User;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.params.SelectedSchoolCollegeParam;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.RegisterResult;
import com.zenbedor.logic.results.Result;
import com.zenbedor.logic.results.SelectedSchoolCollegeResult;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend replacement, started on a free port for each
 * test and set with DefList.SetUrl as the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		DefList.SetUrl(server.url());
		UserConfig.xztoken = null;
		UserConfig.mine = new User();
		UserConfig.ucode = 0;
		UserConfig.ccode = 0;
		UserConfig.searchSchoolName = null;
		UserConfig.searchCollegeName = null;
		UserConfig.search_ucode = 0;
		UserConfig.search_ccode = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds (the logic layer answers on its own threads). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The answer of one logic call, waited for. */
	protected static <R extends Result> R call(Consumer<LogicHandler<R>> request) {
		AtomicReference<R> answer = new AtomicReference<R>();
		request.accept(answer::set);
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	/**
	 * A user registered and logged in through the app's logic layer, with the school 北江大学
	 * (101) and college 数学学院 (10101) chosen, stored as the app stores a login.
	 */
	protected static LoginResult signUp(String phone, String password) {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		RegisterParam reg = new RegisterParam();
		reg.phone = phone;
		reg.password = password;
		assertTrue(call((LogicHandler<RegisterResult> h) -> logic.Register(reg, h)).isOk);
		LoginParam login = new LoginParam();
		login.phone = phone;
		login.password = password;
		LoginResult r = call((LogicHandler<LoginResult> h) -> logic.Login(login, h));
		assertTrue(r.error, r.isOk);
		SelectedSchoolCollegeParam school = new SelectedSchoolCollegeParam();
		school.ucode = 101;
		school.ccode = 10101;
		assertTrue(call((LogicHandler<SelectedSchoolCollegeResult> h) -> logic.SelectedSchoolCollege(school, h)).isOk);
		UserConfig.ucode = 101;
		UserConfig.ccode = 10101;
		r.user.ucode = 101;
		r.user.ccode = 10101;
		UserConfig.setUserConfig(r.user, r.xztoken);
		CommanUtil.localStore(App.context.editor);
		return r;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent the app started last, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		try {
			Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
			return start(cls, next[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of every visible TextView (buttons and edits too) on the screen. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static List<String> texts(Activity a) {
		assertNotNull(a);
		return texts(a.getWindow().getDecorView());
	}
}
