/*
 * Shows the family address screen under a custom title bar whose text is set to 家庭地址 and whose
 * back image finishes the activity.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class FamliyAddressManagerActivity extends Activity{
	 private TextView title_name;
	 private ImageView img_back;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MyApplication.getApplication().addActivity(this);
		 // The custom-title feature has to be requested before setContentView. setFeatureInt then
		 // installs commom_title as the title bar, and initView finds txt_title and image_back
		 // inside it.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 setContentView(R.layout.family_address_manager);
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.commom_title);
         initView();
         initData();
	}

	 View.OnClickListener imgClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast holds because this listener is attached only to img_back.
			ImageView img = (ImageView) v;
			if (img.getId() == R.id.image_back) {
				finish();
			}
		}
	};
	public void initView()
	{
		title_name = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.image_back);
		img_back.setOnClickListener(imgClick);
		}
     
	public void initData()
      {
    	  title_name.setText("家庭地址");
      }
}
