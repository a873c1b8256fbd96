package com.norvolor.qinqingbao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.smack.SmackImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.Connection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Test support: runs the backend stand-in (stubs/server) on 127.0.0.1 once per JVM and points the
 * app's server settings at it before HttpHelper or PreferenceConstants copy them. The host to use
 * comes from the system property "standin.host" (127.0.0.1 unless set); the XMPP port stays the
 * 5222 that SmackImpl names.
 */
public final class StandIn {

	private static StubServer server;

	private StandIn() {
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0, 5222);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			String host = System.getProperty("standin.host", "127.0.0.1");
			Setting.BASE_URL = "http://" + host + ":" + server.getHttpPort() + "/manager";
			Setting.BASE_URL_OPENFIRE = "http://" + host + ":" + server.getHttpPort();
			Setting.BASE_DOWNLOAD_URL = Setting.BASE_URL + "/fileDownload?path=";
			Setting.SERVER_IP = host;
		}
		return server;
	}

	/** Every XMPP connection the app opened (Smack tells of each one); the host ends them. */
	private static final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

	static {
		Connection.addConnectionCreationListener(connections::add);
	}

	/** The app's AsyncTasks of one test: one after another, as Android's default executor runs them. */
	private static final class Tasks implements Executor {
		final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "app-async-task");
			t.setDaemon(true);
			return t;
		});
		final AtomicInteger pending = new AtomicInteger();

		public void execute(Runnable task) {
			pending.incrementAndGet();
			thread.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		}
	}

	private static Tasks tasks;

	/** Starts a test of the app's screens: the stand-in runs, with nothing left of a test before. */
	public static void host() {
		server();
		end();
		tasks = new Tasks();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Ends a test of the app's screens as the end of the app's process would: its screens, services, tasks and XMPP connections. */
	public static void end() {
		for (ActivityController<? extends Activity> c : screens) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// it was paused or destroyed already
			}
		}
		screens.clear();
		ServiceHost.reset();
		if (tasks != null) {
			tasks.thread.shutdownNow();
			tasks = null;
		}
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (loggingIn(t.getValue())) {
				try {
					t.getKey().join(20000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (Connection c : connections) {
			try {
				c.disconnect();
			} catch (RuntimeException e) {
				// it was closed already
			}
		}
		connections.clear();
		XMMPPService.mSmackable = null;
	}

	/** A thread of XMMPPService.Login, still connecting or logging in. */
	private static boolean loggingIn(StackTraceElement[] stack) {
		for (StackTraceElement f : stack) {
			if (f.getClassName().equals(SmackImpl.class.getName()) && f.getMethodName().equals("login")
					|| f.getClassName().startsWith(XMMPPService.class.getName() + "$") && f.getMethodName().equals("run")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True once every request the app sent has been answered and the answer handled: no AsyncTask
	 * and no HTTP call (xUtils) under way, the main looper idle.
	 */
	public static boolean answered() {
		if (underway() > 0) {
			return false;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return underway() == 0;
	}

	private static int underway() {
		try {
			Field calls = HttpUtils.class.getDeclaredField("PENDING");
			calls.setAccessible(true);
			return ((AtomicInteger) calls.get(null)).get() + (tasks == null ? 0 : tasks.pending.get());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** Opens a screen as the launcher would (created, started, resumed). */
	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** As the system does on rotation: the screen is destroyed and made anew from its saved state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		for (ActivityController<? extends Activity> c : screens)
			if (c.get() == activity)
				return (T) c.recreate().get();
		throw new IllegalStateException("not open: " + activity);
	}

	/** As the system does: a screen that has finished is paused, stopped and destroyed. */
	private static void destroyFinished() {
		for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> c = i.next();
			if (c.get().isFinishing()) {
				i.remove();
				c.pause().stop().destroy();
			}
		}
	}

	/** Runs the main looper (and its clock, in small steps) until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			destroyFinished();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the activity starts another one, then opens that one as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		final Intent[] started = new Intent[1];
		await(from.getClass().getSimpleName() + " to start a screen", () -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		return (T) open(started[0]);
	}

	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	public static String lastToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The text a person sees on the screen: every shown TextView (and Button), in layout order. */
	public static String screen(Activity activity) {
		StringBuilder b = new StringBuilder();
		collect(activity.getWindow().getDecorView(), b);
		return b.toString().trim();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				b.append('[').append(text.toString().trim()).append("] ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	/** Calls the stand-in directly (to set up data a test starts from); returns the reply body. */
	public static String post(String path, String... keysAndValues) {
		server();
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			String base = path.startsWith("/plugins") ? Setting.BASE_URL_OPENFIRE : Setting.BASE_URL;
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
