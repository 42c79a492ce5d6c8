/*
 * Shows a styled alert with a title, a message and one button, animates a faded background and a
 * box in and out, and reports closing to a listener. The factory methods put the texts and the tag
 * into the argument bundle. onAttach then takes the listener from the host activity or from a
 * given fragment, choosing the wildcard interface when a wildcard object was supplied. The button
 * or the close view runs the out animations, and only then calls the listener and dismisses. The
 * layout and gravity setters must be called before the view is created.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogAlert extends DialogFragment
{
	public static interface IAlertDialogListener
	{
		/**
		 * ok_result is always true as reported by this class, whether the dialog was closed by a
		 * button or cancelled.
		 */
		public abstract void onAlertDialogClosed(String tag, boolean ok_result);
	}

	interface IAlertDialogWithWildCardListener
	{
		public abstract void onAlertDialogWithWildCardClosed(String tag, boolean ok_result, Object wildCard);
	}

	private IAlertDialogListener mListener;

	private IAlertDialogWithWildCardListener mWildCardListener;
	/**
	 * Set either from the bundle or, by the wildcard factory, directly on the instance.
	 */
	private boolean mListenerRequired;
	private int mLayoutId = R.layout.wdialog_alert;
	private WTextView mTitle;
	private WTextView mMessage;
	private WTextView mBtnOK; 
	/**
	 * -1 means the message keeps the layout's own gravity.
	 */
	private int mGravity = -1;
	private String mTag;
	private Object mWildCard;
	private Fragment mFragmentContext;

	public static WDialogAlert newInstance(String tag, String title, String message, boolean listener_required)
	{
		WDialogAlert frag = new WDialogAlert();
		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", message);
		args.putBoolean("dialog-listener-required", listener_required);
		args.putString("dialog-tag", tag);
		frag.setArguments(args);
		return frag;
	}

	public static WDialogAlert newInstance(String tag, String title, String message, String button, boolean listener_required)
	{
		WDialogAlert frag = new WDialogAlert();
		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", message);
		args.putString("dialog-btn", button);
		args.putBoolean("dialog-listener-required", listener_required);
		args.putString("dialog-tag", tag);
		frag.setArguments(args);
		return frag;
	}

	public static WDialogAlert newInstance(String tag, String title, String message, String button, boolean listener_required, Object wildCard, Fragment fragmentContext)
	{
		WDialogAlert frag = new WDialogAlert();
		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", message);
		args.putString("dialog-btn", button);
		// This overload keeps the flag, the fragment and the wildcard as fields rather than in the
		// bundle. onAttach reads the flag with this field as its default, since the bundle key is
		// absent.
		frag.mListenerRequired = listener_required;
		args.putString("dialog-tag", tag);
		frag.mFragmentContext = fragmentContext;
		frag.mWildCard = wildCard; 
		frag.setArguments(args);
		return frag;
	}

	public WDialogAlert() {}
	
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		mTag = getArguments().getString("dialog-tag");
		mListenerRequired = getArguments().getBoolean("dialog-listener-required", mListenerRequired);

		// A listener given through setListener before attach skips the cast. Otherwise the host is
		// cast to the interface that matches whether a wildcard was given, and a host that does
		// not implement it fails with ClassCastException.
		if (mListenerRequired && mListener == null)
		{
			try
			{
				if (mFragmentContext == null)
				{
					if (mWildCard == null)
						mListener = (IAlertDialogListener)activity;
					else
						mWildCardListener = (IAlertDialogWithWildCardListener)activity;
				}
				else
				{
					if (mWildCard == null)
						mListener = (IAlertDialogListener)mFragmentContext;
					else
						mWildCardListener = (IAlertDialogWithWildCardListener)mFragmentContext;
				}
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(activity.toString() + " must implement IAlertDialogListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The transparent window background lets the layout's faded layer show instead of the
		// default window background.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Views with these ids are optional; any that the chosen layout lacks are skipped.
		View v = inflater.inflate(mLayoutId, container);
		mTitle = (WTextView)v.findViewById(R.id.wdialogalert_title);
		if (mTitle != null)
			mTitle.setText(getArguments().getString("dialog-title"));

		mMessage = (WTextView)v.findViewById(R.id.wdialogalert_messge);
		if (mMessage != null)
		{
			mMessage.setText(getArguments().getString("dialog-message"));

			if (mGravity != -1)
				mMessage.setGravity(mGravity);
		}

		mBtnOK = (WTextView)v.findViewById(R.id.wdialogalert_ok);
		if (mBtnOK != null)
		{
			if (getArguments().containsKey("dialog-btn"))
				mBtnOK.setText(getArguments().getString("dialog-btn"));

			mBtnOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissDialog();
				}
			});
		}

		View btnClose = v.findViewById(R.id.wdialogalert_btn_close);
		if (btnClose != null)
		{
			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissDialog();
				}
			});
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View fadedLayout = (View)getView().findViewById(R.id.wdialogalert_faded_layout);
		View boxLayout = (View)getView().findViewById(R.id.wdialogalert_box_layout);

		// A tag on the faded layout, coming from the layout in use, turns off the entry animations
		// here and the exit animations in dismissDialog.
		if (fadedLayout.getTag() != null) 
		{
			//.. nothing to do
		} 
		else
		{
			if (fadedLayout.getVisibility() != View.GONE)
				fadedLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in));
 
			if (boxLayout.getVisibility() != View.GONE)
				boxLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in));
		}
	}

	private void dismissDialog() 
	{
		View fadedLayout = (View)getView().findViewById(R.id.wdialogalert_faded_layout);
		View boxLayout = (View)getView().findViewById(R.id.wdialogalert_box_layout); 

		if (fadedLayout.getTag() == null)
		{
			Animation bg_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
			Animation box_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);

			fadedLayout.startAnimation(bg_anim);
			boxLayout.startAnimation(box_anim);
			// The listener runs and the fragment dismisses only when the box animation ends, so
			// the exit animation plays in full before the dialog goes away.
			box_anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (mListener != null || mWildCardListener != null)
						callOnAlertDialogClosed();

					WDialogAlert.this.dismiss();
				}
			});
		} 
		else 
		{
			if (mListener != null || mWildCardListener != null)
				callOnAlertDialogClosed();

			WDialogAlert.this.dismiss();
		}

	}
 
	/** Set text alignment */
	public void setTextGravity(int gravity)
	{
		// Read only in onCreateView, so it must be called before the view is built.
		mGravity = gravity;
	}

	private void callOnAlertDialogClosed()
	{
		// The wildcard listener wins when both are set. The tag identifies which dialog closed,
		// and the wildcard object is handed back with it.
		if (mWildCardListener == null)
			mListener.onAlertDialogClosed(mTag, true);
		else
			mWildCardListener.onAlertDialogWithWildCardClosed(mTag, true, mWildCard);

	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Only a plain listener triggers a report on cancel; callOnAlertDialogClosed still prefers
		// the wildcard listener if one is also set.
		if (mListener != null)
			callOnAlertDialogClosed();
	}

	public void setListener(IAlertDialogListener listener)
	{
		mListener = listener;
	}
	
	public WDialogAlert setLayoutId(int layoutId)
	{
		// Read in onCreateView; returns this so it can be chained after newInstance.
		mLayoutId = layoutId;
		return this;
	}
}
