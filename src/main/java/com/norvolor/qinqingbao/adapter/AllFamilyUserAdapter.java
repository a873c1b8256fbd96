/*
 * Binds each feed entry of the list to a row view: nickname, text, a playable voice clip, labels,
 * praise avatars and a relative time. Feeds with no attachments get a comment list with simple
 * praise and comment icons, while feeds with attachments get a swipeable image gallery whose
 * selected image decides which praises and comments are shown. One popup panel, built in the
 * constructor and shared by every row, holds the text box, send button and press-to-record button;
 * each click that opens it rebinds those buttons to the tapped row or comment, so whoever opened
 * it last decides what they do. New comments and praises are written straight into the feed's JSON
 * string fields and the list is redrawn, then a request goes to the server through praise or one
 * of the addComment overloads. Voice comments follow a fixed order: record on press, stop and
 * measure whole seconds on release, upload the file, then add the comment locally and on the
 * server.
 */
package com.norvolor.qinqingbao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FriendInfoActivity;
import com.norvolor.qinqingbao.activity.ImagePagerActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.activity.PictureActivity;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedLabel;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.ui.MeGallery;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.MyListView;
import com.norvolor.qinqingbao.utils.PopShowwindowofDown;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.UploadFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

// Adapter for the family user feed list, including its voice recording popup,
// text input panel and recording time display.
public abstract class AllFamilyUserAdapter extends MeBaseAdapter<AllFamilyUserFeed> {

	private static final String TAG = "AllFamilyUserAdapter";
	/**
	 * One shared Universal Image Loader instance loads every avatar in the rows, always together
	 * with options so the same placeholder shows while loading, for an empty URI and on failure.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	/**
	 * Download prefix: a stored resource path is appended to it for voice downloads and gallery
	 * URLs, and avatar URLs add "&width=" with a size constant and "&fileType=image" after the
	 * path.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	/**
	 * Endpoint that praise posts to, both for adding and for removing a praise; the tag parameter
	 * tells the server which.
	 */
	private String SomePraise = Setting.BASE_URL
			+ "/information/addOrRemoveFeedPraise.action";
	/**
	 * Input method service fetched once in the constructor; the send handlers hide the keyboard
	 * through the popup text box's window token, and the voice/text toggle forces it open.
	 */
	private InputMethodManager imm = null;
	/**
	 * Handler bound to the thread that builds the adapter; start posts mPollTask on it, and stop
	 * removes mPollTask and mSleepTask from it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The one clip player shared by all rows, so at most one voice clip plays at a time. While it
	 * is non-null, a tap on any row's voice view stops and releases it instead of starting a new
	 * clip; the completion and failure handlers set it back to null.
	 */
	private MediaPlayer player = null;
	private int move = 0;
	/**
	 * Release time in milliseconds; with ago it gives the recording length as (now - ago) / 1000,
	 * whole seconds truncated. Example: pressed at 10,000 and released at 12,900 gives 2, while a
	 * 900 ms press gives 0 and ends in the too-short toast.
	 */
	private long now;
	/**
	 * Press time in milliseconds, written on ACTION_DOWN by whichever record listener currently
	 * owns the popup's record button.
	 */
	private long ago;
	/**
	 * Defaults to true; the three-argument constructor can set it to false, and createView then
	 * installs no gallery item click, so tapping an image opens nothing.
	 */
	private boolean isClickable = true;
	/**
	 * Rebuilt on each gallery item click with one entry per image, formed as head plus that
	 * attachment's resource path.
	 */
	private String[] urls;
	private int[] attch;
	String strUrl = null;
	String[] strings = null;
	private SpannableStringBuilder stylesBuilder;
	/**
	 * Scratch comment list, replaced by a fresh parse of a feed's comment JSON whenever a row or
	 * an image selection rebuilds its comment list.
	 */
	private List<UserComment> fConnent = new ArrayList<UserComment>();

	/**
	 * The list behind the comment adapter whose item was tapped last. The reply send and record
	 * handlers read the replied comment from it by the tapped position, then point it at a fresh
	 * parse that holds the old entries plus the new reply.
	 */
	private ArrayList<UserComment> userComments;
	/**
	 * Parsed from a row's voice attachment JSON on each bind; only its first entry is displayed.
	 */
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
	/**
	 * Comment adapters indexed by row position and filled by putCommentAdapter, which pads
	 * positions not yet bound with null.
	 */
	private List<CommentAdapter> CommentAdapter_list = new ArrayList<CommentAdapter>();
	private String tag;
	private String t;
	private Map<String, View> map = new HashMap<String, View>();
	/**
	 * Result string handed to the upload callback; the literal "failed" ends the voice flow, and
	 * any other value is sent as the voice comment's resource URL.
	 */
	private String amrfileURL;
	/**
	 * Recording file name built from the press time as yyyyMMddHHmmss plus ".amr", so two presses
	 * within the same second reuse one name. The release handler reads it back to build the upload
	 * path, so it must stay unchanged between press and release.
	 */
	private String amrfileName;
	private int rows;
	private int psin;
	String obSid = "";
	String sImages = "";
	private int list_position;
	int indexOf = -1;
	public static final int PANEL_STATE_GONE = 0;
	public static final int PANEL_STATE_VISIABLE = 1;
	public static int panelState = PANEL_STATE_GONE;
	/**
	 * The comment adapter most recently built by any bind or image selection; because each bind
	 * reassigns it, it refers to whichever row was bound last.
	 */
	public CommentAdapter commentAdapter;
	// 动画
	private AnimationDrawable animationDrawable;
	/**
	 * Animation on the record button, started on ACTION_DOWN and stopped on ACTION_UP; a release
	 * handler relies on a press earlier in the same gesture having set it.
	 */
	private AnimationDrawable animationDrawable_bg;
	/**
	 * Index last reported by the gallery's onItemSelected; the image comment and praise click
	 * handlers read the current selection into a local of the same name instead.
	 */
	private int shuox;
	/**
	 * The single receiver for action "start" that createView keeps registered; each bind
	 * unregisters the previous one before registering a new one over the same list.
	 */
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Must be an Activity: the constructor, the avatar and label inflation and the network toast
	 * all cast it.
	 */
	Context mcontext;
	private int memory;
	/**
	 * Screen width in pixels read at construction; the wrap layouts for praise avatars and labels
	 * are sized to it minus 20 dp or 40 dp.
	 */
	private int screenWidth;
	/**
	 * Popup content inflated once and shared by all rows: text box, send button, voice/text
	 * toggles, record button and the recording overlay.
	 */
	private View pwindowView;
	/**
	 * The comment panel shown at the bottom of the screen; focusable and touchable outside, and
	 * resized with the soft keyboard so the text box stays in view.
	 */
	public PopupWindow pWindow;
	/**
	 * Second popup built around the same content view; this class only ever dismisses it.
	 */
	public PopupWindow popup;

	/**
	 * Delay in milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Recorder wrapped by start and stop; start passes it the file name to record into.
	 */
	private SoundMeter mSensor;
	/**
	 * Translucent overlay behind the elapsed-time text; the row-level record handlers show it on
	 * press and hide it on release, and clicking it dismisses popup.
	 */
	private RelativeLayout family_message_bg;
	private RelativeLayout layout_record;
	private RelativeLayout layout_yuyin;
	private LinearLayout layout_txt;
	private EditText editText_txtlayout;
	private Button btn_txtlayout_send;
	private TextView txt_recordlayout_remind;
	private TextView family_recording_time;
	private ImageView imageView_txtlayout_yuyin;
	private ImageView img_recordlayout;
	private ImageView image_yuyinlayout_write;
	private PopShowwindowofDown popwindowofdown;
	boolean flag;
	/**
	 * Timer and its task tick once a second while a row-level recording runs. Both are cancelled
	 * and nulled on press before new ones are made, and again on release, so at most one tick
	 * source is active.
	 */
	private Timer timer;
	private TimerTask mTimerTask = null;

