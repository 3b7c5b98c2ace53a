package com.velbetor.android.btslider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Steps through numbered photo positions for mode 3, shows "current|total" and sends each move
 * over the Bluetooth service held by MyApp.
 */
public class Mode3monitor extends Activity {

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private boolean isBlacklist = false;

	private TextView monitor = null;

	private Button init = null;
	private Button reach = null;
	private Button next = null;
	private Button pre = null;
	private Button shoot = null;
	private EditText iReach = null;
	/**
	 * 1-based position, kept in 1..shootend by next/pre; shoots is read at shootmark - 1.
	 */
	private int shootmark = 1;
	private int shootend = 0;
	/**
	 * Shot count per position; a non-zero entry turns the monitor text red.
	 */
	private int[] shoots = null;
	private MyApp myApp;
	private Mode3Data mode3Data;
	private LoginData loginData;

	private static final ColorStateList DEFAULT_KEYS_EABLE = null;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode3monitor);

		monitor = (TextView) findViewById(R.id.monitor);

		iReach = (EditText) findViewById(R.id.mode3_ET_go);

		init = (Button) findViewById(R.id.mode3init);

		reach = (Button) findViewById(R.id.mode3reach);
		next = (Button) findViewById(R.id.mode3next);
		pre = (Button) findViewById(R.id.mode3pre);
		shoot = (Button) findViewById(R.id.mode3shoot);

		shoot.setOnClickListener(new ShootOnClickListener());
		next.setOnClickListener(new NextOnClickListener());
		pre.setOnClickListener(new PreOnClickListener());

		myApp = (MyApp) this.getApplication();
		mode3Data = myApp.getMode3Data();
		loginData = myApp.getLoginData();

		// Set by Mode3view before it starts this activity.
		int counts = mode3Data.getPhotos();
		shootend = counts;

		// Must exist before initView, which reads shoots[shootmark - 1].
		shoots = new int[counts];

		initView();

		SharedPreferences userInfo = getSharedPreferences("config_info", 0);
		// Only 0 and 1 are mapped; any other stored value keeps the default false.
		int isB = userInfo.getInt("isBlacklist", 0);
		if (isB == 0) {
			isBlacklist = false;

		} else if (isB == 1) {
			isBlacklist = true;
		}
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();

		} else {

			init.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 初始化shootmark与view
					shootmark = 1;
					initView();
					sendMessage("9#2#1");
				}
			});

			reach.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String strReach = iReach.getText().toString();
					// Only a position from 1 to shootend is sent; any other text puts the current
					// position back in the field.
					if (!strReach.matches("[0-9]{1,9}") || Integer.parseInt(strReach) < 1
							|| Integer.parseInt(strReach) > shootend) {
						initView();
						return;
					}
					int intR = Integer.parseInt(strReach);
					// 发送命令
					sendMessage("3#" + shootend + "#" + intR);
					shootmark = intR;
					// 改变数据
					initView();
				}
			});
		}

	}

	/**
	 * Shows "mark|total", e.g. "5|300", white if position 5 has no shots yet, red otherwise. Any
	 * exception, such as a shootmark outside the array, is shown as text instead of being thrown.
	 */
	private void initView() {
		try {

			String mm = (shootmark + "|" + mode3Data.getPhotos());
			monitor.setText(mm);

			iReach.setText("" + shootmark);

			if (shoots[shootmark - 1] == 0) {
				monitor.setTextColor(Color.WHITE);
			} else {
				monitor.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			if (mode3Data == null) {
				monitor.setText("mode3Data==null");
			} else {
				monitor.setText(e.toString());
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
			if (mChatService == null) {
				setupChat();
			}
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
	 * Reuses the service stored in MyApp rather than creating one, so connection state is shared
	 * with other activities.
	 */
	private void setupChat() {

		myApp = (MyApp) this.getApplication();
		mChatService = myApp.getBTService();
	}

	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	class ShootOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Counted before redrawing so the current position turns red.
			shoots[shootmark - 1]++;
			initView();
			int intexpt = mode3Data.getExpMillTime();
			// Exposure in milliseconds goes last: 1500 gives "0#0#0#1#1500".
			sendMessage("0#0#0#1#" + intexpt);

			// 解决如何延迟发送命令的问题
			// The buttons are off for the exposure, so no command goes out during it, and the UI
			// thread is not blocked.
			setButtonsEnabled(false);
			monitor.postDelayed(new Runnable() {
				public void run() {
					setButtonsEnabled(true);
				}
			}, intexpt);
		}

	}

	private void setButtonsEnabled(boolean enabled) {
		init.setEnabled(enabled);
		reach.setEnabled(enabled);
		next.setEnabled(enabled);
		pre.setEnabled(enabled);
		shoot.setEnabled(enabled);
	}

	class NextOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Upper bound; with shootend 300 this never moves past 300.
			if (shootmark != shootend) {
				shootmark++;

				sendMessage("3#" + shootend + "#" + shootmark);

				initView();
			}

		}

	}

	class PreOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Lower bound, since positions start at 1.
			if (shootmark != 1) {
				shootmark--;
				sendMessage("3#" + shootend + "#" + shootmark);
				initView();
			}
		}

	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected (state 3) before trying anything
		if (mChatService.getState() != 3) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Check that we're actually logged
		if (loginData.isLoginNow() != true) {
			Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write

			String temp = message + "@";

			byte[] send = temp.getBytes();
			// When blacklisted, all checks pass but nothing is written.
			if (isBlacklist == false) {
				mChatService.write(send);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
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
