/*
 * Screen for entering targets and directions for four settings named slider, pan, tilt and zoom,
 * and sending them over Bluetooth as '#'-separated text commands. Each direction is written to the
 * "route_target_info" preferences as soon as its radio button changes, while the four target
 * numbers are stored only when Set is pressed; initView reads both back when the screen is
 * created. Set builds one command per setting from the stored direction and the parsed field, and
 * Init and Preview send fixed commands. Every command goes through sendMessage, which uses the
 * service that setupChat takes from MyApp in onStart or after the enable request returns, so
 * clicks rely on that having happened first.
 */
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
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class RouteTarget extends Activity {

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private static final ColorStateList DEFAULT_KEYS_EABLE = null;
	private TextView monitor = null;
	private Button btnSet = null;
	private Button btnInit = null;
	private Button btnPreview = null;
	
	private RadioGroup radioG_slider_target_dir = null;
	private RadioButton radio_slider_target_dir_forward = null;
	private RadioButton radio_slider_target_dir_back = null;
	
	private RadioGroup radioG_pan_target_dir = null;
	private RadioButton radio_pan_target_dir_forward = null;
	private RadioButton radio_pan_target_dir_back = null;
	
	private RadioGroup radioG_tilt_target_dir = null;
	private RadioButton radio_tilt_target_dir_forward = null;
	private RadioButton radio_tilt_target_dir_back = null;
	
	private RadioGroup radioG_zoom_target_dir = null;
	private RadioButton radio_zoom_target_dir_forward = null;
	private RadioButton radio_zoom_target_dir_back = null;

	private EditText et_slider_target = null;
	private EditText et_pan_target = null;
	private EditText et_tilt_target = null;
	private EditText et_zoom_target = null;

	private Mode3Data mode3Data;
	/**
	 * Read by sendMessage: nothing is written unless isLoginNow() returns true.
	 */
	private LoginData loginData;

	private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Stays null until setupChat assigns the service held by MyApp; sendMessage, onResume and the
	 * connect result all call through this reference.
	 */
	private BluetoothChatService mChatService = null;

	private MyApp myApp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_target);

		myApp = (MyApp) getApplication();

		mode3Data = myApp.getMode3Data();
		loginData = myApp.getLoginData();
		
		radioG_slider_target_dir=(RadioGroup)findViewById(R.id.slider_target_dir);
		radio_slider_target_dir_forward=(RadioButton)findViewById(R.id.slider_target_dir_forward);
		radio_slider_target_dir_back=(RadioButton)findViewById(R.id.slider_target_dir_back);
		// Each direction group saves to route_target_info on every change: the forward button
		// stores 1 and the back button stores -1. The pan, tilt and zoom groups below do the same
		// under their own keys.
		radioG_slider_target_dir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_slider_target_dir_forward.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("slider_target_dir", 1).commit();
				} else if (checkedId == radio_slider_target_dir_back.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit()
							.putInt("slider_target_dir", -1).commit();
				}
			}
		});
		
		radioG_pan_target_dir=(RadioGroup)findViewById(R.id.pan_target_dir);
		radio_pan_target_dir_forward=(RadioButton)findViewById(R.id.pan_target_dir_forward);
		radio_pan_target_dir_back=(RadioButton)findViewById(R.id.pan_target_dir_back);
		radioG_pan_target_dir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_pan_target_dir_forward.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("pan_target_dir", 1).commit();
				} else if (checkedId == radio_pan_target_dir_back.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("pan_target_dir", -1).commit();
				}
			}
		});
		
		radioG_tilt_target_dir=(RadioGroup)findViewById(R.id.tilt_target_dir);
		radio_tilt_target_dir_forward=(RadioButton)findViewById(R.id.tilt_target_dir_forward);
		radio_tilt_target_dir_back=(RadioButton)findViewById(R.id.tilt_target_dir_back);
		radioG_tilt_target_dir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_tilt_target_dir_forward.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("tilt_target_dir", 1).commit();
				} else if (checkedId == radio_tilt_target_dir_back.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("tilt_target_dir", -1).commit();
				}
			}
		});
		
		radioG_zoom_target_dir=(RadioGroup)findViewById(R.id.zoom_target_dir);
		radio_zoom_target_dir_forward=(RadioButton)findViewById(R.id.zoom_target_dir_forward);
		radio_zoom_target_dir_back=(RadioButton)findViewById(R.id.zoom_target_dir_back);
		radioG_zoom_target_dir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_zoom_target_dir_forward.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("zoom_target_dir", 1).commit();
				} else if (checkedId == radio_zoom_target_dir_back.getId()) {
					SharedPreferences config_info = getSharedPreferences(
							"route_target_info", 0);
					config_info.edit().putInt("zoom_target_dir", -1).commit();
				}
			}
		});
		
		et_slider_target = (EditText) findViewById(R.id.slider_target);
		et_pan_target = (EditText) findViewById(R.id.pan_target);
		et_tilt_target = (EditText) findViewById(R.id.tilt_target);
		et_zoom_target = (EditText) findViewById(R.id.zoom_target);

		btnSet = (Button) findViewById(R.id.btnTargetSet);
		btnSet.setOnClickListener(new SetOnClickListener());
		btnInit = (Button) findViewById(R.id.btnTargetInit);
		btnInit.setOnClickListener(new InitOnClickListener());
		btnPreview = (Button) findViewById(R.id.btnTargetPreview);
		btnPreview.setOnClickListener(new PreviewOnClickListener());

		// Get local bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			// Without an adapter, initView is skipped and the screen closes after the toast.
			finish();
		} else {
			initView();
		}

	}

	private void initView() {

		try {
			SharedPreferences config_info = getSharedPreferences(
					"route_target_info", 0);
			// Targets are kept as the raw text typed by the user. When a key is missing, the
			// defaults "600", "20", "15" and "30" fill the four fields.
			String temp_slider_target = config_info.getString("slider_target",
					"600");
			et_slider_target.setText(temp_slider_target);
			String temp_pan_target = config_info.getString("pan_target", "20");
			et_pan_target.setText(temp_pan_target);
			String temp_tilt_target = config_info.getString("tilt_target", "15");
			et_tilt_target.setText(temp_tilt_target);
			
			String temp_zoom_target = config_info.getString("zoom_target", "30");
			et_zoom_target.setText(temp_zoom_target);

			int tem_slider_target_dir = config_info.getInt("slider_target_dir",
					1);
			// The stored direction is shown only by painting the matching button's text red; no
			// button is checked here. A missing key counts as 1, so forward is marked.
			if (tem_slider_target_dir == 1) {
				radio_slider_target_dir_forward.setTextColor(Color.RED);
			} else if (tem_slider_target_dir == -1) {
				radio_slider_target_dir_back.setTextColor(Color.RED);
			}
			int tem_pan_target_dir = config_info.getInt("pan_target_dir",
					1);
			if (tem_pan_target_dir == 1) {
				radio_pan_target_dir_forward.setTextColor(Color.RED);
			} else if (tem_pan_target_dir == -1) {
				radio_pan_target_dir_back.setTextColor(Color.RED);
			}
			int tem_tilt_target_dir = config_info.getInt("tilt_target_dir",
					1);
			if (tem_tilt_target_dir == 1) {
				radio_tilt_target_dir_forward.setTextColor(Color.RED);
			} else if (tem_tilt_target_dir == -1) {
				radio_tilt_target_dir_back.setTextColor(Color.RED);
			}
			
			int tem_zoom_target_dir = config_info.getInt("zoom_target_dir",
					1);
			if (tem_zoom_target_dir == 1) {
				radio_zoom_target_dir_forward.setTextColor(Color.RED);
			} else if (tem_zoom_target_dir == -1) {
				radio_zoom_target_dir_back.setTextColor(Color.RED);
			}

		} catch (Exception e) {

		}
	}

	private void saveSharePreference() {
		SharedPreferences config_info = getSharedPreferences(
				"route_target_info", 0);
		// Each target is written in its own commit as the unscaled field text, so "60.5" is stored
		// as typed rather than as 605.
		config_info.edit()
				.putString("slider_target", et_slider_target.getText().toString())
				.commit();
		config_info.edit().putString("pan_target", et_pan_target.getText().toString())
				.commit();
		config_info.edit().putString("tilt_target", et_tilt_target.getText().toString())
				.commit();
		config_info.edit().putString("zoom_target", et_zoom_target.getText().toString())
				.commit();
	}

	/**
	 * Sends four commands in the fixed order slider, pan, tilt, zoom, with a 100 ms pause between
	 * them, then stores the typed targets.
	 */
	class SetOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			SharedPreferences config_info = getSharedPreferences(
					"route_target_info", 0);
			SharedPreferences config_info1 = getSharedPreferences("config_info",
					0);
			// All four targets are parsed before anything goes out; a field that is not a
			// number shows the parse error and nothing is sent or kept.
			try {
				for (EditText et : new EditText[] { et_slider_target, et_pan_target,
						et_tilt_target, et_zoom_target }) {
					Float.parseFloat(et.getText().toString());
				}
			} catch (NumberFormatException e) {
				Toast.makeText(RouteTarget.this, e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			// slider
			int slider_t =(int) (10 * Float.parseFloat(et_slider_target
					.getText().toString()));

			// This mode is read from the separate "config_info" preferences. Mode 2 triples the
			// slider value only, so 605 becomes 1815.
			int tem_slidermode = config_info1.getInt("slidermode", 1);
			if (tem_slidermode == 2) {
				slider_t = slider_t * 3;
			}

			// On the wire, a stored -1 becomes 0, so the direction field is always 1 or 0.
			int slider_dir = config_info.getInt("slider_target_dir", 1);
			if (slider_dir == -1) {
				slider_dir = 0;
			}
			// The command is a fixed prefix, then the setting index, the scaled target and the
			// direction: "60.5" forward gives "9#3#1#605#1". Pan, tilt and zoom use indexes 2, 3
			// and 4.
			String slider_msg = "9#3#1#" + slider_t + "#" + slider_dir;
			sendMessage(slider_msg);

			// The pauses run on the thread handling the click, so a full Set blocks for about 300
			// ms.
			delay(100);

			// pan
			int pan_t =(int) (10 * Float.parseFloat(et_pan_target.getText()
					.toString()));
			int pan_dir = config_info.getInt("pan_target_dir", 1);
			if (pan_dir == -1) {
				pan_dir = 0;
			}
			String pan_msg = "9#3#2#" + pan_t + "#" + pan_dir;
			sendMessage(pan_msg);

			delay(100);

			// tilt
			int tilt_t =(int) (10 * Float.parseFloat(et_tilt_target.getText()
					.toString()));
			int tilt_dir = config_info.getInt("tilt_target_dir", 1);
			if (tilt_dir == -1) {
				tilt_dir = 0;
			}
			String tilt_msg = "9#3#3#" + tilt_t + "#" + tilt_dir;
			sendMessage(tilt_msg);

			delay(100);
			
			// zoom
			int zoom_t =(int) (10 * Float.parseFloat(et_zoom_target.getText()
					.toString()));
			int zoom_dir = config_info.getInt("zoom_target_dir", 1);
			if (zoom_dir == -1) {
				zoom_dir = 0;
			}
			String zoom_msg = "9#3#4#" + zoom_t + "#" + zoom_dir;
			sendMessage(zoom_msg);

			// This runs even when sendMessage returned early because of the connection or login
			// check, so the typed targets are kept either way.
			saveSharePreference();
		}
	}

	class InitOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// A fixed command with no fields and no stored state; Preview below differs only in
			// its last number.
			sendMessage("9#2#11");

		}

	}

	class PreviewOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			sendMessage("9#2#12");

		}

	}

	/**
	 * Sleeps the calling thread. If interrupted, it prints the trace and returns early instead of
	 * propagating.
	 */
	private void delay(int ms) {
		try {
			Thread.currentThread();
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);

		return true;
	}

	/**
	 * Scan opens the device list and connects in onActivityResult; discoverable only asks the
	 * system. Other items return false and are left unhandled.
	 */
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
			// The service is fetched only once; later starts keep the existing reference.
			if (mChatService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// onResume() is also called when the ACTION_REQUEST_ENABLE activity
		// returns, so the service can be started here as well.
		if (mChatService != null) {
			// Start the service only from state 0
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	/**
	 * Takes the service from the application object instead of creating one, so the connection
	 * state is the one MyApp holds.
	 */
	private void setupChat() {
		myApp = (MyApp) getApplication();
		mChatService = myApp.getBTService();

	}

	private void ensureDiscoverable() {
		// Asks for 300 seconds of discoverability, but only when the adapter is not already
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
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != 3) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Checked after the state test, so with no connection the user sees only the not-connected
		// toast.
		if (!loginData.isLoginNow()) {

			Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to
			// write

				message =message+"@";

			// A '@' is appended before encoding, so "9#2#11" is written as the bytes of "9#2#11@"
			// in the platform default charset.
			byte[] send = message.getBytes();
			mChatService.write(send);
		}
	}

	/**
	 * The device address from the list screen is passed to the shared service's connect. A refused
	 * enable request closes this screen.
	 */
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
				// Closing here means no service was set up and no command can be sent.
				finish();
			}
		}
	}

}
