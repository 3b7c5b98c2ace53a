package com.velbetor.android.btslider;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
