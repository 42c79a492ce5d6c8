package com.talvaria.android.wunelliui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class WDialogGooglePlayError extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
}
