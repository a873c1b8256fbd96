/*
 * Shows a static screen registered in the application's activity list, and the back image is the
 * only click it handles.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class FindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		MyApplication.getApplication().addActivity(this);
	}
	
	
	
	/**
	 * Ids other than the back image fall through the switch and do nothing.
	 */
	public void clickButton(View view){
		switch(view.getId()){
		case R.id.img_find_back:
			finish();
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
