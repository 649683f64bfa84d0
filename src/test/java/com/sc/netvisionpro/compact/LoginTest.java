package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sc.netvisionpro.compactii.R;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	@Test
	public void startsToLoginForm() {
		LoginActivity login = launch();
		for (int id : new int[] { R.id.edtAccount, R.id.edtPassword, R.id.loginAccountSaveButton, R.id.btnLogin, R.id.login_configure })
			assertNotNull(login.findViewById(id));
		assertEquals("Version 1.0.0", text(login.getWindow().getDecorView(), R.id.version));
	}
}
