/*
 * A scrolling settings form for power-consumption statistics. It stacks a start date/time picker,
 * three spinners (sample period, sample count and sample type), a comparison-mode checkbox, and a
 * reference date/time picker that is shown only while comparison mode is on. Each spinner has its
 * own inner listener, which turns the chosen position into a value in a public field. A click on
 * the checkbox updates bCompModeEnabled and the reference picker's visibility. getDateTime returns
 * either picker's value with separators stripped, so the public fields plus that string make up
 * the whole chosen setting.
 */
package com.sc.netvision.homectrl.powerconsumpstats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sc.lib.ScLibs;
import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyScrollView;
import com.sc.netvision.event.cond.EventConditionListItem;
import com.sc.netvision.lib.datetime.NvDateTimePicker;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * The outer OnItemSelectedListener methods are empty, because the spinners built in initialize are
 * wired to the three inner listener objects instead.
 */
class PowerStatsSettingView extends MyScrollView implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	//  Sample Cond.

	static final SampleFreq[] SampleFreqs = new SampleFreq[] { new SampleFreq(
			"per Hour"), new SampleFreq("per Day"), new SampleFreq("per Month"),
			new SampleFreq("per Year") };

	/**
	 * These SAMPLE_FREQ_* values equal the indexes of the matching entries in SampleFreqs, so a
	 * spinner position and its constant coincide.
	 */
	private static final int SAMPLE_FREQ_HOUR = 0;

	private static final int SAMPLE_FREQ_DAY = 1;

	private static final int SAMPLE_FREQ_MONTH = 2;

	private static final int SAMPLE_FREQ_YEAR = 3;

	/**
	 * Entry i shows the count i + 2, so the 51 entries cover 2 through 52;
	 * TotalSampleOnItemSelectedListener and the default selection both rely on this offset of 2.
	 */
	static final SampleCntDef[] SampleCntDefs = new SampleCntDef[] {
			new SampleCntDef("2"), new SampleCntDef("3"), new SampleCntDef("4"),
			new SampleCntDef("5"), new SampleCntDef("6"), new SampleCntDef("7"),
			new SampleCntDef("8"), new SampleCntDef("9"),
			new SampleCntDef("10"), new SampleCntDef("11"),
			new SampleCntDef("12"), new SampleCntDef("13"),
			new SampleCntDef("14"), new SampleCntDef("15"),
			new SampleCntDef("16"), new SampleCntDef("17"),
			new SampleCntDef("18"), new SampleCntDef("19"),
			new SampleCntDef("20"), new SampleCntDef("21"),
			new SampleCntDef("22"), new SampleCntDef("23"),
			new SampleCntDef("24"), new SampleCntDef("25"),
			new SampleCntDef("26"), new SampleCntDef("27"),
			new SampleCntDef("28"), new SampleCntDef("29"),
			new SampleCntDef("30"), new SampleCntDef("31"),
			new SampleCntDef("32"), new SampleCntDef("33"),
			new SampleCntDef("34"), new SampleCntDef("35"),
			new SampleCntDef("36"), new SampleCntDef("37"),
			new SampleCntDef("38"), new SampleCntDef("39"),
			new SampleCntDef("40"), new SampleCntDef("41"),
			new SampleCntDef("42"), new SampleCntDef("43"),
			new SampleCntDef("44"), new SampleCntDef("45"),
			new SampleCntDef("46"), new SampleCntDef("47"),
			new SampleCntDef("48"), new SampleCntDef("49"),
			new SampleCntDef("50"), new SampleCntDef("51"),
			new SampleCntDef("52") };

	/**
	 * Positions line up with SAMPLE_BASE_*: index 0 "Individuals" is
	 * SAMPLE_BASE_CONSUMPTION_PER_UNIT and index 1 "Accumulation" is SAMPLE_BASE_ACCUMULATION.
	 */
	static final SampleType[] SampleTypes = new SampleType[] {
			new SampleType("Individuals"), new SampleType("Accumulation") };

	/**
	 * Default sample count, selected in the count spinner at index 12 - 2 = 10.
	 */
	private static final int SAMPLE_TOTAL_DEFAULT = 12;

	private static final int SAMPLE_BASE_CONSUMPTION_PER_UNIT = 0;

	private static final int SAMPLE_BASE_ACCUMULATION = 1;

	//	Date Pickers
	private NvDateTimePicker dpDT = null;

	// Sample Frequency 
	private Spinner spSamplePeriod = null;

	/**
	 * Holds one of the SAMPLE_FREQ_* values, which freqListener rewrites on each period selection.
	 */
	public int sampleFreqVal = SAMPLE_FREQ_HOUR;

	// Sample total cnt 

	private Spinner spSmpNumberPicker = null;

	/**
	 * Starts at 12 to match the spinner's initial selection, so the value is right even before any
	 * selection callback runs.
	 */
	public int sampleCntVal = SAMPLE_TOTAL_DEFAULT;

	// Sample type 
	private Spinner spSampleType = null;

	/**
	 * Holds the sample-type spinner position, 0 or 1, read as a SAMPLE_BASE_* value.
	 */
	public int SampleTypeVal = SAMPLE_BASE_CONSUMPTION_PER_UNIT;

	// Comparison mode
	private CheckBox btnComparisonModeChk = null;

	/**
	 * Starts false, so initialize hides the reference picker and leaves the checkbox unchecked.
	 */
	public boolean bCompModeEnabled = false;

	// Ref Date Pickers
	private NvDateTimePicker refDPDT = null;

	/**
	 * Field initializers run after super(context) and before the constructor body, so these
	 * listener objects already exist when initialize attaches them.
	 */
	FreqOnItemSelectedListener freqListener = new FreqOnItemSelectedListener();

	TotalSampleOnItemSelectedListener ttsmpListener = new TotalSampleOnItemSelectedListener();

	SampleTypeOnItemSelectedListener smpTypeListener = new SampleTypeOnItemSelectedListener();

	PowerStatsSettingView(Context context) {
		super(context);

		initialize(context);
	}

	private void initialize(Context context) {
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(6, 0, 6, 0);

		// Start - Set Date/Time
		MyBoldBigTextView txtTime = new MyBoldBigTextView(context);
		txtTime.setText(R.string.el_txt_set_date_time);
		main.addView(txtTime, Utils.lpFW);
		dpDT = new NvDateTimePicker(context, R.drawable.date, R.drawable.clock,
				null);
		main.addView(dpDT, Utils.lpFW);

		// Start - Sample condition
		MyBoldBigTextView txtSampleCondition = new MyBoldBigTextView(context);
		txtSampleCondition.setText(R.string.hc_txt_sample_cnd);
		main.addView(txtSampleCondition, Utils.lpFW);

		// All two columns has same Params
		TableRow.LayoutParams lpText = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT, 2);
		// Weights 2 and 3 split the row's spare width between the label and the spinner; the same
		// two params objects are reused for every row.
		lpText.leftMargin = 10;

		TableRow.LayoutParams lpEdit = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 3);

		// Sample Cond. Lay 1
		TableLayout tblLay = new TableLayout(context);

		// 1-1. Table Row
		TableRow tRSamplePeriod = new TableRow(context);

		// 1-1-1. SamplePeriod
		MyBoldBigTextView txtSamplePeriod = new MyBoldBigTextView(context);
		txtSamplePeriod.setText(R.string.hc_txt_sample_period);
		txtSamplePeriod.setGravity(Gravity.RIGHT);

		// 1-1-2. Sample Period Selection
		spSamplePeriod = new Spinner(context);
		ArrayAdapter<SampleFreq> adapterFreq = new ArrayAdapter<SampleFreq>(
				context, android.R.layout.simple_spinner_item, SampleFreqs);
		adapterFreq
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSamplePeriod.setAdapter(adapterFreq);
		spSamplePeriod.setPrompt(getResources().getString(
				R.string.hc_txt_sample_period));
		spSamplePeriod.setOnItemSelectedListener(freqListener);

		// 1-1-3. Add to Table Row
		tRSamplePeriod.addView(txtSamplePeriod, lpText);
		tRSamplePeriod.addView(spSamplePeriod, lpEdit);

		// 1-2. Add Row to TL
		tblLay.addView(tRSamplePeriod);

		// 1-3. Add to main Lay
		main.addView(tblLay);

		// Sample Cond. Lay 2
		TableLayout ttCountLay = new TableLayout(context);

		// 2-1. Table Row
		TableRow tRttSmpCnt = new TableRow(context);

		// 2-1-1. Sample Total count
		MyBoldBigTextView txtSampleTTCnt = new MyBoldBigTextView(context);
		txtSampleTTCnt.setText(R.string.hc_txt_sample_total_number);
		txtSampleTTCnt.setGravity(Gravity.RIGHT);

		// 2-1-2. Sample Total count Selection
		spSmpNumberPicker = new Spinner(context);
		ArrayAdapter<SampleCntDef> adapterSmpNum = new ArrayAdapter<SampleCntDef>(
				context, android.R.layout.simple_spinner_item, SampleCntDefs);
		adapterSmpNum
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSmpNumberPicker.setAdapter(adapterSmpNum);
		spSmpNumberPicker.setPrompt(getResources().getString(
				R.string.hc_txt_sample_total_number));
		// The count spinner's index is the count minus 2, so the selection call below picks index
		// 10, which shows "12" and keeps the spinner in step with sampleCntVal.
		spSmpNumberPicker.setOnItemSelectedListener(ttsmpListener);
		// 12
		spSmpNumberPicker.setSelection(SAMPLE_TOTAL_DEFAULT - 2);

		// 2-1-3. Add to Table Row
		tRttSmpCnt.addView(txtSampleTTCnt, lpText);
		tRttSmpCnt.addView(spSmpNumberPicker, lpEdit);

		// 2-2. Add Row to TL
		ttCountLay.addView(tRttSmpCnt);

		// 2-3. Add to main Lay
		main.addView(ttCountLay);

		// Sample Cond. Lay 4
		TableLayout smpTypeLay = new TableLayout(context);

		// 4-1. Table Row
		TableRow tRSampleType = new TableRow(context);

		// 4-1-1. SampleType
		MyBoldBigTextView txtSampleBase = new MyBoldBigTextView(context);
		txtSampleBase.setText(R.string.hc_txt_sample_type);
		txtSampleBase.setGravity(Gravity.RIGHT);

		// 4-1-2. Sample Type Selection
		spSampleType = new Spinner(context);
		ArrayAdapter<SampleType> adapterSPType = new ArrayAdapter<SampleType>(
				context, android.R.layout.simple_spinner_item, SampleTypes);
		adapterSPType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSampleType.setAdapter(adapterSPType);
		spSampleType.setPrompt(getResources().getString(
				R.string.hc_txt_sample_base));
		spSampleType.setOnItemSelectedListener(smpTypeListener);

		// 4-1-3. Add to Table Row
		tRSampleType.addView(txtSampleBase, lpText);
		tRSampleType.addView(spSampleType, lpEdit);

		// 4-2. Add Row to TL
		smpTypeLay.addView(tRSampleType);

		// 4-3. Add to main Lay
		main.addView(smpTypeLay);

		// 5-1. Check box to toggle comparison mode.
		btnComparisonModeChk = new CheckBox(context);
		btnComparisonModeChk.setChecked(bCompModeEnabled);
		btnComparisonModeChk.setOnClickListener(this);
		btnComparisonModeChk.setText(R.string.hc_txt_sample_comp_mode);
		btnComparisonModeChk.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		// getTextSize returns pixels, so giving that size back with COMPLEX_UNIT_PX keeps the
		// displayed size unchanged.
		btnComparisonModeChk.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				btnComparisonModeChk.getTextSize());
		btnComparisonModeChk.setTextColor(Color.BLACK);
		main.addView(btnComparisonModeChk);

		// 5-2. REF Date Pickers
		refDPDT = new NvDateTimePicker(context, R.drawable.date,
				R.drawable.clock, null);
		main.addView(refDPDT, Utils.lpFW);

		// Sets the reference picker's starting visibility from the flag, which is false here, so
		// the picker starts GONE.
		if (bCompModeEnabled)
			refDPDT.setVisibility(View.VISIBLE);
		else
			refDPDT.setVisibility(View.GONE);

		addView(main, Utils.lpFF);
	}

	public class FreqOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		FreqOnItemSelectedListener() {
		}

		/**
		 * The loop only matches i == pos, so a position outside 0..3 leaves sampleFreqVal
		 * unchanged. Because the constants equal their indexes, the switch amounts to
		 * sampleFreqVal = pos.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			for (int i = 0; i < SampleFreqs.length; i++) {
				if (i != pos)
					continue;

				switch (pos) {
				case 0:
					sampleFreqVal = SAMPLE_FREQ_HOUR;
					break;

				case 1:
					sampleFreqVal = SAMPLE_FREQ_DAY;
					break;

				case 2:
					sampleFreqVal = SAMPLE_FREQ_MONTH;
					break;

				case 3:
					sampleFreqVal = SAMPLE_FREQ_YEAR;
					break;
				}
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class TotalSampleOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		TotalSampleOnItemSelectedListener() {
		}

		/**
		 * The count is pos + 2; for example, pos 10 gives 12 and pos 50 gives 52. The pos 0 branch
		 * yields 2, the same result as the general formula. Positions outside the array leave
		 * sampleCntVal unchanged.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			for (int i = 0; i < SampleCntDefs.length; i++) {
				if (i != pos)
					continue;

				if (pos == 0) {
					sampleCntVal = 2;
				} else {
					sampleCntVal = pos + 2;
				}
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class SampleTypeOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		SampleTypeOnItemSelectedListener() {
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// An in-range position is stored directly, so 0 means per-unit consumption and 1 means
			// accumulation; any other position is ignored.
			for (int i = 0; i < SampleTypes.length; i++) {
				if (i != pos)
					continue;

				SampleTypeVal = pos;
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * These are the outer listener callbacks; no spinner in this class is registered with them,
	 * and both do nothing.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The listener is attached only to the checkbox. By the time onClick runs, isChecked already
	 * reflects the new state, which is copied into the flag before the reference picker is shown
	 * or hidden.
	 */
	public void onClick(View v) {
		if (v == btnComparisonModeChk) {
			bCompModeEnabled = btnComparisonModeChk.isChecked();

			if (bCompModeEnabled)
				refDPDT.setVisibility(View.VISIBLE);
			else
				refDPDT.setVisibility(View.GONE);

			return;
		}

		// A click from any other view only brings the reference picker's visibility back in line
		// with the current flag.
		if (bCompModeEnabled)
			refDPDT.setVisibility(View.VISIBLE);
		else
			refDPDT.setVisibility(View.GONE);
	}

	/**
	 * Each picker is set to GONE and then to VISIBLE, so each one ends visible. The reference
	 * picker is touched only while comparison mode is on, so a hidden reference picker stays
	 * hidden.
	 */
	public void setTimeVisiable() {
		if (bCompModeEnabled) {
			refDPDT.setVisibility(View.GONE);
			refDPDT.setVisibility(View.VISIBLE);
		}

		dpDT.setVisibility(View.GONE);
		dpDT.setVisibility(View.VISIBLE);
	}

	/**
	 * If beRef is 0 the start picker is read; any other value reads the reference picker, whether
	 * or not it is visible. Every '-', ':' and space is removed, so a value shaped like
	 * "YYYY-MM-DD hh:mm" comes back as "YYYYMMDDhhmm".
	 */
	public String getDateTime(int beRef) {
		String str = "";
		if (beRef == 0)
			str = ScLibs.strReplace(ScLibs.strReplace(
					ScLibs.strReplace(dpDT.getDateTime(), "-", ""), ":", ""),
					" ", "");
		else
			str = ScLibs.strReplace(ScLibs.strReplace(
					ScLibs.strReplace(refDPDT.getDateTime(), "-", ""), ":", ""),
					" ", "");

		return str;
	}

	/**
	 * ArrayAdapter shows each item's toString, so name is the text that appears in the spinner.
	 */
	public static class SampleType {

		public String name = null;

		public SampleType(String _name) {
			name = _name;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Adds nothing to SampleType beyond its constructor.
	 */
	public static class SampleTypeDef extends SampleType {

		public SampleTypeDef(String _name) {
			super(_name);
		}

	}

	/**
	 * The SampleFreqs entries are this subclass, and they get their spinner label from
	 * Freq.toString.
	 */
	public static class SampleFreq extends Freq {

		public SampleFreq(String _name) {
			super(_name);
		}

	}

	/**
	 * A label-only item; the SampleCntDefs entries use this toString as their spinner text.
	 */
	public static class SampleCnt {

		public String name = null;

		public SampleCnt(String _name) {
			name = _name;
		}

		public String toString() {
			return name;
		}
	}

	public static class SampleCntDef extends SampleCnt {

		public SampleCntDef(String _name) {
			super(_name);
		}

	}

	/**
	 * Base label holder for SampleFreq; name is returned unchanged by toString.
	 */
	public static class Freq {

		public String name = null;

		public Freq(String _name) {
			name = _name;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Casts the clicked view to EventConditionListItem, so any other view type throws
	 * ClassCastException. The check mark switches between VISIBLE and INVISIBLE, and INVISIBLE
	 * keeps its layout space.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		EventConditionListItem item = (EventConditionListItem) view;

		if (item.checkedPictureView.getVisibility() == View.VISIBLE)
			item.checkedPictureView.setVisibility(View.INVISIBLE);
		else
			item.checkedPictureView.setVisibility(View.VISIBLE);
	}

}
