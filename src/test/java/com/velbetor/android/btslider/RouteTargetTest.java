package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteTargetTest {

	private RouteTarget openFromMode1(Slider slider) throws Exception {
		Mode1view mode1 = Slider.open(slider.main.get(), R.id.mode1);
		mode1.findViewById(R.id.radioMode1Recmode_Target).performClick();
		return Slider.started(mode1);
	}

	@Test
	public void setSendsTheFourAxesAndKeepsPicksAndFields() throws Exception {
		Slider slider = new Slider().connect();
		RouteTarget route = openFromMode1(slider);
		route.findViewById(R.id.pan_target_dir_back).performClick();
		SharedPreferences kept = route.getSharedPreferences("route_target_info", 0);
		assertEquals(-1, kept.getInt("pan_target_dir", 0));

		((EditText) route.findViewById(R.id.slider_target)).setText("60.5");
		route.findViewById(R.id.btnTargetSet).performClick();
		assertEquals("9#3#1#605#1@9#3#2#200#0@9#3#3#150#1@9#3#4#300#1@", slider.sent());
		assertEquals("60.5", kept.getString("slider_target", null));

		// Slider mode 2 (ground) triples the slider's target
		route.getSharedPreferences("config_info", 0).edit().putInt("slidermode", 2).commit();
		route.findViewById(R.id.btnTargetSet).performClick();
		assertEquals("9#3#1#1815#1@", slider.sent().substring(0, 13));

		route.findViewById(R.id.btnTargetInit).performClick();
		route.findViewById(R.id.btnTargetPreview).performClick();
		assertEquals("9#2#11@9#2#12@", slider.sent());

		RouteTarget again = openFromMode1(slider);
		assertEquals("60.5", ((EditText) again.findViewById(R.id.slider_target)).getText().toString());
		assertEquals(Color.RED, ((TextView) again.findViewById(R.id.pan_target_dir_back))
				.getCurrentTextColor());
	}

	@Test
	public void setWithAFieldThatIsNotANumberSendsNothing() throws Exception {
		Slider slider = new Slider().connect();
		RouteTarget route = openFromMode1(slider);
		((EditText) route.findViewById(R.id.pan_target)).setText("");
		route.findViewById(R.id.btnTargetSet).performClick();
		assertEquals("", slider.sent());
		assertEquals("java.lang.NumberFormatException: empty String",
				ShadowToast.getTextOfLatestToast());
	}
}
