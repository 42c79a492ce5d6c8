/*
 * Shows a non-cancelable alert with a title, a message and up to three buttons, and tells the host
 * Context which button closed it. newInstance stores the strings, an emergency-button flag and a
 * caller tag in the arguments. onCreate reads the tag, and onCreateView fills the views and wires
 * each button to dismissDialog with its code. Closing plays a background and box out-animation
 * unless the faded background view carries a tag, then reports the tag and button code before
 * dismissing.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogIncidentDetected extends DialogFragment {

    /**
     * Button codes passed to the listener: 0 for cancel, 1 for call me, 2 for emergency.
     */
    private static final int BUTTON_CANCEL = 0;
    private static final int BUTTON_CALL_ME = 1;
    private static final int BUTTON_EMERGENCY = 2;

    public interface IIncidentDetectedDialogListener {
        /**
         * tag is the value given to newInstance and button is 0, 1 or 2; the constants are
         * private, so implementers compare raw ints.
         */
        void onIncidentDetectedDialogClosed(String tag, int button);
    }

    // Instance of listener that will get callbacks
    private IIncidentDetectedDialogListener mListener;

    // Controls for updating
    private WTextView mTitle;
    private WTextView mMessage;
    private WTextView mBtnCancel;
    private WTextView mBtnCallMe;
    private WTextView mBtnEmergency;

    /**
     * Caller tag read from the arguments in onCreate and passed back unchanged in every callback.
     */
    private String mTag;

    // Specific settings for the message display
    private int mMessageGravity = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // There is no setListener or parent-fragment lookup: the Context the dialog attaches
            // to must implement the listener, or attaching fails with a ClassCastException.
            mListener = (WDialogIncidentDetected.IIncidentDetectedDialogListener) context;
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement IIncidentDetectedDialogListener");
        }
    }

    /**
     * Static constructor to open dialog
     */
    public static WDialogIncidentDetected newInstance(String tag, String title, String message, boolean showEmergency) {

        WDialogIncidentDetected f = new WDialogIncidentDetected();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putBoolean("dialog-showemergency", showEmergency);
        f.setArguments(args);

        // This is put after setArguments; onCreate reads it back through getArguments.
        args.putString("dialog-tag", tag);

        // Not cancelable, so back presses and outside taps don't close it; each close comes from a
        // button and reports that button's code.
        f.setCancelable(false);

        return f;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putString(WDialogIncidentDetected.class.getSimpleName(), WDialogIncidentDetected.class.getSimpleName());
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the gravity of the message text
     */
    public void setMessageAlignment(int gravity) {
        // Only takes effect if set before onCreateView runs; the default of -1 keeps the layout's
        // own gravity.
        mMessageGravity = gravity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the style for the dialog window. setStyle must be set before onCreateView is called
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
        mTag = getArguments().getString("dialog-tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Transparent window background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Layout with three buttons
        View v = inflater.inflate(R.layout.wdialog_incident_detected, container);

        mTitle = (WTextView)v.findViewById(R.id.wdialogincident_title);
        mTitle.setText(getArguments().getString("dialog-title"));

        mMessage = (WTextView)v.findViewById(R.id.wdialogincident_message);
        mMessage.setText(getArguments().getString("dialog-message"));
        if (mMessageGravity != -1) {
            mMessage.setGravity(mMessageGravity);
        }

        mBtnCancel = (WTextView)v.findViewById(R.id.wdialogincident_btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(mTag, BUTTON_CANCEL);
            }
        });

        mBtnCallMe = (WTextView)v.findViewById(R.id.wdialogincident_btn_callme);
        mBtnCallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(mTag, BUTTON_CALL_ME);
            }
        });

        mBtnEmergency = (WTextView)v.findViewById(R.id.wdialogincident_btn_emergency);
        // With showEmergency false the button is GONE, so only cancel and call me can be tapped.
        mBtnEmergency.setVisibility((getArguments().getBoolean("dialog-showemergency") ? View.VISIBLE : View.GONE));
        mBtnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(mTag, BUTTON_EMERGENCY);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called after onCreateView, so getView returns the inflated layout.
        View bgLayout = getView().findViewById(R.id.wdialogincident_faded_layout);
        View boxLayout = getView().findViewById(R.id.wdialogincident_box_layout);

        // Only animate in if the background layout carries no tag
        if (bgLayout.getTag() == null) {

            // Animate in bg and box (only if currently displayed)
            if (bgLayout.getVisibility() != View.GONE) {
                Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
                bgLayout.startAnimation(bgAnim);
            }
            if (boxLayout.getVisibility() != View.GONE) {
                Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);
                boxLayout.startAnimation(dialogAnim);
            }

        }
    }

    private void dismissDialog(final String tag, final int button) {

        final View bgLayout = getView().findViewById(R.id.wdialogincident_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogincident_box_layout);

        // With a tagged background layout, close without animating out
        if (bgLayout.getTag() == null) {

            // Animate out bg and box
            Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
            Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);

            bgLayout.startAnimation(bgAnim);
            boxLayout.startAnimation(dialogAnim);

            // The callback waits for the box animation to end; the background animation has no
            // listener.
            dialogAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener gets the stored tag and the button code before the fragment is
                    // dismissed.
                    mListener.onIncidentDetectedDialogClosed(mTag, button);
                    WDialogIncidentDetected.this.dismiss();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            // A tagged background view skips the animations and reports and dismisses at once.
            mListener.onIncidentDetectedDialogClosed(mTag, button);
            WDialogIncidentDetected.this.dismiss();
        }
    }
}
