/*
 * Shows each timer as a row with an icon, a name, a summary line and an on/off toggle, using the
 * inflater, list, context and id2Sdk inherited from AppBaseAdapter. Tapping the toggle asks the
 * SDK to flip the timer's enabled state and shows the activity's loading dialog. The toggle's
 * drawn state is reset from timer.isOn() on every bind, so it changes only once the timer data
 * itself changes and the list is rebound.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

public class DeviceTimerAdapter extends AppBaseAdapter<Timer> {

	public DeviceTimerAdapter(Context context, List<Timer> list, BaseActivity activity) {
		super(context, list);
		this.activity = activity;
		
	}
	
	private BaseActivity activity;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_device_timer, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Timer timer = mList.get(position);
		ToggleButton tg = holder.tgButton;
		// A new listener replaces the one left from the row's previous position on each bind.
		tg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer is read at click time, and the request passes the opposite of its
				// current isOn. For example, an on timer is sent false.
				Timer timer = mList.get(position);
				long hostId = timer.getHostId();
				boolean toggleOn = timer.isOn();
				if (toggleOn)
				{
					id2Sdk.timerEnable(hostId, timer, toggleOn ? false : true);
				}
				else
				{
					id2Sdk.timerEnable(hostId, timer, toggleOn ? false : true);
				}
		    	activity.showLoadingDialog();
			}
		});
		if(timer.isOn()){
			tg.toggleOn();
		}else{
			tg.toggleOff();
		}
		holder.ivIcon.setImageResource(BitmapUtils.getTimerRes(context, timer.getPicNo(), false));
		holder.tvName.setText(timer.getName());
		holder.tvSubName.setText(ID2Utils.getTimerSubString(context, timer));
		return convertView;
	}	
	
	public void setTgButtonColor(ToggleButton toggleButton) {
		toggleButton.setOffColor(context.getResources().getColor(R.color.backgroubdNorColor));
        toggleButton.setOffBorderColor(context.getResources().getColor(R.color.gray));
        toggleButton.setOnColor(context.getResources().getColor(R.color.blue));
    }
	
	private class ViewHolder{
		public TextView tvName, tvSubName;
		public ImageView ivIcon;
		public ToggleButton tgButton;
		/**
		 * Views are looked up once, when the row is created.
		 */
		public ViewHolder(View conView){
			ivIcon = (ImageView) conView.findViewById(R.id.iv_ico);
			tvName = (TextView) conView.findViewById(R.id.tv_name);
			tvSubName = (TextView) conView.findViewById(R.id.tv_sub_name);
			tgButton = (ToggleButton) conView.findViewById(R.id.tgbutton);
		}
	}
}
