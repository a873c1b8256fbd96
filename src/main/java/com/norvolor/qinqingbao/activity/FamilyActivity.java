/*
 * Shows a scrolling feed of family posts (text with inline emoji tokens, paged images with tag
 * overlays, a voice clip, labels) in a pull-to-refresh list, with like, favourite, comment, share
 * and a two-tap delete on each row. Data arrives through getFamilyNews, which posts to the feed
 * endpoint and either replaces the shared `list` field or appends to it; full reloads are also
 * cached in SPUtil under a phone-keyed entry, and onCreate shows that cache before the network
 * answers. Row clicks and network results reach the UI through `handler` message codes, and the
 * SUCCESS case creates the adapter and only then installs the pull listeners, so paging cannot
 * start before an adapter exists. MyListViewAdapter binds each row from `list`, MyPagerAdapter
 * builds that row's image pages, and two broadcast receivers registered in onCreate and removed in
 * onDestroy reload posts and show an unread-message header.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedLabel;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.LabelBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpHelper.StateListener;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.SPUtil;
import com.norvolor.qinqingbao.utils.ShareUtils;
import com.norvolor.qinqingbao.utils.ShareUtils.ICallback;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("HandlerLeak")
public class FamilyActivity extends Activity implements OnClickListener{
	/**
	 * Codes carried in Message.what for `handler` (SUCCESS, FAILURE, DELETE, RESTORE,
	 * FINISH_REFRESH), alongside refresh-type arguments for getFamilyNews (REFRESH_UPDATE,
	 * PULL_TO_REFRESH, PULL_UP_REFRESH); the two groups share one number range.
	 */
	private static final int SUCCESS = 1;//数据加载成功
	private static final int FAILURE = 0;//数据加载失败
	private static final int RESTORE = 3;//恢复初始状态
	private static final int DELETE = 2;//删除
	private static final int REFRESH = 4;//第一次加载设置
	private static final int REFRESH_UPDATE = 5;//数据刷新
	private static final int PULL_TO_REFRESH = 6;//下拉刷新
	private static final int PULL_UP_REFRESH = 7;//上拉刷新
	private static final int FINISH_REFRESH = 8;
	private BitmapUtils bitmapUtils;
	private ImageView img_rockets;
	private Setting setting;
	/**
	 * Shared by several network callbacks; each sender calls Message.obtain() before filling it,
	 * so a message already handed to the handler is not reused.
	 */
	private Message msg;
	private MyListViewAdapter adapter;//listview的适配器
	private ImageButton img_search,img_back;
	private ImageView img_jia;
	private HttpUtils httpUtils;
	private RequestParams params;
	private PullToRefreshListView listview_refresh;
	private ListView listview;
	private RelativeLayout rlyt_title,rlyt_share_bg;
	private RelativeLayout rlyt_qq,rlyt_wechat;
	/**
	 * Set when a row's share text is tapped and read by the WeChat and QQ click branches and
	 * shareImageUrl; it stays null until some row's share button has been tapped.
	 */
	private AllFamilyUserFeed shareFeed;//要分享的动态
	/**
	 * Inflated once in onCreate and attached to the list by getJsonMessageMethod; clicking it
	 * removes it and opens MessageActivity.
	 */
	private View headerView;//listview头部布局
	private TextView txt_count;//头部布局推送消息的数量
	private ImageView imgView_detial;//头部布局推出关闭按钮
	private int screenWidth;
	/**
	 * True while the message header is not attached; getJsonMessageMethod checks it so the header
	 * is added at most once until a click removes it and sets it back to true.
	 */
	private boolean flag=true;
	/**
	 * Receivers of this action read the int extra "refresh": 0 with a "location" index and a
	 * serialized "feed" replaces that one entry, and any other value triggers a full reload.
	 */
	public final static String action="image.uploaded.action";//发表动态成功广播
	private BroadcastReceiver broadcastReceiver,broadcastReceiver_family;
	private MediaPlayer player = null;
	/**
	 * Backing data for MyListViewAdapter; a full refresh assigns a newly parsed list while paging
	 * appends to the current one, and the adapter reads this field on every call, so either change
	 * shows after notifyDataSetChanged.
	 */
	private List<AllFamilyUserFeed> list = new ArrayList<AllFamilyUserFeed>();//发表动态集合
	/**
	 * Overwritten by every getView call whose feed has a voice attachment; only its first element
	 * is read.
	 */
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();//语音集合
	private String userFeedUrl =Setting.BASE_URL + "/information/selectAllUserFeed.action?";
	private String downloadUrl=Setting.BASE_URL+"/fileDownload?path=";
	private String praiseUrl=Setting.BASE_URL+"/information/addOrRemoveFeedPraise.action";
	private AnimationDrawable animationDrawable;//播放动画
	/**
	 * lastPosition and lastView identify the row currently armed for deletion; -1 and null mean no
	 * row is armed.
	 */
	private int lastPosition = -1;
	private View lastView;
	/**
	 * Each flag is cleared when its button is tapped and set again in the request callbacks, so
	 * taps arriving while a like or favourite request is in flight are ignored.
	 */
	private boolean praiseClickable=true,//多次点击赞的开关
			collectionClickable=true;//多次点击收藏的开关
	/**
	 * Becomes true once the last item has scrolled into view; from then on a pull is treated as
	 * paging unless it is pulled from the top.
	 */
	private boolean isLast = false;
	/**
	 * Runs on the main thread; for DELETE and RESTORE, msg.obj carries the tapped row view and
	 * arg1 its position, while other codes leave obj null so position stays 0.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			int position = 0;
			View convert_view = null;
			if(msg.obj != null)
			{
				convert_view = (View)msg.obj;
				position = msg.arg1;
			}
			switch (msg.what) {
			// The first SUCCESS creates the adapter and installs the pull listeners; later ones,
			// such as the network result after the cached list is shown, only refresh the rows.
			case SUCCESS:
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}else {
					adapter = new MyListViewAdapter();
					listview_refresh.setAdapter(adapter);
					pullDownToRefresh();
			        pullUpToLoading();
				}			
				break;	
			// Two-tap delete: the first tap arms a row (red delete text, entry checked), a second
			// tap on the same armed row sends the delete, and a tap on a different row disarms the
			// old one and arms the new one. Example: tap row 2 arms it, tap row 5 greys row 2 and
			// arms row 5, tap row 5 again sends a delete for row 5's feedId.
			case DELETE:
					if(lastView == null)
					{
						ViewHolder holder = (ViewHolder) convert_view.getTag();
						holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
						list.get(position).setChecked(true);
						lastView = convert_view;
						lastPosition = position;
					}else {
						if(lastView != null && lastView.equals(convert_view)){
							ViewHolder holder = (ViewHolder) lastView.getTag();
							if(holder.tv_delete.getCurrentTextColor() == Color.parseColor("#FF2D4B") ){
								//删除动态信息接口 userId, feedId
								RequestParams param = new RequestParams();
								param.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");
								// The feed object is captured here so onSuccess removes it by
								// identity with list.remove(Object), even if positions shift
								// before the response arrives.
								final AllFamilyUserFeed deleteFeed = list.get(position);
								param.addQueryStringParameter("feedId", list.get(position).getFeedId() + "");
					            String deleteUrl=Setting.BASE_URL + "/information/deleteUserFeed.action";
					            httpUtils.send(HttpMethod.POST, deleteUrl, param, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										ToastUtil.showToast(FamilyActivity.this, getString(R.string.network_error));
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
									}

									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										list.remove(deleteFeed);
										adapter.notifyDataSetChanged();
									}
								});
								// The armed state is cleared when the request is sent rather than
								// when it answers, so no row remains armed whatever the outcome.
								lastView = null;
								lastPosition = -1;
							}else {
								holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
							}
						}else if (lastView != null && !lastView.equals(convert_view)) {
							ViewHolder holder = (ViewHolder) lastView.getTag();
							holder.tv_delete.setTextColor(Color.parseColor("#999999"));
							list.get(lastPosition).setChecked(false);
							
							ViewHolder hold = (ViewHolder) convert_view.getTag();
							hold.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
							list.get(position).setChecked(true);
							lastView = convert_view;
							lastPosition = position;
						}
					}
				break;
			// Greys the armed row's delete text, unchecks its entry and records the tapped row in
			// lastView and lastPosition; with nothing armed it does nothing.
			case RESTORE:
				if(lastView != null)
				{
					ViewHolder holder = (ViewHolder) lastView.getTag();
					holder.tv_delete.setTextColor(Color.parseColor("#999999"));
					list.get(lastPosition).setChecked(false);
					lastView = convert_view;
					lastPosition = position;
				}
				break;
			case FAILURE:
				ToastUtil.showToast(FamilyActivity.this, getString(R.string.network_error));
				break;
			// Sent by getFamilyNews when a page request is skipped as a repeat, so the loading
			// indicator still stops.
			case FINISH_REFRESH:
				listview_refresh.onRefreshComplete();//刷新完毕
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 下拉刷新
	 */
	private void pullDownToRefresh() {
	    // The list is in Mode.BOTH, so this fires for pulls at either end; a pull from the top, or
	    // any pull before the end has been reached, reloads everything and stamps the last-updated
	    // label, while a pull from the bottom after reaching the end loads the next page.
	    listview_refresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	                if (!isLast || refreshView.getCurrentMode() == Mode.PULL_FROM_START){
	                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                    		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);// 显示最后更新的时间
	                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 显示最后更新的时间
	                    getFamilyNews(PULL_TO_REFRESH);
	                }else{
	                	getFamilyNews(PULL_UP_REFRESH);
                }
            }
	           
	    });
	}
	/**
	 * 上拉加载
	 */
	private void pullUpToLoading() {
	    // Reaching the last row loads the next page without a pull gesture and marks isLast, which
	    // changes how later pulls are routed.
	    listview_refresh.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
	            @Override
	            public void onLastItemVisible() {
	            	isLast = true;
	                getFamilyNews(PULL_UP_REFRESH);
	            }
	    });
	}

	/**
	 * Feed ids already sent as paging cursors since the last full reload; getFamilyNews skips a
	 * page whose cursor is already here, and a successful full reload clears it.
	 */
	private List<String> idList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		MyApplication.getApplication().addActivity(this);
		// Inflated without a parent; it only joins the list when getJsonMessageMethod adds it as a
		// header.
		headerView=LayoutInflater.from(this).inflate(R.layout.message_size, null);
		imgView_detial=(ImageView) headerView.findViewById(R.id.imgView_detial);
		headerView.setOnClickListener(this);
		txt_count=(TextView) headerView.findViewById(R.id.txt_shu);
		MyApplication.getApplication().addActivity(this);
		httpUtils=new HttpUtils(); 
		bitmapUtils=new BitmapUtils(this);
		params=new RequestParams();
		//获取屏幕宽度
		screenWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		setting = new Setting(FamilyActivity.this);
		img_back=(ImageButton) findViewById(R.id.img_back);
		img_search=(ImageButton) findViewById(R.id.img_search);
		img_rockets = (ImageView) findViewById(R.id.img_rockets);
		img_jia=(ImageView) findViewById(R.id.img_jia);
		rlyt_title=(RelativeLayout) findViewById(R.id.rlyt_title);
		rlyt_share_bg=(RelativeLayout) findViewById(R.id.rlyt_share_bg);
		rlyt_qq=(RelativeLayout) findViewById(R.id.rlyt_qq);
		rlyt_wechat=(RelativeLayout) findViewById(R.id.rlyt_wechat);
		// Drawable alpha runs from 0 to 255, so 100 leaves the title and share backgrounds partly
		// transparent.
		rlyt_title.getBackground().setAlpha(100);
		rlyt_share_bg.getBackground().setAlpha(100);
		img_back.setOnClickListener(this);
		img_search.setOnClickListener(this);
		img_rockets.setOnClickListener(this);
		img_jia.setOnClickListener(this);
		rlyt_qq.setOnClickListener(this);
		rlyt_wechat.setOnClickListener(this);
		listview_refresh=(PullToRefreshListView) findViewById(R.id.listview_refresh);
		//读取SP缓存的数据
		String result = SPUtil.getString(FamilyActivity.this, "responseInfo_"+setting.getLoginInfo().getPhone(), "");
		if(!TextUtils.isEmpty(result))
		{
			try{			
				list = JSON.parseArray(result, AllFamilyUserFeed.class);
				if(list.size() > 0 && list != null)
				{					
					msg = Message.obtain();
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				}
			}catch (Exception e){}
		}
		listview = listview_refresh.getRefreshableView();
		// BOTH enables pulling from the top and from the bottom; pullDownToRefresh tells the two
		// apart by the current mode.
		listview_refresh.setMode(Mode.BOTH);		
		//加载数据
        getFamilyNews(REFRESH_UPDATE);
		//动态更新的广播
		IntentFilter filter = new IntentFilter(action);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "refresh" extra reads as -1 and is treated like a new post, reloading
				// the whole list.
				int refresh = intent.getIntExtra("refresh", -1);
				if(refresh == 0)
				{
					int location = intent.getIntExtra("location", -1);
					if(location != -1)
					{
						AllFamilyUserFeed feed = (AllFamilyUserFeed) intent.getSerializableExtra("feed");
						// The index comes from the sender, and the entry is replaced in place
						// without a reload.
						list.set(location, feed);
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}					
				}else 
				     {
					   //发布
					   getFamilyNews(REFRESH_UPDATE);
				    }
			}
		};
		registerReceiver(broadcastReceiver, filter);
		//消息推送的广播
		IntentFilter filter_family = new IntentFilter("con.qinqingbao.FAMILYREMIND");
		broadcastReceiver_family = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String messageCount = intent.getStringExtra("messageCount");
				/*含有add的推送不显示角标*/
				if(messageCount != null && !messageCount.contains("add") && Integer.parseInt(messageCount)>0){
					getJsonMessageMethod(messageCount);
				}
			}
		};
		registerReceiver(broadcastReceiver_family, filter_family);
		//启动时携带的消息数量
		Intent intent = getIntent();
        String messageCount = intent.getStringExtra("messageCount");
        if(messageCount != null && !messageCount.contains("add") && Integer.parseInt(messageCount)>0){
        	getJsonMessageMethod(messageCount);
        }
	}
	@Override
	public void onClick(View v) {
		// Header clicks are matched by reference after the switch because no case here matches
		// them by id.
		switch (v.getId()) {
		//返回
		case R.id.img_back:
			onBackPressed();
			break;
		//搜索
		case R.id.img_search:
			Intent intent = new Intent(FamilyActivity.this,SearchNewsActivity.class);
			startActivity(intent);
			break;
		//加号
		case R.id.img_jia:
			 Intent intent1 = new Intent(FamilyActivity.this, PublishNewsActivity.class);
			 startActivity(intent1);
			break;
        //微信
		case R.id.rlyt_wechat:
			// Uses the feed stored when a row's share text was tapped; the callback hides the
			// share overlay whatever result code it receives.
			ShareUtils.IMageToWechatMoments(this, shareFeed.getNickname(), shareFeed.getContent(), "", shareImageUrl(), null, 3, new ICallback() {
				
				@Override
				public void backResult(int arg0, String arg1) {
					rlyt_title.setVisibility(View.GONE);
					rlyt_share_bg.setVisibility(View.GONE);
				}
			});
			break;
		//QQ空间
		case R.id.rlyt_qq:
			ShareUtils.ShareToQzone(this, shareFeed.getNickname(), shareFeed.getContent(), "", shareImageUrl(), "", new ICallback() {
				
				@Override
				public void backResult(int arg0, String arg1) {
					rlyt_title.setVisibility(View.GONE);
					rlyt_share_bg.setVisibility(View.GONE);
				}
			});
			break;
		//消息推送条
		case R.id.imgView_detial:
			// Removing the header and resetting flag lets the next push re-attach it.
			listview.removeHeaderView(headerView);
			flag=true;
			Intent messIntent=new Intent(FamilyActivity.this,MessageActivity.class);
			startActivity(messIntent);
			break;
		
		}
		if (v==headerView) {
			listview.removeHeaderView(headerView);
			flag=true;
			Intent messIntent=new Intent(FamilyActivity.this,MessageActivity.class);
			startActivity(messIntent);
		}
	}
	//要分享的动态的第一张图片
	private String shareImageUrl() {
		// Returns the first attachment's resource URL prefixed with BASE_DOWNLOAD_URL, or "" when
		// the feed has no attachments.
		List<AllUserFeedAttach> attachs = JSON.parseArray(shareFeed.getUserFeedAttach(), AllUserFeedAttach.class);
		return attachs == null || attachs.isEmpty() ? "" : Setting.BASE_DOWNLOAD_URL + attachs.get(0).getResourceUrl();
	}
	//消息推送条的角标显示
	public void getJsonMessageMethod(String messageCount) {
		// Only the first call after the header was removed attaches it; every call updates the
		// count text.
		if (flag) {
			listview.addHeaderView(headerView);
			txt_count.setText(messageCount);
			flag=false;
		}
		txt_count.setText(messageCount);
	}
	
	/*判断点赞的图片是否被选中*/
	private void setStarState(int position ,int page ,ImageView img){
		// A page of -1 marks a feed without images, where any praise by the current user counts;
		// for a page index the praise must also carry that page's attachment id. Example: page 1
		// whose attachment id is 42 shows praise_sure only if some praise has attachId 42 and the
		// current user's id.
		List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
		try{
			// If parsing throws, the empty list set above is kept for attachs and praiseList.
			attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
		}catch(Exception e){}
		List<FeedPraise> praiseList = new ArrayList<FeedPraise>();
		try{
			praiseList = JSON.parseArray(list.get(position).getFeedPraise(), FeedPraise.class);
		}catch(Exception e){}
		if (praiseList!=null) {
			if(page != -1)
			{
				for (int i = 0; i < praiseList.size(); i++) {				
					if (attachs.get(page).getAttachId()==praiseList.get(i).getAttachId()&&praiseList.get(i).getUserId()==setting.getLoginInfo().getId()) {
						img.setImageResource(R.drawable.praise_sure);
						img.setSelected(true);
						return;
					}
				}
			}else {
				for (int i = 0; i < praiseList.size(); i++) {
					if(praiseList.get(i).getUserId()==setting.getLoginInfo().getId())
					{
						img.setImageResource(R.drawable.praise_sure);
						img.setSelected(true);
						return;
					}
				}
			}			
		}
		// Reached when no praise matches or the praise JSON parsed to null.
		img.setImageResource(R.drawable.praise_cancel);
		img.setSelected(false);
	}
	
	/**
	 * 判断是否收藏：收藏的ID
	 */
	public void setCollectionState(int position,ImageView img){
		// A favid of 0 means not favourited; collection sets it to 1 after a successful add.
		int favid = list.get(position).getFavid();
		if (favid == 0) {
			img.setSelected(false);
			img.setImageResource(R.drawable.collection_cancel);
		} else {
			img.setSelected(true);
			img.setImageResource(R.drawable.collection_sure);
		}
	}

	/*对赞的图片设置选中或取消功能*/
	private void onPraiseClick(int position,ImageView img,TextView tv,int page)
	{
		// The selected state is flipped before the request is sent, and praise flips it back on
		// failure. Feeds with images like the attachment on the current page with resType "2";
		// feeds without images send attachId "0" and resType "1". The feed owner's id goes out as
		// newUserId.
		String tag = "";
		List<AllUserFeedAttach> attachs = null;
		try{
			attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
		}catch(Exception e){}
		if(attachs != null && attachs.size() !=0)
		{
			if(img.isSelected())
			{
				tag = "remove";
				img.setSelected(false);
				praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), 
		        		attachs.get(page).getAttachId()+"", "2", tag, list.get(position).getUserId()+"",img,position,tv);	
			}else
			     {
				    tag = "add";
				    img.setSelected(true);
				    //点赞
			        praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), 
				    		attachs.get(page).getAttachId()+"", "2", tag, list.get(position).getUserId()+"",img,position,tv);
	             }
		}else 
		    {
			    if(img.isSelected())
			    {
			    	tag = "remove";
			    	img.setSelected(false);
			    	praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), 
				    		"0", "1", tag, list.get(position).getUserId()+"",img,position,tv);	
			    }else
			         {
				          tag = "add";
				          img.setSelected(true);
				          //点赞
				          praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), 
				    		"0", "1", tag, list.get(position).getUserId()+"",img,position,tv);
	                 }
		    }
	}
	
	/**
	 *点赞
	 * */
	public void praise(String userId,String feedId,String attachId,String resType,String tag
			,String newUserId,final ImageView img,final int position,final TextView tv)
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);//0表示该条动态的赞，>0表示单张图片赞数
		params.addQueryStringParameter("resType", resType);//1表示动态，2表示图片
		params.addQueryStringParameter("tag", tag);//备注，用于记录是加赞或减赞
		params.addQueryStringParameter("newUserId", newUserId);//动态所属用户ID
		
		// Each like request uses its own HttpUtils instance, separate from the shared one used for
		// the feed.
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, praiseUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only the selected state is reverted; the image and count were left unchanged
				// because they are updated only on success.
				img.setSelected(!img.isSelected());
				praiseClickable = true;
			}
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {			
			}

			@Override
			public void onStart() {		
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				//更新数据
				updateData(position);
				//设置UI
				int count = Integer.parseInt(tv.getText()+"");
				if(img.isSelected())
				{
					img.setImageResource(R.drawable.praise_sure);
					tv.setText((count + 1) + "");//赞+1
				}else {
					img.setImageResource(R.drawable.praise_cancel);
					if(count < 1)
					{
						count = 1;
					}
					tv.setText((count - 1) + "");//赞-1
				}
				praiseClickable = true;
			}			
		});		
	}
	
	/*设置收藏按钮的选中或取消功能*/
	private void onCollectionClick(final int position,final ImageView img)
	{
		String tag = "";
        // A selected image means the feed is favourited, so the tap removes it; otherwise it adds
        // it.
        if(img.isSelected())
        {
        	tag = "remove";
        	collection(String.valueOf(setting.getLoginInfo().getId()),
        			String.valueOf(list.get(position).getFeedId()), img, tag, position);
        }else
             {
	            tag = "add";
	            collection(String.valueOf(setting.getLoginInfo().getId()),
	            			String.valueOf(list.get(position).getFeedId()), img, tag, position);
             }
	}
	
	/**
	 *收藏
	 * */
	public void collection(String userId,String feedId, final ImageView img, String tag,final int position)
	{	
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("feedId", feedId);
		// HttpHelper reports 1 for success, 0 for a server refusal and 2 for a network error;
		// favid and the image change only on 1, and collectionClickable is restored on every
		// response.
		HttpHelper helper = new HttpHelper(FamilyActivity.this);
		if(tag.equals("remove"))
		{
			helper.delUserFavorite(params, new StateListener() {
				@Override
				public void onResponse(int flag) {
					if(flag == 1)
					{
						list.get(position).setFavid(0);//取消收藏
						img.setSelected(false);
						img.setImageResource(R.drawable.collection_cancel);
					}else
					    {
						   if(flag == 0)
						   {
							   ToastUtil.showToast(FamilyActivity.this, "取消收藏失败");
						   }else if(flag == 2)
						   {
							   ToastUtil.showToast(FamilyActivity.this, getString(R.string.network_error));
						   }
					    }
					collectionClickable = true;
	            }
			});
		}else
		     {
			    helper.addUserFavorite(params, new StateListener() {
					
					@Override
					public void onResponse(int flag) {
						if(flag == 1)
						{
							list.get(position).setFavid(1);//已收藏
							img.setSelected(true);
							img.setImageResource(R.drawable.collection_sure);
						}else
						    {
							   if(flag == 0)
							   {
								   ToastUtil.showToast(FamilyActivity.this, "收藏失败");
							   }else if(flag == 2)
							   {
								   ToastUtil.showToast(FamilyActivity.this, getString(R.string.network_error));
							   }
						    }
						collectionClickable = true;
		               }
				});
		     }		
	}
	
	//更新数据
    private void updateData(final int position){
		// Replaces the entry at position with the freshly fetched feed but does not notify the
		// adapter, so the row shows it at its next bind; a parse failure keeps the old entry.
		String uploadHost=Setting.BASE_URL+"/information/findUserFeedById.action";
		RequestParams params=new RequestParams();
	    params.addQueryStringParameter("feedId", list.get(position).getFeedId()+"");
	    params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+"");
		HttpUtilsRequest.getJsonStringMethod(params, uploadHost, new HttpUtilsRequestCallback() {	
			@Override
			public void httpUtilsRequestCallback(int state, String json) {
				try{
				   AllFamilyUserFeed feed = JSON.parseObject(json, AllFamilyUserFeed.class);
				   list.set(position, feed);
				}catch(Exception e){}
			}
		});
	}
	
	/*添加标签*/
	public void AddTag(FrameLayout ll,String content,int left,int top,String labelType){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// Tags whose left offset lies in the left half of the screen use the tag layout, the
		// others use tag_another.
		if(left<screenWidth/2){
			view = mInflater.inflate(R.layout.tag,null);
		}else {
			view = mInflater.inflate(R.layout.tag_another,null);
		}
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.tag_layout);
		TextView text = (TextView) view.findViewById(R.id.tv_tag_msg);
		text.setText(content);
		ImageView iv_tag_front = (ImageView) view.findViewById(R.id.iv_tag_front);
		// labelType "1", "2" or "3" picks the animation for the tag marker; other values keep the
		// drawable from the layout.
		if("1".equals(labelType)){
				iv_tag_front.setImageResource(R.anim.animation_tag_front0);
		}else if("2".equals(labelType)){
				iv_tag_front.setImageResource(R.anim.animation_tag_front);
		}else if("3".equals(labelType)){
				iv_tag_front.setImageResource(R.anim.animation_tag_front1);
		}
		AnimationDrawable animationDrawable_image_showdown = (AnimationDrawable) iv_tag_front.getDrawable();
		animationDrawable_image_showdown.start();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Stored offsets are scaled by 0.7 before use; a tag at left 400, top 200 gets margins of
		// 280 and 140.
		layoutParams.leftMargin=(int)(left*0.7);
		layoutParams.topMargin=(int)(top*0.7);
		ll.addView(layout, layoutParams);
	}
	
	/**
	 * Builds a fresh params object on each call; paging sends the last loaded feed's id as the
	 * cursor with tag "D", while any other refresh type sends feedId 0 and tag 0 to fetch from the
	 * start.
	 */
	private void getFamilyNews(final int refreshType){
		params = new RequestParams();
		params.addBodyParameter("userId", setting.getLoginInfo().getId()+"");
		if(refreshType == PULL_UP_REFRESH){
			// adapter.getCount() equals list.size(), so this is the last entry; paging is only
			// reachable through listeners installed after the adapter exists. Example: 20 loaded
			// feeds whose last id is 315 send feedId=315, and a second page request with cursor
			// 315 before the list grows is skipped.
			int number = adapter.getCount()-1;
			String lastFeedId = list.get(number).getFeedId()+"";
			if(idList.contains(lastFeedId)){
				msg = Message.obtain();
				msg.what=FINISH_REFRESH;
				handler.sendMessage(msg);
				return;
			}
			idList.add(lastFeedId);
			params.addBodyParameter("feedId", lastFeedId);
			params.addBodyParameter("tag", "D");
		}else{
			params.addBodyParameter("feedId", 0+"");
			params.addBodyParameter("tag", 0+"");
		}
		httpUtils.send(HttpMethod.POST, userFeedUrl, params, new RequestCallBack<String>() {

			@Override
			public void onCancelled() {
				if(refreshType == PULL_TO_REFRESH||refreshType == PULL_UP_REFRESH){
					listview_refresh.onRefreshComplete();//刷新完毕
				}
				msg = Message.obtain();
				msg.what = FAILURE;
				handler.sendMessage(msg);
				super.onCancelled();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(refreshType == PULL_TO_REFRESH||refreshType == PULL_UP_REFRESH){
					listview_refresh.onRefreshComplete();//刷新完毕
				}
				msg = Message.obtain();
				msg.what = FAILURE;
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Any of the empty-looking answers ("", "[]", "[\"\"]", "\"\"") only stops the
				// refresh indicator and keeps the current list and cache.
				if(arg0 == null ||"[]".equals(arg0.result)||"".equals(arg0.result)||"[\"\"]".equals(arg0.result)||"\"\"".equals(arg0.result)){
					if(refreshType == PULL_TO_REFRESH||refreshType == PULL_UP_REFRESH){
						listview_refresh.onRefreshComplete();//刷新完毕
					}
					return;
				}
				// A page is appended to the existing list and is not written to the cache.
				if(refreshType == PULL_UP_REFRESH){
					try{
						//把集合取出放在原来集合的后面显示
						List<AllFamilyUserFeed> moreList = JSON.parseArray(arg0.result, AllFamilyUserFeed.class);
						if(moreList != null && moreList.size()>0){
							list.addAll(moreList);
							adapter.notifyDataSetChanged();
						}
						listview_refresh.onRefreshComplete();//刷新完毕
					} catch (Exception e) {}
					return;
				}
				/*SP保存数据*/
				SPUtil.putString(FamilyActivity.this, "responseInfo_"+setting.getLoginInfo().getPhone(), arg0.result);
				try{
					list = JSON.parseArray(arg0.result, AllFamilyUserFeed.class);
					// Clearing the cursor record lets paging restart after a full reload.
					idList.clear();
					// REFRESH_UPDATE goes through the handler so the first load can create the
					// adapter; a pull-to-refresh already has one and is notified directly.
					if(list.size() > 0 && list != null && refreshType == REFRESH_UPDATE)
					{
						msg = Message.obtain();
						msg.what = SUCCESS;
						handler.sendMessage(msg);
					}else if(refreshType == PULL_TO_REFRESH){		
						adapter.notifyDataSetChanged();
						listview_refresh.onRefreshComplete();//刷新完毕
					}
				}catch (Exception e){}
			}
		});
	}
	//计算发布时间的显示文字
	private String getPublishTimes(String date_current,String date_publish) {
		// Both arguments use the yyyy-MM-dd HH:mm:ss pattern; each is turned into a Julian day
		// number in the default time zone (the offset is divided by 1000 because getJulianDay
		// takes seconds), and days is publish minus current. Example: a post two days back gives
		// -2 and the matching label, the same day gives its HH:mm time, and four or more days back
		// give the yyyy-MM-dd date.
		String showTime = "";
		SimpleDateFormat formatter_all = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");
		int startDay = 0;
		int currentDay = 0;
		try {
			long publishMillis = formatter_all.parse(date_publish).getTime();
			long currentMillis = formatter_all.parse(date_current).getTime();
			startDay = Time.getJulianDay(publishMillis, TimeZone.getDefault().getOffset(publishMillis) / 1000);
			currentDay = Time.getJulianDay(currentMillis, TimeZone.getDefault().getOffset(currentMillis) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing failed, both days stay 0, the same-day branch runs, its parse fails again and
		// "" is returned.
		int days = startDay - currentDay;
		if(days == 1){
			showTime = "明天";
		}else if(days == 0){
			try {
				showTime = formatter_hs.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(days == -1){
			showTime = "昨天";
		}else if(days ==-2){
			showTime = "前天";
		}else if(days ==-3){
			showTime = "三天前";
		}else {
			try {
				showTime = formatter_ymd.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return showTime;
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are removed here, and a playing voice clip is
		// released.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if(broadcastReceiver_family !=null){
			unregisterReceiver(broadcastReceiver_family);
			broadcastReceiver_family = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	
	//语音文件的本地路径，须位于语音目录之内
	private File getVoiceFile(String resUrl) {
		// The resolved path must stay inside the voice directory: a resUrl such as "../x"
		// canonicalizes outside it and yields null. The separator appended to baseDir stops a
		// sibling directory whose name merely starts the same from passing; an IOException also
		// yields null.
		String basePath = ImageFactoryUtil.getSDCardPath()+ "/norvolor/MicroMsg/voice/file/";
		File file = new File(basePath + resUrl);
		try {
			String baseDir = new File(basePath).getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(baseDir)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	//判断网络是否可用
	public boolean isNetworkConnected() {
		// A connection that is still being established also counts as available.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	private class MyListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// getItem and getItemId below return placeholders; rows are looked up in list by
			// position.
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The holder is stored in the row's tag and reused with recycled views, but its view
			// references and listeners are set again on every bind.
			ViewHolder holder = null;
			//前台显示
			if(convertView == null){
				holder = new ViewHolder();
	            convertView = View.inflate(FamilyActivity.this, R.layout.item_family_listview, null);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final View convert_view = convertView;
			final ViewHolder holder1 = holder;
			// Root and delete taps go through the handler as RESTORE and DELETE with the row view
			// and position; the other cases act directly.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ll_root:
						Message msg = Message.obtain();
						msg.what = RESTORE;
						msg.obj = convert_view;
						msg.arg1 = position;
						handler.sendMessage(msg);
						break;
					case R.id.img_user_photo:
						Intent intent = new Intent();
						/*点击自己的头像跳转到个人信息界面**/
						if(list.get(position).getUserId() != setting.getLoginInfo().getId()){
							intent.setClass(FamilyActivity.this, FriendInfoActivity.class);
							intent.putExtra("userId", list.get(position).getUserId());
						}else {
							intent.setClass(FamilyActivity.this, PersonInfoActivity.class);
						}
						startActivity(intent);
						break;
					case R.id.tv_delete:
						Message msg1 = Message.obtain();
						msg1.what = DELETE;
						msg1.obj = convert_view;
						msg1.arg1 = position;
						handler.sendMessage(msg1);
						break;
					case R.id.tv_share:
						shareFeed = list.get(position);
						rlyt_title.setVisibility(View.VISIBLE);
						rlyt_share_bg.setVisibility(View.VISIBLE);
						break;
					//赞
					case R.id.rl_praise:
						if(praiseClickable)
						{
							praiseClickable = false;
							// Passes the pager's current page so a like on an image feed targets
							// the image being shown; onPraiseClick ignores the page for feeds
							// without images.
							onPraiseClick(position,holder1.img_praise,holder1.tv_praise_count,holder1.viewpager_photo.getCurrentItem());	
						}				
						break;
					//评论
					case R.id.rl_comments:
						Intent intent3 = new Intent();
						// The current image index is passed so CommentActivity can show the same
						// image.
						intent3.putExtra("item", holder1.viewpager_photo.getCurrentItem());
						intent3.putExtra("feed", list.get(position));
						intent3.putExtra("position_feed", position);
						intent3.setClass(FamilyActivity.this, CommentActivity.class);
						startActivity(intent3);
						break;
					//收藏
					case R.id.rl_collection:
						if(collectionClickable)
						{
							collectionClickable = false;
							onCollectionClick(position,holder1.img_collection);
						}					
						break;
					}				
				}
			};
			holder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
			holder.img_user_photo.setOnClickListener(listener);
			holder.img_praise = (ImageView) convertView.findViewById(R.id.img_praise);
			holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
			holder.img_collection = (ImageView) convertView.findViewById(R.id.img_collection);
			holder.rl_viewpager = (RelativeLayout) convertView.findViewById(R.id.rl_viewpager);
			holder.ll_count = (LinearLayout) convertView.findViewById(R.id.ll_count);
			holder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
			holder.ll_labels = (AutoWrapLinearLayout) convertView.findViewById(R.id.ll_labels);
			holder.rl_praise = (RelativeLayout) convertView.findViewById(R.id.rl_praise);
			holder.rl_praise.setOnClickListener(listener);
			holder.rl_comments = (RelativeLayout) convertView.findViewById(R.id.rl_comments);
			holder.rl_comments.setOnClickListener(listener);
			holder.rl_collection = (RelativeLayout) convertView.findViewById(R.id.rl_collection);
			holder.rl_labels = (RelativeLayout) convertView.findViewById(R.id.rl_labels);
			holder.rl_collection.setOnClickListener(listener);
			holder.viewpager_photo = (ViewPager) convertView.findViewById(R.id.viewpager_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.view_line = convertView.findViewById(R.id.view_line);
            holder.tv_share.setOnClickListener(listener);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tv_delete.setOnClickListener(listener);
			holder.txt_pre = (TextView) convertView.findViewById(R.id.txt_pre);
			holder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
			holder.txt_next = (TextView) convertView.findViewById(R.id.txt_next);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_praise_count = (TextView) convertView.findViewById(R.id.tv_praise_count);
			holder.tv_comments_count = (TextView) convertView.findViewById(R.id.tv_comments_count);
			//加载头像
			if(!TextUtils.isEmpty(list.get(position).getPhoto())){
				// The avatar request asks the download endpoint for a 150-wide image.
				bitmapUtils.display(holder.img_user_photo, Setting.BASE_DOWNLOAD_URL
						+ "/"+ list.get(position).getPhoto()+"&width="+"150"+"&fileType="+"image");		
			}
			//昵称
			holder.tv_name.setText(list.get(position).getNickname());
			/*将表情在字符串中对应的文字替换成资源文件中对应的Id*/
			String content = list.get(position).getContent();
			// Walks the text for [name] tokens: the text before each token is appended, the name
			// without brackets and colons is looked up as an R.drawable field by reflection, a hit
			// is appended as an image span through imageGetter, and a miss appends the token as
			// plain text. Example: "hi[smile]there" appends "hi", then the smile image if such a
			// drawable exists, then "there".
			if(!TextUtils.isEmpty(content)){
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText("");
				int len =0;
				int start = 0,end = 0;
				while(len < content.length()){
					if(content.indexOf("[", start) != -1 && content.indexOf("]", content.indexOf("[", start)) != -1){
						start = content.indexOf("[", start);
						end = content.indexOf("]", start);
						String key = content.substring(start, end+1);
						if(!key.equals("")){
							String check = key.substring(1, key.length()-1).replace(":", "");
							Field f;
							try {
								// After the first token, len holds the previous "]" index, hence
								// len+1 as the start of the next plain segment.
								holder.tv_content.append(content.substring(len==0?0:len+1, start));
								f = R.drawable.class.getDeclaredField(check);
								int i = f.getInt(R.drawable.class);
								holder.tv_content.append(Html.fromHtml("<img src='"+i+"'/>", imageGetter, null));
							}
							 catch (SecurityException e) {
								 e.printStackTrace();
							} catch (NoSuchFieldException e) {
								holder.tv_content.append(key);
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {}
						}
						start = end;
						len = end;
						end = end+1;
						continue;
					}
					// With no further complete token, len simply advances one character at a time
					// until the loop ends.
					start++;
					end++;
					len = end;
				}
				// Appends everything after the last "]"; with no brackets, lastIndexOf returns -1
				// and the whole text is appended here.
				holder.tv_content.append(content.substring(content.lastIndexOf("]")+1, content.length()));
			}else {
				holder.tv_content.setVisibility(View.GONE);
			}				
			holder.tv_comments_count.setText(list.get(position).getCommentCount()+"");
			holder.tv_praise_count.setText(list.get(position).getPraiseCount()+"");
			//设置发布时间，时间为空则不解析
			String strTime = list.get(position).getAddTime();
			if(!TextUtils.isEmpty(strTime)){
				// The current time is formatted with the same pattern so getPublishTimes can parse
				// both strings alike.
				SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date=sDateFormat.format(new Date());				
				holder.tv_release_time.setText(getPublishTimes(date,strTime.trim()));
			}
			//语音
			if(TextUtils.isEmpty(list.get(position).getUserFeedAttachVoice())){
				holder.ll_voice.setVisibility(View.GONE);
			}else {
				// Only the first voice attachment is shown and played.
				feedAttachVoices = JSON.parseArray(list.get(position).getUserFeedAttachVoice(), UserFeedAttachVoice.class);
				holder.ll_voice.setVisibility(View.VISIBLE);
				final String resUrl = feedAttachVoices.get(0).getResourceUrl();
				holder.tv_voice_time.setText(String.valueOf(feedAttachVoices.get(0).getVoiceduration())+"''");
				holder.ll_voice.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Any existing player, even one started from another row, is stopped and
						// released, and this tap ends without starting playback.
						if (player != null) {
							try {
								player.stop();
								player.release();
								player = null;
								holder1.img_voice.setImageResource(R.drawable.voice_blue);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						} else {
							// A path that resolves outside the voice directory leaves the tap
							// without effect.
							File file = getVoiceFile(resUrl);
							if (file == null) {
								return;
							}
							if(player !=null){
								player.stop();
								player.reset();
								player.release();
								player = null;
							}
							if(animationDrawable !=null){
								animationDrawable.stop();
								animationDrawable = null;
							}
							// The player and the animation are set up before the file check so the
							// download callback can start the same field's player once the file
							// arrives.
							player = new MediaPlayer();
							holder1.img_voice.setImageResource(R.anim.voice_animation);									
							animationDrawable = (AnimationDrawable) holder1.img_voice.getDrawable();
							if (file.exists()) {
								try {
									player.setDataSource(file.getAbsolutePath());
									player.prepare();
									player.start();	
									animationDrawable.start();
									player.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											holder1.img_voice.setImageResource(R.drawable.voice_blue);
											animationDrawable.stop();
											player.release();
											player = null;
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// A file missing on disk is downloaded to the path checked above,
								// so later taps can play it from disk.
								httpUtils.download(
										downloadUrl + resUrl,
										file.getPath(),
										true,false,
										new RequestCallBack<File>() {
											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
											}

											@Override
											public void onLoading(long total,long current,boolean isUploading) {
												
											}

											@Override
											public void onStart() {
												
											}

											@Override
											public void onSuccess(ResponseInfo<File> arg0) {
												try {
													// Uses whatever player the field holds when the
													// download finishes.
													player.setDataSource(arg0.result.getAbsolutePath());
													player.prepare();
													player.start();
													animationDrawable.start();
													player.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
															holder1.img_voice.setImageResource(R.drawable.voice_blue);
															animationDrawable.stop();
															player.stop();
															player.release();
															player = null;
														}
													});
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
								});
							}
						}
					}
				});
			}
			//标签
			if(TextUtils.isEmpty(list.get(position).getFeedLabel())){
				holder.rl_labels.setVisibility(View.GONE);
			}else{
				List<FeedLabel> feedLabels = new ArrayList<FeedLabel>();
				feedLabels = JSON.parseArray(list.get(position).getFeedLabel(), FeedLabel.class);
				holder.rl_labels.setVisibility(View.VISIBLE);
				// Recycled rows keep their old label views, so they are removed before the labels
				// are rebuilt at the screen width minus 40dp.
				holder.ll_labels.removeAllViews();
				holder.ll_labels.setLayoutWidth(screenWidth-DensityUtil.dip2px(FamilyActivity.this, 40));
				for (int i = 0; i < feedLabels.size(); i++) {
					String tag = feedLabels.get(i).getLabelName();
					TextView tv = (TextView) getLayoutInflater().inflate(R.layout.txt_label,holder.ll_labels, false);
					tv.setText(tag);
					holder.ll_labels.addView(tv);
				}
			}
			// Delete shows only on the current user's own feeds, and its colour comes from the
			// entry's checked flag so recycled rows show their own armed state.
			if(list.get(position).getUserId() == setting.getLoginInfo().getId()){
				holder.tv_delete.setVisibility(View.VISIBLE);
				if(!list.get(position).isChecked()){
					holder.tv_delete.setTextColor(Color.parseColor("#999999"));
				}else {
					holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
				}
				holder.ll_root.setOnClickListener(listener);
				holder.tv_delete.setOnClickListener(listener);
			}else {
				holder.tv_delete.setVisibility(View.GONE);
			}
			List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
			List<LabelBean> labels = new ArrayList<LabelBean>();
			// If the attachment JSON fails to parse, labels keeps its empty initial list; if only
			// the label JSON fails, the attachments are still used.
			try{
				attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
				labels = JSON.parseArray(list.get(position).getPictureLabel(), LabelBean.class);
			}catch(Exception e){}
			if(attachs != null && attachs.size() != 0){
				//判断赞的图片是否选中
				setStarState(position,0,holder.img_praise);
				holder.rl_viewpager.setVisibility(View.VISIBLE);
				//判断如果是只有一张图片就隐藏张数显示
				if(attachs.size()==1){
					holder.ll_count.setVisibility(View.INVISIBLE);
				}else {
					holder.ll_count.setVisibility(View.VISIBLE);
					holder.txt_pre.setText("1");
					holder.txt_next.setText(attachs.size()+"");
				}				
				MyPagerAdapter pagerAdapter = new MyPagerAdapter(attachs,labels,position);
				holder.viewpager_photo.setAdapter(pagerAdapter);
				holder.viewpager_photo.setOnPageChangeListener(new OnPageChangeListener() {					
					@Override
					public void onPageSelected(int page) {
						// Page changes update the index text and the like icon for the newly shown
						// image.
						holder1.txt_pre.setText((page+1)+"");
						setStarState(position,page,holder1.img_praise);
					}					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}					
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
			}else {
				// Without images the like icon reflects the feed as a whole.
				setStarState(position,-1,holder.img_praise);
				holder.rl_viewpager.setVisibility(View.GONE);
			}
			//判断是否收藏
			setCollectionState(position,holder.img_collection);
			return convertView;
		}		
	}
	/*实现适配器 */
	private class MyPagerAdapter extends PagerAdapter{
		/**
		 * Holds one feed's attachments, its picture labels and its index in list, which the page
		 * click passes on to PictureActivity.
		 */
		private List<AllUserFeedAttach> attachlist;
		private List<LabelBean> labels;
		private int position_feed;
		public MyPagerAdapter(List<AllUserFeedAttach> list,List<LabelBean> labels,int position_feed){
			attachlist = list;
			this.labels = labels;
			this.position_feed = position_feed;
		}
		@Override
		public int getCount() {
			return attachlist.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// suffices.
			return arg0 == arg1;
		}		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page is 250dp tall and its width follows the image's aspect ratio, capped at the
			// screen width; the four branches cover every size combination. Example with a
			// 1080-pixel screen and a 750-pixel height: a 600x1200 image gets 750*600/1200 = 375,
			// a 2000x500 image gets 1080, and a 500x500 image has ratio 1 below 1080/750 and gets
			// 750.
			int imageWidth = attachlist.get(position).getPwidth();
			int imageHeight = attachlist.get(position).getPheight();
			int height = DensityUtil.dip2px(FamilyActivity.this, 250);//适配图片最高为250dp
			int width = 0;
			View view = View.inflate(FamilyActivity.this, R.layout.imageview, null);
			ImageView image_photo = (ImageView) view.findViewById(R.id.image_photo);
			FrameLayout ll_image_photo = (FrameLayout) view.findViewById(R.id.ll_image_photo);
			if(imageHeight > height && imageWidth < screenWidth ){//原图宽小于屏幕宽高大于250dp，以原图高为准
				width = height*imageWidth/imageHeight;
				image_photo.getLayoutParams().width = height*imageWidth/imageHeight;
			}else if(imageHeight <= height && imageWidth <= screenWidth){
				/*比较原图比例和控件比例的大小*/
				if(((double)imageWidth/imageHeight) >= ((double)screenWidth/height)){//如果原图比例大于控件比例
					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;//以原图宽为准
				}else {//如果原图比例小于控件比例
					width = height*imageWidth/imageHeight;
					image_photo.getLayoutParams().width = height*imageWidth/imageHeight;//以原图高为准
				}
			}else if(imageHeight <= height && imageWidth >= screenWidth){
				width = screenWidth;
				image_photo.getLayoutParams().width = screenWidth;//以原图宽为准
			}else if(imageHeight >= height && imageWidth >= screenWidth){	
				if(((double)imageWidth/imageHeight) >= ((double)screenWidth/height)){//如果原图比例大于控件比例
					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;
				}else {
					width = height*imageWidth/imageHeight;
					image_photo.getLayoutParams().width = height*imageWidth/imageHeight;
				}
			}
			if(!TextUtils.isEmpty(attachlist.get(position).getResourceUrl())){
				
				// The server is asked for an image half as wide as the computed page width.
				bitmapUtils.display(image_photo, downloadUrl+attachlist.get(position).getResourceUrl()+
						"&width="+(width/2)+"&fileType="+"image");
	            if(labels !=null){
	            	for (int i = 0; i < labels.size(); i++) {
	            		LabelBean bean = labels.get(i);
	            		// Only labels whose attachment id matches this page's image are overlaid
	            		// on it.
	            		if(bean.getAttachId() == attachlist.get(position).getAttachId()){
	            			AddTag(ll_image_photo, bean.getLabelContent(), bean.getLabel_left(), bean.getLabel_top(), bean.getLabelType());
						}
					}
	            }
			}
			container.addView(view);
			//点击进入图片详情
			view.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The picture screen opens only while a network connection is available or
					// being established.
					if(isNetworkConnected())
					{
						Intent picIntent=new Intent(FamilyActivity.this,PictureActivity.class);/*图片展示页面*/
						AllFamilyUserFeed feed = list.get(position_feed);
						picIntent.putExtra("position_feed", position_feed);
						picIntent.putExtra("data", feed);
						picIntent.putExtra("index_photo",position);
						picIntent.putExtra("info", position_feed);
						startActivity(picIntent);
					}else {
						ToastUtil.showToast(FamilyActivity.this, "亲，网络连接已断开，请重新连接");
					}
				}
			});
			return view;
		}	
	}
	//表情图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source is the decimal resource id written into the img tag by getView; the
			// drawable is shown at three quarters of its size, so a 64x64 emoji is drawn at 48x48.
			Drawable drawable = null;
			int id = Integer.parseInt(source);
			drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 4, drawable.getIntrinsicHeight() * 3 / 4);
			return drawable;
		}
	};
	/**
	 * ViewHolder
	 * */
	public static class ViewHolder {
		ImageView img_user_photo,img_praise,img_voice,img_collection;
		RelativeLayout rl_labels,rl_viewpager,rl_praise,rl_comments,rl_collection;
		LinearLayout ll_root,ll_count,ll_voice;
		AutoWrapLinearLayout ll_labels;
		ViewPager viewpager_photo;
		TextView tv_name,tv_delete,tv_release_time,tv_share,txt_pre,txt_next,tv_praise_count,tv_comments_count, 
		         tv_content,tv_voice_time;
		View view_line;
	}
}
