/*
 * Runs the telemetry screen against a shadow Bluetooth socket. open() sets BluetoothChat's static
 * fields as a tap in its list would and starts the screen. feed() writes bytes into the socket's
 * input, and pass() advances the main looper so reading, redrawing, the time counter and speech
 * timers run. A frame is three 0xFF bytes followed by 28 data sets of three bytes, built with
 * frame() and put(). The screen keeps rows, speech switches and settings in static arrays and
 * preferences, so tests set or wipe those statics themselves.
 */
package com.example.android.BluetoothChat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelemetrieDataViewTest {

	/** Sets BluetoothChat's fields as a tap in its list does, then starts the telemetry screen. */
	static ActivityController<TelemetrieDataView> open() throws IOException {
		BluetoothChat.mBluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		BluetoothChat.mSocket = BluetoothChat.mBluetoothDevice
				.createRfcommSocketToServiceRecord(BluetoothChat.mDeviceUUID);
		// Connected here, as BluetoothChat leaves it, before the screen starts reading.
		BluetoothChat.mSocket.connect();
		// No intent is passed; the screen takes the device and socket from BluetoothChat's static
		// fields.
		return Robolectric.buildActivity(TelemetrieDataView.class).setup();
	}

	static SharedPreferences.Editor prefs() {
		// Opens the same preferences file the screen loads, so a test commits its settings before
		// open().
		return RuntimeEnvironment.getApplication().getSharedPreferences(TelemetrieDataView.PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	/** Three 0xFF and 28 data sets of value 0. */
	static byte[] frame() {
		// 87 bytes are 3 marker bytes plus 28 × 3 data bytes.
		byte[] frame = new byte[87];
		frame[0] = frame[1] = frame[2] = (byte) 0xFF;
		return frame;
	}

	/** Data set n: alarm bit, precision and unit in its first byte, sign and magnitude in the others. */
	static void put(byte[] frame, int n, boolean alarm, int precision, int unit, boolean negative, int magnitude) {
		// Example from volts(): unit 1 and precision 1 give (1 << 4) | (1 << 1) = 0x12, followed
		// by 0x00 and 125. That decodes to 12.5 V.
		frame[3 + 3 * n] = (byte) (unit << 4 | precision << 1 | (alarm ? 1 : 0));
		// The top bit is the sign; the lower bits take the magnitude from bit 8 up.
		frame[4 + 3 * n] = (byte) ((negative ? 0x80 : 0) | magnitude >> 8);
		frame[5 + 3 * n] = (byte) magnitude;
	}

	static void feed(byte[] bytes) throws IOException {
		// Bytes written to the feeder become readable from the socket's input stream.
		shadowOf(BluetoothChat.mSocket).getInputStreamFeeder().write(bytes);
	}

	static void pass(long millis) {
		// Runs every main looper task due within that time while advancing the shadow clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static TextView view(Activity activity, String name) {
		// Resolves ids by name, so rows 1 to 28 can be reached by building the name.
		return (TextView) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	static String text(Activity activity, String name) {
		return view(activity, name).getText().toString();
	}

	static ShadowTextToSpeech speech() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	/** Data set 0 as 12.5 V, the others 0. */
	static byte[] volts() {
		byte[] frame = frame();
		put(frame, 0, false, 1, 1, false, 125);
		return frame;
	}

	@Test
	public void showsADecodedFrameWithCountAndTime() throws Exception {
		Activity screen = open().get();
		feed(volts());
		pass(100);
		assertEquals(" Kanal 1", text(screen, "data_name_1"));
		assertEquals("12.5", text(screen, "data_value_1"));
		assertEquals(" V   ", text(screen, "data_unit_1"));
		// The count is 1 and the time 00:00:00 right after the first frame.
		assertEquals("Zeit 00:00:00 Datensätze 1", text(screen, "Message1_dv"));
		// 3,661,000 ms is 1 h 1 min 1 s, shown as 01:01:01. The count stays 1 because no further
		// frame arrives.
		pass(3661000);
		assertEquals("Zeit 01:01:01 Datensätze 1", text(screen, "Message1_dv"));
	}

	@Test
	public void decodesSignPrecisionUnitAndAlarmIntoValueAndColour() throws Exception {
		Activity screen = open().get();
		byte[] frame = frame();
		// Data set 2 is shown on row 3, since rows count from 1: negative, precision 0, magnitude
		// 5, so "-5".
		put(frame, 2, false, 0, 0, true, 5);
		put(frame, 12, false, 0, 0, true, 16383);
		// Precision 2 turns 1234 into 12.34, and precision 3 turns it into 1.234.
		put(frame, 3, false, 2, 0, false, 1234);
		put(frame, 4, false, 3, 0, false, 1234);
		put(frame, 5, false, 5, 0, false, 7);
		// The alarm bit turns the value red, and unit 14 shows as " mbar".
		put(frame, 6, true, 0, 14, false, 1);
		feed(frame);
		pass(100);
		assertEquals("-5", text(screen, "data_value_3"));
		assertEquals("-1", text(screen, "data_value_13"));
		assertEquals("12.34", text(screen, "data_value_4"));
		assertEquals("1.234", text(screen, "data_value_5"));
		assertEquals("7", text(screen, "data_value_6"));
		assertEquals(" mbar", text(screen, "data_unit_7"));
		assertEquals(Color.RED, view(screen, "data_value_7").getCurrentTextColor());
		assertEquals(Color.YELLOW, view(screen, "data_value_2").getCurrentTextColor());
		assertEquals(Color.YELLOW, view(screen, "data_value_9").getCurrentTextColor());
		assertEquals(Color.WHITE, view(screen, "data_value_1").getCurrentTextColor());
	}

	@Test
	public void findsTheFrameBehindJunkAndWaitsForAllOfIt() throws Exception {
		Activity screen = open().get();
		byte[] frame = volts();
		// Only two 0xFF bytes, so the junk is not taken as a frame start.
		feed(new byte[] { 1, (byte) 0xFF, (byte) 0xFF, 2 });
		// 86 - 4 = 82 bytes, which leaves the frame short: nothing is decoded and the count stays
		// 0.
		feed(Arrays.copyOf(frame, 86 - 4));
		pass(100);
		assertEquals("0", text(screen, "data_value_1"));
		assertTrue(text(screen, "Message1_dv").endsWith(" 0"));
		// The remaining 5 bytes complete the frame, which is then decoded and counted.
		feed(Arrays.copyOfRange(frame, 86 - 4, 87));
		pass(100);
		assertEquals("12.5", text(screen, "data_value_1"));
		assertTrue(text(screen, "Message1_dv").endsWith(" 1"));

		// Found so late that fewer than 84 bytes follow: that frame is not decoded.
		feed(new byte[] { 1, 2, 3, 4, 5 });
		// Those 83 bytes are the 3 markers and only 80 data bytes.
		feed(Arrays.copyOf(frame(), 83));
		pass(100);
		assertEquals("12.5", text(screen, "data_value_1"));
		assertTrue(text(screen, "Message1_dv").endsWith(" 1"));
	}

	@Test
	public void stopClosesTheStreamAndStartReadsOnFromANewConnection() throws Exception {
		Activity screen = open().get();
		// Stop turns the button to "Start", freezes the counter line while time passes, and closes
		// the stream published in mInStream.
		view(screen, "start_stop_button").performClick();
		assertEquals("Start", text(screen, "start_stop_button"));
		String line = text(screen, "Message1_dv");
		pass(2000);
		assertEquals(line, text(screen, "Message1_dv"));
		try {
			BluetoothChat.mInStream.read();
			fail("stream still open");
		} catch (IOException closed) {
		}

		ShadowBluetoothDevice.reset(); // the device hands out a new socket, as a real one does
		// Start connects again, and count and time restart with the first frame.
		view(screen, "start_stop_button").performClick();
		assertEquals("Stop", text(screen, "start_stop_button"));
		feed(volts());
		pass(100);
		assertEquals("12.5", text(screen, "data_value_1"));
		assertEquals("Zeit 00:00:00 Datensätze 1", text(screen, "Message1_dv"));
	}

	@Test
	@Config(shadows = ShadowUnavailableDevice.class)
	public void aFailedReconnectSaysSoAndOffersStartAgain() throws Exception {
		Activity screen = open().get();
		view(screen, "start_stop_button").performClick();
		// The device hands out this same closed socket again, so the next Start's connect fails.
		BluetoothChat.mSocket.close();
		view(screen, "start_stop_button").performClick();
		// A failed reconnect shows a toast starting "Verbindungsfehler!" and leaves the button on
		// "Start".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Verbindungsfehler!"));
		assertEquals("Start", text(screen, "start_stop_button"));

		// Cleared so the next check cannot see the toast above.
		ShadowToast.reset();
		ShadowUnavailableDevice.off = true; // no socket can be made, as with Bluetooth switched off
		try {
			view(screen, "start_stop_button").performClick();
		} finally {
			// Reset in finally so later code in this test gets sockets again.
			ShadowUnavailableDevice.off = false;
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Verbindungsfehler!"));
		assertEquals("Start", text(screen, "start_stop_button"));
	}

	/** A device that makes no socket while off is set. */
	@Implements(BluetoothDevice.class)
	public static class ShadowUnavailableDevice extends ShadowBluetoothDevice {
		/**
		 * Static so the test can switch it without a handle on the shadow instance.
		 */
		static boolean off;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// While off is set, socket creation throws as an unavailable adapter would; otherwise
			// the usual shadow socket is returned.
			if (off)
				throw new IOException("Bluetooth aus");
			return super.createRfcommSocketToServiceRecord(uuid);
		}
	}

	@Test
	public void switchesBetweenBigAndSmallView() throws Exception {
		Activity screen = open().get();
		// The small view labels the button "Groß", hides the names and uses 18 px values. The big
		// view labels it "Klein", shows the arrows and uses 60 px values.
		view(screen, "big_small_button").performClick();
		assertEquals("Groß", text(screen, "big_small_button"));
		assertEquals(View.GONE, view(screen, "data_name_1").getVisibility());
		assertEquals(18f, view(screen, "data_value_3").getTextSize(), 0.1f);
		view(screen, "big_small_button").performClick();
		assertEquals("Klein", text(screen, "big_small_button"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.arrowDown_3).getVisibility());
		assertEquals(60f, view(screen, "data_value_3").getTextSize(), 0.1f);
	}

	@Test
	public void speakerBadgesSwitchSpeechOfTheirRow() throws Exception {
		Activity screen = open().get();
		// Clicking the off badge swaps it for the on badge and sets speakOn for data set 2.
		screen.findViewById(R.id.speakOff_Value3).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.speakOn_Value3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.speakOff_Value3).getVisibility());
		assertTrue(TelemetrieDataView.speakOn[2]);
		screen.findViewById(R.id.speakOn_Value3).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.speakOff_Value3).getVisibility());
		assertTrue(!TelemetrieDataView.speakOn[2]);
	}

	@Test
	public void arrowsMoveRows() throws Exception {
		Activity screen = open().get();
		feed(volts());
		pass(100);
		// Moving row 1 down swaps rows 1 and 2, and the value moves with its data set.
		screen.findViewById(R.id.arrowDown_1).performClick();
		assertEquals(" Kanal 2", text(screen, "data_name_1"));
		assertEquals(" Kanal 1", text(screen, "data_name_2"));
		assertEquals("12.5", text(screen, "data_value_2"));
		screen.findViewById(R.id.arrowUp_2).performClick();
		// Up on row 2 restores the order, and up on row 28 swaps the last two rows.
		screen.findViewById(R.id.arrowUp_28).performClick();
		assertEquals(" Kanal 1", text(screen, "data_name_1"));
		assertEquals(" Kanal 28", text(screen, "data_name_27"));
		assertEquals(" Kanal 27", text(screen, "data_name_28"));
	}

	@Test
	public void aLongPressOnASpeakerOpensTheSettingsOfThatRow() throws Exception {
		Activity screen = open().get();
		// speakSetting records the pressed row as 5, counted from 1.
		screen.findViewById(R.id.speakOff_Value5).performLongClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpeakSettings.class.getName(), next.getComponent().getClassName());
		assertEquals(5, TelemetrieDataView.speakSetting);
	}

	@Test
	public void aRowIsSpokenEveryCycle() throws Exception {
		Activity screen = open().get();
		screen.findViewById(R.id.speakOff_Value1).performClick();
		feed(volts());
		// With the default 10 s cycle nothing is spoken at 9.8 s. The first phrase comes by 9.9 s
		// and a second by 19.9 s.
		pass(9800);
		assertTrue(speech().getSpokenTextList().isEmpty());
		pass(100);
		assertEquals(Arrays.asList(" Kanal 1 12.5 Volt"), speech().getSpokenTextList());
		pass(10000);
		assertEquals(2, speech().getSpokenTextList().size());
	}

	@Test
	public void speechFollowsSwitchesThresholdsAndAlarms() throws Exception {
		// Data set 0 drops its name. Data set 1 needs a value above 20 and data set 2 a value
		// below 20. Data set 2 drops its value. Data set 4 ignores its alarm bit. Data set 5
		// raises an internal alarm above 10.
		prefs().putBoolean("speakNameOn_0", false)
				.putFloat("speakThreshold_1", 20)
				.putFloat("speakThreshold_2", 20).putBoolean("thresholdMore_2", false).putBoolean("speakValueOn_2", false)
				.putBoolean("speakAlarmOn_4", false)
				.putBoolean("speakAlarmIntern_5", true).putFloat("speakThresholdAlarm_5", 10).commit();
		Activity screen = open().get();
		byte[] frame = frame();
		for (int n = 0; n <= 5; n++) {
			// Data sets 3 and 4 carry the alarm bit. All six read 12.5 V and get speech switched
			// on by their badge clicks.
			put(frame, n, n == 3 || n == 4, 1, 1, false, 125);
			screen.findViewById(screen.getResources().getIdentifier("speakOff_Value" + (n + 1), "id", screen.getPackageName())).performClick();
		}
		feed(frame);
		// No vibration by 12.5 s. By 15 s the phrases come in data set order without data set 1,
		// since 12.5 is not above 20, and a 500 ms vibration follows.
		pass(12500);
		assertEquals(0, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
		pass(2500);
		assertEquals(Arrays.asList("12.5 Volt", " Kanal 3  Volt", "Alarm Kanal 4 12.5 Volt", " Kanal 5 12.5 Volt",
				"Alarm Kanal 6 12.5 Volt"), speech().getSpokenTextList());
		assertEquals(500, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void thePriorityFollowsItsDataSetWhenRowsMove() throws Exception {
		// Data set 0 holds level 3, and data sets 0 and 1 both speak every second.
		prefs().putInt("speakPriority_0", 3).putInt("speakCycle_0", 1).putInt("speakCycle_1", 1).commit();
		Activity screen = open().get();
		screen.findViewById(R.id.speakOff_Value1).performClick();
		screen.findViewById(R.id.speakOff_Value2).performClick();
		// After the move data set 0 sits on row 2, yet within one second only it is spoken, so the
		// priority follows the data set.
		screen.findViewById(R.id.arrowDown_1).performClick();
		feed(volts());
		pass(1000);
		assertEquals(Arrays.asList(" Kanal 1 12.5 Volt"), speech().getSpokenTextList());
	}

	@Test
	public void leavingStopsReadingAndShutsSpeechDown() throws Exception {
		ActivityController<TelemetrieDataView> controller = open();
		pass(100);
		String line = text(controller.get(), "Message1_dv");
		// Destroying stops updates, shuts speech down and closes the stream.
		controller.pause().stop().destroy();
		pass(2000);
		assertEquals(line, text(controller.get(), "Message1_dv"));
		assertTrue(speech().isShutdown());
		try {
			BluetoothChat.mInStream.read();
			fail("stream still open");
		} catch (IOException closed) {
		}
	}

	@Test
	public void rowOrderSpeakersAndSettingsSurviveARestart() throws Exception {
		ActivityController<TelemetrieDataView> controller = open();
		Activity screen = controller.get();
		screen.findViewById(R.id.arrowDown_1).performClick();
		screen.findViewById(R.id.speakOff_Value3).performClick();
		screen.findViewById(R.id.speakOff_Value3).performLongClick();
		controller.pause().stop();
		ActivityController<SpeakSettings> settings = Robolectric.buildActivity(SpeakSettings.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		((TextView) settings.get().findViewById(R.id.editCycle)).setText("7");
		settings.pause().stop();
		// The settings screen stored the cycle of 7. The telemetry screen then runs through
		// restart, resume and destroy before the statics are wiped.
		controller.restart().resume().pause().stop().destroy();

		// Statics are wiped so the values below can only come back from saved preferences.
		Arrays.fill(TelemetrieDataView.valuePosition, 0);
		Arrays.fill(TelemetrieDataView.speakOn, false);
		Arrays.fill(TelemetrieDataView.speakCycle, 99);
		Activity again = open().get();
		assertEquals(" Kanal 2", text(again, "data_name_1"));
		assertEquals(" Kanal 1", text(again, "data_name_2"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.speakOn_Value3).getVisibility());
		assertEquals(7, TelemetrieDataView.speakCycle[2]);
		// Data set 0 was not edited and returns with the default cycle of 10.
		assertEquals(10, TelemetrieDataView.speakCycle[0]);
		// The first two entries are swapped, matching the moved rows.
		assertArrayEquals(new int[] { 1, 0, 2 }, Arrays.copyOf(TelemetrieDataView.valuePosition, 3));
	}
}
