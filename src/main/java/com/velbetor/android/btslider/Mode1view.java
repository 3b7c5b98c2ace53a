/*
 * Lets the user send '#'-separated text commands over the application's Bluetooth service in one
 * of three modes picked by a radio group: an AB run, a recording mode that needs a record ID, and
 * a target-following mode. The mode decides which inputs are shown and what the init, submit, stop
 * and loop buttons send. Every command goes through sendMessage, which requires the connected
 * state 3 and a logged-in LoginData, appends '@' and writes the bytes unless the stored blacklist
 * flag is set. Acceleration and time inputs are restored from and saved to the mode1_info
 * preferences. Commands built from those inputs are first checked against per-axis speed limits
 * using the key frames in TraceData. The Bluetooth service is taken from MyApp in onStart, or
 * after the enable request succeeds, and nothing here stops it.
 */
package com.velbetor.android.btslider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class Mode1view extends Activity {

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private EditText mode1_acc = null;
	private EditText mode1_time = null;
	private Button init = null;
	private Button submit = null;
	private Button stop = null;
	private Button loop = null;
	private TextView mode1notice = null;
	/**
	 * Set from the config_info preference in initView; when true, sendMessage still runs its
	 * checks but writes nothing.
	 */
	private boolean isBlacklist = false;


	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	
    private MyApp myApp;
    //登录与连接状态
    private LoginData loginData;
    //目标追踪文件
    private TraceData traceData;
    //录制模式REC
    private RadioGroup groupRecmode;
    private RadioButton recmodeAB;
    private RadioButton recmodeREC;
    private RadioButton recmodeTarget;
    //录制id
    private RadioGroup groupRecID;
    private RadioButton rec0;
    private RadioButton rec1;
    private RadioButton rec2;
    private RadioButton rec3;
    private RadioButton rec4;
    
	/**
	 * Binds the views, wires the mode listener and the four buttons, then restores saved inputs;
	 * the Bluetooth adapter is fetched last, and the activity finishes if the device has none.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mode1);

		mode1_acc = (EditText) findViewById(R.id.mode1_acc);
		mode1_time = (EditText) findViewById(R.id.mode1_time);
		init = (Button) findViewById(R.id.mode1init);
		submit = (Button) findViewById(R.id.mode1submit);
		stop = (Button) findViewById(R.id.mode1stop);
		loop = (Button) findViewById(R.id.mode1Loop);
		mode1notice = (TextView) findViewById(R.id.mode1notice);

        //录制模式REC
		groupRecmode = (RadioGroup) findViewById(R.id.radioGroupMode1Recmode);
        recmodeAB = (RadioButton) findViewById(R.id.radioMode1Recmode_AB);
    	recmodeREC = (RadioButton) findViewById(R.id.radioMode1Recmode_Rec);
    	recmodeTarget = (RadioButton) findViewById(R.id.radioMode1Recmode_Target);
    	//录制id
    	groupRecID = (RadioGroup) findViewById(R.id.radioGroupMode1TraceID);
        rec0 = (RadioButton) findViewById(R.id.radioMode1TraceID_0);
        rec1 = (RadioButton) findViewById(R.id.radioMode1TraceID_1);
        rec2 = (RadioButton) findViewById(R.id.radioMode1TraceID_2);
        rec3 = (RadioButton) findViewById(R.id.radioMode1TraceID_3);
        rec4 = (RadioButton) findViewById(R.id.radioMode1TraceID_4);
    	
    	//切换模式时UI的变化
    	groupRecmode.setOnCheckedChangeListener(new OnCheckedChangeListener() {

    		// AB and target modes hide the record-ID group and show the acceleration and time
    		// inputs; recording mode does the reverse, since its commands carry only a record ID.
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			//AB模式，无需录制ID，显示输入框
    			if (recmodeAB.isChecked()) {
    				groupRecID.setVisibility(View.INVISIBLE);
    				mode1_acc.setVisibility(View.VISIBLE);
    				mode1_time.setVisibility(View.VISIBLE);
    			} //Rec录制模式，需要录制id
    			else if (recmodeREC.isChecked()) {

    				groupRecID.setVisibility(View.VISIBLE);
    				mode1_acc.setVisibility(View.INVISIBLE);
    				mode1_time.setVisibility(View.INVISIBLE);
    				
    			} else if (recmodeTarget.isChecked()) {
    				groupRecID.setVisibility(View.INVISIBLE);
    				mode1_acc.setVisibility(View.VISIBLE);
    				mode1_time.setVisibility(View.VISIBLE);    				

    				// Choosing target mode opens RouteTarget at once; its result comes back under
    				// REQUEST_CONNECT_DEVICE, so it reaches the same branch in onActivityResult as
    				// a device picked from the list.
    				Intent serverIntent = null;
    				serverIntent = new Intent(Mode1view.this, RouteTarget.class);
    				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

    				} 
    			
    			}
    		});

		// initView reads only preferences and views, so it can run before myApp and loginData are
		// assigned; it must run after the radio buttons are bound because it checks them.
		initView();

		// 建立全局变量实例
		myApp = (MyApp) getApplication();
		// 全局变量赋值
		loginData = myApp.getLoginData();
		traceData =  myApp.getTraceData();
		//发送录制廊道参数
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Inputs are saved before the connection check, so they persist even when nothing
				// is sent.
				saveSharePreference();
				
				// Any exception in this block, such as a NumberFormatException from an empty or
				// non-numeric field, is caught below and shown in the notice as the first two
				// stack frames.
				try {
					// 3: 已连接状态
					if (mChatService.getState() != 3)
						return;

					//发送AB轨迹录制参数
					if(recmodeAB.isChecked())  {				
						String strAcc = mode1_acc.getText().toString();
						int accRate = Integer.parseInt(strAcc);
						double dbtime = Double.parseDouble(mode1_time.getText().toString());
						
						//对目标位置关键帧参数进行速度判断
						String checkParam = speedCheck(dbtime,traceData);
						// speedCheck returns "1" when every axis passes, which clears the notice;
						// otherwise the warning is shown, but the command is still sent.
						if(checkParam.equals("1")) {
							mode1notice.setText("");
						}  else {
							mode1notice.setText(checkParam);
						}
						
						// Seconds become whole milliseconds by truncation: 12 gives 12000 and 2.5
						// gives 2500, so with acceleration 100 the command is "4#12000#100";
						// 0.0005 gives 0.
						int time = (int) (1000 * dbtime); // 毫秒

						String command = "4#" + time + "#" + accRate;

						sendMessage(command);
					}
					//发送外部点轨迹录制参数
					else if (recmodeREC.isChecked()) {
						// getRecID falls back to 0 when no ID button is checked, so recording
						// commands always carry an ID from 0 to 4.
						int recID = getRecID();
						
						String command = "94#1#" + recID + "#0" ;
						sendMessage(command) ;
					}
					//发送目标跟随跟踪参数
					else if(recmodeTarget.isChecked()) {
						String strAcc = mode1_acc.getText().toString();
						int accRate = Integer.parseInt(strAcc);
						double dbtime = Double.parseDouble(mode1_time.getText().toString());
						
						//对目标位置关键帧参数进行速度判断
						String checkParam = speedCheck(dbtime,traceData);
						if(checkParam.equals("1")) {
							mode1notice.setText("");
						}  else {
							mode1notice.setText(checkParam);
						}
						
						int time = (int) (1000 * dbtime); // 毫秒

						// Target mode sends the same time and acceleration fields as AB mode, but
						// under the 34 prefix.
						String command = "34#" + time + "#" + accRate;

						sendMessage(command);
					}
								
				} catch (Exception e) {
					mode1notice.setText(e.getStackTrace()[0].toString()
							+ e.getStackTrace()[1].toString());
				}
			}
		});

		// Stop does not check the connection itself; sendMessage shows the not-connected toast
		// instead. AB and target modes send the same stop text.
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//AB轨迹
				if (recmodeAB.isChecked()) {
					String command = "4#0#0#0";

					sendMessage(command);
				}
				
				//停止录制
				else if(recmodeREC.isChecked()) {
					// Recording stop sends the same "94#2#id#1" text that init sends first in
					// recording mode.
					int recID = getRecID();					
					String command = "94#2#" + recID + "#1" ;
					sendMessage(command) ;
				} 
				//停止目标跟随
				else if(recmodeTarget.isChecked()) {
					String command = "4#0#0#0";
					sendMessage(command);
				}
				
			}
		});

		init.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//AB模式发送Init指令
				if (recmodeAB.isChecked()) {
					String command = "9#2#1";
					sendMessage(command);
				}
				//录制模式发送录制启动、开机、清除复位指令
				else if(recmodeREC.isChecked()) {
					//发送启动录制指令
					int recID = getRecID();
					// The three recording-mode commands go out in this order, each as a separate
					// write.
					String command = "94#2#" + recID + "#1";
					sendMessage(command);
					// delay sleeps the calling thread, which here is the UI thread, so the screen
					// does not respond for about 400 ms while the three commands are sent.
					delay(200);
					//发送开机指令
					String command1 = "9#2#1";
					sendMessage(command1);
					delay(200);
					//发送清除复位指令
					String command2 = "93#" + recID;
					// With record ID 2 this sends "93#2".
					sendMessage(command2);
				}
				//目标跟随模式单独发送复位指令
				else if(recmodeTarget.isChecked()) {
					String command = "9#2#11";
					sendMessage(command);
					
				}
			}
		});

		loop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				saveSharePreference();
				
				try {
					// 3: 已连接状态
					if (mChatService.getState() != 3)
						return;
					//AB轨迹循环重复模式
					if(recmodeAB.isChecked()) {			

						String strAcc = mode1_acc.getText().toString();
						int accRate = Integer.parseInt(strAcc);
						double dbtime = Double.parseDouble(mode1_time.getText().toString());

						//对目标位置关键帧参数进行速度判断
						String checkParam = speedCheck(dbtime,traceData);
						if(checkParam.equals("1")) {
							mode1notice.setText("");
						}  else {
							mode1notice.setText(checkParam);
						}
						int time = (int) (1000 * dbtime); // 毫秒

						// Same fields as the AB submit command under the loop prefix, e.g.
						// "41#12000#100" for 12 s and acceleration 100.
						String command = "41#" + time + "#" + accRate;

						sendMessage(command);
					} 
					//录制三轴轨迹循环重复模式
					else if(recmodeREC.isChecked()) {
						int recID = getRecID();					
						String command =  "94#1#" + recID + "#1" ;
						sendMessage(command) ;
					}
				} catch (Exception e) {
					mode1notice.setText(e.getStackTrace()[0].toString()
							+ e.getStackTrace()[1].toString());
				}
			}
		});

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.option_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown items return false so the framework can handle them.
		switch (item.getItemId()) {
		case R.id.scan:
			// Launch the DeviceListActivity to see devices and do scan
			startActivityForResult(new Intent(this, DeviceListActivity.class),
					REQUEST_CONNECT_DEVICE);
			return true;
		case R.id.discoverable:
			ensureDiscoverable();
			return true;
		}
		return false;
	}

	/**
	 * 比较目标位置关键帧数据，计算速度，将超过单轴设定边界值的轴目标位置提示出来
	 * @return 通过时返回"1"，否则返回超限轴的提示信息
	 */
	private String speedCheck(double dbtime, TraceData traceData) {

		//初始化返回信息为通过
		String info = "1",axisName = null,info1 = null;
		
		// Every step sits in the try, so a null TraceData, missing key frames or short arrays give
		// the traceCheck message instead of an exception.
		try {
		//获取A,B点关键帧设定
		int[] keyA = traceData.getKeyframeA();
		int[] keyB = traceData.getKeyframeB();
		//计算A到B点位移变化量（脉冲数）
		int puls1,puls2,puls3; 
		// Each key frame holds per-axis pulse counts at point A or B; indexes 0, 1 and 2 are the
		// three axes, and the difference is the move from A to B.
		puls1 = keyB[0]-keyA[0];
		puls2 = keyB[1]-keyA[1];
		puls3 = keyB[2]-keyA[2];
		
		//计算对应位移变化量的速度
		int speed1 = (int)Math.abs((puls1/dbtime));
		// The int difference is divided as a double, made positive, then truncated: 1200 pulses
		// over 12 s gives 100, and -250 over 2 s gives 125. A time of 0 yields infinity, which
		// casts to Integer.MAX_VALUE (too fast), or NaN for no movement, which casts to 0.
		int speed2 = (int)Math.abs((puls2/dbtime));
		int speed3 = (int)Math.abs((puls3/dbtime));
		
		//将各轴速度与速度上下限进行比较，判断是否超过设定的上下限
		if ( speed1 > SysConfig.max1Speed) {
			// A speed of exactly 0 skips the too-slow test, so an axis that does not move between
			// A and B is not flagged. Each failing axis overwrites info, so only the last failing
			// axis is reported.
			axisName = getResources().getString(R.string.axis1Name);
			info1 = getResources().getString(R.string.info_tooFast);
			info = (axisName + info1);
		} else if (speed1 > 0 && speed1 < SysConfig.min1Speed) {
			axisName = getResources().getString(R.string.axis1Name);
			info1 = getResources().getString(R.string.info_tooSlow);
			info = (axisName + info1);
		}
		
		if (speed2 > SysConfig.max2Speed) {
			axisName = getResources().getString(R.string.axis2Name);
			info1 = getResources().getString(R.string.info_tooFast);
			info = (axisName + info1);
		} else if (speed2 > 0 && speed2 < SysConfig.min2Speed) {
			axisName = getResources().getString(R.string.axis2Name);
			info1 = getResources().getString(R.string.info_tooSlow);
			info = (axisName + info1);
		
		}
		
		if (speed3 > SysConfig.max3Speed) {
			axisName = getResources().getString(R.string.axis3Name);
			info1 = getResources().getString(R.string.info_tooFast);
			info = (axisName + info1);
		} else if (speed3 > 0 && speed3 < SysConfig.min3Speed) {
			axisName = getResources().getString(R.string.axis3Name);
			info1 = getResources().getString(R.string.info_tooSlow);
			info = (axisName + info1);
		}
		
		} catch (Exception e) {
			// Any failure, including a missing resource string, replaces the result with the
			// traceCheck message.
			String info0 = getResources().getString(R.string.traceCheck);
 			info = info0;
		}
			
		return info;
	}



	/** 返回录制Id选择 */
	private int getRecID() {
		int recid;

		if (rec0.isChecked()) {
			recid = 0;
		} else if (rec1.isChecked()) {
			recid = 1;
		} else if (rec2.isChecked()) {
			recid = 2;
		} else if (rec3.isChecked()) {
			recid = 3;
		} else if (rec4.isChecked()) {
			recid = 4;
		} else {
			recid = 0;
		}

		return recid;
	}

	private void initView() {
		// 1.获取SharePreferences
		SharedPreferences mode1_info = getSharedPreferences("mode1_info",
				MODE_PRIVATE);

		// 获取mode1_acc和mode1_time对象
		String temp_mode1_acc = mode1_info.getString("mode1_acc", "100");
		// Defaults of 100 and 12 are used until something has been saved.
		mode1_acc.setText(temp_mode1_acc);

		String temp_mode1_time = mode1_info.getString("mode1_time", "12");
		mode1_time.setText(temp_mode1_time);
		
		//设置成录制模式界面
		if (recmodeAB.isChecked()) {
			// This repeats the listener's AB and recording branches because the listener fires
			// only on later changes; target mode or no selection leaves the layout as inflated.
			groupRecID.setVisibility(View.INVISIBLE);
			mode1_acc.setVisibility(View.VISIBLE);
			mode1_time.setVisibility(View.VISIBLE);
		} else if (recmodeREC.isChecked()) {

			groupRecID.setVisibility(View.VISIBLE);
			mode1_acc.setVisibility(View.INVISIBLE);
			mode1_time.setVisibility(View.INVISIBLE);
			
		}
		
		// 黑名单标志
		SharedPreferences config_info = getSharedPreferences("config_info",
				MODE_PRIVATE);
		// Only 1 sets the flag; 0 or any other stored value leaves it false.
		int blacklistFlag = config_info.getInt("isBlacklist", 0);
		if (blacklistFlag == 0) {
			isBlacklist = false;
		} else if (blacklistFlag == 1) {
			isBlacklist = true;
		}
	}

	/*
	 * 保存输入的数据
	 */
	public void saveSharePreference() {
		// 获取SharePreferences对象
		SharedPreferences mode1_info = getSharedPreferences("mode1_info",
				Context.MODE_PRIVATE);

		// Each value is written in its own edit with commit, which writes synchronously before
		// returning.
		mode1_info.edit()
				.putString("mode1_acc", mode1_acc.getText().toString())
				.commit();

		mode1_info.edit()
				.putString("mode1_time", mode1_time.getText().toString())
				.commit();

	}

	@Override
	public void onStart() {
		super.onStart();
		// If BT is not on, request that it be enabled.
		// setupChat() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the session
		} else {
			// The null check keeps the first service reference taken from MyApp across restarts of
			// the activity.
			if (mChatService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mChatService != null) {
			// Only if the state is 0 (none), do we know that we haven't
			// started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	/**
	 * The service comes from MyApp rather than being created here, so this activity does not own
	 * or close it.
	 */
	private void setupChat() {
		// Use the application-wide Bluetooth service
		mChatService = myApp.getBTService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service is MyApp's and shared by every screen, so it keeps running here
	}

	private void ensureDiscoverable() {
		// Asks the system for 300 seconds of discoverability, only when the adapter is not already
		// connectable and discoverable.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Checks run in order: not connected shows not_connected, logged out shows not_login, and an
	 * empty message sends nothing; the text is written only when all three pass.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected (state 3) before trying anything
		if(mChatService.getState() != 3){
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
			.show();
		} else
		// 检查登录状态
   		if(!loginData.isLoginNow()) {	
   			Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT)
   			.show();
   		} else 		
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			String command = message + "@";
			// The '@' terminator is added before encoding with the platform default charset, so
			// "9#2#1" goes out as the bytes of "9#2#1@".
			byte[] send = command.getBytes();

			// When the blacklist flag is set, the write is skipped without any toast.
			if (isBlacklist == false) {

				mChatService.write(send);
			}

		}
	}

	/*
	 * 延时，单位毫秒
	 */
	private void delay(int i) {
		// InterruptedException is only printed, so an interrupted sleep ends early and the caller
		// goes on to its next command.
		try {
			Thread.currentThread();
			Thread.sleep(i);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CONNECT_DEVICE connects the shared service to the returned address;
		// REQUEST_ENABLE_BT either sets up the service or finishes the activity when the user
		// declines.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

}
