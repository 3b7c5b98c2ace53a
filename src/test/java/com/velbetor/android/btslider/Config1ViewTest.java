/*
 * Checks that each Config1View control on a connected slider writes its command through the shared
 * service and keeps its value in the config_info preferences, and that a field holding text that
 * is not a number sends and keeps nothing. Commands are #-separated numbers ended by @; several
 * from one click arrive joined. Reset is checked last because it puts every default back.
 */
package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Config1ViewTest {
	private Slider slider;
	private Config1View config;

	/**
	 * Clicks the view and returns what the slider reports as sent, which the assertions expect to
	 * be only this click's commands.
	 */
	private String press(int view) throws Exception {
		config.findViewById(view).performClick();
		return slider.sent();
	}

	private String text(int view) {
		return ((TextView) config.findViewById(view)).getText().toString();
	}

	@Test
	public void eachSettingSendsItsCommandAndIsKept() throws Exception {
		slider = new Slider().connect();
		config = Slider.open(slider.main.get(), R.id.config1);
		SharedPreferences kept = config.getSharedPreferences("config_info", 0);
		assertEquals("V1.0", text(R.id.tv_config_mcuver));
		assertEquals("not yet", text(R.id.tv_config_validated));

		SeekBar speed1 = (SeekBar) config.findViewById(R.id.config1SB1);
		speed1.setProgress(120);
		// setProgress does not fire onStopTrackingTouch, so the test calls the listener's method
		// to end the drag as a finger would.
		shadowOf(speed1).getOnSeekBarChangeListener().onStopTrackingTouch(speed1);
		assertEquals("8#1#1#120@", slider.sent());
		assertEquals(120, kept.getInt("speed1", 0));
		assertEquals("120", text(R.id.config1tvX));
		SeekBar acc6 = (SeekBar) config.findViewById(R.id.configAccSB6);
		acc6.setProgress(7);
		shadowOf(acc6).getOnSeekBarChangeListener().onStopTrackingTouch(acc6);
		assertEquals("8#2#6#7@", slider.sent());
		// Submit sends all four speeds: the first carries the 120 just set, the other three their
		// default 100.
		assertEquals("8#1#1#120@8#1#2#100@8#1#3#100@8#1#4#100@", press(R.id.config1submit));
		assertEquals("8#2#1#100@8#2#2#100@8#2#3#100@8#2#4#100@", press(R.id.configAccsubmit));

		assertEquals("8#4#2#0@", press(R.id.radioJoystickDirInverse2));
		assertEquals(-1, kept.getInt("dir2", 0));
		// The app-side direction is only kept, as -1, and nothing is written to the slider.
		assertEquals("", press(R.id.radioJoystickAppDirInverse1));
		assertEquals(-1, kept.getInt("dir1app", 0));
		assertEquals("8#10#3#64@", press(R.id.radioLowest3));
		assertEquals("8#11#1#1000@", press(R.id.radioBigPower1));
		// Ground mode sends two commands and hides the low-noise choice, as the next assertions
		// check.
		assertEquals("8#11#1#500@8#10#1#32@", press(R.id.radioGround1));
		assertEquals(2, kept.getInt("slidermode", 0));
		assertEquals(View.INVISIBLE, config.findViewById(R.id.radioLowNoise1).getVisibility());
		assertEquals("8#11#1#350@", press(R.id.radioNormal1));

		((EditText) config.findViewById(R.id.joystickStopRateET)).setText("20");
		assertEquals("8#5#1#20@", press(R.id.joystickStopRateSubmit));
		assertEquals(20, slider.app().getLoginData().getStopRate());
		assertEquals("8#6#1#4@", press(R.id.joystickAccRealSubmit));
		assertEquals("8#3#0#2@", press(R.id.channelSubmit));

		// Reset sends every default in turn and also puts them back on screen and in the
		// preferences, e.g. speed 100, stop rate 15 and dir2 1.
		assertEquals("8#1#1#100@8#1#2#100@8#1#3#100@8#1#4#100@"
				+ "8#2#1#100@8#2#2#100@8#2#3#100@8#2#4#100@"
				+ "8#4#1#1@8#4#2#1@8#4#3#1@8#4#4#1@8#10#1#16@8#10#2#32@8#10#3#32@8#10#4#32@"
				+ "8#5#1#15@8#6#1#4@8#3#0#2@8#11#1#350@", press(R.id.resetParamSubmit));
		assertEquals("100", text(R.id.config1tvX));
		assertEquals("15", text(R.id.joystickStopRateET));
		assertEquals(1, kept.getInt("dir2", 0));
	}

	@Test
	public void aFieldThatIsNotANumberIsNeitherSentNorKept() throws Exception {
		slider = new Slider().connect();
		config = Slider.open(slider.main.get(), R.id.config1);
		// Each row pairs a text field with the button that submits it.
		int[][] fields = { { R.id.joystickStopRateET, R.id.joystickStopRateSubmit },
				{ R.id.joystickAccRealET, R.id.joystickAccRealSubmit },
				{ R.id.channelET, R.id.channelSubmit } };
		for (int[] field : fields) {
			EditText text = (EditText) config.findViewById(field[0]);
			String before = text.getText().toString();
			text.setText("x");
			assertEquals("", press(field[1]));
			// The toast shows the NumberFormatException's own text.
			assertEquals("java.lang.NumberFormatException: For input string: \"x\"",
					ShadowToast.getTextOfLatestToast());
			text.setText(before);
		}
		// stopRate is read with 15 as default, so this holds whether the bad press kept nothing or
		// 15 stayed kept.
		assertEquals("15", config.getSharedPreferences("config_info", 0).getString("stopRate", "15"));
		assertEquals(15, slider.app().getLoginData().getStopRate());
	}
}
