/*
 * Checks the commands Mode1view sends in its AB, record and target modes over a connected slider,
 * and the notice its speed check shows. Each test connects first and opens the screen from
 * MainView; press() clicks a button and returns what was sent for that click, so an empty string
 * means nothing was written.
 */
package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mode1viewTest {
	private Slider slider;
	private Mode1view mode1;

	private Mode1view open() throws Exception {
		slider = new Slider().connect();
		return mode1 = Slider.open(slider.main.get(), R.id.mode1);
	}

	private String press(int button) throws Exception {
		mode1.findViewById(button).performClick();
		return slider.sent();
	}

	private String notice() {
		return ((TextView) mode1.findViewById(R.id.mode1notice)).getText().toString();
	}

	@Test
	public void abModeSendsItsCommandsAndKeepsTheFields() throws Exception {
		open();
		assertEquals("9#2#1@", press(R.id.mode1init));
		assertEquals("4#12000#100@", press(R.id.mode1submit));
		// The default keyframes are too short to check
		assertEquals("Set keyframes A and B first", notice());
		assertEquals("41#12000#100@", press(R.id.mode1Loop));
		assertEquals("4#0#0#0@", press(R.id.mode1stop));

		((EditText) mode1.findViewById(R.id.mode1_time)).setText("1.2345");
		// 1.2345 is sent as 1234: thousandths, with the rest dropped rather than rounded.
		assertEquals("4#1234#100@", press(R.id.mode1submit));
		// Opening the screen again shows the field as kept by the last submit.
		Mode1view again = Slider.open(slider.main.get(), R.id.mode1);
		assertEquals("1.2345", ((EditText) again.findViewById(R.id.mode1_time)).getText().toString());
	}

	@Test
	public void recModeUsesTheRecordId() throws Exception {
		open();
		mode1.findViewById(R.id.radioMode1Recmode_Rec).performClick();
		mode1.findViewById(R.id.radioMode1TraceID_2).performClick();
		assertEquals("94#1#2#0@", press(R.id.mode1submit));
		assertEquals("94#1#2#1@", press(R.id.mode1Loop));
		assertEquals("94#2#2#1@", press(R.id.mode1stop));
		// In record mode one init press sends three commands.
		assertEquals("94#2#2#1@9#2#1@93#2@", press(R.id.mode1init));
	}

	@Test
	public void targetModeOpensRouteTargetAndSendsItsCommands() throws Exception {
		open();
		mode1.findViewById(R.id.radioMode1Recmode_Target).performClick();
		assertEquals(RouteTarget.class.getName(), shadowOf(mode1)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("34#12000#100@", press(R.id.mode1submit));
		assertEquals("9#2#11@", press(R.id.mode1init));
		assertEquals("4#0#0#0@", press(R.id.mode1stop));
		// Target mode has no loop
		assertEquals("", press(R.id.mode1Loop));
	}

	@Test
	public void speedCheckNamesTheAxisButStillSends() throws Exception {
		open();
		TraceData trace = slider.app().getTraceData();
		// Keyframes are set straight on the shared TraceData; the notice names the axis out of
		// range, yet the command still goes out.
		trace.setKeyframeA(new int[] { 0, 0, 0 });
		trace.setKeyframeB(new int[] { 200000, 0, 0 });
		assertEquals("4#12000#100@", press(R.id.mode1submit));
		assertEquals("Slider is too fast", notice());
		trace.setKeyframeB(new int[] { 0, 0, 12 });
		assertEquals("41#12000#100@", press(R.id.mode1Loop));
		assertEquals("Tilt is too slow", notice());
		trace.setKeyframeB(new int[] { 0, 24, 0 });
		press(R.id.mode1submit);
		// A B of 24 on the second axis passes the check, so the notice is cleared.
		assertEquals("", notice());
	}
}
