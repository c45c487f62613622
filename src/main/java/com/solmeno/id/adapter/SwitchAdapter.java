/*
 * Shows one list that mixes HostBox and Location entries. Each row gets its name, a select mark
 * when it equals id2Sdk's current hub or location, and a distinct background on the last row.
 * Location rows load their picture through the ImageLoader built in the constructor. Hubs in
 * Control status, and all locations, get a row click listener that forwards to the parent
 * ListView's OnItemClickListener. Other hubs have no listener and are greyed. Entries of any other
 * type are returned as the inflated or recycled row without changes.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.id.utils.LruImageCache;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class SwitchAdapter extends AppBaseAdapter<Object> {

	/**
	 * One loader per adapter, used by every Location row's NetworkImageView.
	 */
	private ImageLoader loader;

	public SwitchAdapter(Context context, List<Object> list) {
		super(context, list);
		// All adapters share one Volley request queue. Decoded images go through the shared
		// LruImageCache instance.
		loader = new ImageLoader(queue(context), LruImageCache.instance());
	}

	@Override
	public View getView(final int position, View convView, final ViewGroup parent) {

		if (convView == null) {
			convView = mInflater.inflate(R.layout.item_data, parent, false);
			ViewHolder vh = new ViewHolder(convView);
			convView.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) convView.getTag();

		TextView tvName = vh.getTvName();
		NetworkImageView ivIco = vh.getIvIco();
		ImageView ivSelect = vh.getIvSelect();

		Object object = mList.get(position);
		if (object instanceof HostBox) {
			HostBox hostBox = (HostBox) object;
			String hostName = hostBox.getName();

			if (hostName != null) {
				tvName.setText(hostName);
			}

			// With no current hub, the select mark's visibility is left as the recycled row had
			// it.
			if (id2Sdk.getCurrentHostBox() != null) {
				if (hostBox.equals(id2Sdk.getCurrentHostBox())) {
					ivSelect.setVisibility(View.VISIBLE);
				} else {
					ivSelect.setVisibility(View.GONE);
				}
			}

			// Only the last position gets the bottom background; for a list of 4 entries, that is
			// position 3.
			if (position == mList.size() - 1) {
				convView.setBackgroundResource(R.drawable.item_low_bottom_background);
			} else {
				convView.setBackgroundResource(R.drawable.item_low_background);
			}

			// Click handling is set on the row view itself. The parent must be a ListView with an
			// item click listener set, and the position is passed as both position and id.
			if (hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				tvName.setTextColor(Color.BLACK);
				convView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AdapterView.OnItemClickListener item = ((ListView) parent).getOnItemClickListener();
						item.onItemClick((AdapterView<?>) parent, v, position, position);
					}
				});
			} else {
				// Clearing the listener stops a recycled row that once held a Control hub from
				// still forwarding clicks.
				convView.setOnClickListener(null);
				tvName.setTextColor(context.getResources().getColor(R.color.hub_not_control_color));
			}
		} else if (object instanceof Location) {
			Location location = (Location) object;
			String locationName = location.getName();

			if (locationName != null) {
				tvName.setText(locationName);
			}

			String url = location.getPic();
			// The default and error images are set before the URL, so house_1 shows while the
			// picture loads and if loading fails.
			ivIco.setDefaultImageResId(R.drawable.house_1);
			ivIco.setErrorImageResId(R.drawable.house_1);
			// The full URL is the SDK's front URL followed by the location's picture path.
			ivIco.setImageUrl(id2Sdk.getFrontUrl() + url, loader);

			if (id2Sdk.getCurrentLocation() != null) {
				if (location.equals(id2Sdk.getCurrentLocation())) {
					ivSelect.setVisibility(View.VISIBLE);
				} else {
					ivSelect.setVisibility(View.GONE);
				}
			}
			if (position == mList.size() - 1) {
				convView.setBackgroundResource(R.drawable.item_low_bottom_background);
			} else {
				convView.setBackgroundResource(R.drawable.item_low_background);
			}
			
			// Locations are always shown in black and are always clickable.
			tvName.setTextColor(Color.BLACK);
			convView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdapterView.OnItemClickListener item = ((ListView) parent).getOnItemClickListener();
					item.onItemClick((AdapterView<?>) parent, v, position, position);
				}
			});
		}
		return convView;
	}

	private class ViewHolder {

		private View view;
		private TextView tvName;
		private NetworkImageView ivIco;
		private ImageView ivSelect;

		public ViewHolder(View view) {
			this.view = view;
		}

		public TextView getTvName() {
			if (tvName == null) {
				tvName = (TextView) view.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		public NetworkImageView getIvIco() {
			if (ivIco == null) {
				ivIco = (NetworkImageView) view.findViewById(R.id.iv_ico);
			}
			return ivIco;
		}

		public ImageView getIvSelect() {
			if (ivSelect == null) {
				ivSelect = (ImageView) view.findViewById(R.id.iv_select);
			}
			return ivSelect;
		}
	}
}
