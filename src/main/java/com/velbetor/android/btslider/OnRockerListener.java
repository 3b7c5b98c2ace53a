/*
 * Callback for rocker values, one of them with a MySurfaceView passed along.
 */
package com.velbetor.android.btslider;

public interface OnRockerListener {
	 
	 public abstract void onRocker(int inter);
	 public abstract void onRockerY(int interY);
	 public abstract void onRocker(MySurfaceView back,int inter);
}
