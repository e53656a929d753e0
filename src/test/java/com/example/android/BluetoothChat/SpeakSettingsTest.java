/*
 * Checks the speech settings screen that a long press on a row's speaker badge opens. Settings
 * belong to the data set shown on that row, not to the row itself. They are read from preferences
 * keys ending in the data set index and land in TelemetrieDataView's static arrays. Fields are
 * stored when the settings screen stops, while priority boxes, direction buttons and alarm boxes
 * act on each click. Helpers from TelemetrieDataViewTest build frames, feed them into the socket
 * and advance the main looper so the screen shows the data.
 */
package com.example.android.BluetoothChat;

import static com.example.android.BluetoothChat.TelemetrieDataViewTest.feed;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.frame;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.open;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.pass;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.prefs;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.put;
import static com.example.android.BluetoothChat.TelemetrieDataViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeakSettingsTest {

	/** Opens the speech settings as a long press on the speaker badge of a row does. */
	static ActivityController<SpeakSettings> settings(Activity screen, int badge) {
		// The long press records the start of SpeakSettings on the telemetry screen. The settings
		// activity is then built from that recorded intent.
		screen.findViewById(badge).performLongClick();
		return Robolectric.buildActivity(SpeakSettings.class, shadowOf(screen).getNextStartedActivity()).setup();
	}

	static CheckBox box(Activity settings, int id) {
		return (CheckBox) settings.findViewById(id);
	}

	/**
	 * Only the field changes here; the value is taken when the settings screen stops.
	 */
	static void type(Activity settings, int id, String text) {
		((TextView) settings.findViewById(id)).setText(text);
	}

	/** Data set 1 as 12.34 A. */
	static Activity screenWithAmperes() throws Exception {
		Activity screen = open().get();
		byte[] frame = frame();
		// Precision 2 with magnitude 1234 decodes to 12.34, and unit 2 shows as "A   ".
		put(frame, 1, false, 2, 2, false, 1234);
		feed(frame);
		// pass(100) lets the screen read and show the frame.
		pass(100);
		return screen;
	}

	@Test
	public void opensWithTheSettingsOfTheDataSetOnThatRow() throws Exception {
		// These keys end in index 1, so they describe data set 1 (Kanal 2), not data set 0.
		prefs().putBoolean("speakNameOn_1", false).putBoolean("speakAlarmOn_1", false).putBoolean("speakAlarmIntern_1", true)
				.putInt("speakOffset_1", 3).putInt("speakCycle_1", 7).putInt("speakPriority_1", 2)
				.putFloat("speakThreshold_1", 1.5f).putBoolean("thresholdMore_1", false)
				.putFloat("speakThresholdAlarm_1", -2.25f).commit();
		Activity screen = screenWithAmperes();
		// Moving row 1 down brings data set 1 onto row 1, so row 1's badge now opens data set 1's
		// settings.
		screen.findViewById(R.id.arrowDown_1).performClick();
		Activity settings = settings(screen, R.id.speakOff_Value1).get();
		assertEquals("Sprachausgabe Zeile 1: Kanal 2", text(settings, "Message0_ss"));
		assertFalse(box(settings, R.id.CheckBox_name).isChecked());
		assertTrue(box(settings, R.id.CheckBox_value).isChecked());
		assertFalse(box(settings, R.id.CheckBox_alarm).isChecked());
		assertTrue(box(settings, R.id.CheckBox_alarm_intern).isChecked());
		// Stored level 2 ticks the middle box. The boxes run opposite to the levels: prio1 is
		// level 3 and prio3 is level 1.
		assertTrue(box(settings, R.id.CheckBox_prio2).isChecked());
		assertFalse(box(settings, R.id.CheckBox_prio1).isChecked() || box(settings, R.id.CheckBox_prio3).isChecked());
		assertEquals("3", text(settings, "editOffset"));
		assertEquals("7", text(settings, "editCycle"));
		// The threshold 1.5 is shown with the two decimals of d2.
		assertEquals("1.50", text(settings, "editThreshold"));
		assertEquals("-2.25", text(settings, "editThresholdAlarm"));
		// The unit label comes from the decoded frame of that data set, padded as the data row
		// shows it.
		assertEquals("A   ", text(settings, "unitThreshold"));
		// thresholdMore false shows " < ". The alarm button keeps its default " > ".
		assertEquals(" < ", text(settings, "buttonSmallMore"));
		assertEquals(" > ", text(settings, "buttonSmallMoreAlarm"));

		// Where the formatter writes a decimal comma, as on a German device, the field still shows a '.'.
		DecimalFormatSymbols symbols = TelemetrieDataView.d2.getDecimalFormatSymbols();
		// d2 is a static formatter shared by every screen, so it is swapped here and restored in
		// finally so other tests keep their symbols.
		TelemetrieDataView.d2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMANY));
		try {
			// A second long press opens a new settings screen, which formats with the German
			// symbols.
			assertEquals("1.50", text(settings(screen, R.id.speakOff_Value1).get(), "editThreshold"));
		} finally {
			TelemetrieDataView.d2.setDecimalFormatSymbols(symbols);
		}
	}

	@Test
	public void leavingSavesTheFieldsAndMendsWrongValues() throws Exception {
		Activity screen = open().get();
		ActivityController<SpeakSettings> controller = settings(screen, R.id.speakOff_Value1);
		Activity settings = controller.get();
		// The name box starts ticked, so this click switches the name off.
		box(settings, R.id.CheckBox_name).performClick();
		type(settings, R.id.editOffset, "5");
		type(settings, R.id.editCycle, "7");
		type(settings, R.id.editThreshold, "12.5");
		type(settings, R.id.editThresholdAlarm, "-3");
		// Pausing and stopping stores the fields, and the test expects the settings screen to
		// finish itself.
		controller.pause().stop();
		assertTrue(settings.isFinishing());
		assertFalse(TelemetrieDataView.speakNameOn[0]);
		assertEquals(5, TelemetrieDataView.speakOffset[0]);
		assertEquals(7, TelemetrieDataView.speakCycle[0]);
		assertEquals(12.5f, TelemetrieDataView.speakThreshold[0], 0);
		assertEquals(-3f, TelemetrieDataView.speakThresholdAlarm[0], 0);

		controller = settings(screen, R.id.speakOff_Value1);
		// Unusable text falls back as follows: "x" and "" give offset and thresholds 0, and an
		// empty cycle gives 20.
		type(controller.get(), R.id.editOffset, "x");
		type(controller.get(), R.id.editCycle, "");
		type(controller.get(), R.id.editThreshold, "abc");
		type(controller.get(), R.id.editThresholdAlarm, "");
		controller.pause().stop();
		assertEquals(0, TelemetrieDataView.speakOffset[0]);
		assertEquals(20, TelemetrieDataView.speakCycle[0]);
		assertEquals(0f, TelemetrieDataView.speakThreshold[0], 0);
		assertEquals(0f, TelemetrieDataView.speakThresholdAlarm[0], 0);

		controller = settings(screen, R.id.speakOff_Value1);
		// A cycle of 0 is raised to 1.
		type(controller.get(), R.id.editCycle, "0");
		controller.pause().stop();
		assertEquals(1, TelemetrieDataView.speakCycle[0]);
	}

	@Test
	public void directionButtonsSwitchAtOnce() throws Exception {
		Activity settings = settings(open().get(), R.id.speakOff_Value1).get();
		// Each click flips the direction and stores it in thresholdMore at once. It starts as " >
		// " (true).
		settings.findViewById(R.id.buttonSmallMore).performClick();
		assertEquals(" < ", text(settings, "buttonSmallMore"));
		assertFalse(TelemetrieDataView.thresholdMore[0]);
		settings.findViewById(R.id.buttonSmallMore).performClick();
		assertEquals(" > ", text(settings, "buttonSmallMore"));
		assertTrue(TelemetrieDataView.thresholdMore[0]);
		settings.findViewById(R.id.buttonSmallMoreAlarm).performClick();
		assertEquals(" < ", text(settings, "buttonSmallMoreAlarm"));
		assertFalse(TelemetrieDataView.thresholdMoreAlarm[0]);
	}

	@Test
	public void priorityBoxesStoreTheirLevelWithOneTicked() throws Exception {
		Activity settings = settings(open().get(), R.id.speakOff_Value1).get();
		// Ticking prio1 stores level 3 for data set 0, and prio_hi then holds that data set's
		// index 0.
		box(settings, R.id.CheckBox_prio1).performClick();
		assertEquals(3, TelemetrieDataView.speakPriority[0]);
		assertEquals(0, TelemetrieDataView.prio_hi);
		// Ticking prio3 unticks prio1 and stores level 1. prio_hi becomes 28, one past the last of
		// the 28 data set indices, and prio_lo holds 0.
		box(settings, R.id.CheckBox_prio3).performClick();
		assertEquals(1, TelemetrieDataView.speakPriority[0]);
		assertFalse(box(settings, R.id.CheckBox_prio1).isChecked());
		assertEquals(28, TelemetrieDataView.prio_hi);
		assertEquals(0, TelemetrieDataView.prio_lo);
		// Clicking the ticked box again unticks it and stores level 0.
		box(settings, R.id.CheckBox_prio3).performClick();
		assertEquals(0, TelemetrieDataView.speakPriority[0]);
		assertFalse(box(settings, R.id.CheckBox_prio3).isChecked());
	}

	@Test
	public void aLevelThatAnotherDataSetHoldsAsks() throws Exception {
		// Data set 1 holds level 3 before the screen opens.
		prefs().putInt("speakPriority_1", 3).commit();
		Activity screen = screenWithAmperes();
		// No rows have moved, so row 3 shows data set 2.
		Activity settings = settings(screen, R.id.speakOff_Value3).get();
		box(settings, R.id.CheckBox_prio1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the current holder by name, value and unit label: Kanal 2, 12.34 and
		// "A   ".
		assertEquals("Die Priorität Hoch hat schon Kanal 2 12.34 A   . Soll die neue Wahl sie bekommen?",
				shadowOf(dialog).getMessage().toString());
		// Yes gives level 3 to data set 2 and takes it from data set 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// pass(0) runs work already posted to the main looper without advancing the clock.
		pass(0);
		assertEquals(3, TelemetrieDataView.speakPriority[2]);
		assertEquals(0, TelemetrieDataView.speakPriority[1]);
		// The high priority row is the one that holds it now, not the row cleared or restored.
		assertEquals(2, TelemetrieDataView.prio_hi);

		// Row 1 shows data set 0, which now asks for the level that data set 2 holds.
		settings = settings(screen, R.id.speakOff_Value1).get();
		box(settings, R.id.CheckBox_prio1).performClick();
		// No keeps data set 2's level and leaves data set 0 at level 0 with its box unticked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(0);
		assertEquals(0, TelemetrieDataView.speakPriority[0]);
		assertFalse(box(settings, R.id.CheckBox_prio1).isChecked());
		assertEquals(3, TelemetrieDataView.speakPriority[2]);
		assertEquals(2, TelemetrieDataView.prio_hi);
	}

	@Test
	public void alarmAndInternalAlarmExcludeEachOther() throws Exception {
		Activity settings = settings(open().get(), R.id.speakOff_Value1).get();
		// Ticking the internal alarm clears the alarm box.
		box(settings, R.id.CheckBox_alarm_intern).performClick();
		assertFalse(box(settings, R.id.CheckBox_alarm).isChecked());
		// Ticking the alarm clears the internal alarm and hides the alarm threshold field and its
		// direction button.
		box(settings, R.id.CheckBox_alarm).performClick();
		assertFalse(box(settings, R.id.CheckBox_alarm_intern).isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.editThresholdAlarm).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.buttonSmallMoreAlarm).getVisibility());
		// Ticking the internal alarm again shows the threshold field and its unit again.
		box(settings, R.id.CheckBox_alarm_intern).performClick();
		assertFalse(box(settings, R.id.CheckBox_alarm).isChecked());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.editThresholdAlarm).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.unitThresholdAlarm).getVisibility());
	}
}
