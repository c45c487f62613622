package com.solmeno.id.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

import java.util.List;

/**
 * Base of the app's list adapters: rows come from the caller's own list object (not a copy), so a
 * caller changes that list and then calls notifyDataSetChanged. Subclasses write getView only.
 */
public abstract class AppBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected DOOYAID2Sdk id2Sdk;

	private static RequestQueue sQueue;

	/** The one Volley request queue that the adapters' image loaders share. */
	protected static synchronized RequestQueue queue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	public AppBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.id2Sdk = DOOYAID2Sdk.getSharedInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
