/*
 * Base class for fragments hosted by MainActivity. The support-library lifecycle calls onAttach,
 * then onCreateView, then onActivityCreated. So subclasses have activity set first, build their
 * view in initView, and fill it in initData once the host activity exists.
 */
package com.norvolor.qinqingbao.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;

/**
 * MainActivity中Fragment的基类：initView创建界面，initData在Activity创建后填充数据
 */
public abstract class BaseFragment extends Fragment implements IConnectionStatusCallback {

	protected MainActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other Activity makes this cast throw
		// ClassCastException.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater, container and saved state are not passed on, so initView must build its
		// view by itself.
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 创建界面
	 */
	public abstract View initView();

	/**
	 * 填充数据
	 */
	public void initData() {
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
	}
}
