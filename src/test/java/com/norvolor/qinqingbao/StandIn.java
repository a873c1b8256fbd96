package com.norvolor.qinqingbao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.XMMPPService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** Starts a test of the app's screens: the stand-in runs, the services of the test before are gone. */
	public static void host() {
		server();
		// the app's process of the test before ends: its screens, services and XMPP connection
		for (ActivityController<? extends Activity> c : screens) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// it was paused or destroyed already
			}
		}
		screens.clear();
		ServiceHost.reset();
		if (XMMPPService.mSmackable != null) {
			XMMPPService.mSmackable.logout();
			XMMPPService.mSmackable = null;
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
