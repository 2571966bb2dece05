/*
 * Lets the user pick one whole number from an inclusive range shown in a PickerView, leaving out
 * any values in an optional filter list. onCreate turns each value from minValue to maxValue into
 * a text item. The positive button parses the selected text back to an int, passes it to the
 * listener and dismisses. The negative button only dismisses.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字选择对话框
 */
public class NumberPickerDialog extends Dialog {
    private PickerView numberPicker;
    private int minValue;
    private int maxValue;
    /**
     * Values to hide from the picker; null or an empty list means every value in the range is
     * shown.
     */
    private List<Integer> filter;

    @SuppressWarnings("unused")
    private int defaultValue;
    private NumberPickerListener listener;

    public NumberPickerDialog(Context context, NumberPickerListener listener, int minValue, int maxValue, int defaultValue) {
        super(context);
        this.listener = listener;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
    }

    public NumberPickerDialog(Context context, NumberPickerListener listener, int minValue, int maxValue, int defaultValue, List<Integer> filter) {
        super(context);
        this.listener = listener;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.filter = filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_dialog);
        numberPicker = (PickerView) findViewById(R.id.number_picker);
        List<String> datas = new ArrayList<>();
        String item;
        // Both bounds are included: min 1, max 5 with filter [3] gives the items 1, 2, 4, 5. If
        // min is greater than max, the list stays empty.
        for (int i = minValue; i <= maxValue; i++) {
            item = String.valueOf(i);
            if (filter != null && !filter.isEmpty()) {
                if (!filter.contains(i)) {
                    datas.add(item);
                }
            } else {
                datas.add(item);
            }
        }
        numberPicker.setData(datas);
        findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The picker holds strings, so the selection is parsed back with
                    // Integer.valueOf; each item came from String.valueOf of an int, so it parses
                    // back to the same number.
                    listener.changed(Integer.valueOf(numberPicker.getSelectData()));
                }
                NumberPickerDialog.this.dismiss();
            }
        });
        findViewById(R.id.bt_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog.this.dismiss();
            }
        });
    }

    public interface NumberPickerListener {
        void changed(int state);
    }
}
