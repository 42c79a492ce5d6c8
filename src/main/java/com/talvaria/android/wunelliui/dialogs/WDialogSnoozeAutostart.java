/*
 * Modal dialog offering four snooze lengths and a cancel button, reporting the choice to a
 * DialogSnoozeListener as an absolute time. onCreate wires every button to this class, and onClick
 * closes the dialog before computing and passing the result.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.Calendar;

public class WDialogSnoozeAutostart extends Dialog implements View.OnClickListener {

    /**
     * May be null, in which case a click only dismisses the dialog.
     */
    private final DialogSnoozeListener mDialogListener;

    public WDialogSnoozeAutostart(Context context, DialogSnoozeListener listener) {
        super(context, R.style.custom_dialog_theme);
        mDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdialog_snooze_autostart);

        findViewById(R.id.wdialog_snooze_5minutes).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_30minutes).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_2hours).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_4hours).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes on any click, including ids not matched below.
        dismiss();
        if (mDialogListener != null) {
            if (v.getId() == R.id.wdialog_snooze_5minutes) {
                // Offsets are added to Calendar.INSTANCE.currentTime(). Here 5 * 60 * 1000 =
                // 300000, five minutes in milliseconds, up to 4 * 60 * 60 * 1000 = 14400000 for
                // four hours, all within int range before widening.
                mDialogListener.onSnoozeSelected(Calendar.INSTANCE.currentTime() + 5 * 60 * 1000);
            } else if (v.getId() == R.id.wdialog_snooze_30minutes) {
                mDialogListener.onSnoozeSelected(Calendar.INSTANCE.currentTime() + 30 * 60 * 1000);
            } else if (v.getId() == R.id.wdialog_snooze_2hours) {
                mDialogListener.onSnoozeSelected(Calendar.INSTANCE.currentTime() + 2 * 60 * 60 * 1000);
            } else if (v.getId() == R.id.wdialog_snooze_4hours) {
                mDialogListener.onSnoozeSelected(Calendar.INSTANCE.currentTime() + 4 * 60 * 60 * 1000);
            } else if (v.getId() == R.id.wdialog_snooze_cancel) {
                // Cancel reports 0 instead of a future time.
                mDialogListener.onSnoozeSelected(0L);
            }
        }
    }

    public interface DialogSnoozeListener {
        /**
         * snoozeUntil is the current time plus the chosen offset, or 0 when the user cancels.
         */
        void onSnoozeSelected(long snoozeUntil);
    }
}
