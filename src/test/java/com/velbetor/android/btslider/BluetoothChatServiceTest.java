/*
 * Runs BluetoothChatService under Robolectric with a main-looper Handler that copies each message
 * into a list, so tests can read state changes, the device name and toasts in order. One test
 * listens, connects, writes and stops; the other makes the connect fail and expects a toast and
 * listening again. The service works on its own threads, so tests poll and then idle the main
 * looper to deliver queued messages.
 */
package com.velbetor.android.btslider;

import static com.velbetor.android.btslider.BluetoothChatService.STATE_CONNECTED;
import static com.velbetor.android.btslider.BluetoothChatService.STATE_LISTEN;
import static com.velbetor.android.btslider.BluetoothChatService.STATE_NONE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatServiceTest {
	private final Slider slider = new Slider();
	private final List<Message> messages = new ArrayList<>();
	private final BluetoothChatService service = new BluetoothChatService(
			slider.main.get(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Message.obtain(msg) copies the message, since the looper recycles the
					// original once handleMessage returns.
					messages.add(Message.obtain(msg));
				}
			});

	/**
	 * Polls every 10 ms for at most 500 tries, then idles the looper so queued messages reach the
	 * list; it returns whatever state was reached so a timeout shows in the assertion.
	 */
	private int waitFor(int state) throws InterruptedException {
		for (int i = 0; i < 500 && service.getState() != state; i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		return service.getState();
	}

	@Test
	public void connectsWritesAndStops() throws Exception {
		service.start();
		assertEquals(STATE_LISTEN, service.getState());
		service.connect(slider.device);
		assertEquals(STATE_CONNECTED, waitFor(STATE_CONNECTED));
		// connected() posts the device name just before its state change, so the name is second to
		// last.
		assertEquals("Slider", messages.get(messages.size() - 2).getData()
				.getString(Mode1view.DEVICE_NAME));
		service.write("9#2#1@".getBytes());
		assertEquals("9#2#1@", slider.sent());
		service.stop();
		assertEquals(STATE_NONE, service.getState());
		service.write("4#0#0#0@".getBytes());
		assertEquals("", slider.sent());
	}

	@Test
	public void failedConnectIsToldAndListensAgain() throws Exception {
		// A closed socket makes connect() fail
		slider.device.createRfcommSocketToServiceRecord(Slider.SPP).close();
		service.connect(slider.device);
		for (int i = 0; i < 500 && messages.stream().noneMatch(m -> m.what == Mode1view.MESSAGE_TOAST); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(STATE_LISTEN, service.getState());
		// linkFailed sends the toast and then start() sets STATE_LISTEN, so the state change comes
		// last and the toast just before it.
		Message last = messages.get(messages.size() - 1);
		assertEquals(Mode1view.MESSAGE_STATE_CHANGE, last.what);
		assertEquals(STATE_LISTEN, last.arg1);
		assertEquals("Unable to connect device",
				messages.get(messages.size() - 2).getData().getString(Mode1view.TOAST));
		service.stop();
	}
}
