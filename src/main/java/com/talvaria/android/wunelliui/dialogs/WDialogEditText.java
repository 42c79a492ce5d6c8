/*
 * Shows an edit dialog with a starting text and a positive and a negative button, and hands the
 * final text to a listener when it closes. newInstance packs its strings into the arguments
 * Bundle, and onCreateView reads them back and wires both buttons to dismissDialog. The listener
 * comes from setListener or, failing that, from the host in onAttach, so setListener must be
 * called before attach to take effect. Closing plays an out-animation unless the faded background
 * view carries a tag, and the listener is always called before dismiss. A back press or an outside
 * tap goes through onCancel, which reports the current text as a negative result.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliui.widgets.WTextView;

/**
 * Dialog for editing a text. The entered text is passed to the listener when the dialog closes.
 */
public class WDialogEditText extends DialogFragment {

    private static final String TAG = "WDialogEditText";

    /**
     * Interface for predefined callback methods
     */
    public interface IEditTextDialogListener {
        /**
         * input is the edit field's text at close time; positive is true only when the positive
         * button closed the dialog, and false for the negative button and for a cancel.
         */
        void onEditTextDialogClosed(String input, boolean positive);
    }

    private WEditText mEditText;
    // Instance of listener that will get callbacks
    private IEditTextDialogListener mListener;

    // Controls for updating
    private WTextView mBtnPositive;
    private WTextView mBtnNegative;
    private static final boolean mDisableBackCallback = false;

    // Shared state set by newInstance
    private static Fragment sFragmentContext;

    // Specific settings for the message display
    private int mMessageGravity = -1;

    /**
     * Unless a listener was set, the host Fragment (if given) or the Activity must implement
     * IEditTextDialogListener
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A listener given through setListener before attach is kept; otherwise it is taken from
        // the host, checking the static sFragmentContext first, then a parent fragment that
        // implements the interface, and last the Activity.
        if (null == mListener) {
            // A host without the interface makes the cast fail, and the exception is rethrown with
            // a message naming the attached Context.
            try {
                // Take the listener from the host
                if (sFragmentContext == null) {
                    // A parent fragment that does not implement the interface is skipped rather
                    // than cast, so the search falls through to the Activity.
                    Fragment parent = getParentFragment();
                    if (parent instanceof IEditTextDialogListener) {
                        mListener = (IEditTextDialogListener) parent;
                    }
                    else {
                        mListener = (IEditTextDialogListener) activity;
                    }
                }
                else {
                    mListener = (IEditTextDialogListener) sFragmentContext;
                }

            } catch (ClassCastException e) {
                // The host doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString()
                        + " must implement IEditTextDialogListener");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens, so the edit field
        // and buttons stay on screen.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Static constructor to create the dialog.
     */
    public static WDialogEditText newInstance(String title, String editText,
                                              String positiveBtn, String negativeBtn) {

        WDialogEditText f = new WDialogEditText();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-edittext", editText);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        // The field is static and shared by every instance, so this reset applies to whichever
        // dialog attaches next; with it null, onAttach looks at the parent fragment or the
        // Activity.
        sFragmentContext = null;

        return f;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putString(WDialogEditText.class.getSimpleName(), WDialogEditText.class.getSimpleName());
        super.onSaveInstanceState(outState);
    }

    public void setMessageAlignment(int gravity) {
        mMessageGravity = gravity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-title theme leaves all visible chrome to the inflated layout;
        // setStyle has to run here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wdialog_edittext, container);

        mEditText = (WEditText)v.findViewById(R.id.wdialogedittext_edittext);
        // The field is made visible whatever visibility the layout gives it.
        mEditText.setVisibility(View.VISIBLE);
        // A null starting text leaves the field empty.
        mEditText.setText(getArguments().getString("dialog-edittext"));

        mBtnPositive = (WTextView)v.findViewById(R.id.wdialogedittext_positive);
        mBtnPositive.setText(getArguments().getString("dialog-positive"));
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(true);
            }
        });

        mBtnNegative = (WTextView)v.findViewById(R.id.wdialogedittext_negative);
        mBtnNegative.setText(getArguments().getString("dialog-negative"));
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(false);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so getView returns the inflated layout.
        View bgLayout = getView().findViewById(R.id.wdialogedittext_faded_layout);
        View boxLayout = getView().findViewById(R.id.wdialogedittext_box_layout);

        // Only animate in if the background layout carries no tag
        if (bgLayout.getTag() == null) {

            // Animate in bg and box (only if currently displayed)
            if (bgLayout.getVisibility() != View.GONE) {
                // Each view animates in only if it is displayed; a GONE view is left alone.
                Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
                bgLayout.startAnimation(bgAnim);
            }
            if (boxLayout.getVisibility() != View.GONE) {
                Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);
                boxLayout.startAnimation(dialogAnim);
            }

        }
    }

    private void dismissDialog(final boolean result) {

        final View bgLayout = getView().findViewById(R.id.wdialogedittext_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogedittext_box_layout);
        // The text is captured before any animation, so the listener gets what was in the field at
        // the moment of the tap.
        final String text = mEditText.getText().toString();

        // With a tagged background layout, close without animating out
        if (bgLayout.getTag() == null) {

            // Animate out bg and box
            Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
            Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);

            bgLayout.startAnimation(bgAnim);
            boxLayout.startAnimation(dialogAnim);

            // Only the box animation has a listener, so the callback and dismiss wait for the box
            // to finish animating out.
            dialogAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener runs before dismiss, while the fragment is still attached.
                    mListener.onEditTextDialogClosed(text, result);
                    WDialogEditText.this.dismiss();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            // A tagged background view closes at once, with no out-animation.
            mListener.onEditTextDialogClosed(text, result);
            WDialogEditText.this.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // On cancel the dialog is already closing, so there is no animation or dismiss call here;
        // the current text is reported with positive set to false.
        mListener.onEditTextDialogClosed(mEditText.getText().toString(), false);
    }

    public void setListener(WDialogEditText.IEditTextDialogListener listener) {
        // Called before attach, this stops onAttach from looking up the host; called afterwards,
        // it just replaces the listener.
        mListener = listener;
    }
}
