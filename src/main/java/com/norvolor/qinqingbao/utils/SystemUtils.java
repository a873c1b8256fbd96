/*
 * Reads the app's version name and the default display's height and width, querying the window
 * manager afresh on each call.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

public class SystemUtils {
	private Context mContext;

	public SystemUtils(Context context){
		mContext = context;
	}
	
	public String getAppVersionName(){
		// Stays empty when the package lookup throws; the stack trace is printed and no exception
		// reaches the caller.
		String versionName = "";
		try{
			PackageManager packgeManager = mContext.getPackageManager();
			PackageInfo packinfo = packgeManager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packinfo.versionName;
		}catch(Exception e){
			e.printStackTrace();
		}
		return versionName;
	}
	//获取系统屏幕高度
	public int getmScreenHeight() {
		WindowManager wm = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
		// Read on every call, so after a rotation it reflects the display's current orientation.
		int mScreenHeight = d.getHeight();
		return mScreenHeight;
	}
	
	//获取系统屏幕宽度
	public int getmScreenWeight() {
    	WindowManager wm = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        int mScreenWeight = d.getWidth();
		return mScreenWeight;
	}
}
