/*
 * Lets the user pick one of the paired Bluetooth devices and reports the chosen device's address
 * to the host activity, or null when the dialog is closed or cancelled without a choice. The host
 * is cast to the listener interface on attach, and the list is filled once when the view is
 * created. Each row's device is read back from the tag the adapter set on it.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.adapters.AdapterBluetoothDevice;

import java.util.ArrayList;

public class WDialogAutostartDevices extends DialogFragment
{
	public static final String TAG_DIALOG_DEVICES = "dialog_devices";

	public static interface IDeviceSelectDialogListener
	{
		public abstract void onDeviceSelectDialogClosed(String address);
	}

	private IDeviceSelectDialogListener mListener;

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		try {
			// The host activity must implement the interface; otherwise attaching fails with
			// ClassCastException.
			mListener = (IDeviceSelectDialogListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IDeviceSelectDialogListener");
		}
	}

	public static WDialogAutostartDevices newInstance()
	{
		return new WDialogAutostartDevices();
	}

	public WDialogAutostartDevices() {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.wdialog_itemselect, container);
		ListView listView = (ListView)view.findViewById(R.id.wdialog_itemselect_listview);
		listView.setEmptyView(view.findViewById(R.id.wdialog_itemselect_emptyelement));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>(0);

		// With no default Bluetooth adapter, the list stays empty and the empty-element view is
		// shown instead.
		if (adapter != null)
			list.addAll(adapter.getBondedDevices());

		listView.setAdapter(new AdapterBluetoothDevice(getActivity(), list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// read corresponding data set
				BluetoothDevice device = (BluetoothDevice)view.getTag();
				// The row's tag is the device set by AdapterBluetoothDevice.getView; a null tag
				// closes the dialog without a report.
				if (device != null)
					mListener.onDeviceSelectDialogClosed(device.getAddress());

				dismiss();
			}
		});

		view.findViewById(R.id.wdialog_itemselect_btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing by the button reports null, the same as cancelling.
				mListener.onDeviceSelectDialogClosed(null);
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (mListener != null) {
			mListener.onDeviceSelectDialogClosed(null);
			dismiss();
		}
	}
}
