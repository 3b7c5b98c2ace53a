/*
 * Tests that touch events sent through dispatchTouchEvent reach the finger and rocker views'
 * listeners with the expected values. Each listener appends a tagged string to the shared heard
 * list, and each test compares that list's text form, so the order of the calls is also checked.
 */
package com.velbetor.android.btslider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a fresh test instance per method, so this list starts empty in each test.
	 */
	private final List<String> heard = new ArrayList<>();

	private static MotionEvent touch(int action, float x, float y) {
		// Down time, event time and meta state are zero; only the action and coordinates matter
		// here.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void myViewTellsWhereTheFingerWasLifted() {
		myView view = new myView(context, null);
		view.setOnFingerListener(new OnFingerListener() {
			public void onClick(myView v, int inter) {
				heard.add("x " + inter);
			}

			public void onClick(myView v) {
				heard.add("click");
			}
		});
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 4));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12.7f, 5));
		// The expected 12 from an x of 12.7 shows the coordinate is truncated to an int.
		assertEquals("[x 12, click]", heard.toString());
	}

	@Test
	public void rockerTellsTheOffsetFromItsCentreAndZeroOnRelease() {
		MySurfaceView rocker = new MySurfaceView(context, null);
		// The 100 by 100 layout puts the centre at (50, 50), so the move to (80, 30) expects 80 -
		// 50 = 30 and 30 - 50 = -20.
		rocker.layout(0, 0, 100, 100);
		rocker.setOnRockerListener(new OnRockerListener() {
			public void onRocker(int inter) {
				heard.add("x " + inter);
			}

			public void onRockerY(int interY) {
				heard.add("y " + interY);
			}

			public void onRocker(MySurfaceView back, int inter) {
				heard.add("from view " + inter);
			}
		});
		rocker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 30));
		rocker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 30));
		assertEquals("[x 30, y -20, from view 30, x 0, y 0, from view 0]", heard.toString());
	}
}
