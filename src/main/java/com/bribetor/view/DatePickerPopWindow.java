package com.bribetor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.bribetor.lecare.hute.R;

/**
 * A date picker shown at the bottom of the screen (layout wheel_date_picker). Its buttons call the
 * activity's on_click; getBirthday gives the date picked, as yyyy-MM-dd.
 */
public class DatePickerPopWindow extends PopupWindow {

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    /**
     * @param now the current time as yyyyMMddHHmmss: the last year offered
     * @param birthday the date shown first (yyyy-MM-dd), or "" for 30 years before now
     */
    public DatePickerPopWindow(Context context, String now, String birthday) {
        super(LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        int thisYear = Integer.parseInt(now.substring(0, 4));
        year = picker(view, R.id.year, 1900, thisYear);
        month = picker(view, R.id.month, 1, 12);
        day = picker(view, R.id.day, 1, 31);
        if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            year.setValue(Integer.parseInt(birthday.substring(0, 4)));
            month.setValue(Integer.parseInt(birthday.substring(5, 7)));
            day.setValue(Integer.parseInt(birthday.substring(8, 10)));
        } else {
            year.setValue(thisYear - 30);
        }
    }

    private static NumberPicker picker(View view, int id, int min, int max) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    public String getBirthday() {
        return String.format("%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
    }
}
