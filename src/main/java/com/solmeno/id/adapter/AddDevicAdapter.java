/*
 * Binds an expandable list where each group is a room and each child is a device in that room, for
 * choosing devices to add. Groups come from mRooms by position, and children come from mMaps,
 * keyed by the room's id. A null entry in mRooms stands for the whole-home group, whose devices
 * are stored under AddDeviceActivity.allHomeId. Subclasses must supply the group count text
 * through setTvNum. They may override tvStatusShow and ivStatusShow to reveal each device's status
 * label and icon; the label text is the shared curStatus set by setCurStatus.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.Room;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.List;
import java.util.Map;

public abstract class AddDevicAdapter extends BaseExpandableListAdapter{
	private LayoutInflater mInflater;
	private List<Room> mRooms;
	/**
	 * Devices per room id. Every non-null room in mRooms needs a list here, and so does allHomeId
	 * when a null room is present; otherwise the lookups below throw NullPointerException.
	 */
	private Map<Long, List<Device>> mMaps;
	private Context context;
	/**
	 * Text put into every visible status label. While null, each label keeps whatever text it
	 * already had.
	 */
	private String curStatus;
	private DOOYAID2Sdk id2Sdk;
	public AddDevicAdapter(Context context, List<Room> rooms, Map<Long, List<Device>> maps){
		this(context, rooms, maps, false);
	}
	public AddDevicAdapter(Context context, List<Room> rooms, Map<Long, List<Device>> maps, boolean isSceneModle){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mRooms = rooms;
		mMaps = maps;
		id2Sdk = DOOYAID2Sdk.getSharedInstance();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the same list as getChildView and getChildrenCount: a null room means the
		// whole-home list.
		return mRooms.get(groupPosition) == null ? mMaps.get(AddDeviceActivity.allHomeId).get(childPosition) : 
			mMaps.get(mRooms.get(groupPosition).getRoomId()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		List<Device> mDevices;
		if (mRooms.get(groupPosition) == null){
			mDevices = mMaps.get(AddDeviceActivity.allHomeId);
		}else{
			mDevices = mMaps.get(mRooms.get(groupPosition).getRoomId());
		}
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_add_device_child, parent, false);
			ChildViewHolder holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		}
		ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		Device device = mDevices.get(childPosition);
		Log.v("123", "holder : " + holder.toString());
		ImageView ivIco = holder.getIvIco();
		TextView tvName = holder.getTvName();
		TextView tvAdd = holder.getTvAdd();
		ImageView ivStatus = holder.getIvStatus();
		// Both hooks return false in this class, so rows hide the label and the icon unless a
		// subclass overrides them.
		if (tvStatusShow(device)){
			tvAdd.setVisibility(View.VISIBLE); 
			if (curStatus != null){
				tvAdd.setText(curStatus);
			}
		}else{
			tvAdd.setVisibility(View.GONE);
		}
		if (ivStatusShow(device)){
			ivStatus.setVisibility(View.VISIBLE);
		}else{
			ivStatus.setVisibility(View.GONE);
		}
		ivIco.setImageResource(BitmapUtils.getDeviceRes(context, device.getPicNo(), false));
		tvName.setText(device.getName());
		// Only the last device in a group gets the bottom background. With 3 devices, child 2 gets
		// it, and children 0 and 1 get the background the row had when it was inflated. The reset
		// is needed because a recycled row may have been a last child before.
		if (childPosition == mDevices.size() - 1){
			convertView.setBackgroundResource(R.drawable.item_low_bottom_background);
		}else{
			convertView.setBackgroundDrawable(holder.defaultBackground);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mRooms.get(groupPosition) == null ? mMaps.get(AddDeviceActivity.allHomeId).size() : 
			mMaps.get(mRooms.get(groupPosition).getRoomId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mRooms.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mRooms.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_add_device, parent, false);
			GroupViewHolder holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		}
		Room room = mRooms.get(groupPosition);
		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		ImageView ivIco = holder.getIvIco();
		TextView tvName = holder.getTvName();
		TextView tvNum = holder.getTvNum();
		ImageView ivStatus = holder.getIvStatus();
		// The whole-home group uses room picture 0 and the fixed all-devices label.
		if (room == null){
			ivIco.setImageResource(BitmapUtils.getRoomRes(context, 0, true));
			tvName.setText(R.string.allDevice);
		}else{
			ivIco.setImageResource(BitmapUtils.getRoomRes(context, room.getPic(), true));
			tvName.setText(room.getName());
		}
		// Delegated so the subclass decides what count text the group shows; room is passed as
		// null for the whole-home group.
		setTvNum(tvNum, room, groupPosition);
		// The arrow follows the expanded flag that the list passes on every bind of the group.
		if (isExpanded){
			ivStatus.setImageResource(R.drawable.ic_child_opened);
		}else{
			ivStatus.setImageResource(R.drawable.ic_child_closed);
		}
		// Only the last group is given item_background here; other groups keep whatever background
		// their row already has.
		if (groupPosition == mRooms.size() - 1 ){
			convertView.setBackgroundResource(R.drawable.item_background);
		}
		return convertView;
	}

	public abstract void setTvNum(final TextView tvNum, Room room, int groupPosition);

	private class ChildViewHolder{
		private View convertView;
		private ImageView ivIco, ivStatus;
		private TextView tvName, tvAdd;
		private Drawable defaultBackground;
		public ChildViewHolder(View convertView){
			this.convertView = convertView;
			// Captured once at inflation, before getChildView changes anything, so a reused row
			// can get its first background back.
			this.defaultBackground = convertView.getBackground();
		}
		public ImageView getIvIco() {
			// Each getter finds its view on its first call and caches it, so later binds of a
			// reused row skip findViewById.
			if (ivIco == null){
				ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
			}
			return ivIco;
		}
		public TextView getTvName() {
			if (tvName == null){
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
			}
			return tvName;
		}
		public TextView getTvAdd() {
			if (tvAdd == null){
				tvAdd = (TextView) convertView.findViewById(R.id.tv_added);
			}
			return tvAdd;
		}
		public ImageView getIvStatus() {
			if (ivStatus == null){
				ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			}
			return ivStatus;
		}
	}
	public class GroupViewHolder{
		private View convertView;
		private ImageView ivIco, ivStatus;
		private TextView tvName, tvNum;
		public GroupViewHolder(View convertView) {
			this.convertView = convertView;
		}
		public ImageView getIvIco() {
			if (ivIco == null){
				ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
			}
			return ivIco;
		}
		public TextView getTvName() {
			if (tvName == null){
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
			}
			return tvName;
		}
		public TextView getTvNum() {
			if (tvNum == null){
				tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			}
			return tvNum;
		}
		public ImageView getIvStatus() {
			if (ivStatus == null){
				ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
				// The status arrow is made visible once, on first lookup, because later binds only
				// change its image.
				ivStatus.setVisibility(View.VISIBLE);
			}
			return ivStatus;
		}

	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Default false; override to show the status text for chosen devices.
	 */
	public boolean tvStatusShow(Device device){
		return false;
	}

	public boolean ivStatusShow(Device device)
	{
		return false;
	}

	/**
	 * Only rows bound after this call pick up the new text.
	 */
	public void setCurStatus(String str)
	{
		curStatus = str;
	}
}
