package com.talvaria.android.wunelliui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
 * Dialog for displaying confirm messages, optionally with an edit text whose content is
 * appended to the callback tag.
 */
public class WDialogConfirm extends DialogFragment implements View.OnKeyListener {

    /**
     * Interface for predefined callback methods
     */
    public interface IConfirmDialogListener {
        /**
         * Called once per close through a button or Enter; tag is the newInstance tag, or
         * "tag|text" when the edit text is shown, e.g. "rename|Home".
         */
        public void onConfirmDialogClosed(String tag, boolean positive);
    }
    /**
     * Static, like mDisableBackCallback and sFragmentContext: every newInstance overload sets all
     * three, so the values from the most recent call apply to every instance, including one
     * already showing.
     */
    private static boolean mUseEditText = false;

    private WEditText mEditText;
    // Instance of listener that will get callbacks
    private IConfirmDialogListener mListener;

    // Controls for updating
    private WTextView mTitle;
    private WTextView mMessage;
    private WTextView mBtnPositive;
    private WTextView mBtnNegative;
    private static boolean mDisableBackCallback = false;

    // Shared state set by newInstance
    private String mTag;
    private static Fragment sFragmentContext;

    // Specific settings for the message display
    private int mMessageGravity = -1;
    /**
     * Set by the first dismissDialog call, so later clicks or Enter presses during the
     * out-animation are ignored and the listener is notified once.
     */
    private boolean mClosing = false;

    /**
     * Unless a listener was set, the host Fragment (if given) or the Activity must implement
     * IConfirmDialogListener
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A listener passed to setListener before attach takes precedence over the host lookup.
        if (null == mListener) {
            try {
                // Take the listener from the host
                if (sFragmentContext == null) {
                    // Without a fragment context the Activity must implement the interface; the
                    // exception message names the Activity even when the fragment cast is the one
                    // that failed.
                    mListener = (IConfirmDialogListener) activity;
                }
                else {
                    mListener = (IConfirmDialogListener) sFragmentContext;
                }

            } catch (ClassCastException e) {
                // The host doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString()
                        + " must implement IConfirmDialogListener");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resize the window when the soft keyboard opens so the edit text and buttons stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Static constructor to create the dialog. Caller should subsequently set the alignment of the display
     * text (left, center, etc.)
     */
    public static WDialogConfirm newInstance(String tag, String title, String message,
                                             String positiveBtn, String negativeBtn) {

        WDialogConfirm f = new WDialogConfirm();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        // Reset the shared static options so settings from an earlier dialog do not carry over.
        sFragmentContext = null;
        mUseEditText = false;
        mDisableBackCallback = false;
        args.putString("dialog-tag", tag);

        return f;
    }

    /**
     * Static constructor to create the dialog. Caller should subsequently set the alignment of the display
     * text (left, center, etc.)
     * @param useEditText - will show the edit text on the unified dialog which will be returned as
     *                    part of the callback return tag
     */
    public static WDialogConfirm newInstance(String tag, String title, String message,
                                             String positiveBtn, String negativeBtn,
                                             boolean useEditText) {

        WDialogConfirm f = new WDialogConfirm();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        sFragmentContext = null;
        mDisableBackCallback = false;
        mUseEditText = useEditText;
        args.putString("dialog-tag", tag);

        return f;
    }

    /**
     * Static constructor to create the dialog. Caller should subsequently set the alignment of the display
     * text (left, center, etc.)
     */
    public static WDialogConfirm newInstance(String tag, String title, String message,
                                             String positiveBtn, String negativeBtn, Fragment context) {

        WDialogConfirm f = new WDialogConfirm();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        sFragmentContext = context;
        mUseEditText = false;
        mDisableBackCallback = false;
        args.putString("dialog-tag", tag);

        return f;
    }

    /**
     * Static constructor to create the dialog. Caller should subsequently set the alignment of the display
     * text (left, center, etc.). Allows to disable the 'back' press callback
     */
    public static WDialogConfirm newInstance(String tag, String title, String message,
                                             String positiveBtn, String negativeBtn, Fragment context,
                                             boolean disableCancelCallback) {

        WDialogConfirm f = new WDialogConfirm();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        mDisableBackCallback = disableCancelCallback;
        sFragmentContext = context;
        mUseEditText = false;
        args.putString("dialog-tag", tag);

        return f;
    }

    /**
     * Static constructor to create the dialog. Caller should subsequently set the alignment of the display
     * text (left, center, etc.). Allows to disable the 'back' press callback
     * @param useEditText - will show the edit text on the unified dialog which will be returned as
     *                    part of the callback return tag
     */
    public static WDialogConfirm newInstance(String tag, String title, String message,
                                             String positiveBtn, String negativeBtn, Fragment context,
                                             boolean disableCancelCallback, boolean useEditText) {

        WDialogConfirm f = new WDialogConfirm();

        // Supply info as an argument
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveBtn);
        args.putString("dialog-negative", negativeBtn);
        f.setArguments(args);

        mUseEditText = useEditText;
        mDisableBackCallback = disableCancelCallback;
        sFragmentContext = context;
        args.putString("dialog-tag", tag);

