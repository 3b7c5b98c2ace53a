package com.velbetor.android.btslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that tells its OnFingerListener where a finger was lifted from it.
 */
public class myView extends View {

	private OnFingerListener onFingerListener;

	public myView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFingerListener(OnFingerListener onFingerListener) {
		this.onFingerListener = onFingerListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && onFingerListener != null) {
			// The finger's x in whole pixels
			onFingerListener.onClick(this, (int) event.getX());
			onFingerListener.onClick(this);
		}
		return true;
	}
}
