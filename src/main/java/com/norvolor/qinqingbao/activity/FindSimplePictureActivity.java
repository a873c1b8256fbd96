/*
 * Lets the user pick a JPEG/PNG from device storage, or take a new photo, and passes the chosen
 * path to ClipPictureActivity. A background thread queries MediaStore and groups the rows by
 * parent directory. Each directory gets a count of the image files on disk, and the directory with
 * the most is chosen. The main-thread handler then fills the grid and builds the directory popup.
 * The grid's first cell is a camera slot, and a tap on another cell or a finished capture forwards
 * the path with a "to" code derived from the incoming "tag" extra, then finishes.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.SimpleGridViewAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.ImageFloder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 显示内部存储的图片
 */
public class FindSimplePictureActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	private SimpleGridViewAdapter adapter;
	/** 图片路径的集合 */
	private List<String> mImgs;
	private GridView mGridView;
	/** 通过tag值判断来自哪个activity */
	private String tag;
	/** 标题 */
	private RelativeLayout find_simple_pic_title;
	/** dir图片数量 */
	private int mPicsSize;
	/** 图片路径集合 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/** 图片总数 */
	int totalCount = 0;
	/**
	 * Filled only by searchCameraPicture, sorted newest first.
	 */
	private List<File> imagefiles;

	/**
	 * Target of the latest camera capture; onActivityResult forwards it.
	 */
	private File picFile;
	// 存储文件夹中的图片列表
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/**
	 * Directory shown in the grid; stays null until a scan counts at least one directory.
	 */
	private File mImgDir;

	// popwindow
	private PopupWindow pop;
	private LinearLayout layout_findpicture_selectdir;
	private View popView;
	private ListView listview_pop_findpicture;
	private RelativeLayout layout_findsimplepicture_popbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		init();
		// Called after init because the scan's completion handler fills views that init looks up.
		getImages();

	}

	public void init() {
		setContentView(R.layout.find_simple_picture_activity);
		tag = getIntent().getStringExtra("tag");

		backImg = (ImageView) findViewById(R.id.find_simple_pic_back_img);
		backImg.setOnClickListener(this);

		mImgs = new ArrayList<String>();
		imagefiles = new ArrayList<File>();
		mGridView = (GridView) findViewById(R.id.find_simple_picture_gridview);
		mGridView.setOnItemClickListener(this);
		// The two true flags pause image loading while scrolling and while flinging.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		find_simple_pic_title = (RelativeLayout) findViewById(R.id.find_simple_pic_title);
		layout_findsimplepicture_popbg = (RelativeLayout) findViewById(R.id.layout_findsimplepicture_popbg);
		layout_findpicture_selectdir = (LinearLayout) findViewById(R.id.layout_findpicture_selectdir);
		layout_findpicture_selectdir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup exists only after the scan completes, so taps before that are ignored.
				if (pop == null)
					return;
				pop.setAnimationStyle(R.style.anim_popup_dir);
				pop.showAsDropDown(find_simple_pic_title);
				// Shows the dimming layer behind the popup; the dismiss listener hides it again.
				layout_findsimplepicture_popbg.setVisibility(View.VISIBLE);

			}
		});
	}

	private void data2View() {
		// Null when the scan counted no directory.
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}

		// This lists the image files in the folder with the extension filter that is used when
		// switching folders.
		List<String> temp = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return isImageName(filename);
			}
		}));
		// Inserted at index 0 ahead of the file names to become the camera cell.
		mImgs.add(0, "takephoto");
		mImgs.addAll(temp);
		// The adapter gets bare names plus the directory path, not full paths.
		adapter = new SimpleGridViewAdapter(this, mImgs,mImgDir.getAbsolutePath());
		mGridView.setAdapter(adapter);

	}

	/**
	 * Case-insensitive suffix test, e.g. "IMG.JPEG" passes and "a.gif" fails; Locale.US keeps
	 * lowercasing independent of the device locale.
	 */
	private static boolean isImageName(String filename) {
		String lower = filename.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".png")
				|| lower.endsWith(".jpeg");
	}

	/**
	 * Runs once per scan from the handler. Its adapter reads mImageFloders directly, so rows match
	 * the scanned directories by position.
	 */
	private void initListDirPopupWindw() {
		popView = this.getLayoutInflater().inflate(
				R.layout.layout_popup_findpicture, null);
		listview_pop_findpicture = (ListView) popView
				.findViewById(R.id.listview_pop_findpicture);
		ListViewAdapter la = new ListViewAdapter();
		listview_pop_findpicture.setAdapter(la);
		pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set so outside touches and the back key can dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 点击外面的控件也可以使得popWindow消失
		pop.setOutsideTouchable(true);
		// 设置PopupWindow可获得焦点
		pop.setFocusable(true);
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				layout_findsimplepicture_popbg.setVisibility(View.GONE);
			}
		});
		listview_pop_findpicture.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes mImageFloders directly because the adapter shows them
				// one to one.
				mImgDir = new File(mImageFloders.get(position).getDir());
				List<String> temp = Arrays.asList(mImgDir
						.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (isImageName(filename))
									return true;
								return false;
							}
						}));
				// Empties the same list object in place; the new adapter below is then given the
				// rebuilt list.
				mImgs.removeAll(mImgs);
				mImgs.add("takephoto");
				mImgs.addAll(temp);
				adapter = new SimpleGridViewAdapter(FindSimplePictureActivity.this, mImgs,mImgDir.getAbsolutePath());
				mGridView.setAdapter(adapter);
				pop.dismiss();
			}
		});
	}

	private void getImages() {
		// Without mounted storage, the method returns before any scan, so the handler never runs
		// and the popup is never built.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		mDirPaths = new HashSet<String>();
		// Clears earlier results before the thread appends new ones.
		mImageFloders.removeAll(mImageFloders);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = FindSimplePictureActivity.this.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,MediaStore.Images.Media.MIME_TYPE + "=? or "
					+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {"image/jpeg", "image/png" },
					MediaStore.Images.Media.DATE_MODIFIED);

				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					// 用于记录第一张图片
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					// A path with no parent directory cannot be grouped, so its row is skipped.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder imageFloder = null;
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}
					// The count comes from file names on disk, not from MediaStore rows. The
					// suffix test ignores case, so "A.JPG" is counted.
					String[] picNames = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (isImageName(filename))
								return true;
							return false;
						}
					});
					// list returns null when the directory cannot be read, so it is skipped. It
					// stays in mDirPaths and is not retried in this scan.
					if (picNames == null)
						continue;
					int picSize = picNames.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// Strictly greater, so ties keep the earlier directory: counts 5, 8, 8 choose
					// the second.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);
			}
		}).start();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It ignores
	 * msg.what and builds the popup even when data2View returned early.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data2View();
			// 初始化展示文件夹的popupWindw
			initListDirPopupWindw();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0){
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			String path = mImgDir.getAbsolutePath();
			File f = new File(path);
			// Named from the current millisecond time plus ".jpg", in the displayed directory.
			String picFileName = System.currentTimeMillis() + ".jpg";
			picFile = new File(path, picFileName);
			Uri u = Uri.fromFile(picFile);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			// onActivityResult does not check this request code; it relies on picFile being set
			// here.
			startActivityForResult(intent, 200);
		}
		else{
			// Joins the directory and the bare name, e.g. "/x/DCIM" and "a.jpg" give
			// "/x/DCIM/a.jpg".
			setPicture(mImgDir.getAbsolutePath() + "/" + mImgs.get(position));
		}
	}
	
	/**
	 * Maps the four known tags to "to" codes 1 to 4. Any other tag sends no "to" extra. The picker
	 * then finishes, so back skips it.
	 */
	private void setPicture(String path){
		Intent intent=new Intent(this,ClipPictureActivity.class);
		intent.putExtra("path", path);
		if("ChooseFamilyPicture".equals(tag)){
			intent.putExtra("to", 1);
        }else if("SetUserPhoto".equals(tag)){
        	intent.putExtra("to", 2);
        }else if("UpdateFamilyPicture".equals(tag)){
        	intent.putExtra("to", 3);
        }else if("ChangeUserPhoto".equals(tag)){
        	intent.putExtra("to", 4);
        }
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only a successful capture with a prepared target file is forwarded.
			if (picFile != null) {
				// 将拍摄的这张图片放在头像上
				setPicture(picFile.getAbsolutePath());
			}
		}
	}

	/**
	 * popwindow的适配器
	 */
	public class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImageFloders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_listview_findpicture, null);
				mHolder.dir_item_count = (TextView) convertView
						.findViewById(R.id.dir_item_count);
				mHolder.dir_item_image = (ImageView) convertView
						.findViewById(R.id.dir_item_image);
				mHolder.dir_item_name = (TextView) convertView
						.findViewById(R.id.dir_item_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("file://"+mImageFloders.get(position).getFirstImagePath(), mHolder.dir_item_image);

			mHolder.dir_item_name.setText(mImageFloders.get(position).getName());
			mHolder.dir_item_count.setText("("
					+ mImageFloders.get(position).getCount() + "张)");

			return convertView;
		}

		class ViewHolder {
			TextView dir_item_count;
			ImageView dir_item_image;
			TextView dir_item_name;
		}
	}

	/**
	 * 标题返回按钮
	 */
	private ImageView backImg;

	@Override
	public void onClick(View v) {
		// Only the title back image is registered with this listener.
		switch (v.getId()) {
		case R.id.find_simple_pic_back_img:
			this.finish();
			break;
		}
	}

	/**
	 * Recursively collects files ending in .jpg/.png/.gif/.bmp and skips any path containing
	 * ".thumbnails". Unlike isImageName, the suffix test is case-sensitive. The shared list is
	 * re-sorted after each directory level.
	 */
	public void searchCameraPicture(File file) {
		File[] files = file.listFiles();
		for (final File f : files) {
			if (f.isDirectory()) {// 如果是文件夹
				if (!f.getPath().contains(".thumbnails")) {// 如果该文件名不包含该字符串
					searchCameraPicture(f); // 调用自己
				}
			} else {
				// 获得图片的名字
				String FileName = f.getName().trim();
				if (FileName.endsWith(".jpg") || FileName.endsWith(".png")
						|| FileName.endsWith(".gif")
						|| FileName.endsWith(".bmp")) {
					imagefiles.add(f);
				}
			}
		}
		Collections.sort(imagefiles, new FileComparator()); // 按照时间排序
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束ImageLoader
		ImageLoader.getInstance().stop();
	}

	// 继承Comparator实现按照lastModified进行倒排序
	public class FileComparator implements Comparator<File> {
		/**
		 * Orders newest first: when lhs is older than rhs (a smaller lastModified), it returns 1,
		 * so rhs sorts ahead.
		 */
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() < rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
