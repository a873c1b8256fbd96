/*
 * A TextView that flips its selected state on every click, so selector drawables or colours can
 * show a toggle. Each constructor registers the view as its own click listener, so setting another
 * listener ends the toggling.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MySelectedTextView  extends TextView implements View.OnClickListener{

	public MySelectedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
	}

	public MySelectedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}
	
	public MySelectedTextView(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(this.isSelected()){
			this.setSelected(false);
		}else {
			this.setSelected(true);
		}
	}

}
