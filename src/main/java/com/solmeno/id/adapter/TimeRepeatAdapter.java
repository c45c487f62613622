/*
 * Shows one row per entry of a boolean array, with a check mark visible where the flag is true.
 * Tapping a check mark flips that entry and sets every other entry to false, then redraws the
 * list. The array is kept by reference, so the caller's array sees each change. Only position 0
 * gets a label from resources; other rows keep whatever label the layout or a recycled row holds.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.id2ui.am.R;

public class TimeRepeatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private Resources resources;
	
	/**
	 * Same array object the caller passed in; the adapter writes into it.
	 */
	private boolean[] mSelect;

	public TimeRepeatAdapter(Context context,boolean[] select) {
		resources = context.getResources() ; 
		mInflater = LayoutInflater.from(context);
		mSelect = select ; 
	}

	@Override
	public int getCount() {
		return mSelect.length;
	}

	@Override
	public Object getItem(int position) {
		// Autoboxes the flag to a Boolean.
		return mSelect[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pepeat, parent, false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		TextView tvPepeatName = vh.getTvPepeatName();
		ImageView ivSelect = vh.getIvSelect();
		
		if(mSelect[position])
		{
			ivSelect.setVisibility(View.VISIBLE);
		}else{
			ivSelect.setVisibility(View.GONE);
		}
		// The listener sits on the check-mark view, which is only visible while the row's flag is
		// true. Example with length 3, tapping position 1: [false, true, false] becomes [false,
		// false, false].
		ivSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0 ; i < mSelect.length ; i++)
				{
					if(i == position){
						mSelect[i] = !mSelect[i];
					}else{
						mSelect[i] = false;
					}
				}
				// Redraws every row so the check marks match the updated array.
				notifyDataSetChanged();
			}
		});
		
		switch (position) {
		case 0:
			tvPepeatName.setText(resources.getString(R.string.daily));
			break;
		default:
			break;
		}
		
		// The last row (index length-1) gets the bottom background; all other rows get the regular
		// one.
		if(position == mSelect.length-1){
			convertView.setBackgroundResource(R.drawable.item_low_bottom_background);
		}else{
			convertView.setBackgroundResource(R.drawable.item_low_background);
		}

		return convertView;
	}

	private class ViewHolder {

		private View convertView;
		private TextView tvPepeatName;
		private ImageView ivSelect;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public TextView getTvPepeatName() {
			if (tvPepeatName == null) {
				tvPepeatName = (TextView) convertView.findViewById(R.id.tv_pepeat_name);
			}
			return tvPepeatName;
		}

		public ImageView getIvSelect() {
			if (ivSelect == null) {
				ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			}
			return ivSelect;
		}
	}
}
