/*
 * Shows the results of a search over family feed posts in a pull-to-refresh list and loads them
 * one page at a time from the server, using the search criteria passed in the launching intent.
 * getFamilyNews posts the criteria and the current page, appends the parsed feeds to the shared
 * list, and signals the Handler, which builds the adapter on the first success and only notifies
 * it after that. Each row renders an avatar, text with emoji expanded, a relative time, a voice
 * clip, labels and a photo pager. Delete and restore taps go through the Handler as a selection
 * state machine, while praise and favourite taps send requests that update the row and the list.
 * Broadcast receivers either replace one feed or reload from page one, and onDestroy unregisters
 * them and releases the media player.
 */
package com.norvolor.qinqingbao.activity;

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
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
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
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/*
 * 搜索结果
 */
public class SearchNewsResultActivity extends Activity implements OnClickListener {

	/**
	 * Assigned in onCreate after the first getFamilyNews call. It handles the SUCCESS, FAILURE,
	 * DELETE and RESTORE messages on the main thread.
	 */
	private Handler handler;
	private int screenWidth;
	private BitmapUtils bitmapUtils;
	private Setting setting;
	private HttpUtils httpUtils;
	private RequestParams params;
	/**
	 * One MediaPlayer shared by all rows. A non-null value means a clip is loaded, and a voice tap
	 * on any row then stops it instead of starting another.
	 */
	private MediaPlayer player = null;
	/**
	 * The row icon animated by the clip currently playing, set back to the static voice icon when
	 * playback is stopped by a tap.
	 */
	private ImageView voiceImageView;
	private ImageButton img_searchnewsresult;
	private PullToRefreshListView listview_refresh;
	private MyListViewAdapter adapter;
	/**
	 * Row view whose delete button is currently armed (red), or null when none is armed; paired
	 * with lastPosition below.
	 */
	private View lastView;
	/**
	 * The same list object is handed to MyListViewAdapter, so feeds appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<AllFamilyUserFeed> list = new ArrayList<AllFamilyUserFeed>();
	/**
	 * Overwritten by every getView call for a row that has a voice attachment.
	 */
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver broadcastReceiver_family;
	private AnimationDrawable animationDrawable;
	/**
	 * Search criteria copied from the intent extras in onCreate and sent unchanged with every page
	 * request.
	 */
	private String labelId1, userId1, content1, timelimit1,familyIds;
	private ListView listview;
	// 更新界面UI
	private static final int REFRESH_UPDATE = 5;
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int DELETE = 2;
	private static final int RESTORE = 3;
	/**
	 * Holds the message most recently obtained by a getFamilyNews callback before it is sent to
	 * the handler.
	 */
	private Message msg;
	private TextView txt_count;
	private String getNewsUrl = Setting.BASE_URL + "/information/selectUserFeed.action";
	private String downloadUrl = Setting.BASE_URL + "/fileDownload?path=";
	private String praiseUrl = Setting.BASE_URL + "/information/addOrRemoveFeedPraise.action";

	private static final int PULL_UP_REFRESH = 7;

	/**
	 * One-based page number sent as "page". It is raised when the last item becomes visible,
	 * lowered again by a failed request (never below 1), and reset to 1 by a reload broadcast.
	 */
	public int pages = 1;// 当前页

	/**
	 * List index of lastView, or -1 when no delete button is armed.
	 */
	private int lastPosition = -1;

	/**
	 * Each flag is cleared before a praise or favourite request and set again in every callback of
	 * that request, so a second tap is ignored while one is in flight.
	 */
	private boolean praiseClickable = true;
	private boolean collectionClickable = true;
	private boolean isLast  = false;

