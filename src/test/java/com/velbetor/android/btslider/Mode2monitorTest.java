package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Mode2monitorTest {

	private static String shown(Mode2monitor monitor) throws InterruptedException {
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) monitor.findViewById(R.id.monitor2)).getText() + " "
				+ ((TextView) monitor.findViewById(R.id.monitor2pro)).getText();
	}

	@Test
	public void showsShotsPercentAndOkAtTheEnd() throws Exception {
		Slider slider = new Slider();
		Mode2Data data = slider.app().getMode2Data();
		data.setShootMark("4");
		data.setShootEnd("10");
		Mode2monitor monitor = Slider.open(slider.main.get(), R.id.mode2);
		assertEquals("5/10 50%", shown(monitor));
		assertEquals(50, ((ProgressBar) monitor.findViewById(R.id.progress_bar)).getProgress());
		data.setShootMark("9");
		assertEquals("OK ", shown(monitor));
	}

	@Test
	public void leavingStopsTheTimer() throws Exception {
		Slider slider = new Slider();
		Mode2Data data = slider.app().getMode2Data();
		data.setShootMark("4");
		data.setShootEnd("10");
		ActivityController<Mode2monitor> controller = Robolectric.buildActivity(Mode2monitor.class)
				.setup();
		assertEquals("5/10 50%", shown(controller.get()));
		controller.destroy();
		data.setShootMark("9");
		assertEquals("5/10 50%", shown(controller.get()));
	}
}
