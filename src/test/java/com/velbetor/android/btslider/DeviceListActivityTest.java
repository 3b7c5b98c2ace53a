/*
 * Checks DeviceListActivity opened from MainView: the paired device is listed, a scan adds a found
 * device, and tapping a row returns its address. With no paired devices the placeholder row
 * returns nothing. A third test reaches the list from Config1View's menu, picks a device and
 * expects the shared service to end up connected, and expects the discoverable item to start the
 * discoverable request.
 */
package com.velbetor.android.btslider;

import static com.velbetor.android.btslider.BluetoothChatService.STATE_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	private final Slider slider = new Slider();

	@Test
	public void listsPairedAndFoundDevicesAndReturnsThePickedOne() throws Exception {
		DeviceListActivity list = Slider.open(slider.main.get(), R.id.devicebutton);
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		ListView found = (ListView) list.findViewById(R.id.new_devices);
		assertEquals("Slider\n" + Slider.ADDRESS, paired.getAdapter().getItem(0));

		list.findViewById(R.id.button_scan).performClick();
		// doDiscovery sets this title when the scan button is clicked.
		assertEquals("scanning for devices…", list.getTitle().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_new_devices).getVisibility());
		BluetoothDevice other = slider.adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(other).setName("Other");
		// The receiver skips bonded devices, so the found list gaining this row shows the new
		// device counts as unbonded.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(
				BluetoothDevice.EXTRA_DEVICE, other));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Idling the main looper delivers both broadcasts before the lists are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Other\n66:77:88:99:AA:BB", found.getAdapter().getItem(0));
		assertEquals("Select a device to connect", list.getTitle().toString());

		// The listener takes the row's last 17 chars as the address, here all of Slider.ADDRESS
		// after the newline.
		shadowOf(paired).performItemClick(0);
		ShadowActivity shadow = shadowOf(list);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(Slider.ADDRESS, shadow.getResultIntent()
				.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void withNonePairedItSaysSoAndReturnsNothing() {
		shadowOf(slider.adapter).setBondedDevices(new java.util.HashSet<>());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals("No devices have been paired", paired.getAdapter().getItem(0));
		// The placeholder row has no newline, so the click returns early and the RESULT_CANCELED
		// set in onCreate stays.
		shadowOf(paired).performItemClick(0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void menuScanConnectsAndDiscoverableAsks() throws Exception {
		Config1View config = Slider.open(slider.main.get(), R.id.config1);
		shadowOf(config).clickMenuItem(R.id.scan);
		slider.pick(config);
		assertEquals(STATE_CONNECTED, slider.app().getBTService().getState());

		shadowOf(config).clickMenuItem(R.id.discoverable);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(config).getNextStartedActivity().getAction());
	}
}
