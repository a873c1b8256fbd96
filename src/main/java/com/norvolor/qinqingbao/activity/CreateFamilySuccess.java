/*
 * Shows the family-created success screen, scaling the top icon of each of its three radio buttons
 * to a fixed 163x163 size.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class CreateFamilySuccess extends Activity {
	private RadioButton rbtPhoto, rbtFamily,rbtFamilyTree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.create_family_success);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		rbtPhoto = (RadioButton) findViewById(R.id.create_success_radiobutton_photo);
		rbtFamily = (RadioButton) findViewById(R.id.create_success_radiobutton_family);
		rbtFamilyTree = (RadioButton) findViewById(R.id.create_success_radiobutton_familytree);
		setDrawableTop(rbtPhoto);
		setDrawableTop(rbtFamily);
		setDrawableTop(rbtFamilyTree);
	}

	/**
	 * 按钮图片缩放
	 */
	public void setDrawableTop(RadioButton rb) {
		// Compound drawables come in left, top, right, bottom order, so index 1 is the top icon;
		// setCompoundDrawables then draws it at these bounds instead of its own size, and the
		// other three sides are set to null.
		Drawable drawableTop = rb.getCompoundDrawables()[1];
		drawableTop.setBounds(0, 0, 163, 163);
		rb.setCompoundDrawables(null, drawableTop, null, null);
	}
}
