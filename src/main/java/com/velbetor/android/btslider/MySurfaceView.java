package com.velbetor.android.btslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * A rocker: while a finger moves on it, it tells its OnRockerListener the finger's offset from
 * the centre in whole pixels; a lifted finger is reported as 0 and 0.
 */
public class MySurfaceView extends SurfaceView {

	private OnRockerListener onRockerListener;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRockerListener(OnRockerListener onRockerListener) {
		this.onRockerListener = onRockerListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int dx = 0, dy = 0;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			dx = (int) (event.getX() - getWidth() / 2f);
			dy = (int) (event.getY() - getHeight() / 2f);
		} else if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (onRockerListener != null) {
			onRockerListener.onRocker(dx);
			onRockerListener.onRockerY(dy);
			onRockerListener.onRocker(this, dx);
		}
		return true;
	}
}
