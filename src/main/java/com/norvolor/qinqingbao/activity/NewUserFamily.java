/*
 * Shows the new_user_family layout and registers the activity with MyApplication; it has no other
 * behavior.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class NewUserFamily extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_family);
		MyApplication.getApplication().addActivity(NewUserFamily.this);
	}
	
}
