package com.velbetor.android.btslider;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: `mvn -q test -Dtest=StartApp`. With Bluetooth on, Robolectric
 * launches MainView; this prints the texts the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		View screen = main.getWindow().getDecorView();
		print(screen);
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
