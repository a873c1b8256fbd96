/*
 * Broadcast receiver that forwards every received intent to a single registered UpdateListener;
 * with no listener set, broadcasts are silently ignored.
 */
package com.norvolor.qinqingbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

	private UpdateListener updateListener;

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (updateListener != null) {
			updateListener.update();
		}
	}

	public interface UpdateListener {
		public void update();
	}
}
