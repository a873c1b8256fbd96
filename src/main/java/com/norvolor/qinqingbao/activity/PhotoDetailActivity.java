/*
 * Shows a swipeable, full-screen pager of photos handed in through the launching intent, each page
 * holding the zoomable image, its date, praise and comment counts and a caption. A bottom overlay
 * drawer hosts a PhotoDetailMenuFragment for whichever photo is current; when the drawer closes,
 * that fragment's copy of the photo is written back into the shared list and the pager is rebuilt.
 * Comment and praise requests go out through HttpUtils, and their success callbacks edit the
 * PhotoInfo at the pager's current index in place. The whole list, including those edits, goes
 * back to the caller as the result when the user leaves through the back button or the back key.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.CommentInfo;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.Smile;
import com.norvolor.qinqingbao.fragment.PhotoDetailMenuFragment;
import com.norvolor.qinqingbao.ui.HackyViewPager;
import com.norvolor.qinqingbao.ui.photoview.PhotoView;
import com.norvolor.qinqingbao.ui.photoview.PhotoViewAttacher;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class PhotoDetailActivity extends Activity {
	
	private HackyViewPager viewpager_photodetail;
	/**
	 * Read by the adapter, the drawer listener and both network callbacks; entries are edited by
	 * removing and reinserting at the current pager index, so the list's order and size stay
	 * unchanged.
	 */
	private List<PhotoInfo> list;//传递过来的图片list
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private Setting setting;
	/**
	 * Each page built by the adapter overwrites this, so it refers only to the arrow animation of
	 * the most recently instantiated page.
	 */
	private AnimationDrawable animationDrawable_image_showdown;
	private FragmentTransaction fmTran;
	/**
	 * Created each time the drawer reports state 1 and set back to null once the drawer closes;
	 * addComment refreshes it only while it is non-null.
	 */
	private PhotoDetailMenuFragment fragment = null;//菜单Fragment
	private PhotoDetailPagerAdapter pagerAdapter;
	private ImageView image_menu_uptotop;
	private Intent intent;
	
	/**屏幕宽*/
	private int screenWidth;
	/**屏幕高*/
	private int screenHeight;
	
	private HttpUtils http ;//网络方式
	private MenuDrawer mMenuDrawer;//侧滑菜单
	
	/**状态栏高度*/
	private int statusBarHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means nothing from a previous instance, such
		// as fragments, is restored when the activity is recreated.
		super.onCreate(null);
		setting = new Setting(this);
		MyApplication.getApplication().addActivity(this);
		
		http = new HttpUtils();
		
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		// Both the page layout and the menu layout are installed through the drawer, so initViews
		// has to run after setContentView here or its findViewById calls would find nothing.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mMenuDrawer.setContentView(R.layout.activity_photodetail);
		mMenuDrawer.setMenuView(R.layout.menu_photodetail);
		
		initViews();	
		
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onDrawerStateChange(int oldState, int newState) {
				// Builds a new menu fragment for the photo currently on screen and swaps it into
				// the menu container without adding it to the back stack.
				if(newState == 1){
					
					PhotoInfo info = list.get(viewpager_photodetail.getCurrentItem());
					
					if(fragment != null){
						fragment = null ;
					}
					fragment = new PhotoDetailMenuFragment(PhotoDetailActivity.this,info) ;
					
					fmTran = getFragmentManager().beginTransaction();
					fmTran.replace(R.id.layout_fragmentmenu_container, fragment);
					fmTran.disallowAddToBackStack();
					fmTran.commit();
					
				}else if(newState == MenuDrawer.STATE_CLOSED){
					// On close, the fragment's possibly edited PhotoInfo replaces the entry at the
					// current index before the fragment is detached and removed.
					if(fragment != null){
						int index = viewpager_photodetail.getCurrentItem() ;
						list.remove(index);
						list.add(index, fragment.getPhotoInfo());
						// The adapter's overridden notifyDataSetChanged makes every live page
						// rebuild, so the page picks up the edited counts.
						pagerAdapter.notifyDataSetChanged();
						
						fmTran = getFragmentManager().beginTransaction();
						fmTran.disallowAddToBackStack() ;
						fmTran.detach(fragment) ;
						fmTran.remove(fragment);
						fragment = null ;
						fmTran.commit();
					}
										
				}
			}
			
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {}
			
		});
		
		try {
		    // Reads the platform's internal status_bar_height dimension id by reflection; any of
		    // the four caught exceptions leaves statusBarHeight at 0 and skips setMenuSize.
		    Class<?> c = Class.forName("com.android.internal.R$dimen"); 
		    Object obj = c.newInstance();  
		    Field field = c.getField("status_bar_height");  
		    int x = field.getInt(obj);  
		    statusBarHeight = getResources().getDimensionPixelSize(x);  
			// The menu is sized to cover the display below the status bar, for example 1920 − 75 =
			// 1845 pixels.
			mMenuDrawer.setMenuSize(getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		} catch (NoSuchFieldException e) {
		    e.printStackTrace();
		}
		
		fmTran = getFragmentManager().beginTransaction();
		
		intent = getIntent();
		Bundle data = intent.getExtras();
		// The launching intent must carry a serializable "list" of PhotoInfo and an int "index";
		// the adapter is created only after list is assigned because getCount reads it.
		list = (List<PhotoInfo>) data.getSerializable("list");
		pagerAdapter = new PhotoDetailPagerAdapter();
		viewpager_photodetail.setAdapter(pagerAdapter);
		viewpager_photodetail.setCurrentItem(data.getInt("index"));
		
		// Disk caching matters beyond speed: the save handler copies the image straight out of the
		// loader's disk cache.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.build();
		
		image_menu_uptotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		
	}
	
	/**
	 * Builds a grid adapter of drawable ids looked up by name; list must hold at least 27 entries,
	 * null entries are skipped, and a name with no matching R.drawable field makes the reflection
	 * throw out of this method.
	 */
	public void addexpression(Context context , List<Smile> list, GridView gridView) throws Exception{
    	List<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
    	
        for(int i=0;i<27;i++){  
        	Smile smile = list.get(i) ;
        	if(smile != null){
        		HashMap<String, Object> map = new HashMap<String, Object>();  
                Field f = R.drawable.class.getDeclaredField(smile.getName());
        		// The static field's value is the drawable's resource id; SimpleAdapter binds that
        		// int to the ImageView iv_brow.
        		map.put("ItemImage",f.getInt(R.drawable.class));
                lstImageItem.add(map);  
        	}
        }  
        
        SimpleAdapter saImageItems = new SimpleAdapter(context,  
                lstImageItem,                                                  //数据来源   
                R.layout.brow_item,                                                //brow_item的XML文件，里面一个ImageView 
                //动态数组与ImageItem对应的子项           
                new String[] {"ItemImage"},   
                //brow_item的XML文件里面的ImageView ID  
                new int[] {R.id.iv_brow});  
        // A ColorDrawable of 0 is fully transparent, so pressed grid cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        
        gridView.setAdapter(saImageItems);
    }
	
	/**初始化界面*/
	private void initViews(){
		viewpager_photodetail = (HackyViewPager) findViewById(R.id.viewpager_photodetail);
		image_menu_uptotop = (ImageView) findViewById(R.id.image_menu_uptotop);
	}
	
	/**界面点击事件*/
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.imageView_photodetail_back://返回按钮
			Bundle bundle = new Bundle() ;
			// Same result as onBackPressed: the edited list goes back under "data" with result
			// code 666.
			bundle.putSerializable("data", (Serializable)list);
			intent.putExtras(bundle);
			setResult(666, intent);
			finish();
			break;
		case R.id.imageView_bottom_back://关闭菜单
			mMenuDrawer.toggleMenu();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts a new comment, then mirrors it locally so the page and the open menu show it without
	 * reloading. The PhotoInfo updated is whichever page is current when the response arrives.
	 */
	public void addComment(String userId , final String feedId, String attachId,
			String resType,String commentType, String deleteFlag, final String resourceType, 
			final String resourceUrl, final String voiceduration, final String commentDetail,
			String resourceFlag,final TextView tv,String newUserId1,String newUserId2){
		String uploadHost = Setting.BASE_URL+"/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("commentedId","0");
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", deleteFlag);
		// Only commentDetail goes in the request body; every other field is sent on the query
		// string.
		params.addBodyParameter("commentDetail",commentDetail);
		params.addQueryStringParameter("resourceType", resourceType);
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", resourceFlag);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(PhotoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				
				PhotoInfo update = list.get(viewpager_photodetail.getCurrentItem());
				CommentInfo commInfo = new CommentInfo() ;
				commInfo.setResourceUrl(resourceUrl);
				commInfo.setNickName(setting.getLoginInfo().getNickName());
				// The response body is expected to be the new comment's integer id; a non-numeric
				// body throws NumberFormatException inside the callback.
				commInfo.setCommentID(Integer.parseInt(responseInfo.result));
				commInfo.setUserID(setting.getLoginInfo().getId());
				commInfo.setCommentDetail(commentDetail);
				// An empty voiceduration leaves the duration unset instead of parsing it.
				if(!voiceduration.equals("")){
					commInfo.setVoiceDuration(Integer.parseInt(voiceduration));
				}
				commInfo.setAttachID(1);
				update.getComments().add(commInfo);
				update.setCommentCount(update.getCommentCount()+1);
				
				// Removing and reinserting at the same index keeps the list size and order
				// unchanged, since update is the same object already at that index.
				list.remove(viewpager_photodetail.getCurrentItem());
				list.add(viewpager_photodetail.getCurrentItem(), update) ;
				// The visible comment counter is bumped from its own text, e.g. "4" becomes "5",
				// independently of the stored commentCount.
				tv.setText((Integer.parseInt(tv.getText().toString()) + 1)+"");
				
				if(fragment != null){
					fragment.updateInfo(list.get(viewpager_photodetail.getCurrentItem()));
					fragment.setInfo();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PhotoDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Prefix for image downloads: each photo's url is appended directly, and thumbnail requests
	 * add width and fileType query parameters after it.
	 */
	private String head = Setting.BASE_URL+"/fileDownload?path=/" ;
	private String zan = Setting.BASE_URL +"/information/addOrRemoveFeedPraise.action";
	
	
	/**
	 * Adds or removes the current user's praise depending on tag ("add" or "remove"), disabling
	 * the button while the request is in flight. On success the counter, icon and the current
	 * PhotoInfo's praise list and count are updated to match.
	 */
	public void zan(String userId,String feedId,String attachId,String resType,
			final String tag,final TextView tv,final ImageView imageView_photodetail_zan,
			String praiseId,String newUserId){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("newUserId", newUserId);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("tag", tag);
		// praiseId is sent only for "remove"; for "add" the server returns the new id instead.
		if(tag.equals("remove")){
			params.addQueryStringParameter("praiseId", praiseId);
		}
		http.send(HttpRequest.HttpMethod.POST, zan, params, new RequestCallBack<String>(){
	
			@Override
			public void onStart() {
				imageView_photodetail_zan.setClickable(false);
			}
	
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("remove", "------->"+tag) ;
				//更新显示的点赞数量
				int currentCount = Integer.parseInt(tv.getText().toString());
				// Any tag other than "add" counts down, so "7" becomes "8" for add and "6"
				// otherwise.
				tv.setText(tag.equals("add")?(currentCount+1)+"":(currentCount-1)+"");
				//根据当前界面所在位置，拿到点赞图片信息对象
				PhotoInfo currentPhotoInfo = list.get(viewpager_photodetail.getCurrentItem());
				
				//从集合中remove
				list.remove(viewpager_photodetail.getCurrentItem());
				
				//拿到点赞信息集合
				List<PraisePictureInfo> listPPInfo = currentPhotoInfo.getPraisePictures();
				if(!tag.equals("add")){//如果不是添加，说明是取消点赞					
					for(PraisePictureInfo praiseInfo : listPPInfo){
						// Compares against userId parsed from the string argument; the break right
						// after remove stops the for-each before it steps over the changed list.
						if(praiseInfo.getUserid() == Integer.parseInt(userId)){
							listPPInfo.remove(praiseInfo);
							break ;
						}
					}
					currentPhotoInfo.setPraiseCount(currentPhotoInfo.getPraiseCount() -1 );
					imageView_photodetail_zan.setImageResource(R.drawable.image_loves);
				}else {
					//点赞
					PraisePictureInfo newPraisePInfo = new PraisePictureInfo(setting.getLoginInfo().getPhoto(), Integer.parseInt(userId)) ;
					// The response body is parsed as the new praise's id so a later "remove" can
					// send it back.
					newPraisePInfo.setPraiseId(Integer.parseInt(responseInfo.result));
					listPPInfo.add(newPraisePInfo);
					currentPhotoInfo.setPraiseCount(currentPhotoInfo.getPraiseCount() +1 );
					imageView_photodetail_zan.setImageResource(R.drawable.img_dzai);
				}
				currentPhotoInfo.setPraisePictures(listPPInfo);
				//添加修改后的对象
				list.add(viewpager_photodetail.getCurrentItem(), currentPhotoInfo);
				imageView_photodetail_zan.setClickable(true);
				
			}
	
			@Override
			public void onFailure(HttpException error, String msg) {
				error.getMessage();
				// Re-enabling on failure as well as success keeps the button from staying disabled
				// after a failed request.
				imageView_photodetail_zan.setClickable(true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loader's memory cache when the activity is destroyed, dropping full-size
		// bitmaps cached by this screen.
		imageLoader.clearMemoryCache();
	}
	
	@Override
	public void onBackPressed() {
		// Returns the list with every in-place edit to the caller under "data" with result code
		// 666 instead of the default back behaviour.
		Bundle bundle = new Bundle() ;
		bundle.putSerializable("data", (Serializable)list);
		intent.putExtras(bundle);
		setResult(666, intent);
		finish();
	}
	
	/**
	 * Builds each page from list on demand; its getItemPosition override lets a data change
	 * rebuild pages that are already showing.
	 */
	public class PhotoDetailPagerAdapter extends PagerAdapter{
		
		//多变量实现数据更新
	    private int mChildCount = 0;
	    
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		//多变量实现数据更新
		@Override
        public void notifyDataSetChanged() {
            // With 10 photos this is set to 10, so the next 10 getItemPosition calls each return
            // POSITION_NONE and ViewPager destroys and reinstantiates every page it currently
            // holds.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }
        
		//多变量实现数据更新
        @Override
        public int getItemPosition(Object object)   {
            if ( mChildCount > 0) {
                mChildCount --;
                return POSITION_NONE;
            }
            // Once the counter is spent the default answer applies, so pages are kept until the
            // next change.
            return super.getItemPosition(object);
        }
        
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh view per page; nothing is reused, and destroyItem only removes it from the
			// container.
			View view = getLayoutInflater().inflate(R.layout.item_viewpager_photodetail, null);
			
			//向上的小箭头
			ImageView imageView_photodetail_up = (ImageView) view.findViewById(R.id.imageView_photodetail_up);
			imageView_photodetail_up.setImageResource(R.anim.animation_show_down);
			animationDrawable_image_showdown = (AnimationDrawable) imageView_photodetail_up.getDrawable();
			animationDrawable_image_showdown.start();
			
			final ImageView img_photodetailitem_thumbnail = (ImageView) view.findViewById(R.id.img_photodetailitem_thumbnail) ;
			final ImageView img_photodetailitem_loading = (ImageView) view.findViewById(R.id.img_photodetailitem_loading);
			final Animation animation_loading = AnimationUtils.loadAnimation(PhotoDetailActivity.this, R.anim.dialog_loading_animation);
			//viewpager中图片详细信息
			final PhotoInfo currentinfo = list.get(position) ;
			
			//中间显示的照片
			final PhotoView photo = (PhotoView) view.findViewById(R.id.imageView_photodetailitem_show);
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
			// Loads the full image; while it loads, a small thumbnail and a spinning indicator
			// cover the page, and every outcome hides them again.
			imageLoader.displayImage(head+currentinfo.getUrl(), photo, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img_photodetailitem_thumbnail.setVisibility(View.VISIBLE);
					img_photodetailitem_loading.setVisibility(View.VISIBLE);
					// The thumbnail is a second request for the same path with width 60 and
					// fileType=image appended.
					imageLoader.displayImage(head+currentinfo.getUrl()+"&width="+"60"+"&fileType=image", img_photodetailitem_thumbnail);
					img_photodetailitem_loading.startAnimation(animation_loading);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					img_photodetailitem_loading.clearAnimation();
					img_photodetailitem_thumbnail.setVisibility(View.GONE);
					img_photodetailitem_loading.setVisibility(View.GONE);
					// On the first failure the memory cache is cleared and the load is tried once
					// more; the nested listener does not retry again, so a second failure just
					// hides the indicators.
					imageLoader.clearMemoryCache();
					imageLoader.displayImage(head+currentinfo.getUrl(), photo, options,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							img_photodetailitem_thumbnail.setVisibility(View.VISIBLE);
							img_photodetailitem_loading.setVisibility(View.VISIBLE);
							imageLoader.displayImage(head+currentinfo.getUrl()+"&width="+"60"+"&fileType=image", img_photodetailitem_thumbnail);
							img_photodetailitem_loading.startAnimation(animation_loading);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							img_photodetailitem_loading.clearAnimation();
							img_photodetailitem_thumbnail.setVisibility(View.GONE);
							img_photodetailitem_loading.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							// The decoded bitmap is fitted to the screen width and the height left
							// below the status bar before being shown.
							photo.setImageBitmap(ImageFactoryUtil.getScreenSizeBitmap(bitmap,screenWidth,screenHeight - statusBarHeight));
							img_photodetailitem_loading.clearAnimation();
							img_photodetailitem_thumbnail.setVisibility(View.GONE);
							img_photodetailitem_loading.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							img_photodetailitem_loading.clearAnimation();
							img_photodetailitem_thumbnail.setVisibility(View.GONE);
							img_photodetailitem_loading.setVisibility(View.GONE);
						}
					});
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					photo.setImageBitmap(ImageFactoryUtil.getScreenSizeBitmap(bitmap,screenWidth,screenHeight - statusBarHeight));
					img_photodetailitem_loading.clearAnimation();
					img_photodetailitem_thumbnail.setVisibility(View.GONE);
					img_photodetailitem_loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					img_photodetailitem_loading.clearAnimation();
					img_photodetailitem_thumbnail.setVisibility(View.GONE);
					img_photodetailitem_loading.setVisibility(View.GONE);
				}
			});
			
			// Long-pressing the photo opens a small save or collect dialog.
			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					final AlertDialog dialog = new AlertDialog.Builder(PhotoDetailActivity.this).create();
					dialog.show();
					View layoutView = LayoutInflater.from(getBaseContext()).inflate(R.layout.chat_image_forward_save_collect, null);
					DisplayMetrics dm = new DisplayMetrics();
					int screenWidth=getResources().getDisplayMetrics().widthPixels;   
					// Uses the display width in a local that hides the field: a 1080-pixel display
					// gives a minimum dialog width of 810.
					layoutView.setMinimumWidth((int) (screenWidth*0.75));
					dialog.setContentView(layoutView);
					dialog.setCanceledOnTouchOutside(true);
					
					final TextView chatImageSave = (TextView) layoutView.findViewById(R.id.chat_image_save);
					final TextView chatImageCollect = (TextView) layoutView.findViewById(R.id.chat_image_collect);
					
					chatImageSave.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							chatImageSave.setBackgroundColor(Color.LTGRAY);
							
							// The loader's disk cache stores the image under the MD5 of its full
							// URL with a ".0" suffix; saving copies that file rather than
							// downloading again.
							String path = imageLoader.getDiscCache().getDirectory().getAbsolutePath();
							String url = head+currentinfo.getUrl();
							String md5Url = new Md5FileNameGenerator().generate(url);
							
							// A photo with an empty url skips saving entirely, and the dialog just
							// closes.
							if(!TextUtils.isEmpty(list.get(position).getUrl())){
								// If the image never reached the disk cache, the user is told it
								// could not be saved.
								if(fileIsExists(path + "/" + md5Url + ".0")){
									String outputDir = ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/save/";
									String outputFileName = outputDir+CommonUtils.setFileName()+".jpg";
									// The save directory is created on first use; the file name
									// comes from CommonUtils.setFileName with ".jpg" appended.
									if(!fileIsExists(outputDir)){
										File f = new File(outputDir) ;
										f.mkdirs();
									}
									if(copyFile(path + "/" + md5Url + ".0", outputFileName) == 0){
										Toast.makeText(PhotoDetailActivity.this, "图片保存到"+outputDir+"目录下", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(PhotoDetailActivity.this, "图片保存失败！！！", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(PhotoDetailActivity.this, "图片加载失败，无法保存！！！", Toast.LENGTH_SHORT).show();
								}
							}						
							dialog.dismiss();
						}
					});
					
					// Only highlights the option and closes the dialog.
					chatImageCollect.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							chatImageCollect.setBackgroundColor(Color.LTGRAY);	
							dialog.dismiss();
						}
					});
					
					// Returning false reports the long click as not consumed.
					return false;
				}
			});
			
			//时间
			TextView txt_photodetail_date = (TextView) view.findViewById(R.id.txt_photodetail_date);
			// Shows the first ten characters of addTime; a shorter string makes substring throw
			// while the page is being built.
			txt_photodetail_date.setText(currentinfo.getAddTime().substring(0, 10));
			
			//点赞数量
			final TextView textView_photodetail_numdz = (TextView) view.findViewById(R.id.textView_photodetail_numdz);
			textView_photodetail_numdz.setText(currentinfo.getPraiseCount()+"");
			
			//点赞按钮
			final ImageView imageView_photodetail_zan = (ImageView) view.findViewById(R.id.imageView_photodetail_zan);
			
			List<PraisePictureInfo> praisePictureInfo = list.get(position).getPraisePictures();
			boolean dzed = false ;
			// The praise icon is filled if any praise entry carries the logged-in user's id; a
			// null or empty list shows the unfilled icon.
			if(praisePictureInfo !=null && praisePictureInfo.size() != 0){
				for (PraisePictureInfo info : praisePictureInfo) {
					if(info.getUserid() == setting.getLoginInfo().getId()){
						dzed = true ;
						break;
					}
				}
			}
			
			if(dzed){
				imageView_photodetail_zan.setImageResource(R.drawable.img_dzai);
			}else{
				imageView_photodetail_zan.setImageResource(R.drawable.image_loves);
			}
			
			imageView_photodetail_zan.setOnClickListener(new View.OnClickListener() {//点赞监听
				
				@Override
				public void onClick(View v) {
					// Disabled before the request starts; zan re-enables it in both onSuccess and
					// onFailure.
					imageView_photodetail_zan.setClickable(false);
					PhotoInfo info = list.get(viewpager_photodetail.getCurrentItem());
					List<PraisePictureInfo> praisePictureInfo = info.getPraisePictures();
					String tag = "add";
					int praiseId = 0 ;
					// Whether to add or remove is decided again at click time from the current
					// photo's praise list, not from the state when the page was built.
					for (PraisePictureInfo pinfo : praisePictureInfo) {
						if(pinfo.getUserid() == setting.getLoginInfo().getId()){
							tag = "remove" ;
							praiseId = pinfo.getPraiseId() ;
							break ;
						}
					}
					// Sends resType "2", the photo's feed id as feedId, its id as attachId and its
					// owner's user id as newUserId.
					zan(setting.getLoginInfo().getId()+"",info.getFeedID()+"",info.getId()+"",2+"",
							tag,textView_photodetail_numdz , imageView_photodetail_zan,String.valueOf(praiseId),info.getUserid()+"");
				}
			});
			
			//评论数量
			final TextView textView_photodetail_numpl = (TextView) view.findViewById(R.id.textView_photodetail_numpl);
			textView_photodetail_numpl.setText(currentinfo.getCommentCount()+"");
			
			//点击图片查看评论
			ImageView imageView_photodetail_pinglun = (ImageView) view.findViewById(R.id.imageView_photodetail_pinglun);
			imageView_photodetail_pinglun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu();
				}
			});
			
			//标签
			TextView textView_photodetail_tag = (TextView) view.findViewById(R.id.textView_photodetail_tag);
			String feed_str = currentinfo.getContent();
			CommonUtils.setExpression(PhotoDetailActivity.this, feed_str, textView_photodetail_tag);
			
			//向上箭头
			imageView_photodetail_up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu();
				}
			});
			
			// The page view is itself the key object, which is why isViewFromObject compares by
			// identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
	
	/** 
	 * SD卡中指定路径文件是否存在 
	 *  
	 * @param filePath 
	 * 文件的绝对路径 
	 * @return 文件存在返回true
	 */  
	private boolean fileIsExists(String filePath) {
	    // Returns false for a missing path and also when File construction or exists() throws.
	    try {  
	        File f = new File(filePath);  
	        if (!f.exists()) {
	            return false;  
	        }  
	    } catch (Exception e) {  
	        return false;  
	    }  
	    return true;  
	}  
	
	 /** 
     * 复制单个文件 
     * @param oldPath String 原文件路径 如：c:/fqf.txt 
     * @param newPath String 复制后路径 如：f:/fqf.txt 
     * @return int 成功返回0，出错返回-1 
     */  
   private int  copyFile(String oldPath, String newPath) {  
       try {  
           int bytesum = 0;  
           int byteread = 0;  
           File oldfile = new File(oldPath);  
           // A missing source is silently skipped and still returns 0, so callers check existence
           // first, as the save handler does.
           if (oldfile.exists()) { //文件存在时  
        	   InputStream inStream = new FileInputStream(oldPath); //读入原文件  
        	   FileOutputStream outStream = null;
        	   try {
        	   outStream = new FileOutputStream(newPath);  
               byte[] buffer = new byte[1024];  
               while ( (byteread = inStream.read(buffer)) != -1) {  
                   bytesum += byteread; //字节数 文件大小  
                   outStream.write(buffer, 0, byteread);  
               }  
        	   } finally {
        	       // Nested finally blocks close the output stream even if closing the input
        	       // stream throws; any exception ends up in the outer catch and yields -1.
        	       try {
        	           inStream.close();
        	       } finally {
        	           if (outStream != null) {
        	               outStream.close();
        	           }
        	       }
        	   }
           }  
       }  
       catch (Exception e) {  
           e.printStackTrace();  
           return -1;
       }  
       
       return 0;
   }  
}