	// Polls the sound meter amplitude while recording
	private Runnable mPollTask = new Runnable() {
		// Reads the amplitude and reposts itself every POLL_INTERVAL, so once start posts it the
		// loop ends only when stop removes it; the amplitude value itself is discarded.
		public void run() {
			mSensor.getAmplitude();
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable mSleepTask = new Runnable() {
		// stop also removes any pending post of this task before stopping the recorder.
		public void run() {
			stop();
		}

	};

	/**
	 * Seconds shown in the recording overlay; TimeHandler increments it, and the row-level release
	 * handlers reset it to 0 after each recording.
	 */
	int recLen = 0;// 计时秒

	final Handler TimeHandler = new Handler() {
		// Runs on the handler's own thread, which lets the Timer's background thread update the
		// overlay text safely through messages. Code 1 adds a second and redraws, so the 75th tick
		// shows "01:15"; other codes do nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen++;
				family_recording_time.setText(timeParse(recLen));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private HttpUtils http;

	private Setting setting;

	/**
	 * Builds everything the rows share before any bind: image options, the popup content and its
	 * widgets, both popup windows, the input method service and the screen width. The context is
	 * cast to Activity here, so any other context type fails at construction.
	 */
	public AllFamilyUserAdapter(List<AllFamilyUserFeed> list, Context context) {
		super(list, context);
		setting = new Setting(context);
		http = new HttpUtils();
		// Placeholder header image for loading, empty URI and failure; memory and disk caching;
		// RGB_565 stores two bytes per pixel instead of four; resetViewBeforeLoading blanks a
		// recycled ImageView until its new image arrives.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s)
				.showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		mcontext = context;
		pwindowView = ((Activity) mcontext).getLayoutInflater().inflate(
				R.layout.popup_input_phptodetail, null);
		// -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT: full screen width,
		// height of the content.
		popup = new PopupWindow(pwindowView, -1, -2);
		family_recording_time = (TextView) pwindowView
				.findViewById(R.id.family_recording_time);
		family_message_bg = (RelativeLayout) pwindowView
				.findViewById(R.id.family_message_bg);
		mSensor = new SoundMeter();
		editText_txtlayout = (EditText) pwindowView
				.findViewById(R.id.editText_txtlayout);
		btn_txtlayout_send = (Button) pwindowView
				.findViewById(R.id.btn_txtlayout_send);
		imageView_txtlayout_yuyin = (ImageView) pwindowView
				.findViewById(R.id.imageView_txtlayout_yuyin);
		img_recordlayout = (ImageView) pwindowView
				.findViewById(R.id.img_recordlayout);
		image_yuyinlayout_write = (ImageView) pwindowView
				.findViewById(R.id.image_yuyinlayout_write);
		layout_txt = (LinearLayout) pwindowView.findViewById(R.id.layout_txt);
		txt_recordlayout_remind = (TextView) pwindowView
				.findViewById(R.id.txt_recordlayout_remind);
		layout_record = (RelativeLayout) pwindowView
				.findViewById(R.id.layout_record);
		layout_yuyin = (RelativeLayout) pwindowView
				.findViewById(R.id.layout_yuyin);
		// Alpha runs from 0 to 255, so 100 leaves the overlay background about 39% opaque.
		family_message_bg.getBackground().setAlpha(100);
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same content view as popup; this is the window every click handler shows.
		pWindow = new PopupWindow(pwindowView, -1, -2);
		// INPUT_METHOD_NEEDED lets the keyboard open over the popup for its text box.
		pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On older platform versions a PopupWindow dismisses on an outside touch or the back key
		// only when it has a background, hence the empty drawable.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		// Read once, so a later rotation does not change the width used for the wrap layouts.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * This constructor runs the same popup and image setup as the two-argument one and then sets
	 * isClickable.
	 */
	public AllFamilyUserAdapter(List<AllFamilyUserFeed> list, Context context,
			boolean isClickable) {
		this(list, context);
		this.list = list;
		this.mcontext = context;
		// With false, createView skips the gallery item listener that opens the picture screen.
		this.isClickable = isClickable;
	}

	/**
	 * Returns a row for one feed entry. Order: holder lookup, receiver re-registration, comment
	 * list, nickname and text, voice clip, avatar, praise avatars, time and owner controls,
	 * labels, the popup's voice/text toggles, then one of two branches: an exactly empty
	 * attachment string gets the simple praise and comment icons, any other gets the image gallery
	 * whose selection drives praises and comments. position and index hold the same value, and the
	 * listeners capture it, so each acts on the row index it was bound with.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		// Final copy of the position for the anonymous listeners below.
		final int index = position;
		final ViewHolder holder;
		// A null convertView means a fresh row: inflate it, look each child up once into a holder
		// and keep the holder as the row's tag; a recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.home_list_item, parent, false);// 主要的item

			holder.lnly_dibu = (LinearLayout) convertView
					.findViewById(R.id.lnly_dibu);

			holder.listView_comment = (MyListView) convertView
					.findViewById(R.id.listView_comment);
			// 评论列表

			holder.lnly_add = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.lnly_add);
			// 包含赞 心形图标的总布局

			holder.relaly_image = (RelativeLayout) convertView
					.findViewById(R.id.relaly_image);
			// 图片和图片数量布局

			holder.relaly = (RelativeLayout) convertView
					.findViewById(R.id.relaly);
			// 底部上的数字 只有2张或以上时才显示数字
			holder.lnly_photo = (LinearLayout) convertView
					.findViewById(R.id.lnly_photo);
			holder.relaly_plun = (RelativeLayout) convertView
					.findViewById(R.id.relaly_plun);

			holder.lily_fujian = (RelativeLayout) convertView
					.findViewById(R.id.lily_fujian);
			// 标签布局

			holder.imgView_head_portrait = (ImageView) convertView
					.findViewById(R.id.imgView_head_portrait);
			// 头像图标
			holder.imgView_homePhoto = (MeGallery) convertView
					.findViewById(R.id.imgView_homePhoto);
			// 主要的图片
			holder.imgViiew_photo = (ImageView) convertView
					.findViewById(R.id.imgViiew_photo);
			// 没图片时底部的图

			holder.imgView_zai = (ImageView) convertView
					.findViewById(R.id.imgView_zai);
			// 点赞图标

			holder.imgView_plunuu = (ImageView) convertView
					.findViewById(R.id.imgView_plunuu);
			// 评论图标

			holder.img_zai = (ImageView) convertView.findViewById(R.id.img_zai);
			// “再”小图标

			holder.img_plu = (ImageView) convertView.findViewById(R.id.img_plu);
			// “评”小图标

			holder.txt_nickName = (TextView) convertView
					.findViewById(R.id.txt_nickName);
			// 昵称

			holder.txt_content = (TextView) convertView
					.findViewById(R.id.txt_content);
			// 内容

			holder.txt_timeOut = (TextView) convertView
					.findViewById(R.id.txt_timeOut);

			holder.txt_one = (TextView) convertView.findViewById(R.id.txt_one);
			// 第1个小数字

			holder.txt_two = (TextView) convertView.findViewById(R.id.txt_two);
			// 第2个小数字

			holder.layout_labels = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.layout_labels);

			holder.lnly_yuyin = (LinearLayout) convertView
					.findViewById(R.id.lnly_yuyin);
			// 语音布局

			holder.lnly_content = (LinearLayout) convertView
					.findViewById(R.id.lnly_content);

			holder.txt_timein = (TextView) convertView
					.findViewById(R.id.txt_timein);

			holder.txt_delete = (TextView) convertView
					.findViewById(R.id.txt_delete);

			holder.image_share = (ImageView) convertView
					.findViewById(R.id.image_share);
			holder.imageView_share = (ImageView) convertView
					.findViewById(R.id.imageView_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 接收单条动态更新的广播，替换列表中对应的数据
		if (broadcastReceiver != null) {
			// Keeps a single registration: the previous bind's receiver is unregistered first, and
			// the IllegalArgumentException thrown when it is no longer registered is ignored.
			try {
				mcontext.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		// Expects a serialized feed under "data1" and a row index under "huic", which defaults to
		// 0; it replaces the entry at that index and redraws, so an index outside the list throws.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				AllFamilyUserFeed data = new AllFamilyUserFeed();
				data = (AllFamilyUserFeed) intent
						.getSerializableExtra("data1");
				int huic = intent.getIntExtra("huic", 0);
				// Removing and then adding at the same index replaces the entry while keeping the
				// order of the others.
				list.remove(huic);
				list.add(huic, data);
				notifyDataSetChanged();

			}

		};
		IntentFilter intentFilter = new IntentFilter("start");
		mcontext.registerReceiver(broadcastReceiver, intentFilter);

		// With no comments the row still gets an adapter: the list kept as the comment icon's tag
		// by an earlier bind is reused, otherwise an empty list is created and stored there. The
		// comment list view is hidden in both cases.
		if (list.get(position).getUserComment().length() == 0) {
			if (holder.imgView_plunuu != null) {
				if (holder.imgView_plunuu.getTag() != null) {
					holder.listView_comment.setVisibility(View.VISIBLE);

					List<UserComment> fConnent_ = (List<UserComment>) holder.imgView_plunuu
							.getTag();
					CommentAdapter commentAdapter = new CommentAdapter(
							fConnent_, mcontext);
					holder.listView_comment.setAdapter(commentAdapter);
					// The adapter is recorded under this row position, growing the store with
					// nulls if needed.
					putCommentAdapter(position, commentAdapter);

					holder.listView_comment.setVisibility(View.GONE);
				} else {

					holder.listView_comment.setVisibility(View.VISIBLE);
					List<UserComment> fConnent_ = new ArrayList<UserComment>();

					CommentAdapter commentAdapter = new CommentAdapter(
							fConnent_, mcontext);
					holder.listView_comment.setAdapter(commentAdapter);
					putCommentAdapter(position, commentAdapter);

					holder.imgView_plunuu.setTag(fConnent_);

					holder.listView_comment.setVisibility(View.GONE);
				}

			}
		} else {

			// With comments, the whole comment JSON is parsed into the adapter and the parsed list
			// is also kept as the comment icon's tag; no try surrounds this parse, so malformed
			// JSON throws out of createView.
			holder.listView_comment.clearTextFilter();
			holder.listView_comment.setVisibility(View.VISIBLE);
			fConnent = new ArrayList<UserComment>();

			fConnent = JSON.parseArray(list.get(position).getUserComment(),
					UserComment.class);

			final int chak = position;
			commentAdapter = new CommentAdapter(fConnent, mcontext);
			holder.listView_comment.setAdapter(commentAdapter);
			putCommentAdapter(position, commentAdapter);

			holder.imgView_plunuu.setTag(fConnent);

			// Returning false leaves long presses unconsumed, so the list view's default handling
			// still runs.
			holder.listView_comment
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							return false;
						}
					});
			// Tapping a comment opens the shared popup as a reply to that comment and rebinds the
			// popup's send and record buttons to it, replacing whatever listeners another row or
			// comment set before.
			holder.listView_comment
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {

							// Any exception from showing the popup is swallowed, and the send and
							// record listeners below are bound regardless.
							try {
								pWindow.showAtLocation(pwindowView,
										Gravity.BOTTOM, 0, 0);
							} catch (Exception e) {
							}
							final CommentAdapter commentAdapter = (CommentAdapter) parent
									.getAdapter();

							// The adapter's list is cast to ArrayList, so CommentAdapter must be
							// holding an ArrayList here or the cast throws.
							userComments = (ArrayList<UserComment>) commentAdapter.list;

							UserComment u = userComments.get(position);

							new UserComment();

							userComments.get(position).getNickname();

							// The replied comment's feed, comment id, attachment, resource type
							// and comment type are captured now, so the handlers below use the
							// comment that was tapped even if the list changes later.
							final String feedId = String.valueOf(userComments
									.get(position).getFeedId());

							final String comId = String.valueOf(userComments
									.get(position).getCommentId());
							final int attach = userComments.get(position)
									.getAttachId();

							final String restype = userComments.get(position)
									.getResType() + "";

							final String commentType = userComments
									.get(position).getCommentType() + "";
							// The popup has one send button; setting this listener replaces the
							// previous owner's, so whoever opened the popup last decides what send
							// does.
							btn_txtlayout_send
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											String string = editText_txtlayout
													.getText().toString();

											TextView tv = new TextView(mcontext);
											tv.setTextSize(16);

											new ArrayList<UserComment>();

											// An empty text box only shows a toast and leaves the
											// popup open.
											if (string.equals("")) {
												Toast.makeText(mcontext,
														"请输入内容后评论！", 300)
														.show();
											} else {
												new UserComment();
												JSONArray array = new JSONArray();

												// The reply is built as a JSON object in the stored
												// comment shape and appended after a JSON round trip
												// of the current comment list, so every existing
												// entry is kept. In it, commentedId is the replied
												// comment's id and commentId carries the replied
												// user's id.
												array = JSONArray.parseArray(JSON
														.toJSONString(userComments));
												JSONObject obj = new JSONObject();
												obj.put("userId", setting
														.getLoginInfo().getId() + "");
												obj.put("nickname", setting
														.getLoginInfo().getNickName());
												obj.put("commentDetail", string);
												obj.put("commentedId", userComments
														.get(position).getCommentId() + "");
												obj.put("resourceUrl", "");
												obj.put("photo", setting.getLoginInfo()
														.getPhoto());
												obj.put("attachId", userComments
														.get(position).getAttachId() + "");
												obj.put("commentId", userComments
														.get(position).getUserId() + "");
												obj.put("resourceType", "");
												obj.put("feedId", userComments
														.get(position).getFeedId());
												obj.put("resourceId", "0");
												obj.put("voiceduration", "0");
												obj.put("deleteFlag", "0");
												obj.put("commentType", "1");
												obj.put("resType", "2");

												obj.put("addTime",
														System.currentTimeMillis() + "");

												array.add(obj);
												System.out.println("看看是什么类型"
														+ array);

												// clear() empties the list object the adapter was
												// given; the field then points at a fresh parse that
												// includes the reply, and the same JSON string
												// replaces the feed's stored comments, which here is
												// the full list.
												userComments.clear();
												userComments = (ArrayList<UserComment>) JSON
														.parseArray(array.toJSONString(),
																UserComment.class);

												array.toJSONString();

												list.get(chak).setUserComment(
														array.toJSONString());

												// When the feed has attachments, the one whose id
												// equals the replied comment's attachId gets its
												// comment count raised by one and the attachment
												// JSON is rewritten. Example: attachments 4 and 7, a
												// reply to a comment on 7 whose count is 3: the loop
												// stops at 7 and stores 4. With no match the JSON is
												// left as it was.
												if (list.get(chak).getUserFeedAttach()
														.length() != 0) {
													List<AllUserFeedAttach> attachs = JSON
															.parseArray(list.get(chak)
																	.getUserFeedAttach(),
																	AllUserFeedAttach.class);

													for (int i = 0; i < attachs.size(); i++) {
														if (userComments.get(position)
																.getAttachId() == attachs
																.get(i).getAttachId()) {

															attachs.get(i).setCommentCount(
																	attachs.get(i)
																			.getCommentCount() + 1);
															attachs.get(i).getCommentCount();

															attachs.set(i, attachs.get(i));

															String json = JSON
																	.toJSONString(attachs);

															list.get(chak)
																	.setUserFeedAttach(json);

															break;
														}
													}
												}

												// Server request through the nine-argument overload
												// with the reply text, the replied comment id, the
												// feed id, the feed owner, the replied user, the
												// attachment and the replied comment's resource and
												// comment types.
												addComment(string, comId, feedId,
														list.get(chak).getUserId() + "",
														userComments.get(position)
																.getUserId() + "",
														attach + "", 1, restype,
														commentType);
												// Both adapters redraw from the local data right
												// away, before the server has answered.
												commentAdapter.notifyDataSetChanged();
												notifyDataSetChanged();
												imm.hideSoftInputFromWindow(
														editText_txtlayout
																.getWindowToken(), 0); // 强制隐藏键盘
												pWindow.dismiss(); // 关闭评论弹窗
											}
										}
									});

							// Press-and-hold recording for a reply. On press the time is stored,
							// the button animates and recording starts into a name made from the
							// current second; on release the length is measured, recording stops
							// and a non-zero length is uploaded. Unlike the row-level handlers,
							// this one shows no elapsed-time overlay and starts no timer.
							img_recordlayout.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {

									if (event.getAction() == MotionEvent.ACTION_DOWN) {

										ago = 0; // 回到最初
										now = 0;
										ago = System.currentTimeMillis();// 开始录音，记录按下的时间
										txt_recordlayout_remind.setText("松开结束");

										img_recordlayout
												.setImageResource(R.anim.animation);

										animationDrawable_bg = (AnimationDrawable) img_recordlayout
												.getDrawable();
										animationDrawable_bg.start();

										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {

											}
										}, 300);
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyyMMddHHmmss");
										amrfileName = format.format(System
												.currentTimeMillis()) + ".amr";

										start(amrfileName);
									} else if (event.getAction() == MotionEvent.ACTION_UP) {

										now = System.currentTimeMillis();// 停止录音，记录松开的时间
										// Whole seconds; 0 means the button was held for under one
										// second.
										long test = (now - ago) / 1000;
										final String userId1 = test + "";
										popup.dismiss();
										txt_recordlayout_remind.setText("按住说话");

										animationDrawable_bg.stop();
										img_recordlayout
												.setImageResource(R.drawable.record1);
										stop();
										// The seconds string is parsed back to a number; zero
										// skips the upload and shows the too-short toast.
										if (Integer.valueOf(userId1) != 0) {
											// The upload reads the file from the voice directory
											// under the SD card path, by the same name start
											// recorded into.
											String url = ImageFactoryUtil
													.getSDCardPath()
													+ "/norvolor/MicroMsg/voice/file/"
													+ amrfileName;

											// The callback gets either "failed", which ends the
											// flow with nothing shown, or the stored resource URL,
											// which becomes the voice reply's resourceUrl both
											// locally and on the server.
											UploadFileUtil.UploadFile(url,
													new IUploadFileCallBack() {

														@Override
														public void uploadFileCallBack(
																String result) {

															amrfileURL = result;
															System.out.println(amrfileURL);

															if (amrfileURL.equals("failed")) {

																System.out.println();
															} else {

																new ArrayList<UserComment>();

																JSONArray array = new JSONArray();

																array = JSONArray.parseArray(JSON
																		.toJSONString(userComments));

																JSONObject obj = new JSONObject();
																// Same shape as a text reply, but with an empty
																// detail, resource type "S", the uploaded URL, the
																// measured seconds as voiceduration and comment type
																// "2".
																obj.put("userId", setting
																		.getLoginInfo().getId() + "");
																obj.put("nickname", setting
																		.getLoginInfo().getNickName());
																obj.put("commentDetail", "");
																obj.put("commentedId", userComments
																		.get(position).getCommentId() + "");
																obj.put("resourceUrl", amrfileURL + "");
																obj.put("photo", setting
																		.getLoginInfo().getPhoto());
																obj.put("attachId", userComments
																		.get(position).getAttachId() + "");
																obj.put("commentId", userComments
																		.get(position).getUserId() + "");
																obj.put("resourceType", "S");
																obj.put("feedId", userComments
																		.get(position).getFeedId());
																obj.put("resourceId", "");
																obj.put("voiceduration", userId1 + "");
																obj.put("deleteFlag", "0");
																obj.put("commentType", "2");
																obj.put("resType", "2");

																obj.put("addTime",
																		System.currentTimeMillis() + "");

																array.add(obj);
																System.out.println("看看是什么类型"
																		+ array);

																userComments.clear();
																userComments = (ArrayList<UserComment>) JSON
																		.parseArray(array.toJSONString(),
																				UserComment.class);

																array.toJSONString();

																list.get(chak).setUserComment(
																		array.toJSONString());

																if (list.get(chak).getUserFeedAttach()
																		.length() != 0) {
																	List<AllUserFeedAttach> attachs = JSON
																			.parseArray(list.get(chak)
																					.getUserFeedAttach(),
																					AllUserFeedAttach.class);

																	for (int i = 0; i < attachs.size(); i++) {
																		if (userComments.get(position)
																				.getAttachId() == attachs
																				.get(i).getAttachId()) {

																			attachs.get(i).setCommentCount(
																					attachs.get(i)
																							.getCommentCount() + 1);
																			attachs.get(i).getCommentCount();

																			attachs.set(i, attachs.get(i));

																			String json = JSON
																					.toJSONString(attachs);

																			list.get(chak)
																					.setUserFeedAttach(json);

																			break;
																		}
																	}
																}

																// Voice replies go through the sixteen-argument
																// overload, which sends every field as given,
																// including the uploaded URL and the duration in
																// seconds.
																addComment(setting.getLoginInfo()
																		.getId() + "", feedId,
																		comId + "", attach + "",
																		restype, "1", commentType,
																		"1", "1", "S",
																		amrfileURL + "", userId1 + "",
																		"", "1",
																		list.get(chak).getUserId() + "",
																		userComments.get(position)
																				.getUserId() + "");
																commentAdapter.notifyDataSetChanged();
																notifyDataSetChanged();
																pWindow.dismiss();
															}
														}
													});

										} else {
											Toast.makeText(mcontext,
													"语音时间太短，评论失败~", 300).show();

										}
									}

									return true;
								}
							});

						}
					});

		}

		// 昵称
		holder.txt_nickName.setText(list.get(position).getNickname());
		// 内容
		if (list.get(position).getContent().equals("")) {
			// An empty content string hides the whole text block instead of leaving a blank line.
			holder.lnly_content.setVisibility(View.GONE);

		} else {
			holder.lnly_content.setVisibility(View.VISIBLE);
			holder.txt_content.setText(list.get(position).getContent());

		}

		// 语音
		if (list.get(position).getUserFeedAttachVoice().length() == 0) {
			// No voice JSON hides the voice block; otherwise only the first voice attachment is
			// shown, with its duration followed by two apostrophes.
			holder.lnly_yuyin.setVisibility(View.GONE);

		} else {
			feedAttachVoices = JSON.parseArray(list.get(position)
					.getUserFeedAttachVoice(), UserFeedAttachVoice.class);

			holder.lnly_yuyin.setVisibility(View.VISIBLE);
			String resUrl = feedAttachVoices.get(0).getResourceUrl();

			// The row may be recycled, so earlier voice views are removed before the icon and
			// duration text are added.
			holder.lnly_yuyin.removeAllViews();
			holder.lnly_yuyin.removeAllViewsInLayout();
			TextView txt_duration = new TextView(mcontext);
			txt_duration.setText(feedAttachVoices.get(0).getVoiceduration()
					+ "" + "''");
			View view = LayoutInflater.from(mcontext).inflate(
					R.layout.voice, null);

			final ImageView imageViewS = (ImageView) view
					.findViewById(R.id.imageView1);

			holder.lnly_yuyin.addView(view);
			holder.lnly_yuyin.addView(txt_duration);

			// 播放语音
			final String resUrl1 = resUrl;
			// Tapping a clip toggles playback. With a clip loaded, the tap stops and releases it
			// and resets this icon. Otherwise a copy already in the voice directory plays at once,
			// or the clip is downloaded to that path first and then played.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (player != null) {
						try {
							player.stop();
							player.reset();
							player.release();
							player = null;
							imageViewS.setImageResource(R.drawable.voice);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

					} else {

						// The resource URL becomes a path under the voice directory;
						// isInsideFolder rejects it when the resolved path lands outside that
						// directory, for example through ".." segments, and the tap then does
						// nothing.
						File voiceDir = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/");
						File file = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/" + resUrl1);
						if (!isInsideFolder(voiceDir, file)) {
							return;
						}
						if (player != null) {
							player.stop();
							player.reset();
							player.release();
							player = null;
						}
						// A previous clip's animation is stopped first so only the new clip's icon
						// animates.
						if (animationDrawable != null) {
							animationDrawable.stop();
							animationDrawable = null;
						}
						player = new MediaPlayer();

						// 给imageView设置播放动画
						imageViewS.setImageResource(R.anim.voice_animation);
						// After the animation resource is set, the icon's drawable must be an
						// AnimationDrawable or this cast throws.
						animationDrawable = (AnimationDrawable) imageViewS
								.getDrawable();

						if (file.exists()) {

							try {
								// prepare is synchronous, so the file is read and ready before
								// start; any failure is caught and printed, leaving the player
								// created but silent.
								player.setDataSource(file.getAbsolutePath());
								player.prepare();
								player.start();
								animationDrawable.start();

								// On completion the icon returns to still and the player is
								// released and nulled, so the next tap starts a new clip.
								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {

										imageViewS
												.setImageResource(R.drawable.voice);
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
							// Downloads to the same path the existence check used, with resume on
							// and renaming off, so after one success the next tap finds the file
							// and plays it without downloading again.
							http.download(head + resUrl1,
									ImageFactoryUtil.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ resUrl1,
									true,
									false,
									new RequestCallBack<File>() {

										@Override
										public void onStart() {

										}

										@Override
										public void onLoading(long total,
												long current, boolean isUploading) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<File> responseInfo) {
											try {
												player.setDataSource(responseInfo.result
														.getAbsolutePath());
												player.prepare();
												player.start();

												animationDrawable.start();
												player.setOnCompletionListener(new OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

														imageViewS
																.setImageResource(R.drawable.voice);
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
										public void onFailure(HttpException error,
												String msg) {
											// On failure the player is released and nulled so the
											// next tap starts over, and the icon returns to its
											// still image.
											if (player != null) {
												player.release();
												player = null;
											}
											imageViewS.setImageResource(R.drawable.voice);
											Toast.makeText(mcontext, "语音下载失败", Toast.LENGTH_SHORT).show();
										}
									});

						}
					}
				}
			});

		}

		// 头像
		AllFamilyUserFeed userFeed = list.get(position);
		// Avatar URL built from head, the feed's photo path and the medium size constant.
		imageLoader.displayImage(head + list.get(position).getPhoto()
				+ "&width=" + Setting.person_value_m + "&fileType=image",
				holder.imgView_head_portrait, options);
		final int userId0 = userFeed.getUserId();
		// Clicking the poster's avatar opens the friend page with the user id, or the own-profile
		// page when the poster is the logged-in user.
		holder.imgView_head_portrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (userId0 != setting.getLoginInfo().getId()) {
					intent.setClass(mcontext, FriendInfoActivity.class);
					intent.putExtra("userId", userId0);
				} else {
					intent.setClass(mcontext, PersonInfoActivity.class);
				}

				mcontext.startActivity(intent);
			}
		});

		// 赞列头像（心形图标后面的头像）
		if (list.get(position).getFeedPraise().length() == 0) {
			// With no praise JSON the avatar strip is hidden.
			holder.lnly_add.setVisibility(View.GONE);

		} else {
			// An attachment string of 10 or more characters is treated as having images: only
			// praises whose attachId equals the first attachment's id are drawn, matching the
			// gallery's first image. Parse failures are swallowed, leaving empty lists.
			if (list.get(position).getUserFeedAttach().length() >= 10) {

				List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

				List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
				try {
					friendpraise = JSON.parseArray(list.get(position).getFeedPraise(), FeedPraise.class);
				} catch (Exception e1) {
				}

				try {
					attachs = JSON.parseArray(list.get(index)
							.getUserFeedAttach(), AllUserFeedAttach.class);
				} catch (Exception e1) {
				}
				holder.lnly_add.getTag();
				holder.lnly_add.setVisibility(View.VISIBLE);
				holder.lnly_add.removeAllViews();

				// The strip wraps its avatars at the screen width minus 20 dp.
				holder.lnly_add.setLayoutWidth(screenWidth
						- DensityUtil.dip2px(mcontext, 20));

				// 赞列头像（心形图标后面的头像） 单个
				int attachId = attachs.get(0).getAttachId();
				for (int i = 0; i < friendpraise.size(); i++) {
					if (friendpraise.get(i).getAttachId() == attachId) {

						ImageView iv = (ImageView) ((Activity) mcontext)
								.getLayoutInflater().inflate(
										R.layout.img_header, holder.lnly_add,
										false);
						imageLoader.displayImage(head
								+ friendpraise.get(i).getPhoto()
								+ "&width=" + Setting.person_value_s + "&fileType=image",
								iv, options);
						final int userId = friendpraise.get(i).getUserId();
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (userId != setting.getLoginInfo().getId()) {
									intent.setClass(mcontext,
											FriendInfoActivity.class);
									intent.putExtra("userId", userId);
								} else {
									intent.setClass(mcontext,
											PersonInfoActivity.class);
								}

								mcontext.startActivity(intent);
							}
						});
						holder.lnly_add.addView(iv);

					}
				}

			} else {
				// Shorter attachment strings draw every praise avatar; the strip is cleared first
				// because the row may be recycled.
				List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

				friendpraise = JSON.parseArray(
						list.get(position).getFeedPraise(), FeedPraise.class);

				holder.lnly_add.getTag();
				holder.lnly_add.setVisibility(View.VISIBLE);
				holder.lnly_add.removeAllViews();

				holder.lnly_add.setLayoutWidth(screenWidth
						- DensityUtil.dip2px(mcontext, 20));

				// ListView中由于视图的重用holder中的AutoWrapLinearLayout使用getTag()得到的不一定是要绑定adapter时对应的View对象
				for (int i = 0; i < friendpraise.size(); i++) {

					// Each avatar is inflated from the small header layout, loaded at the small
					// size and opens the praiser's page on click, or the own profile for the
					// logged-in user.
					ImageView iv = (ImageView) ((Activity) mcontext)
							.getLayoutInflater().inflate(R.layout.img_header,
									holder.lnly_add, false);
					imageLoader.displayImage(head
							+ friendpraise.get(i).getPhoto()
							+ "&width=" + Setting.person_value_s + "&fileType=image",
							iv, options);
					// 点击头像链接个人信息
					final int userId = friendpraise.get(i).getUserId();
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if (userId != setting.getLoginInfo().getId()) {
								intent.setClass(mcontext,
										FriendInfoActivity.class);
								intent.putExtra("userId", userId);
							} else {
								intent.setClass(mcontext,
										PersonInfoActivity.class);
							}

							mcontext.startActivity(intent);
						}
					});
					holder.lnly_add.addView(iv);
				}

			}
		}

		// 底部的时间布局
		String strTime = list.get(position).getAddTime().trim();
		// A blank add time leaves both time views as the recycled row had them. Otherwise the
		// relative label is computed against the current time formatted the same way; the owner's
		// rows show it with the delete control, other rows show it alone.
		if (!"".equals(strTime)) {

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			t = getPublishTimes(date, strTime);
			if (list.get(position).getUserId() == setting.getLoginInfo()
					.getId()) {

				holder.txt_timeOut.setVisibility(View.GONE);
				holder.txt_timein.setVisibility(View.VISIBLE);
				holder.txt_delete.setVisibility(View.VISIBLE);

				holder.txt_timein.setText(t);
				final View itemView = convertView;
				// The delete text is red when the feed is marked checked and grey otherwise.
				if (list.get(position).isChecked() == true) {

					holder.txt_delete.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.txt_delete.setTextColor(Color.parseColor("#cdcdcd"));

				}

				// Footer and delete taps go to the subclass with the row view and the bound
				// position.
				holder.lnly_dibu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						myOtherClick(itemView, index);

					}
				});

				holder.txt_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						myClick(itemView, index);

					}
				});

			} else if (list.get(position).getUserId() != setting.getLoginInfo()
					.getId()) {

				holder.txt_timein.setVisibility(View.GONE);
				holder.txt_delete.setVisibility(View.GONE);
				holder.txt_timeOut.setVisibility(View.VISIBLE);

				holder.txt_timeOut.setText(t);
			}
		}

		// Labels are redrawn on each bind into a wrap layout 40 dp narrower than the screen, one
		// inflated text view per label name.
		if (list.get(position).getFeedLabel().length() == 0) {

			holder.lily_fujian.setVisibility(View.GONE);
		} else {
			List<FeedLabel> feedLabels = new ArrayList<FeedLabel>();
			feedLabels = JSON.parseArray(list.get(position).getFeedLabel(),
					FeedLabel.class);

			holder.lily_fujian.setVisibility(View.VISIBLE);
			holder.layout_labels.removeAllViews();
			holder.layout_labels.setLayoutWidth(screenWidth
					- DensityUtil.dip2px(mcontext, 40));
			for (int i = 0; i < feedLabels.size(); i++) {
				String tag = feedLabels.get(i).getLabelName();

				TextView tv = (TextView) ((Activity) mcontext)
						.getLayoutInflater().inflate(R.layout.txt_label,
								holder.layout_labels, false);
				tv.setText(tag);
				holder.layout_labels.addView(tv);
			}

		}

		// --------切换语音与文字
		// -----------------------------------------------------------
		image_yuyinlayout_write.setOnClickListener(new OnClickListener() {

			// These two listeners switch the shared popup between the text box and the record
			// controls; each bind sets them again with the same behaviour.
			@Override
			public void onClick(View v) {

				layout_yuyin.setVisibility(View.GONE);
				layout_record.setVisibility(View.GONE);
				layout_txt.setVisibility(View.VISIBLE);
				// SHOW_FORCED opens the keyboard even though the user has not tapped the text box.
				imm.showSoftInput(editText_txtlayout,
						InputMethodManager.SHOW_FORCED); // 强制弹出键盘

			}
		});

		imageView_txtlayout_yuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(
						editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
				layout_yuyin.setVisibility(View.VISIBLE);
				layout_record.setVisibility(View.VISIBLE);
				layout_txt.setVisibility(View.GONE);

			}
		});

		// -----------------------------------------------------------

		if (list.get(position).getUserFeedAttach().equals("")) {
			// Only an exactly empty attachment string takes this branch: the gallery is hidden and
			// the simple praise and comment icons are shown.
			holder.relaly_image.setVisibility(View.GONE);
			holder.relaly.setVisibility(View.GONE);
			holder.lnly_photo.setVisibility(View.VISIBLE);
			holder.relaly_plun.setVisibility(View.VISIBLE);

			List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

			try {

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);
			} catch (Exception e) {
			}
			// Praise JSON under 10 characters, such as "[]", counts as no praises. Otherwise the
			// icon switches to the liked image as soon as one praise's user id equals the
			// logged-in user.
			if ((list.get(position).getFeedPraise()).length() >= 10) {
				holder.img_zai.setImageResource(R.drawable.zai);

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);

				for (int i = 0; i < friendpraise.size(); i++) {

					if (friendpraise.get(i).getUserId() == setting
							.getLoginInfo().getId()) {

						holder.img_zai.setImageResource(R.drawable.img_dzai);

						break;
					}
				}
			} else {
				holder.img_zai.setImageResource(R.drawable.zai);

			}
			holder.imageView_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// Final alias of the holder for the listeners below.
			final ViewHolder holder1 = holder;
			// Opening the popup from this comment icon rebinds its record and send buttons to a
			// comment on the whole feed rather than a reply to a comment.
			holder.img_plu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final ImageView view1 = (ImageView) v;

					pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);

					img_recordlayout.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// Row-level press: an earlier tick source and recording are stopped
							// first, the overlay shows "00:00", a new recording starts, and a
							// timer ticks every second starting one second after the press, so the
							// overlay reads 00:01 after one second.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								ago = 0; // 回到最初
								now = 0;
								ago = System.currentTimeMillis();// 开始录音，记录按下的时间
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								// stop removes any pending poll, so the start below leaves exactly
								// one poll loop posted.
								stop();

								family_recording_time.setText("00:00");

								family_message_bg.setVisibility(View.VISIBLE);
								family_recording_time
										.setVisibility(View.VISIBLE);
								txt_recordlayout_remind.setText("松开 结束");

								img_recordlayout
										.setImageResource(R.anim.animation);

								animationDrawable_bg = (AnimationDrawable) img_recordlayout
										.getDrawable();
								animationDrawable_bg.start();

								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

									}
								}, 300);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								amrfileName = format.format(System
										.currentTimeMillis())
										+ ".amr";
								start(amrfileName);

								timer = new Timer();
								mTimerTask = new TimerTask() {

									@Override
									public void run() {

										Message message = new Message();
										message.what = 1;
										TimeHandler.sendMessage(message);
									}
								};
								timer.schedule(mTimerTask, 1000, 1000);

							} else if (event.getAction() == MotionEvent.ACTION_UP) {

								now = System.currentTimeMillis();// 停止录音，记录松开的时间
								// Whole seconds, e.g. 3,400 ms gives 3.
								long longtest = (now - ago) / 1000;
								String test = longtest + "";
								final String finalTest = test;
								// The overlay and timer are cleared before the upload starts, so
								// the display resets even if the upload is slow or fails.
								popup.dismiss();
								txt_recordlayout_remind.setText("按住说话");

								animationDrawable_bg.stop();
								family_message_bg.setVisibility(View.GONE);
								family_recording_time.setVisibility(View.GONE);
								img_recordlayout
										.setImageResource(R.drawable.record1);
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();
								if (Integer.valueOf(test) != 0) {

									String url = ImageFactoryUtil
											.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ amrfileName;

									UploadFileUtil.UploadFile(url,
											new IUploadFileCallBack() {

												@Override
												public void uploadFileCallBack(
														String result) {

													amrfileURL = result;
													System.out.println(amrfileURL);

													if (amrfileURL.equals("failed")) {

														System.out.println();
													} else {

														// Feed-level voice comment: it is sent with
														// commented id and attachment id both "0".
														String feedId = String
																.valueOf(list.get(index)
																		.getFeedId());
														System.out.println(feedId);
														addComment(setting.getLoginInfo()
																.getId() + "",
																feedId, "0", "0", "1",
																"1", "1", "1", "1", "S",
																amrfileURL + "",
																finalTest, "", "1",
																list.get(index).getUserId()
																		+ "", "0");

														// The local entry is appended to the feed's existing
														// comment JSON, or to a new array when there is
														// none; it keeps the local file name as resourceUrl,
														// while the server request carries the uploaded URL.
														JSONArray array = new JSONArray();

														if (list.get(index)
																.getUserComment()
																.length() != 0) {
															array = JSONArray
																	.parseArray(list.get(index)
																			.getUserComment());
														}

														JSONObject obj = new JSONObject();
														obj.put("userId", setting
																.getLoginInfo().getId() + "");
														obj.put("nickname", setting
																.getLoginInfo().getNickName());
														obj.put("commentDetail", "");
														obj.put("commentedId", "0");
														obj.put("resourceUrl", amrfileName);
														obj.put("photo", setting
																.getLoginInfo().getPhoto());
														obj.put("attachId", "");
														obj.put("commentId", "");
														obj.put("resourceType", "S");
														obj.put("feedId", feedId);
														obj.put("resourceId", "");
														obj.put("voiceduration", finalTest);
														obj.put("deleteFlag", "0");
														obj.put("commentType", "2");
														obj.put("resType", "2");

														obj.put("addTime",
																System.currentTimeMillis() + "");

														array.add(obj);

														list.get(index).setUserComment(
																array.toJSONString());

														list.get(index).getUserComment();

														notifyDataSetChanged();
													}

												}
											});

								} else {
									Toast.makeText(mcontext, "语音时间太短，评论失败~",
											300).show();

								}
								// The counter resets and the popup closes right after release,
								// while any upload goes on in the background.
								recLen = 0;
								pWindow.dismiss();

							}

							return true;
						}
					});
					// Feed-level text comment, replacing the previous owner's send listener.
					btn_txtlayout_send.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// With no comments yet, the list view is made visible so the new
							// comment can appear after the redraw.
							if (list.get(index).getUserComment().length() == 0) {
								holder1.listView_comment
										.setVisibility(View.VISIBLE);
								holder1.listView_comment.clearTextFilter();
							}

							String string = editText_txtlayout.getText()
									.toString();

							String feedId = String.valueOf(list.get(index)
									.getFeedId());

							if (string.equals("")) {

								Toast.makeText(mcontext, "请输入内容后评论", 300).show();
							} else {
								// Sent through the six-argument overload with attachId "1" and
								// resType "1"; the local copy keeps an empty attachId.
								addComment(string, feedId, "1", "1", list.get(
										index).getUserId()
										+ "", "0");

								// Same append as for voice: existing comments or a new array, plus
								// the new entry, written back as one JSON string.
								JSONArray jsonarray = new JSONArray();

								if (list.get(index).getUserComment().length() != 0) {
									jsonarray = JSONArray
											.parseArray(list.get(index)
													.getUserComment());
								}

								JSONObject obj = new JSONObject();

								obj.put("userId", setting.getLoginInfo()
										.getId()
										+ "");
								obj.put("nickname", setting.getLoginInfo()
										.getNickName());
								obj.put("commentDetail", string);
								obj.put("commentedId", "0");
								obj.put("resourceUrl", "");
								obj.put("photo", setting.getLoginInfo()
										.getPhoto());
								obj.put("attachId", "");
								obj.put("commentId", "");
								obj.put("resourceType", "");
								obj.put("feedId", feedId + "");
								obj.put("resourceId", "0");
								obj.put("voiceduration", "0");
								obj.put("deleteFlag", "0");
								obj.put("commentType", "1");
								obj.put("resType", "1");

								obj.put("addTime",
										System.currentTimeMillis() + "");

								jsonarray.add(obj);

								list.get(index).setUserComment(
										jsonarray.toJSONString());
								notifyDataSetChanged();
								imm.hideSoftInputFromWindow(
										editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
								pWindow.dismiss(); // 关闭评论弹窗
							}
						}
					});
				}
			});

			// Toggles the logged-in user's praise on the whole feed. The praises are scanned; a
			// match marks it for removal (the last one when several match), otherwise a praise
			// with the user's photo and id is appended. The JSON is written back and the row
			// redrawn, then praise tells the server "add" or "remove". Example: praises by users
			// 3, 9, 5 with user 9 logged in removes index 1 and leaves 3 and 5.
			holder.img_zai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					holder1.lnly_add.setVisibility(View.VISIBLE);

					int remove_position = -1;
					if (list.get(index).getFeedPraise().length() != 0) {
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();
						try {
							friendpraise = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						friendpraise = JSON.parseArray(list.get(index)
								.getFeedPraise(), FeedPraise.class);
						String tag = "add";
						for (int i = 0; i < friendpraise.size(); i++) {

							if (friendpraise.get(i).getUserId() == setting
									.getLoginInfo().getId()) {
								remove_position = i;

								tag = "remove";

							}
						}

						if (tag.endsWith("add")) {

							holder1.img_zai.setImageResource(R.drawable.img_dzai);

							FeedPraise parise = new FeedPraise();
							parise.setPhoto(setting.getLoginInfo().getPhoto());
							parise.setUserId(setting.getLoginInfo().getId());

							friendpraise.add(parise);

							AllFamilyUserFeed add_feed = new AllFamilyUserFeed();
							add_feed = list.get(index);
							add_feed.setFeedPraise(JSON.toJSON(friendpraise)
									.toString());
							// list.set stores the same object it read, now with the changed praise
							// JSON, and the adapter then redraws.
							list.set(index, add_feed);
							notifyDataSetChanged();
						} else if (tag.endsWith("remove")) {
							if (remove_position >= 0) {

								holder1.img_zai.setImageResource(R.drawable.zai);
								friendpraise.remove(remove_position);
								AllFamilyUserFeed test = new AllFamilyUserFeed();
								test = list.get(index);
								test.setFeedPraise(JSON.toJSON(friendpraise)
										.toString());
								list.set(index, test);
								notifyDataSetChanged();
							}
						}

						// Feed-level praises are sent with attachId "1" and resType "1".
						praise(setting.getLoginInfo().getId() + "", list.get(
								index).getFeedId()
								+ "", "1", "1", tag, list.get(index).getUserId() + "");

					} else {
						// No praise JSON at all, so the click can only add the first praise.
						String tag = "add";

						FeedPraise parise = new FeedPraise();
						parise.setPhoto(setting.getLoginInfo().getPhoto());
						parise.setUserId(setting.getLoginInfo().getId());
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

						friendpraise.add(parise);

						AllFamilyUserFeed add_feed = new AllFamilyUserFeed();
						add_feed = list.get(index);
						add_feed.setFeedPraise(JSON.toJSON(friendpraise)
								.toString());
						list.set(index, add_feed);
						notifyDataSetChanged();

						praise(setting.getLoginInfo().getId() + "", list.get(
								index).getFeedId()
								+ "", "1", "1", tag, list.get(index).getUserId() + "");
					}
				}
			});

		} else {
			// Feeds with attachments show the gallery and hide the simple icons; praise and
			// attachment parse failures are swallowed and leave empty lists.
			holder.relaly_image.setVisibility(View.VISIBLE);
			holder.lnly_photo.setVisibility(View.GONE);
			holder.relaly_plun.setVisibility(View.GONE);

			List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

			try {

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);
			} catch (Exception e) {
			}
			List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();

			try {
				attachs = JSON.parseArray(list.get(index)
						.getUserFeedAttach(), AllUserFeedAttach.class);
			} catch (Exception e) {
			}

			// The row position is kept as the gallery's tag; the gallery click reads it back to
			// find the feed.
			holder.imgView_homePhoto.setTag(position);

			holder.imgView_homePhoto.setAdapter(new ImageAdapter(attachs,
					mcontext));

			// The image count shows only for more than one image; with 0 images the badge keeps
			// the visibility the recycled row had.
			if (attachs.size() > 1) {
				holder.relaly.setVisibility(View.VISIBLE);
				holder.txt_two.setText(attachs.size() + "");
			} else if (attachs.size() == 1) {

				holder.relaly.setVisibility(View.GONE);
			}

			final ViewHolder holder1 = holder;

			// When the gallery settles on an image, the row shows that image's number, praise
			// state, praisers and comments, and shuox records the index.
			holder.imgView_homePhoto
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int arg2, long id) {

							shuox = arg2;

							RelativeLayout layout = null;
							// Walks up to three parents looking for a RelativeLayout, takes its
							// first RelativeLayout child, then the TextView tagged "flag", and
							// writes the 1-based index there; selecting the third image shows "3".
							// A step that finds nothing skips the rest.
							if (view.getParent() != null
									&& view.getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent();
							} else if (view.getParent().getParent() != null
									&& view.getParent().getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent()
										.getParent();
							} else if (view.getParent().getParent()
									.getParent() != null
									&& view.getParent().getParent().getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent()
										.getParent().getParent();
							}
							if (layout != null) {
								int count = layout.getChildCount();
								RelativeLayout relaly = null;
								for (int i = 0; i < count; i++) {

									View v = layout.getChildAt(i);
									if (v instanceof RelativeLayout) {
										relaly = (RelativeLayout) v;
										break;
									}
								}
								if (relaly != null) {
									count = relaly.getChildCount();
									for (int i = 0; i < count; i++) {
										View v = relaly.getChildAt(i);
										if (v instanceof TextView) {
											TextView txt = (TextView) v;
											if (txt.getTag() != null
													&& "flag".equals(txt
															.getTag()
															.toString())) {
												txt.setText(arg2 + 1 + "");
												break;
											}
										}
									}
								}
							}

							List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();

							try {
								attachs = JSON.parseArray(list.get(index)
										.getUserFeedAttach(),
										AllUserFeedAttach.class);
							} catch (Exception e) {
							}

							// Attachments are reparsed from the feed, so the selection sees the
							// current JSON including counts changed by earlier praises and
							// comments.
							int attachid = attachs.get(arg2).getAttachId();
							boolean praiseCurrent = false;
							List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

							try {
								friendpraise = JSON.parseArray(list.get(
										position).getFeedPraise(),
										FeedPraise.class);
							} catch (Exception e) {
							}
							for (int i = 0; i < friendpraise.size(); i++) {
								FeedPraise praise = friendpraise.get(i);
								if (praise.getUserId() == setting
										.getLoginInfo().getId()
										&& praise.getAttachId() == attachid) {

									praiseCurrent = true;
									break;
								}
							}
							// The liked icon shows only when the logged-in user praised this
							// particular attachment.
							holder1.imgView_zai
									.setImageResource(praiseCurrent ? R.drawable.img_dzai
											: R.drawable.selector_img_dzai);

							// The praise strip is rebuilt with only this attachment's praisers.
							holder1.lnly_add.getTag();
							holder1.lnly_add.setVisibility(View.VISIBLE);
							holder1.lnly_add.removeAllViews();

							holder1.lnly_add.setLayoutWidth(screenWidth
									- DensityUtil.dip2px(mcontext, 20));

							int attachId = attachs.get(arg2).getAttachId();
							for (int i = 0; i < friendpraise.size(); i++) {
								if (friendpraise.get(i).getAttachId() == attachId) {

									ImageView iv = (ImageView) ((Activity) mcontext)
											.getLayoutInflater()
											.inflate(R.layout.img_header,
													holder1.lnly_add, false);
									imageLoader.displayImage(
											head + friendpraise.get(i)
													.getPhoto()
													+ "&width=" + Setting.person_value_s + "&fileType=image",
											iv, options);

									final int userId = friendpraise.get(i).getUserId();
									iv.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											if (userId != setting.getLoginInfo()
													.getId()) {
												intent.setClass(mcontext,
														FriendInfoActivity.class);
												intent.putExtra("userId",
														userId);
											} else {
												intent.setClass(mcontext,
														PersonInfoActivity.class);
											}

											mcontext.startActivity(intent);
										}
									});
									holder1.lnly_add.addView(iv);
								}
							}

							holder1.listView_comment.clearTextFilter();
							holder1.listView_comment.setVisibility(View.VISIBLE);
							fConnent = new ArrayList<UserComment>();

							List<UserComment> comment_show = new ArrayList<UserComment>();
							try {

								fConnent = JSON.parseArray(list.get(position)
										.getUserComment(), UserComment.class);
							} catch (Exception e) {
							}
							// Only comments whose attachId equals the selected image are kept;
							// that filtered list becomes the adapter's list and the comment icon's
							// tag.
							for (int i1 = 0; i1 < fConnent.size(); i1++) {
								if (fConnent.get(i1).getAttachId() == attachId) {
									comment_show.add(fConnent.get(i1));

								}
							}
							final int chak = position;
							commentAdapter = new CommentAdapter(comment_show,
									mcontext);
							holder1.listView_comment.setAdapter(commentAdapter);
							putCommentAdapter(position, commentAdapter);

							holder1.imgView_plunuu.setTag(comment_show);

							holder1.listView_comment
									.setOnItemLongClickListener(new OnItemLongClickListener() {

										@Override
										public boolean onItemLongClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {

											return false;
										}
									});
							// Reply listener for the filtered list; it works like the one for rows
							// without images, except the feed's comments are updated through
							// appendComment.
							holder1.listView_comment
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, final int position,
												long id) {

											final CommentAdapter commentAdapter = (CommentAdapter) parent
													.getAdapter();

											userComments = (ArrayList<UserComment>) commentAdapter.list;

											UserComment u = userComments
													.get(position);

											new UserComment();

											userComments.get(position).getNickname();

											final String feedId = String
													.valueOf(userComments.get(
															position)
															.getFeedId());

											final String comId = String
													.valueOf(userComments.get(
															position)
															.getCommentId());
											final int attach = userComments
													.get(position)
													.getAttachId();

											final String restype = userComments
													.get(position).getResType()
													+ "";

											final String commentType = userComments
													.get(position)
													.getCommentType()
													+ "";

											pWindow.showAtLocation(pwindowView,
													Gravity.BOTTOM, 0, 0);

											btn_txtlayout_send
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {

															String string = editText_txtlayout
																	.getText().toString();

															TextView tv = new TextView(mcontext);
															tv.setTextSize(16);

															new ArrayList<UserComment>();

															if (string.equals("")) {
																Toast.makeText(mcontext,
																		"请输入内容后评论！", 300)
																		.show();
															} else {
																new UserComment();
																JSONArray array = new JSONArray();

																array = JSONArray.parseArray(JSON
																		.toJSONString(userComments));
																JSONObject obj = new JSONObject();
																obj.put("userId", setting
																		.getLoginInfo().getId() + "");
																obj.put("nickname", setting
																		.getLoginInfo().getNickName());
																obj.put("commentDetail", string);
																obj.put("commentedId", userComments
																		.get(position).getCommentId() + "");
																obj.put("resourceUrl", "");
																obj.put("photo", setting
																		.getLoginInfo().getPhoto());
																obj.put("attachId", userComments
																		.get(position).getAttachId() + "");
																obj.put("commentId", userComments
																		.get(position).getUserId() + "");
																obj.put("resourceType", "");
																obj.put("feedId", userComments
																		.get(position).getFeedId());
																obj.put("resourceId", "0");
																obj.put("voiceduration", "0");
																obj.put("deleteFlag", "0");
																obj.put("commentType", "1");
																obj.put("resType", "2");

																obj.put("addTime",
																		System.currentTimeMillis() + "");

																array.add(obj);
																System.out.println("看看是什么类型"
																		+ array);

																userComments.clear();
																userComments = (ArrayList<UserComment>) JSON
																		.parseArray(array.toJSONString(),
																				UserComment.class);

																array.toJSONString();

																// This adapter holds only one image's comments, so
																// the reply is appended to the feed's full comment
																// JSON rather than replacing it with the adapter's
																// list.
																list.get(chak).setUserComment(
																		appendComment(list.get(chak).getUserComment(), obj));

																if (list.get(chak).getUserFeedAttach()
																		.length() != 0) {
																	List<AllUserFeedAttach> attachs = JSON
																			.parseArray(list.get(chak)
																					.getUserFeedAttach(),
																					AllUserFeedAttach.class);

																	for (int i = 0; i < attachs.size(); i++) {
																		if (userComments.get(position)
																				.getAttachId() == attachs
																				.get(i).getAttachId()) {

																			attachs.get(i).setCommentCount(
																					attachs.get(i)
																							.getCommentCount() + 1);
																			attachs.get(i).getCommentCount();

																			attachs.set(i, attachs.get(i));

																			String json = JSON
																					.toJSONString(attachs);

																			list.get(chak)
																					.setUserFeedAttach(json);

																			break;
																		}
																	}
																}

																addComment(string, comId, feedId,
																		list.get(chak).getUserId() + "",
																		userComments.get(position)
																				.getUserId() + "",
																		attach + "", 1, restype,
																		commentType);
																commentAdapter.notifyDataSetChanged();
																notifyDataSetChanged();
																imm.hideSoftInputFromWindow(
																		editText_txtlayout
																				.getWindowToken(), 0); // 强制隐藏键盘
																pWindow.dismiss(); // 关闭评论弹窗
															}
														}
													});

											// Same press-and-hold reply recording as for rows
											// without images, with the feed's comments updated
											// through appendComment.
											img_recordlayout
													.setOnTouchListener(new OnTouchListener() {

														@Override
														public boolean onTouch(View v,
																MotionEvent event) {

															if (event.getAction() == MotionEvent.ACTION_DOWN) {

																ago = 0; // 回到最初
																now = 0;
																ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																txt_recordlayout_remind
																		.setText("松开结束");

																img_recordlayout
																		.setImageResource(R.anim.animation);

																animationDrawable_bg = (AnimationDrawable) img_recordlayout
																		.getDrawable();
																animationDrawable_bg.start();

																mHandler.postDelayed(new Runnable() {

																	@Override
																	public void run() {

																	}
																}, 300);
																SimpleDateFormat format = new SimpleDateFormat(
																		"yyyyMMddHHmmss");
																amrfileName = format.format(System
																		.currentTimeMillis()) + ".amr";

																start(amrfileName);
															} else if (event.getAction() == MotionEvent.ACTION_UP) {

																now = System.currentTimeMillis();// 停止录音，记录松开的时间
																long test = (now - ago) / 1000;
																final String userId21 = test + "";
																popup.dismiss();
																txt_recordlayout_remind
																		.setText("按住说话");

																animationDrawable_bg.stop();
																img_recordlayout
																		.setImageResource(R.drawable.record1);
																stop();
																if (Integer.valueOf(userId21) != 0) {
																	String url = ImageFactoryUtil
																			.getSDCardPath()
																			+ "/norvolor/MicroMsg/voice/file/"
																			+ amrfileName;

																	UploadFileUtil.UploadFile(url,
																			new IUploadFileCallBack() {

																				@Override
																				public void uploadFileCallBack(
																						String result) {

																					amrfileURL = result;
																					System.out.println(amrfileURL);

																					if (amrfileURL.equals("failed")) {

																						System.out.println();
																					} else {

																						new ArrayList<UserComment>();

																						JSONArray array = new JSONArray();

																						array = JSONArray.parseArray(JSON
																								.toJSONString(userComments));

																						JSONObject obj = new JSONObject();
																						obj.put("userId", setting
																								.getLoginInfo().getId() + "");
																						obj.put("nickname", setting
																								.getLoginInfo().getNickName());
																						obj.put("commentDetail", "");
																						obj.put("commentedId", userComments
																								.get(position).getCommentId() + "");
																						obj.put("resourceUrl", amrfileURL + "");
																						obj.put("photo", setting
																								.getLoginInfo().getPhoto());
																						obj.put("attachId", userComments
																								.get(position).getAttachId() + "");
																						obj.put("commentId", userComments
																								.get(position).getUserId() + "");
																						obj.put("resourceType", "S");
																						obj.put("feedId", userComments
																								.get(position).getFeedId());
																						obj.put("resourceId", "");
																						obj.put("voiceduration", userId21 + "");
																						obj.put("deleteFlag", "0");
																						obj.put("commentType", "2");
																						obj.put("resType", "2");

																						obj.put("addTime",
																								System.currentTimeMillis() + "");

																						array.add(obj);
																						System.out.println("看看是什么类型"
																								+ array);

																						userComments.clear();
																						userComments = (ArrayList<UserComment>) JSON
																								.parseArray(array.toJSONString(),
																										UserComment.class);

																						array.toJSONString();

																						list.get(chak).setUserComment(
																								appendComment(list.get(chak).getUserComment(), obj));

																						if (list.get(chak).getUserFeedAttach()
																								.length() != 0) {
																							List<AllUserFeedAttach> attachs = JSON
																									.parseArray(list.get(chak)
																											.getUserFeedAttach(),
																											AllUserFeedAttach.class);

																							for (int i = 0; i < attachs.size(); i++) {
																								if (userComments.get(position)
																										.getAttachId() == attachs
																										.get(i).getAttachId()) {

																									attachs.get(i).setCommentCount(
																											attachs.get(i)
																													.getCommentCount() + 1);
																									attachs.get(i).getCommentCount();

																									attachs.set(i, attachs.get(i));

																									String json = JSON
																											.toJSONString(attachs);

																									list.get(chak)
																											.setUserFeedAttach(json);

																									break;
																								}
																							}
																						}

																						addComment(setting.getLoginInfo()
																								.getId() + "", feedId,
																								comId + "", attach + "",
																								restype, "1", commentType,
																								"1", "1", "S",
																								amrfileURL + "", userId21 + "",
																								"", "1",
																								list.get(chak).getUserId() + "",
																								userComments.get(position)
																										.getUserId() + "");
																						commentAdapter.notifyDataSetChanged();
																						notifyDataSetChanged();
																						pWindow.dismiss();
																					}
																				}
																			});

																} else {
																	Toast.makeText(mcontext,
																			"语音时间太短，评论失败~", 300).show();

																}
															}

															return true;
														}
													});

										}
									});
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			// Gallery taps open the picture screen only when isClickable is set and a network is
			// connected; otherwise a toast asks for a connection.
			if (isClickable) {
				holder.imgView_homePhoto
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// memory keeps the index of the image tapped last.
								memory = position;

								int size = parent.getAdapter().getCount();

								ImageAdapter adapter2 = (ImageAdapter) parent
										.getAdapter();
								ArrayList<AllUserFeedAttach> userFeedAttachs = (ArrayList<AllUserFeedAttach>) adapter2.list;

								// urls gets one full URL per adapter item; the adapter's list must
								// be an ArrayList for the cast above.
								urls = new String[size];

								for (int i = 0; i < size; i++) {
									strUrl = head
											+ userFeedAttachs.get(i)
													.getResourceUrl();
									urls[i] = strUrl;
								}

								MeGallery gallery = (MeGallery) parent;

								// Reads back the row position stored as the gallery's tag at bind
								// time; its text must parse as an int.
								list_position = Integer.valueOf((gallery
										.getTag()).toString());

								if (isNetworkConnected()) {
									Intent intent = new Intent(mcontext,
											PictureActivity.class);

									AllFamilyUserFeed data = list
											.get(list_position);

									// The picture screen gets the whole feed object, the tapped
									// image index and the row position.
									intent.putExtra("data", data);
									intent.putExtra("index_photo", position);
									intent.putExtra("info", list_position);

									mcontext.startActivity(intent);

								} else {
									ToastUtil
											.showToast((Activity) mcontext,
													"亲，网络连接已断开，请重新连接");
								}

							}
						});
			}

			holder.image_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// Clicking the overlay dismisses popup; each bind of a feed with images sets this
			// again.
			family_message_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popup.dismiss();
					Log.v("123", "------");
				}
			});

			// Opening the popup from the image comment icon targets the image selected at that
			// moment; shuox is read once here, so swiping while the popup is open does not change
			// the target.
			holder.imgView_plunuu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final ImageView view1 = (ImageView) v;
					final int shuox = holder1.imgView_homePhoto.getSelectedItemPosition();

					pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);

					img_recordlayout.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// Row-level press for an image comment, same as the feed-level one:
							// earlier timer and recording stopped, overlay reset, new recording
							// and one-second ticker started.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								ago = 0; // 回到最初
								now = 0;
								ago = System.currentTimeMillis();// 开始录音，记录按下的时间

								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();

								family_recording_time.setText("00:00");
								family_message_bg.setVisibility(View.VISIBLE);
								family_recording_time
										.setVisibility(View.VISIBLE);
								txt_recordlayout_remind.setText("松开结束");
								try {
									img_recordlayout
											.setImageResource(R.anim.animation);
								} catch (Exception e) {

								}

								animationDrawable_bg = (AnimationDrawable) img_recordlayout
										.getDrawable();
								animationDrawable_bg.start();

								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

									}
								}, 300);

								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								amrfileName = format.format(System
										.currentTimeMillis())
										+ ".amr";

								start(amrfileName);
								timer = new Timer();
								mTimerTask = new TimerTask() {

									@Override
									public void run() {

										Message message = new Message();
										message.what = 1;
										TimeHandler.sendMessage(message);
									}
								};
								timer.schedule(mTimerTask, 1000, 1000);

							} else if (event.getAction() == MotionEvent.ACTION_UP) {

								now = System.currentTimeMillis();// 停止录音，记录松开的时间
								long test = (now - ago) / 1000;
								final String userId12 = test + "";
								popup.dismiss();
								txt_recordlayout_remind.setText("按住说话");
								animationDrawable_bg.stop();
								family_message_bg.setVisibility(View.GONE);
								family_recording_time.setVisibility(View.GONE);
								img_recordlayout
										.setImageResource(R.drawable.record1);
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();

								// A non-zero length uploads the file; on success the comment goes
								// to the server with the selected image's attachment id and
								// resType "2", then the local data and the row's comment list are
								// updated.
								if (Integer.valueOf(userId12) != 0) {
									String url = ImageFactoryUtil
											.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ amrfileName;

									UploadFileUtil.UploadFile(url,
											new IUploadFileCallBack() {

												@Override
												public void uploadFileCallBack(
														String result) {

													amrfileURL = result;
													System.out.println(amrfileURL);

													if (amrfileURL.equals("failed")) {

														System.out.println();
													} else {

														String feedId = String
																.valueOf(list.get(index)
																		.getFeedId());
														System.out.println(feedId);

														new ArrayList<UserComment>();

														// Attachments are parsed fresh from the feed, and
														// shuox must be a valid index into them.
														final List<AllUserFeedAttach> attachs = JSON
																.parseArray(list.get(index)
																		.getUserFeedAttach(),
																		AllUserFeedAttach.class);

														addComment(setting.getLoginInfo()
																.getId() + "",
																feedId, "0",
																attachs.get(shuox)
																		.getAttachId() + "",
																"2", "1", "2", "1", "1",
																"S", amrfileURL + "",
																userId12, "", "1",
																list.get(index).getUserId()
																		+ "", "0");

														// Local voice entry appended to all the feed's
														// comments; its attachId is put as the number
														// itself, while the text path puts it as a string.
														JSONArray array = new JSONArray();

														if (list.get(index)
																.getUserComment()
																.length() != 0) {
															array = JSONArray
																	.parseArray(list.get(index)
																			.getUserComment());
														}

														JSONObject obj = new JSONObject();
														obj.put("userId", setting
																.getLoginInfo().getId() + "");
														obj.put("nickname", setting
																.getLoginInfo().getNickName());
														obj.put("commentDetail", "");
														obj.put("commentedId", "0");
														obj.put("resourceUrl", amrfileName + "");
														obj.put("photo", setting
																.getLoginInfo().getPhoto());
														obj.put("attachId", attachs.get(shuox)
																.getAttachId());
														obj.put("commentId", "");
														obj.put("resourceType", "S");
														obj.put("feedId", feedId);
														obj.put("resourceId", "");
														obj.put("voiceduration", userId12 + "");
														obj.put("deleteFlag", "0");
														obj.put("commentType", "2");
														obj.put("resType", "2");

														obj.put("addTime",
																System.currentTimeMillis() + "");

														array.add(obj);

														list.get(index).setUserComment(
																array.toJSONString());

														list.get(index).getUserComment();

														// 根据用户评论切换添加评论数
														int pc = attachs.get(shuox)
																.getCommentCount() + 1;

														// The selected attachment's comment count goes up by
														// one and the attachment JSON is rewritten, e.g. 2
														// becomes 3; setting it on the element and again
														// through feed sets the same object twice with one
														// result.
														attachs.get(shuox).setCommentCount(pc);

														attachs.get(shuox).getCommentCount();

														AllUserFeedAttach feed = attachs
																.get(shuox);
														feed.setCommentCount(pc);

														attachs.set(shuox, feed);

														String json = JSON
																.toJSONString(attachs);

														list.get(index)
																.setUserFeedAttach(json);

														// The row's comment list is rebuilt in place for the
														// selected image, so the new comment shows without
														// waiting for another selection event.
														holder1.listView_comment
																.setVisibility(View.VISIBLE);
														holder1.listView_comment
																.clearTextFilter();
														holder1.listView_comment
																.setVisibility(View.VISIBLE);
														fConnent = new ArrayList<UserComment>();
														List<UserComment> comment_show = new ArrayList<UserComment>();
														try {

															fConnent = JSON.parseArray(
																	list.get(position)
																			.getUserComment(),
																	UserComment.class);
														} catch (Exception e) {
														}
														for (int i0 = 0; i0 < fConnent
																.size(); i0++) {
															if (fConnent.get(i0)
																	.getAttachId() == attachs
																	.get(shuox)
																	.getAttachId()) {
																comment_show.add(fConnent
																		.get(i0));

															}
														}
														final int chak = position;
														commentAdapter = new CommentAdapter(
																comment_show, mcontext);
														holder1.listView_comment
																.setAdapter(commentAdapter);
														putCommentAdapter(position, commentAdapter);

														holder1.imgView_plunuu
																.setTag(comment_show);

														holder1.listView_comment
																.setOnItemLongClickListener(new OnItemLongClickListener() {

																	@Override
																	public boolean onItemLongClick(
																			AdapterView<?> parent,
																			View view,
																			int position,
																			long id) {

																		return false;
																	}
																});
														// Reply listener installed on the rebuilt list, with
														// the same behaviour as the one set at bind time.
														holder1.listView_comment
																.setOnItemClickListener(new OnItemClickListener() {

																	@Override
																	public void onItemClick(
																			AdapterView<?> parent,
																			View view,
																			final int position,
																			long id) {

																		final CommentAdapter commentAdapter = (CommentAdapter) parent
																				.getAdapter();

																		userComments = (ArrayList<UserComment>) commentAdapter.list;

																		UserComment u = userComments
																				.get(position);

																		new UserComment();

																		userComments.get(position)
																				.getNickname();

																		final String feedId = String
																				.valueOf(userComments
																						.get(position)
																						.getFeedId());

																		final String comId = String
																				.valueOf(userComments
																						.get(position)
																						.getCommentId());
																		final int attach = userComments
																				.get(position)
																				.getAttachId();

																		final String restype = userComments
																				.get(position)
																				.getResType() + "";

																		final String commentType = userComments
																				.get(position)
																				.getCommentType() + "";

																		pWindow.showAtLocation(
																				pwindowView,
																				Gravity.BOTTOM, 0, 0);

																		btn_txtlayout_send
																				.setOnClickListener(new OnClickListener() {

																					@Override
																					public void onClick(View v) {

																						String string = editText_txtlayout
																								.getText().toString();

																						TextView tv = new TextView(mcontext);
																						tv.setTextSize(16);

																						new ArrayList<UserComment>();

																						if (string.equals("")) {
																							Toast.makeText(mcontext,
																									"请输入内容后评论！", 300)
																									.show();
																						} else {
																							new UserComment();
																							JSONArray array = new JSONArray();

																							array = JSONArray.parseArray(JSON
																									.toJSONString(userComments));

																							JSONObject obj = new JSONObject();
																							obj.put("userId", setting
																									.getLoginInfo().getId() + "");
																							obj.put("nickname", setting
																									.getLoginInfo().getNickName());
																							obj.put("commentDetail", string);
																							obj.put("commentedId", userComments
																									.get(position).getCommentId() + "");
																							obj.put("resourceUrl", "");
																							obj.put("photo", setting
																									.getLoginInfo().getPhoto());
																							obj.put("attachId", userComments
																									.get(position).getAttachId() + "");
																							obj.put("commentId", userComments
																									.get(position).getUserId() + "");
																							obj.put("resourceType", "");
																							obj.put("feedId", userComments
																									.get(position).getFeedId());
																							obj.put("resourceId", "0");
																							obj.put("voiceduration", "0");
																							obj.put("deleteFlag", "0");
																							obj.put("commentType", "1");
																							obj.put("resType", "2");

																							obj.put("addTime",
																									System.currentTimeMillis() + "");

																							array.add(obj);
																							System.out.println("看看是什么类型"
																									+ array);

																							userComments.clear();
																							userComments = (ArrayList<UserComment>) JSON
																									.parseArray(array.toJSONString(),
																											UserComment.class);

																							array.toJSONString();

																							list.get(chak).setUserComment(
																									appendComment(list.get(chak).getUserComment(), obj));

																							if (list.get(chak).getUserFeedAttach()
																									.length() != 0) {
																								List<AllUserFeedAttach> attachs = JSON
																										.parseArray(list.get(chak)
																												.getUserFeedAttach(),
																												AllUserFeedAttach.class);

																								for (int i = 0; i < attachs.size(); i++) {
																									if (userComments.get(position)
																											.getAttachId() == attachs
																											.get(i).getAttachId()) {

																										attachs.get(i).setCommentCount(
																												attachs.get(i)
																														.getCommentCount() + 1);
																										attachs.get(i).getCommentCount();

																										attachs.set(i, attachs.get(i));

																										String json = JSON
																												.toJSONString(attachs);

																										list.get(chak)
																												.setUserFeedAttach(json);

																										break;
																									}
																								}
																							}

																							addComment(string, comId, feedId,
																									list.get(chak).getUserId() + "",
																									userComments.get(position)
																											.getUserId() + "",
																									attach + "", 1, restype,
																									commentType);
																							commentAdapter.notifyDataSetChanged();
																							notifyDataSetChanged();
																							imm.hideSoftInputFromWindow(
																									editText_txtlayout
																											.getWindowToken(), 0); // 强制隐藏键盘
																							pWindow.dismiss(); // 关闭评论弹窗
																						}
																					}
																				});

																		img_recordlayout
																				.setOnTouchListener(new OnTouchListener() {

																					@Override
																					public boolean onTouch(View v,
																							MotionEvent event) {

																						if (event.getAction() == MotionEvent.ACTION_DOWN) {

																							ago = 0; // 回到最初
																							now = 0;
																							ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																							txt_recordlayout_remind
																									.setText("松开结束");
																							img_recordlayout
																									.setImageResource(R.anim.animation);
																							animationDrawable_bg = (AnimationDrawable) img_recordlayout
																									.getDrawable();
																							animationDrawable_bg.start();

																							mHandler.postDelayed(new Runnable() {

																								@Override
																								public void run() {

																								}
																							}, 300);
																							SimpleDateFormat format = new SimpleDateFormat(
																									"yyyyMMddHHmmss");
																							amrfileName = format.format(System
																									.currentTimeMillis()) + ".amr";

																							start(amrfileName);
																						} else if (event.getAction() == MotionEvent.ACTION_UP) {

																							now = System.currentTimeMillis();// 停止录音，记录松开的时间
																							long test = (now - ago) / 1000;
																							final String userId21 = test + "";
																							popup.dismiss();
																							txt_recordlayout_remind
																									.setText("按住说话");

																							animationDrawable_bg.stop();
																							img_recordlayout
																									.setImageResource(R.drawable.record1);
																							stop();
																							if (Integer.valueOf(userId21) != 0) {
																								String url = ImageFactoryUtil
																										.getSDCardPath()
																										+ "/norvolor/MicroMsg/voice/file/"
																										+ amrfileName;

																								UploadFileUtil.UploadFile(url,
																										new IUploadFileCallBack() {

																											@Override
																											public void uploadFileCallBack(
																													String result) {

																												amrfileURL = result;
																												System.out.println(amrfileURL);

																												if (amrfileURL.equals("failed")) {

																													System.out.println();
																												} else {

																													new ArrayList<UserComment>();

																													JSONArray array = new JSONArray();

																													array = JSONArray.parseArray(JSON
																															.toJSONString(userComments));

																													JSONObject obj = new JSONObject();
																													obj.put("userId", setting
																															.getLoginInfo().getId() + "");
																													obj.put("nickname", setting
																															.getLoginInfo().getNickName());
																													obj.put("commentDetail", "");
																													obj.put("commentedId", userComments
																															.get(position).getCommentId() + "");
																													obj.put("resourceUrl", amrfileURL + "");
																													obj.put("photo", setting
																															.getLoginInfo().getPhoto());
																													obj.put("attachId", userComments
																															.get(position).getAttachId() + "");
																													obj.put("commentId", userComments
																															.get(position).getUserId() + "");
																													obj.put("resourceType", "S");
																													obj.put("feedId", userComments
																															.get(position).getFeedId());
																													obj.put("resourceId", "");
																													obj.put("voiceduration", userId21 + "");
																													obj.put("deleteFlag", "0");
																													obj.put("commentType", "2");
																													obj.put("resType", "2");

																													obj.put("addTime",
																															System.currentTimeMillis() + "");

																													array.add(obj);
																													System.out.println("看看是什么类型"
																															+ array);

																													userComments.clear();
																													userComments = (ArrayList<UserComment>) JSON
																															.parseArray(array.toJSONString(),
																																	UserComment.class);

																													array.toJSONString();

																													list.get(chak).setUserComment(
																															appendComment(list.get(chak).getUserComment(), obj));

																													if (list.get(chak).getUserFeedAttach()
																															.length() != 0) {
																														List<AllUserFeedAttach> attachs = JSON
																																.parseArray(list.get(chak)
																																		.getUserFeedAttach(),
																																		AllUserFeedAttach.class);

																														for (int i = 0; i < attachs.size(); i++) {
																															if (userComments.get(position)
																																	.getAttachId() == attachs
																																	.get(i).getAttachId()) {

																																attachs.get(i).setCommentCount(
																																		attachs.get(i)
																																				.getCommentCount() + 1);
																																attachs.get(i).getCommentCount();

																																attachs.set(i, attachs.get(i));

																																String json = JSON
																																		.toJSONString(attachs);

																																list.get(chak)
																																		.setUserFeedAttach(json);

																																break;
																															}
																														}
																													}

																													addComment(setting.getLoginInfo()
																															.getId() + "", feedId,
																															comId + "", attach + "",
																															restype, "1", commentType,
																															"1", "1", "S",
																															amrfileURL + "", userId21 + "",
																															"", "1",
																															list.get(chak).getUserId() + "",
																															userComments.get(position)
																																	.getUserId() + "");
																													commentAdapter.notifyDataSetChanged();
																													notifyDataSetChanged();
																													pWindow.dismiss();
																												}

																											}
																										});

																							} else {
																								Toast.makeText(mcontext,
																										"语音时间太短，评论失败~", 300).show();

																							}
																						}

																						return true;
																					}
																				});

																	}
																});
													}

												}
											});

								} else {
									Toast.makeText(mcontext, "语音时间太短，评论失败~",
											300).show();

								}
								// The popup closes and the counter resets right after release,
								// before the upload answers.
								recLen = 0;
								pWindow.dismiss();

							}

							return true;
						}
					});

					// Text comment on the selected image: sent through the six-argument overload
					// with that image's attachment id and resType "1", appended locally, the count
					// raised by one, and the row's comment list rebuilt.
					btn_txtlayout_send.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (list.get(index).getUserComment().length() == 0) {
								holder1.listView_comment
										.setVisibility(View.VISIBLE);
								holder1.listView_comment.clearTextFilter();
							}

							String string = editText_txtlayout.getText()
									.toString();

							String feedId = String.valueOf(list.get(index)
									.getFeedId());

							if (string.equals("")) {

								Toast.makeText(mcontext, "请输入内容后评论！", 300).show();
							} else {

								new ArrayList<AllUserFeedAttach>();

								final List<AllUserFeedAttach> attachs = JSON
										.parseArray(list.get(index)
												.getUserFeedAttach(),
												AllUserFeedAttach.class);

								// shuox here is the selection read when the popup opened.
								addComment(string, feedId, attachs
										.get(shuox).getAttachId()
										+ "", "1", list.get(index).getUserId()
										+ "", "0");

								JSONArray jsonarray = new JSONArray();

								if (list.get(index).getUserComment().length() != 0) {
									jsonarray = JSONArray.parseArray(list.get(
											index).getUserComment());
								}

								JSONObject obj = new JSONObject();

								obj.put("userId", setting.getLoginInfo()
										.getId()
										+ "");
								obj.put("nickname", setting.getLoginInfo()
										.getNickName());
								obj.put("commentDetail", string);
								obj.put("commentedId", "0");
								obj.put("resourceUrl", "");
								obj.put("photo", setting.getLoginInfo()
										.getPhoto());
								obj.put("attachId", attachs.get(shuox)
										.getAttachId()
										+ "");
								obj.put("commentId", "");
								obj.put("resourceType", "");
								obj.put("feedId", feedId + "");
								obj.put("resourceId", "0");
								obj.put("voiceduration", "0");
								obj.put("deleteFlag", "0");
								obj.put("commentType", "1");
								obj.put("resType", "1");

								obj.put("addTime",
										System.currentTimeMillis() + "");

								jsonarray.add(obj);

								list.get(index).setUserComment(
										jsonarray.toJSONString());

								// 根据用户评论切换添加评论数

								int pc = attachs.get(shuox).getCommentCount() + 1;

								attachs.get(shuox).setCommentCount(pc);

								attachs.get(shuox).getCommentCount();

								AllUserFeedAttach feed = attachs.get(shuox);
								feed.setCommentCount(pc);

								attachs.set(shuox, feed);

								// The text box is cleared here without waiting for the server's
								// answer.
								editText_txtlayout.setText("");

								imm.hideSoftInputFromWindow(
										editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
								pWindow.dismiss(); // 关闭评论弹窗

								commentAdapter = new CommentAdapter(fConnent,
										mcontext);
								commentAdapter.notifyDataSetChanged();

								// The attachment JSON with the raised count is written back after
								// the popup closes and before the comment list is rebuilt.
								String json = JSON.toJSONString(attachs);

								list.get(index).setUserFeedAttach(json);

								holder1.listView_comment.clearTextFilter();
								holder1.listView_comment.setVisibility(View.VISIBLE);
								fConnent = new ArrayList<UserComment>();

								List<UserComment> comment_show = new ArrayList<UserComment>();
								try {

									fConnent = JSON.parseArray(
											list.get(position).getUserComment(),
											UserComment.class);
								} catch (Exception e) {
								}
								// Filters to the selected image's comments, now including the one
								// just added.
								for (int i0 = 0; i0 < fConnent.size(); i0++) {
									if (fConnent.get(i0).getAttachId() == attachs
											.get(shuox).getAttachId()) {
										comment_show.add(fConnent.get(i0));

									}
								}
								final int chak = position;
								commentAdapter = new CommentAdapter(
										comment_show, mcontext);
								holder1.listView_comment
										.setAdapter(commentAdapter);
								putCommentAdapter(position, commentAdapter);

								holder1.imgView_plunuu.setTag(comment_show);

								holder1.listView_comment
										.setOnItemLongClickListener(new OnItemLongClickListener() {

											@Override
											public boolean onItemLongClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												return false;
											}
										});
								holder1.listView_comment
										.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													final int position,
													long id) {

												final CommentAdapter commentAdapter = (CommentAdapter) parent
														.getAdapter();

												userComments = (ArrayList<UserComment>) commentAdapter.list;

												UserComment u = userComments
														.get(position);

												new UserComment();

												userComments.get(position)
														.getNickname();

												final String feedId = String
														.valueOf(userComments
																.get(position)
																.getFeedId());

												final String comId = String
														.valueOf(userComments
																.get(position)
																.getCommentId());
												final int attach = userComments
														.get(position)
														.getAttachId();

												final String restype = userComments
														.get(position)
														.getResType()
														+ "";

												final String commentType = userComments
														.get(position)
														.getCommentType() + "";

												pWindow.showAtLocation(
														pwindowView,
														Gravity.BOTTOM, 0, 0);

												btn_txtlayout_send
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {

																String string = editText_txtlayout
																		.getText().toString();

																TextView tv = new TextView(mcontext);
																tv.setTextSize(16);

																new ArrayList<UserComment>();

																if (string.equals("")) {
																	Toast.makeText(mcontext,
																			"请输入内容后评论！", 300)
																			.show();
																} else {
																	new UserComment();
																	JSONArray array = new JSONArray();

																	array = JSONArray.parseArray(JSON
																			.toJSONString(userComments));
																	JSONObject obj = new JSONObject();
																	obj.put("userId", setting
																			.getLoginInfo().getId() + "");
																	obj.put("nickname", setting
																			.getLoginInfo().getNickName());
																	obj.put("commentDetail", string);
																	obj.put("commentedId", userComments
																			.get(position).getCommentId() + "");
																	obj.put("resourceUrl", "");
																	obj.put("photo", setting
																			.getLoginInfo().getPhoto());
																	obj.put("attachId", userComments
																			.get(position).getAttachId() + "");
																	obj.put("commentId", userComments
																			.get(position).getUserId() + "");
																	obj.put("resourceType", "");
																	obj.put("feedId", userComments
																			.get(position).getFeedId());
																	obj.put("resourceId", "0");
																	obj.put("voiceduration", "0");
																	obj.put("deleteFlag", "0");
																	obj.put("commentType", "1");
																	obj.put("resType", "2");

																	obj.put("addTime",
																			System.currentTimeMillis() + "");

																	array.add(obj);
																	System.out.println("看看是什么类型"
																			+ array);

																	userComments.clear();
																	userComments = (ArrayList<UserComment>) JSON
																			.parseArray(array.toJSONString(),
																					UserComment.class);

																	array.toJSONString();

																	list.get(chak).setUserComment(
																			appendComment(list.get(chak).getUserComment(), obj));

																	if (list.get(chak).getUserFeedAttach()
																			.length() != 0) {
																		List<AllUserFeedAttach> attachs = JSON
																				.parseArray(list.get(chak)
																						.getUserFeedAttach(),
																						AllUserFeedAttach.class);

																		for (int i = 0; i < attachs.size(); i++) {
																			if (userComments.get(position)
																					.getAttachId() == attachs
																					.get(i).getAttachId()) {

																				attachs.get(i).setCommentCount(
																						attachs.get(i)
																								.getCommentCount() + 1);
																				attachs.get(i).getCommentCount();

																				attachs.set(i, attachs.get(i));

																				String json = JSON
																						.toJSONString(attachs);

																				list.get(chak)
																						.setUserFeedAttach(json);

																				break;
																			}
																		}
																	}

																	addComment(string, comId, feedId,
																			list.get(chak).getUserId() + "",
																			userComments.get(position)
																					.getUserId() + "",
																			attach + "", 1, restype,
																			commentType);
																	commentAdapter.notifyDataSetChanged();
																	notifyDataSetChanged();
																	imm.hideSoftInputFromWindow(
																			editText_txtlayout
																					.getWindowToken(), 0); // 强制隐藏键盘
																	pWindow.dismiss(); // 关闭评论弹窗
																}
															}
														});

												img_recordlayout
														.setOnTouchListener(new OnTouchListener() {

															@Override
															public boolean onTouch(View v,
																	MotionEvent event) {

																if (event.getAction() == MotionEvent.ACTION_DOWN) {

																	ago = 0; // 回到最初
																	now = 0;
																	ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																	txt_recordlayout_remind
																			.setText("松开结束");
																	img_recordlayout
																			.setImageResource(R.anim.animation);
																	animationDrawable_bg = (AnimationDrawable) img_recordlayout
																			.getDrawable();
																	animationDrawable_bg.start();

																	mHandler.postDelayed(new Runnable() {

																		@Override
																		public void run() {

																		}
																	}, 300);
																	SimpleDateFormat format = new SimpleDateFormat(
																			"yyyyMMddHHmmss");
																	amrfileName = format.format(System
																			.currentTimeMillis()) + ".amr";

																	start(amrfileName);
																} else if (event.getAction() == MotionEvent.ACTION_UP) {

																	now = System.currentTimeMillis();// 停止录音，记录松开的时间
																	long test = (now - ago) / 1000;
																	final String userId21 = test + "";
																	popup.dismiss();
																	txt_recordlayout_remind
																			.setText("按住说话");

																	animationDrawable_bg.stop();
																	img_recordlayout
																			.setImageResource(R.drawable.record1);
																	stop();
																	if (Integer.valueOf(userId21) != 0) {
																		String url = ImageFactoryUtil
																				.getSDCardPath()
																				+ "/norvolor/MicroMsg/voice/file/"
																				+ amrfileName;

																		UploadFileUtil.UploadFile(url,
																				new IUploadFileCallBack() {

																					@Override
																					public void uploadFileCallBack(
																							String result) {

																						amrfileURL = result;
																						System.out.println(amrfileURL);

																						if (amrfileURL.equals("failed")) {

																							System.out.println();
																						} else {

																							new ArrayList<UserComment>();

																							JSONArray array = new JSONArray();

																							array = JSONArray.parseArray(JSON
																									.toJSONString(userComments));

																							JSONObject obj = new JSONObject();
																							obj.put("userId", setting
																									.getLoginInfo().getId() + "");
																							obj.put("nickname", setting
																									.getLoginInfo().getNickName());
																							obj.put("commentDetail", "");
																							obj.put("commentedId", userComments
																									.get(position).getCommentId() + "");
																							obj.put("resourceUrl", amrfileURL + "");
																							obj.put("photo", setting
																									.getLoginInfo().getPhoto());
																							obj.put("attachId", userComments
																									.get(position).getAttachId() + "");
																							obj.put("commentId", userComments
																									.get(position).getUserId() + "");
																							obj.put("resourceType", "S");
																							obj.put("feedId", userComments
																									.get(position).getFeedId());
																							obj.put("resourceId", "");
																							obj.put("voiceduration", userId21 + "");
																							obj.put("deleteFlag", "0");
																							obj.put("commentType", "2");
																							obj.put("resType", "2");

																							obj.put("addTime",
																									System.currentTimeMillis() + "");

																							array.add(obj);
																							System.out.println("看看是什么类型"
																									+ array);

																							userComments.clear();
																							userComments = (ArrayList<UserComment>) JSON
																									.parseArray(array.toJSONString(),
																											UserComment.class);

																							array.toJSONString();

																							list.get(chak).setUserComment(
																									appendComment(list.get(chak).getUserComment(), obj));

																							if (list.get(chak).getUserFeedAttach()
																									.length() != 0) {
																								List<AllUserFeedAttach> attachs = JSON
																										.parseArray(list.get(chak)
																												.getUserFeedAttach(),
																												AllUserFeedAttach.class);

																								for (int i = 0; i < attachs.size(); i++) {
																									if (userComments.get(position)
																											.getAttachId() == attachs
																											.get(i).getAttachId()) {

																										attachs.get(i).setCommentCount(
																												attachs.get(i)
																														.getCommentCount() + 1);
																										attachs.get(i).getCommentCount();

																										attachs.set(i, attachs.get(i));

																										String json = JSON
																												.toJSONString(attachs);

																										list.get(chak)
																												.setUserFeedAttach(json);

																										break;
																									}
																								}
																							}

																							addComment(setting.getLoginInfo()
																									.getId() + "", feedId,
																									comId + "", attach + "",
																									restype, "1", commentType,
																									"1", "1", "S",
																									amrfileURL + "", userId21 + "",
																									"", "1",
																									list.get(chak).getUserId() + "",
																									userComments.get(position)
																											.getUserId() + "");
																							commentAdapter.notifyDataSetChanged();
																							notifyDataSetChanged();
																							pWindow.dismiss();
																						}
																					}
																				});

																	} else {
																		Toast.makeText(mcontext,
																				"语音时间太短，评论失败~", 300).show();

																	}
																}

																return true;
															}
														});

											}
										});

							}
						}
					});

				}
			});

			// Toggles the logged-in user's praise on the selected image. A praise matching both
			// this image's attachment id and the user id is removed and the tag becomes "remove";
			// otherwise one is added. The image's praise count moves by one either way, the strip
			// is redrawn, and praise tells the server.
			holder.imgView_zai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					holder1.lnly_add.setVisibility(View.VISIBLE);
					// Selection read at click time.
					final int shuox = holder1.imgView_homePhoto.getSelectedItemPosition();

					new ArrayList<AllUserFeedAttach>();
					List<AllUserFeedAttach> attachs = JSON.parseArray(
							list.get(index).getUserFeedAttach(),
							AllUserFeedAttach.class);

					String tag = "add";
					// Praise JSON of 2 characters or fewer, such as "[]", counts as empty and goes
					// straight to add.
					if (list.get(index).getFeedPraise().length() > 2) {
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

						try {
							friendpraise = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						for (int i = 0; i < friendpraise.size(); i++) {
							if (attachs.get(shuox).getAttachId() == friendpraise
									.get(i).getAttachId()
									&& friendpraise.get(i).getUserId() == setting
											.getLoginInfo().getId()) {
								tag = "remove";

								// The removal is followed by break, so the index shift it causes
								// does not skip entries.
								friendpraise.remove(i);

								list.get(index).setFeedPraise(
										JSON.toJSONString(friendpraise));

								break;
							}
						}

					} else {

						tag = "add";
					}

					List<FeedPraise> friendpraise;
					if ("add".equals(tag)) {

						holder1.imgView_zai.setImageResource(R.drawable.img_dzai);

						// On add the user's avatar is put into the strip at once; the strip is
						// rebuilt from the JSON further down.
						ImageView iv = (ImageView) ((Activity) mcontext)
								.getLayoutInflater().inflate(
										R.layout.img_header, holder1.lnly_add,
										false);
						imageLoader.displayImage(
								head + setting.getLoginInfo().getPhoto()
										+ "&width=" + Setting.person_value_s + "&fileType=image", iv, options);
						final int userId = setting.getLoginInfo().getId();

						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (userId != setting.getLoginInfo().getId()) {
									intent.setClass(mcontext,
											FriendInfoActivity.class);
									intent.putExtra("userId", userId);
								} else {
									intent.setClass(mcontext,
											PersonInfoActivity.class);
								}

								mcontext.startActivity(intent);
							}
						});

						holder1.lnly_add.addView(iv);

						List<FeedPraise> friendpraise1 = new ArrayList<FeedPraise>();

						try {
							friendpraise1 = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						FeedPraise praise = new FeedPraise();
						JSONArray array = new JSONArray();

						// The new praise is appended to the existing JSON array, with the selected
						// image as attachId, resType "2" and an empty praise id.
						if (list.get(index).getFeedPraise().length() > 2) {
							array = JSONArray.parseArray(list.get(index)
									.getFeedPraise());
						}

						JSONObject obj = new JSONObject();
						obj.put("nickname", setting.getLoginInfo()
								.getNickName());
						obj.put("userId", setting.getLoginInfo().getId()
								+ "");
						obj.put("resType", "2");
						obj.put("feedId", list.get(index).getFeedId() + "");
						obj.put("attachId", attachs.get(shuox).getAttachId()
								+ "");
						obj.put("photo", setting.getLoginInfo().getPhoto());
						obj.put("praiseId", "");
						obj.put("addTime", System.currentTimeMillis() + "");
						array.add(obj);
						System.out.println(array.toJSONString());
						list.get(index).setFeedPraise(array.toJSONString());
						friendpraise1.add(praise);

						// 根据用户点赞切换添加点赞数

						int pc = attachs.get(shuox).getPraiseCount() + 1;

						// The selected image's praise count moves by one: on add 4 becomes 5, on
						// remove 4 becomes 3.
						attachs.get(shuox).setPraiseCount(pc);

						attachs.get(shuox).getPraiseCount();

						AllUserFeedAttach feed = attachs.get(shuox);
						feed.setPraiseCount(pc);
						attachs.set(shuox, feed);
						String json = JSON.toJSONString(attachs);
						list.get(index).setUserFeedAttach(json);

					} else {
						holder1.imgView_zai
								.setImageResource(R.drawable.selector_img_dzai);
						// On remove, an empty praise string hides the strip; otherwise every
						// remaining praiser is drawn before the filtered rebuild below replaces
						// them.
						if (list.get(index).getFeedPraise().length() == 0) {
							holder1.lnly_add.setVisibility(View.GONE);

						} else {

							friendpraise = new ArrayList<FeedPraise>();

							try {
								friendpraise = JSON.parseArray(list.get(
										position).getFeedPraise(),
										FeedPraise.class);
							} catch (Exception e1) {

							}
							holder1.lnly_add.getTag();
							holder1.lnly_add.setVisibility(View.VISIBLE);
							holder1.lnly_add.removeAllViews();

							holder1.lnly_add.setLayoutWidth(screenWidth
									- DensityUtil.dip2px(mcontext, 20));

							// ListView中由于视图的重用holder中的AutoWrapLinearLayout使用getTag()得到的不一定是要绑定adapter时对应的View对象
							for (int i = 0; i < friendpraise.size(); i++) {

								ImageView iv = (ImageView) ((Activity) mcontext)
										.getLayoutInflater().inflate(
												R.layout.img_header,
												holder1.lnly_add, false);
								imageLoader.displayImage(head
										+ friendpraise.get(i).getPhoto()
										+ "&width=" + Setting.person_value_s + "&fileType=image",
										iv, options);
								// 点击头像链接个人信息
								final int userId = friendpraise.get(i)
										.getUserId();
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										Intent intent = new Intent();
										if (userId != setting.getLoginInfo()
												.getId()) {
											intent.setClass(mcontext,
													FriendInfoActivity.class);
											intent.putExtra("userId", userId);
										} else {
											intent.setClass(mcontext,
													PersonInfoActivity.class);
										}

										mcontext.startActivity(intent);
									}
								});
								holder1.lnly_add.addView(iv);
							}
						}

						// 根据用户点赞切换添加点赞数

						int pc = attachs.get(shuox).getPraiseCount() - 1;

						attachs.get(shuox).setPraiseCount(pc);

						attachs.get(shuox).getPraiseCount();

						AllUserFeedAttach feed = attachs.get(shuox);
						feed.setPraiseCount(pc);

						attachs.set(shuox, feed);
						String json = JSON.toJSONString(attachs);
						list.get(index).setUserFeedAttach(json);

					}
					// Whatever the branch drew, the strip is rebuilt here with only the selected
					// image's praisers, from the updated JSON.
					holder1.lnly_add.getTag();
					holder1.lnly_add.setVisibility(View.VISIBLE);
					holder1.lnly_add.removeAllViews();

					holder1.lnly_add.setLayoutWidth(screenWidth
							- DensityUtil.dip2px(mcontext, 20));

					int attachId = attachs.get(shuox).getAttachId();

					friendpraise = new ArrayList<FeedPraise>();

					try {
						friendpraise = JSON.parseArray(
								list.get(position).getFeedPraise(),
								FeedPraise.class);
					} catch (Exception e1) {

					}
					for (int i = 0; i < friendpraise.size(); i++) {
						if (friendpraise.get(i).getAttachId() == attachId) {

							ImageView iv = (ImageView) ((Activity) mcontext)
									.getLayoutInflater().inflate(
											R.layout.img_header,
											holder1.lnly_add, false);
							imageLoader.displayImage(head
									+ friendpraise.get(i).getPhoto()
									+ "&width=" + Setting.person_value_s + "&fileType=image", iv, options);

							final int userId = friendpraise.get(i).getUserId();
							iv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									if (userId != setting.getLoginInfo().getId()) {
										intent.setClass(mcontext,
												FriendInfoActivity.class);
										intent.putExtra("userId", userId);
									} else {
										intent.setClass(mcontext,
												PersonInfoActivity.class);
									}

									mcontext.startActivity(intent);
								}
							});
							holder1.lnly_add.addView(iv);

						}
					}

					// Sent with the selected image's attachment id, resType "2" and the add or
					// remove tag; the response is ignored.
					praise(setting.getLoginInfo().getId() + "", list.get(index)
							.getFeedId()
							+ "", attachs.get(shuox).getAttachId() + "", "2",
							tag, list.get(index).getUserId() + "");
				}

			});

		}

		return convertView;
	}

	/**
	 * Grows the list with nulls until position is a valid index, then stores the adapter there.
	 * Example: size 2 and position 5 adds four nulls, at 2 through 5, then sets 5.
	 */
	private void putCommentAdapter(int position, CommentAdapter adapter) {
		while (CommentAdapter_list.size() <= position) {
			CommentAdapter_list.add(null);
		}
		CommentAdapter_list.set(position, adapter);
	}

	/**
	 * Parses the stored comment JSON, or starts an empty array for an empty string, appends obj
	 * and returns the new JSON; a one-entry array comes back with two entries.
	 */
	private String appendComment(String comments, JSONObject obj) {
		JSONArray all = comments.length() != 0 ? JSONArray.parseArray(comments)
				: new JSONArray();
		all.add(obj);
		return all.toJSONString();
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
	 * separator appended to the folder makes a sibling such as ".../filex" fail the prefix test
	 * against ".../file/". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return  计算时间.  
	 */
	private String getPublishTimes(String date_current, String date_publish) {
		// Turns a publish time into a label relative to today: next day, time of day, yesterday,
		// two days ago, three days ago, or the date. Both strings must use yyyy-MM-dd HH:mm:ss.
		String showTime = "";
		// 时间格式(yyyy-MM-dd HH:mm:ss)
		SimpleDateFormat formatter_all = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat(
				"yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");
		int startDay = 0;
		int currentDay = 0;
		try {
			long publishMillis = formatter_all.parse(date_publish).getTime();
			// getJulianDay takes its offset in seconds, so the default zone's millisecond offset
			// is divided by 1000 and days are counted in local time. Example: published at 23:50
			// and shown at 00:10 the next day gives a difference of -1, the yesterday label,
			// though only 20 minutes passed.
			startDay = Time.getJulianDay(publishMillis,
					TimeZone.getDefault().getOffset(publishMillis) / 1000);
			long currentMillis = formatter_all.parse(date_current).getTime();
			currentDay = Time.getJulianDay(currentMillis,
					TimeZone.getDefault().getOffset(currentMillis) / 1000);
		} catch (java.text.ParseException e1) {
			// If parsing fails both days stay 0, the difference is 0, the time-of-day branch fails
			// to parse again and "" is returned.
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Difference +1 gives the next-day label; 0 shows HH:mm such as "09:05"; -1, -2 and -3
		// give the fixed labels; any other difference, such as -5, shows yyyy-MM-dd.
		if (startDay - currentDay == 1) {
			showTime = "明天";
		} else if (startDay - currentDay == 0) {
			try {
				showTime = formatter_hs.format(formatter_all
						.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (startDay - currentDay == -1) {
			showTime = "昨天";
		} else if (startDay - currentDay == -2) {
			showTime = "前天";
		} else if (startDay - currentDay == -3) {
			showTime = "三天前";
		} else {
			try {
				showTime=formatter_ymd.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return showTime;
	}
	//赞或取消赞针对说说
	public void praise(String userId,String feedId,String attachId,String resType,String tag,String newUserId){
		// Posts the praise change to SomePraise as query parameters; tag is "add" or "remove" and
		// newUserId is the feed owner's id in every call in this class. The callbacks are empty,
		// so the local praise data stays as changed whatever the server answers.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("tag", tag);
		params.addQueryStringParameter("newUserId", newUserId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, SomePraise, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
			
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		}
	/**
	 * Link span used by setLinkComment: it draws linked names in a fixed blue with no underline,
	 * and its click handling compares the link target against "d" and "x".
	 */
	private class TextViewURLSpan extends ClickableSpan {

		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (clickString.equals("d")) {

			} else

			if (clickString.equals("x")) {

			}

		}

	}
	/**
	 * Builds "name: content" with the name as an HTML link whose target is "x"; both parts are
	 * HTML-escaped so markup characters show as text. After fromHtml, each URLSpan is replaced by
	 * a TextViewURLSpan over the same range, so clicks reach that span rather than opening a URL.
	 */
	public void setLinkComment(String name, String content, TextView tv) {	
		String str= "<a style=\"text-decoration:none;\" href='x'> " + htmlText(name)
				+ "</a>:";

		tv.setText(Html.fromHtml(str + htmlText(content)));	
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		// setMovementMethod with LinkMovementMethod makes the TextView keep its text as a
		// Spannable, which is why this cast holds.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		// clearSpans drops every span on the copy, including styling from fromHtml; only the link
		// spans are added back.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	/**
	 * Two-name variant: the first name links with target "d", then the reply word, then the second
	 * name with target "x" and a colon, then the content.
	 */
	public void setLinkComment(String name1, String name2, String content,
			TextView tv) {			
		String str1 = "<a  style=\"text-decoration:none;}\" href='d'>" + htmlText(name1)
				+ "</a>";
		String str2 = "<a style=\"text-decoration:none;\" href='x'> " + htmlText(name2)
				+ "</a>:";
		tv.setText(Html.fromHtml(str1 + "回复" + str2 + htmlText(content)));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {

			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	/**
	 * String.valueOf turns null into the text "null" before escaping, so a null name or content
	 * shows as that word.
	 */
	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Builds rows of square image views showing the launcher icon, each cell as wide as initWandH
	 * returns; the margins are written to one shared params object before each add.
	 */
	public void createImage(int rows, int columns, int margin) {
		int width = initWandH(columns, margin);
		System.out.println(">>>>width"+width);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		for (int i = 0; i < rows; i++) {
			LinearLayout linearLayout = new LinearLayout(mcontext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			for (int j = 0; j < columns; j++) {
				params.setMargins(10, 10, 10, 10);
				if (j == 0) {
					params.setMargins(10, 10, 0, 0);
				} else if (j == columns - 1) {
					params.setMargins(0, 10, 10, 0);
				}
				ImageView iv = new ImageView(mcontext);
				iv.setImageResource(R.drawable.ic_launcher);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				linearLayout.addView(iv, params);
			}
		}
	}

	/**
	 * Cell width: screen width minus one margin per gap including both edges, divided by the
	 * column count. Example: 1080 px, 3 columns, margin 10 gives (1080 - 40) / 3 = 346 with
	 * integer division. A column count of 0 divides by zero.
	 */
	public int initWandH(int columnNum, int margin) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		int ivWidth = screenWidth - (columnNum + 1) * margin;
		return ivWidth / columnNum;
	}

	/**
	 * Starts the image pager with the URL array and the index to open at.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mcontext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mcontext.startActivity(intent);
	}

	/**
	 * viewHolder
	 *
	 */
	public class ViewHolder {
		/**
		 * Child views looked up once per inflated row in createView and kept as the row's tag;
		 * only txt_delete is public, the rest are reached from the enclosing adapter.
		 */
		public TextView txt_delete;

		private TextView txt_juhui, txt_jinr, txt_timein;
		private TextView txt_content;
		private ImageView imgView_head_portrait;
		private ImageView img_zai;
		private ImageView imgView_zai;
		private ImageView imgView_plunuu;
		private ImageView img_plu;
		private MyListView listView_comment;
		private  ImageView  image_share;
		private  ImageView  imageView_share;
		private AutoWrapLinearLayout lnly_add;
		private AutoWrapLinearLayout layout_labels;
		private TextView txt_nickName;
		private TextView txt_timeOut;
		private TextView txt_one, txt_two;
		private LinearLayout rely_plun;
		private RelativeLayout relaly_plun;
		private RelativeLayout relaly_image, relaly;
		private Button btn_plun;
		private LinearLayout lnly_yuyin, lnly_photo, lnly_dibu, lnly_content;
		private ImageView imgViiew_photo;
		private MeGallery imgView_homePhoto;
		private RelativeLayout lily_fujian;
	
	}

	/**
	 * 添加评论的方法    
	 * 
	 * commentDetail 为回复评论的内容 commentedId 为回复用户的id newUserId1 为评论用户id newUserId2 为回复评论用户id
	 */
	public void addComment(String commentDetail,String commentedId,String feedId,String newUserId1,String newUserId2,String attachId,int number,String resType,final String  commentType) {
		// Reply request: the user id comes from the logged-in user, and several fields are fixed
		// values such as "1" and "0". number is not sent. On success the text box is cleared, the
		// popup dismissed and the keyboard hidden; failures are ignored.
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", "1");	
		params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", "1");
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", "1");
		// commentDetail is the only body parameter, so the free text does not travel in the URL.
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId","1");
		params.addQueryStringParameter("resourceType","0");
		params.addQueryStringParameter("resourceUrl","");
		params.addQueryStringParameter("voiceduration","0");
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {	
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {						
				editText_txtlayout.setText("");
				pWindow.dismiss();
				imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(),0);
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {				
			}
		});	
	}
	/**
	 * Starts recording into name and schedules the first amplitude poll 300 ms later.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, 300);
	}
	/**
	 * Removes both tasks before stopping the recorder, so no poll runs against a stopped recorder;
	 * the press handlers also call it to end a recording still running from an earlier press.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}
	
	/**
	 * 添加普通用户的评论的方法   不带label的  不加@ 
	 * 
	 */
	public void addComment(String commentDetail,String feedId,String attachId,String resType,String newUserId1,String newUserId2) {
		// Plain comment: commentedId is fixed to "0" and commentType to "1", while the caller
		// picks attachId and resType. Success and failure are both ignored.
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();	
		params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", "0");
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "1");
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId","1");
		params.addQueryStringParameter("resourceType","0");
		params.addQueryStringParameter("resourceUrl","");
		params.addQueryStringParameter("voiceduration","0");
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {	
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {				
			}
			@Override
			public void onFailure(HttpException error, String msg) {				
			}
		});
		}
	
	/**
	 * 添加的方法
	 * 
	 */
	public void addComment(String userId,String feedId, String commentedId, String attachId,String resType,
			final String addTime, final String commentType, final String deleteFlag,String resourceId,String resourceType,String resourceUrl,final String voiceduration,String commentDetail,String resourceFlag,String newUserId1,String newUserId2) {
		// Every field comes from the caller, including resourceFlag, which the other overloads do
		// not send; the voice paths use it to pass resource type "S", the uploaded URL and the
		// duration. On success the keyboard is hidden and the text box cleared.
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", addTime);
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", deleteFlag);
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId",resourceId);
		params.addQueryStringParameter("resourceType",resourceType);
		params.addQueryStringParameter("resourceUrl",resourceUrl);
		params.addQueryStringParameter("voiceduration",voiceduration);
		params.addQueryStringParameter("resourceFlag",resourceFlag);
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(),0);
				editText_txtlayout.setText("");
			}
			@Override
			public void onFailure(HttpException error, String msg) {			
			}
		});
		
		}
	
	/**
	 * 判断网络是否已连接
	 * 
	 */
	public boolean isNetworkConnected() {
		// A network that is still connecting counts as connected; no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * Formats seconds as mm:ss with both parts zero-padded: 5 gives "00:05", 125 gives "02:05".
	 * Minutes past 99 simply grow, so 6000 gives "100:00".
	 */
	public static String timeParse(int duration) {
		String time = "";
		long minute = duration / 60;
		long seconds = duration % 60;
		long second = Math.round((float) seconds);
		if (minute < 10) {
			time += "0";
		}
		time += minute + ":";
		if (second < 10) {
			time += "0";
		}
		time += second;
		return time;
	}

	
	/**
	 *编辑栏id的点击事件 
	 */
	public abstract void myClick(View v, int id);

	/**
	 *说说id的点击事件 
	 */
	public abstract void myOtherClick(View v, int id);

	/**
	 * Returns the receiver most recently registered by createView, or null before the first bind,
	 * so a caller can unregister it; apart from this, only the next createView unregisters it.
	 */
	public BroadcastReceiver getReceiver() {
		return broadcastReceiver;
	}

}
