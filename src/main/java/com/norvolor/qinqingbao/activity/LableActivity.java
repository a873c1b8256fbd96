/*
 * Shows a text field for a label and returns its trimmed text to the calling activity when confirm
 * is tapped. The back button leaves through onBackPressed without setting a result here.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class LableActivity extends Activity implements View.OnClickListener {

	private ImageView ibtn_back;
	private TextView tv_confirm;
	private EditText et_lable;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable);
		// Registers this screen in the application-wide activity list kept by MyApplication.
		MyApplication.getApplication().addActivity(this);
		
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		et_lable = (EditText) findViewById(R.id.et_lable);
		
		ibtn_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			String lable = et_lable.getText().toString().trim();
			Intent intent = new Intent();  
			intent.putExtra("lable", lable); 
			// The caller must match result code 205 in onActivityResult and read the "lable"
			// extra. A blank field sends "", because trim() never yields null.
			setResult(205, intent);
			finish();
			break;
		}
	}
}
