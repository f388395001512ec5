// Stand-in for AndroidPicker's year-month-day picker: the platform's date picker dialog, kept to
// the configured range, answering the picked date as year, two-digit month and two-digit day.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import java.util.Calendar;

public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity mActivity;
    private boolean mCanceledOnTouchOutside;
    private int mTopPadding;
    private long mRangeStart = Long.MIN_VALUE;
    private long mRangeEnd = Long.MAX_VALUE;
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    private OnYearMonthDayPickListener mListener;

    public DatePicker(Activity activity) {
        mActivity = activity;
        Calendar today = Calendar.getInstance();
        mSelectedYear = today.get(Calendar.YEAR);
        mSelectedMonth = today.get(Calendar.MONTH) + 1;
        mSelectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Wheel layout; the platform picker has no wheels.
     */
    public void setUseWeight(boolean useWeight) {
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public void setRangeStart(int year, int month, int day) {
        mRangeStart = millisOf(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        mRangeEnd = millisOf(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    /**
     * Wheel behaviour; the platform picker has no wheels.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
    }

    /**
     * Wheel behaviour; the platform picker has no wheels.
     */
    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the platform's date picker dialog in place of the library's wheel picker, so the wheel
     * settings do nothing here; the dialog counts months from zero, hence the shift by one each
     * way.
     */
    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                if (mListener != null) {
                    mListener.onDatePicked(String.valueOf(year), twoDigits(month + 1), twoDigits(dayOfMonth));
                }
            }
        }, mSelectedYear, mSelectedMonth - 1, mSelectedDay);
        android.widget.DatePicker picker = dialog.getDatePicker();
        if (mRangeStart != Long.MIN_VALUE) {
            picker.setMinDate(mRangeStart);
        }
        if (mRangeEnd != Long.MAX_VALUE) {
            picker.setMaxDate(mRangeEnd);
        }
        picker.setPadding(picker.getPaddingLeft(), mTopPadding, picker.getPaddingRight(), picker.getPaddingBottom());
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.show();
    }

    private static long millisOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
