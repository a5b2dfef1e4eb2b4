/*
 * Base fragment whose subclasses build their whole view in initView; the host activity is stored
 * in onCreate, which runs before onCreateView, so initView can inflate with it. The container
 * argument is not used.
 */
package com.pelvera.xiangli.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	public Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	protected abstract View initView();
}
