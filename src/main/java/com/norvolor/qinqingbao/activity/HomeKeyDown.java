/*
 * Detects Home key presses by listening for the system close-dialogs broadcast and checking its
 * "reason" extra. Call setOnHomePressedListener and startReceiver, then stopReceiver before the
 * context is destroyed; unregisterReceiver throws if the receiver was never registered.
 */
package com.norvolor.qinqingbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键：系统关闭对话框的广播中 reason 为 "homekey" 时回调
 */
public class HomeKeyDown {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private Context mContext;
	private OnHomePressedListener mListener;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Other reasons are ignored, and so is a Home press when no listener is set.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && mListener != null) {
				mListener.onHomePressed();
			}
		}
	};

	public HomeKeyDown(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startReceiver() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}

	public interface OnHomePressedListener {
		void onHomePressed();
	}
}
