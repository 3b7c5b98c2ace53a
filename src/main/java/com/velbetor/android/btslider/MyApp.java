/*
 * Keeps objects shared across activities for the life of the process. Mode3view stores a Mode3Data
 * that Mode3monitor later reads. Mode3monitor also takes the Bluetooth chat service and login
 * state from here.
 */
package com.velbetor.android.btslider;

import android.app.Application;

public class MyApp extends Application {
	private TraceData traceData;
	private Mode2Data mode2Data;
	private Mode3Data mode3Data;
	/**
	 * Each field stays null until its setter is called.
	 */
	private BluetoothChatService mChatService;
	private LoginData loginData;

	public TraceData getTraceData() {
		return traceData;
	}

	public void setTraceData(TraceData traceData) {
		this.traceData = traceData;

	}

	public Mode2Data getMode2Data() {
		return mode2Data;
	}

	public void setMode2Data(Mode2Data mode2Data) {
		this.mode2Data = mode2Data;

	}

	public Mode3Data getMode3Data() {
		return mode3Data;
	}

	public void setMode3Data(Mode3Data mode3Data) {
		this.mode3Data = mode3Data;

	}

	public BluetoothChatService getBTService() {
		return mChatService;
	}

	public void setBTService(BluetoothChatService tempService) {
		this.mChatService = tempService;

	}

	public LoginData getLoginData() {
		return loginData;
	}

	public void setLoginData(LoginData tempLoginData) {
		this.loginData = tempLoginData;

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
