/*
 * Lets each fragment supply only its layout and five hooks: the view is inflated from
 * loadViewLayout, and once the host activity exists it is cast into the typed activity field
 * before findViewById, setListener and processLogic run in that order. updateData runs on every
 * resume and each time the fragment is shown again.
 */
package com.evvaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener {

	
	protected T activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(loadViewLayout(), container ,false);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Unchecked cast, so T must be the hosting activity's class.
		activity = (T) getActivity();
		
		findViewById();
		
		setListener();
		
		processLogic();
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			updateData();
		}
		
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		
		updateData();
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	protected abstract void findViewById();
	
	protected abstract int loadViewLayout();
	
	protected abstract void processLogic();
	
	protected abstract void setListener();
	
	protected abstract void updateData();
}
