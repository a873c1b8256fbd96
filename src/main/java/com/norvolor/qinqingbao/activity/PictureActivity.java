/*
 * Shows the photos attached to one family feed in a swipeable pager. From there the user can
 * praise a photo, open its comments in a bottom drawer, edit its label, or go back. The feed comes
 * in through the launching intent, and its attachment JSON is parsed into feedAttachs, which
 * drives PhotoDetailPagerAdapter. Praises and comments change the in-memory feed first and then
 * post to the server. updateData re-fetches the feed and broadcasts it with position_feed so
 * another screen can refresh its row. On close, the drawer's PictureFragment hands back its
 * possibly edited feed, which replaces the current one and rebuilds every page.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.fragment.PictureFragment;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.HackyViewPager;
import com.norvolor.qinqingbao.ui.photoview.PhotoView;
import com.norvolor.qinqingbao.ui.photoview.PhotoViewAttacher;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class PictureActivity extends Activity implements View.OnClickListener {
	private HackyViewPager viewpager_photodetail;
	private ImageView imageView_photodetail_back;
	private ImageView imageView_photodetail_share;
	private ImageView imageView_photodetail_pinglun;
	private ImageView imageView_photodetail_zan;
	private ImageView imageView_photodetail_up;
	private ImageView img_label;
	private TextView family_recording_time;
	/**
	 * Prefix for file downloads: a photo URL is this plus the attachment's resource URL, and the
	 * thumbnail variant appends a width and file type.
	 */
	private String head = Setting.BASE_URL+"/fileDownload?path=";
	/**
	 * Single endpoint for both adding and removing a praise; zan tells the two apart with its tag
	 * parameter.
	 */
	private String zan=Setting.BASE_URL+"/information/addOrRemoveFeedPraise.action";
	private ArrayList<AllUserFeedAttach> feedAttachs;
	private List<FeedPraise> feedPraises;
	private List<UserComment> userComments;
	/**
	 * Holds only the one feed received in onCreate; onBackPressed returns it as a list under the
	 * "data" key.
	 */
	private ArrayList<AllFamilyUserFeed> feed_list=new ArrayList<AllFamilyUserFeed>();
	private AllFamilyUserFeed feed=null;
	private TextView textView_photodetail_numdz;
	private TextView textView_photodetail_numpl;
	private TextView textView_photodetail_tag;
	private RelativeLayout family_message_bg;
	private Intent intent;
	private SpannableStringBuilder stylesBuilder;
	// 声明ImageLoader对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private AnimationDrawable animationDrawable_image_showdown,animationDrawable_bg;
	private InputMethodManager imm=null;
	private Handler mHandler=new Handler();
	/**
	 * A message with what 1 rebuilds the pager pages through the adapter's notifyDataSetChanged;
	 * other message codes are ignored.
	 */
	private Handler handler=new Handler(){		
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				pagerAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private HttpUtils http;
	private Timer timer;
	private TimerTask mTimerTask = null;
	private int info;
	private int index;
	/**
	 * Index of the attachment whose comment or arrow button was tapped last; the drawer passes it
	 * to PictureFragment when it opens.
	 */
	private int pos;
	private int indexS;
	/**
	 * Position of this feed in the caller's list, echoed back in the refresh broadcast; it
	 * defaults to -1 when the extra is absent.
	 */
	private int position_feed;
	private long now;
	private long ago;
	private Setting setting;
	private MenuDrawer mMenuDrawer;
	private FragmentTransaction fmTran;
	private PictureFragment fragment=null;
	private ImageView image_menu_uptotop;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Stays 0 if the reflective lookup in onCreate fails, and then full-size images are scaled to
	 * the whole display height.
	 */
	private int statusBarHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null rather than the saved state, so nothing from a previous instance is restored
		// by the framework.
		super.onCreate(null);
		setting=new Setting(this);
		MyApplication.getApplication().addActivity(this);
		// The drawer wraps the activity, so the layout is set through mMenuDrawer instead of
		// setContentView, and it must be attached before any findViewById call.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM);
		mMenuDrawer.setTouchMode(1);
		mMenuDrawer.setContentView(R.layout.activity_photodetail);
		// Images are cached in memory and on disk, decoded as RGB_565 with in-sample scaling to
		// save memory, and a placeholder is shown for an empty or failed URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
		http=new HttpUtils();
		mSensor=new SoundMeter();
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Display size, read once, is the box each loaded photo is scaled into in
		// onLoadingComplete.
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		initView();
		// The on-screen back arrow broadcasts "start" with the info value and the current,
		// possibly edited, feed before finishing, the same way the hardware back key does in
		// onKeyDown.
		imageView_photodetail_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent("start");
				mintent.putExtra("huic",info);
				mintent.putExtra("data1", feed);
				sendBroadcast(mintent);
				finish();
			}
			
		});
		// The "data" extra is required: feed is used at once to parse attachments, and every page
		// reads it later.
		feed = (AllFamilyUserFeed) getIntent().getSerializableExtra("data");
		position_feed=getIntent().getIntExtra("position_feed", -1);
		feed_list.add(feed);
		// The attachments are stored as a JSON string on the feed, and the pager's page count
		// equals the size of this list.
		feedAttachs = (ArrayList<AllUserFeedAttach>) JSON.parseArray(feed.getUserFeedAttach().toString(), AllUserFeedAttach.class);
		index=getIntent().getIntExtra("index_photo", 0);
		info=getIntent().getIntExtra("info", 0);
		pagerAdapter = new PhotoDetailPagerAdapter();
		viewpager_photodetail.setAdapter(pagerAdapter);
		// Opens on the photo the caller tapped; index defaults to 0, the first attachment.
		viewpager_photodetail.setCurrentItem(index);
		mMenuDrawer.setMenuView(R.layout.menu_photodetail);
		// Each time the drawer opens, a fresh comment fragment is created, and each time it closes
		// the fragment is torn down, so comments are always built from the latest feed.
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
			@SuppressLint("NewApi")
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				if(newState==MenuDrawer.STATE_OPEN){
					if(fragment!=null)
						fragment=null;
					// The fragment gets the current feed and pos. pos is assigned in the page
					// click handlers right after toggleMenu, and the fragment is only built when
					// the drawer reports STATE_OPEN.
					fragment=new PictureFragment(PictureActivity.this,feed,pos);
					fmTran=getFragmentManager().beginTransaction();
					fmTran.replace(R.id.layout_fragmentmenu_container, fragment);
					fmTran.disallowAddToBackStack();
					fmTran.commit();
				}
					
				else if(newState==MenuDrawer.STATE_CLOSED){
					// Taking the feed back from the fragment before removing it keeps comment
					// changes made in the drawer. Re-parsing the attachments and notifying the
					// adapter then redraws every page with the new counts.
					if(fragment!=null){
						feed=fragment.getPhotoInfo();
						feedAttachs = (ArrayList<AllUserFeedAttach>) JSON.parseArray(feed.getUserFeedAttach().toString(), AllUserFeedAttach.class);
						pagerAdapter.notifyDataSetChanged();
						fmTran=getFragmentManager().beginTransaction();
						fmTran.disallowAddToBackStack();
						fmTran.detach(fragment);
						fmTran.remove(fragment);
						fragment=null;
						fmTran.commit();
						} 
					}
				}
		});
		fmTran=getFragmentManager().beginTransaction();
		// Reads the status bar height from the platform's internal dimension resources by
		// reflection. Any of the four caught exceptions leaves statusBarHeight at 0 and the menu
		// size unchanged.
		try {
			Class<?> classT;
			classT = Class.forName("com.android.internal.R$dimen");
			Object obj = classT.newInstance();
			Field field = classT.getField("status_bar_height");
			int id = field.getInt(obj);
			int pxStatusBar = getResources().getDimensionPixelSize(id);
			statusBarHeight = pxStatusBar;
			// The drawer fills the screen below the status bar; for example, a 1920-pixel display
			// with a 72-pixel status bar gives a 1848-pixel menu.
			mMenuDrawer.setMenuSize(getWindowManager().getDefaultDisplay().getHeight()-pxStatusBar);
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// This button lives in the drawer's layout, which is why it is found only after
		// setMenuView.
		image_menu_uptotop = (ImageView) findViewById(R.id.image_menu_uptotop);
		image_menu_uptotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
				
			}
		});
	}

	/** The drawer's layout (shared with PhotoDetailActivity) closes itself through this handler. */
	public void clickButton(View view) {
		// Any other view routed to this handler is ignored.
		if (view.getId() == R.id.imageView_bottom_back) {
			mMenuDrawer.toggleMenu();
		}
	}
	
	
	private PhotoDetailPagerAdapter pagerAdapter;

	/**
	 * Builds one page per attachment in feedAttachs. Every page gets its own image, praise button,
	 * counters and click handlers, all tied to that page's position.
	 */
	public class PhotoDetailPagerAdapter extends PagerAdapter {
		private int mChildCount = 0;
		@Override
		public int getCount() {
			// The count is read from the activity field on every call, so replacing feedAttachs
			// must be followed by notifyDataSetChanged.
			return feedAttachs.size();
		}

		// 跟踪ViewPager的数据更新，刷新其内的View
		@Override
		public void notifyDataSetChanged() {
			// Records how many pages exist at the time of the refresh, before the pager starts
			// asking for item positions.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object){
			// After a refresh, the next mChildCount calls return POSITION_NONE so the pager
			// destroys and re-creates those pages instead of keeping stale ones. With 3
			// attachments, the next 3 calls return NONE, and later calls fall back to the default.
			int index=POSITION_NONE;
			if(mChildCount>0){
				mChildCount--;
				return index;
			}
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// A new view is inflated for each page; nothing is recycled between positions.
			final View view = getLayoutInflater().inflate(
					R.layout.item_viewpager_photodetail, null);
			ImageView imageView_photodetail_up = (ImageView) view.findViewById(R.id.imageView_photodetail_up);
			// The arrow drawable is an animation list, and it must be set as the image before it
			// can be cast to AnimationDrawable and started.
			imageView_photodetail_up.setImageResource(R.anim.animation_show_down);
			animationDrawable_image_showdown=(AnimationDrawable)imageView_photodetail_up.getDrawable();
			animationDrawable_image_showdown.start();
			final ImageView img_photodetailitem_thumbnail=(ImageView) view.findViewById(R.id.img_photodetailitem_thumbnail);
			final ImageView img_photodetailitem_loading=(ImageView) view.findViewById(R.id.img_photodetailitem_loading);
			final Animation animation_loading=AnimationUtils.loadAnimation(PictureActivity.this, R.anim.dialog_loading_animation);
			final AllUserFeedAttach currentinfo=feedAttachs.get(position);
			final PhotoView photo = (PhotoView) view.findViewById(R.id.imageView_photodetailitem_show);
	        // Attaching PhotoViewAttacher enables pinch zoom on the photo, starting from a
	        // centered, unscaled image.
	        PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
	        mAttacher.setScaleType(ImageView.ScaleType.CENTER);
			// Loads the full image. While it downloads, a small thumbnail and a spinning indicator
			// are shown over it, and all three end callbacks hide them again.
			imageLoader.displayImage(head+currentinfo.getResourceUrl(), photo,options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img_photodetailitem_thumbnail.setVisibility(View.VISIBLE);
					img_photodetailitem_loading.setVisibility(View.VISIBLE);
					// The thumbnail is requested from the same file with a width of 60 and an
					// image file type, so it arrives quickly as a preview.
					imageLoader.displayImage(head+currentinfo.getResourceUrl()+"&width="+"60"+"&fileType=image", img_photodetailitem_thumbnail);
					img_photodetailitem_loading.startAnimation(animation_loading);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					img_photodetailitem_loading.clearAnimation();
					img_photodetailitem_thumbnail.setVisibility(View.GONE);
					img_photodetailitem_loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					// Replaces what the loader set with a copy scaled to the screen minus the
					// status bar, for example 1080 by 1848 on a 1080 by 1920 display with a
					// 72-pixel status bar.
					photo.setImageBitmap(ImageFactoryUtil.getScreenSizeBitmap(bitmap,screenWidth,screenHeight-statusBarHeight));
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
			final TextView textView_photodetail_numdz = (TextView) view.findViewById(R.id.textView_photodetail_numdz);
			textView_photodetail_numdz.setText(new StringBuilder().append(feedAttachs.get(position).getPraiseCount()).toString());
			final ImageView imageView_photodetail_zan = (ImageView) view.findViewById(R.id.imageView_photodetail_zan);
			boolean dzed=false;
			// Praise JSON shorter than six characters is not parsed and counts as no praises.
			// Otherwise the button is filled if any praise matches both the logged-in user and
			// this page's attachment.
			if(feed.getFeedPraise().length()>=6){
				feedPraises = JSON.parseArray(feed.getFeedPraise(), FeedPraise.class);
				for(int i=0;i<feedPraises.size();i++){
					if(feedPraises.get(i).getUserId()==setting.getLoginInfo().getId()&&feedPraises.get(i).getAttachId()==currentinfo.getAttachId()){
						dzed=true;
						break;
					}
				}
			}
			if(dzed)
				imageView_photodetail_zan.setImageResource(R.drawable.img_dzai);
			else
				imageView_photodetail_zan.setImageResource(R.drawable.zai);
			// Toggles the praise optimistically: the icon, count and feed JSON change locally
			// first, then the server is told through zan.
			imageView_photodetail_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag="add";
					//点赞or取消
					if(feed.getFeedPraise().length()>6){
						feedPraises = JSON.parseArray(feed.getFeedPraise(), FeedPraise.class);
						for(int i=0;i<feedPraises.size();i++){
							if(currentinfo.getAttachId()==feedPraises.get(i).getAttachId()
									&&feedPraises.get(i).getUserId()==setting.getLoginInfo().getId()){
								tag="remove";
								feedPraises.remove(i);
								feed.setFeedPraise(JSON.toJSONString(feedPraises));
								break;
							}
						}
					}else{
						tag="add";
					}
					// Adding appends a new praise object to the feed's praise array, starting a
					// new array when the stored JSON is too short to parse. feedPraises is
					// replaced by a list holding a single empty praise, not the parsed list.
					if("add".equals(tag)){
						imageView_photodetail_zan.setImageResource(R.drawable.img_dzai);
						feedPraises=new ArrayList<FeedPraise>();
						FeedPraise praise=new FeedPraise();
						
						JSONArray array=new JSONArray();
						
						if(feed.getFeedPraise().length()>6){
							array=JSONArray.parseArray(feed.getFeedPraise());
						}
						JSONObject obj=new JSONObject();
						obj.put("nickname", setting.getLoginInfo().getNickName());
						obj.put("userId",new StringBuilder().append(setting.getLoginInfo().getId()).toString());
						obj.put("resType","2");
						obj.put("feedId", feed.getFeedId());
						obj.put("attachId",new StringBuilder().append(currentinfo.getAttachId()).toString());
						obj.put("photo",setting.getLoginInfo().getPhoto());
						obj.put("praiseId","");
						obj.put("addTime",new StringBuilder().append(System.currentTimeMillis()).toString());
						array.add(obj);
						System.out.println(array.toJSONString());
						feed.setFeedPraise(array.toJSONString());
						feedPraises.add(praise);
						// The attachment list is re-serialized into the feed after the count
						// changes, so the feed handed back on exit and to the drawer carries the
						// new count.
						currentinfo.setPraiseCount(currentinfo.getPraiseCount()+1);
						currentinfo.getPraiseCount();
						feedAttachs.set(position, currentinfo);
						String json=JSON.toJSONString(feedAttachs);
						feed.setUserFeedAttach(json);
						textView_photodetail_numdz.setText(new StringBuilder().append(feedAttachs.get(position).getPraiseCount()).toString());
					}else if("remove".equals(tag)){
						imageView_photodetail_zan.setImageResource(R.drawable.zai);
						// Removal lowers the count by one without a floor at zero, and writes the
						// attachments back to the feed the same way as the add path.
						currentinfo.setPraiseCount(currentinfo.getPraiseCount()-1);
						currentinfo.getPraiseCount();
						feedAttachs.set(position, currentinfo);
						String json=JSON.toJSONString(feedAttachs);
						feed.setUserFeedAttach(json);
						textView_photodetail_numdz.setText(new StringBuilder().append(feedAttachs.get(position).getPraiseCount()).toString());
					}
					// Sent for both add and remove, with the feed owner's id as newUserId. A
					// server failure is not reported, and the local change stays in place.
					zan(new StringBuilder().append(setting.getLoginInfo().getId()).toString(),
							new StringBuilder().append(feed.getFeedId()).toString(), 
							new StringBuilder().append(feedAttachs.get(position).getAttachId()).toString(),
							"2",tag, new StringBuilder().append(feed.getUserId()).toString());
				}

			});
			final TextView textView_photodetail_numpl = (TextView) view.findViewById(R.id.textView_photodetail_numpl);
			textView_photodetail_numpl.setText(new StringBuilder().append(feedAttachs.get(position).getCommentCount()).toString());
			final ImageView imageView_photodetail_pinglun = (ImageView) view.findViewById(R.id.imageView_photodetail_pinglun);
			// Opens the comment drawer for this photo. pos must point at this page before the
			// drawer reaches its open state, because that is when the fragment is built.
			imageView_photodetail_pinglun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu();
					pos=position;
				}

			});
			// Opens the label editor with this photo's full download URL and attachment id; no
			// result is read back.
			ImageView img_label=(ImageView)view.findViewById(R.id.img_label);
			img_label.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(PictureActivity.this,LabelEditActivity.class);
					intent.putExtra("uri", new StringBuilder().append(head).append(currentinfo.getResourceUrl()).toString());
					intent.putExtra("attachId", currentinfo.getAttachId());
					startActivity(intent);
				}
			});
			final TextView textView_photodetail_tag=(TextView) view.findViewById(R.id.textView_photodetail_tag);
			// Every page shows the same text, the feed's content, rendered through
			// CommonUtils.setExpression.
			String feed_str=feed.getContent();
			CommonUtils.setExpression(PictureActivity.this, feed_str, textView_photodetail_tag);
			imageView_photodetail_up.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu();
					pos=position;
				}
				
			});
			// The pager requires the view to be added to the container here; isViewFromObject then
			// matches it because the view itself is the returned key.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed from the container but not reused by instantiateItem.
			container.removeView((View) object);
		}

	}

	// 初始化主页面视图
	public void initView() {
		// Only the pager and back arrow are activity-level views; the other controls are found per
		// page inside instantiateItem.
		viewpager_photodetail = (HackyViewPager) findViewById(R.id.viewpager_photodetail);
		imageView_photodetail_back = (ImageView) findViewById(R.id.imageView_photodetail_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Returns feed_list to the caller with result code 1 under the "data" key.
		Bundle bundle=new Bundle();
		bundle.putSerializable("data", feed_list);
		intent.putExtras(bundle);
		setResult(1,intent);
		finish();
    }
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // A first press of the back key, not an auto-repeat, broadcasts the current feed and
	        // finishes. The key is consumed here, so onBackPressed is not reached through this
	        // path.
	        if (keyCode == KeyEvent.KEYCODE_BACK   
	                && event.getRepeatCount() == 0) {
	        	Intent mintent = new Intent("start");
	    		mintent.putExtra("huic",info);
	    		mintent.putExtra("data1", feed);
	    		sendBroadcast(mintent);
	            finish();  
	            return false;
	        }
	         return super.onKeyDown(keyCode, event);  
	    }  
	
	@Override
	public void onClick(View v) {
		// Only the share id reacts, with a short toast; other ids fall through.
		switch (v.getId()) {
		case R.id.imageView_photodetail_share:
			Toast.makeText(getApplicationContext(), "分享", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
		
	/**
	 * Clickable span used in place of the URL spans that Html.fromHtml creates. clickString holds
	 * the anchor's href, "d" or "x".
	 */
	private class TextViewURLSpan extends ClickableSpan {
		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws link text in a light blue without an underline, replacing the default link
			// style.
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			if(clickString.equals("d")){
				
			}else if(clickString.equals("x")){
				
			}
		}
	}
	
	/**
	 * Renders "name:content" with the name as a clickable link whose href is "x". Both parts are
	 * HTML-escaped first, so markup in either is shown as text.
	 */
	public void setLinkComment(String name,String content,TextView tv){
		String left="<a style=\"text-decoration:none;\" href='x'> "+TextUtils.htmlEncode(String.valueOf(name))+"</a>:";
		tv.setText(Html.fromHtml(left+TextUtils.htmlEncode(String.valueOf(content))));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// 整合了一些单字节和多字节字符的队列类的处理
		stylesBuilder = new SpannableStringBuilder(text);
		// The builder copies the text with all of Html.fromHtml's spans; clearing them and
		// re-adding only the link ranges leaves the custom spans as the sole styling.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}
	
	public void setLinkComment(String name1,String name2,String content,TextView tv){
		// Two-name form: the first name links with href "d", the literal reply word separates it
		// from the second name linked with href "x", and the content follows after a colon.
		String left="<a  style=\"text-decoration:none;}\" href='d'>"+TextUtils.htmlEncode(String.valueOf(name1))+"</a>";
		String center="<a style=\"text-decoration:none;\" href='x'> "+TextUtils.htmlEncode(String.valueOf(name2))+"</a>:";
		tv.setText(Html.fromHtml(left+"回复"+center+TextUtils.htmlEncode(String.valueOf(content))));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// 整合了一些单字节和多字节字符的队列类的处理
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}
	/**
	 * Posts a plain text comment using fixed values for most fields; only the user id, feed id,
	 * attachment id, text and the two notification user ids vary.
	 */
	public void addComment(String commentDetail,String feedId,String attachId,String newUserId1,String newUserId2){
		String uploadHost = Setting.BASE_URL+"/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", "1");
		params.addQueryStringParameter("userId", new StringBuilder().append(setting.getLoginInfo().getId()).toString());
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", "0");
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", "2");
		params.addQueryStringParameter("addTime", "1");
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "1");
		// The comment text travels in the request body while every other field is a query
		// parameter.
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId", "1");
		params.addQueryStringParameter("resourceType", "0");
		params.addQueryStringParameter("resourceUrl", "");
		params.addQueryStringParameter("voiceduration", "0");
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PictureActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				// A successful post triggers a re-fetch and broadcast of the whole feed instead of
				// editing local state; a failure only shows a toast.
				updateData();
			}
		});
	}
	/**
	 * Full form of the comment post, with every field supplied by the caller. On success the
	 * comment is also appended to the in-memory feed before the feed is re-fetched, and a failure
	 * is silently dropped.
	 */
	public void addComment(String commentId,String userId,String feedId,String commentedId,
			String attachId,String resType,String addTime,String commentType,String deleteFlag,
			String resourceId,String resourceType,String resourceUrl,String voiceduration,
			String commentDetail,String resourceFlag,String newUserId1,String newUserId2){
		String uploadHost = Setting.BASE_URL+"/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",commentId);
		params.addQueryStringParameter("userId",userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", addTime);
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag",deleteFlag);
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId",resourceId);
		params.addQueryStringParameter("resourceType", resourceType);
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", resourceFlag);
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserComment userComment=new UserComment();
				userComment.setAttachId(Integer.valueOf(attachId));
				userComment.setNickname(setting.getLoginInfo().getNickName());
				userComment.setCommentDetail(commentDetail);
				JSONArray arrays=new JSONArray();
				// Existing comment JSON is parsed only when non-empty, so the new comment either
				// joins the stored array or starts a new one.
				if(feed.getUserComment().length()!=0){
					 arrays=JSONArray.parseArray(feed.getUserComment());
				}
				JSONObject obj=new JSONObject();
				obj.put("userId", new StringBuilder().append(setting.getLoginInfo().getId()).toString());
				obj.put("nickname", setting.getLoginInfo().getNickName());
				obj.put("commentDetail", commentDetail);
				obj.put("commentedId", "0");
				obj.put("resourceUrl", resourceUrl);
				obj.put("photo", setting.getLoginInfo().getPhoto());
				obj.put("attachId", attachId);
				obj.put("commentId","");
				obj.put("resourceType", "S");
				obj.put("feedId", feedId);
				obj.put("resourceId", "");
				obj.put("voiceduration", voiceduration);
				obj.put("deleteFlag", "0");
				obj.put("commentType", "2");
				obj.put("resType", "2");
				obj.put("addTime",  new StringBuilder().append(System.currentTimeMillis()).toString());
				arrays.add(obj);
				feed.setUserComment(arrays.toJSONString());
				// The feed was just given the updated array, so userComments is normally rebuilt
				// by parsing it, and then the same comment is added to that list a second time as
				// a UserComment.
				if(feed.getUserComment().length()==0){
					userComments=new ArrayList<UserComment>();
					feed.setUserComment(arrays.toJSONString());
					userComments.add(userComment);
				}else{
					userComments = JSON.parseArray(feed.getUserComment(), UserComment.class);
					userComments.add(userComment);
				}
				updateData();
			}
		});
	}
	
	/**
	 * Delay in milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private SoundMeter mSensor;
	private String amrfileURL,amrfileName;
	/**
	 * Starts recording to the named file and begins polling; stop must be called to end both.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removing both callbacks before stopping the meter keeps a queued poll from reading it after
	 * it has stopped.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude, discarding the value, and reschedules itself every 300 milliseconds
	 * until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mSensor.getAmplitude();
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	
	/**
	 * Elapsed recording time in seconds, advanced by one for each message with what 1 sent to
	 * TimeHandler.
	 */
	int recLen = 0;
	// 录音计时显示
	final Handler TimeHandler = new Handler(){
		// Each message with what 1 adds a second and shows the elapsed time in mm:ss form.
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				recLen++;
				family_recording_time.setText(timeParse(recLen));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts one praise add or remove. The shared HttpUtils from onCreate is used, so onCreate must
	 * have run first.
	 */
	public void zan(String userId,String feedId,String attachId,String resType,String tag,String newUserId){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType",resType);
		params.addQueryStringParameter("tag",tag);
		params.addQueryStringParameter("newUserId", newUserId);
		http.send(HttpRequest.HttpMethod.POST, zan, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				// Only success triggers the re-fetch and broadcast; failures leave the optimistic
				// local change as it is.
				updateData();
			}
		});
	}
	
	/**
	 * Fetches the current feed by its id for the logged-in user and broadcasts it, with refresh 0
	 * and position_feed, so the list screen can replace that row.
	 */
	public void updateData() {
		String uploadHost = Setting.BASE_URL
				+ "/information/findUserFeedById.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("feedId", new StringBuilder()
				.append(feed.getFeedId()).toString());
		params.addQueryStringParameter("userId", new StringBuilder()
				.append(setting.getLoginInfo().getId()).toString());
		HttpUtilsRequest.getJsonStringMethod(params, uploadHost,
				new HttpUtilsRequestCallback() {

					@Override
					public void httpUtilsRequestCallback(int status, String result) {
						// This local variable shadows the field, so the parsed feed is only
						// broadcast and the activity keeps its own feed unchanged.
						AllFamilyUserFeed feed;
						// A response that fails to parse is ignored, and no broadcast is sent in
						// that case.
						try {
							feed = JSON.parseObject(result,AllFamilyUserFeed.class);
							Intent intent = new Intent("image.uploaded.action");
							intent.putExtra("refresh", 0);
							intent.putExtra("location", position_feed);
							intent.putExtra("feed", feed);
							sendBroadcast(intent);
						} catch (Exception e) {
						}
					}
				});
	}

 /**
  * Formats whole seconds as minutes and seconds, each padded to two digits when under 10; for
  * example 75 gives 01:15. Minutes are not capped, so 6000 gives 100:00.
  */
 public static String timeParse(int duration) {
		String time = "" ;
		long minute = duration/60 ;
		long seconds = duration%60 ;
		long second = Math.round((float)seconds) ;
		if (minute < 10) {
		time += "0" ;
		}
		time += minute+":" ;
		if (second < 10) {
		time += "0" ;
		}
		time += second ;
		return time ;
		}
}
