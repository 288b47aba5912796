/*
 * A bottom-anchored, full-width date picker built from three NumberPicker wheels in the shared
 * wheel layout, with its title hidden and its third wheel shown. The constructor fills the wheels
 * from the given date, and both year and month changes rerun updateDays so that the day range
 * follows the month. Confirm closes the dialog and passes "yyyy-MM-dd" plus a year offset to the
 * listener set through setSelectListener. Cancel only closes.
 */
package com.elnevan.kupi.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.elnevan.kupi.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：年、月、日三个滚轮，确定时回调 "yyyy-MM-dd"
 */
public class TimeDialog extends Dialog {

    private static final int MIN_YEAR = 1900;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private SelectDataListener selectListener;

    public TimeDialog(Context context, int year, int month, int day) {
        super(context, R.style.CommonDialog2);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_wheel, null);
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        layout.findViewById(R.id.tv_title).setVisibility(View.GONE);
        layout.findViewById(R.id.wheel_third).setVisibility(View.VISIBLE);
        yearWheel = layout.findViewById(R.id.wheel_first);
        monthWheel = layout.findViewById(R.id.wheel_second);
        dayWheel = layout.findViewById(R.id.wheel_third);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel.setMinValue(MIN_YEAR);
        // The upper bound is the later of this year and the given year, so a preset future year
        // stays selectable.
        yearWheel.setMaxValue(Math.max(currentYear, year));
        yearWheel.setValue(year);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        // Months are 1 to 12 on the wheel. updateDays subtracts one for Calendar's zero-based
        // months.
        monthWheel.setValue(month);
        dayWheel.setMinValue(1);
        // Runs before setValue(day) so the day wheel's range already fits the given year and month
        // when the day is set.
        updateDays();
        dayWheel.setValue(day);

        // One listener is shared by year and month, and the day wheel gets none, because only
        // those two wheels change how many days a month has.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(dayRange);
        monthWheel.setOnValueChangedListener(dayRange);

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when no listener is set.
                dismiss();
                if (selectListener != null) {
                    // Locale.US keeps ASCII digits and zero padding, e.g. 2024, 2, 9 gives
                    // "2024-02-09".
                    String date = String.format(Locale.US, "%04d-%02d-%02d",
                            yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue());
                    // The position is the year's offset from 1900, e.g. 2024 gives 124, not a
                    // month or day index.
                    selectListener.onDataSelected(date, yearWheel.getValue() - MIN_YEAR);
                }
            }
        });
    }

    /**
     * 日的范围随年、月变化，如 2 月在闰年为 29 天
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first means only the fields set next decide the date, not the current time's
        // leftovers.
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        // Day one of the month is set and its actual maximum is read, e.g. February 2024 gives 29
        // and February 2023 gives 28.
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setSelectListener(SelectDataListener selectListener) {
        this.selectListener = selectListener;
    }
}
