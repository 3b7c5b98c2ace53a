/*
 * Checks MainView: after start the shared MyApp holds a listening service plus login, trace and
 * mode 2 data, and each button starts its own screen. The title and toasts then follow a
 * connection and its loss.
 */
package com.velbetor.android.btslider;

import static com.velbetor.android.btslider.BluetoothChatService.STATE_LISTEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private final Slider slider = new Slider();
	private final MainView main = slider.main.get();

	@Test
	public void startFillsMyAppAndEachButtonOpensItsScreen() {
		MyApp app = slider.app();
		assertEquals(STATE_LISTEN, app.getBTService().getState());
		assertTrue(app.getLoginData().isLoginNow());
		assertNotNull(app.getTraceData());
		assertNotNull(app.getMode2Data());
		int[] buttons = { R.id.devicebutton, R.id.mode1, R.id.mode2, R.id.mode3, R.id.config1 };
		Class<?>[] screens = { DeviceListActivity.class, Mode1view.class, Mode2monitor.class,
				Mode3view.class, Config1View.class };
		// buttons and screens are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void showsTheConnectionAndALostOne() throws Exception {
		TextView title = (TextView) main.findViewById(R.id.title_right_text);
		assertEquals("not connected", title.getText().toString());
		slider.connect();
		assertEquals("connected to Slider", title.getText().toString());
		assertEquals("Connected to Slider", ShadowToast.getTextOfLatestToast());

		// The slider's end goes away
		shadowOf(slider.device.createRfcommSocketToServiceRecord(Slider.SPP))
				.getInputStreamFeeder().close();
		// Closing the feeder ends the service's read loop, so ConnectedThread calls linkFailed,
		// which toasts and listens again.
		slider.waitForState(STATE_LISTEN);
		assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
		// STATE_LISTEN falls to the handler's else branch, which shows not connected.
		assertEquals("not connected", title.getText().toString());
	}
}
