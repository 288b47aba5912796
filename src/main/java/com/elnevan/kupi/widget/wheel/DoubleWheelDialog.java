/*
 * A bottom-anchored dialog with two NumberPickers for a two-level choice. setData parses an assets
 * JSON file into parallel arrays using the keys in FiledName, then fills the first wheel and the
 * second wheel for index 0. Turning the first wheel refills the second for the new index. Confirm
 * dismisses the dialog and, when both indexes are in range, reports "first-second" along with the
 * two indexes.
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
import android.widget.TextView;

import com.elnevan.kupi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 两级联动选择对话框（省-市），数据来自 assets 中的 json，确定时回调 "一级-二级"
 */
public class DoubleWheelDialog extends Dialog {

    private final NumberPicker firstWheel;
    private final NumberPicker secondWheel;
    private final TextView titleText;
    /**
     * firstNames[i] pairs with secondNames[i]; both start empty, so confirm reports nothing before
     * setData.
     */
    private String[] firstNames = new String[0];
    private String[][] secondNames = new String[0][];
    private SelectSecondLevelDataListener selectListener;

    public DoubleWheelDialog(Context context) {
        super(context, R.style.CommonDialog2);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_wheel, null);
        setContentView(layout);
        Window window = getWindow();
        // Bottom gravity and full width make the dialog a sheet along the bottom edge of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        titleText = layout.findViewById(R.id.tv_title);
        firstWheel = layout.findViewById(R.id.wheel_first);
        secondWheel = layout.findViewById(R.id.wheel_second);
        firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each change of the first wheel resets the second wheel to its first entry.
                showSecondLevel(newVal);
            }
        });

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                int first = firstWheel.getValue();
                int second = secondWheel.getValue();
                // With firstNames ["A","B"] and secondNames [["a1"],["b1","b2"]], values 1 and 1
                // report "B-b2", 1, 1. With empty data the wheels sit at 0 on a blank entry, and
                // first < 0 fails before secondNames is indexed.
                if (selectListener != null && first < firstNames.length && second < secondNames[first].length) {
                    selectListener.onSecondLevelDataSelected(firstNames[first] + "-" + secondNames[first][second],
                            first, second);
                }
            }
        });
    }

    /**
     * 读取 assets 中的两级数据
     */
    public void setData(String title, FiledName filedName) {
        titleText.setText(title);
        try {
            // A missing key or unreadable file throws, and the catch then replaces any half-filled
            // arrays with empty ones, so the wheels show a blank entry.
            JSONArray firstLevel = new JSONObject(readAsset(filedName.fileName)).getJSONArray(filedName.firstLevel);
            firstNames = new String[firstLevel.length()];
            secondNames = new String[firstLevel.length()][];
            for (int i = 0; i < firstLevel.length(); i++) {
                JSONObject item = firstLevel.getJSONObject(i);
                firstNames[i] = item.getString(filedName.firstName);
                JSONArray secondLevel = item.getJSONArray(filedName.secondLevel);
                secondNames[i] = new String[secondLevel.length()];
                for (int j = 0; j < secondLevel.length(); j++) {
                    secondNames[i][j] = secondLevel.getJSONObject(j).getString(filedName.secondName);
                }
            }
        } catch (IOException | JSONException e) {
            firstNames = new String[0];
            secondNames = new String[0][];
        }
        setValues(firstWheel, firstNames);
        // The second wheel follows the first, which setValues has just set to 0.
        showSecondLevel(0);
    }

    private void showSecondLevel(int first) {
        // An index past the data gives an empty second wheel instead of throwing.
        setValues(secondWheel, first < secondNames.length ? secondNames[first] : new String[0]);
    }

    private static void setValues(NumberPicker wheel, String[] values) {
        // The old names are dropped before the range changes, since they must cover the range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty array still gives the range 0..0, because a NumberPicker always holds a value;
        // the blank name below labels it.
        wheel.setMaxValue(Math.max(0, values.length - 1));
        wheel.setValue(0);
        wheel.setDisplayedValues(values.length > 0 ? values : new String[]{""});
    }

    private String readAsset(String fileName) throws IOException {
        // The stream is closed in finally even when a read throws, and the IOException still
        // reaches the catch in setData.
        InputStream in = getContext().getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is buffered before it is decoded as UTF-8, so a multibyte character
            // split across 8192-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void setSelectListener(SelectSecondLevelDataListener selectListener) {
        this.selectListener = selectListener;
    }
}
