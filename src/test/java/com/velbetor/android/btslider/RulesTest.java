package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

	@Test
	public void loginComparesTheTextBeforeTheFirstHash() {
		LoginData login = new LoginData();
		assertTrue(login.isLoginNow());
		assertFalse(login.Login("abc"));
		assertFalse(login.isLoginNow());
		assertTrue(login.Login("#abc"));
		assertTrue(login.isLoginNow());
		login.setPwd("pw");
		assertTrue(login.Login("pw#rest"));
		assertFalse(login.Login("##"));
		assertFalse(login.isLoginNow());
	}

	@Test
	public void calcSpeedGivesWholePulsesPerSecond() {
		assertEquals(240, SysConfig.calcSpeed(2000, 480));
		assertEquals(240, SysConfig.calcSpeed(2000, -480));
		assertEquals(0, SysConfig.calcSpeed(3000, 2));
		try {
			SysConfig.calcSpeed(0, 480);
			throw new AssertionError("a time of 0 throws");
		} catch (ArithmeticException expected) {
		}
	}
}
