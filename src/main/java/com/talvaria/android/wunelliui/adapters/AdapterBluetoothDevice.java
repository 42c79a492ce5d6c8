/*
 * Shows a list of Bluetooth devices by name, one row per device, and stores each row's device as
 * its view tag so that a click handler can read the device back from the clicked view.
 */
package com.talvaria.android.wunelliui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

import java.util.ArrayList;

public class AdapterBluetoothDevice extends ArrayAdapter<BluetoothDevice>
{
	private final ArrayList<BluetoothDevice> mDevices;
	private final LayoutInflater mInflater;

	public AdapterBluetoothDevice(Context context, ArrayList<BluetoothDevice> devices)
	{
		super(context, R.layout.wlistitem_dialog_select, android.R.id.text1, devices);
		mDevices = devices;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call, so the tag set below always matches the device at
		// this position.
		convertView = mInflater.inflate(R.layout.wlistitem_dialog_select, null);
		WTextView text = (WTextView)convertView.findViewById(android.R.id.text1);

		text.setText(mDevices.get(position).getName());
		convertView.setTag(mDevices.get(position));
		return convertView;
	}
}
