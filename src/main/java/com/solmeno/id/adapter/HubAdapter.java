/*
 * Shows hub boxes as rows with each hub's name. The name is black when the hub's status is Control
 * and uses a separate color otherwise. New rows get one-time setup when first inflated: the icon
 * is hidden, the name gets a left margin and the next arrow is shown. Recycled rows keep that
 * setup and only have their text and color refreshed.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeno.data.HostBox;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class HubAdapter extends AppBaseAdapter<HostBox> {
	
	Context context ;
	
	public HubAdapter(Context context, List<HostBox> list) {
		super(context, list);
		this.context = context ; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_data,parent,false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
			// Done only on inflation; every row hides the icon the same way, so recycled rows keep
			// it hidden.
			vh.getIvIco().setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vh.getTvName().getLayoutParams();
			// getDimension returns pixels as a float, so the cast truncates (15.75 becomes 15).
			lp.leftMargin = (int)context.getResources().getDimension(R.dimen.add_location_item_margin_left);
		}
		
		ViewHolder vh  = (ViewHolder)convertView.getTag();
		
		TextView tvName = vh.getTvName();
		HostBox hostBox = (HostBox)mList.get(position);
		tvName.setText(hostBox.getName());
		// The color is set on every bind because a recycled row may have shown a hub with a
		// different status.
		if(hostBox.getHostStatus() == HostBox.HostStatus.Control){
			tvName.setTextColor(context.getResources().getColor(com.zf.iosdialog.R.color.black));
		}else{
			tvName.setTextColor(context.getResources().getColor(R.color.hub_not_control_color));
		}
		
		return convertView;
	}
	
	private class ViewHolder {

		private View view;
		private TextView tvName;
		private ImageView ivIco;

		public ViewHolder(View view) {
			this.view = view;
			// Runs once per inflated row, so the arrow stays visible across recycling.
			view.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
		}

		/**
		 * The lookup runs on first call and is cached for later binds.
		 */
		public ImageView getIvIco() {
			if (ivIco == null) {
				ivIco = (ImageView) view.findViewById(R.id.iv_ico);
			}
			return ivIco;
		}

		public TextView getTvName() {
			if (tvName == null) {
				tvName = (TextView) view.findViewById(R.id.tv_name);
			}
			return tvName;
		}
	}
}
