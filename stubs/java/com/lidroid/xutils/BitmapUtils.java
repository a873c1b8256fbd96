// Stand-in for xUtils 2's BitmapUtils: display() hands the image at uri on to Universal Image
// Loader (ImageLoader.getInstance(), set up by the application), which loads it into the view;
// every caller passes an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(T container, String uri) {
		ImageLoader.getInstance().displayImage(uri, (ImageView) container);
	}
}
