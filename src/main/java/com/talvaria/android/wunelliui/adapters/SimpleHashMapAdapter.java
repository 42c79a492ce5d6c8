/*
 * Holds title and value pairs for a two-line list, with the title on the first line and the
 * value's text on the second. Items are added to a master list, and a filter builds a separate
 * list of matching copies. The rows shown come from whichever list was published last. Sorting
 * orders only the master list, by title.
 */
package com.talvaria.android.wunelliui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SimpleHashMapAdapter extends BaseAdapter implements Filterable
{
	public static class MapPair
	{
		final String title;
		final Object value;

		MapPair(String title, Object value)
		{
			this.title = title;
			this.value = value;
		}

		public Object getValue()
		{
			return value;
		}

		public String getTitle()
		{
			return title;
		}
	}
	private static class MapPairComparator implements Comparator <MapPair>
	{
		@Override
		public int compare(MapPair lhs, MapPair rhs)
		{
			return lhs.getTitle().compareTo(rhs.getTitle());
		}
	}

	private ArrayList<MapPair> mOriginalValues = new ArrayList<>(0);
	/**
	 * Starts as the same list object as the master list, so additions show at once until a filter
	 * publishes a different list.
	 */
	private ArrayList<MapPair> mDisplayedValues = mOriginalValues;
	private final LayoutInflater  inflater;

	protected SimpleHashMapAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	public void clear()
	{
		// Does not notify the view, so the change appears on the next add or filter.
		mOriginalValues.clear();
	}

	public void add(String title, Object payload)
	{
		mOriginalValues.add(new MapPair(title, payload));
		notifyDataSetChanged();
	}

	public void add(Map<String, Object> values)
	{
		// Adds one pair per key, in the map's own iteration order.
		for (String key : values.keySet()) {
			mOriginalValues.add(new MapPair(key, values.get(key)));
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDisplayedValues.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDisplayedValues.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions in the displayed list, so they change after filtering.
		return position;
	}

	private static class ViewHolder
	{
		TextView text1;
		TextView text2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);

			holder.text1 = convertView.findViewById(android.R.id.text1);
			holder.text2 = convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		MapPair entry = (MapPair)getItem(position);

		holder.text1.setText(entry.getTitle());
		// Values must be non-null, since toString is called on each one.
		holder.text2.setText(entry.getValue().toString());
		return convertView;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Runs after performFiltering and swaps in its list. For an empty constraint, that
				// list is the master list itself again.
				mDisplayedValues = (ArrayList<SimpleHashMapAdapter.MapPair>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new Filter.FilterResults();
				ArrayList<MapPair> filteredValues = new ArrayList<>(0);

				// Retain original entries
				if (mOriginalValues == null)
					mOriginalValues = new ArrayList<>(mDisplayedValues);


				if (constraint == null || constraint.length() == 0)
				{
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
				}
				else
				{
					// Matching is a case-insensitive substring test on titles: the constraint "A"
					// becomes "a" and keeps both "Alpha" and "beta".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0 ; i < mOriginalValues.size() ; i++)
					{
						if (mOriginalValues.get(i).title.toLowerCase().contains(constraint.toString()))
						{
							MapPair newMapPair = new MapPair(mOriginalValues.get(i).title, mOriginalValues.get(i).value);

							filteredValues.add(newMapPair);
						}
					}

					results.count = filteredValues.size();
					results.values = filteredValues;
				}

				return results;
			}
		};
	}

	public void sort()
	{
		// Orders titles by String.compareTo, which is case-sensitive, so "Zeta" sorts before
		// "alpha".
		Collections.sort(mOriginalValues, new MapPairComparator());
	}
}
