/*
 * Lists users, each row showing an avatar loaded over the network and a display name. The nickname
 * is used when it is non-empty, otherwise the account name. The avatar falls back to the app icon
 * while loading and on failure. ViewHolder finds each child view on first use and caches it.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solmeno.data.User;
import com.solmeno.id.utils.LruImageCache;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class UserAdapter extends AppBaseAdapter<User> {

	/**
	 * One loader per adapter, shared by every row's NetworkImageView.
	 */
	private ImageLoader loader;

	public UserAdapter(Context context, List<User> list) {
		super(context, list);
		// All adapters share one request queue and the LRU image cache instance.
		loader = new ImageLoader(queue(context), LruImageCache.instance());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_data, parent, false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();

		NetworkImageView ivIco = vh.getIvIco();
		TextView tvName = vh.getTvName();
		
		User user = mList.get(position);

		// Set on every bind before the URL so the placeholder applies to this load.
		ivIco.setDefaultImageResId(R.drawable.app_icon);
		ivIco.setErrorImageResId(R.drawable.app_icon);
		// The URL is the SDK's front URL followed by the user's picture path.
		ivIco.setImageUrl(id2Sdk.getFrontUrl() + user.getPicUri(), loader);
		// TextUtils.isEmpty is true for both null and "", so either falls back to the name.
		if (!TextUtils.isEmpty(user.getNickName())) {
			tvName.setText(user.getNickName());
		} else {
			tvName.setText(user.getName());
		}

		return convertView;
	}

	private class ViewHolder {

		private View view;
		private NetworkImageView ivIco;
		private TextView tvName;

		public ViewHolder(View view) {
			this.view = view;
		}

		public NetworkImageView getIvIco() {
			if (ivIco == null) {
				ivIco = (NetworkImageView) view.findViewById(R.id.iv_ico);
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
