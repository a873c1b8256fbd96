/*
 * A picture picker that first scans the device's image store on a worker thread and groups the
 * images by their parent folder. It then fills a grid with the folder that holds the most images,
 * after a "takephoto" slot at position 0 that opens the camera. Selections live in chooseList as
 * absolute paths, mirrored one-for-one by thumbnails in a horizontal strip, and the folder popup
 * can swap the grid's folder without clearing them. The "tag" extra decides what the confirm
 * button does: return '#'-joined paths, forward the first path to ClipPictureActivity, or save
 * every path through ImageFactoryUtil and broadcast the results.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.ShowPictureGridAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.ImageFloder;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class FindPictureActivity extends Activity{
	private ImageView find_pic_back_txt;
	private TextView txtSure;

	private GridView mGridView;
	private PopupWindow pop;
	private View popView;
	private LinearLayout layout_findpicture_selectdir;
	private RelativeLayout layout_findpicture_popbg;
	private ListView listview_pop_findpicture;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout scrollContent;
	private TextView photo_number;
	private RelativeLayout number_spart;
	
	/**
	 * Static, so every instance of this activity shares it; onCreate resets it, and confirm and
	 * upload point it at chooseList itself rather than a copy.
	 */
	private static List<String> paths=null;
	private File mImgDir;
	private List<String> mImgs;

	/**
	 * Holds folder paths already seen during a scan so each folder gets only one ImageFloder; it
	 * is set to null once the scan ends.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	int totalCount = 0;
	private int mPicsSize;
	/**
	 * One entry per folder found by getImages, in cursor order; the folder popup lists exactly
	 * these.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	private ShowPictureGridAdapter adapter;
	private File picFile;
	private String picFileName;
	/**
	 * Absolute paths in the order they were picked; child i of scrollContent is always the
	 * thumbnail for entry i, and both are added and removed together.
	 */
	private List<String> chooseList;
	private CheckBoxStateListener listener;
	private Map<Integer,Boolean> map=new HashMap<Integer, Boolean>();
	private RelativeLayout find_pic_title;
	private View view;
	private String photoUrl;
	private String path;
	private String tag;
	private boolean isSingle=false;
	private int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.find_picture_activity);

		// The caller's tag decides the confirm action and whether the nine-picture cap applies,
		// which is only checked when tag is non-null.
		tag = getIntent().getStringExtra("tag");
		
		txtSure = (TextView) findViewById(R.id.find_pic_sure_txt);
		layout_findpicture_popbg = (RelativeLayout) findViewById(R.id.layout_findpicture_popbg);
		txtSure.setClickable(true);
		// In BlurActivity mode the button reads "cancel" while nothing is picked and is switched
		// to "done" as soon as the selection is non-empty.
		if (tag!=null&&"BlurActivity".equals(tag)) {
			txtSure.setText("取消");
			txtSure.setTextColor(getResources().getColor(R.color.pink));
		}
		
		paths=new ArrayList<String>();
		
		String checkStype=getIntent().getStringExtra("isSingle");
		if (checkStype!=null&&"yes".equals(checkStype)) {
			isSingle=true;
		}
		
		// Grid entries are bare file names of the current folder, which the adapter resolves
		// against the folder path it is given.
		mImgs = new ArrayList<String>();
		imagefiles = new ArrayList<File>();
		// Returns at once; the grid and popup are built later on the main thread when the scan
		// thread messages mHandler.
		getImages();
		
		chooseList = new ArrayList<String>();

		find_pic_title = (RelativeLayout)findViewById(R.id.find_pic_title);
		layout_findpicture_selectdir = (LinearLayout) findViewById(R.id.layout_findpicture_selectdir);
		layout_findpicture_selectdir.setOnClickListener(new View.OnClickListener() {// 显示相册

			@Override
			public void onClick(View v) {
				// pop stays null until the scan has finished, or for good if external storage was
				// not mounted, so taps before then do nothing.
				if (pop == null) {
					return;
				}
				pop.setAnimationStyle(R.style.anim_popup_dir);
				pop.showAsDropDown(find_pic_title);
				layout_findpicture_popbg.setVisibility(View.VISIBLE);
			}
		});
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.selected_picture_scrollview);
		scrollContent = (LinearLayout)horizontalScrollView.findViewById(R.id.scrollview_content);
		photo_number = (TextView)findViewById(R.id.photo_number);
		number_spart = (RelativeLayout)findViewById(R.id.number_spart);
		mGridView = (GridView) findViewById(R.id.find_picture_gridview);
		// Pauses image loading both while the grid scrolls and while it flings, then resumes it
		// when scrolling stops.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		setScrollViewState();
		find_pic_back_txt = (ImageView)findViewById(R.id.find_pic_back_txt);
		find_pic_back_txt.setOnClickListener(new View.OnClickListener() {//返回键

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the camera placeholder; every other position is a real image.
				if (position!=0) {
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.pic_grid_checkbox);
					if (tag!=null&&!checkBox.isChecked()&&chooseList.size()>=9) {
						ToastUtil.showToast(FindPictureActivity.this, "最多上传9张图片！");
					} else {
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);

							// Because chooseList and scrollContent share order, the index in
							// chooseList is also the index of the thumbnail to remove.
							int removePositon = findIndexByPath(mImgDir.getAbsolutePath()+"/"+mImgs.get(position));
							scrollContent.removeViewAt(removePositon);

							chooseList.remove(mImgDir.getAbsolutePath()+"/"+mImgs.get(position));
							setScrollViewState();
						} else {
							
							List<String> slectedList=getSelectedList();
							
							// In single mode a new pick first clears every mark: the adapter's
							// map, the checkboxes of the rows currently on screen, chooseList and
							// the strip.
							if (isSingle&&(slectedList!=null&&slectedList.size()>0)) {
								
								Map<String,Boolean> map=new HashMap<String, Boolean>();
								for(String key:slectedList)
								{
									map.put(key, false);
								}
								map.put(mImgs.get(position), true);
								adapter.setmSelectMap(map);
								
								// Only rows on screen have child views, so off-screen rows pick up
								// the cleared state from the adapter's map when they are rebound.
								int count=mGridView.getChildCount();
								for (int i = 0; i < count; i++) {
									CheckBox boxme = (CheckBox) mGridView.getChildAt(i).findViewById(R.id.pic_grid_checkbox);
									boxme.setChecked(false);
								}
								chooseList.clear();
								scrollContent.removeAllViews();
							} 
							checkBox.setChecked(true);
							
							// The full path joins the current folder with the file name, so a pick
							// stays valid after the popup switches folders.
							chooseList.add(mImgDir.getAbsolutePath()+"/"+mImgs.get(position));
							View view_to_add = createChooseView(mImgDir.getAbsolutePath()+"/"+mImgs.get(position));
							LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							linearlayoutParams.setMargins(20, 19, 19, 20);
							view_to_add.setLayoutParams(linearlayoutParams);
							scrollContent.addView(view_to_add);
							setScrollViewState();
						}
						// The count badge is hidden at zero and otherwise shows the size, for
						// example "3" after three picks.
						int number_photo = chooseList.size();
						if (number_photo>0) {
							number_spart.setVisibility(View.VISIBLE);
							photo_number.setText(String.valueOf(number_photo));
						}else {
							number_spart.setVisibility(View.GONE);
						}
						
						if (tag!=null&&"BlurActivity".equals(tag)) {
							if (chooseList.size()==0) {
								txtSure.setText("取消");
							}else
								txtSure.setText("完成");
						}
					}
				} else {
					if (tag!=null&&chooseList.size()>=9) {
						ToastUtil.showToast(FindPictureActivity.this, "最多上传9张图片！");
					} else {
						
						List<String> slectedList=(ArrayList<String>)getSelectedList();
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//获取图片存储路径
						path=mImgDir.getAbsolutePath();
						new File(path);
						// The photo goes into the folder now shown, named by the current time in
						// milliseconds, for example 1700000000000.jpg.
						picFileName=System.currentTimeMillis()+".jpg";
						picFile=new File(path, picFileName);
						photoUrl = picFile.getAbsolutePath();
						Uri u=Uri.fromFile(picFile);
						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						// Request code 200 (BlurActivity) only adds the new photo to the grid on
						// return; 201 saves it and finishes, as handled in onActivityResult.
						if (tag!=null&&"BlurActivity".equals(tag)) {
							startActivityForResult(intent, 200);
						} else {
							// In single mode only the grid marks are cleared here, setting every
							// selected key in the adapter's map to false before the camera opens.
							if (isSingle&&(slectedList!=null&&slectedList.size()>0)) {
								
								Map<String,Boolean> map=new HashMap<String, Boolean>();
								for(String key:slectedList)
								{
									map.put(key, false);
								}
								
								adapter.setmSelectMap(map);
								int count=mGridView.getChildCount();
								for (int i = 0; i < count; i++) {
									CheckBox boxme = (CheckBox) mGridView.getChildAt(i).findViewById(R.id.pic_grid_checkbox);
									boxme.setChecked(false);
								}
							}
							startActivityForResult(intent, 201);
						}

					}
				}
			}
		});
		
		txtSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// After the final assignment paths is the same list object as chooseList, so later
				// edits to one show in the other.
				paths=new ArrayList<String>();
				if (paths.size()>0) {
					paths.removeAll(paths);
				}
				paths = chooseList;
				if (tag!=null&&"BlurActivity".equals(tag)) {
					// Joins paths with a trailing '#', for example "/a/1.jpg#/a/2.jpg#"; when
					// nothing is picked the activity finishes without setting a result.
					StringBuilder sb = new StringBuilder();
					if (paths.size()>0) {
						for (int i = 0; i < paths.size(); i++) {
							sb.append(paths.get(i)+"#");
						}
						Intent resultIntent = new Intent(FindPictureActivity.this, PublishNewsActivity.class);
						resultIntent.putExtra("path", sb.toString());
						setResult(RESULT_OK, resultIntent);
					} 
					finish();
				}else if (tag != null
						&& ("ChooseFamilyPicture".equals(tag)
						|| "SetUserPhoto".equals(tag) || "UpdateFamilyPicture"
							.equals(tag))) {
					// The crop tags send only the first picked path on, with "to" set to 1, 2 or 3
					// by tag, and 4 for ChangeUserPhoto below.
					if (paths.size() > 0) {
						Intent intent = new Intent(FindPictureActivity.this, ClipPictureActivity.class);
						intent.putExtra("path", paths.get(0));
						if ("ChooseFamilyPicture".equals(tag)) {
							intent.putExtra("to", 1);
						} else if ("SetUserPhoto".equals(tag)) {
							intent.putExtra("to", 2);
						} else if ("UpdateFamilyPicture".equals(tag)) {
							intent.putExtra("to", 3);
						}
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(FindPictureActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					}
				}else if (tag != null
						&& "ChangeUserPhoto".equals(tag)) {
					if (paths.size() > 0) {
						Intent intent = new Intent(FindPictureActivity.this, ClipPictureActivity.class);
						intent.putExtra("path", paths.get(0));
						intent.putExtra("to", 4);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(FindPictureActivity.this,"请选择图片");
					}
				} else {
					if (paths.size() == 0) {
						ToastUtil.showToast(FindPictureActivity.this,"请选择图片");
						return;
					}
					// Clicks on the button are turned off so further taps cannot start another
					// upload; the modal dialog stays up until the activity finishes or is
					// destroyed.
					txtSure.setClickable(false);
					
					ProgressDialog dialog= new ProgressDialog(FindPictureActivity.this, R.style.new_circle_progress);
					dialog.setIndeterminate(false);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					dialog.setContentView(R.layout.progress_dialog);
					uploadDialog = dialog;
					upload_task = new uploadTask();
					upload_task.execute();
				}
			}
		});
	}
	/**
	 * Runs on the main thread after the scan; mImgDir is null only when no scanned folder yielded
	 * a listing.
	 */
	private void data2View() {
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}

		// Like the folder switch in the popup, this listing keeps only image files.
		List<String> mImgs_temp = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				String name = filename.toLowerCase(Locale.ENGLISH);
				return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
			}
		}));
		//加入一张空图片，在adapter里做处理
		mImgs.add(0,"takephoto");
		mImgs.addAll(mImgs_temp);
		
		// The adapter gets the folder's absolute path because mImgs holds only file names.
		adapter = new ShowPictureGridAdapter(this, mImgs, mGridView, mImgDir.getAbsolutePath());
		mGridView.setAdapter(adapter);
	}

	/**
	 * Builds the folder popup once per scan; dismissing it by any route hides the dimmed
	 * background shown when it opened.
	 */
	private void initListDirPopupWindw() {
		popView = getLayoutInflater().inflate(R.layout.layout_popup_findpicture,
				null);
		listview_pop_findpicture = (ListView) popView.findViewById(R.id.listview_pop_findpicture);
		listview_pop_findpicture.setAdapter(new ListViewAdapter());

		pop = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);      
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {// popwindow消失时隐藏背景
			@Override
			public void onDismiss() {
				layout_findpicture_popbg.setVisibility(View.GONE);
			}
		});

		listview_pop_findpicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching folders rebuilds the grid in place from the same mImgs list with a
				// fresh adapter, while chooseList and the strip keep every pick.
				mImgDir = new File(mImageFloders.get(position).getDir());
				List<String> mImgs_temp = Arrays.asList(mImgDir .list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename.toLowerCase(Locale.ENGLISH).endsWith(".jpg")
								|| filename.toLowerCase(Locale.ENGLISH).endsWith(".png")
								|| filename.toLowerCase(Locale.ENGLISH).endsWith(".jpeg"))
							return true;
						return false;
					}
				}));

				mImgs.removeAll(mImgs);
				mImgs.add("takephoto");
				mImgs.addAll(mImgs_temp);
				adapter = new ShowPictureGridAdapter(FindPictureActivity.this, mImgs, mGridView, mImgDir.getAbsolutePath());
				mGridView.setAdapter(adapter);
				pop.dismiss();
			}
		});
	}
	/**
	 * Reads the adapter's selection map and returns the keys whose value is true; keys are grid
	 * entries such as file names, not full paths.
	 */
	public List<String> getSelectedList(){
		Map<String, Boolean> map = adapter.getmSelectMap();
		List<String> paths = new ArrayList<String>();
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
			if (entry.getValue()) {
				Log.i("info", "key:" + entry.getKey());
				paths.add(entry.getKey());
			}
		}
		return paths;
	}


	/*
	 * 利用ContentProvider在子线程中扫描存在SDCard的图片
	 */
	private void getImages() {
		// Without mounted external storage no scan runs, mHandler is never messaged, and the grid
		// and popup are never built.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears earlier results so that a repeated call cannot duplicate folders.
		mDirPaths = new HashSet<String>();
		mImageFloders.removeAll(mImageFloders);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = FindPictureActivity.this
						.getContentResolver();
				// Asks only for JPEG and PNG rows, sorted by modification time ascending, so a
				// folder's first row seen is its oldest matching image.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "");
				// 遍历
				while (mCursor.moveToNext()) {
					// 获取图片路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					if (firstImage == null) {
						firstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// Only the first image seen in a folder creates its entry, and that image
					// becomes the folder's cover in the popup.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
					}
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);
					
					// The count matches suffixes regardless of case, so names ending in ".JPG" are
					// counted too.
					String[] picNames = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.toLowerCase(Locale.ENGLISH).endsWith(".jpg")
									|| filename.toLowerCase(Locale.ENGLISH).endsWith(".png")
									|| filename.toLowerCase(Locale.ENGLISH).endsWith(".jpeg")){
								return true;
							}
							return false;
						}
					});
					if (picNames == null) {
						continue;
					}
					int picSize = picNames.length;
					
					totalCount += picSize;
					
					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
					// The strict comparison keeps the earlier folder on a tie; with folders of 12
					// and 30 images mImgDir ends at the 30 one, and totalCount grows by both to
					// 42.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				// The message is sent only after every field write above, so the handler sees the
				// finished folder list and mImgDir.
				mCursor.close();
				//扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				//通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);
			}
		}).start();
	}
	/**
	 * 创建用于缩略图显示的布局
	 * @param path 被选择图片的路径
	 * @return 缩略图布局
	 */
	public View createChooseView(final String path){
		
		View view = LayoutInflater.from(this).inflate(R.layout.show_selected_pic_item, null);
		final ImageView content = (ImageView)view.findViewById(R.id.show_selected_item_image);
		final ImageView icon = (ImageView)view.findViewById(R.id.show_selected_item_del);
		// The delete icon undoes a pick: it removes the thumbnail and path by shared index, clears
		// the grid mark found by file name, then tells any registered listener.
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//从scrollView移除
				int imageIndex = findIndexByPath(path);
				if(-1 != imageIndex){
					scrollContent.removeViewAt(imageIndex);
					chooseList.remove(path);
					setScrollViewState();
					
					//gridView更新选择状态
					int gridViewIndex = mImgs.indexOf(path.substring(path.lastIndexOf('/')+1));
					if(-1 != gridViewIndex){
						Map<String ,Boolean> map = adapter.getmSelectMap();
						map.put(mImgs.get(gridViewIndex), false);
						adapter.setmSelectMap(map);
					}
				}
				if (listener != null) {
					listener.doCheckedChange(path);
				}
				adapter.notifyDataSetChanged();
				
				if (tag!=null&&"BlurActivity".equals(tag)) {
					if (chooseList.size()==0) {
						txtSure.setText("取消");
					}else
						txtSure.setText("完成");
				}
				
				int number_photo = chooseList.size();
				if (number_photo>0) {
					number_spart.setVisibility(View.VISIBLE);
					photo_number.setText(String.valueOf(number_photo));
				}else {
					number_spart.setVisibility(View.GONE);
				}
			}
		});
		// The delete icon stays hidden until the thumbnail has loaded.
		icon.setVisibility(View.INVISIBLE);
		content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Removing the listener first means the image is requested once, on the first draw
				// after layout when the view has a size.
				content.getViewTreeObserver().removeOnPreDrawListener(this);
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
																.cacheOnDisk(true)
																.considerExifParams(true)
																.build();
				// Decodes at half the measured size, for example a 200x200 view requests a 100x100
				// image.
				ImageSize imageSize = new ImageSize(content.getWidth()/2,content.getHeight()/2);
				ImageLoader.getInstance().loadImage("file://"+path, imageSize, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						content.setImageBitmap(arg2);
						icon.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		
		return view;
	}
	/**
	 * 在被选择图片路径列表中寻找当前路径的位置
	 * @param path 被选择图片的路径
	 * @return 如果找到返回索引，否则-1
	 */
	public int findIndexByPath(String path){
		// Returns the last matching index, or -1 when the path is not selected.
		int index = -1;
		for (int i = 0; i < chooseList.size(); i++) {
			if(chooseList.get(i).equals(path)){
				index = i;
			}
		}
		return index;
	}
	/**
	 * 根据被选择图片数量调整scrollView状态
	 */
	public void setScrollViewState(){
		//scrollView隐藏或显示
		if(chooseList.size() <= 0){
			// An empty selection hides the strip and drops the grid's bottom margin; a non-empty
			// one reserves 136dp so the strip does not cover the last grid row.
			horizontalScrollView.setVisibility(View.INVISIBLE);
			//gridView底部外边距为0
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mGridView.setLayoutParams(lp);
		} else {
			horizontalScrollView.setVisibility(View.VISIBLE);
			//gridView底部外边距为136dp
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
			lp.setMargins(0, 0, 0, DensityUtil.dip2px(this, 136));
			mGridView.setLayoutParams(lp);
		}
	}
	public void setCheckBoxStateListener(CheckBoxStateListener listener){
		this.listener = listener;
	}
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there; it
	 * ignores the message contents and builds the grid and popup.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data2View();
			initListDirPopupWindw();
			if (tag!=null&&"BlurActivity".equals(tag)) {
				if (chooseList.size()==0) {
					txtSure.setText("取消");
				}else
					txtSure.setText("完成");
			}
		};
	};
	
	private List<File> imagefiles;
	
	/**
	 * Feeds the folder popup from mImageFloders, reusing row views through ViewHolder tags.
	 */
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImageFloders.size();
		}

		@Override
		public Object getItem(int position) {
			// The popup's click handler reads mImageFloders by position, so no item object is
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_listview_findpicture, null);
				mHolder.dir_item_count = (TextView) convertView.findViewById(R.id.dir_item_count);
				mHolder.dir_item_image = (ImageView) convertView.findViewById(R.id.dir_item_image);
				mHolder.dir_item_name = (TextView) convertView.findViewById(R.id.dir_item_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("file://"+ mImageFloders.get(position).getFirstImagePath(),
					mHolder.dir_item_image);
			mHolder.dir_item_name.setText(mImageFloders.get(position).getName());
			mHolder.dir_item_count.setText("("
					+ mImageFloders.get(position).getCount() + "张)");
			return convertView;
		}

		class ViewHolder {
			ImageView dir_item_image;
			TextView dir_item_name;
			TextView dir_item_count;
		}
	}
	
	private uploadTask upload_task=null;
	private ProgressDialog uploadDialog;
	/**
	 * Stops pending loads, marks the adapter as cancelled, returns the grid to the top and empties
	 * the grid's name list.
	 */
	public RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			ImageLoader.getInstance().stop();
			adapter.setCancel(true);
			mGridView.setSelection(0);
			mGridView.smoothScrollToPosition(0);
			mImgs.removeAll(mImgs);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			// Cancelled or failed captures are ignored, and the file named in picFileName is
			// simply left unused.
			if (resultCode == RESULT_OK) {
				if (requestCode == 200) {
					
					// Index 1 puts the new photo right after the camera slot; it appears in the
					// grid but is not selected.
					mImgs.add(1, picFileName);
					adapter.notifyDataSetChanged();
				} else if (requestCode == 201) {
					// The saved image's result path is broadcast under "imagePath" before the
					// activity finishes.
					ImageFactoryUtil.saveImage(photoUrl,new IUploadFileCallBack() {
						
						@Override
						public void uploadFileCallBack(String result) {
							Intent intent = new Intent("com.image.broadcast");
							intent.putExtra("imagePath",result);
							sendBroadcast(intent);
							
							finish();
						}
					});
					
				}
		}
	
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	public class uploadTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			final StringBuilder sb = new StringBuilder();
			// index is a field that is reset on every run. Each save callback bumps it, and only
			// the callback that brings it to paths.size() broadcasts "sendList" and finishes.
			index=0;
			// Reads chooseList directly, which the confirm button has already checked to be
			// non-empty.
			paths = chooseList;
			for (int i = 0; i < paths.size(); i++) {
				// Result paths are joined with '#' in the order the callbacks arrive.
				ImageFactoryUtil.saveImage(paths.get(i),new IUploadFileCallBack(){
					@Override
					public void uploadFileCallBack(String result) {
						sb.append(result+"#");
						index++;

						if(index==paths.size()){
							Intent intent = new Intent("com.image.broadcast");
							intent.putExtra("sendList",sb.toString());
							sendBroadcast(intent);
							finish();
						}
					}
				});
			}
			// The returned value is not used, since onPostExecute only calls its superclass.
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	/**
	 * Walks the directory tree depth-first, skipping any path containing ".thumbnails", and
	 * collects image files into imagefiles.
	 */
	public void searchCameraPicture(File f)
	{
		File[] files = f.listFiles();

		for (File file : files)
		{
			if (file.isDirectory())
			{
				String lowerDirName = file.getPath();
				if (!lowerDirName.contains(".thumbnails"))
				{
					searchCameraPicture(file);
				}
			}
			else
			{
				// Suffixes are matched as written, so "photo.jpg" is collected but "PHOTO.JPG" is
				// not.
				String lowerName = file.getName().trim();
				//显示所有手机找到的照片
				if (lowerName.endsWith(".jpg") || lowerName.endsWith(".png") || lowerName.endsWith(".gif") || lowerName.endsWith(".bmp"))
				{
					imagefiles.add(file);
				}
			}
		}
		// The sort runs at the end of every recursive call, so the outermost call leaves the whole
		// list newest first.
		Collections.sort(imagefiles, new FileComparator());
	}
	public class FileComparator implements Comparator<File>
	{
		@Override
		public int compare(File file1, File file2)
		{
			// Orders newer files first: modification times of 2000 and 1000 give -1, so the 2000
			// file sorts ahead; equal times give 0.
			if (file1.lastModified() == file2.lastModified())
			{
				return 0;
			}
			if (file1.lastModified() >= file2.lastModified()
					&& file1.lastModified() != file2.lastModified())
			{
				return -1;
			}
			return 1;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops outstanding image loads and closes any open upload dialog as the activity goes
		// away.
		ImageLoader.getInstance().stop();
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

	/**
	 * Told the path of a picture removed from the thumbnail strip through its delete icon.
	 */
	public interface CheckBoxStateListener {

		public void doCheckedChange(String path);

	}

}
