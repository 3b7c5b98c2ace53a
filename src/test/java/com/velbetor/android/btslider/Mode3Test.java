package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Mode3Test {

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	@Test
	public void mode3ViewGivesMode3DataAndTheMonitorStepsAndShoots() throws Exception {
		Slider slider = new Slider().connect();
		Mode3view mode3 = Slider.open(slider.main.get(), R.id.mode3);
		type(mode3, R.id.mode3et_photos, "x");
		mode3.findViewById(R.id.mode3submit).performClick();
		assertEquals("java.lang.NumberFormatException: For input string: \"x\"",
				text(mode3, R.id.mode3notice));

		type(mode3, R.id.mode3et_photos, "3");
		type(mode3, R.id.mode3et_exp_time, "0.1");
		Mode3monitor monitor = Slider.open(mode3, R.id.mode3submit);
		assertEquals(100, slider.app().getMode3Data().getExpMillTime());
		assertEquals("0.1", text(Slider.open(slider.main.get(), R.id.mode3), R.id.mode3et_exp_time));

		assertEquals("1|3", text(monitor, R.id.monitor));
		monitor.findViewById(R.id.mode3pre).performClick();
		assertEquals("", slider.sent());
		for (int i = 0; i < 3; i++)
			monitor.findViewById(R.id.mode3next).performClick();
		assertEquals("3#3#2@3#3#3@", slider.sent());
		assertEquals("3|3", text(monitor, R.id.monitor));
		monitor.findViewById(R.id.mode3pre).performClick();
		assertEquals("3#3#2@", slider.sent());

		type(monitor, R.id.mode3_ET_go, "1");
		monitor.findViewById(R.id.mode3reach).performClick();
		assertEquals("3#3#1@", slider.sent());
		TextView shown = (TextView) monitor.findViewById(R.id.monitor);
		assertEquals(Color.WHITE, shown.getCurrentTextColor());
		monitor.findViewById(R.id.mode3shoot).performClick();
		assertEquals("0#0#0#1#100@", slider.sent());
		assertEquals(Color.RED, shown.getCurrentTextColor());

		monitor.findViewById(R.id.mode3next).performClick();
		monitor.findViewById(R.id.mode3init).performClick();
		assertEquals("3#3#2@9#2#1@", slider.sent());
		assertEquals("1|3", text(monitor, R.id.monitor));
	}

	@Test
	public void onlyPhotoCountsAndPositionsOfTheRunAreTaken() throws Exception {
		Slider slider = new Slider().connect();
		Mode3view mode3 = Slider.open(slider.main.get(), R.id.mode3);
		type(mode3, R.id.mode3et_photos, "0");
		mode3.findViewById(R.id.mode3submit).performClick();
		assertEquals("java.lang.IllegalArgumentException: photos: 0", text(mode3, R.id.mode3notice));

		type(mode3, R.id.mode3et_photos, "3");
		Mode3monitor monitor = Slider.open(mode3, R.id.mode3submit);
		for (String position : new String[] { "", "x", "0", "4" }) {
			type(monitor, R.id.mode3_ET_go, position);
			monitor.findViewById(R.id.mode3reach).performClick();
			assertEquals("", slider.sent());
			assertEquals("1", text(monitor, R.id.mode3_ET_go));
		}
		assertEquals("1|3", text(monitor, R.id.monitor));
	}

	@Test
	public void shootHoldsTheButtonsForTheExposureWithoutBlocking() throws Exception {
		Slider slider = new Slider().connect();
		Mode3view mode3 = Slider.open(slider.main.get(), R.id.mode3);
		type(mode3, R.id.mode3et_exp_time, "2");
		Mode3monitor monitor = Slider.open(mode3, R.id.mode3submit);
		long start = System.nanoTime();
		monitor.findViewById(R.id.mode3shoot).performClick();
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
		assertEquals("0#0#0#1#2000@", slider.sent());
		assertFalse(monitor.findViewById(R.id.mode3next).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(monitor.findViewById(R.id.mode3next).isEnabled());
	}
}
