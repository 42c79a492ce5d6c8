/*
 * Shows a full-screen, frameless processing dialog. Its message comes from an optional
 * "dialog-message" argument and can be replaced later through updateFeedback. newInstance stores
 * the message in the fragment arguments, and onCreateView inflates the layout and applies that
 * message. onActivityCreated then plays entry animations on the backing and box layouts.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.StringUtils;

public class WDialogProcessing extends DialogFragment {

    public static WDialogProcessing newInstance() {
        return new WDialogProcessing();
    }

    public static WDialogProcessing newInstance(String dialogMessage) {
        WDialogProcessing dialogFragment = new WDialogProcessing();
        Bundle args = new Bundle();
        args.putString("dialog-message", dialogMessage);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the no-frame style and theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A transparent window background lets the layout's own faded backing show instead of the
        // theme's background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = inflater.inflate(R.layout.wdialog_processing, container);

        // A missing argument bundle, or a blank or whitespace-only message, leaves the layout's
        // default text in place.
        if (getArguments() != null && !StringUtils.isNullOrWhiteSpace(getArguments().getString("dialog-message"))) {
            ((TextView) dialogView.findViewById(R.id.wdialog_processing_message)).setText(getArguments().getString("dialog-message"));
        }

        return dialogView;
    }

    public void updateFeedback(String message) {
        // Before onCreateView has returned a view, getView is null and the call does nothing.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.wdialog_processing_message)).setText(message);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Check to see if the layout was already animated before animating it.
        View backingView = getView().findViewById(R.id.wdialog_processing_faded_layout);
        View boxView = getView().findViewById(R.id.wdialog_processing_box_layout);

        // Entry animations run only while the backing view carries no tag, and any view set to
        // GONE is skipped.
        if (backingView.getTag() == null) {
            // It was not animated before, proceed with animation
            if (backingView.getVisibility() != View.GONE) {
                backingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in));
            }
            if (boxView.getVisibility() != View.GONE) {
                boxView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in));
            }
        }
    }
}
