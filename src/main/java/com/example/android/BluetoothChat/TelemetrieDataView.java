/*
 * Displays 28 values decoded from binary frames read over a Bluetooth RFCOMM socket, lets the user
 * reorder them, and reads chosen ones aloud. onCreate restores settings from SharedPreferences,
 * binds the views and posts mUpdate, which reposts itself about every 100 ms on the main thread.
 * Each run searches BluetoothChat.mInStream for three 0xFF bytes and reads an 84-byte frame into
 * buffer; calcTeleData decodes it into static per data set arrays, and showTeleData paints them.
 * valuePosition maps display rows to data sets, so row state (views, speakOn, speakRequest, the
 * priority rows) and data set state (values, alarm and speech settings) must be indexed
 * accordingly. Once per second testSpeakData starts at most one utterance through speakData,
 * favouring the rows chosen in onStart, and onStop saves the settings back.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Implements TextToSpeech.OnInitListener so that it can pass itself as the listener when the
 * speech engine is created in onCreate.
 */
public class TelemetrieDataView extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * True while rows 1 to 3 are shown at full size with names, units and arrows; it is flipped
	 * together with the caption of big_small_button.
	 */
	private boolean bigView;

	private int i = 0;
	private int frameCount = 0;
	private int bytesRead = 0;

	/**
	 * Ticks of mUpdate since reading last started; one tick is planned every 100 ms, so ten ticks
	 * make one step of seconds.
	 */
	private long timerCnt;
	/**
	 * Approximate seconds since reading started, derived from timerCnt; it drives the status clock
	 * and the speech cycles in testSpeakData.
	 */
	private int seconds;

	/**
	 * Set when creating or connecting the socket still fails after one retry, in the start branch
	 * of the start/stop button.
	 */
	private boolean error;
	/**
	 * True while the read loop is meant to run; the start/stop button picks its branch from this
	 * flag.
	 */
	private boolean readData;
	/**
	 * Stays false until the first complete frame is decoded, so no speech is attempted while the
	 * arrays still hold their initial values.
	 */
	private boolean readDataOk;
	private boolean startRead;
	/**
	 * startTime is the planned time of the next tick in milliseconds, advanced by exactly 100 per
	 * tick; istTime is the clock reading taken when the delay is computed.
	 */
	private long istTime;
	private long startTime;

	/**
	 * Created in onCreate on the main thread, so mUpdate, and with it all reading, decoding and
	 * view updates, runs on that thread.
	 */
	private Handler mHandler;

	/**
	 * Per data set: the alarm flag carried in bit 0 of the header byte of its triple in the frame.
	 */
	private boolean[] data_alarm = new boolean[28];
	/**
	 * Per data set: true when the decoded value lies beyond speakThresholdAlarm in the direction
	 * chosen by thresholdMoreAlarm; computed here rather than received.
	 */
	private boolean[] data_alarm_intern = new boolean[28];
	/**
	 * Decoded values per data set, already divided by 10, 100 or 1000 according to the precision
	 * code; public static, so they are held at class level rather than per instance.
	 */
	public static double[] data_value = new double[28];
	/**
	 * Unit code 0 to 15 per data set, taken from the high nibble of the header byte; it indexes
	 * both unit and unit_speak.
	 */
	public static int[] data_unit = new int[28];
	public static int[] data_name = new int[28];
	/**
	 * Precision code 0 to 7 per data set from bits 1 to 3 of the header byte; only codes 1, 2 and
	 * 3 select one, two or three decimals.
	 */
	public static int[] data_precision = new int[28];
	/**
	 * Display suffixes indexed by unit code; the 16 entries cover every value a four-bit code can
	 * take, each padded to four characters.
	 */
	public static String[] unit = { "    ", "V   ", "A   ", "m/s ", "km/h",
			"rpm ", "°C  ", "°   ", "m   ", "%Ful", "%LQI", "mAh ", "ml  ",
			"km  ", "mbar", "    " };
	/**
	 * Replaced in onCreate by the text_names string array; it is indexed by data set through
	 * valuePosition, so it must hold at least 28 entries.
	 */
	public static String[] name = new String[28];
	/**
	 * Formatted value per data set as shown in the value column and spoken by speakData; starts as
	 * "0" until a frame is decoded.
	 */
	public static String[] data_value_text = new String[28];

	/**
	 * Holds the input stream fetched from the socket on each tick before it is published to
	 * BluetoothChat.mInStream.
	 */
	private InputStream tmpIn = null;
	private int bytes = 0;
	private int lenght = 0;
	/**
	 * Receives the 84 data bytes of the most recent frame; calcTeleData reads only indexes 0 to
	 * 83, and swap_valuePosition re-decodes whatever frame is still held here.
	 */
	private byte[] buffer = new byte[1024];

	/**
	 * Status lines: 0 shows the device address, 1 the elapsed time and frame count, 2 the last
	 * read error, 3 the scheduling numbers of mUpdate.
	 */
	private TextView Message0_dv;
	private TextView Message1_dv;
	private TextView Message2_dv;
	private TextView Message3_dv;

	/**
	 * The name, value and unit views numbered 1 to 28 are display rows, not data sets: row n shows
	 * data set valuePosition[n-1].
	 */
	private TextView data_name_1;
	private TextView data_value_1;
	private TextView data_unit_1;
	private TextView data_name_2;
	private TextView data_value_2;
	private TextView data_unit_2;
	private TextView data_name_3;
	private TextView data_value_3;
	private TextView data_unit_3;
	private TextView data_name_4;
	private TextView data_value_4;
	private TextView data_unit_4;
	private TextView data_name_5;
	private TextView data_value_5;
	private TextView data_unit_5;
	private TextView data_name_6;
	private TextView data_value_6;
	private TextView data_unit_6;
	private TextView data_name_7;
	private TextView data_value_7;
	private TextView data_unit_7;
	private TextView data_name_8;
	private TextView data_value_8;
	private TextView data_unit_8;
	private TextView data_name_9;
	private TextView data_value_9;
	private TextView data_unit_9;
	private TextView data_name_10;
	private TextView data_value_10;
	private TextView data_unit_10;
	private TextView data_name_11;
	private TextView data_value_11;
	private TextView data_unit_11;
	private TextView data_name_12;
	private TextView data_value_12;
	private TextView data_unit_12;
	private TextView data_name_13;
	private TextView data_value_13;
	private TextView data_unit_13;
	private TextView data_name_14;
	private TextView data_value_14;
	private TextView data_unit_14;
	private TextView data_name_15;
	private TextView data_value_15;
	private TextView data_unit_15;
	private TextView data_name_16;
	private TextView data_value_16;
	private TextView data_unit_16;
	private TextView data_name_17;
	private TextView data_value_17;
	private TextView data_unit_17;
	private TextView data_name_18;
	private TextView data_value_18;
	private TextView data_unit_18;
	private TextView data_name_19;
	private TextView data_value_19;
	private TextView data_unit_19;
	private TextView data_name_20;
	private TextView data_value_20;
	private TextView data_unit_20;
	private TextView data_name_21;
	private TextView data_value_21;
	private TextView data_unit_21;
	private TextView data_name_22;
	private TextView data_value_22;
	private TextView data_unit_22;
	private TextView data_name_23;
	private TextView data_value_23;
	private TextView data_unit_23;
	private TextView data_name_24;
	private TextView data_value_24;
	private TextView data_unit_24;
	private TextView data_name_25;
	private TextView data_value_25;
	private TextView data_unit_25;
	private TextView data_name_26;
	private TextView data_value_26;
	private TextView data_unit_26;
	private TextView data_name_27;
	private TextView data_value_27;
	private TextView data_unit_27;
	private TextView data_name_28;
	private TextView data_value_28;
	private TextView data_unit_28;
	/**
	 * Its caption names the action the next click performs, so it reads stop while reading runs.
	 */
	private Button start_stop_button;
	private Button big_small_button;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;

	/**
	 * Two-digit format for the hours, minutes and seconds of the status clock; for example 5
	 * becomes "05".
	 */
	public static DecimalFormat d00 = new DecimalFormat("00");
	/**
	 * d0 to d3 format a value with zero to three decimals, matching precision codes 0 to 3 in
	 * calcTeleData.
	 */
	public static DecimalFormat d0 = new DecimalFormat("0");
	public static DecimalFormat d1 = new DecimalFormat("0.0");
	public static DecimalFormat d2 = new DecimalFormat("0.00");
	public static DecimalFormat d3 = new DecimalFormat("0.000");

	/**
	 * Spoken unit words indexed by the same unit code as unit; replaced from resources in
	 * onCreate.
	 */
	private String[] unit_speak = new String[16];
	/**
	 * Spoken names per data set; speakData puts them after the alarm word when an alarm applies.
	 */
	private String[] name_speak = new String[28];
	/**
	 * A row is considered by testSpeakData only while its flag here is set; the flag is saved and
	 * loaded by row index.
	 */
	public static boolean[] speakOn = new boolean[28];
	/**
	 * Maps display row to data set: row r shows data set valuePosition[r]. It starts as the
	 * identity and in this class changes only by swaps, so it stays a permutation of 0 to 27.
	 */
	public static int[] valuePosition = new int[28];
	public static int[] speakOffset = new int[28];
	/**
	 * Per data set speaking period in seconds, default 10; a row is marked for speech when seconds
	 * is a multiple of it.
	 */
	public static int[] speakCycle = new int[28];
	/**
	 * Per data set: whether the alarm bit from the frame turns the value red and makes speakData
	 * start with the alarm word.
	 */
	public static boolean[] speakAlarmOn = new boolean[28];
	/**
	 * These three per data set flags choose which parts, name, value and unit, speakData puts into
	 * the spoken text.
	 */
	public static boolean[] speakNameOn = new boolean[28];
	public static boolean[] speakValueOn = new boolean[28];
	public static boolean[] speakUnitOn = new boolean[28];
	/**
	 * Per data set direction of the speech threshold: true speaks only above speakThreshold, false
	 * only below it.
	 */
	public static boolean[] thresholdMore = new boolean[28];
	/**
	 * Per data set direction of the internal alarm: true raises it above speakThresholdAlarm,
	 * false below it.
	 */
	public static boolean[] thresholdMoreAlarm = new boolean[28];
	/**
	 * Per data set speech gate; the default of -1000 together with thresholdMore true lets any
	 * value above -1000 be spoken.
	 */
	public static float[] speakThreshold = new float[28];
	/**
	 * Per data set priority: 3 high, 2 middle, 1 low, any other value none; onStart turns these
	 * into the rows prio_hi, prio_mid and prio_lo.
	 */
	public static int[] speakPriority = new int[29];
	/**
	 * One-based row number set by setSpeakSettings just before the SpeakSettings activity is
	 * started.
	 */
	public static int speakSetting;
	/**
	 * Per data set: whether the internal threshold alarm counts, both for the red color and for
	 * the spoken alarm; default false.
	 */
	public static boolean[] speakAlarmIntern = new boolean[28];
	/**
	 * Per data set internal alarm threshold, compared strictly in calcTeleData, so a value equal
	 * to it raises no alarm.
	 */
	public static float[] speakThresholdAlarm = new float[28];
	/**
	 * Display rows holding the first data set of each priority, searched from the top; 28 means no
	 * row has that priority.
	 */
	public static int prio_hi;
	public static int prio_mid;
	public static int prio_lo;
	/**
	 * Pending speech per display row: set when a row's cycle comes due and cleared only when
	 * testSpeakData serves it, so repeated marks before that collapse into one request.
	 */
	private boolean[] speakRequest = new boolean[28];
	/**
	 * SharedPreferences file used by onCreate and onStop; keys are a setting name plus the index,
	 * such as speakCycle_3.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Speech engine. The method speakData shares this name; Java tells them apart because a call
	 * with an argument list resolves to the method.
	 */
	private TextToSpeech speakData;
	
	/**
	 * Vibrates for 500 ms each time speakData voices an alarm.
	 */
	private Vibrator alarmVibrator;
	/**
	 * arrowUp_n swaps zero-based rows n-2 and n-1, arrowDown_n swaps rows n-1 and n; row 1 has no
	 * up arrow and row 28 no down arrow, so every swap stays within 0 to 27.
	 */
	private QuickContactBadge arrowUp_2;
	private QuickContactBadge arrowUp_3;
	private QuickContactBadge arrowUp_4;
	private QuickContactBadge arrowUp_5;
	private QuickContactBadge arrowUp_6;
	private QuickContactBadge arrowUp_7;
	private QuickContactBadge arrowUp_8;
	private QuickContactBadge arrowUp_9;
	private QuickContactBadge arrowDown_1;
	private QuickContactBadge arrowDown_2;
	private QuickContactBadge arrowDown_3;
	private QuickContactBadge arrowDown_4;
	private QuickContactBadge arrowDown_5;
	private QuickContactBadge arrowDown_6;
	private QuickContactBadge arrowDown_7;
	private QuickContactBadge arrowDown_8;
	private QuickContactBadge arrowDown_9;
	private QuickContactBadge arrowUp_10;
	private QuickContactBadge arrowDown_10;
	private QuickContactBadge arrowUp_11;
	private QuickContactBadge arrowDown_11;
	private QuickContactBadge arrowUp_12;
	private QuickContactBadge arrowDown_12;
	private QuickContactBadge arrowUp_13;
	private QuickContactBadge arrowDown_13;
	private QuickContactBadge arrowUp_14;
	private QuickContactBadge arrowDown_14;
	private QuickContactBadge arrowUp_15;
	private QuickContactBadge arrowDown_15;
	private QuickContactBadge arrowUp_16;
	private QuickContactBadge arrowDown_16;
	private QuickContactBadge arrowUp_17;
	private QuickContactBadge arrowDown_17;
	private QuickContactBadge arrowUp_18;
	private QuickContactBadge arrowDown_18;
	private QuickContactBadge arrowUp_19;
	private QuickContactBadge arrowDown_19;
	private QuickContactBadge arrowUp_20;
	private QuickContactBadge arrowDown_20;
	private QuickContactBadge arrowUp_21;
	private QuickContactBadge arrowDown_21;
	private QuickContactBadge arrowUp_22;
	private QuickContactBadge arrowDown_22;
	private QuickContactBadge arrowUp_23;
	private QuickContactBadge arrowDown_23;
	private QuickContactBadge arrowUp_24;
	private QuickContactBadge arrowDown_24;
	private QuickContactBadge arrowUp_25;
	private QuickContactBadge arrowDown_25;
	private QuickContactBadge arrowUp_26;
	private QuickContactBadge arrowDown_26;
	private QuickContactBadge arrowUp_27;
	private QuickContactBadge arrowDown_27;
	private QuickContactBadge arrowUp_28;

	/**
	 * Each row has a pair of speaker badges of which setSpeakVisibility shows exactly one, the on
	 * badge when speakOn is set for that row. A click on the visible badge flips the flag, and a
	 * long click opens the settings for that row.
	 */
	private QuickContactBadge speakOn_Value1;
	private QuickContactBadge speakOff_Value1;
	private QuickContactBadge speakOn_Value2;
	private QuickContactBadge speakOff_Value2;
	private QuickContactBadge speakOn_Value3;
	private QuickContactBadge speakOff_Value3;
	private QuickContactBadge speakOn_Value4;
	private QuickContactBadge speakOff_Value4;
	private QuickContactBadge speakOn_Value5;
	private QuickContactBadge speakOff_Value5;
	private QuickContactBadge speakOn_Value6;
	private QuickContactBadge speakOff_Value6;
	private QuickContactBadge speakOn_Value7;
	private QuickContactBadge speakOff_Value7;
	private QuickContactBadge speakOn_Value8;
	private QuickContactBadge speakOff_Value8;
	private QuickContactBadge speakOn_Value9;
	private QuickContactBadge speakOff_Value9;
	private QuickContactBadge speakOn_Value10;
	private QuickContactBadge speakOff_Value10;
	private QuickContactBadge speakOn_Value11;
	private QuickContactBadge speakOff_Value11;
	private QuickContactBadge speakOn_Value12;
	private QuickContactBadge speakOff_Value12;
	private QuickContactBadge speakOn_Value13;
	private QuickContactBadge speakOff_Value13;
	private QuickContactBadge speakOn_Value14;
	private QuickContactBadge speakOff_Value14;
	private QuickContactBadge speakOn_Value15;
	private QuickContactBadge speakOff_Value15;
	private QuickContactBadge speakOn_Value16;
	private QuickContactBadge speakOff_Value16;
	private QuickContactBadge speakOn_Value17;
	private QuickContactBadge speakOff_Value17;
	private QuickContactBadge speakOn_Value18;
	private QuickContactBadge speakOff_Value18;
	private QuickContactBadge speakOn_Value19;
	private QuickContactBadge speakOff_Value19;
	private QuickContactBadge speakOn_Value20;
	private QuickContactBadge speakOff_Value20;
	private QuickContactBadge speakOn_Value21;
	private QuickContactBadge speakOff_Value21;
	private QuickContactBadge speakOn_Value22;
	private QuickContactBadge speakOff_Value22;
	private QuickContactBadge speakOn_Value23;
	private QuickContactBadge speakOff_Value23;
	private QuickContactBadge speakOn_Value24;
	private QuickContactBadge speakOff_Value24;
	private QuickContactBadge speakOn_Value25;
	private QuickContactBadge speakOff_Value25;
	private QuickContactBadge speakOn_Value26;
	private QuickContactBadge speakOff_Value26;
	private QuickContactBadge speakOn_Value27;
	private QuickContactBadge speakOff_Value27;
	private QuickContactBadge speakOn_Value28;
	private QuickContactBadge speakOff_Value28;

	private final int duration = 1;
	/**
	 * Tone parameters: 4000 samples at 8000 Hz give half a second of a 440 Hz sine.
	 */
	private final int sampleRate = 8000;
	private final int numSamples = 4000;
	/**
	 * One sample per double in the range -1 to 1, before conversion to 16-bit PCM.
	 */
	private final double sample[] = new double[numSamples];
	private final double freqOfTone = 440; // hz

	/**
	 * Two bytes per sample, so 8000 bytes of little-endian 16-bit mono PCM.
	 */
	private final byte generatedSnd[] = new byte[2 * numSamples];

	private int count;

	private Bitmap ls_off_bm;
	private Bitmap ls_on_bm;

	/**
	 * Restores settings, binds every view, shows the current values and starts the read loop on
	 * the socket held in BluetoothChat.mSocket, which this method does not open itself; it then
	 * registers all click and long click handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Settings are read before any view is bound, so showTeleData, called once the rows exist,
		// already uses the saved row order.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		Resources res = getResources();

		// The resource arrays replace the field arrays; name and name_speak are indexed by data
		// set and unit_speak by unit code.
		unit_speak = res.getStringArray(R.array.speak_units);
		name_speak = res.getStringArray(R.array.speak_names);
		name = res.getStringArray(R.array.text_names);

		// Defaults give the identity row order, speech off, a 10 second cycle, all parts spoken
		// and a speech threshold of -1000; the internal alarm is off with a threshold of 0.
		for (int i = 0; i <= 27; i++) {

			// Example: with nothing saved, valuePos_5 defaults to 5, so the sixth row shows data
			// set 5.
			valuePosition[i] = settings.getInt("valuePos_" + i, i);

			speakOn[i] = settings.getBoolean("speakOn_" + i, false);
			speakOffset[i] = settings.getInt("speakOffset_" + i, 0);
			speakCycle[i] = settings.getInt("speakCycle_" + i, 10);
			speakAlarmOn[i] = settings.getBoolean("speakAlarmOn_" + i, true);
			speakNameOn[i] = settings.getBoolean("speakNameOn_" + i, true);
			speakValueOn[i] = settings.getBoolean("speakValueOn_" + i, true);
			speakUnitOn[i] = settings.getBoolean("speakUnitOn_" + i, true);
			thresholdMore[i] = settings
					.getBoolean("thresholdMore_" + i, true);
			thresholdMoreAlarm[i] = settings.getBoolean("thresholdMoreAlarm_"
					+ i, true);
			speakThreshold[i] = settings
					.getFloat("speakThreshold_" + i, -1000);
			speakPriority[i] = settings.getInt("speakPriority_" + i, 0);
			speakAlarmIntern[i] = settings.getBoolean("speakAlarmIntern_" + i,
					false);
			speakThresholdAlarm[i] = settings.getFloat("speakThresholdAlarm_"
					+ i, 0);

			// Placeholder text and unit code 0 let showTeleData run before any frame, showing "0"
			// with the blank first unit entry.
			data_value_text[i] = "0";
			data_unit[i] = 0;
		}

		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.data_view);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);

		data_name_1 = (TextView) findViewById(R.id.data_name_1);
		data_value_1 = (TextView) findViewById(R.id.data_value_1);
		data_unit_1 = (TextView) findViewById(R.id.data_unit_1);
		data_name_2 = (TextView) findViewById(R.id.data_name_2);
		data_value_2 = (TextView) findViewById(R.id.data_value_2);
		data_unit_2 = (TextView) findViewById(R.id.data_unit_2);
		data_name_3 = (TextView) findViewById(R.id.data_name_3);
		data_value_3 = (TextView) findViewById(R.id.data_value_3);
		data_unit_3 = (TextView) findViewById(R.id.data_unit_3);
		data_name_4 = (TextView) findViewById(R.id.data_name_4);
		data_value_4 = (TextView) findViewById(R.id.data_value_4);
		data_unit_4 = (TextView) findViewById(R.id.data_unit_4);
		data_name_5 = (TextView) findViewById(R.id.data_name_5);
		data_value_5 = (TextView) findViewById(R.id.data_value_5);
		data_unit_5 = (TextView) findViewById(R.id.data_unit_5);
		data_name_6 = (TextView) findViewById(R.id.data_name_6);
		data_value_6 = (TextView) findViewById(R.id.data_value_6);
		data_unit_6 = (TextView) findViewById(R.id.data_unit_6);
		data_name_7 = (TextView) findViewById(R.id.data_name_7);
		data_value_7 = (TextView) findViewById(R.id.data_value_7);
		data_unit_7 = (TextView) findViewById(R.id.data_unit_7);
		data_name_8 = (TextView) findViewById(R.id.data_name_8);
		data_value_8 = (TextView) findViewById(R.id.data_value_8);
		data_unit_8 = (TextView) findViewById(R.id.data_unit_8);
		data_name_9 = (TextView) findViewById(R.id.data_name_9);
		data_value_9 = (TextView) findViewById(R.id.data_value_9);
		data_unit_9 = (TextView) findViewById(R.id.data_unit_9);
		data_name_10 = (TextView) findViewById(R.id.data_name_10);
		data_value_10 = (TextView) findViewById(R.id.data_value_10);
		data_unit_10 = (TextView) findViewById(R.id.data_unit_10);
		data_name_11 = (TextView) findViewById(R.id.data_name_11);
		data_value_11 = (TextView) findViewById(R.id.data_value_11);
		data_unit_11 = (TextView) findViewById(R.id.data_unit_11);
		data_name_12 = (TextView) findViewById(R.id.data_name_12);
		data_value_12 = (TextView) findViewById(R.id.data_value_12);
		data_unit_12 = (TextView) findViewById(R.id.data_unit_12);
		data_name_13 = (TextView) findViewById(R.id.data_name_13);
		data_value_13 = (TextView) findViewById(R.id.data_value_13);
		data_unit_13 = (TextView) findViewById(R.id.data_unit_13);
		data_name_14 = (TextView) findViewById(R.id.data_name_14);
		data_value_14 = (TextView) findViewById(R.id.data_value_14);
		data_unit_14 = (TextView) findViewById(R.id.data_unit_14);
		data_name_15 = (TextView) findViewById(R.id.data_name_15);
		data_value_15 = (TextView) findViewById(R.id.data_value_15);
		data_unit_15 = (TextView) findViewById(R.id.data_unit_15);
		data_name_16 = (TextView) findViewById(R.id.data_name_16);
		data_value_16 = (TextView) findViewById(R.id.data_value_16);
		data_unit_16 = (TextView) findViewById(R.id.data_unit_16);
		data_name_17 = (TextView) findViewById(R.id.data_name_17);
		data_value_17 = (TextView) findViewById(R.id.data_value_17);
		data_unit_17 = (TextView) findViewById(R.id.data_unit_17);
		data_name_18 = (TextView) findViewById(R.id.data_name_18);
		data_value_18 = (TextView) findViewById(R.id.data_value_18);
		data_unit_18 = (TextView) findViewById(R.id.data_unit_18);
		data_name_19 = (TextView) findViewById(R.id.data_name_19);
		data_value_19 = (TextView) findViewById(R.id.data_value_19);
		data_unit_19 = (TextView) findViewById(R.id.data_unit_19);
		data_name_20 = (TextView) findViewById(R.id.data_name_20);
		data_value_20 = (TextView) findViewById(R.id.data_value_20);
		data_unit_20 = (TextView) findViewById(R.id.data_unit_20);
		data_name_21 = (TextView) findViewById(R.id.data_name_21);
		data_value_21 = (TextView) findViewById(R.id.data_value_21);
		data_unit_21 = (TextView) findViewById(R.id.data_unit_21);
		data_name_22 = (TextView) findViewById(R.id.data_name_22);
		data_value_22 = (TextView) findViewById(R.id.data_value_22);
		data_unit_22 = (TextView) findViewById(R.id.data_unit_22);
		data_name_23 = (TextView) findViewById(R.id.data_name_23);
		data_value_23 = (TextView) findViewById(R.id.data_value_23);
		data_unit_23 = (TextView) findViewById(R.id.data_unit_23);
		data_name_24 = (TextView) findViewById(R.id.data_name_24);
		data_value_24 = (TextView) findViewById(R.id.data_value_24);
		data_unit_24 = (TextView) findViewById(R.id.data_unit_24);
		data_name_25 = (TextView) findViewById(R.id.data_name_25);
		data_value_25 = (TextView) findViewById(R.id.data_value_25);
		data_unit_25 = (TextView) findViewById(R.id.data_unit_25);
		data_name_26 = (TextView) findViewById(R.id.data_name_26);
		data_value_26 = (TextView) findViewById(R.id.data_value_26);
		data_unit_26 = (TextView) findViewById(R.id.data_unit_26);
		data_name_27 = (TextView) findViewById(R.id.data_name_27);
		data_value_27 = (TextView) findViewById(R.id.data_value_27);
		data_unit_27 = (TextView) findViewById(R.id.data_unit_27);
		data_name_28 = (TextView) findViewById(R.id.data_name_28);
		data_value_28 = (TextView) findViewById(R.id.data_value_28);
		data_unit_28 = (TextView) findViewById(R.id.data_unit_28);

		// Runs only after all 84 row views are bound, since it writes to each of them.
		showTeleData();

		Message0_dv = (TextView) findViewById(R.id.Message0_dv);
		Message1_dv = (TextView) findViewById(R.id.Message1_dv);
		Message2_dv = (TextView) findViewById(R.id.Message2_dv);
		Message3_dv = (TextView) findViewById(R.id.Message3_dv);
		// Reads the device from BluetoothChat.mBluetoothDevice, which has to be non-null when this
		// activity is created.
		Message0_dv.setText("GigaBlueCard: "
				+ BluetoothChat.mBluetoothDevice.getAddress());

		mHandler = new Handler();

		speakOn_Value1 = (QuickContactBadge) findViewById(R.id.speakOn_Value1);
		speakOff_Value1 = (QuickContactBadge) findViewById(R.id.speakOff_Value1);
		speakOn_Value2 = (QuickContactBadge) findViewById(R.id.speakOn_Value2);
		speakOff_Value2 = (QuickContactBadge) findViewById(R.id.speakOff_Value2);
		speakOn_Value3 = (QuickContactBadge) findViewById(R.id.speakOn_Value3);
		speakOff_Value3 = (QuickContactBadge) findViewById(R.id.speakOff_Value3);
		speakOn_Value4 = (QuickContactBadge) findViewById(R.id.speakOn_Value4);
		speakOff_Value4 = (QuickContactBadge) findViewById(R.id.speakOff_Value4);
		speakOn_Value5 = (QuickContactBadge) findViewById(R.id.speakOn_Value5);
		speakOff_Value5 = (QuickContactBadge) findViewById(R.id.speakOff_Value5);
		speakOn_Value6 = (QuickContactBadge) findViewById(R.id.speakOn_Value6);
		speakOff_Value6 = (QuickContactBadge) findViewById(R.id.speakOff_Value6);
		speakOn_Value7 = (QuickContactBadge) findViewById(R.id.speakOn_Value7);
		speakOff_Value7 = (QuickContactBadge) findViewById(R.id.speakOff_Value7);
		speakOn_Value8 = (QuickContactBadge) findViewById(R.id.speakOn_Value8);
		speakOff_Value8 = (QuickContactBadge) findViewById(R.id.speakOff_Value8);
		speakOn_Value9 = (QuickContactBadge) findViewById(R.id.speakOn_Value9);
		speakOff_Value9 = (QuickContactBadge) findViewById(R.id.speakOff_Value9);
		speakOn_Value10 = (QuickContactBadge) findViewById(R.id.speakOn_Value10);
		speakOff_Value10 = (QuickContactBadge) findViewById(R.id.speakOff_Value10);
		speakOn_Value11 = (QuickContactBadge) findViewById(R.id.speakOn_Value11);
		speakOff_Value11 = (QuickContactBadge) findViewById(R.id.speakOff_Value11);
		speakOn_Value12 = (QuickContactBadge) findViewById(R.id.speakOn_Value12);
		speakOff_Value12 = (QuickContactBadge) findViewById(R.id.speakOff_Value12);
		speakOn_Value13 = (QuickContactBadge) findViewById(R.id.speakOn_Value13);
		speakOff_Value13 = (QuickContactBadge) findViewById(R.id.speakOff_Value13);
		speakOn_Value14 = (QuickContactBadge) findViewById(R.id.speakOn_Value14);
		speakOff_Value14 = (QuickContactBadge) findViewById(R.id.speakOff_Value14);
		speakOn_Value15 = (QuickContactBadge) findViewById(R.id.speakOn_Value15);
		speakOff_Value15 = (QuickContactBadge) findViewById(R.id.speakOff_Value15);
		speakOn_Value16 = (QuickContactBadge) findViewById(R.id.speakOn_Value16);
		speakOff_Value16 = (QuickContactBadge) findViewById(R.id.speakOff_Value16);
		speakOn_Value17 = (QuickContactBadge) findViewById(R.id.speakOn_Value17);
		speakOff_Value17 = (QuickContactBadge) findViewById(R.id.speakOff_Value17);
		speakOn_Value18 = (QuickContactBadge) findViewById(R.id.speakOn_Value18);
		speakOff_Value18 = (QuickContactBadge) findViewById(R.id.speakOff_Value18);
		speakOn_Value19 = (QuickContactBadge) findViewById(R.id.speakOn_Value19);
		speakOff_Value19 = (QuickContactBadge) findViewById(R.id.speakOff_Value19);
		speakOn_Value20 = (QuickContactBadge) findViewById(R.id.speakOn_Value20);
		speakOff_Value20 = (QuickContactBadge) findViewById(R.id.speakOff_Value20);
		speakOn_Value21 = (QuickContactBadge) findViewById(R.id.speakOn_Value21);
		speakOff_Value21 = (QuickContactBadge) findViewById(R.id.speakOff_Value21);
		speakOn_Value22 = (QuickContactBadge) findViewById(R.id.speakOn_Value22);
		speakOff_Value22 = (QuickContactBadge) findViewById(R.id.speakOff_Value22);
		speakOn_Value23 = (QuickContactBadge) findViewById(R.id.speakOn_Value23);
		speakOff_Value23 = (QuickContactBadge) findViewById(R.id.speakOff_Value23);
		speakOn_Value24 = (QuickContactBadge) findViewById(R.id.speakOn_Value24);
		speakOff_Value24 = (QuickContactBadge) findViewById(R.id.speakOff_Value24);
		speakOn_Value25 = (QuickContactBadge) findViewById(R.id.speakOn_Value25);
		speakOff_Value25 = (QuickContactBadge) findViewById(R.id.speakOff_Value25);
		speakOn_Value26 = (QuickContactBadge) findViewById(R.id.speakOn_Value26);
		speakOff_Value26 = (QuickContactBadge) findViewById(R.id.speakOff_Value26);
		speakOn_Value27 = (QuickContactBadge) findViewById(R.id.speakOn_Value27);
		speakOff_Value27 = (QuickContactBadge) findViewById(R.id.speakOff_Value27);
		speakOn_Value28 = (QuickContactBadge) findViewById(R.id.speakOn_Value28);
		speakOff_Value28 = (QuickContactBadge) findViewById(R.id.speakOff_Value28);
		// Called once all badges are bound, so the saved speakOn flags choose the visible badge of
		// each row.
		setSpeakVisibility();

		arrowDown_1 = (QuickContactBadge) findViewById(R.id.arrowDown_1);
		arrowUp_2 = (QuickContactBadge) findViewById(R.id.arrowUp_2);
		arrowDown_2 = (QuickContactBadge) findViewById(R.id.arrowDown_2);
		arrowUp_3 = (QuickContactBadge) findViewById(R.id.arrowUp_3);
		arrowDown_3 = (QuickContactBadge) findViewById(R.id.arrowDown_3);
		arrowUp_4 = (QuickContactBadge) findViewById(R.id.arrowUp_4);
		arrowDown_4 = (QuickContactBadge) findViewById(R.id.arrowDown_4);
		arrowUp_5 = (QuickContactBadge) findViewById(R.id.arrowUp_5);
		arrowDown_5 = (QuickContactBadge) findViewById(R.id.arrowDown_5);
		arrowUp_6 = (QuickContactBadge) findViewById(R.id.arrowUp_6);
		arrowDown_6 = (QuickContactBadge) findViewById(R.id.arrowDown_6);
		arrowUp_7 = (QuickContactBadge) findViewById(R.id.arrowUp_7);
		arrowDown_7 = (QuickContactBadge) findViewById(R.id.arrowDown_7);
		arrowUp_8 = (QuickContactBadge) findViewById(R.id.arrowUp_8);
		arrowDown_8 = (QuickContactBadge) findViewById(R.id.arrowDown_8);
		arrowUp_9 = (QuickContactBadge) findViewById(R.id.arrowUp_9);
		arrowDown_9 = (QuickContactBadge) findViewById(R.id.arrowDown_9);

		arrowUp_10 = (QuickContactBadge) findViewById(R.id.arrowUp_10);
		arrowDown_10 = (QuickContactBadge) findViewById(R.id.arrowDown_10);

		arrowUp_11 = (QuickContactBadge) findViewById(R.id.arrowUp_11);
		arrowDown_11 = (QuickContactBadge) findViewById(R.id.arrowDown_11);

		arrowUp_12 = (QuickContactBadge) findViewById(R.id.arrowUp_12);
		arrowDown_12 = (QuickContactBadge) findViewById(R.id.arrowDown_12);

		arrowUp_13 = (QuickContactBadge) findViewById(R.id.arrowUp_13);
		arrowDown_13 = (QuickContactBadge) findViewById(R.id.arrowDown_13);

		arrowUp_14 = (QuickContactBadge) findViewById(R.id.arrowUp_14);
		arrowDown_14 = (QuickContactBadge) findViewById(R.id.arrowDown_14);

		arrowUp_15 = (QuickContactBadge) findViewById(R.id.arrowUp_15);
		arrowDown_15 = (QuickContactBadge) findViewById(R.id.arrowDown_15);

		arrowUp_16 = (QuickContactBadge) findViewById(R.id.arrowUp_16);
		arrowDown_16 = (QuickContactBadge) findViewById(R.id.arrowDown_16);

		arrowUp_17 = (QuickContactBadge) findViewById(R.id.arrowUp_17);
		arrowDown_17 = (QuickContactBadge) findViewById(R.id.arrowDown_17);

		arrowUp_18 = (QuickContactBadge) findViewById(R.id.arrowUp_18);
		arrowDown_18 = (QuickContactBadge) findViewById(R.id.arrowDown_18);

		arrowUp_19 = (QuickContactBadge) findViewById(R.id.arrowUp_19);
		arrowDown_19 = (QuickContactBadge) findViewById(R.id.arrowDown_19);

		arrowUp_20 = (QuickContactBadge) findViewById(R.id.arrowUp_20);
		arrowDown_20 = (QuickContactBadge) findViewById(R.id.arrowDown_20);

		arrowUp_21 = (QuickContactBadge) findViewById(R.id.arrowUp_21);
		arrowDown_21 = (QuickContactBadge) findViewById(R.id.arrowDown_21);

		arrowUp_22 = (QuickContactBadge) findViewById(R.id.arrowUp_22);
		arrowDown_22 = (QuickContactBadge) findViewById(R.id.arrowDown_22);

		arrowUp_23 = (QuickContactBadge) findViewById(R.id.arrowUp_23);
		arrowDown_23 = (QuickContactBadge) findViewById(R.id.arrowDown_23);

		arrowUp_24 = (QuickContactBadge) findViewById(R.id.arrowUp_24);
		arrowDown_24 = (QuickContactBadge) findViewById(R.id.arrowDown_24);

		arrowUp_25 = (QuickContactBadge) findViewById(R.id.arrowUp_25);
		arrowDown_25 = (QuickContactBadge) findViewById(R.id.arrowDown_25);

		arrowUp_26 = (QuickContactBadge) findViewById(R.id.arrowUp_26);
		arrowDown_26 = (QuickContactBadge) findViewById(R.id.arrowDown_26);

		arrowUp_27 = (QuickContactBadge) findViewById(R.id.arrowUp_27);
		arrowDown_27 = (QuickContactBadge) findViewById(R.id.arrowDown_27);

		arrowUp_28 = (QuickContactBadge) findViewById(R.id.arrowUp_28);

		// Used by speakData to vibrate on spoken alarms.
		alarmVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		start_stop_button = (Button) findViewById(R.id.start_stop_button);
		// Reading counts as active on entry, so the button first offers stop and readData starts
		// true.
		start_stop_button.setText(R.string.button_stop);
		readData = true;

		big_small_button = (Button) findViewById(R.id.big_small_button);
		big_small_button.setText(R.string.button_view_small);
		bigView = true;

		readDataOk = false;

		// The schedule starts here; mUpdate adds 100 ms to startTime per tick.
		startTime = System.currentTimeMillis();
		timerCnt = 0;
		seconds = 0;

		// post only queues the first tick; it runs after onCreate returns, by which time the
		// speech engine below exists.
		mHandler.post(mUpdate);

		speakData = new TextToSpeech(this, this);

		// The tone buffer is filled once here.
		genTone();

		start_stop_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// readData tells which action this click performs: true stops reading, false
				// starts it again.
				if (readData) {
					start_stop_button.setText(R.string.button_start);
					readData = false;
					try {
						// Close errors are ignored; the loop is cancelled next either way.
						BluetoothChat.mInStream.close();
					} catch (IOException e) {
					}
					// Removing pending callbacks ends the self-reposting loop, so no later tick
					// touches the closed stream.
					mHandler.removeCallbacks(mUpdate);
					i = 0;
					frameCount = 0;
				} else {
					start_stop_button.setText(R.string.button_stop);
					readData = true;
					error = false;
					BluetoothSocket tmp = null;
					// Socket creation is tried twice; a second IOException sets error.
					try {
						tmp = BluetoothChat.mBluetoothDevice
								.createRfcommSocketToServiceRecord(BluetoothChat.mDeviceUUID);
					} catch (IOException e) {
						try {
							tmp = BluetoothChat.mBluetoothDevice
									.createRfcommSocketToServiceRecord(BluetoothChat.mDeviceUUID);
						} catch (IOException ex) {
							error = true;
						}
					}
					// The new socket replaces the shared one, and mUpdate fetches its input stream
					// on each tick.
					BluetoothChat.mSocket = tmp;
					// Without a socket there is nothing to connect.
					if (!error) {
						try {
							// connect is likewise tried twice; after the second failure the socket
							// is closed and error set.
							BluetoothChat.mSocket.connect();
						} catch (IOException ee) {
							try {
								BluetoothChat.mSocket.connect();
							} catch (IOException eee) {
								error = true;
								try {
									BluetoothChat.mSocket.close();
								} catch (IOException e) {
								}
							}
						}
					}
					// On failure the button reverts to start and readData to false, so the next
					// click tries again.
					if (error) {
						connectError();
						start_stop_button.setText(R.string.button_start);
						readData = false;
					} else {
						startRead = false;
						// Resetting startTime, timerCnt and seconds restarts the clock at 00:00:00
						// and the schedule from now; a stale startTime would make each delay
						// negative and force the 80 ms fallback.
						startTime = System.currentTimeMillis();
						timerCnt = 0;
						seconds = 0;
						mHandler.post(mUpdate);
					}
				}
			}
		});

		// Switches rows 1 to 3 between full and compact size; the caption names the view the next
		// click selects.
		big_small_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bigView) {
					big_small_button.setText(R.string.button_view_big);
					bigView = false;
					setSmallView();
				} else {
					big_small_button.setText(R.string.button_view_small);
					bigView = true;
					setBigView();
				}
			}
		});

		// The badge listeners below repeat one pattern per row: clicking the visible off badge
		// sets speakOn for that zero-based row, clicking the on badge clears it, and
		// setSpeakVisibility swaps which badge shows.
		speakOff_Value1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[0] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[0] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[1] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[1] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[2] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[2] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[3] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[3] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[4] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[4] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[5] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[5] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[6] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[6] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[7] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[7] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[8] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[8] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[9] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[9] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value11.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[10] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value11.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[10] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value12.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[11] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value12.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[11] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value13.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[12] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value13.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[12] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value14.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[13] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value14.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[13] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value15.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[14] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value15.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[14] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value16.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[15] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value16.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[15] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value17.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[16] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value17.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[16] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value18.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[17] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value18.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[17] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value19.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[18] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value19.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[18] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value20.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[19] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value20.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[19] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[20] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[20] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value22.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[21] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value22.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[21] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value23.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[22] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value23.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[22] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value24.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[23] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value24.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[23] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value25.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[24] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value25.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[24] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value26.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[25] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value26.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[25] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value27.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[26] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value27.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[26] = false;
				setSpeakVisibility();
			}
		});

		speakOff_Value28.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[27] = true;
				setSpeakVisibility();
			}
		});

		speakOn_Value28.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speakOn[27] = false;
				setSpeakVisibility();
			}
		});

		// Long clicks on either badge of a row open the settings for that row; returning true
		// consumes the event, so no ordinary click follows.
		speakOff_Value1.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(0);
				return true;
			}
		});

		speakOn_Value1.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(0);
				return true;
			}
		});

		speakOff_Value2.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(1);
				return true;
			}
		});

		speakOn_Value2.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(1);
				return true;
			}
		});

		speakOff_Value3.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(2);
				return true;
			}
		});

		speakOn_Value3.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(2);
				return true;
			}
		});

		speakOff_Value4.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(3);
				return true;
			}
		});

		speakOn_Value4.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(3);
				return true;
			}
		});

		speakOff_Value5.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(4);
				return true;
			}
		});

		speakOn_Value5.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(4);
				return true;
			}
		});

		speakOff_Value6.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(5);
				return true;
			}
		});

		speakOn_Value6.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(5);
				return true;
			}
		});

		speakOff_Value7.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(6);
				return true;
			}
		});

		speakOn_Value7.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(6);
				return true;
			}
		});

		speakOff_Value8.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(7);
				return true;
			}
		});

		speakOn_Value8.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(7);
				return true;
			}
		});

		speakOff_Value9.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(8);
				return true;
			}
		});

		speakOn_Value9.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(8);
				return true;
			}
		});

		speakOff_Value10
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(9);
						return true;
					}
				});

		speakOn_Value10.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(9);
				return true;
			}
		});

		speakOff_Value11
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(10);
						return true;
					}
				});

		speakOn_Value11.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(10);
				return true;
			}
		});

		speakOff_Value12
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(11);
						return true;
					}
				});

		speakOn_Value12.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(11);
				return true;
			}
		});

		speakOff_Value13
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(12);
						return true;
					}
				});

		speakOn_Value13.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(12);
				return true;
			}
		});

		speakOff_Value14
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(13);
						return true;
					}
				});

		speakOn_Value14.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(13);
				return true;
			}
		});

		speakOff_Value15
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(14);
						return true;
					}
				});

		speakOn_Value15.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(14);
				return true;
			}
		});

		speakOff_Value16
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(15);
						return true;
					}
				});

		speakOn_Value16.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(15);
				return true;
			}
		});

		speakOff_Value17
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(16);
						return true;
					}
				});

		speakOn_Value17.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(16);
				return true;
			}
		});

		speakOff_Value18
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(17);
						return true;
					}
				});

		speakOn_Value18.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(17);
				return true;
			}
		});

		speakOff_Value19
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(18);
						return true;
					}
				});

		speakOn_Value19.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(18);
				return true;
			}
		});

		speakOff_Value20
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(19);
						return true;
					}
				});

		speakOn_Value20.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(19);
				return true;
			}
		});

		speakOff_Value21
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(20);
						return true;
					}
				});

		speakOn_Value21.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(20);
				return true;
			}
		});

		speakOff_Value22
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(21);
						return true;
					}
				});

		speakOn_Value22.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(21);
				return true;
			}
		});

		speakOff_Value23
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(22);
						return true;
					}
				});

		speakOn_Value23.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(22);
				return true;
			}
		});

		speakOff_Value24
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(23);
						return true;
					}
				});

		speakOn_Value24.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(23);
				return true;
			}
		});

		speakOff_Value25
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(24);
						return true;
					}
				});

		speakOn_Value25.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(24);
				return true;
			}
		});

		speakOff_Value26
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(25);
						return true;
					}
				});

		speakOn_Value26.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(25);
				return true;
			}
		});

		speakOff_Value27
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(26);
						return true;
					}
				});

		speakOn_Value27.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(26);
				return true;
			}
		});

		speakOff_Value28
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						setSpeakSettings(27);
						return true;
					}
				});

		speakOn_Value28.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				setSpeakSettings(27);
				return true;
			}
		});

		// Each arrow moves its row by swapping it with the neighbour above or below; the down
		// arrow of one row and the up arrow of the next perform the same swap.
		arrowDown_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(0, 1);
			}
		});

		arrowUp_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(0, 1);
			}
		});

		arrowDown_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(1, 2);
			}
		});

		arrowUp_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(1, 2);
			}
		});

		arrowDown_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(2, 3);
			}
		});

		arrowUp_4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(2, 3);
			}
		});

		arrowDown_4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(3, 4);
			}
		});

		arrowUp_5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(3, 4);
			}
		});

		arrowDown_5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(4, 5);
			}
		});

		arrowUp_6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(4, 5);
			}
		});

		arrowDown_6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(5, 6);
			}
		});

		arrowUp_7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(5, 6);
			}
		});

		arrowDown_7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(6, 7);
			}
		});

		arrowUp_8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(6, 7);
			}
		});

		arrowDown_8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(7, 8);
			}
		});

		arrowUp_9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(7, 8);
			}
		});

		arrowDown_9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(8, 9);
			}
		});

		arrowUp_10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(8, 9);
			}
		});

		arrowDown_10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(9, 10);
			}
		});

		arrowUp_11.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(9, 10);
			}
		});

		arrowDown_11.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(10, 11);
			}
		});

		arrowUp_12.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(10, 11);
			}
		});

		arrowDown_12.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(11, 12);
			}
		});

		arrowUp_13.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(11, 12);
			}
		});

		arrowDown_13.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(12, 13);
			}
		});

		arrowUp_14.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(12, 13);
			}
		});

		arrowDown_14.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(13, 14);
			}
		});

		arrowUp_15.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(13, 14);
			}
		});

		arrowDown_15.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(14, 15);
			}
		});

		arrowUp_16.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(14, 15);
			}
		});

		arrowDown_16.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(15, 16);
			}
		});

		arrowUp_17.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(15, 16);
			}
		});

		arrowDown_17.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(16, 17);
			}
		});

		arrowUp_18.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(16, 17);
			}
		});

		arrowDown_18.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(17, 18);
			}
		});

		arrowUp_19.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(17, 18);
			}
		});

		arrowDown_19.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(18, 19);
			}
		});

		arrowUp_20.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(18, 19);
			}
		});

		arrowDown_20.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(19, 20);
			}
		});

		arrowUp_21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(19, 20);
			}
		});

		arrowDown_21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(20, 21);
			}
		});

		arrowUp_22.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(20, 21);
			}
		});

		arrowDown_22.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(21, 22);
			}
		});

		arrowUp_23.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(21, 22);
			}
		});

		arrowDown_23.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(22, 23);
			}
		});

		arrowUp_24.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(22, 23);
			}
		});

		arrowDown_24.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(23, 24);
			}
		});

		arrowUp_25.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(23, 24);
			}
		});

		arrowDown_25.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(24, 25);
			}
		});

		arrowUp_26.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(24, 25);
			}
		});

		arrowDown_26.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(25, 26);
			}
		});

		arrowUp_27.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(25, 26);
			}
		});

		arrowDown_27.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(26, 27);
			}
		});

		arrowUp_28.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				swap_valuePosition(26, 27);
			}
		});
	}

	/**
	 * Recomputes prio_hi, prio_mid and prio_lo each time the activity starts, including after
	 * onRestart, so the current priorities and row order decide which rows testSpeakData favours.
	 */
	@Override
	protected void onStart() {
		int i;
		// 28 lies outside the row range 0 to 27 and tells testSpeakData that the level has no row.
		// Example: if only data set 4 has priority 3 and it sits in row 2, prio_hi becomes 2 while
		// prio_mid and prio_lo stay 28.
		prio_hi = 28;
		prio_mid = 28;
		prio_lo = 28;
		// find the first displayed position with high, middle and low priority
		for (i = 0; (i <= 27) && (speakPriority[valuePosition[i]] != 3); i++) {
		}
		// Each loop stops at the first match, so when several data sets share a priority only the
		// topmost row gets the dedicated slot; the others are served by the plain row-order pass.
		if (i < 28)
			prio_hi = i;
		for (i = 0; (i <= 27) && (speakPriority[valuePosition[i]] != 2); i++) {
		}
		if (i < 28)
			prio_mid = i;
		for (i = 0; (i <= 27) && (speakPriority[valuePosition[i]] != 1); i++) {
		}
		if (i < 28)
			prio_lo = i;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Saving here, when the activity leaves the screen, lets the next onCreate restore the row
	 * order and speech settings.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Writes back, under the same keys, everything that onCreate reads.
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		// speakOn is saved by row and the other arrays by data set, matching how onCreate reads
		// them back.
		for (int i = 0; i <= 27; i++) {

			editor.putInt("valuePos_" + i, valuePosition[i]);

			editor.putBoolean("speakOn_" + i, speakOn[i]);
			editor.putInt("speakOffset_" + i, speakOffset[i]);
			editor.putInt("speakCycle_" + i, speakCycle[i]);
			editor.putBoolean("speakAlarmOn_" + i, speakAlarmOn[i]);
			editor.putBoolean("speakNameOn_" + i, speakNameOn[i]);
			editor.putBoolean("speakValueOn_" + i, speakValueOn[i]);
			editor.putBoolean("speakUnitOn_" + i, speakUnitOn[i]);
			editor.putBoolean("thresholdMore_" + i, thresholdMore[i]);
			editor.putBoolean("thresholdMoreAlarm_" + i, thresholdMoreAlarm[i]);
			editor.putFloat("speakThreshold_" + i, speakThreshold[i]);
			editor.putInt("speakPriority_" + i, speakPriority[i]);
			editor.putBoolean("speakAlarmIntern_" + i, speakAlarmIntern[i]);
			editor.putFloat("speakThresholdAlarm_" + i, speakThresholdAlarm[i]);
		}
		// commit writes the preferences before onStop returns.
		editor.commit();
	}

	/**
	 * Stops the loop before closing the stream, then releases the speech engine.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the handler would keep reposting mUpdate after the activity is gone.
		mHandler.removeCallbacks(mUpdate);
		try {
			// Close errors are ignored, as in the stop button.
			BluetoothChat.mInStream.close();
		} catch (IOException e) {
		}
		// shutdown releases the engine, so speakData must not be used afterwards.
		speakData.shutdown();
		finish();
	}

	/**
	 * speakOn is indexed by display row, while the other speak settings are indexed by data set.
	 * Swapping speakOn together with the row mapping makes the speaker flag move with its data
	 * set. A prio_hi, prio_mid or prio_lo row that is one of the two swapped rows follows its data
	 * set to the other row in the same way.
	 */
	public void swap_valuePosition(int value1, int value2) {
		// Example: valuePosition {0,1,2,...} and swap(1,2) gives {0,2,1,...}; the second row now
		// shows data set 2 and the third row data set 1.
		int valuePos = valuePosition[value1];
		valuePosition[value1] = valuePosition[value2];
		valuePosition[value2] = valuePos;
		boolean speak_on = speakOn[value1];
		speakOn[value1] = speakOn[value2];
		speakOn[value2] = speak_on;
		// Example: prio_hi 1 and swap(1,2) give prio_hi 2, while prio_hi 5 is left alone.
		prio_hi = (prio_hi == value1) ? value2 : (prio_hi == value2) ? value1 : prio_hi;
		prio_mid = (prio_mid == value1) ? value2 : (prio_mid == value2) ? value1 : prio_mid;
		prio_lo = (prio_lo == value1) ? value2 : (prio_lo == value2) ? value1 : prio_lo;
		// Redraws the speaker badges, then re-decodes the frame still held in buffer, which
		// repaints values, units and colors in the new order without waiting for the next frame;
		// before the first frame the zero-filled buffer decodes to zeros.
		setSpeakVisibility();
		calcTeleData();
	}

	/**
	 * For each of the 28 rows, shows the on badge and hides the off badge when speakOn is set, and
	 * the reverse otherwise.
	 */
	public void setSpeakVisibility() {
		int speaker_on, speaker_off;
		for (int value1 = 0; value1 <= 27; value1++) {
			if (speakOn[value1]) {
				speaker_on = View.VISIBLE;
				speaker_off = View.GONE;
			} else {
				speaker_on = View.GONE;
				speaker_off = View.VISIBLE;
			}
			// The switch maps the zero-based row to its numbered badge fields.
			switch (value1) {

			case 0:
				speakOn_Value1.setVisibility(speaker_on);
				speakOff_Value1.setVisibility(speaker_off);
				break;

			case 1:
				speakOn_Value2.setVisibility(speaker_on);
				speakOff_Value2.setVisibility(speaker_off);
				break;

			case 2:
				speakOn_Value3.setVisibility(speaker_on);
				speakOff_Value3.setVisibility(speaker_off);
				break;

			case 3:
				speakOn_Value4.setVisibility(speaker_on);
				speakOff_Value4.setVisibility(speaker_off);
				break;

			case 4:
				speakOn_Value5.setVisibility(speaker_on);
				speakOff_Value5.setVisibility(speaker_off);
				break;

			case 5:
				speakOn_Value6.setVisibility(speaker_on);
				speakOff_Value6.setVisibility(speaker_off);
				break;

			case 6:
				speakOn_Value7.setVisibility(speaker_on);
				speakOff_Value7.setVisibility(speaker_off);
				break;

			case 7:
				speakOn_Value8.setVisibility(speaker_on);
				speakOff_Value8.setVisibility(speaker_off);
				break;

			case 8:
				speakOn_Value9.setVisibility(speaker_on);
				speakOff_Value9.setVisibility(speaker_off);
				break;

			case 9:
				speakOn_Value10.setVisibility(speaker_on);
				speakOff_Value10.setVisibility(speaker_off);
				break;

			case 10:
				speakOn_Value11.setVisibility(speaker_on);
				speakOff_Value11.setVisibility(speaker_off);
				break;

			case 11:
				speakOn_Value12.setVisibility(speaker_on);
				speakOff_Value12.setVisibility(speaker_off);
				break;

			case 12:
				speakOn_Value13.setVisibility(speaker_on);
				speakOff_Value13.setVisibility(speaker_off);
				break;

			case 13:
				speakOn_Value14.setVisibility(speaker_on);
				speakOff_Value14.setVisibility(speaker_off);
				break;

			case 14:
				speakOn_Value15.setVisibility(speaker_on);
				speakOff_Value15.setVisibility(speaker_off);
				break;

			case 15:
				speakOn_Value16.setVisibility(speaker_on);
				speakOff_Value16.setVisibility(speaker_off);
				break;

			case 16:
				speakOn_Value17.setVisibility(speaker_on);
				speakOff_Value17.setVisibility(speaker_off);
				break;

			case 17:
				speakOn_Value18.setVisibility(speaker_on);
				speakOff_Value18.setVisibility(speaker_off);
				break;

			case 18:
				speakOn_Value19.setVisibility(speaker_on);
				speakOff_Value19.setVisibility(speaker_off);
				break;

			case 19:
				speakOn_Value20.setVisibility(speaker_on);
				speakOff_Value20.setVisibility(speaker_off);
				break;

			case 20:
				speakOn_Value21.setVisibility(speaker_on);
				speakOff_Value21.setVisibility(speaker_off);
				break;

			case 21:
				speakOn_Value22.setVisibility(speaker_on);
				speakOff_Value22.setVisibility(speaker_off);
				break;

			case 22:
				speakOn_Value23.setVisibility(speaker_on);
				speakOff_Value23.setVisibility(speaker_off);
				break;

			case 23:
				speakOn_Value24.setVisibility(speaker_on);
				speakOff_Value24.setVisibility(speaker_off);
				break;

			case 24:
				speakOn_Value25.setVisibility(speaker_on);
				speakOff_Value25.setVisibility(speaker_off);
				break;

			case 25:
				speakOn_Value26.setVisibility(speaker_on);
				speakOff_Value26.setVisibility(speaker_off);
				break;

			case 26:
				speakOn_Value27.setVisibility(speaker_on);
				speakOff_Value27.setVisibility(speaker_off);
				break;

			case 27:
				speakOn_Value28.setVisibility(speaker_on);
				speakOff_Value28.setVisibility(speaker_off);
				break;

			}
		}
	}

	@Override
	public void onInit(int status) {
	}

	/**
	 * Shows a long toast with the address of BluetoothChat.mBluetoothDevice after a failed
	 * connect.
	 */
	private void connectError() {
		Toast.makeText(
				this,
				"Verbindungsfehler!\n" + "GigaBlueCard "
						+ BluetoothChat.mBluetoothDevice.getAddress()
						+ "\n" + "nicht eingeschaltet!", Toast.LENGTH_LONG)
				.show();
	}

	private String byteArrayToHexString(byte[] input, int lenght) {
		String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };
		StringBuffer out_str_buf = new StringBuffer(input.length * 2);
		for (int i = 0; i < lenght; i++) {
			out_str_buf.append(i + ":");
			byte ch;
			ch = (byte) (input[i] & 0xF0);
			ch = (byte) (ch >>> 4);
			ch = (byte) (ch & 0x0F);
			out_str_buf.append(hexDigits[ch]);
			ch = (byte) (input[i] & 0x0F);
			out_str_buf.append(hexDigits[ch]);
			out_str_buf.append(" ");
		}
		return out_str_buf.toString();
	}

	/**
	 * Decodes the 84-byte frame in buffer as 28 triples: a header byte, then a high and a low
	 * value byte. It fills the per data set arrays, repaints the rows through showTeleData, and
	 * colors each row's value by its alarm state.
	 */
	private void calcTeleData() {
		int i;
		int data_set = 0;
		// i steps 0, 3, ..., 81, the start of each triple, and data_set counts 0 to 27 alongside
		// it.
		for (i = 0; i <= 81; i += 3) {
			// The low 7 bits of the high byte and the whole low byte give a magnitude from 0 to
			// 32767; the top bit of the high byte is a sign flag.
			data_value[data_set] = (buffer[i + 1] & 0x7F) * 256
					+ (buffer[i + 2] & 0xFF);
			// Triples starting at 36 or later, data sets 12 to 27, use a different negative form
			// than data sets 0 to 11.
			if (i >= 36) {
				if ((buffer[i + 1] & 0x80) != 0) {
					// The result equals magnitude minus 16384. Example: high 0xBF and low 0x9C
					// give 63*256+156 = 16284, so the value is -100.
					data_value[data_set] = (16384 - data_value[data_set]) * -1;
				}
			} else {
				// Data sets 0 to 11 simply negate. Example: high 0x81 and low 0x2C give 256+44 =
				// 300, so the value is -300.
				if ((buffer[i + 1] & 0x80) != 0)
					data_value[data_set] = data_value[data_set] * -1;
			}
			// Integer text is written first and kept for precision codes 0 and 4 to 7; codes 1 to
			// 3 overwrite it below.
			data_value_text[data_set] = d0.format(data_value[data_set]);
			// Bit 0 of the header byte is the alarm flag.
			if ((buffer[i] & 0x01) == 0) {
				data_alarm[data_set] = false;
			} else {
				data_alarm[data_set] = true;
			}
			// Bits 1 to 3 of the header. Example: header 0x13 has bit 0 set, so data_alarm is
			// true; precision (0x13>>1)&7 = 1 and unit code 1, and a raw 300 becomes 30.0, shown
			// as "30.0".
			data_precision[data_set] = (buffer[i] >> 1) & 0x07;
			if (data_precision[data_set] == 1) {
				data_value[data_set] = data_value[data_set] / 10;
				data_value_text[data_set] = d1.format(data_value[data_set]);
			}
			if (data_precision[data_set] == 2) {
				data_value[data_set] = data_value[data_set] / 100;
				data_value_text[data_set] = d2.format(data_value[data_set]);
			}
			if (data_precision[data_set] == 3) {
				data_value[data_set] = data_value[data_set] / 1000;
				data_value_text[data_set] = d3.format(data_value[data_set]);
			}
			// Shifting a signed byte extends the sign, but the mask keeps the result within 0 to
			// 15, so the index always fits unit.
			data_unit[data_set] = ((buffer[i] >> 4) & 0x0F);
			// The internal alarm compares strictly, so a value equal to speakThresholdAlarm raises
			// none. Example: threshold 12.0 with thresholdMoreAlarm true alarms at 12.1 but not at
			// 12.0.
			data_alarm_intern[data_set] = false;
			if (thresholdMoreAlarm[data_set]
					&& (data_value[data_set] > speakThresholdAlarm[data_set])) {
				data_alarm_intern[data_set] = true;
			}
			if (!thresholdMoreAlarm[data_set]
					&& (data_value[data_set] < speakThresholdAlarm[data_set])) {
				data_alarm_intern[data_set] = true;
			}

			data_set++;
		}
		// Text is refreshed for all rows before the colors below are set.
		showTeleData();

		int color;
		// Colors follow the data set, not the row, because each test goes through
		// valuePosition[i].
		for (i = 0; i <= 27; i++) {
			// Red when the frame's alarm bit is set and enabled, or when the internal alarm is set
			// and enabled; speakData uses the same test to voice an alarm.
			if ((data_alarm[valuePosition[i]] && speakAlarmOn[valuePosition[i]])
					|| (data_alarm_intern[valuePosition[i]] && speakAlarmIntern[valuePosition[i]])) {
				color = Color.RED;
			} else {
				// Without an alarm, data sets 1 and 8 are drawn yellow and all others white,
				// wherever they sit in the row order.
				if (valuePosition[i] == 1 || valuePosition[i] == 8) {
					color = Color.YELLOW;
				} else {
					color = Color.WHITE;
				}
			}

			// The switch maps the zero-based row to its value view.
			switch (i) {

			case 0:
				data_value_1.setTextColor(color);
				break;

			case 1:
				data_value_2.setTextColor(color);
				break;

			case 2:
				data_value_3.setTextColor(color);
				break;

			case 3:
				data_value_4.setTextColor(color);
				break;

			case 4:
				data_value_5.setTextColor(color);
				break;

			case 5:
				data_value_6.setTextColor(color);
				break;

			case 6:
				data_value_7.setTextColor(color);
				break;

			case 7:
				data_value_8.setTextColor(color);
				break;

			case 8:
				data_value_9.setTextColor(color);
				break;

			case 9:
				data_value_10.setTextColor(color);
				break;

			case 10:
				data_value_11.setTextColor(color);
				break;

			case 11:
				data_value_12.setTextColor(color);
				break;

			case 12:
				data_value_13.setTextColor(color);
				break;

			case 13:
				data_value_14.setTextColor(color);
				break;

			case 14:
				data_value_15.setTextColor(color);
				break;

			case 15:
				data_value_16.setTextColor(color);
				break;

			case 16:
				data_value_17.setTextColor(color);
				break;

			case 17:
				data_value_18.setTextColor(color);
				break;

			case 18:
				data_value_19.setTextColor(color);
				break;

			case 19:
				data_value_20.setTextColor(color);
				break;

			case 20:
				data_value_21.setTextColor(color);
				break;

			case 21:
				data_value_22.setTextColor(color);
				break;

			case 22:
				data_value_23.setTextColor(color);
				break;

			case 23:
				data_value_24.setTextColor(color);
				break;

			case 24:
				data_value_25.setTextColor(color);
				break;

			case 25:
				data_value_26.setTextColor(color);
				break;

			case 26:
				data_value_27.setTextColor(color);
				break;

			case 27:
				data_value_28.setTextColor(color);
				break;
			}
		}
	}

	/**
	 * Writes the name, value text and unit text of data set valuePosition[r] into row r+1 for all
	 * 28 rows; it reads only the arrays, so it can run before any frame and after each decode or
	 * swap.
	 */
	private void showTeleData() {
		data_name_1.setText(" " + name[valuePosition[0]]);
		data_value_1.setText(data_value_text[valuePosition[0]]);
		// The unit view goes through the data set's unit code into unit, so code 0 shows the blank
		// entry.
		data_unit_1.setText(" " + unit[data_unit[valuePosition[0]]]);
		data_name_2.setText(" " + name[valuePosition[1]]);
		data_value_2.setText(data_value_text[valuePosition[1]]);
		data_unit_2.setText(" " + unit[data_unit[valuePosition[1]]]);
		data_name_3.setText(" " + name[valuePosition[2]]);
		data_value_3.setText(data_value_text[valuePosition[2]]);
		data_unit_3.setText(" " + unit[data_unit[valuePosition[2]]]);
		data_name_4.setText(" " + name[valuePosition[3]]);
		data_value_4.setText(data_value_text[valuePosition[3]]);
		data_unit_4.setText(" " + unit[data_unit[valuePosition[3]]]);
		data_name_5.setText(" " + name[valuePosition[4]]);
		data_value_5.setText(data_value_text[valuePosition[4]]);
		data_unit_5.setText(" " + unit[data_unit[valuePosition[4]]]);
		data_name_6.setText(" " + name[valuePosition[5]]);
		data_value_6.setText(data_value_text[valuePosition[5]]);
		data_unit_6.setText(" " + unit[data_unit[valuePosition[5]]]);
		data_name_7.setText(" " + name[valuePosition[6]]);
		data_value_7.setText(data_value_text[valuePosition[6]]);
		data_unit_7.setText(" " + unit[data_unit[valuePosition[6]]]);
		data_name_8.setText(" " + name[valuePosition[7]]);
		data_value_8.setText(data_value_text[valuePosition[7]]);
		data_unit_8.setText(" " + unit[data_unit[valuePosition[7]]]);
		data_name_9.setText(" " + name[valuePosition[8]]);
		data_value_9.setText(data_value_text[valuePosition[8]]);
		data_unit_9.setText(" " + unit[data_unit[valuePosition[8]]]);
		data_name_10.setText(" " + name[valuePosition[9]]);
		data_value_10.setText(data_value_text[valuePosition[9]]);
		data_unit_10.setText(" " + unit[data_unit[valuePosition[9]]]);
		data_name_11.setText(" " + name[valuePosition[10]]);
		data_value_11.setText(data_value_text[valuePosition[10]]);
		data_unit_11.setText(" " + unit[data_unit[valuePosition[10]]]);
		data_name_12.setText(" " + name[valuePosition[11]]);
		data_value_12.setText(data_value_text[valuePosition[11]]);
		data_unit_12.setText(" " + unit[data_unit[valuePosition[11]]]);
		data_name_13.setText(" " + name[valuePosition[12]]);
		data_value_13.setText(data_value_text[valuePosition[12]]);
		data_unit_13.setText(" " + unit[data_unit[valuePosition[12]]]);
		data_name_14.setText(" " + name[valuePosition[13]]);
		data_value_14.setText(data_value_text[valuePosition[13]]);
		data_unit_14.setText(" " + unit[data_unit[valuePosition[13]]]);
		data_name_15.setText(" " + name[valuePosition[14]]);
		data_value_15.setText(data_value_text[valuePosition[14]]);
		data_unit_15.setText(" " + unit[data_unit[valuePosition[14]]]);
		data_name_16.setText(" " + name[valuePosition[15]]);
		data_value_16.setText(data_value_text[valuePosition[15]]);
		data_unit_16.setText(" " + unit[data_unit[valuePosition[15]]]);
		data_name_17.setText(" " + name[valuePosition[16]]);
		data_value_17.setText(data_value_text[valuePosition[16]]);
		data_unit_17.setText(" " + unit[data_unit[valuePosition[16]]]);
		data_name_18.setText(" " + name[valuePosition[17]]);
		data_value_18.setText(data_value_text[valuePosition[17]]);
		data_unit_18.setText(" " + unit[data_unit[valuePosition[17]]]);
		data_name_19.setText(" " + name[valuePosition[18]]);
		data_value_19.setText(data_value_text[valuePosition[18]]);
		data_unit_19.setText(" " + unit[data_unit[valuePosition[18]]]);
		data_name_20.setText(" " + name[valuePosition[19]]);
		data_value_20.setText(data_value_text[valuePosition[19]]);
		data_unit_20.setText(" " + unit[data_unit[valuePosition[19]]]);
		data_name_21.setText(" " + name[valuePosition[20]]);
		data_value_21.setText(data_value_text[valuePosition[20]]);
		data_unit_21.setText(" " + unit[data_unit[valuePosition[20]]]);
		data_name_22.setText(" " + name[valuePosition[21]]);
		data_value_22.setText(data_value_text[valuePosition[21]]);
		data_unit_22.setText(" " + unit[data_unit[valuePosition[21]]]);
		data_name_23.setText(" " + name[valuePosition[22]]);
		data_value_23.setText(data_value_text[valuePosition[22]]);
		data_unit_23.setText(" " + unit[data_unit[valuePosition[22]]]);
		data_name_24.setText(" " + name[valuePosition[23]]);
		data_value_24.setText(data_value_text[valuePosition[23]]);
		data_unit_24.setText(" " + unit[data_unit[valuePosition[23]]]);
		data_name_25.setText(" " + name[valuePosition[24]]);
		data_value_25.setText(data_value_text[valuePosition[24]]);
		data_unit_25.setText(" " + unit[data_unit[valuePosition[24]]]);
		data_name_26.setText(" " + name[valuePosition[25]]);
		data_value_26.setText(data_value_text[valuePosition[25]]);
		data_unit_26.setText(" " + unit[data_unit[valuePosition[25]]]);
		data_name_27.setText(" " + name[valuePosition[26]]);
		data_value_27.setText(data_value_text[valuePosition[26]]);
		data_unit_27.setText(" " + unit[data_unit[valuePosition[26]]]);
		data_name_28.setText(" " + name[valuePosition[27]]);
		data_value_28.setText(data_value_text[valuePosition[27]]);
		data_unit_28.setText(" " + unit[data_unit[valuePosition[27]]]);
	}

	/**
	 * Called once per second from mUpdate. It marks due rows, then starts at most one utterance:
	 * the high, middle and low priority rows first, each of which interrupts current speech, then
	 * the first pending row in row order, which waits until the engine is silent.
	 */
	private void testSpeakData() {

		int i;
		for (i = 0; i < 28; i++) {
			// A row is due when its flag is on and seconds is a multiple of its data set's cycle;
			// each speakCycle value is used as a divisor, so it has to be nonzero. Example: cycle
			// 10 marks the row at seconds 10, 20 and 30.
			if (speakOn[i] && ((seconds % speakCycle[valuePosition[i]]) == 0)) {
				speakRequest[i] = true;
			}
		}
		// A pending high row is spoken at once with flush, cutting off whatever is playing.
		if (prio_hi < 28) {
			if (speakRequest[prio_hi]) {
				speakData(prio_hi, true);
				speakRequest[prio_hi] = false;
				return;
			} else {
				// With nothing pending for the high row but speech still playing, the method
				// returns, so lower levels cannot start over it.
				if (speakData.isSpeaking())
					return;
			}
		}
		// The middle and then the low level repeat the same rule in turn.
		if (prio_mid < 28) {
			if (speakRequest[prio_mid]) {
				speakData(prio_mid, true);
				speakRequest[prio_mid] = false;
				return;
			} else {
				if (speakData.isSpeaking())
					return;
			}
		}
		if (prio_lo < 28) {
			if (speakRequest[prio_lo]) {
				speakData(prio_lo, true);
				speakRequest[prio_lo] = false;
				return;
			} else {
				if (speakData.isSpeaking())
					return;
			}
		}
		// Plain pass: the first pending row in row order is queued without flush, but only while
		// the engine is silent; other pending rows stay marked for later seconds.
		for (i = 0; i < 28; i++) {
			if (speakData.isSpeaking())
				break;
			if (speakRequest[i]) {
				speakData(i, false);
				speakRequest[i] = false;
				break;
			}
		}
	}

	/**
	 * Speaks the data set shown in display row dataPosition if its value passes the speech
	 * threshold; with flush, current speech is stopped first.
	 */
	void speakData(int dataPosition, boolean flush) {
		int speak_value;
		String text2speak = "";
		// The argument is a row; all settings below are read per data set.
		speak_value = valuePosition[dataPosition];
		// stop happens before the threshold test, so a flushed call whose value fails the test
		// still silences the engine.
		if (flush) {
			speakData.stop();
		}
		// Strict comparison in the direction set by thresholdMore. Example: with the default -1000
		// and true, a value of 5 is spoken and -1000 itself is not.
		if ((thresholdMore[speak_value] && (data_value[speak_value] > speakThreshold[speak_value]))
				|| (!thresholdMore[speak_value] && (data_value[speak_value] < speakThreshold[speak_value]))) {

			// Same alarm test as the red color in calcTeleData; an alarm always puts the name
			// after the alarm word, even when speakNameOn is off.
			if ((data_alarm[speak_value] && speakAlarmOn[speak_value])
					|| (data_alarm_intern[speak_value] && speakAlarmIntern[speak_value])) {
				alarmVibrator.vibrate(500);
				text2speak = "Alarm" + name_speak[speak_value];
			} else {
				if (speakNameOn[speak_value]) {
					text2speak += name_speak[speak_value];
				}
			}
			// Value text and unit word are appended directly, without separators.
			if (speakValueOn[speak_value]) {
				text2speak += data_value_text[speak_value];
			}
			if (speakUnitOn[speak_value]) {
				text2speak += unit_speak[data_unit[speak_value]];
			}
			// QUEUE_ADD appends to the engine's queue; after a flush the queue has just been
			// emptied, so the text plays at once.
			speakData.speak(text2speak, TextToSpeech.QUEUE_ADD, null);
		}
	}

	/**
	 * Fills sample with a 440 Hz sine at 8000 Hz and converts it to 16-bit little-endian PCM in
	 * generatedSnd.
	 */
	void genTone() {
		// fill out the array
		for (int i = 0; i < numSamples; ++i) {
			// One period is 8000/440, about 18.18 samples. Example: i = 5 gives sin(1.728), about
			// 0.9877.
			sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));
		}

		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		int idx = 0;

		// Example: 0.9877 * 32767 truncates to 32363 = 0x7E6B, stored as 0x6B, then 0x7E.
		for (double dVal : sample) {
			// Scale to maximum amplitude
			short val = (short) ((dVal * 32767));
			// in 16 bit wav PCM, first byte is the low order byte
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			// val is promoted to int with sign extension, and masking with 0xff00 before the shift
			// still yields the right high byte for negative samples; -1 is stored as 0xFF, 0xFF.
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
		}

	}

	void playSound() {
		final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
				AudioTrack.MODE_STATIC);
		audioTrack.write(generatedSnd, 0, generatedSnd.length);
		audioTrack.play();
	}

	/**
	 * The read loop: each run counts a tick, tries to pull one frame from the socket, updates the
	 * status lines and reschedules itself on a fixed 100 ms grid.
	 */
	private Runnable mUpdate = new Runnable() {

		public void run() {

			// Ten ticks of about 100 ms make one second of the status clock and of the speech
			// cycles.
			timerCnt += 1;
			if ((timerCnt % 10) == 0) {
				seconds += 1;
				// Speech is checked once per second, and only after a frame has been decoded.
				if (readDataOk)
					testSpeakData();
			}

			tmpIn = null;
			try {
				// The input stream is fetched from BluetoothChat.mSocket anew on each tick and
				// published to BluetoothChat.mInStream, which the stop button and onDestroy close.
				tmpIn = BluetoothChat.mSocket.getInputStream();
			} catch (IOException e) {
				Message2_dv.setText("Error InputStream");
			}

			BluetoothChat.mInStream = tmpIn;

			if (BluetoothChat.mInStream != null) {
				try {
					// available reports how many bytes can be read without blocking; a frame is
					// attempted only once enough are waiting, so the reads below normally find
					// their bytes already there.
					bytes = BluetoothChat.mInStream.available();
				} catch (IOException e) {
					bytes = 0;
					Message2_dv.setText("Error availabe");
				}
			}
			// a data set is three 0xFF start bytes followed by 84 data bytes
			if (bytes >= 87) {
				// Sync search: reads single bytes until three 0xFF arrive in a row, giving up
				// after 88 reads; any other byte, including -1 at end of stream, resets the run.
				int readByte = 0;
				int readCount = 0;
				int cnt_ff = 0;
				do {
					try {
						// read returns one byte as 0 to 255, so 255 here is a 0xFF byte.
						readByte = BluetoothChat.mInStream.read();
					} catch (IOException ee) {
						Message2_dv.setText("Error Read");
					}
					if (readByte == 255) {
						cnt_ff++;
					} else {
						cnt_ff = 0;
					}
					readCount++;
				} while ((cnt_ff < 3) && (readCount <= 87));
				// The body is read only when a sync marker was found; otherwise the consumed bytes
				// are dropped and the next tick searches again.
				if (cnt_ff >= 3) {
					try {
						// read may return fewer than 84 bytes; bytesRead holds the count actually read.
						bytesRead = BluetoothChat.mInStream.read(buffer, 0, 84);
					} catch (IOException ee) {
						bytesRead = 0;
						Message2_dv.setText("Error Read Buffer");
					}
					// Only a whole frame is decoded; a short one would mix in the last frame's bytes.
					if (bytesRead == 84) {
						readDataOk = true;
						calcTeleData();
						// Decoded frames are counted for the status line; the stop button resets the count.
						frameCount++;
					}
				}
			}

			if (BluetoothChat.mInStream != null) {
				try {
					bytes = BluetoothChat.mInStream.available();
				} catch (IOException e) {
					bytes = 0;
				}
			}

			// Clock built from seconds. Example: seconds 3725 shows 01:02:05.
			Message1_dv.setText(getString(R.string.time) + " "
					+ d00.format((seconds / 3600)) + ":"
					+ d00.format(((seconds / 60) % 60)) + ":"
					+ d00.format((seconds % 60)) + " "
					+ getString(R.string.data_sets) + " " + frameCount);

			long Delay;
			istTime = System.currentTimeMillis();
			// startTime follows a fixed 100 ms grid, so the time spent in this run does not add
			// up. Example: planned 1100 and now 1030 give a 70 ms delay.
			startTime += 100;
			Delay = startTime - istTime;
			Message3_dv.setText("1: " + startTime + " 2: " + istTime
					+ " Delay:" + Delay);
			// When 10 ms or less remain, or the tick is already late, it waits 80 ms; the grid
			// still advances 100 per tick, so the lag shrinks by about 20 ms per tick until the
			// schedule is caught up. Example: now 1095 gives 5, replaced by 80.
			if (Delay <= 10)
				Delay = 80;
			// Reposting from inside run keeps the loop alive; removeCallbacks in the stop button
			// and in onDestroy ends it.
			mHandler.postDelayed(mUpdate, Delay);

		}
	};

	/**
	 * Restores rows 1 to 3 to full size: arrows, names and units visible and values at 60 sp; rows
	 * 4 to 28 are not touched.
	 */
	void setBigView() {
		arrowDown_1.setVisibility(View.VISIBLE);
		arrowUp_2.setVisibility(View.VISIBLE);
		arrowDown_2.setVisibility(View.VISIBLE);
		arrowUp_3.setVisibility(View.VISIBLE);
		arrowDown_3.setVisibility(View.VISIBLE);

		data_name_1.setVisibility(View.VISIBLE);
		data_name_2.setVisibility(View.VISIBLE);
		data_name_3.setVisibility(View.VISIBLE);

		data_unit_1.setVisibility(View.VISIBLE);
		data_unit_2.setVisibility(View.VISIBLE);
		data_unit_3.setVisibility(View.VISIBLE);

		data_value_1.setTextSize(60);
		data_value_2.setTextSize(60);
		data_value_3.setTextSize(60);
	}

	/**
	 * Compacts rows 1 to 3: hides their arrows, names and units and shrinks the values to 18 sp;
	 * rows 4 to 28 are not touched.
	 */
	void setSmallView() {
		arrowDown_1.setVisibility(View.GONE);
		arrowUp_2.setVisibility(View.GONE);
		arrowDown_2.setVisibility(View.GONE);
		arrowUp_3.setVisibility(View.GONE);
		arrowDown_3.setVisibility(View.GONE);

		data_name_1.setVisibility(View.GONE);
		data_name_2.setVisibility(View.GONE);
		data_name_3.setVisibility(View.GONE);

		data_unit_1.setVisibility(View.GONE);
		data_unit_2.setVisibility(View.GONE);
		data_unit_3.setVisibility(View.GONE);

		data_value_1.setTextSize(18);
		data_value_2.setTextSize(18);
		data_value_3.setTextSize(18);
	}

	/**
	 * Opens the SpeakSettings activity for one row.
	 */
	void setSpeakSettings(int speakNumber) {
		// The zero-based row becomes one-based here, so row 0 is passed on as 1.
		speakSetting = speakNumber + 1;
		Intent intent = new Intent(this, SpeakSettings.class);
		startActivity(intent);
	}

}
