package cn.zenbedor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.chen.CMainBottomActivity;

import com.fendabex.helloxz.DocumentDetail;

import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.User;
import com.zenbedor.logic.params.BeginPublishParam;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.params.PublishDocumentParam;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.params.SelectedSchoolCollegeParam;
import com.zenbedor.logic.params.UploadImageParam;
import com.zenbedor.logic.results.BeginPublishResult;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.PublishDocumentResult;
import com.zenbedor.logic.results.RegisterResult;
import com.zenbedor.logic.results.Result;
import com.zenbedor.logic.results.SelectedSchoolCollegeResult;
import com.zenbedor.logic.results.UploadImageResult;

import backend.BackendServer;
import backend.Data;

/**
 * Runs the app in Robolectric against the backend replacement, started on a free port for each
 * test and set with DefList.SetUrl as the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	/**
	 * Held by the logic layer's tasks while they run (read) and by the test while it runs the main
	 * thread's work (write).
	 */
	private static final ReentrantReadWriteLock answering = new ReentrantReadWriteLock();

	/** The logic layer's pool as the app makes it, counting the tasks given it and not yet done. */
	private static class Answers extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		Answers(int threads) {
			super(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			pending.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			answering.readLock().lock();
		}

		@Override
		protected void afterExecute(Runnable r, Throwable e) {
			answering.readLock().unlock();
			pending.decrementAndGet();
		}
	}

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// an answer of the logic layer is never in progress while the test runs the main thread's
		// work, which lays the screens out
		ZenbedorLogicImpl.GetInstance();
		ThreadPoolExecutor app = ReflectionHelpers.getStaticField(ZenbedorLogicImpl.class, "executor");
		app.shutdown();
		ReflectionHelpers.setStaticField(ZenbedorLogicImpl.class, "executor",
				new Answers(app.getCorePoolSize()));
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
		// answers still on their way are handled in this test, not in the next one's setup
		settle();
		// the screens' windows go, so nothing of this test is laid out in the next one's setup
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManagerGlobal.getInstance().removeView(window, true);
		}
		server.stop();
	}

	/**
	 * Waits (2 s at most) until the logic layer and the AsyncTasks (image loads) are done and the
	 * main looper is idle; false if they are still busy then.
	 */
	protected static boolean settle() {
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
			idle();
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (answers().pending.get() == 0 && tasks.getActiveCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle()) {
				return true;
			}
			LockSupport.parkNanos(10_000_000);
		}
		return false;
	}

	private static Answers answers() {
		return ReflectionHelpers.getStaticField(ZenbedorLogicImpl.class, "executor");
	}

	/**
	 * Runs main, the main thread's work, once the logic layer has answered what it was asked (5 s at
	 * most) and while no answer is in progress.
	 */
	protected static <T> T quiet(Supplier<T> main) {
		long end = System.currentTimeMillis() + 5000;
		while (answers().pending.get() > 0 && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(1_000_000);
		}
		answering.writeLock().lock();
		try {
			return main.get();
		} finally {
			answering.writeLock().unlock();
		}
	}

	/** Runs the main looper's tasks (layouts too), while no answer is in progress. */
	protected static void idle() {
		quiet(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return null;
		});
	}

	/** Runs the main looper until cond holds (the logic layer answers on its own threads). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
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

	/** Logs user in again, stored as the app stores a login. */
	protected static void as(LoginResult user) {
		UserConfig.setUserConfig(user.user, user.xztoken);
		CommanUtil.localStore(App.context.editor);
	}

	/** A small JPEG made with android.graphics.Bitmap. */
	protected static void jpeg(OutputStream out) {
		Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.BLUE);
		page.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	protected static File jpeg() {
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			jpeg(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jpeg;
	}

	protected Data.Doc publish(LoginResult user, String title, int price) {
		return publish(user, title, price, p -> {
		});
	}

	/**
	 * A one-page document of user (school and college as user's) published through the logic
	 * layer as DocPublish does it, pushed to followers; more sets what else the test varies and
	 * may upload more. The user logged in before is logged in again after.
	 */
	protected Data.Doc publish(LoginResult user, String title, int price, Consumer<PublishDocumentParam> more) {
		User before = UserConfig.mine;
		String token = UserConfig.xztoken;
		as(user);
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		PublishDocumentParam p = new PublishDocumentParam();
		p.file_index = call((LogicHandler<BeginPublishResult> h) -> logic.BeginPublich(new BeginPublishParam(), h)).file_index;
		upload(p.file_index, jpeg(), 1, 0);
		p.file_title = title;
		p.price = price;
		p.total_page = 1;
		p.free_view_page = 1;
		p.fuzzy_level = 1;
		p.is_push = true;
		p.ucode = UserConfig.ucode;
		p.ccode = UserConfig.ccode;
		more.accept(p);
		PublishDocumentResult r = call((LogicHandler<PublishDocumentResult> h) -> logic.PublishDocument(p, h));
		assertTrue(r.error, r.isOk);
		UserConfig.setUserConfig(before, token);
		CommanUtil.localStore(App.context.editor);
		synchronized (server.data) {
			return server.data.documents.get(p.file_index);
		}
	}

	/** Uploads a page (type 0) or a voice note (type 1) of the document being published. */
	protected static void upload(String index, File f, int sequence, int type) {
		UploadImageParam up = new UploadImageParam();
		up.file_index = index;
		up.file_path = f.getPath();
		up.sequence = sequence;
		up.file_type = type;
		UploadImageResult r = call((LogicHandler<UploadImageResult> h) -> ZenbedorLogicImpl.GetInstance().UploadImage(up, h, null));
		assertTrue(r.error, r.isOk);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return quiet(() -> Robolectric.buildActivity(cls, intent).setup().get());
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

	/** The main screen, its bottom tab id tapped: the screen it hosts. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T mainTab(int id) {
		CMainBottomActivity main = start(CMainBottomActivity.class);
		quiet(() -> main.findViewById(id).performClick());
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The detail screen of doc, as a row of the app's lists opens it, once loaded. */
	protected static DocumentDetail detail(Data.Doc doc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentDetail.class);
		intent.putExtra("fileId", doc.id);
		DocumentDetail detail = start(DocumentDetail.class, intent);
		waitFor(() -> text(detail, R.id.tv_doc_name).contains(doc.title));
		return detail;
	}

	protected static void click(Activity a, int id) {
		quiet(() -> a.findViewById(id).performClick());
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Types text into a field and presses Enter there (the caller makes it main-thread work). */
	protected static void enter(Activity a, int id, String text) {
		type(a, id, text);
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The app's settings file. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("xzbbm", 0);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lays the screen out on a 480x1600 display (lists make their rows), then runs what that posted. */
	protected static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		quiet(() -> {
			d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
			d.layout(0, 0, 480, 1600);
			return null;
		});
		idle();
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