        return f;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Stores the class simple name under itself as a marker entry in the saved state.
        outState.putString(WDialogConfirm.class.getSimpleName(), WDialogConfirm.class.getSimpleName());
        super.onSaveInstanceState(outState);
    }

    /**
     * Read in onCreateView, so it must be called before the view is created; -1 keeps the layout's
     * gravity.
     */
    public void setMessageAlignment(int gravity) {
        mMessageGravity = gravity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
        // Cached here because dismissDialog and onCancel build the callback tag from mTag, not
        // from their arguments.
        mTag = getArguments().getString("dialog-tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Transparent window background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.wdialog_confirm, container);

        mTitle = (WTextView)v.findViewById(R.id.wdialogconfirm_title);
        mTitle.setText(getArguments().getString("dialog-title"));

        mMessage = (WTextView)v.findViewById(R.id.wdialogconfirm_message);
        mMessage.setText(getArguments().getString("dialog-message"));
        // -1 means no alignment was set, so the gravity from the layout is kept.
        if (mMessageGravity != -1) {
            mMessage.setGravity(mMessageGravity);
        }

        if(mUseEditText){
            mEditText = (WEditText)v.findViewById(R.id.wdialogconfirm_edittext);
            mEditText.setVisibility(View.VISIBLE);
            // Centers the message whenever the edit text is shown, overriding any
            // setMessageAlignment value.
            mMessage.setGravity(Gravity.CENTER);
            // Only the visible edit text listens for keys; Enter confirms the dialog as the
            // positive button does.
            mEditText.setOnKeyListener(this);
        }else {
            mEditText = (WEditText) v.findViewById(R.id.wdialogconfirm_edittext);
            // GONE so the hidden field takes no space in the layout.
            mEditText.setVisibility(View.GONE);
        }

        mBtnPositive = (WTextView)v.findViewById(R.id.wdialogconfirm_positive);
        mBtnPositive.setText(getArguments().getString("dialog-positive"));
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(mTag, true);
            }
        });

        mBtnNegative = (WTextView)v.findViewById(R.id.wdialogconfirm_negative);
        mBtnNegative.setText(getArguments().getString("dialog-negative"));
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(mTag, false);
            }
        });

        View btnClose = v.findViewById(R.id.wdialogconfirm_btn_close);
        // The close button is optional in the layout; when present it acts like the negative
        // button.
        if (null != btnClose) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(mTag, false);
                }
            });
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A tag on the faded background layout disables both the in and the out animations.
        View bgLayout = getView().findViewById(R.id.wdialogconfirm_faded_layout);
        View boxLayout = getView().findViewById(R.id.wdialogconfirm_box_layout);

        // Only animate in if the background layout carries no tag
        if (bgLayout.getTag() == null) {

            // Animate in bg and box (only if currently displayed)
            if (bgLayout.getVisibility() != View.GONE) {
                Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
                bgLayout.startAnimation(bgAnim);
            }
            // Views that are GONE are not animated in.
            if (boxLayout.getVisibility() != View.GONE) {
                Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);
                boxLayout.startAnimation(dialogAnim);
            }

        }
    }

    private void dismissDialog(final String tag, final boolean result) {

        final View bgLayout = getView().findViewById(R.id.wdialogconfirm_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogconfirm_box_layout);

        // Guards against a second close while the out-animation runs.
        if (mClosing) {
            return;
        }
        mClosing = true;
        // E.g. tag "rename" with text "Home" gives "rename|Home"; the text is read when closing
        // starts, so edits during the animation are not reported.
        final String resultTag = mUseEditText ? mTag + "|" + mEditText.getText() : mTag;

        // With a tagged background layout, close without animating out
        if (bgLayout.getTag() == null) {

            // Animate out bg and box
            Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
            Animation dialogAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);

            bgLayout.startAnimation(bgAnim);
            boxLayout.startAnimation(dialogAnim);

            // Only the box animation has a listener, so the callback and dismiss wait for the box
            // animation to end.
            dialogAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener is notified before dismiss, while the fragment is still
                    // attached.
                    mListener.onConfirmDialogClosed(resultTag, result);
                    WDialogConfirm.this.dismiss();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            // Tagged background: notify and dismiss immediately.
            mListener.onConfirmDialogClosed(resultTag, result);
            WDialogConfirm.this.dismiss();
        }
    }

    /**
     * Called when the dialog is cancelled, e.g. by back press; dismissDialog closes with dismiss()
     * and does not come here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        if(mUseEditText){
            // Appends the text to mTag itself, so the callback receives the same "tag|text" form
            // as dismissDialog.
            mTag = mTag + "|" + mEditText.getText();
        }

        // With disableCancelCallback set, a cancel closes the dialog without notifying the
        // listener.
        if (!mDisableBackCallback) {
            mListener.onConfirmDialogClosed(mTag, false);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // React once per key press, not on both down and up
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
            dismissDialog(mTag,true);
        }

        // Returning false lets the edit text still handle the key itself.
        return false;
    }

    /**
     * Takes precedence over the host lookup in onAttach when set before attach.
     */
    public void setListener(WDialogConfirm.IConfirmDialogListener listener) {
        mListener = listener;
    }
}
