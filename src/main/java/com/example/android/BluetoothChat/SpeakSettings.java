/*
 * Lets the user edit how one telemetry value is spoken: which parts are announced, the alarm mode,
 * offset, cycle, two thresholds with their direction, and a speak priority. The value is chosen by
 * TelemetrieDataView.speakSetting, a 1-based slot that valuePosition maps to the index used in all
 * of TelemetrieDataView's per-value static arrays, so every read and write here goes through
 * valuePosition[speakSetting-1]. onCreate copies that entry's settings into the views. The two
 * direction buttons and the three priority boxes write straight back to the shared arrays on each
 * click, while the other boxes and text fields are written back only in onStop, which then
 * finishes the activity. Priority clicks run set_priority to show the single active level and
 * tst_priority to settle clashes with other values through a dialog.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class SpeakSettings extends Activity{

	// *******************************************************************************************************
	// define class attributes
	// *******************************************************************************************************
	// Layout Views
	private TextView Message0_ss;
	/**
	 * Unit labels shown next to the two threshold fields; both get the value's own unit.
	 */
	private TextView UnitThreshold;
	private TextView UnitThresholdAlarm;
	private CheckBox CheckBox_alarm;
	private CheckBox CheckBox_alarm_intern;
	private CheckBox CheckBox_name;
	private CheckBox CheckBox_value;
	private CheckBox CheckBox_unit;
	private CheckBox CheckBox_prio1;
	private CheckBox CheckBox_prio2;
	private CheckBox CheckBox_prio3;
	private Button buttonSmallMore;
	private Button buttonSmallMoreAlarm;
	
	/**
	 * Priority the current value had just before the last priority box click; the dialog's No
	 * button puts it back.
	 */
	private int oldPriority;
	/**
	 * Value index, not slot, of the other entry found holding the same priority. tst_priority sets
	 * it before showing the dialog, and the dialog's Yes button and message read it; each new call
	 * overwrites it.
	 */
	private int deletePriority; 
	private int positionPriority;

	/**
	 * Edit field that only takes focus on resume; see onResume.
	 */
	private EditText editInvisibleFocusHolder;
	private EditText EditOffset;
	private EditText EditCycle;
	private EditText EditThreshold;
	private EditText EditThresholdAlarm;

    // *******************************************************************************************************
	// initialize activity
	// *******************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Stays "0" when the value's precision is not 0 to 3, so both threshold fields then show
    	// 0.
    	String valueString = "0";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speak_settings);

        //---------------------------------------------------
        // search for layout views and keep link in variable
        //---------------------------------------------------
        Message0_ss = (TextView) findViewById(R.id.Message0_ss);
        UnitThreshold = (TextView) findViewById(R.id.unitThreshold);
        UnitThresholdAlarm = (TextView) findViewById(R.id.unitThresholdAlarm);
        CheckBox_alarm = (CheckBox) findViewById(R.id.CheckBox_alarm);
        CheckBox_alarm_intern = (CheckBox) findViewById(R.id.CheckBox_alarm_intern);
        
        CheckBox_name = (CheckBox) findViewById(R.id.CheckBox_name);
        CheckBox_value = (CheckBox) findViewById(R.id.CheckBox_value);
        CheckBox_unit = (CheckBox) findViewById(R.id.CheckBox_unit);
        CheckBox_prio1 = (CheckBox) findViewById(R.id.CheckBox_prio1);
        CheckBox_prio2 = (CheckBox) findViewById(R.id.CheckBox_prio2);
        CheckBox_prio3 = (CheckBox) findViewById(R.id.CheckBox_prio3);
        
        editInvisibleFocusHolder = (EditText) findViewById(R.id.editInvisibleFocusHolder);
        EditOffset = (EditText) findViewById(R.id.editOffset);
        EditCycle = (EditText) findViewById(R.id.editCycle);
        EditThreshold = (EditText) findViewById(R.id.editThreshold);
        EditThresholdAlarm = (EditText) findViewById(R.id.editThresholdAlarm);

        //-----------------------------
        // set messages in text layout 
        //-----------------------------
        Message0_ss.setText(getString(R.string.text_set_speak) + " " +
        		TelemetrieDataView.speakSetting + 
        		": " + TelemetrieDataView.name[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        
        // The five boxes start from the stored flags; changes to them are saved only in onStop.
        CheckBox_name.setChecked(TelemetrieDataView.speakNameOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        CheckBox_value.setChecked(TelemetrieDataView.speakValueOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        CheckBox_unit.setChecked(TelemetrieDataView.speakUnitOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        CheckBox_alarm.setChecked(TelemetrieDataView.speakAlarmOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        CheckBox_alarm_intern.setChecked(TelemetrieDataView.speakAlarmIntern[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        // Checks at most one of the three priority boxes, matching the stored level.
        set_priority();
        
        // Offset and cycle are shown as plain integers, and onStop parses them back with
        // Integer.parseInt.
        EditOffset.setText("" + TelemetrieDataView.speakOffset[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        EditCycle.setText("" + TelemetrieDataView.speakCycle[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        // At most one of these four tests matches, since each compares the same stored precision
        // with 0, 1, 2 or 3; the matching formatter d0 to d3 turns the float threshold into text.
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 0) 
        	valueString = TelemetrieDataView.d0.format(TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 1) 
        	valueString = TelemetrieDataView.d1.format(TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 2) 
        	valueString = TelemetrieDataView.d2.format(TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 3) 
        	valueString = TelemetrieDataView.d3.format(TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        // The formatter may write a decimal comma. onStop parses the field with
        // Float.parseFloat, which accepts only '.', so "12,5" becomes "12.5" to keep the
        // round trip working.
        valueString=valueString.replace(',', '.');	
        EditThreshold.setText(valueString);

        // Same choice for the alarm threshold. If no branch matches, valueString still holds the
        // "0" left from the first threshold, which failed the same tests.
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 0) 
        	valueString = TelemetrieDataView.d0.format(TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 1) 
        	valueString = TelemetrieDataView.d1.format(TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 2) 
        	valueString = TelemetrieDataView.d2.format(TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        if (TelemetrieDataView.data_precision[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 3) 
        	valueString = TelemetrieDataView.d3.format(TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]);
        valueString=valueString.replace(',', '.');	
        EditThresholdAlarm.setText(valueString);
        
        // The unit text comes from two lookups: the value's data_unit entry is an index into the
        // unit table.
        UnitThreshold.setText(TelemetrieDataView.unit[TelemetrieDataView.data_unit[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]]);
        UnitThresholdAlarm.setText(TelemetrieDataView.unit[TelemetrieDataView.data_unit[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]]);
        
        //-------------------------
        // check for button region 
        //-------------------------
        buttonSmallMore = (Button) findViewById(R.id.buttonSmallMore);
        buttonSmallMoreAlarm = (Button) findViewById(R.id.buttonSmallMoreAlarm);
        //---------------------------
        // set more smaller
        //---------------------------
        if (TelemetrieDataView.thresholdMore[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]) buttonSmallMore.setText(" > ");
    		else buttonSmallMore.setText(" < ");
    	// Flips thresholdMore for this value at once in the shared array, not in onStop, and shows
    	// " > " for true and " < " for false, matching the label set above.
    	buttonSmallMore.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    		//----------------------------
    			// notify toggle more smaller 
    			//----------------------------
    			if(TelemetrieDataView.thresholdMore[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]) {
    				TelemetrieDataView.thresholdMore[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = false;
    				buttonSmallMore.setText(" < ");		
    			}
    			else {
    				TelemetrieDataView.thresholdMore[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = true;
    				buttonSmallMore.setText(" > ");		
    			}
    		}
    	});


        //---------------------------
        // set alarm smaller
        //---------------------------
        if (TelemetrieDataView.thresholdMoreAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]) buttonSmallMoreAlarm.setText(" > ");
        else buttonSmallMoreAlarm.setText(" < ");
    	// Same toggle for the alarm threshold's direction flag, thresholdMoreAlarm.
    	buttonSmallMoreAlarm.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		//----------------------------
            		// notify toggle more smaller 
            		//----------------------------
            		if(TelemetrieDataView.thresholdMoreAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]) {
            			TelemetrieDataView.thresholdMoreAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = false;
            			buttonSmallMoreAlarm.setText(" < ");		
            		}
            		else {
            			TelemetrieDataView.thresholdMoreAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = true;
            			buttonSmallMoreAlarm.setText(" > ");		
            		}
            	}
            });
    	
        //--------------------------------
        // check for priority checkboxes
        //--------------------------------
        //--------------------------------
        // button handling top priority
        //--------------------------------
        CheckBox_prio1.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Saved before the change so that the dialog's No answer in tst_priority can
    			// restore it.
    			SpeakSettings.this.oldPriority = TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]];
    			// Checking this box stores level 3 (prio2 stores 2, prio3 stores 1); unchecking
    			// any box stores 0, meaning no priority. The box has already flipped when onClick
    			// runs, so isChecked gives the new state.
    			if (CheckBox_prio1.isChecked()) {
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 3; 		
    			}
    			else{
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 0; 		
    			}
    			// set_priority clears all three boxes and checks only the one for the new level,
    			// so the boxes act as a single choice: clicking the top box while the middle one
    			// is checked leaves only the top one checked.
    			set_priority();
    			// Must follow the store above, since tst_priority reads the new level from the
    			// shared array.
    			tst_priority();
    		}
    	});
        
        //--------------------------------
        // button handling middle priority
        //--------------------------------
        CheckBox_prio2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SpeakSettings.this.oldPriority = TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]];
    			if (CheckBox_prio2.isChecked()) {
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 2; 		
    			}
    			else{
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 0; 		
    			}
    			set_priority();
    			tst_priority();
    		}
    	});
        
        //--------------------------------
        // button handling low priority
        //--------------------------------
        CheckBox_prio3.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SpeakSettings.this.oldPriority = TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]];
    			if (CheckBox_prio3.isChecked()) {
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 1; 		
    			}
    			else{
    				TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 0; 		
    			}
    			set_priority();
    			tst_priority();
    		}
    	});
       
        // Spoken alarm and internal alarm exclude each other; checking this box also hides the
        // alarm threshold, its direction button and its unit. Unchecking it changes nothing else.
        CheckBox_alarm.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        	if(CheckBox_alarm.isChecked()) {
        		CheckBox_alarm_intern.setChecked(false);
        		buttonSmallMoreAlarm.setVisibility(View.GONE);
        		EditThresholdAlarm.setVisibility(View.GONE);
        		UnitThresholdAlarm.setVisibility(View.GONE);
        	}    		
        	}
       		});
       
        // Checking the internal alarm clears the other box and shows the alarm threshold row
        // again. onCreate does not set these views' visibility, so at start it is whatever the
        // layout gives.
        CheckBox_alarm_intern.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        	if(CheckBox_alarm_intern.isChecked()) {
        		CheckBox_alarm.setChecked(false);
        		buttonSmallMoreAlarm.setVisibility(View.VISIBLE);
        		EditThresholdAlarm.setVisibility(View.VISIBLE);
        		UnitThresholdAlarm.setVisibility(View.VISIBLE);
        	}    		
        	}
       		});
    }
    // *******************************************************************************************************
	//                             start activity
	// *******************************************************************************************************
   @Override
   protected void onStart() {
       super.onStart();
    }
    // *******************************************************************************************************
	//                           restart activity
	// *******************************************************************************************************
   @Override
   protected void onRestart() {
    	super.onRestart();
    }
    // *******************************************************************************************************
	//                             resume activity
	// *******************************************************************************************************
   @Override
   protected void onResume() {
	   super.onResume();
	   //---------------------------------
	   // bringt die notifies wieder nach oben
	   //---------------------------------
	   editInvisibleFocusHolder.setInputType(InputType.TYPE_NULL);
	   // TYPE_NULL means this holder takes no typed text; giving it focus keeps the real edit
	   // fields from being focused when the screen comes back.
	   editInvisibleFocusHolder.requestFocus();

	}
    // *******************************************************************************************************
	//                             pause activity
	// *******************************************************************************************************
   @Override
   protected void onPause() {
	   super.onPause();
	}
    // *******************************************************************************************************
	//                             stop activity
	// *******************************************************************************************************
   @Override
	   protected void onStop() {
	   super.onStop();
	   //------------------------
	   // transfer check names
	   //------------------------
	   TelemetrieDataView.speakNameOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = CheckBox_name.isChecked();
	   TelemetrieDataView.speakValueOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = CheckBox_value.isChecked();
	   TelemetrieDataView.speakUnitOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = CheckBox_unit.isChecked();
	   TelemetrieDataView.speakAlarmOn[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = CheckBox_alarm.isChecked();
	   TelemetrieDataView.speakAlarmIntern[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = CheckBox_alarm_intern.isChecked();
	   
	   
	   // The text fields are read as strings and parsed below; a bad input gets a fixed fallback
	   // instead of keeping the earlier stored value.
	   String offsetString = EditOffset.getText().toString();
	   String cycleString = EditCycle.getText().toString();
	   //--------------------
	   // check input values
	   //--------------------
	   try {
		   // An empty or non-integer offset, such as "" or "1.5", throws and is stored as 0.
		   TelemetrieDataView.speakOffset[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = Integer.parseInt(offsetString);
	       }
	   	catch (NumberFormatException e) {		// wrong values, reset to 0
		   TelemetrieDataView.speakOffset[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = 0;
	       }
	   
	   try {
		   TelemetrieDataView.speakCycle[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = Integer.parseInt(cycleString);
	       }
	   	catch (NumberFormatException e) {		// wrong value, reset to 20
		   TelemetrieDataView.speakCycle[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = 20;
	       }
	   // Zero is raised to 1, so typing "0" stores 1, while an unparsable entry has already become
	   // 20. Negative numbers pass unchanged.
	   if (TelemetrieDataView.speakCycle[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] == 0) TelemetrieDataView.speakCycle[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = 1;
	   
	   String thresholdString = EditThreshold.getText().toString();		// get thresholdstring
	   try {
		   // onCreate filled the field with '.' decimals, so an unedited value such as "12.5"
		   // parses back to 12.5; a typed "12,5" throws and is stored as 0.
		   TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = Float.parseFloat(thresholdString);	
	       }
	   	catch (NumberFormatException e) {		// wrong values, reset to 0
	   		TelemetrieDataView.speakThreshold[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = 0;
	       }
	   
	   String thresholdString_AL = EditThresholdAlarm.getText().toString();		// get thresholdstring
	   try {
		   TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = Float.parseFloat(thresholdString_AL);	
	       }
	   	catch (NumberFormatException e) {		// wrong values, reset to 0
	   		TelemetrieDataView.speakThresholdAlarm[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]  = 0;
	       }
	 
	   // The activity ends whenever it is stopped, so leaving the screen in any way both saves the
	   // settings above and closes it; the next visit starts again in onCreate.
	   finish();
	 }
    // *******************************************************************************************************
	//                                 destroy activity
	// *******************************************************************************************************
   @Override
    protected void onDestroy() {
        super.onDestroy();
    }
   
   
   
   
   /**
    * Shows the stored priority in the three boxes: level 3 checks prio1, 2 checks prio2, 1 checks
    * prio3, and 0 or any other level leaves all three unchecked.
    */
   void set_priority(){
	   // All are cleared first so that at most one box is checked after the switch.
	   CheckBox_prio1.setChecked(false);
   		CheckBox_prio2.setChecked(false);
   		CheckBox_prio3.setChecked(false);
   		switch (TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]]) {
   		case 1: CheckBox_prio3.setChecked(true);
   			break;
   		case 2: CheckBox_prio2.setChecked(true);
				break;
   		case 3: CheckBox_prio1.setChecked(true);
   			break;
   		}
   		
   }
   
   /**
    * Records the first slot holding each priority level in prio_hi, prio_mid and prio_lo. If the
    * current value's priority is also held by another entry, it asks which one keeps it, one entry
    * at a time; each answer runs it again, so the slots follow and the next such entry is asked.
    */
   void tst_priority() {
	   //------------------------------------------------------------------------------------------------------------------------------------------------------
	   // find list in corresponding position for top, mid and low priority
	   //------------------------------------------------------------------------------------------------------------------------------------------------------
	    final int TOP_PRIORITY = 3;
	    // The same levels the priority boxes store: prio1 stores 3, prio2 stores 2, prio3 stores
	    // 1.
	    final int MID_PRIORITY = 2;
	    final int LOW_PRIORITY = 1;
	    String priorityString = " ";
	    DialogInterface.OnClickListener dialogClickListener;
   	    
	    // 28 marks a level that no slot holds, one past the last slot the loops below check.
	    TelemetrieDataView.prio_hi = 28;
	    TelemetrieDataView.prio_mid = 28;
	    TelemetrieDataView.prio_lo = 28;
	    
	   	   // Each loop walks slots 0 to 27 in order and stores the slot number i, not the value
	   	   // index, of the first match; e.g. if slots 4 and 9 both map to values of level 3,
	   	   // prio_hi becomes 4.
	   	   for(int i = 0; i <= 27; i++) {
	   		   if (TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[i]] == TOP_PRIORITY){
	   			   TelemetrieDataView.prio_hi = i;
	   			   break;
	   		   }
	   	   }
	   	   for (int i = 0; i <= 27; i++) {
	   		   if (TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[i]] == MID_PRIORITY){
	   			   TelemetrieDataView.prio_mid = i;
	   			   break;
	   		   }
	   	   }
	   	   for (int i = 0; i <= 27; i++) {
	   		   if (TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[i]] == LOW_PRIORITY){
	   			   TelemetrieDataView.prio_lo = i;
	   			   break;
	   		   }
	   	   }
	   	   
	   //------------------------------------------------------------------------------------------------------------------------------------------------------
	   // if there is a doublette of same priority then ask to keep actual choice or to keep old one
	   //------------------------------------------------------------------------------------------------------------------------------------------------------
	   	   int tempPriority = TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]];
	   	   
	   	   // Level 0 means no priority, so there is no clash to check and no dialog.
	   	   if(tempPriority > 0){		// check if something to do
	   		   for (int i = 0; i <= 27; i++) {
	   			   // Unlike the loops above, i here is a value index, compared with the current
	   			   // value's own index so the value is never matched against itself.
	   			   if ((TelemetrieDataView.speakPriority[i] == tempPriority) && (TelemetrieDataView.valuePosition[(TelemetrieDataView.speakSetting-1)] != i)){
	   				   // Kept in a field because the dialog listener reads it later, when a button
	   				   // is clicked.
	   				   deletePriority = i;
					 //------------------------------------------------------------------------------------------------------------------------------------------------------
	   				   // dialog to delete doublette if there are other pushed
					 //------------------------------------------------------------------------------------------------------------------------------------------------------
					   dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            // Yes clears the other value's priority so the current value keeps
					            // the level; No gives the current value its earlier level back.
					            // Either way tst_priority runs again and recomputes the three
					            // slots.
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					            	TelemetrieDataView.speakPriority[deletePriority] = 0;
					            	tst_priority();
					                break;

					            case DialogInterface.BUTTON_NEGATIVE:
					            	//No button clicked
					            	TelemetrieDataView.speakPriority[TelemetrieDataView.valuePosition[TelemetrieDataView.speakSetting-1]] = oldPriority;
					            	// Needed because the restored level differs from the box the
					            	// user just checked.
					            	set_priority();
					            	tst_priority();
					                break;
					            }
					        }
					    };
					    // this is the activity here, since the builder is made in tst_priority
					    // itself and not inside the listener.
					    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    // The question names the level by its box's text: level 1 uses the prio3
					    // text and level 3 the prio1 text.
					    if(tempPriority == LOW_PRIORITY) priorityString = getString(R.string.text_speak_prio3);
					    if(tempPriority == MID_PRIORITY) priorityString = getString(R.string.text_speak_prio2);
					    if(tempPriority == TOP_PRIORITY) priorityString = getString(R.string.text_speak_prio1);
					    // The message names the other value, shows its current value text, and
					    // gives its unit, found through data_unit as in onCreate.
					    builder.setMessage(getString(R.string.text_ask_priority_1) + priorityString + getString(R.string.text_ask_priority_2)
					    			+ TelemetrieDataView.name[deletePriority] + " " + TelemetrieDataView.data_value_text[deletePriority] + " " + TelemetrieDataView.unit[TelemetrieDataView.data_unit[deletePriority]] + getString(R.string.text_ask_priority_3))
					    		.setPositiveButton(R.string.text_ask_priority_yes, dialogClickListener)
					    		.setNegativeButton(R.string.text_ask_priority_no, dialogClickListener).show();
					    // Stops at the first clash, so one dialog is shown per call; further
					    // clashes are found when an answer runs this method again.
					    break;
	   			   }
	   		   }   		   
	   	   }
   }
   
}
