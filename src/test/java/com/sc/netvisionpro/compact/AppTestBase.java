package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.netvisionpro.compactii.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Portal;
import standin.Relay;

/** Starts the portal and relay stand-ins per test and drives the app's own screens against them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {
	protected Portal portal;
	protected Relay relay;

	@Before
	public void startStandins() throws Exception {
		// Port 0 lets each pick a free port.
		portal = Portal.start(0);
		// The relay is made with the portal's cameras, and the portal learns the relay's port once
		// it is listening.
		relay = Relay.start(0, portal.cameras());
		portal.setRelay("127.0.0.1", relay.port());
	}

	@After
	public void stopStandins() {
		// Stops in the reverse order of start.
		relay.stop();
		portal.stop();
	}

	/** Idles the main looper until the condition holds, failing after the time bound. */
	public static void idleUntil(String what, BooleanSupplier cond) {
		// A 30-second bound for each wait.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs tasks that worker threads posted to the main looper, so their results
			// are visible before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// The deadline is checked after the condition, so a condition met on the last pass
			// still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the action, then waits until the adapter's data has changed, as a query's answer changes it. */
	public static void untilChanged(android.widget.Adapter adapter, Runnable action) {
		// An array holds the count so the anonymous observer can change it.
		int[] changes = { 0 };
		android.database.DataSetObserver seen = new android.database.DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		};
		// Registered before the action, so a change made at once during the action is counted.
		adapter.registerDataSetObserver(seen);
		action.run();
		idleUntil("the list's data changed", () -> changes[0] > 0);
		adapter.unregisterDataSetObserver(seen);
	}

	/** How many times the portal was asked for exactly that target. */
	protected int count(String target) {
		// Counts exact matches only, not prefixes.
		return (int) portal.requests().stream().filter(target::equals).count();
	}

	/** Waits until the given toast text shows. */
	public static void awaitToast(String text) {
		// Only the latest toast is compared, so one replaced before a pass is missed.
		idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Starts the launcher activity that the manifest declares, as the home screen does. */
	public static LoginActivity launch() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The package filter keeps resolution to this app's launcher.
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		android.content.pm.ResolveInfo launcher = app.getPackageManager().resolveActivity(start, 0);
		start.setClassName(app, launcher.activityInfo.name);
		try {
			Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			// setup runs the activity through create, start and resume. The cast throws if the
			// launcher is not a LoginActivity.
			return (LoginActivity) Robolectric.buildActivity(cls, start).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Points the app at the portal stand-in through the login's server dialog. */
	public void configureServer(LoginActivity login) {
		login.findViewById(R.id.login_configure).performClick();
		// The latest dialog is the one the configure click just opened.
		Dialog dlg = ShadowDialog.getLatestDialog();
		View root = dlg.getWindow().getDecorView();
		type(root, R.id.ip, "127.0.0.1");
		type(root, R.id.port, String.valueOf(portal.port()));
		root.findViewById(R.id.ok).performClick();
		// Runs the work the OK click posted before the login starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as the seeded user and returns the main screen the login opens. */
	public MainActivity login() {
		LoginActivity login = launch();
		configureServer(login);
		return login(login);
	}

	/** Signs in as the seeded user on that login screen. */
	public MainActivity login(LoginActivity login) {
		type(login.getWindow().getDecorView(), R.id.edtAccount, "test");
		type(login.getWindow().getDecorView(), R.id.edtPassword, "1234");
		login.findViewById(R.id.btnLogin).performClick();
		// Login finishes itself once the sign-in succeeds.
		idleUntil("login", login::isFinishing);
		// Robolectric records started activities without starting them, so MainActivity is built
		// here from that intent.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// A child in preview_layout means the device list has arrived.
		idleUntil("device list", () -> main.get().findViewById(R.id.preview_layout) != null
				&& ((android.view.ViewGroup) main.get().findViewById(R.id.preview_layout)).getChildCount() > 0);
		return main.get();
	}

	/** The child activity that the main screen's tab host currently shows. */
	public static Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
