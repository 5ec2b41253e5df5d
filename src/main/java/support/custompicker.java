/*
 * Time picker dialog in the Holo light theme that keeps the hour within a window and offers
 * minutes in 30-minute steps. The constructor sets the window to hours 7 through 21. It then
 * reaches the parent's private mTimePicker by reflection so that time changes reach onTimeChanged,
 * which keeps the last in-range hour and writes it back. onAttachedToWindow turns the minute
 * spinner into two entries, 00 and 30, using the platform's internal view ids. onClick converts
 * the chosen index back to minutes before calling the caller's listener.
 */
package support;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class custompicker extends TimePickerDialog {

    /**
     * Marker for a bound that has not been set; the constructor replaces both minimums through
     * setMin.
     */
    private final int NOT_SET = -1;
    private final static int TIME_PICKER_INTERVAL = 30;
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener;
    /**
     * The maximum defaults of 25 are overwritten by setMax in the constructor; currentMinute keeps
     * the caller's unscaled minute.
     */
    private int minHour = NOT_SET, minMinute = NOT_SET, maxHour = 25, maxMinute = 25, currentHour = 0, currentMinute = 0;
    private Calendar calendar = Calendar.getInstance();
    private DateFormat dateFormat;
    boolean mIsOnTimeChanged;
    private TimePicker mTimePicker;
    private boolean mMinutesScaled;


    public custompicker(Context context, OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourView) {
        // The parent gets a null listener, so onClick below delivers the result. It also gets the
        // minute as a step index: 45 / 30 = 1, which is the "30" entry once the spinner is scaled.
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = onTimeSetListener;

        // onTimeChanged compares hours only, so these minute bounds do not limit the choice.
        setMax(21, 60);
        setMin(7, 30);
        currentHour = hourOfDay;
        currentMinute = minute;

        dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);


        // hook into the dialog's own picker to receive time changes
        try {
            // The field is looked up on the direct superclass; if any reflection step fails,
            // mTimePicker stays null until onAttachedToWindow finds it.
            Class superclass = getClass().getSuperclass();
            Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);
            mTimePicker = (TimePicker) mTimePickerField.get(this);
            mTimePicker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException nsfe) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }


    }


    /**
     * Setting the hour fires onTimeChanged again; the mIsOnTimeChanged flag there keeps this from
     * recursing.
     */
    public void updateTime(int hourOfDay, int minutes) {


        mTimePicker.setCurrentHour(hourOfDay);

        // At the window edges the minute is forced: hour 7 gets 30 and hour 21 gets 0, while other
        // hours pass minutes through unchanged.
        if (hourOfDay == 7) {
            minutes = 30;
        } else if (hourOfDay == 21) {
            minutes = 00;
        }


        mTimePicker.setCurrentMinute(minutes);
    }

    public void setMin(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    public void setMax(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {


        boolean validTime = true;
        // Example: with the window 7 to 21 and a previous hour of 8, scrolling to 5 fails this
        // check, currentHour stays 8, and updateTime snaps the spinner back to 8.
        if (hourOfDay < minHour) {
            validTime = false;
        }

        if (hourOfDay > maxHour) {
            validTime = false;
        }

        if (validTime) {
            currentHour = hourOfDay;

        }

        // The flag is set around updateTime so the nested onTimeChanged calls it triggers skip
        // this block.
        if (!mIsOnTimeChanged) {
            mIsOnTimeChanged = true;

            updateTime(currentHour, minute);
            mIsOnTimeChanged = false;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Handling the buttons here replaces the parent's handling, so the caller's
                // listener fires only on the positive button.
                cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (mTimeSetListener != null) {


                    // When the spinner is scaled it reports an index: 1 × 30 = 30 minutes and 0
                    // gives 0; otherwise the value is used as is.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mMinutesScaled ? mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL : mTimePicker.getCurrentMinute());

                }
                break;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // This relies on internal platform ids that exist only for the spinner-style picker;
            // any lookup failure falls through to the catch block.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForid.getField("timePicker");

            mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field field = classForid.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));

            mMinuteSpinner.setMinValue(0);
            // (60 / 30) − 1 = 1, so the spinner holds exactly two positions, 0 and 1.
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);

            List<String> displayedValues = new ArrayList<String>();
            // With a step of 30 this produces "00" and "30", one label per spinner position.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            mMinutesScaled = true;

        } catch (Exception e) {
            e.printStackTrace();
            // If scaling did not happen, the spinner still holds the index passed to the parent,
            // so the caller's real minute is restored.
            if (mTimePicker != null && !mMinutesScaled) {
                mTimePicker.setCurrentMinute(currentMinute);
            }

        }
    }


}
