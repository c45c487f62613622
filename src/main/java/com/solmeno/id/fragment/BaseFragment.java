package com.solmeno.id.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solmeno.id2.sdk.DOOYAID2Sdk;

/**
 * Base of HomeActivity's tab fragments. Like BaseActivity, each onCreate reads the SDK's host and
 * account modes again into the shared static flags. HomeActivity asks a tab to reload its data
 * through updateViewFromWeb.
 */
public abstract class BaseFragment extends Fragment {
	protected static boolean MULTI_HOST_SUPPORT;
	protected static boolean ACCOUT_MANAGER_MODLE;
	protected DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
	/**
	 * The current host box's id, set by a subclass when it reloads; 0 until then.
	 */
	protected long hostId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MULTI_HOST_SUPPORT = DOOYAID2Sdk.isMultiHostMode();
		ACCOUT_MANAGER_MODLE = DOOYAID2Sdk.isAccountManagerModle();
	}

	/**
	 * Reloads the fragment's lists from the SDK's data and redraws them.
	 */
	public abstract void updateViewFromWeb();
}
