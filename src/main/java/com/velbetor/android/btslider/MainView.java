package com.velbetor.android.btslider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's start: puts the shared login, trace and mode 2 data and the Bluetooth service into
 * MyApp, shows the connection state and opens the other screens.
 */
public class MainView extends Activity {

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// Shows the connection state
	private TextView mTitle = null;
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mTitle = (TextView) findViewById(R.id.title_right_text);

		// 建立全局变量实例
		myApp = (MyApp) getApplication();
		myApp.setLoginData(new LoginData());
		myApp.setTraceData(new TraceData());
		myApp.setMode2Data(new Mode2Data());
		myApp.setBTService(new BluetoothChatService(this, mHandler));

		findViewById(R.id.devicebutton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(MainView.this,
								DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
					}
				});
		opens(R.id.mode1, Mode1view.class);
		opens(R.id.mode2, Mode2monitor.class);
		opens(R.id.mode3, Mode3view.class);
		opens(R.id.config1, Config1View.class);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** The button with this id opens the screen. */
	private void opens(int id, final Class<? extends Activity> screen) {
		findViewById(id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainView.this, screen));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.scan:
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
			startActivityForResult(new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else if (mChatService == null) {
			setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Only if the state is none, do we know that we haven't started already
		if (mChatService != null
				&& mChatService.getState() == BluetoothChatService.STATE_NONE) {
			mChatService.start();
		}
	}

	private void setupChat() {
		mChatService = myApp.getBTService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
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

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Mode1view.MESSAGE_STATE_CHANGE:
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					mTitle.setText(getString(R.string.title_connected_to,
							mConnectedDeviceName));
				} else if (msg.arg1 == BluetoothChatService.STATE_CONNECTING) {
					mTitle.setText(R.string.title_connecting);
				} else {
					mTitle.setText(R.string.title_not_connected);
				}
				break;
			case Mode1view.MESSAGE_DEVICE_NAME:
				mConnectedDeviceName = msg.getData().getString(Mode1view.DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				break;
			case Mode1view.MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(Mode1view.TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				setupChat();
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
