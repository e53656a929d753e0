/*
 * Runs the start screen under Robolectric through its outcomes: listing paired devices and opening
 * the telemetry screen for the tapped one, no Bluetooth support, a refused request to switch
 * Bluetooth on, and a connect that fails. Before each test, pairTwoDevices bonds two shadow
 * devices in a fixed order and switches the adapter on. launch() finds the activity through the
 * package's launcher intent instead of naming the class. So these tests pass only if the launcher
 * intent leads to this screen.
 */
package com.example.android.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen, started from the launcher intent as the system starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothChatTest {

	/**
	 * Kept so tests can check or break the device behind the second row.
	 */
	private BluetoothDevice second;

	@Before
	public void pairTwoDevices() {
		BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(first).setName("Modul A");
		second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(second).setName("Modul B");
		// A LinkedHashSet keeps insertion order, so row 0 is Modul A and row 1 is Modul B.
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
		bonded.add(first);
		bonded.add(second);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		// Enabled so onCreate lists the devices at once. refusingToSwitchBluetoothOnEnds switches
		// it off again before launching.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts the activity that the launcher intent names. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.android.BluetoothChat");
		// The launcher intent's component names the start activity. Class.forName loads that
		// class, and asSubclass throws if it is not an Activity.
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so onCreate has filled the list before a
		// test reads it.
		return Robolectric.buildActivity(start, launcher).setup();
	}

	@Test
	public void listsPairedDevicesAndOpensTelemetryForTheOneTapped() throws Exception {
		Activity start = launch().get();
		ListView list = (ListView) start.findViewById(R.id.m_paired_devices);
		// Two bonded devices give two rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Modul A\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		assertEquals("Gekoppelte Geräte:", ((TextView) start.findViewById(R.id.Message0)).getText().toString());

		// Position 1 is Modul B, and the last 17 characters of its entry give 66:77:88:99:AA:BB.
		shadowOf(list).performItemClick(1);

		// Robolectric records the started intent without running the activity, so the telemetry
		// screen is built by hand from that intent below.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(TelemetrieDataView.class.getName(), next.getComponent().getClassName());
		assertEquals(second.getAddress(), BluetoothChat.mBluetoothDevice.getAddress());
		// The telemetry screen reads the device from BluetoothChat's static field, which the tap
		// has just set, so its header ends with that address.
		Activity telemetry = Robolectric.buildActivity(TelemetrieDataView.class, next).setup().get();
		assertTrue(((TextView) telemetry.findViewById(R.id.Message0_dv)).getText().toString()
				.endsWith("66:77:88:99:AA:BB"));
	}

	@Test
	public void withoutBluetoothItSaysSoAndEnds() throws Exception {
		// Without Bluetooth support the shadow returns no default adapter, which takes onCreate's
		// null branch.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Activity start = launch().get();
		assertEquals(start.getString(R.string.bt_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}

	@Test
	public void refusingToSwitchBluetoothOnEnds() throws Exception {
		// Overrides the enabled state from pairTwoDevices, so onCreate asks for Bluetooth instead
		// of listing.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity start = launch().get();
		// The enable request is recorded, not shown, and its intent carries ACTION_REQUEST_ENABLE.
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		// Answering the recorded request with RESULT_CANCELED delivers it to onActivityResult
		// under the REQUEST_ENABLE_BT code.
		shadowOf(start).receiveResult(request, Activity.RESULT_CANCELED, null);

		assertEquals(start.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aFailedConnectStaysOnTheList() throws Exception {
		Activity start = launch().get();
		// The shadow hands every device the same socket; a closed one fails to connect.
		second.createRfcommSocketToServiceRecord(BluetoothChat.mDeviceUUID).close();
		// Giving the shared socket a connect exception makes the tap's connect() throw, so the
		// catch branch runs.
		shadowOf(second.createRfcommSocketToServiceRecord(BluetoothChat.mDeviceUUID))
				.setConnectException(new IOException("kein Modul"));

		shadowOf((ListView) start.findViewById(R.id.m_paired_devices)).performItemClick(1);

		assertEquals(start.getString(R.string.bt_connect_error), ShadowToast.getTextOfLatestToast());
		// No intent is recorded, because the catch returns before startActivity.
		assertNull(shadowOf(start).getNextStartedActivity());
		// The screen stays open for another tap.
		assertTrue(!start.isFinishing());
	}
}
