package com.velbetor.android.btslider;

import static com.velbetor.android.btslider.BluetoothChatService.STATE_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendingRulesTest {
	private final Slider slider = new Slider();
	private final Activity main = slider.main.get();

	/** A screen of each kind and a button on it that sends. */
	private Object[][] screens() throws Exception {
		Mode1view mode1 = Slider.open(main, R.id.mode1);
		mode1.findViewById(R.id.radioMode1Recmode_Target).performClick();
		RouteTarget route = Slider.started(mode1);
		Mode3monitor monitor = Slider.open(Slider.open(main, R.id.mode3), R.id.mode3submit);
		Config1View config = Slider.open(main, R.id.config1);
		return new Object[][] { { mode1, R.id.mode1init }, { route, R.id.btnTargetInit },
				{ monitor, R.id.mode3init }, { config, R.id.channelSubmit } };
	}

	private void pressEach(Object[][] screens, String toast) throws Exception {
		for (Object[] screen : screens) {
			ShadowToast.reset();
			((Activity) screen[0]).findViewById((Integer) screen[1]).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertEquals("", slider.sent());
		}
	}

	@Test
	public void notConnectedAndNotLoggedInSendNothing() throws Exception {
		Object[][] screens = screens();
		pressEach(screens, "You are not connected to a slider");
		slider.connect();
		slider.app().getLoginData().Login("wrong");
		pressEach(screens, "You are not logged in");
	}

	@Test
	public void blacklistedWritesNothing() throws Exception {
		main.getSharedPreferences("config_info", 0).edit().putInt("isBlacklist", 1).commit();
		slider.connect();
		Object[][] screens = screens();
		for (int i = 0; i < 3; i += 2) {
			ShadowToast.reset();
			((Activity) screens[i][0]).findViewById((Integer) screens[i][1]).performClick();
			assertNull(ShadowToast.getTextOfLatestToast());
			assertEquals("", slider.sent());
		}
	}

	@Test
	public void leavingAScreenKeepsTheSharedConnection() throws Exception {
		slider.connect();
		Robolectric.buildActivity(Mode1view.class).setup().destroy();
		Robolectric.buildActivity(Config1View.class).setup().destroy();
		assertEquals(STATE_CONNECTED, slider.app().getBTService().getState());
	}
}
