/*
 * Lets the user pick a paired Bluetooth device and opens an RFCOMM connection to it before the
 * telemetry screen starts. onCreate lists the bonded devices at once if Bluetooth is on; otherwise
 * it asks the system to switch Bluetooth on, and onActivityResult either lists them or ends the
 * screen. A tap turns the row's address into a device and connects a socket for the serial UUID.
 * Only when that connect succeeds does it start TelemetrieDataView. The device, UUID and socket
 * are set in the public static fields before that start, which is how the next screen receives
 * them.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Start screen: lists the paired devices and connects to the one tapped. The device, the UUID and
 * the connected socket are handed on to TelemetrieDataView through the static fields below;
 * TelemetrieDataView publishes the input stream it reads in mInStream.
 */
public class BluetoothChat extends Activity {

	/**
	 * Stays null until a row is tapped.
	 */
	public static BluetoothDevice mBluetoothDevice;
	/**
	 * The serial port profile, which the telemetry module offers.
	 */
	public static UUID mDeviceUUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Left connected when the next screen starts. After a failed connect it keeps pointing at the
	 * closed socket.
	 */
	public static BluetoothSocket mSocket;
	public static InputStream mInStream;

	/**
	 * Matched in onActivityResult to tell the answer to the enable request apart from other
	 * results.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mPairedDevices;

	private TextView Message0;
	private TextView Message1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Message0 = (TextView) findViewById(R.id.Message0);
		Message1 = (TextView) findViewById(R.id.Message1);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth. The return after finish()
		// keeps the list below from being wired to a missing adapter.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// showPairedDevices fills this adapter with entries of the form name, newline, address.
		mPairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.m_paired_devices);
		pairedListView.setAdapter(mPairedDevices);
		pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// An entry is "name\naddress"; the address is its last 17 characters.
				String info = mPairedDevices.getItem(position);
				// Example: "Modul B\n66:77:88:99:AA:BB" has length 25, so substring(8) yields the
				// address. Only the tail is read, so names of any length work.
				mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(info
						.substring(info.length() - 17));
				try {
					mSocket = mBluetoothDevice
							.createRfcommSocketToServiceRecord(mDeviceUUID);
					// connect() blocks on the UI thread until the link is up or fails.
					mSocket.connect();
				} catch (IOException e) {
					// A socket whose connect failed is closed, so none stays open.
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (IOException ce) {
						}
					}
					Toast.makeText(BluetoothChat.this, R.string.bt_connect_error,
							Toast.LENGTH_LONG).show();
					// Returning keeps the user on the list so another device can be tapped.
					return;
				}
				// Reached only after connect() has returned, so the next screen finds mSocket
				// connected.
				startActivity(new Intent(BluetoothChat.this,
						TelemetrieDataView.class));
			}
		});

		// The list is filled now, or later in onActivityResult once the user has answered the
		// enable request.
		if (mBluetoothAdapter.isEnabled()) {
			showPairedDevices();
		} else {
			startActivityForResult(new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				showPairedDevices();
			} else {
				// Any result other than RESULT_OK, a cancel included, ends the screen.
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	private void showPairedDevices() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// Devices are added in the order the bonded set iterates.
		for (BluetoothDevice device : pairedDevices) {
			mPairedDevices.add(device.getName() + "\n" + device.getAddress());
		}
		// With no bonded devices only Message0 changes, and Message1 keeps its layout text.
		if (pairedDevices.size() > 0) {
			Message0.setText(R.string.bt_coupled);
			Message1.setText(R.string.bt_select);
		} else {
			Message0.setText(R.string.bt_no_coupled);
		}
	}
}
