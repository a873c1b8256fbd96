/*
 * Reuses its parent's whole pick-a-photo flow and only swaps the fragment created for the chosen
 * photo, passing itself as that fragment's back listener.
 */
package com.norvolor.qinqingbao.activity;

import android.support.v4.app.Fragment;

import com.norvolor.qinqingbao.fragment.PhotoTagProcessFragment;

/**
 * 照片标记：与AlbumActivity相同的选图流程，选中的照片交给PhotoTagProcessFragment加标签
 */
public class AlbumTagMakeActivity extends AlbumActivity implements
		PhotoTagProcessFragment.OnPhotoTagProcessFragmentBackListener {

	@Override
	protected Fragment createFragment() {
		return new PhotoTagProcessFragment(this);
	}
}
