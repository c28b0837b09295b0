/*
 * Loads, edits and saves a settings record made of four flags, an expiry day count, two reminder
 * times and a repeat schedule. onCreate binds the views and starts GetXbotConfig, whose result
 * fills the form on the main thread. btnSave starts SetXbotConfig, which reads the form back and
 * sends it through WebServices. The spinner sets FrequentlyType and shows either a seven-circle
 * day picker, backed by the bit mask daySum, or a numeric field. The two reminder rows open
 * time-picker dialogs that write shared hour, minute and time fields, which the save then reads.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.XbotConfig;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.InputFilterMinMax;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH47_My_XBot_Activity extends AppCompatActivity {

    private TimePicker timePicker;
    private Context context = this;
    private WebServices services;

    private TinyDB db;
    private UserModel user;
    private TextView[] txtLoops;
    /**
     * Handles of the latest load and save tasks, kept so that a newer request or onDestroy can
     * cancel one that is still running.
     */
    private GetXbotConfig getXbotConfig;
    private SetXbotConfig setXbotConfig;

    /**
     * Schedule kind that is sent to the server: 4, 8 or 16, set by selectPosition or read from the
     * loaded config.
     */
    private int FrequentlyType;
    /**
     * Companion value for FrequentlyType: 0 for spinner position 0, the weekday bit mask daySum
     * for position 1, or the number typed in text1 for position 2.
     */
    private int FrequentlyInterval = 1;
    /**
     * Stays 7 until a load or a non-empty text2 replaces it.
     */
    private int ExpireMaxDay = 7;
    private int RemindTimeExpire;
    private int RemindTimeTodayTodo;

    private boolean AssignedExpire;
    private boolean OwnerExpire;
    private boolean AssignedToDo;
    private boolean AssignedToday;

    /**
     * Hour and minute last chosen or loaded for each of the two reminder rows; they preset the
     * time pickers when a dialog opens.
     */
    private int hour1, minute1, hour2, minute2;
    /**
     * Reminder times in the form sent to the server: taken from the loaded config, or from
     * getHourMinuteSecondUTC0 after a picker is confirmed.
     */
    private int time1, time2;

    //region view
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progressBarMore)
    ProgressBar progress;

    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.linear2)
    LinearLayout linear2;

    @BindView(R.id.spinner)
    MySpinner spinner;

    @BindView(R.id.linearWeek)
    LinearLayout linearWeek;
    @BindView(R.id.linearMonthly)
    LinearLayout linearMonthly;

    @BindView(R.id.text1)
    EditText text1;
    @BindView(R.id.text2)
    EditText text2;

    @BindView(R.id.cb1)
    AppCompatCheckBox cb1;
    @BindView(R.id.cb2)
    AppCompatCheckBox cb2;
    @BindView(R.id.cb3)
    AppCompatCheckBox cb3;
    @BindView(R.id.cb4)
    AppCompatCheckBox cb4;

    @BindView(R.id.linear3)
    LinearLayout linear3;
    @BindView(R.id.linear4)
    LinearLayout linear4;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.text4)
    TextView text4;
    @BindView(R.id.btnSave)
    Button btnSave;

    //endregion

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh47_my_xbot);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout;
        // every later use of those fields depends on this call.
        ButterKnife.bind(this);

        user = MyUtils.getUserModelFromFile(context);
        db = new TinyDB(this);
        services = new WebServices(context);


        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyUtils.checkInternetConnection(context))
                    setXbotConfig();
                else MyUtils.showThongBao(context);

            }
        });

        // onPreExecute shows the progress bar right away, but the result is delivered on the main
        // thread only after onCreate returns. So the filters, listeners and spinner set up below
        // are already in place when the loaded values are applied.
        getXbotConfig();

        // Bounds of 1 to 31 for the monthly value and 1 to 366 for the expiry day count.
        text1.setFilters(new InputFilter[]{new InputFilterMinMax(1, 31)});
        text1.clearFocus();

        text2.setFilters(new InputFilter[]{new InputFilterMinMax(1, 366)});
        text2.clearFocus();

        initClick();

        // Colours the seven day circles from the starting daySum of 1, so only the first circle is
        // selected before any load. initSpinner then hides both panels until a position is chosen.
        initWeek();
        initSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running, so neither task touches the views of a
        // destroyed activity.
        if (getXbotConfig != null && getXbotConfig.getStatus() != AsyncTask.Status.FINISHED)
            getXbotConfig.cancel(true);
        if (setXbotConfig != null && setXbotConfig.getStatus() != AsyncTask.Status.FINISHED)
            setXbotConfig.cancel(true);
    }

    private void getXbotConfig() {
        if (MyUtils.checkInternetConnection(context)) {
            // Cancels a still-running load before starting a new one, so two loads do not both
            // fill the form. THREAD_POOL_EXECUTOR lets a load and a save run side by side instead
            // of queueing on the default serial executor.
            if (getXbotConfig != null && getXbotConfig.getStatus() != AsyncTask.Status.FINISHED)
                getXbotConfig.cancel(true);
            getXbotConfig = new GetXbotConfig();
            getXbotConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else MyUtils.showThongBao(context);
    }

    private void setXbotConfig() {
        if (MyUtils.checkInternetConnection(context)) {
            if (setXbotConfig != null && setXbotConfig.getStatus() != AsyncTask.Status.FINISHED)
                setXbotConfig.cancel(true);
            setXbotConfig = new SetXbotConfig();
            setXbotConfig.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else MyUtils.showThongBao(context);
    }

    //region Getbot config
    private class GetXbotConfig extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Connectivity is checked again on the worker thread; a null result makes
            // onPostExecute only hide the progress bar.
            if (MyUtils.checkInternetConnection(context))
                return (services.GetMyXBotConfig());
            else return (null);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // Only a non-null result with error code 0 and non-null data changes the form; any
            // other outcome just hides the progress bar.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        XbotConfig data = (XbotConfig) result.getData();
                        if (data != null) {
                            cb1.setChecked(data.isAssignedExpire());
                            cb2.setChecked(data.isOwnerExpire());
                            cb3.setChecked(data.isAssignedToDo());
                            cb4.setChecked(data.isAssignedToday());

                            text2.setText("" + data.getExpireMaxDay());
                            ExpireMaxDay = data.getExpireMaxDay();

                            // The display string is parsed back into hour1 and minute1 so the
                            // picker opens at the shown time. time1 keeps the raw server value for
                            // the next save.
                            String s = MyUtils.getTimeString(data.getRemindTimeExpire(), true);
                            text3.setText(s);
                            hour1 = MyUtils.getHour(s);
                            minute1 = MyUtils.getMinute(s);
                            time1 = data.getRemindTimeExpire();

                            s = MyUtils.getTimeString(data.getRemindTimeTodayTodo(), true);
                            text4.setText(s);
                            hour2 = MyUtils.getHour(s);
                            minute2 = MyUtils.getMinute(s);
                            time2 = data.getRemindTimeTodayTodo();

                            FrequentlyType = data.getFrequentlyType();
                            FrequentlyInterval = data.getFrequentlyInterval();

                            // Maps the type back to a spinner position, and the listener calls
                            // selectPosition when that position changes. For type 8 the interval
                            // is the day bit mask, so initWeek recolours the circles: an interval
                            // of 5 selects the first and third circles. Any other type leaves the
                            // spinner as it was.
                            switch (FrequentlyType) {
                                case 8:
                                    spinner.setSelection(1);
                                    daySum = FrequentlyInterval;
                                    initWeek();
                                    break;
                                case 4:
                                    spinner.setSelection(0);
                                    break;
                                case 16:
                                    spinner.setSelection(2);
                                    text1.setText("" + FrequentlyInterval);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

            }
            hideProgress();
        }

    }
    //endregion

    //region Setbot config
    private class SetXbotConfig extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // The form is read on the worker thread. If the connection or user check fails, null
            // is returned and nothing is sent.
            if (MyUtils.checkInternetConnection(context) && user != null) {
                String s = text2.getText().toString().trim();
                // An empty text2 keeps the previous ExpireMaxDay, such as the loaded value or the
                // starting 7.
                if (!TextUtils.isEmpty(s))
                    ExpireMaxDay = Integer.parseInt(s);

                RemindTimeExpire = time1;
                RemindTimeTodayTodo = time2;


                // FrequentlyType is not set here; it is whatever selectPosition last set. Example:
                // weekly with the first and second circles on sends type 8 and interval 1 + 2 = 3.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        FrequentlyInterval = 0;
                        break;
                    case 1:
                        FrequentlyInterval = daySum;
                        break;
                    case 2:
                        // An empty text1 keeps FrequentlyInterval from the load or from an earlier
                        // save.
                        s = text1.getText().toString();
                        if (!TextUtils.isEmpty(s)) FrequentlyInterval = Integer.parseInt(s);
                        break;
                    default:
                        break;
                }

                return (services.SetMyXBotConfig(FrequentlyType, FrequentlyInterval, cb1.isChecked(), cb2.isChecked(), ExpireMaxDay, RemindTimeExpire, cb4.isChecked(), cb3.isChecked(), RemindTimeTodayTodo));
            } else return (null);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // Success shows a toast; a null or non-zero result only hides the progress bar,
                // with no message.
                if (result.getErrorCode() == 0)
                    MyUtils.showToast(context, R.string.update_success);
            }
            hideProgress();
        }

    }
    //endregion

    //region Hien thi gio
    private void initClick() {
        // Tapping the whole row forwards to the label's click listener, so the row and the label
        // open the same picker.
        linear3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                text3.performClick();

            }
        });
        text3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseHour1();
            }
        });

        linear4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                text4.performClick();
            }
        });
        text4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseHour2();
            }
        });
    }

    /**
     * On OK, reads the picker through getHour and getMinute on API 23 and above, or through
     * getCurrentHour and getCurrentMinute below that. It then stores time1 for the save and shows
     * the time formatted from getHourMinuteSecond. Cancel leaves hour1, minute1 and time1
     * unchanged.
     */
    private void chooseHour1() {
        MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_select_hour, true)
                .positiveText(R.string.ok).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour1 = timePicker.getHour();
                            minute1 = timePicker.getMinute();
                        } else {
                            hour1 = timePicker.getCurrentHour();
                            minute1 = timePicker.getCurrentMinute();
                        }

                        time1 = MyUtils.getHourMinuteSecondUTC0(hour1, minute1);
                        String s = MyUtils.getTimeString(MyUtils.getHourMinuteSecond(hour1, minute1), false);
                        text3.setText(s);


                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        View mView = mDialog.getCustomView();

        // Points the shared timePicker field at this dialog's picker. The OK callback reads that
        // field, so it must hold the picker of the dialog just shown.
        timePicker = (TimePicker) mView.findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true);

        // The picker is preset only when hour1 is above 0; otherwise it opens at its own starting
        // time.
        if (hour1 > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour1);
                timePicker.setMinute(minute1);
            } else {
                timePicker.setCurrentHour(hour1);
                timePicker.setCurrentMinute(minute1);
            }
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            }
        });

        mDialog.show();
    }

    /**
     * Same flow as chooseHour1 but for the second reminder row, writing hour2, minute2, time2 and
     * text4.
     */
    private void chooseHour2() {
        MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_select_hour, true)
                .positiveText(R.string.ok).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour2 = timePicker.getHour();
                            minute2 = timePicker.getMinute();
                        } else {
                            hour2 = timePicker.getCurrentHour();
                            minute2 = timePicker.getCurrentMinute();
                        }
                        time2 = MyUtils.getHourMinuteSecondUTC0(hour2, minute2);
                        String s = MyUtils.getTimeString(MyUtils.getHourMinuteSecond(hour2, minute2), false);
                        text4.setText(s);


                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        View mView = mDialog.getCustomView();

        timePicker = (TimePicker) mView.findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true);

        if (hour2 > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour2);
                timePicker.setMinute(minute2);
            } else {
                timePicker.setCurrentHour(hour2);
                timePicker.setCurrentMinute(minute2);
            }
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {

            }
        });

        mDialog.show();
    }

    //endregion

    //region format day
    private int daySum = 1;
    /**
     * One bit per day circle: idLoops index i maps to 2 to the power i, and daySum is the sum of
     * the selected bits. Clicks keep daySum between 1 and 127.
     */
    private int[] dayNumbers = new int[]{1, 2, 4, 8, 16, 32, 64};
    private int[] idLoops = new int[]{
            R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7};

    /**
     * Bit test: with daySum 5, dayNumber 4 gives 5 & 4 = 4, so that day is selected; dayNumber 2
     * gives 0, so it is not.
     */
    private boolean isContainDay(int dayNumber) {
        return (daySum & dayNumber) == dayNumber;
    }

    private void setTextAndColor(TextView txt, boolean isSelected) {
        if (isSelected) {
            txt.setBackgroundResource(R.drawable.bg_circle_week_selected);
            txt.setTextColor(Color.WHITE);
        } else {
            txt.setBackgroundResource(R.drawable.bg_circle_week_unselected);
            txt.setTextColor(Color.BLACK);
        }
    }

    /**
     * Rebuilds txtLoops and reattaches the listeners on each call, so it can run again after a
     * load replaces daySum. Each click adds or removes that circle's bit.
     */
    private void initWeek() {
        txtLoops = new TextView[idLoops.length];
        for (int i = 0; i < idLoops.length; i++) {
            txtLoops[i] = (TextView) findViewById(idLoops[i]);
            final int finalIndex = i;
            txtLoops[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isContain = isContainDay(dayNumbers[finalIndex]);

                    // Adding a bit that isContainDay reports as absent is the same as setting it,
                    // with no carry into other days. For example, 5 + 2 gives 7.
                    if (!isContain) {
                        // Neu daySum khong co thi them vao
                        daySum = daySum + dayNumbers[finalIndex];
                        setTextAndColor(txtLoops[finalIndex], !isContain);
                    } else {
                        // at least one day must stay selected
                        if (daySum - dayNumbers[finalIndex] > 0) {
                            // Example: with daySum 1, tapping the first circle gives 1 - 1 = 0, so
                            // the tap is ignored and the circle stays selected.
                            daySum = daySum - dayNumbers[finalIndex];
                            setTextAndColor(txtLoops[finalIndex], !isContain);
                        }
                    }
                }
            });

            boolean bContainday = isContainDay(dayNumbers[i]);
            setTextAndColor(txtLoops[i], bContainday);

        }
    }
    //endregion

    private void initSpinner() {
        // Both panels start hidden; selectPosition shows the week panel for position 1 and the
        // monthly panel for position 2.
        linearWeek.setVisibility(View.GONE);
        linearMonthly.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets FrequentlyType together with the visible panel, so the type the save sends follows the
     * spinner: 4, 8 or 16 for positions 0, 1 and 2. Any other position changes nothing.
     */
    private void selectPosition(int position) {
        switch (position) {
            case 0:
                linearWeek.setVisibility(View.GONE);
                linearMonthly.setVisibility(View.GONE);
                FrequentlyType = 4;
                break;
            case 1: // weekly
                linearWeek.setVisibility(View.VISIBLE);
                linearMonthly.setVisibility(View.GONE);
                FrequentlyType = 8;
                break;
            case 2: // monthly

                linearWeek.setVisibility(View.GONE);
                linearMonthly.setVisibility(View.VISIBLE);
                FrequentlyType = 16;
                break;
            default:
                break;
        }
    }

}
