/*
 * Keeps the app's own services in static maps that every context shares, keyed by class name, and
 * hands intents for any other package to Robolectric's own handling. startService and bindService
 * create the instance at once, but post onStartCommand, onBind and onServiceConnected to the main
 * looper, so these run only when a test idles or advances that looper. unbindService calls
 * onUnbind only when the last connection with an equal intent goes and onBind had run. The maps
 * outlive a test, so reset must run between tests.
 */
package com.norvolor.qinqingbao;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test support: does for the app's own services what the system does, which Robolectric leaves
 * out. One instance per service: a start or bind creates it, a start calls onStartCommand, the
 * first bind with an intent calls onBind (a later one onRebind once onUnbind asked for it) and
 * hands the binder to the connection; a started service outlives its clients. Named in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {

	/**
	 * One created instance; binders and rebind are keyed by intent equality, which ignores extras,
	 * so two intents differing only in extras share one binder.
	 */
	private static final class Running {
		Service service;
		boolean started;
		final Map<Intent.FilterComparison, IBinder> binders = new HashMap<Intent.FilterComparison, IBinder>();
		/**
		 * Holds what onUnbind returned, and is consumed by the next bind with an equal intent to
		 * decide whether onRebind is called.
		 */
		final Map<Intent.FilterComparison, Boolean> rebind = new HashMap<Intent.FilterComparison, Boolean>();
	}

	/**
	 * One live connection: the intent picks the binder entry, and running lets unbindService find
	 * other connections to the same instance.
	 */
	private static final class Binding {
		final Running running;
		final Intent intent;

		Binding(Running running, Intent intent) {
			this.running = running;
			this.intent = intent;
		}
	}

	/**
	 * Keyed by class name, so a class has at most one instance across all contexts.
	 */
	private static final Map<String, Running> services = new HashMap<String, Running>();
	/**
	 * Removing an entry before the posted bind runs cancels its callback.
	 */
	private static final Map<ServiceConnection, Binding> bindings = new HashMap<ServiceConnection, Binding>();
	/**
	 * Connections passed on to Robolectric, so unbindService hands them back to it instead of
	 * throwing.
	 */
	private static final java.util.Set<ServiceConnection> foreign = new java.util.HashSet<ServiceConnection>();

	/** Ends the services of the test before, as the end of the app's process would. */
	public static void reset() {
		// Every instance gets onDestroy, whether it was started or only bound.
		for (Running r : services.values()) {
			try {
				r.service.onDestroy();
			} catch (RuntimeException e) {
				// it was half torn down already
			}
		}
		services.clear();
		// Clearing bindings also silences any bind still waiting on the looper, since it checks
		// for its connection first.
		bindings.clear();
		foreign.clear();
	}

	/** The running instance of a service, or null. */
	public static Service get(Class<? extends Service> cls) {
		Running r = services.get(cls.getName());
		return r == null ? null : r.service;
	}

	/**
	 * Null means another package or no component, and callers then defer to Robolectric; the first
	 * use creates the service, so onCreate runs before any start or bind.
	 */
	private static Running running(Intent intent) {
		ComponentName name = intent.getComponent();
		if (name == null || !name.getPackageName().equals("com.norvolor.qinqingbao")) {
			return null;
		}
		Running r = services.get(name.getClassName());
		if (r == null) {
			r = new Running();
			try {
				r.service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
						intent).create().get();
			} catch (ClassNotFoundException e) {
				// A class name not on the test classpath ends the call here.
				throw new IllegalStateException(e);
			}
			services.put(name.getClassName(), r);
		}
		return r;
	}

	/** The system lists the started services in ActivityManager.getRunningServices. */
	private static void running() {
		// Rebuilt from scratch after each start, so each started class appears once.
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Map.Entry<String, Running> e : services.entrySet()) {
			if (e.getValue().started) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName("com.norvolor.qinqingbao", e.getKey());
				info.started = true;
				list.add(info);
			}
		}
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Implementation
	protected ComponentName startService(final Intent intent) {
		final Running r = running(intent);
		if (r == null) {
			return super.startService(intent);
		}
		// Set before posting, so the running list shows the service even before onStartCommand has
		// run.
		r.started = true;
		running();
		post(new Runnable() {
			public void run() {
				// Every start passes flags 0 and start id 1; the returned mode is ignored.
				r.service.onStartCommand(intent, 0, 1);
			}
		});
		return intent.getComponent();
	}

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
		final Running r = running(intent);
		if (r == null) {
			foreign.add(conn);
			return super.bindService(intent, conn, flags);
		}
		// The key is built on a copy, so later changes to the caller's intent leave it unchanged.
		final Intent.FilterComparison key = new Intent.FilterComparison(new Intent(intent));
		// Binding the same connection again replaces its entry.
		bindings.put(conn, new Binding(r, intent));
		post(new Runnable() {
			public void run() {
				if (!bindings.containsKey(conn)) {
					return;
				}
				// First bind calls onBind; a second client with an equal intent gets the cached
				// binder; after the last unbind, if onUnbind returned true, the next bind calls
				// onRebind, and if it returned false, the cached binder is handed over with no
				// callback. A null from onBind is looked up as absent, so onBind runs again next
				// time.
				IBinder binder = r.binders.get(key);
				if (binder == null) {
					binder = r.service.onBind(intent);
					r.binders.put(key, binder);
				} else if (Boolean.TRUE.equals(r.rebind.remove(key))) {
					r.service.onRebind(intent);
				}
				conn.onServiceConnected(intent.getComponent(), binder);
			}
		});
		// Always true for the app's services; flags are not used.
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection conn) {
		if (foreign.remove(conn)) {
			super.unbindService(conn);
			return;
		}
		Binding b = bindings.remove(conn);
		if (b == null) {
			// Also thrown on a second unbind of the same connection.
			throw new IllegalArgumentException("Service not registered: " + conn);
		}
		Intent.FilterComparison key = new Intent.FilterComparison(b.intent);
		List<Binding> others = new ArrayList<Binding>();
		for (Binding o : bindings.values()) {
			if (o.running == b.running && new Intent.FilterComparison(o.intent).equals(key)) {
				others.add(o);
			}
		}
		// onUnbind runs only for the last connection with an equal intent, and only if onBind was
		// called for it.
		if (others.isEmpty() && b.running.binders.containsKey(key)) {
			b.running.rebind.put(key, b.running.service.onUnbind(b.intent));
		}
	}
}
