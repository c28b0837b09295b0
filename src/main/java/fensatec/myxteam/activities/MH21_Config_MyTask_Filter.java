/*
 * Edits the task-list filter kept in the app's private shared preferences. A single-choice list
 * picks a status entry and a spinner picks a time range. When the spinner is on its last entry, a
 * panel with two date labels appears, and each label opens a date picker. OK commits the checked
 * list position, the spinner position and both date strings under the FILTER_* keys, then returns
 * RESULT_OK. Back and the home item close the screen without saving. Saved values are loaded at
 * the end of onCreate, after the adapters and listeners are in place.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fensatec.teamwork.R;

import java.util.Calendar;

public class MH21_Config_MyTask_Filter extends Activity {

	private ListView lv;
	private Spinner spinner1;
	private TextView txt1, txt2;
	private Activity context = this;
	private ImageView imgOK, imgBack;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private LinearLayout linearExpand;
	/**
	 * Loaded from the saved filter; empty if none is saved and no date is picked.
	 */
	private String dueDateFrom ="", dueDateTo ="";
	/**
	 * Starting dates for the two pickers: initDate sets all six to today, and each onDateSet
	 * stores the picked day, so reopening a picker starts at the last chosen date.
	 */
	private int mYearFrom,mMonthFrom,mDayFrom, mYearTo,mMonthTo,mDayTo;
	/**
	 * Shared by both pickers, so a second picker cannot open while either one is showing.
	 */
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.filter));
		setContentView(R.layout.mh21_config_mytask_filter);
		sp = getSharedPreferences(
				getResources().getString(R.string.preference_file_key),
				MODE_PRIVATE);
		lv = (ListView) findViewById(R.id.listView1);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		txt1 = (TextView) findViewById(R.id.textView1);
		txt2 = (TextView) findViewById(R.id.textView2);
		linearExpand =(LinearLayout)findViewById(R.id.linearExpand);
		
		imgOK = (ImageView) findViewById(R.id.imgOK);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.arr_filters_date,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinner1.setAdapter(adapter);

		ArrayAdapter adapterLv = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(
						R.array.arr_filters));
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(adapterLv);
		// Must run before any picker can open, since the pickers are built from these fields.
		initDate();
		txt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseDueDateFrom();
			}
		});
		
		txt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseDueDateTo();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			
		});
		
		// the custom date range is only shown for the last spinner entry
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2==spinner1.getAdapter().getCount()-1)
					linearExpand.setVisibility(View.VISIBLE);
				else linearExpand.setVisibility(View.GONE);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		

		imgOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = sp.edit();
				// If no list row is checked this stores -1, the ListView invalid position.
				editor.putInt("FILTER_STATUS_NAME",
						lv.getCheckedItemPosition());

				editor.putInt("FILTER_TIME_NAME",
						spinner1.getSelectedItemPosition());

				// Both dates are saved whatever the spinner shows, and they are empty strings when
				// never picked or loaded.
				editor.putString("FILTER_TIME_FROM_DATE", dueDateFrom);
				
				editor.putString("FILTER_TIME_TO_DATE", dueDateTo);
				
				// commit writes synchronously, so the new values are in the file before the caller
				// gets RESULT_OK.
				editor.commit();

				setResult(RESULT_OK, null);
				finish();
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Restoring comes after setting the spinner listener, so the selection set below also
		// decides, through onItemSelected, whether the date panel is shown.
		int i = sp.getInt("FILTER_STATUS_NAME", 0);
		lv.setItemChecked(i, true);
		int j = sp.getInt("FILTER_TIME_NAME", 0);
		spinner1.setSelection(j);
		dueDateFrom = sp.getString("FILTER_TIME_FROM_DATE", "");
		dueDateTo = sp.getString("FILTER_TIME_TO_DATE", "");
		// Empty saved dates leave the labels with their layout text.
		if(dueDateFrom.length()>0) txt1.setText(dueDateFrom);
		if(dueDateTo.length()>0) txt2.setText(dueDateTo);
	}
	

	private void initDate() {
		final Calendar c = Calendar.getInstance();
		mYearFrom = c.get(Calendar.YEAR);
        mMonthFrom = c.get(Calendar.MONTH);
        mDayFrom = c.get(Calendar.DAY_OF_MONTH);
		
        mYearTo = c.get(Calendar.YEAR);
        mMonthTo = c.get(Calendar.MONTH);
        mDayTo = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void chooseDueDateFrom()
	{
		// A new picker is created on each open; it is skipped only while the shared dialog is
		// still showing.
		if(dialog==null || dialog.isShowing()==false)
		{
			DatePickerDialog mDate = new DatePickerDialog(context, mDateSetListenerFrom
					, mYearFrom, mMonthFrom, mDayFrom);
			dialog = mDate;
			dialog.show();
		}
	}
	
	private void chooseDueDateTo()
	{
		if(dialog==null || dialog.isShowing()==false)
		{
			DatePickerDialog mDate = new DatePickerDialog(context, mDateSetListenerTo
					, mYearTo, mMonthTo, mDayTo);
			dialog = mDate;
			dialog.show();
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerFrom = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYearFrom = year;
	        mMonthFrom = monthOfYear;
	        mDayFrom = dayOfMonth;
			
			// Pads day and month to two digits. For example, day 5 with monthOfYear 2 gives
			// "05/03/" followed by the year.
			String day = String.valueOf(mDayFrom);
			if(day.length()==1) day = "0"+day;
			
			// monthOfYear from the picker is zero-based, hence the +1.
			String month = String.valueOf((mMonthFrom+1));
			if(month.length()==1) month = "0"+month;
			
			String year1 = String.valueOf(mYearFrom);
			dueDateFrom = day+"/"+month+"/"+year1;
			txt1.setText(dueDateFrom);
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerTo = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Same dd/MM/yyyy formatting as the from-date listener, applied to the to-date label.
			mYearTo = year;
	        mMonthTo = monthOfYear;
	        mDayTo = dayOfMonth;
			
			String day = String.valueOf(mDayTo);
			if(day.length()==1) day = "0"+day;
			
			String month = String.valueOf((mMonthTo+1));
			if(month.length()==1) month = "0"+month;
			
			String year1 = String.valueOf(mYearTo);
			dueDateTo = day+"/"+month+"/"+year1;
			txt2.setText(dueDateTo);
			
			
		}
	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home item finishes the activity, but true is returned for every item, so all
		// menu selections count as handled here.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

}
