/*
 * Tests the login screen against a running Portal: the form's fields, the server dialog's checks
 * and saved address, signing in to the Security tab, the no-connection case, rejected input, the
 * remember box and the app PIN dialog. `launch`, `login`, `configureServer` and `awaitToast` come
 * from the shared test base. Settings written in one test step are read by the next `launch`, so
 * the order of calls inside a test matters.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	@Test
	public void startsToLoginForm() {
		LoginActivity login = launch();
		for (int id : new int[] { R.id.edtAccount, R.id.edtPassword, R.id.loginAccountSaveButton, R.id.btnLogin, R.id.login_configure })
			assertNotNull(login.findViewById(id));
		// The version line reads "Version 1.0.0".
		assertEquals("Version 1.0.0", text(login.getWindow().getDecorView(), R.id.version));
	}

	@Test
	public void serverDialogSetsAddressAndPort() {
		LoginActivity login = launch();
		login.findViewById(R.id.login_configure).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		View root = dlg.getWindow().getDecorView();
		// Each pair is rejected: empty address, empty port, and a port too large for an int or a
		// TCP port; each gives the empty-server toast and leaves the dialog open.
		for (String[] v : new String[][] { { "", "80" }, { "127.0.0.1", "" }, { "127.0.0.1", "99999999999" } }) {
			type(root, R.id.ip, v[0]);
			type(root, R.id.port, v[1]);
			// Resetting makes `awaitToast` see this click's toast, not the last round's.
			ShadowToast.reset();
			root.findViewById(R.id.ok).performClick();
			awaitToast(str(R.string.sys_msg_ser_empty));
			assertTrue(dlg.isShowing());
		}
		// "host/path/" goes to the host and port, with the path before each /cgi/ call
		type(root, R.id.ip, "127.0.0.1/portal/");
		type(root, R.id.port, String.valueOf(portal.port()));
		root.findViewById(R.id.ok).performClick();
		// Runs pending main-looper work so the dismissal has happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		LoginActivity again = launch(); // the saved address is read at the next start
		again.findViewById(R.id.btnLogin).performClick(); // with the account the form is filled with
		idleUntil("login", again::isFinishing);
		// The request path carries the /portal prefix from the saved address.
		assertTrue(portal.requests().contains("/portal/cgi/logon.php"));
	}

	@Test
	public void logsInToSecurityTab() {
		MainActivity main = login();
		assertTrue(currentTab(main) instanceof HomeSecurityActivity);
		// After login the Home tab's label is drawn in 0xFF32A1DE.
		assertEquals(0xFF32A1DE, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
		// the showing window keeps the screen on, and no wake lock is left held
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock == null || !lock.isHeld());
	}

	@Test
	public void noConnectionMessageWithoutMobileRadio() {
		LoginActivity login = launch();
		configureServer(login);
		// a Wi-Fi-only tablet whose Wi-Fi is not connected
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		login.findViewById(R.id.btnLogin).performClick();
		awaitToast(str(R.string.sys_msg_not_conn));
		// The check happens before any request reaches the portal.
		assertTrue(portal.requests().isEmpty());
	}

	@Test
	public void emptyFieldOrWrongPasswordStaysOnLogin() {
		LoginActivity login = launch();
		configureServer(login);
		View root = login.getWindow().getDecorView();
		type(root, R.id.edtAccount, "test");
		type(root, R.id.edtPassword, "");
		login.findViewById(R.id.btnLogin).performClick();
		// An empty password is refused without a request.
		awaitToast(str(R.string.sys_msg_usr_empty));
		assertTrue(portal.requests().isEmpty());

		type(root, R.id.edtPassword, "4321");
		login.findViewById(R.id.btnLogin).performClick();
		awaitToast(str(R.string.status_hmg_com_password_error)); // the server's status 10007
		// A wrong password: the busy dialog closes, the login screen stays, nothing new starts,
		// and only the logon call was made.
		idleUntil("busy dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(List.of("/cgi/logon.php"), portal.requests());
	}

	@Test
	public void rememberBoxDecidesAccountFill() {
		LoginActivity login = launch();
		login.findViewById(R.id.loginAccountSaveButton).performClick(); // on by default: now off
		login = launch();
		// With the box off, the next start leaves the account empty.
		assertEquals("", text(login.getWindow().getDecorView(), R.id.edtAccount));
		login.findViewById(R.id.loginAccountSaveButton).performClick(); // on again
		login = launch();
		assertEquals("test", text(login.getWindow().getDecorView(), R.id.edtAccount));
		// With it on again, both account and password are filled.
		assertEquals("1234", text(login.getWindow().getDecorView(), R.id.edtPassword));
	}

	@Test
	public void appPinAtStart() {
		Utils.g_context = RuntimeEnvironment.getApplication();
		// A PIN of 4321 is stored and marked changeable, so the next start asks for it.
		Config.writeAppPinChangeable(true);
		Config.writePincodeInfo("4321");
		MainActivity.OP_APP_PIN_CODE = "9999"; // a new process starts with the field's initial value
		launch();
		Dialog pin = ShadowDialog.getLatestDialog();
		assertTrue(pin.isShowing());
		// Four presses of button1 do not match 4321; the wrong-PIN text shows and the dialog
		// stays.
		for (int b : new int[] { R.id.button1, R.id.button1, R.id.button1, R.id.button1 })
			pin.findViewById(b).performClick();
		idleUntil("wrong PIN message", () -> str(R.string.sys_pin_code_wrong).equals(text(pin.getWindow().getDecorView(), R.id.pincodeText)));
		assertTrue(pin.isShowing());
		// button4 down to button1 match, and the dialog closes.
		for (int b : new int[] { R.id.button4, R.id.button3, R.id.button2, R.id.button1 })
			pin.findViewById(b).performClick();
		idleUntil("PIN dialog closed", () -> !pin.isShowing());
	}
}
