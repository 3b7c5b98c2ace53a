/*
 * Callback for clicks on a myView, with or without an int.
 */
package com.velbetor.android.btslider;

public interface OnFingerListener {

	 int inter = 0;

	 public abstract void onClick(myView view, int inter);
	 public abstract void onClick(myView view);

}
