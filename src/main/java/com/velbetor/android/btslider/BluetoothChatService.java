package com.velbetor.android.btslider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The one link to the slider, shared by every screen through MyApp: it listens for an incoming
 * RFCOMM connection, connects to a picked device, and reads and writes the connected socket on
 * threads of its own. Changes and data go to the Handler with the screens' message numbers.
 */
public class BluetoothChatService {

	// Name and UUID (the serial port profile) of the listening service record
	private static final String NAME = "BTSlider";
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Connection states, as the screens test them
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(Mode1view.MESSAGE_STATE_CHANGE, state, -1)
				.sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Ends any connection and listens for an incoming one (state 1). */
	public synchronized void start() {
		cancelLinks();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the device on a background thread (state 2). */
	public synchronized void connect(BluetoothDevice device) {
		cancelLinks();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device) {
		// Only one connection at a time, so listening ends
		cancelAll();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		sendText(Mode1view.MESSAGE_DEVICE_NAME, Mode1view.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	/** Closes every socket and ends every thread (state 0). */
	public synchronized void stop() {
		cancelAll();
		setState(STATE_NONE);
	}

	/** Writes to the connected socket; nothing is written unless connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelLinks() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Ends the links and listening too. */
	private void cancelAll() {
		cancelLinks();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	/**
	 * Tells a failed or lost connection and listens again, unless the thread was cancelled on
	 * purpose (by stop, start or a newer connect).
	 */
	private synchronized void linkFailed(Thread thread, String text) {
		if (thread != mConnectThread && thread != mConnectedThread)
			return;
		sendText(Mode1view.MESSAGE_TOAST, Mode1view.TOAST, text);
		start();
	}

	/** Sends the Handler one text under its key. */
	private void sendText(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private static void close(java.io.Closeable socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	/** Waits for an incoming connection until one is accepted or it is cancelled. */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket;

		public void run() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME,
						MY_UUID);
				while (BluetoothChatService.this.getState() != STATE_CONNECTED) {
					BluetoothSocket socket = mmServerSocket.accept();
					synchronized (BluetoothChatService.this) {
						if (mAcceptThread != this) {
							close(socket);
							return;
						}
						connected(socket, socket.getRemoteDevice());
					}
				}
			} catch (IOException e) {
				// Cancelled, or Bluetooth can't listen
			}
		}

		void cancel() {
			// Under Robolectric close() alone doesn't unblock accept()
			interrupt();
			close(mmServerSocket);
		}
	}

	/** Opens an outgoing connection to one device. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
				// Discovery slows a connection down
				mAdapter.cancelDiscovery();
				mmSocket.connect();
			} catch (IOException e) {
				close(mmSocket);
				linkFailed(this, "Unable to connect device");
				return;
			}
			synchronized (BluetoothChatService.this) {
				if (mConnectThread != this) {
					close(mmSocket);
					return;
				}
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}

	/** Reads the connected socket and writes to it. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			try {
				while ((bytes = mmInStream.read(buffer)) >= 0) {
					mHandler.obtainMessage(Mode1view.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
			}
			linkFailed(this, "Device connection was lost");
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mHandler.obtainMessage(Mode1view.MESSAGE_WRITE, -1, -1, buffer)
						.sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}
}