	// 滑到最后一项时加载下一页
	private void pullUpToLoading() {
		// Installed only when the adapter is first created, so paging starts after the first page
		// has arrived. Each time the last row becomes visible, the next page is requested and
		// appended by getFamilyNews.
		listview_refresh.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				isLast = true;
				pages++;
					getFamilyNews();
			}

		});
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnewsresult);
		MyApplication.getApplication().addActivity(this);
		// The launching intent must carry an extras bundle; getExtras returns null otherwise and
		// the reads below would throw. Keys that are missing just yield null criteria.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		labelId1 = bundle.getString("labelId");
		userId1 = bundle.getString("userId");
		content1 = bundle.getString("content");
		timelimit1 = bundle.getString("timelimit");
		familyIds = bundle.getString("familyIds");
		list = new ArrayList<AllFamilyUserFeed>();
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		params = new RequestParams();
		// Screen width in pixels, later used to size the label rows and the photo pages.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		setting = new Setting(this);
		img_searchnewsresult = (ImageButton) findViewById(R.id.img_searchnewsresult);
		img_searchnewsresult.setOnClickListener(this);
		listview_refresh = (PullToRefreshListView) this.findViewById(R.id.listview_refresh);
		listview = listview_refresh.getRefreshableView();
		listview_refresh.setMode(Mode.BOTH);
		getFamilyNews();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				final View v;
				final int position;
				// For DELETE and RESTORE, obj carries the tapped row view and arg1 its list
				// position. Messages without obj get a null view and position 0.
				if (msg.obj != null) {
					v = (View) msg.obj;
					position = msg.arg1;
				} else {
					v = null;
					position = 0;
				}

				switch (msg.what) {
				// The first success creates the adapter over the shared list and arms paging;
				// later pages only refresh it.
				case SUCCESS:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyListViewAdapter(list, SearchNewsResultActivity.this);
						listview_refresh.setAdapter(adapter);
						pullUpToLoading();
					}
					break;
				// 网络异常
				case FAILURE:

					ToastUtil.showToast(SearchNewsResultActivity.this, "网络异常！");

					break;
				case PULL_UP_REFRESH:

					break;
				// Delete selection has three cases. If nothing is armed, the tapped row turns red
				// and its feed is marked checked. A tap on the already-armed row sends the delete.
				// A tap on another row disarms the old one and arms the new one. Example: tap row
				// 2, then row 5, gives row 2 grey, row 5 red and lastPosition 5; tapping row 5
				// again deletes the feed at index 5.
				case DELETE:

					if (lastView == null) {

						ViewHolder holder = (ViewHolder) v.getTag();
						holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));

						list.get(position).setChecked(true);
						lastView = v;
						lastPosition = position;
					} else if (lastView != null && lastView.equals(v)) {

						ViewHolder holder = (ViewHolder) lastView.getTag();
						// 已选中时删除动态，成功后从列表移除
						if (holder.tv_delete.getCurrentTextColor() == Color.parseColor("#FF2D4B")) {

							RequestParams param = new RequestParams();

							param.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");
							param.addQueryStringParameter("feedId", list.get(position).getFeedId() + "");
							// The feed is captured by reference so that the success callback
							// removes that exact object, even if positions have shifted by the
							// time it arrives.
							final AllFamilyUserFeed feed = list.get(position);
							// 删除动态
							String deleteUrl = Setting.BASE_URL + "/information/" + "deleteUserFeed.action";
							httpUtils.send(HttpMethod.POST, deleteUrl, param, new RequestCallBack<String>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current, boolean isUploading) {

								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									list.remove(feed);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// On failure the feed is unchecked, and rebinding paints its
									// delete button grey again.
									feed.setChecked(false);
									adapter.notifyDataSetChanged();
									ToastUtil.showToast(SearchNewsResultActivity.this, "网络异常！");
								}
							});

							// The selection is cleared at once, before the delete response
							// arrives.
							lastView = null;
							lastPosition = -1;
						} else {
							holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
						}
					} else if (lastView != null && !lastView.equals(v)) {
						// 把上一个点过的删除按钮恢复灰色
						ViewHolder holder = (ViewHolder) lastView.getTag();
						holder.tv_delete.setTextColor(Color.parseColor("#999999"));

						// Unchecking the old feed keeps getView from painting it red again when
						// its view is recycled.
						list.get(lastPosition).setChecked(false);

						// 设置当前点击的控件为红色
						holder = (ViewHolder) v.getTag();
						holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));

						list.get(position).setChecked(true);

						lastView = v;
						lastPosition = position;
					}

					break;
				// Acts only when a delete button is armed. It greys that button and unchecks its
				// feed, then records the tapped row as lastView, so a later delete tap on that row
				// takes the same-view branch.
				case RESTORE:
					// 还原
					if (lastView != null) {

						ViewHolder holder = (ViewHolder) lastView.getTag();
						holder.tv_delete.setTextColor(Color.parseColor("#999999"));

						list.get(lastPosition).setChecked(false);

						lastView = v;
						lastPosition = position;
					}

					break;
				default:
					break;
				}
			}

		};

		IntentFilter filter = new IntentFilter("image.uploaded.action");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// When refresh is 0 and location is valid, only the feed at that index is replaced
				// by the serialized one. Any other refresh value, including a missing extra read
				// as -1, clears the list and reloads from page 1.
				int refresh = intent.getIntExtra("refresh", -1);

				if (refresh == 0) {

					int location = intent.getIntExtra("location", -1);
					if (location != -1) {
						AllFamilyUserFeed feed = (AllFamilyUserFeed) intent.getSerializableExtra("feed");
						// location must be a valid index into list.
						list.set(location, feed);

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}

				} else {
					list.clear();
					pages = 1;
					getFamilyNews();
				}

			}
		};
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(broadcastReceiver, filter);

		IntentFilter filter_family = new IntentFilter("con.qinqingbao.FAMILYREMIND");
		broadcastReceiver_family = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String messageCount = intent.getStringExtra("messageCount");
				if (messageCount != null && !messageCount.contains("add")) {
					Integer.parseInt(messageCount);
				}
			}
		};
		this.registerReceiver(broadcastReceiver_family, filter_family);

		Intent intent_family = getIntent();

		String messageCount = null;

		if (intent_family.getStringExtra("messageCount") != null) {
			messageCount = intent_family.getStringExtra("messageCount");
		}

		if (messageCount != null) {
			if (!messageCount.contains("add")) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the back button and the search button just close this screen.
		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;
		case R.id.img_searchnewsresult:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Both paths are resolved to canonical form, which removes ".." segments and follows symbolic
	 * links. The file must then start with the folder path plus a separator, so the folder itself
	 * and a sibling such as ".../file2" for ".../file" do not count. Example: a resUrl of "../x"
	 * resolves outside the folder and returns false. Any IOException also returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and this gives false. A
		// network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Binds rows by index into the same list object as the activity. getItem returns null and
	 * getItemId 0, so rows are reached only through list.get(position).
	 */
	private class MyListViewAdapter extends BaseAdapter {

		private List<AllFamilyUserFeed> list;
		private Context mContext;

		public MyListViewAdapter(List<AllFamilyUserFeed> list, Context mContext) {
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// A ViewHolder is created once for each inflated view and stored as its tag. The view
			// lookups and listeners below still run on every bind, so a recycled view gets
			// listeners that capture the new position.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(mContext, R.layout.item_family_listview, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final View convert_view = convertView;
			final ViewHolder holder1 = holder;

			// A fresh listener is made for each bind and captures that bind's position and row
			// view, which DELETE and RESTORE messages carry to the handler.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {

					case R.id.tv_delete:
						Message msg = Message.obtain();
						msg.what = DELETE;
						msg.obj = convert_view;
						msg.arg1 = position;
						handler.sendMessage(msg);
						break;
					case R.id.tv_share:
						break;
					case R.id.rl_praise:
						// The pager's current item is passed so that, for a feed with photos, the
						// praise targets the photo being shown.
						if (praiseClickable) {
							praiseClickable = false;
							onPraiseClick(position, holder1.img_praise, holder1.tv_praise_count, holder1.viewpager_photo.getCurrentItem());
						}
						break;
					case R.id.rl_comments:
						// 跳转至评论列表
						Intent intent = new Intent();
						// The comment screen receives the index of the photo shown, the serialized
						// feed and its list index.
						intent.putExtra("item", holder1.viewpager_photo.getCurrentItem());
						intent.putExtra("feed", (Serializable) list.get(position));
						intent.putExtra("position_feed", position);
						intent.setClass(mContext, CommentActivity.class);
						startActivity(intent);
						break;
					case R.id.rl_collection:
						if (collectionClickable) {
							collectionClickable = false;
							onCollectionClick(position, holder1.img_collection);
						}
						break;
					case R.id.img_user_photo:
						Intent intent_info = new Intent();
						// Another user's feed opens that user's info screen with their id; your
						// own feed opens your own profile without extras.
						if (list.get(position).getUserId() != setting.getLoginInfo().getId()) {
							intent_info.setClass(mContext, FriendInfoActivity.class);
							intent_info.putExtra("userId", list.get(position).getUserId());
						} else {
							intent_info.setClass(mContext, PersonInfoActivity.class);
						}
						startActivity(intent_info);
						break;
					case R.id.ll_root:
						// Reached only for your own feeds, since ll_root gets this listener only
						// in the own-feed branch further down.
						Message message = Message.obtain();
						message.what = RESTORE;
						message.obj = convert_view;
						message.arg1 = position;

						handler.sendMessage(message);
						break;
					default:
						break;
					} // end switch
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
			if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
				// The avatar is requested at width 150 and only when a photo path exists;
				// otherwise the view keeps whatever image it had.
				bitmapUtils.display(holder.img_user_photo, Setting.BASE_DOWNLOAD_URL + "/" + list.get(position).getPhoto() + "&width=" + 150 + "&fileType=image");
			}

			holder.tv_name.setText(list.get(position).getNickname());
			String content = list.get(position).getContent();

			// len is the index just past the last text consumed, and start and end are scan
			// positions. Each "[name]" whose inner text, with colons removed, names a drawable
			// field becomes an <img> tag holding that resource id, which imageGetter renders;
			// other bracket groups are appended as literal text. Example: for "hi[smile]!" with a
			// smile drawable, start=2 and end=8 append "hi" and the image, then len=8. The next
			// pass finds no "[", sets len=10 and ends, and the tail "!" is appended below.
			int len = 0;
			int start = 0;
			int end = 0;

			if (!TextUtils.isEmpty(content)) {
				holder.tv_content.setVisibility(View.VISIBLE);

				holder.tv_content.setText("");
				while (len < content.length()) {
					if (content.indexOf("[", start) != -1 && content.indexOf("]", content.indexOf("[", start)) != -1) {
						start = content.indexOf("[", start);
						end = content.indexOf("]", start);
						String phrase = content.substring(start, end + 1);

						String faceName = phrase.substring(1, phrase.length() - 1).replace(":", "");
						try {
							Field f;
							f = R.drawable.class.getDeclaredField(faceName);
							int i = f.getInt(R.drawable.class);
							// The first chunk starts at 0. Later chunks start at len + 1 to skip
							// the "]" stored at index len.
							holder.tv_content.append(content.substring(len == 0 ? len : len + 1, start));
							holder.tv_content.append(Html.fromHtml("<img src='" + i + "'/>", imageGetter, null));

						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
							holder.tv_content.append(content.substring(len == 0 ? len : len + 1, end + 1));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {

						}
						start = end;
						len = end;
						end++;

					} else {
						start++;
						end++;
						len = end;
					}

				}
				// Appends the text after the last "]", or the whole string when it has none, since
				// lastIndexOf then returns -1.
				holder.tv_content.append(content.substring(content.lastIndexOf("]") + 1, content.length()));
			} else {
				holder.tv_content.setVisibility(View.GONE);
			}

			holder.tv_comments_count.setText(list.get(position).getCommentCount() + "");
			holder.tv_praise_count.setText(list.get(position).getPraiseCount() + "");
			String strTime = list.get(position).getAddTime();
			if (!TextUtils.isEmpty(strTime)) {
				// The current time is formatted with the same pattern as the feed time, because
				// getPublishTimes parses both strings back.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				holder.tv_release_time.setText(getPublishTimes(date, strTime.trim()));
			}
			// 获取语音的地址

			if (TextUtils.isEmpty(list.get(position).getUserFeedAttachVoice())) {
				holder.ll_voice.setVisibility(View.GONE);
			} else {

				// Only the first voice attachment is used. Its URL is captured in a final local,
				// so the click plays this row's clip even though the field is overwritten by later
				// binds.
				feedAttachVoices = JSON.parseArray(list.get(position).getUserFeedAttachVoice(), UserFeedAttachVoice.class);

				holder.ll_voice.setVisibility(View.VISIBLE);
				final String resUrl = feedAttachVoices.get(0).getResourceUrl();
				holder.tv_voice_time.setText(feedAttachVoices.get(0).getVoiceduration() + "''");

				holder.ll_voice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 有音频正在播放时，点击则停止播放
						if (player != null) {
							try {

								player.stop();
								player.reset();
								player.release();
								player = null;
								if (animationDrawable != null) {
									animationDrawable.stop();
								}
								voiceImageView.setImageResource(R.drawable.voice_blue);

							} catch (IllegalStateException e) {

								e.printStackTrace();
							}

						} else {
							// Clips are cached under a fixed folder on the SD card. A resUrl that
							// resolves outside that folder stops the tap before anything is played
							// or downloaded.
							File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + resUrl);
							if (!isInsideFolder(new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/"), file)) {
								return;
							}
							if (player != null) {
								player.stop();
								player.reset();
								player.release();
								player = null;
							}

							if (animationDrawable != null) {

								animationDrawable.stop();
								animationDrawable = null;
							}

							// The player and animation are set up before the file check, so the
							// download callback can use them. The AnimationDrawable is taken from
							// the image only after its resource has been set.
							player = new MediaPlayer();
							holder1.img_voice.setImageResource(R.anim.voice_animation);
							voiceImageView = holder1.img_voice;
							animationDrawable = (AnimationDrawable) holder1.img_voice.getDrawable();
							// A cached file plays at once. Otherwise the clip is downloaded to the
							// same cache path, so the next tap finds it locally.
							if (file.exists()) {
								try {
									player.setDataSource(file.getAbsolutePath());

									player.prepare();
									player.start();
									animationDrawable.start();
									// When the clip finishes, the icon is reset and the player is
									// released and set to null, so the next tap starts fresh.
									player.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											holder1.img_voice.setImageResource(R.drawable.voice_blue);
											animationDrawable.stop();
											player.reset();
											player.release();
											player = null;
										}
									});

								} catch (Exception e) {

									e.printStackTrace();
								}
							} else {

								httpUtils.download(downloadUrl + resUrl, ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + resUrl, true, false, new RequestCallBack<File>() {

									@Override
									public void onStart() {

									}

									@Override
									public void onLoading(long total, long current, boolean isUploading) {

									}

									@Override
									public void onSuccess(ResponseInfo<File> responseInfo) {
										try {
											player.setDataSource(responseInfo.result.getAbsolutePath());
											player.prepare();
											player.start();
											animationDrawable.start();
											player.setOnCompletionListener(new OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													holder1.img_voice.setImageResource(R.drawable.voice_blue);
													animationDrawable.stop();
													player.stop();
													player.reset();
													player.release();
													player = null;
												}
											});
										} catch (Exception e) {

											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										// If the download fails, the player created before the
										// request is released and the icon goes back to static.
										if (player != null) {
											player.release();
											player = null;
										}
										if (animationDrawable != null) {
											animationDrawable.stop();
										}
										holder1.img_voice.setImageResource(R.drawable.voice_blue);
									}
								});
							}
						}
					}
				});

			}

			// Labels arrive as a JSON array string. Without one, the whole label row is hidden.
			if (TextUtils.isEmpty(list.get(position).getFeedLabel())) {
				holder.rl_labels.setVisibility(View.GONE);
			} else {

				List<FeedLabel> feedLabels = new ArrayList<FeedLabel>();

				feedLabels = JSON.parseArray(list.get(position).getFeedLabel(), FeedLabel.class);

				holder.rl_labels.setVisibility(View.VISIBLE);

				// A recycled row still holds the previous feed's labels, so they are removed
				// before new ones are added.
				holder.ll_labels.removeAllViews();

				// The wrapping layout is given the screen width minus 40dp to lay the labels out
				// in.
				holder.ll_labels.setLayoutWidth(screenWidth - DensityUtil.dip2px(mContext, 40));
				for (int i = 0; i < feedLabels.size(); i++) {
					String tag = feedLabels.get(i).getLabelName();
					TextView tv = (TextView) ((Activity) mContext).getLayoutInflater().inflate(R.layout.txt_label, holder.ll_labels, false);
					tv.setText(tag);
					holder.ll_labels.addView(tv);
				}

			}

			// Only your own feeds show delete. Its colour comes from the feed's checked flag, so a
			// recycled view shows the right armed state.
			if (list.get(position).getUserId() == setting.getLoginInfo().getId()) {
				holder.tv_delete.setVisibility(View.VISIBLE);
				if (list.get(position).isChecked() == false) {

					holder.tv_delete.setTextColor(Color.parseColor("#999999"));
				} else {
					holder.tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
				}

				holder.ll_root.setOnClickListener(listener);
				holder.tv_delete.setOnClickListener(listener);
			} else {
				holder.tv_delete.setVisibility(View.GONE);
			}

			List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
			// A parse failure leaves the empty list; a null result is handled by the check below.
			try {
				attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
			} catch (Exception e) {}

			if (attachs != null && attachs.size() != 0) {
				// The praise icon first reflects photo 0, and each page change re-checks it for
				// the photo shown. Passing -1 for a feed without photos checks praises on the feed
				// as a whole.
				setStarState(position, 0, holder.img_praise);
				holder.rl_viewpager.setVisibility(View.VISIBLE);

				// A single photo hides the "current/total" counter; otherwise it starts at 1 of N.
				if (attachs.size() == 1) {
					holder.ll_count.setVisibility(View.INVISIBLE);
				} else {
					holder.ll_count.setVisibility(View.VISIBLE);
					holder.txt_pre.setText("1");
					holder.txt_next.setText(attachs.size() + "");
				}

				// A new pager adapter is built on every bind and tied to this row's list position.
				MyPagerAdapter pagerAdapter = new MyPagerAdapter(attachs, position);
				holder.viewpager_photo.setAdapter(pagerAdapter);
				holder.viewpager_photo.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int page) {
						holder1.txt_pre.setText(page + 1 + "");
						setStarState(position, page, holder1.img_praise);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

					@Override
					public void onPageScrollStateChanged(int state) {}
				});

			} else {
				setStarState(position, -1, holder.img_praise);
				holder.rl_viewpager.setVisibility(View.GONE);
			}

			setCollectionState(position, holder.img_collection);

			return convertView;

		}

	}

	/**
	 * One page per attachment; each page's view is also its key object, so isViewFromObject
	 * compares identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<AllUserFeedAttach> attachlist;
		private int position_feed;

		public MyPagerAdapter(List<AllUserFeedAttach> list, int position_feed) {
			this.attachlist = list;
			this.position_feed = position_feed;
		}

		@Override
		public int getCount() {
			return attachlist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The height is fixed at 250dp, and the width keeps the image's aspect ratio within
			// the screen width. Example with screenWidth 1080 and height 750: 600x1500 takes the
			// first branch, giving 750*600/1500=300. 2000x500 takes the third branch, giving 1080.
			// 400x300 has ratio 1.33, below 1080/750=1.44, giving 750*400/300=1000. Every
			// combination of the two comparisons falls into one branch, and integer division
			// truncates.
			int imageWidth = attachlist.get(position).getPwidth();
			int imageHeight = attachlist.get(position).getPheight();
			int height = DensityUtil.dip2px(SearchNewsResultActivity.this, 250);
			int width = 0;

			View view = View.inflate(SearchNewsResultActivity.this, R.layout.imageview, null);
			ImageView image_photo = (ImageView) view.findViewById(R.id.image_photo);
			if (imageHeight > height && imageWidth < screenWidth) {
				width = height * imageWidth / imageHeight;
				image_photo.getLayoutParams().width = height * imageWidth / imageHeight;
			} else if (imageHeight <= height && imageWidth <= screenWidth) {
				if ((double) imageWidth / imageHeight >= (double) screenWidth / height) {

					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;
				} else {
					width = height * imageWidth / imageHeight;
					image_photo.getLayoutParams().width = height * imageWidth / imageHeight;
				}
			} else if (imageHeight <= height && imageWidth >= screenWidth) {
				width = screenWidth;
				image_photo.getLayoutParams().width = screenWidth;
			} else if (imageHeight >= height && imageWidth >= screenWidth) {
				if ((double) imageWidth / imageHeight >= (double) screenWidth / height) {
					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;
				} else {
					width = height * imageWidth / imageHeight;
					image_photo.getLayoutParams().width = height * imageWidth / imageHeight;
				}
			}

			if (!TextUtils.isEmpty(attachlist.get(position).getResourceUrl())) {
				// The image is requested at half the computed display width.
				bitmapUtils.display(image_photo, downloadUrl + attachlist.get(position).getResourceUrl() + "&width=" + (width / 2) + "&fileType=image");
			}
			container.addView(view);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A tap opens the full-screen viewer with the feed, its list index and the
					// photo index, but only while a network is connected; otherwise a toast is
					// shown.
					if (isNetworkConnected()) {
						Intent picIntent = new Intent(SearchNewsResultActivity.this, PictureActivity.class);

						AllFamilyUserFeed feed = list.get(position_feed);
						picIntent.putExtra("position_feed", position_feed);
						picIntent.putExtra("data", feed);

						picIntent.putExtra("index_photo", position);
						picIntent.putExtra("info", position_feed);

						startActivity(picIntent);
					} else {

						ToastUtil.showToast(SearchNewsResultActivity.this, "亲，网络连接已断开，请重新连接");
					}
				}
			});

			return view;
		}
	}

	// -----------------设置点赞状态----------------------------------------

	private void setStarState(int position, int page, ImageView img) {

		// 获取单个动态的所有图片信息
		List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
		// A parse failure keeps the empty list, and a null praise list skips both searches, so the
		// icon falls through to "not praised".
		try {
			attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
		} catch (Exception e) {}

		// 获取单个动态的所有点赞信息
		List<FeedPraise> praiseList = new ArrayList<FeedPraise>();
		try {
			praiseList = JSON.parseArray(list.get(position).getFeedPraise(), FeedPraise.class);
		} catch (Exception e) {}

		if (praiseList != null) {
			// For a photo page, the icon is selected only if the current user praised that page's
			// attachment. For -1, any praise by the current user on the feed counts. The selected
			// state set here is what onPraiseClick reads to choose add or remove.
			if (page != -1) {
				for (int i = 0; i < praiseList.size(); i++) {
					if (attachs.get(page).getAttachId() == praiseList.get(i).getAttachId()) {
						if (praiseList.get(i).getUserId() == setting.getLoginInfo().getId()) {
							img.setImageResource(R.drawable.praise_sure);
							img.setSelected(true);
							return;
						}
					}
				}
			} else {
				for (int i = 0; i < praiseList.size(); i++) {
					if (praiseList.get(i).getUserId() == setting.getLoginInfo().getId()) {
						img.setImageResource(R.drawable.praise_sure);
						img.setSelected(true);
						return;
					}
				}
			}
		}

		img.setImageResource(R.drawable.praise_cancel);
		img.setSelected(false);
	}

	private void onPraiseClick(final int position, ImageView img, TextView tv, int page) {

		List<AllUserFeedAttach> attachs = null;
		try {
			attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
		} catch (Exception e) {}

		String tag;
		// The selection is flipped before the request is sent, and praise flips it back on
		// failure. A feed without photos sends attachId "0" with resType "1". A feed with photos
		// sends the shown page's attachId with resType "2". The feed owner's id goes as newUserId.
		if (attachs == null || attachs.size() == 0) {
			if (img.isSelected()) {
				tag = "remove";
				img.setSelected(false);
			} else {
				tag = "add";
				img.setSelected(true);
			}
			praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), "0", "1", tag, list.get(position).getUserId() + "", img, position, tv);
		} else {
			if (img.isSelected()) {
				tag = "remove";
				img.setSelected(false);
			} else {
				tag = "add";
				img.setSelected(true);
			}

			praise(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), attachs.get(page).getAttachId() + "", "2", tag, list.get(position).getUserId() + "", img, position, tv);
		}
	}

	public void praise(String userId, String feedId, String attachId, String resType, String tag, String newUserId, final ImageView img, final int position, final TextView tv) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("tag", tag);
		params.addQueryStringParameter("newUserId", newUserId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, praiseUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The feed is re-fetched into the list in the background. The count shown is
				// adjusted by one from the text currently displayed, based on the selection
				// already flipped.
				updateData(position);
				int count = Integer.parseInt(tv.getText() + "");
				if (img.isSelected()) {
					img.setImageResource(R.drawable.praise_sure);
					tv.setText((count + 1) + "");
				} else {
					img.setImageResource(R.drawable.praise_cancel);
					// The decrement is clamped so the shown count never drops below 0: a displayed
					// 0 is treated as 1 and shown as 0.
					count = count < 1 ? 1 : count;
					tv.setText((count - 1) + "");
				}
				praiseClickable = true;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 请求失败时恢复点赞前的状态
				img.setSelected(!img.isSelected());
				praiseClickable = true;
			}
		});
	}

	/**
	 * Replaces the list entry at position with the server's current copy of the feed without
	 * notifying the adapter, so the change appears on the row's next bind. Responses that fail to
	 * parse are ignored.
	 */
	private void updateData(final int position) {

		String uploadHost = Setting.BASE_URL + "/information/findUserFeedById.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("feedId", list.get(position).getFeedId() + "");
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");
		HttpUtilsRequest.getJsonStringMethod(params, uploadHost, new HttpUtilsRequestCallback() {

			@Override
			public void httpUtilsRequestCallback(int flag, String data) {
				try {
					AllFamilyUserFeed feed = JSON.parseObject(data, AllFamilyUserFeed.class);
					list.set(position, feed);
				} catch (Exception e) {}
			}
		});
	}

	// -----------------收藏------------------------------------------

	private void onCollectionClick(final int position, ImageView img) {
		// Unlike praise, the selection is not changed here; collection updates it only when the
		// server confirms.
		String tag;
		if (img.isSelected()) {
			tag = "remove";
			collection(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), img, tag, position);
		} else {
			tag = "add";
			collection(String.valueOf(setting.getLoginInfo().getId()), String.valueOf(list.get(position).getFeedId()), img, tag, position);
		}
	}

	public void collection(String userId, String feedId, final ImageView img, String tag, final int position) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("feedId", feedId);
		HttpHelper httpHelper = new HttpHelper(SearchNewsResultActivity.this);
		// Key 1 means success and updates favid and the icon. Key 0 shows a server failure toast
		// and key 2 a network error toast. Every response, whatever its key, re-enables favourite
		// taps.
		if (tag.equals("remove")) {
			httpHelper.delUserFavorite(params, new HttpHelper.StateListener() {
				@Override
				public void onResponse(int key) {
					if (key == 1) {
						list.get(position).setFavid(0);
						img.setSelected(false);
						img.setImageResource(R.drawable.collection_cancel);
					} else if (key == 0) {
						ToastUtil.showToast(SearchNewsResultActivity.this, "取消收藏失败");
					} else if (key == 2) {
						ToastUtil.showToast(SearchNewsResultActivity.this, getString(R.string.network_error));
					}

					collectionClickable = true;
				}
			});
		} else {
			httpHelper.addUserFavorite(params, new HttpHelper.StateListener() {
				@Override
				public void onResponse(int key) {
					if (key == 1) {
						list.get(position).setFavid(1);
						img.setSelected(true);
						img.setImageResource(R.drawable.collection_sure);
					} else if (key == 0) {
						ToastUtil.showToast(SearchNewsResultActivity.this, "收藏失败");
					} else if (key == 2) {
						ToastUtil.showToast(SearchNewsResultActivity.this, getString(R.string.network_error));
					}

					collectionClickable = true;
				}
			});
		}
	}

	// emoji表情
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			// source is the decimal resource id that getView put into the img tag. The drawable is
			// drawn at three quarters of its intrinsic size, for example 64x64 becomes 48x48.
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 4, drawable.getIntrinsicHeight() * 3 / 4);
			return drawable;
		}
	};

	// 设置收藏状态
	public void setCollectionState(int position, ImageView img) {
		// favid 0 means not a favourite; any other value is shown as a favourite.
		int favid = list.get(position).getFavid();
		if (favid == 0) {
			img.setSelected(false);
			img.setImageResource(R.drawable.collection_cancel);
		} else {
			img.setSelected(true);
			img.setImageResource(R.drawable.collection_sure);
		}
	}

	// 按搜索条件分页加载动态
	private void getFamilyNews() {

		// Fresh parameters are built on each call. familyIds goes in the query string and the
		// other criteria in the body.
		params = new RequestParams();
		params.addBodyParameter("userId", userId1);
		params.addBodyParameter("content", content1);
		params.addBodyParameter("timelimit", timelimit1);
		params.addBodyParameter("labelId", labelId1);
		params.addQueryStringParameter("familyIds", familyIds);
		params.addBodyParameter("page", pages + "");

		httpUtils.send(HttpMethod.POST, getNewsUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {

				// A failed page rolls back the page advance made by the last-item listener (never
				// below 1) and shows the network error toast.
				if (pages > 1) {
					pages--;
				}
				msg = Message.obtain();
				msg.what = FAILURE;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancelled() {

				msg = Message.obtain();
				msg.what = FAILURE;
				handler.sendMessage(msg);

				super.onCancelled();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Bodies that are null, empty, "[]", [""] or "" send no message, so the list is
				// left as it is. Parsed feeds are appended, and a parse error reports FAILURE.
				if (responseInfo != null && !"[]".equals(responseInfo.result) && !"".equals(responseInfo.result) && !"[\"\"]".equals(responseInfo.result) && !"\"\"".equals(responseInfo.result)) {
					List<AllFamilyUserFeed> moreList = null;
					try {
						moreList = JSON.parseArray(responseInfo.result, AllFamilyUserFeed.class);
						if (moreList != null && moreList.size() > 0) {
							list.addAll(moreList);
							msg = Message.obtain();
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						msg = Message.obtain();
						msg.what = FAILURE;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Both times are turned into Julian day numbers in the default time zone, so days counts
	 * calendar days rather than 24-hour spans. Example: a post at 23:50 viewed at 00:10 gives
	 * days=-1 and shows "yesterday". 1 shows "tomorrow", 0 shows HH:mm, -2 "the day before
	 * yesterday", -3 "three days ago", and anything else yyyy-MM-dd. If the publish time fails to
	 * parse, both day numbers stay 0 and the HH:mm parse fails too, so an empty string is
	 * returned.
	 */
	private String getPublishTimes(String date_current, String date_publish) {
		String showTime = "";

		SimpleDateFormat formatter_all = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");

		// 动态发布时间
		Date d1 = null;
		// 当前系统时间
		Date d2 = null;
		int startDay = 0;
		int currentDay = 0;
		try {
			d1 = formatter_all.parse(date_publish);
			d2 = formatter_all.parse(date_current);
			startDay = Time.getJulianDay(d1.getTime(), TimeZone.getDefault().getOffset(d1.getTime()) / 1000);
			currentDay = Time.getJulianDay(d2.getTime(), TimeZone.getDefault().getOffset(d2.getTime()) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int days = startDay - currentDay;

		if (days == 1) {
			showTime = "明天";
		} else if (days == 0) {
			try {
				showTime += formatter_hs.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (days == -1) {
			showTime = "昨天";
		} else if (days == -2) {
			showTime = "前天";
		} else if (days == -3) {
			showTime = "三天前";
		} else {
			try {
				showTime += formatter_ymd.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return showTime;
	}

	/**
	 * Caches one row's child views as the view's tag. getView reassigns every field on each bind.
	 */
	public static class ViewHolder {
		TextView tv_praise_count, tv_comments_count, tv_voice_time, txt_next, txt_pre, tv_name, tv_content, tv_release_time, tv_share, tv_delete;
		ImageView img_praise, img_collection, img_user_photo, img_voice;
		ViewPager viewpager_photo;
		RelativeLayout rl_collection, rl_comments, rl_praise, rl_labels,rl_viewpager;
		LinearLayout ll_count, ll_root,ll_voice;
		AutoWrapLinearLayout ll_labels;
		View view_line;
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are unregistered and nulled, and any loaded clip
		// is released.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (broadcastReceiver_family != null) {
			unregisterReceiver(broadcastReceiver_family);
			broadcastReceiver_family = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

}
