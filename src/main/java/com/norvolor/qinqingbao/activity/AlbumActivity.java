/*
 * Lists the device's external-storage images in a grid and, when one is tapped, swaps the grid for
 * a processing fragment shown in album_fragment_container. The back-to-grid callback or the back
 * key removes that fragment and shows the grid again. loadPhotos fills the shared photos list once
 * in onCreate, before the adapter is attached, and both the adapter and the click listener index
 * that same list by position. The fragment field doubles as the state flag: non-null means the
 * processing view is showing. Subclasses change only which fragment createFragment returns.
 */
package com.norvolor.qinqingbao.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.PhotoBeanInfo;
import com.norvolor.qinqingbao.fragment.PhotoProcessFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片美化：先在相册网格里选一张本地照片，再用PhotoProcessFragment处理，返回时回到网格
 */
public class AlbumActivity extends FragmentActivity implements
		PhotoProcessFragment.OnPhotoProcessFragmentBackToGridClicklistener {

	private GridView album_gridview;
	private View album_fragment_container;
	/**
	 * Filled once by loadPhotos; grid positions index straight into it, so its order must not
	 * change while the grid shows it.
	 */
	private List<PhotoBeanInfo> photos = new ArrayList<PhotoBeanInfo>();
	/**
	 * Fragment currently shown over the grid, or null while the grid is visible; onBackPressed
	 * uses it to choose between returning to the grid and leaving the activity.
	 */
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so MyApplication.exit can finish this activity together with the others.
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_album);
		album_gridview = (GridView) findViewById(R.id.album_gridview);
		album_fragment_container = findViewById(R.id.album_fragment_container);

		// Photos are loaded before setAdapter because the adapter reads photos.size() and nothing
		// calls notifyDataSetChanged later.
		loadPhotos();
		album_gridview.setAdapter(new AlbumAdapter(this));
		album_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is backed by the same list, so the clicked grid position is the
				// index of the chosen photo.
				showPhoto(photos.get(position));
			}
		});
	}

	/**
	 * 处理选中照片的Fragment
	 */
	protected Fragment createFragment() {
		// The activity passes itself; it implements the fragment's back-to-grid listener
		// interface.
		return new PhotoProcessFragment(this);
	}

	/**
	 * 读取本地照片，最新的在前
	 */
	private void loadPhotos() {
		// Projection order fixes the column indexes used below: 0 is _ID and 1 is DATA (the file
		// path); rows come newest-modified first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// ContentResolver.query can return null, in which case the list stays empty and the grid
		// shows no cells.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			PhotoBeanInfo info = new PhotoBeanInfo();
			info.setImage_id(cursor.getInt(0));
			info.setPath_absolute(cursor.getString(1));
			info.setPath_file(ImageDownloader.Scheme.FILE.wrap(cursor.getString(1)));
			photos.add(info);
		}
		cursor.close();
	}

	private void showPhoto(PhotoBeanInfo info) {
		Bundle bundle = new Bundle();
		// The chosen photo travels as a fragment argument under "photoBeanInfo", so PhotoBeanInfo
		// must stay Serializable.
		bundle.putSerializable("photoBeanInfo", info);
		fragment = createFragment();
		fragment.setArguments(bundle);
		// replace rather than add, so the container never holds more than one processing fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.album_fragment_container, fragment).commit();
		album_gridview.setVisibility(View.GONE);
		album_fragment_container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackToPhotoGridClicklistener() {
		// Removal runs only when a fragment is showing, so a repeated call just re-shows the grid.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			// Cleared so onBackPressed treats the grid as visible again.
			fragment = null;
		}
		album_fragment_container.setVisibility(View.GONE);
		album_gridview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (fragment != null) {
			onBackToPhotoGridClicklistener();
		} else {
			super.onBackPressed();
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		private Context context;

		AlbumAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The check box is hidden once at inflation; recycled cells keep it hidden.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.pic_grid_item, null);
				convertView.findViewById(R.id.pic_grid_checkbox).setVisibility(View.GONE);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.pic_grid_image);
			ImageLoader.getInstance().displayImage(photos.get(position).getPath_file(), image);
			return convertView;
		}
	}
}
