/*
 * Runs the chat screen for one contact or one family group: it shows the history, sends text,
 * voice, photo and location messages, and appends messages that arrive while it is open. Each
 * outgoing message is built as a MessageItem and passed to sendMessage(MessageItem). That method
 * stores the item through SmackImpl, appends it to listMsg and redraws the list. Text is then sent
 * at once over the bound XMPP service, while media is first uploaded and sent after the upload
 * succeeds. Incoming messages arrive as MESSAGERECEIVER broadcasts, and picked photos or map
 * snapshots arrive as DYNAMICACTION broadcasts. The message list, its adapter, the current
 * partner, the logged-in user and the service are static, so the static handler and updateMessage
 * can reach them from outside an instance.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.FaceAdapter;
import com.norvolor.qinqingbao.adapter.FacePageAdeapter;
import com.norvolor.qinqingbao.adapter.FriendsAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.db.ChatlogDbUtil;
import com.norvolor.qinqingbao.service.BaseService;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.service.IXmppLoadCallback;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.smack.SmackImpl;
import com.norvolor.qinqingbao.ui.BubbleImageView;
import com.norvolor.qinqingbao.ui.BubbleImageViewMap;
import com.norvolor.qinqingbao.ui.CirclePageIndicator;
import com.norvolor.qinqingbao.ui.MsgListView;
import com.norvolor.qinqingbao.ui.MsgListView.IXListViewListener;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.norvolor.qinqingbao.utils.TimeRender;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.baidumap.LocationActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for a single conversation, with a right-hand sliding menu listing friends. Once the
 * XMPP service is bound, the activity registers itself as that service's connection-status
 * callback, but its connectionStatusChanged body is empty, so status changes do not alter this
 * screen.
 */
@SuppressWarnings("deprecation")
public class SingleChatActivity extends Activity implements IConnectionStatusCallback {

	/**
	 * Intent action for incoming chat messages. initReceiverMessage registers for it and requires
	 * senders to hold the package's ".permission.BROADCAST" permission.
	 */
	private static final String MESSAGERECEIVER = "con.qinqingbao.MESSAGERECEIVER";
	private SlidingMenu menu = null;
	/**
	 * Friends shown in the sliding menu. The list comes from the cached JSON when offline, or from
	 * FriendsTask when online. It stays null until one of them succeeds, and the incoming-message
	 * reminder loop reads it.
	 */
	private static List<Person> personList = null;
	/**
	 * Messages in display order. Every item's listPosition is expected to equal its index, because
	 * upload and download callbacks write results back with listMsg.set(listPosition). initData
	 * replaces the list on each creation.
	 */
	private static List<MessageItem> listMsg = null;
	private static MsgListView listview = null;
	/**
	 * Intent action for local broadcasts that carry a picked photo batch, a single image path or a
	 * map snapshot into initReceiver.
	 */
	public static final String DYNAMICACTION = "com.image.broadcast";
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver messageBroadcastReceiver;
	/**
	 * The most recently created instance. SendAndUpadteDB casts it back to SingleChatActivity to
	 * request a service bind, and static code uses it for network checks.
	 */
	private static Context context;
	private static ImageView img_back;
	private ImageButton imageView_chat_face;
	private ImageButton imageView_chat_yuyin;
	private EditText editText_chat;
	private Button btn_chat_send;
	private InputMethodManager inputManager;
	private static FriendsAdapter friendsAdapter;
	private LinearLayout editor_part;
	private TextView txt_chat_title;
	/**
	 * Static so the static SendAndUpadteDB and the adapter's callbacks can write fileUrl,
	 * uploadProgress and delivery_status columns by message id.
	 */
	private static ChatlogDbUtil chatDbUtil = null;
	private static SharedPreferencesUtils sharePrefrencesUtils = null;
	private HttpUtils http = null;
	/**
	 * Both are 2 when the display is at least 1000 px wide and 1 otherwise. getView multiplies
	 * bubble sizes by them and picks fixed sizes when the width factor is 2.
	 */
	private int width_scaling, height_scaling;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Static callers test it for
	 * null before sending, and fall back to binding when it is null.
	 */
	private static XMMPPService mXxService;
	/**
	 * The last logged-in user, read in initbase. Its id, nickname, phone and photo fill the sender
	 * fields of every outgoing message, and its phone and password are used for re-login.
	 */
	private static LoginInfo info = null;
	/**
	 * Current conversation partner, read from the "user" extra in initbase and replaced when a
	 * different friend is tapped in the sliding menu. Its id, group id and group type decide where
	 * messages are sent and which incoming ones are shown.
	 */
	private static Person person = new Person();
	private ImageButton image_contacts, image_write, image_add, image_add_edit;
	private ImageView title_remind;
	private static ListView list_friends;
	private View rcChat_popup;
	private SoundMeter mSensor;
	private RelativeLayout bottom_select_part, record_part, bottom_part;
	private LinearLayout mFaceRoot;
	private int screen_width;
	private TextView record_remind;
	private ImageView btn_record;
	private Boolean isLoad = false;
	private static String requestUrl = null;
	private Handler mHandler = new Handler();
	private TimerTask mTimerTask = null;
	private Timer timer;
	private UploadTask task_upload = null;
	private FriendsTask task_friends = null;
	private TextView time_record;
	private String voiceName;
	/**
	 * Darkening filter built in initbase. getView puts it on outgoing photo and map bubbles whose
	 * uploadProgress is not "100".
	 */
	ColorFilter cf;
	/**
	 * Wall-clock milliseconds of the last press on the record button, compared in the delayed
	 * check posted on ACTION_DOWN.
	 */
	private long starttime = 0;
	private MediaPlayer player, myPlayer;
	private RelativeLayout title_r_bg, message_bg;
	private MediaRecorder myRecorder;
	private AudioManager audioManager;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationDrawable_bg;
	/**
	 * List position, as a string, of the voice row that is playing or about to play; null means
	 * none. getView starts playback for an outgoing voice row whose position matches this while
	 * player is null.
	 */
	private static String playerId = null;
	private List<String> mFaceMapKeys;
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;
	/**
	 * Time of the last message given a visible time label. A new message shows its label only if
	 * it is at least 10 minutes after this, in which case this is moved forward; null means the
	 * next message always gets a label.
	 */
	private Date send_time;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	/**
	 * Static entry point for other components. What 2 only redraws the list, what 3 appends the
	 * MessageItem carried in obj and then redraws, and any other what value is ignored.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 3: {
				MessageItem item = (MessageItem) msg.obj;
				listMsg.add(item);
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	};
	private Setting setting;

	/**
	 * Connection to the XMPP service. On connect it keeps the service, registers this activity for
	 * status callbacks, and logs in with the stored phone and password if the service is not yet
	 * authenticated.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XMMPPService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(SingleChatActivity.this);
			if (!mXxService.isAuthenticated()) {
				mXxService.Login(info.getPhone(), info.getPassword());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound. Catching it lets focus
	 * loss, the back button and onDestroy each call this without coordinating; a second call only
	 * writes a log line.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
            L.e("Service wasn't bound!");
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. onWindowFocusChanged calls this
	 * on every focus gain, so a rebind re-registers the callback and may trigger a login.
	 */
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myPlayer != null) {
			if (myPlayer.isPlaying()) {
				myPlayer.stop();
				myPlayer.release();
			}
			myPlayer.release();
		}
		if (myRecorder != null) {
			myRecorder.release();
		}
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}
			if (messageBroadcastReceiver != null) {
				unregisterReceiver(messageBroadcastReceiver);
				messageBroadcastReceiver = null;
			}
		} catch (Exception e) {
		}
		if (hasWindowFocus())
			unbindXMPPService();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			this.bindXMPPService();
		} else {
			this.unbindXMPPService();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.single_chat);
		MyApplication.getApplication().addActivity(this);

		// Avatar options for the user's own icon: the default header image while loading, for an
		// empty URI and on failure, with disk caching but no memory caching, and RGB_565 decoding
		// to halve pixel memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_header_s).showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		initbase();
		initView();
		initFace();
		initData();
		initReceiver();
		initReceiverMessage();
	}

	/**
	 * Builds the emoji panel. The keys of the application's face map become mFaceMapKeys, six grid
	 * pages are added to the pager, and the indicator keeps mCurrentPage current for the index
	 * arithmetic in the grid click handler. The panel starts hidden until showFace.
	 */
	private void initFace() {
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		editText_chat = (EditText) findViewById(R.id.editText_chat);
		// 获取map集合的key
		Set<String> keySet = MyApplication.getApplication().getFaceMap().keySet();
		// The click handler pairs mFaceMapKeys.get(count) with values().toArray()[count]. It
		// relies on the key set and the values of the same unchanged map iterating in matching
		// order.
		mFaceMapKeys = new ArrayList<String>();
		// map集合的key转换成集合
		mFaceMapKeys.addAll(keySet);

		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			// 添加6个GridView到lv集合中
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// mCurrentPage is the only page state the grid click handler has. Without this listener
		// every click would be computed as if it came from page 0.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 创建一个GridView
	 */
	private GridView getGridView(int i) {
		// One emoji page: seven transparent columns fed by FaceAdapter for page i. Move gestures
		// are consumed so horizontal swipes reach the pager, and a click either inserts a face or
		// deletes backwards from the cursor.
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Deletion removes a whole "[...]" key when the character before the cursor is
				// "]", otherwise one character. For example, with text "ab[x]" and the cursor at
				// 5, character 4 is "]", lastIndexOf("[", 4) gives 2, and delete(2, 5) leaves
				// "ab".
				if (position == MyApplication.NUM) {// 如果点击了最后一个图片,即删除图片
					int selection = editText_chat.getSelectionStart();
					String text = editText_chat.getText().toString();
					// A selection of 0 means there is nothing before the cursor, so nothing is
					// deleted.
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							editText_chat.getText().delete(start, end);
						} else {
							editText_chat.getText().delete(selection - 1, selection);
						}
					}
				} else {// 如果点击了表情
					// Global face index is page times NUM plus the cell position. For example,
					// cell 4 on page 1 gives NUM + 4. Indexes at or beyond the map size are
					// ignored, so empty trailing cells do nothing.
					int count = mCurrentPage * MyApplication.NUM + position;// 计算当前的显示的是第几个
					if (count < MyApplication.getApplication().getFaceMap().size()) {
						// 获取drawable下的图片
						Bitmap bitmap = BitmapFactory.decodeResource(SingleChatActivity.this.getResources(),
								(Integer) MyApplication.getApplication().getFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// The face is rescaled to a 24 dp square. For example, a 48 x 48
							// bitmap on a screen where 24 dp is 72 px gets a scale factor of 1.5
							// on both axes.
							int newHeight = DensityUtil.dip2px(SingleChatActivity.this, 24);
							int newWidth = DensityUtil.dip2px(SingleChatActivity.this, 24);
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 设置图片的缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(SingleChatActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							// The span covers the key from "[" through "]", so the edit text still
							// holds the key string that is sent, and the image only changes how it
							// is displayed. append adds at the end of the text, not at the cursor.
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText_chat.append(spannableString);
						} else {
							// Fallback when the resource does not decode: the plain key text is
							// inserted at the cursor and the cursor is moved past it. For example,
							// with "hi" and the cursor at 2, a five-character key leaves the
							// cursor at 7.
							String ori = editText_chat.getText().toString();
							int index = editText_chat.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText_chat.setText(stringBuilder.toString());
							editText_chat.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				}
			}
		});
		return gv;

	}

	/**
	 * Returning true for ACTION_MOVE consumes drags, so the grid never scrolls itself. Returning
	 * false for other actions still lets taps reach the item click listener.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * One-time setup before the views are bound. It sets the custom title bar, the static context
	 * and DB helper, the size factors, the darkening filter, the user and the partner. It also
	 * clears the partner's notification count and builds the sliding friends menu, the upload
	 * queue and the sound meter.
	 */
	private void initbase() {

		setting = new Setting(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.chat_title);

		context = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		chatDbUtil = new ChatlogDbUtil(this);

		// listImage is static and outlives instances, so it is emptied here to keep photos from an
		// earlier chat out of this one's gallery.
		listImage.removeAll(listImage);
		WindowManager wm = this.getWindowManager();
		this.screen_width = wm.getDefaultDisplay().getWidth();
		// For example, a 1080 px wide display gets factors of 2 and a 720 px one gets 1.
		if (screen_width >= 1000) {
			width_scaling = 2;
			height_scaling = 2;
		} else {
			width_scaling = 1;
			height_scaling = 1;
		}

		// The matrix keeps each colour channel and adds -80 to red, green and blue while leaving
		// alpha alone. A channel value of 200 becomes 120, and values under 80 clamp to 0.
		int brightness = -80;
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		cf = new ColorMatrixColorFilter(matrix);
		sharePrefrencesUtils = new SharedPreferencesUtils(this);
		info = sharePrefrencesUtils.getLastUser();

		Intent intent = getIntent();
		// The caller must put a serialized Person under the "user" extra; every later step reads
		// fields from it.
		person = (Person) intent.getExtras().getSerializable("user");

		String userId = String.valueOf(person.getId());
		// Clears pending notifications for this partner through the service when it is bound.
		// Otherwise it removes the partner's entry from BaseService's static count map. Any
		// exception is ignored.
		try {
			if (mXxService != null) {
				mXxService.clearNotifications(userId);
			} else {
				BaseService.mNotificationCount.remove(userId);
			}
		} catch (Exception e) {
		}
		// The menu is 240 px wide on displays wider than 800 px and 150 px otherwise. For example,
		// 1080 gives 240 and 720 gives 150.
		int menWidth = 0;
		if (wm.getDefaultDisplay().getWidth() > 800) {
			menWidth = 240;
		} else {
			menWidth = 150;
		}
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(null);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(1.0f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setBehindWidth(menWidth);
		menu.setMenu(R.layout.sliding_char);
		// This overrides the full-screen touch mode set above, so swipes never open the menu; only
		// the contacts button does.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// Upload queue of listMsg indexes stored as strings. UploadTask uploads the item named by
		// the head, and upload_file's callbacks remove the head and start the next task.
		pathList = new ArrayList<String>();

		mSensor = new SoundMeter();
	}

	/**
	 * Sends the edit box text as a text message. It hides the emoji panel first, shows a toast
	 * instead when the box is empty, and clears the box in both cases.
	 */
	private void sendMessage() {

		hideFace();

		String msg = editText_chat.getText().toString();
		if (msg.length() > 0) {
			MessageItem item = new MessageItem();

			item.setSender(String.valueOf(info.getId()));
			item.setGroupId(String.valueOf(person.getGroupId()));
			item.setTextContent(msg);
			// attachType picks both the send path in sendMessage(MessageItem) and the bubble
			// branch in getView: "T" text, "S" voice, "P" photo, "L" location and "V" video.
			item.setHasAttach("T");
			item.setAttachType("T");
			item.setFilePath("");
			item.setFileUrl("");
			item.setVoiceLength("");
			item.setUploadProgress("");
			Calendar CD = Calendar.getInstance();
			// addTime is epoch milliseconds as a string. getView parses it with Long.parseLong for
			// the time label, while sendTime below is the formatted text that onRefresh converts
			// back.
			item.setAddTime(String.valueOf(CD.getTimeInMillis()));
			item.setSendName(info.getNickName());
			item.setSenderPhone(info.getPhone());
			item.setReceiveId(String.valueOf(person.getId()));
			item.setReceivePhone(person.getPhone());
			// Direction "1" renders in the outgoing bubble and "0" in the incoming one.
			item.setDirection(String.valueOf(1));
			item.setIsGroup(person.getGroupType());
			item.setSenderPhoto(info.getPhoto());
			item.setSendAddress("");
			// For a partner whose group type is "F", in either case, the family id, name and photo
			// are copied from the partner.
			if (person.getGroupType().toUpperCase().equals("F")) {
				item.setFamilyId(String.valueOf(person.getId()));
				item.setFamilyName(person.getName());
				item.setFamilyPhoto(person.getPhoto());
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			item.setSendTime(format.format(new Date()));
			// Both branches give the index this item will have after it is appended. For example,
			// a list of 7 gives "7" and an empty list gives "0".
			if (listMsg.size() > 0) {
				item.setListPosition(listMsg.size() + "");
			} else {
				item.setListPosition("0");
			}
			// The time label rule used across this class, with a gap of 600000 ms (10 minutes).
			// For example, if send_time is 12:00, a message at 12:05 is 300000 ms later and gets
			// "F". A message at 12:11 gets "T" and moves send_time to now.
			if (send_time == null) {
				try {
					send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
					item.setIsShowTime("T");
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				try {
					Date nowdate = new Date();
					if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
						item.setIsShowTime("F");
					} else {
						item.setIsShowTime("T");
						send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			// isCalendar is "T" only for the first message of the list; getView hides the calendar
			// view for both values.
			if (listMsg.size() == 0) {
				item.setIsCalendar("T");
			} else {
				item.setIsCalendar("F");
			}

			sendMessage(item);
		} else {
			Toast.makeText(SingleChatActivity.this, "请输入发送信息", Toast.LENGTH_SHORT).show();
		}
		editText_chat.setText("");
	}

	/**
	 * Binds the screen's views and wires its handlers. Pull-down loads older history, Enter can
	 * send, typing swaps the send and attach buttons, focus brings up the keyboard, and the record
	 * button runs hold-to-record.
	 */
	private void initView() {

		txt_chat_title = (TextView) findViewById(R.id.txt_chat_title);
		record_remind = (TextView) findViewById(R.id.record_remind);
		message_bg = (RelativeLayout) findViewById(R.id.message_bg);
		message_bg.getBackground().setAlpha(100);
		title_r_bg = (RelativeLayout) findViewById(R.id.title_r_bg);
		title_r_bg.getBackground().setAlpha(100);
		listview = (MsgListView) findViewById(R.id.chat_list);
		img_back = (ImageView) findViewById(R.id.image_back);
		imageView_chat_face = (ImageButton) findViewById(R.id.imageView_chat_face);
		imageView_chat_yuyin = (ImageButton) findViewById(R.id.imageView_chat_yuyin);
		editText_chat = (EditText) findViewById(R.id.editText_chat);
		btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
		image_add_edit = (ImageButton) findViewById(R.id.image_add_edit);
		editor_part = (LinearLayout) findViewById(R.id.editor_part);
		bottom_select_part = (RelativeLayout) findViewById(R.id.bottom_select_part);
		record_part = (RelativeLayout) findViewById(R.id.record_part);
		bottom_part = (RelativeLayout) findViewById(R.id.bottom_part);
		btn_record = (ImageView) findViewById(R.id.btn_record);
		image_contacts = (ImageButton) findViewById(R.id.image_contacts);
		title_remind = (ImageView) findViewById(R.id.title_remind);
		image_add = (ImageButton) findViewById(R.id.image_add);
		image_write = (ImageButton) findViewById(R.id.image_write);
		image_contacts.setOnClickListener(this.click);
		image_write.setOnClickListener(this.click);
		image_add.setOnClickListener(this.click);
		image_add_edit.setOnClickListener(this.click);
		imageView_chat_yuyin.setOnClickListener(this.click);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		time_record = (TextView) findViewById(R.id.recording_time);
		list_friends = (ListView) findViewById(R.id.fridends_list);
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists only from API
		// 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			list_friends.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		txt_chat_title.setText(person.getName());
		img_back.setOnClickListener(this.click);
		imageView_chat_face.setOnClickListener(this.click);
		btn_chat_send.setOnClickListener(this.click);
		editText_chat.setOnClickListener(this.click);

		listview.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (listMsg.size() > 0) {
					if (listMsg.get(0).getServerTime() == null || listMsg.get(0).getServerTime().equals("")) {
						String time = null;
						try {
							time = String.valueOf(TimeRender.ConverToDate(listMsg.get(0).getSendTime()).getTime());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (time != null) {
							getChatRecord(person.getGroupId(), "timezone", time, "10");
						}
					} else {
						getChatRecord(person.getGroupId(), "timezone", listMsg.get(0).getServerTime(), "10");
					}
				} else {
					getChatRecord(person.getGroupId(), "timezone", "2435716874294", "10");
				}
			}

			@Override
			public void onLoadMore() {
				ToastUtil.showToast(SingleChatActivity.this, "onLoadMore");
			}
		});

		// The preference key is the user's phone plus "enter_setting", defaulting to "OPEN". Only
		// when it is "OPEN" does the keyboard action become Send and the Enter key send the
		// message.
		if (PreferenceUtils.getPrefString(this, info.getPhone() + "enter_setting", "OPEN").equals("OPEN")) {
			editText_chat.setImeOptions(EditorInfo.IME_ACTION_SEND);
			editText_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// An IME action arrives with a null event, while a hardware Enter arrives as a
					// key event, so both are accepted as a send request.
					if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						sendMessage();
						handled = true;
					}
					return handled;
				}
			});
		}

		// An empty box shows the attachment button and hides Send; any text reverses that. The
		// check runs on every edit, including the clear done after sending.
		editText_chat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s == null || s.length() == 0) {
					btn_chat_send.setVisibility(View.GONE);
					image_add_edit.setVisibility(View.VISIBLE);
				} else {
					btn_chat_send.setVisibility(View.VISIBLE);
					image_add_edit.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Gaining focus raises the keyboard and hides the emoji panel, so the two never cover the
		// input together.
		editText_chat.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputManager.showSoftInput(editText_chat, 0);
					hideFace();
				}
			}
		});
		// Hold-to-record. ACTION_DOWN clears any leftover timer and meter, starts a new file and a
		// one-second counter, and shows the overlay. ACTION_UP stops everything and, if the
		// recording is long enough, sends it as a voice message.
		btn_record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					record_remind.setVisibility(View.GONE);
					btn_record.setImageResource(R.anim.animation);
					animationDrawable_bg = (AnimationDrawable) btn_record.getDrawable();
					animationDrawable_bg.start();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();
					time_record.setText("00:00");
					message_bg.setVisibility(View.VISIBLE);
					title_r_bg.setVisibility(View.VISIBLE);
					rcChat_popup.setVisibility(View.GONE);
					// The same name is later joined to the SD-card voice folder on release to form
					// the path that is stored and uploaded.
					voiceName = CommonUtils.setFileName() + ".amr";
					starttime = new Date().getTime();
					// The check runs 100 ms after the press and stops the recording only if more
					// than 500 ms have passed since starttime. That happens only when the callback
					// is delayed well past its 100 ms schedule.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							long nowtime = new Date().getTime();
							System.out.println("nowtime=" + nowtime);
							System.out.println("starttime=" + starttime);
							System.out.println("chatime=" + (nowtime - starttime));
							if ((nowtime - starttime) > 500) {
								message_bg.setVisibility(View.GONE);
								title_r_bg.setVisibility(View.GONE);
								record_remind.setVisibility(View.VISIBLE);
								animationDrawable_bg.stop();
								btn_record.setImageResource(R.drawable.record1);
								rcChat_popup.setVisibility(View.GONE);
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();
							}
						}
					}, 100);
					// start sets voiceName to null when the meter fails to start, and the release
					// branch reports that as a failed recording.
					start(voiceName);
					// The Timer thread fires every 1000 ms after an initial 1000 ms delay. It
					// posts what 1 to TimeHandler so recLen and the on-screen clock change on the
					// main thread.
					timer = new Timer();
					mTimerTask = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							TimeHandler.sendMessage(message);
						}
					};
					timer.schedule(mTimerTask, 1000, 1000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// Release: hides the overlay, restores the button image and cancels the
					// counter before deciding whether to send.
					message_bg.setVisibility(View.GONE);
					title_r_bg.setVisibility(View.GONE);
					record_remind.setVisibility(View.VISIBLE);
					animationDrawable_bg.stop();
					btn_record.setImageResource(R.drawable.record1);
					rcChat_popup.setVisibility(View.GONE);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();
					// recLen counts whole ticks. For example, releasing after 1.5 s leaves 1 and
					// shows "too short", while releasing after 2.3 s leaves 2 and sends a voice
					// message of length "2".
					if (voiceName == null) {
						ToastUtil.showToast(SingleChatActivity.this, "录音失败");
					} else if (recLen < 2) {
						ToastUtil.showToast(SingleChatActivity.this, "录音太短");
					} else {
						String path = ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + voiceName;
						MessageItem item = new MessageItem();

						item.setSender(String.valueOf(info.getId()));
						item.setGroupId(String.valueOf(person.getGroupId()));
						item.setTextContent("");
						item.setHasAttach("T");
						item.setAttachType("S");
						item.setFilePath(path);
						item.setFileUrl("");
						item.setVoiceLength(String.valueOf(recLen));
						item.setUploadProgress("");
						Calendar CD = Calendar.getInstance();
						item.setAddTime(String.valueOf(CD.getTimeInMillis()));
						item.setSendName(info.getNickName());
						item.setSenderPhone(info.getPhone());
						item.setSenderPhoto(info.getPhoto());
						item.setReceiveId(String.valueOf(person.getId()));
						item.setReceivePhone(person.getPhone());
						item.setDirection(String.valueOf(1));
						item.setIsGroup(person.getGroupType());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						item.setSendTime(format.format(new Date()));
						item.setSendAddress("");
						if (person.getGroupType().toUpperCase().equals("F")) {
							item.setFamilyId(String.valueOf(person.getId()));
							item.setFamilyName(person.getName());
							item.setFamilyPhoto(person.getPhoto());
						}
						// Status 0 is the starting state; getView writes 1 to the database for a
						// status-0 row when it renders it.
						item.setDelivery_status(0);
						if (listMsg.size() == 0) {
							item.setIsCalendar("T");
						} else {
							item.setIsCalendar("F");
						}
						if (send_time == null) {
							try {
								send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								item.setIsShowTime("T");
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							try {
								Date nowdate = new Date();
								if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
									item.setIsShowTime("F");
								} else {
									item.setIsShowTime("T");
									send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
						// Index the item will take once sendMessage appends it.
						item.setListPosition(listMsg.size() + "");
						sendMessage(item);
						recLen = 0;
					}
					// Reset on every release path so the next recording counts from zero.
					recLen = 0;
					// Returning true for the other actions keeps the gesture coming to this
					// listener so ACTION_UP arrives; the release returns false.
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Creates the message list and adapter, fills the friends menu, loads this conversation's
	 * history and wires conversation switching. The friends menu is filled from the cached JSON
	 * when offline and from FriendsTask when online.
	 */
	private void initData() {
		listMsg = new ArrayList<MessageItem>();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 初始化listview
		listview.setDividerHeight(50);
		adapter = new MyAdapter(this, listMsg);
		listview.setAdapter(adapter);
		if (!CheckNetwork.isNetworkConnected(this)) {
			try {
				// The cache key is the user's phone plus "user_friends_list", written by
				// FriendsTask on success. Empty or unparsable JSON leaves the menu without an
				// adapter.
				String list_str = PreferenceUtils.getPrefString(SingleChatActivity.this, info.getPhone() + "user_friends_list", "");
				if (list_str != null && !list_str.equals("")) {
					personList = JSON.parseArray(list_str, Person.class);
					friendsAdapter = new FriendsAdapter(context, personList);
					list_friends.setAdapter(friendsAdapter);
					friendsAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
			}
		} else {
			task_friends = new FriendsTask();
			task_friends.execute();
		}

		getChatListRecord(String.valueOf(person.getGroupId()));

		// Tapping a different friend switches the conversation in place. It resets the time label
		// state, retitles the screen, clears the friend's reminder and moves the friend to the
		// top. It then empties the messages and gallery list and loads the new history. For
		// example, tapping index 3 in [A,B,C,D] gives [D,A,B,C,D], and removing index 4 leaves
		// [D,A,B,C].
		list_friends.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				menu.toggle();
				FriendsAdapter friendsAdapter = (FriendsAdapter) adapterView.getAdapter();
				List<Person> list = friendsAdapter.personList;
				if (list.get(position).getId() != person.getId()) {
					try {
						send_time = null;
					} catch (Exception e) {

						e.printStackTrace();
					}

					txt_chat_title.setText(list.get(position).getName());
					person = list.get(position);
					person.setIsRemind("F");
					list.add(0, person);
					list.remove(position + 1);
					friendsAdapter.notifyDataSetChanged();
					list_friends.setSelection(0);
					title_remind.setVisibility(View.GONE);
					// The title dot is hidden first, then shown again if any friend in personList
					// is still marked "T".
					for (Person person : personList) {
						if (person.getIsRemind().equals("T")) {
							title_remind.setVisibility(View.VISIBLE);
						}
					}
					listMsg.removeAll(listMsg);
					listImage.removeAll(listImage);
					adapter.notifyDataSetChanged();
					getChatListRecord(String.valueOf(list.get(0).getGroupId()));
				}
			}
		});
	}

	/**
	 * Bottom sheet with three attachment actions: picking photos (FindPictureActivity with tag
	 * "chat"), drawing (GraffitiActivity) and sending a location (LocationActivity). The location
	 * action shows a no-network toast instead when offline. Each action closes the dialog.
	 */
	private void showDialog_isExamine() {

		View view = getLayoutInflater().inflate(R.layout.send_chat_select, null);
		ImageView imageView_add_pic = (ImageView) view.findViewById(R.id.imageView_add_pic);
		ImageView imageView_add_tuya = (ImageView) view.findViewById(R.id.imageView_add_tuya);
		ImageView imageView_add_dingwei = (ImageView) view.findViewById(R.id.imageView_add_dingwei);

		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Window window = dialog.getWindow();
		// 窗口样式
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// 窗口的属性
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window's y offset is set to the display height, while width spans the screen and
		// height wraps the content.
		wl.x = 0;
		wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口生效
		dialog.onWindowAttributesChanged(wl);
		dialog.show();

		imageView_add_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.putExtra("tag", "chat");
				intent.setClass(SingleChatActivity.this, FindPictureActivity.class);
				SingleChatActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		imageView_add_tuya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_tuya = new Intent();
				intent_tuya.setClass(SingleChatActivity.this, GraffitiActivity.class);
				SingleChatActivity.this.startActivity(intent_tuya);
				dialog.dismiss();
			}
		});

		imageView_add_dingwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!CheckNetwork.isNetworkConnected(SingleChatActivity.this)) {
					Toast.makeText(SingleChatActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent_dingwei = new Intent();
					intent_dingwei.setClass(SingleChatActivity.this, LocationActivity.class);
					SingleChatActivity.this.startActivity(intent_dingwei);
				}
				dialog.dismiss();
			}
		});

	}

	private void initClander() {

	}

	/**
	 * Handles attachments delivered by broadcast, in three shapes. A "map" extra gives one
	 * location message. No "imagePath" extra means a '#'-separated photo batch in "sendList".
	 * Otherwise it is a single image path. Each item is stored, appended and queued in pathList by
	 * index, and photos are uploaded through UploadTask.
	 */
	private void initReceiver() {

		IntentFilter filter = new IntentFilter(DYNAMICACTION);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent != null) {
					String imagepath_tu = intent.getStringExtra("imagePath");
					String map = intent.getStringExtra("map");

					if (map != null) {

						// The map string holds at least three '#'-separated parts: the snapshot
						// image path, the location text that the map bubble passes on when tapped,
						// and the address shown after "我在：".
						String[] map_list = map.split("#");
						String map_imagePath = map_list[0];
						String location = map_list[1];
						String sendAddress = map_list[2];
						MessageItem item = new MessageItem();

						item.setTextContent("");
						item.setHasAttach("T");
						item.setVoiceLength("");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						item.setSendTime(format.format(new Date()));
						item.setSender(String.valueOf(info.getId()));
						item.setGroupId(String.valueOf(person.getGroupId()));
						item.setAttachType("L");
						item.setFilePath(map_imagePath);
						item.setSendName(info.getNickName());
						item.setUploadProgress("0");
						Calendar CD = Calendar.getInstance();
						item.setAddTime(String.valueOf(CD.getTimeInMillis()));
						item.setSenderPhone(info.getPhone());
						item.setReceiveId(String.valueOf(person.getId()));
						item.setReceivePhone(person.getPhone());
						item.setDirection(String.valueOf(1));
						item.setIsGroup(person.getGroupType());
						item.setSenderPhoto(info.getPhoto());
						item.setLocation(location);
						item.setSendAddress(sendAddress);
						if (person.getGroupType().toUpperCase().equals("F")) {
							item.setFamilyId(String.valueOf(person.getId()));
							item.setFamilyName(person.getName());
							item.setFamilyPhoto(person.getPhoto());
						}

						// With inJustDecodeBounds only the header is read, so width and height are
						// known without allocating pixels. Both come back as -1 if the file cannot
						// be decoded.
						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						newOpts.inJustDecodeBounds = true;
						newOpts.inPreferredConfig = Config.RGB_565;
						BitmapFactory.decodeFile(map_imagePath, newOpts);// 此时返回bm为空
						int w = newOpts.outWidth;
						int h = newOpts.outHeight;

						item.setImageHeight(h);
						item.setImageWidth(w);

						if (listMsg.size() == 0) {
							item.setIsCalendar("T");
						} else {
							item.setIsCalendar("F");
						}
						if (send_time == null) {
							try {
								send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								item.setIsShowTime("T");
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							try {
								Date nowdate = new Date();
								if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
									item.setIsShowTime("F");
								} else {
									item.setIsShowTime("T");
									send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
						// upload_file's success handler removes the pathList head for "L" items as
						// well as "P" items, so this entry is consumed when the map upload
						// succeeds.
						int number = listMsg.size();
						pathList.add(String.valueOf(number));
						item.setListPosition(number + "");

						sendMessage(item);

					} else if (imagepath_tu == null) {
						Bundle data = intent.getExtras();
						// The "sendList" value is turned into a string and split on '#', one path
						// per photo.
						String path = data.getSerializable("sendList").toString();
						if (path != null) {
							String[] split = path.split("#");
							// Positions start at the current list size and grow by one per photo,
							// matching the indexes the items get when appended. For example, a
							// list of 4 with three paths gives positions 4, 5 and 6 and a pathList
							// of ["4","5","6"].
							int number = listMsg.size();
							for (int i = 0; i < split.length; i++) {

								MessageItem item = new MessageItem();

								item.setTextContent("");
								item.setHasAttach("T");
								item.setVoiceLength("");
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								item.setSendTime(format.format(new Date()));
								item.setSender(String.valueOf(info.getId()));
								item.setGroupId(String.valueOf(person.getGroupId()));
								item.setAttachType("P");
								item.setFilePath(split[i]);
								item.setUploadProgress("0");
								Calendar CD = Calendar.getInstance();
								item.setAddTime(String.valueOf(CD.getTimeInMillis()));
								item.setSendName(info.getNickName());
								item.setSenderPhone(info.getPhone());
								item.setReceiveId(String.valueOf(person.getId()));
								item.setReceivePhone(person.getPhone());
								item.setDirection(String.valueOf(1));
								item.setIsGroup(person.getGroupType());
								item.setSenderPhoto(info.getPhoto());
								item.setSendAddress("");
								if (person.getGroupType().toUpperCase().equals("F")) {
									item.setFamilyId(String.valueOf(person.getId()));
									item.setFamilyName(person.getName());
									item.setFamilyPhoto(person.getPhoto());
								}

								BitmapFactory.Options newOpts = new BitmapFactory.Options();
								newOpts.inJustDecodeBounds = true;
								newOpts.inPreferredConfig = Config.RGB_565;
								BitmapFactory.decodeFile(split[i], newOpts);// 此时返回bm为空
								int w = newOpts.outWidth;
								int h = newOpts.outHeight;

								item.setImageHeight(h);
								item.setImageWidth(w);

								// The matching gallery entry lets the photo viewer page through
								// this photo without a server URL yet.
								ShowImage showImage = new ShowImage();

								showImage.setIsSelect(false);
								showImage.setPhotoPath(split[i]);
								showImage.setPhotoUrl(null);
								showImage.setImageWidth(w);
								showImage.setImageHeight(h);
								listImage.add(showImage);

								if (listMsg.size() == 0) {
									item.setIsCalendar("T");
								} else {
									item.setIsCalendar("F");
								}
								if (send_time == null) {
									try {
										send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
										item.setIsShowTime("T");
									} catch (Exception e) {

										e.printStackTrace();
									}
								} else {
									try {
										Date nowdate = new Date();
										if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
											item.setIsShowTime("F");
										} else {
											item.setIsShowTime("T");
											send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
										}
									} catch (Exception e) {

										e.printStackTrace();
									}
								}
								pathList.add(String.valueOf(number));
								item.setListPosition(number + "");
								number++;

								sendMessage(item);
							}
							// Only one task is started after the batch. Each upload's success or
							// failure callback removes the head of pathList and starts the next
							// task, so the photos go up one at a time in queue order.
							new Thread(new Runnable() {
								@Override
								public void run() {
									task_upload = new UploadTask();
									task_upload.execute();
								}
							}).start();
						}
					} else {
						// Single image from the "imagePath" extra, built like one batch photo: it
						// is queued, stored and appended, and then one UploadTask is started.
						MessageItem item = new MessageItem();

						item.setTextContent("");
						item.setHasAttach("T");
						item.setVoiceLength("");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						item.setSendTime(format.format(new Date()));
						item.setSender(String.valueOf(info.getId()));
						item.setGroupId(String.valueOf(person.getGroupId()));
						item.setAttachType("P");
						item.setFilePath(imagepath_tu);
						item.setUploadProgress("0");
						Calendar CD = Calendar.getInstance();
						item.setAddTime(String.valueOf(CD.getTimeInMillis()));
						item.setSendName(info.getNickName());
						item.setSenderPhone(info.getPhone());
						item.setReceiveId(String.valueOf(person.getId()));
						item.setReceivePhone(person.getPhone());
						item.setDirection(String.valueOf(1));
						item.setIsGroup(person.getGroupType());
						item.setSenderPhoto(info.getPhoto());
						item.setSendAddress("");
						if (person.getGroupType().toUpperCase().equals("F")) {
							item.setFamilyId(String.valueOf(person.getId()));
							item.setFamilyName(person.getName());
							item.setFamilyPhoto(person.getPhoto());
						}

						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						newOpts.inJustDecodeBounds = true;
						newOpts.inPreferredConfig = Config.RGB_565;
						BitmapFactory.decodeFile(imagepath_tu, newOpts);// 此时返回bm为空
						int w = newOpts.outWidth;
						int h = newOpts.outHeight;

						item.setImageHeight(h);
						item.setImageWidth(w);

						ShowImage image = new ShowImage();

						image.setIsSelect(false);
						image.setPhotoPath(imagepath_tu);
						image.setPhotoUrl(null);
						image.setImageWidth(w);
						image.setImageHeight(h);
						listImage.add(image);

						if (listMsg.size() == 0) {
							item.setIsCalendar("T");
						} else {
							item.setIsCalendar("F");
						}
						if (send_time == null) {
							try {
								send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								item.setIsShowTime("T");
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							try {
								Date nowdate = new Date();
								if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
									item.setIsShowTime("F");
								} else {
									item.setIsShowTime("T");
									send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}

						int number = listMsg.size();
						pathList.add(String.valueOf(number));
						item.setListPosition(number + "");
						sendMessage(item);

						new Thread(new Runnable() {
							@Override
							public void run() {
								task_upload = new UploadTask();
								task_upload.execute();
							}
						}).start();
					}
				}
			}
		};
		// Only broadcasters holding the package's ".permission.BROADCAST" permission are delivered
		// to this receiver.
		registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
	}

	/**
	 * Routes each incoming "receiveMessage" item. An item whose isGroup is "F" belongs here when
	 * its group id matches the partner's group id; any other item belongs here when its sender is
	 * the partner's id. Matches get a time label decision, a gallery entry if they are photos, and
	 * are appended. Other items flag the matching friend in the menu when notifications are
	 * enabled.
	 */
	public void initReceiverMessage() {

		IntentFilter messageFilter = new IntentFilter(MESSAGERECEIVER);

		messageBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 消息在广播当中

				if (intent != null) {

					MessageItem receiveMessage = (MessageItem) intent.getSerializableExtra("receiveMessage");

					if (receiveMessage != null) {

						if (receiveMessage.getReceiveId() != null) {

							if (receiveMessage.getIsGroup().equals("F")) {

								if (String.valueOf(person.getGroupId()).equals(receiveMessage.getGroupId())) {

									if (receiveMessage.getAttachType().equals("P")) {

										ShowImage image = new ShowImage();
										image.setIsSelect(false);
										image.setPhotoPath(receiveMessage.getFilePath());
										image.setPhotoUrl(null);
										image.setImageWidth(receiveMessage.getImageWidth());
										image.setImageHeight(receiveMessage.getImageHeight());
										listImage.add(image);
									}
									if (send_time == null) {
										try {
											send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
											receiveMessage.setIsShowTime("T");
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										try {
											Date nowdate = new Date();
											if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
												receiveMessage.setIsShowTime("F");
											} else {
												receiveMessage.setIsShowTime("T");
												send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Duplicate guard: with more than one item, a message whose id
									// equals the last item's id is dropped. With zero or one items
									// it is appended without the check.
									if (listMsg.size() > 1) {
										if (!receiveMessage.getId().equals(listMsg.get(listMsg.size() - 1).getId())) {
											listMsg.add(receiveMessage);
											adapter.notifyDataSetChanged();
										}
									} else {
										listMsg.add(receiveMessage);
										adapter.notifyDataSetChanged();
									}
								} else {
									// The preference key is the user's phone plus "notifaction",
									// defaulting to "OPEN". Any other value suppresses the title
									// dot and the friend reminder.
									if (PreferenceUtils.getPrefString(SingleChatActivity.this, info.getPhone() + "notifaction", "OPEN").equals(
											"OPEN")) {
										if (personList.size() > 0) {
											for (int i = 0; i < personList.size(); i++) {
												// The title dot is shown for any non-empty friend
												// list; only the friend whose group id matches is
												// marked "T" and redrawn.
												title_remind.setVisibility(View.VISIBLE);
												if (String.valueOf(personList.get(i).getGroupId()).equals(receiveMessage.getGroupId())) {
													title_remind.setVisibility(View.VISIBLE);
													Person person_re = personList.get(i);
													person_re.setIsRemind("T");
													personList.set(i, person_re);
													friendsAdapter.notifyDataSetChanged();
												}
											}
										}
									}
								}

							} else {

								if (String.valueOf(person.getId()).equals(receiveMessage.getSender())) {

									if (receiveMessage.getAttachType().equals("P")) {

										ShowImage image = new ShowImage();
										image.setIsSelect(false);
										image.setPhotoPath(receiveMessage.getFilePath());
										image.setPhotoUrl(null);
										image.setImageWidth(receiveMessage.getImageWidth());
										image.setImageHeight(receiveMessage.getImageHeight());
										listImage.add(image);
									}
									if (send_time == null) {
										try {
											send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
											receiveMessage.setIsShowTime("T");
										} catch (Exception e) {

											e.printStackTrace();
										}
									} else {
										try {
											Date nowdate = new Date();
											if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
												receiveMessage.setIsShowTime("F");
											} else {
												receiveMessage.setIsShowTime("T");
												send_time = TimeRender.ConverToDate(TimeRender.getDate().toString());
											}
										} catch (Exception e) {

											e.printStackTrace();
										}
									}

									if (listMsg.size() > 1) {
										if (!receiveMessage.getId().equals(listMsg.get(listMsg.size() - 1).getId())) {
											listMsg.add(receiveMessage);
											adapter.notifyDataSetChanged();
										}
									} else {
										listMsg.add(receiveMessage);
										adapter.notifyDataSetChanged();
									}
								} else {
									if (PreferenceUtils.getPrefString(SingleChatActivity.this, info.getPhone() + "notifaction", "OPEN").equals(
											"OPEN")) {
										if (personList.size() > 0) {
											for (int i = 0; i < personList.size(); i++) {
												title_remind.setVisibility(View.VISIBLE);
												// In the non-"F" branch the friend is matched by
												// user id against the message sender, not by group
												// id.
												if (String.valueOf(personList.get(i).getId()).equals(receiveMessage.getSender())) {
													title_remind.setVisibility(View.VISIBLE);
													Person person_re = personList.get(i);
													person_re.setIsRemind("T");
													personList.set(i, person_re);
													friendsAdapter.notifyDataSetChanged();
												}
											}
										}
									}
								}
							}

						}
					}
				}
			}
		};
		registerReceiver(messageBroadcastReceiver, messageFilter, getPackageName() + ".permission.BROADCAST", null);
	}

	/**
	 * One listener for the title and bottom-bar buttons, dispatched on view id.
	 */
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Switches to text input: hides the attachment bar, recorder and emoji panel, shows
			// the editor and focuses the text box with the keyboard.
			case R.id.image_write:
				bottom_select_part.setVisibility(View.GONE);
				record_part.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				inputManager.showSoftInput(editText_chat, 0);
				editor_part.setVisibility(View.VISIBLE);
				editText_chat.requestFocus();
				editText_chat.findFocus();
				hideFace();
				break;
			// Switches to the voice and attachment bar: hides the editor, keyboard and emoji
			// panel.
			case R.id.imageView_chat_yuyin:
				editor_part.setVisibility(View.GONE);
				inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				hideFace();
				bottom_select_part.setVisibility(View.VISIBLE);
				record_part.setVisibility(View.VISIBLE);
				break;
			case R.id.imageView_chat_face:
				showOrHideInputface();
				break;
			case R.id.btn_chat_send:
				sendMessage();
				break;
			case R.id.image_back:
				// Back button: the same cleanup as onDestroy. The receiver fields are nulled here
				// so onDestroy does not unregister them a second time. It then unbinds and
				// finishes.
				if (myPlayer != null) {
					if (myPlayer.isPlaying()) {
						myPlayer.stop();
						myPlayer.release();
					}
					myPlayer.release();
				}
				if (myRecorder != null) {
					myRecorder.release();
				}
				try {
					if (broadcastReceiver != null) {
						unregisterReceiver(broadcastReceiver);
						broadcastReceiver = null;
					}
					if (messageBroadcastReceiver != null) {
						unregisterReceiver(messageBroadcastReceiver);
						messageBroadcastReceiver = null;
					}
				} catch (Exception e) {
				}
				unbindXMPPService();
				SingleChatActivity.this.finish();
				break;

			case R.id.image_contacts:
				// Closes the sliding menu if it is showing, otherwise opens it. Because swipes are
				// disabled, this is the only way the menu opens.
				if (menu.isShown()) {
					menu.toggle();
				} else {
					menu.showMenu();
				}
				break;
			case R.id.image_add:
				showDialog_isExamine();
				break;
			case R.id.image_add_edit:
				showDialog_isExamine();
				break;
			default:

				break;
			}
		}
	};
	/**
	 * Whole seconds recorded so far, incremented by TimeHandler and reset to 0 on each release.
	 */
	int recLen = 0;

	/**
	 * Receives what 1 from the recording Timer once per second on the main thread, bumps recLen
	 * and redraws the clock through timeParse.
	 */
	final Handler TimeHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen++;
				time_record.setText(timeParse(recLen));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The face button's tag is the panel-state flag: null means hidden. When hidden, the keyboard
	 * is dropped, the main thread sleeps 100 ms, and then the panel is shown. Otherwise the
	 * keyboard returns and the panel hides.
	 */
	private void showOrHideInputface() {

		if (imageView_chat_face.getTag() == null) {
			inputManager.hideSoftInputFromWindow(imageView_chat_face.getWindowToken(), 0);
			// 将软键盘隐藏之后延迟100ms后弹出表情选择框
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 将表情选择框变为可见
			showFace();
		} else {
			// 将软键盘显示
			inputManager.showSoftInput(editText_chat, 0);
			// 将表情选择框隐藏
			hideFace();
		}
	}

	private void showFace() {

		// A non-null tag marks the panel as open for showOrHideInputface.
		imageView_chat_face.setTag(1);
		mFaceRoot.setVisibility(View.VISIBLE);
	}

	private void hideFace() {
		// Clearing the tag marks the panel as closed, so the next face-button press opens it
		// again.
		imageView_chat_face.setTag(null);
		mFaceRoot.setVisibility(View.GONE);
	}

	/**
	 * Formats seconds as "MM:SS" with two-digit padding. For example, 75 gives minute 1 and second
	 * 15, so "01:15". Minutes are not capped, so 6000 gives "100:00".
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
	 * Delay, in milliseconds, between reposts of mPollTask while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * Starts the sound meter on the given file name and begins polling. On any exception voiceName
	 * is cleared so the release handler reports a failed recording.
	 */
	private void start(String name) {
		try {
			mSensor.start(name);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.getMessage();
			voiceName = null;
		}
	}

	/**
	 * Removes both pending runnables before stopping the meter, so no poll repost survives a stop.
	 * The press handler calls this before each new start.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	/**
	 * Runnable that only calls stop; stop itself removes it from the handler queue.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL ms and does nothing else, until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * After the default back handling, the whole process exits.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.exit(0);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Rotates by the given degrees with filtering. If the new bitmap cannot be allocated, the
	 * original is returned unchanged. When a new bitmap is made, the source is recycled, so
	 * callers must not use bm afterwards.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Plays a local audio file through the shared player, creating one if player is null. The
	 * stream is closed in finally, because MediaPlayer only needs the descriptor during
	 * setDataSource. A missing file or any failure leaves the player idle with no feedback to the
	 * user.
	 */
	private void soundUse(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			if (player == null) {
				player = new MediaPlayer();
			}
			FileInputStream fis = null;
			try {
				File file3 = new File(fileName);
				fis = new FileInputStream(file3);
				player.setDataSource(fis.getFD());
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Back finishes the activity here and returns false instead of passing the key to the
	 * superclass; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SingleChatActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Upload queue of listMsg indexes as strings; the head is the item the running UploadTask is
	 * uploading.
	 */
	private List<String> pathList;
	/**
	 * Static so the static handler, updateMessage and the callbacks can trigger redraws; created
	 * in initData.
	 */
	private static MyAdapter adapter;
	/**
	 * Gallery list of ShowImage entries handed to the photo viewer. It is filled as photos are
	 * sent, received or loaded, and rebuilt from listMsg when a photo is tapped.
	 */
	private static List<ShowImage> listImage = new ArrayList<ShowImage>();

	public void onRefresh() {
		listview.stopRefresh();
	}

	/**
	 * Fetches up to count older messages from the server's chat log endpoint for the given group,
	 * starting at fromtime. The query's type parameter is the literal "microtime"; the type
	 * argument is not read. Status 0 means success and status 1 failure, and both stop the refresh
	 * spinner.
	 */
	public void getChatRecord(int groupId, String type, String fromtime, String count) {
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupId", groupId + "");
		params.addQueryStringParameter("type", "microtime");
		params.addQueryStringParameter("fromtime", fromtime);
		params.addQueryStringParameter("count", count);

		requestUrl = Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/userchatrecord";

		HttpUtilsRequest.getJsonStringMethod(params, requestUrl, new HttpUtilsRequestCallback() {
			@Override
			public void httpUtilsRequestCallback(int status, String result) {

				if (status == 0) {
					listview.stopRefresh();
					List<MessageItem> itemList = new ArrayList<MessageItem>();
					List<MessageItem> itemList_new = new ArrayList<MessageItem>();
					itemList = JSON.parseArray(result, MessageItem.class);
					for (MessageItem item : itemList) {
						// For items whose isGroup is "F", direction is 1 when the sender is the
						// user and 0 otherwise. For other items, only the user (1) and the current
						// partner (0) set the direction; any other sender keeps the value from the
						// server JSON.
						if (item.getIsGroup().toUpperCase().equals("F".toUpperCase())) {

							Log.e("sender", item.getSender() + "================" + info.getId());

							if (item.getSender().equals(String.valueOf(info.getId()))) {

								item.setDirection(String.valueOf(1));
							} else {
								item.setDirection(String.valueOf(0));
							}
							// Each fetched message is marked as fully uploaded and delivered,
							// stored in the local database, and given that database row id. Later
							// UpdateById calls use that id.
							item.setUploadProgress("100");
							long id = SmackImpl.addChatMessageToDB(item, 0);
							item.setId(String.valueOf(id));
							item.setDelivery_status(1);

							itemList_new.add(item);

						} else {

							if (item.getSender().equals(String.valueOf(info.getId()))) {

								item.setDirection(String.valueOf(1));
							} else if (item.getSender().equals(String.valueOf(person.getId()))) {
								item.setDirection(String.valueOf(0));
							}
							item.setUploadProgress("100");
							long id = SmackImpl.addChatMessageToDB(item, 0);
							item.setId(String.valueOf(id));
							item.setDelivery_status(1);

							itemList_new.add(item);
						}
					}
					if (itemList_new.size() > 0) {
						// Older messages are inserted at the front in server order, and every
						// position is renumbered. For example, 3 fetched and 5 existing messages
						// move the existing ones from 0..4 to 3..7, which keeps listPosition equal
						// to the index for later set calls.
						listMsg.addAll(0, itemList_new);
					}
					if (listMsg.size() > 0) {
						for (int i = 0; i < listMsg.size(); i++) {
							MessageItem item = listMsg.get(i);
							item.setListPosition(i + "");
							listMsg.set(i, item);
						}
					}
					if (listMsg.size() > 0) {
						adapter.notifyDataSetChanged();
					}
				} else if (status == 1) {
					listview.stopRefresh();
				}
			}

		});
	}

	/**
	 * Loads up to 100000 stored messages for the group and appends them with time labels and
	 * gallery entries, then scrolls to the newest. When no stored messages exist it asks the
	 * server instead.
	 */
	public void getChatListRecord(String groupId) {

		List<MessageItem> recordList = ChatlogDbUtil.findChatRecordByGroupId(100000, Integer.valueOf(groupId));
		if (recordList != null && recordList.size() > 0) {

			for (int i = 0; i < recordList.size(); i++) {
				MessageItem item = recordList.get(i);

				// Defaults to now if the item's sendTime cannot be parsed.
				Date nowdate = new Date();

				try {
					nowdate = TimeRender.ConverToDate(item.getSendTime());
				} catch (Exception e1) {

					e1.printStackTrace();
				}
				// Unlike live messages, the gap is measured between the loaded messages' own
				// times. For example, messages at 9:00, 9:04 and 9:20 are labelled shown, hidden
				// (4 minutes), and shown (20 minutes after 9:00).
				if (send_time == null) {
					try {
						send_time = nowdate;
						item.setIsShowTime("T");
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					try {

						if ((nowdate.getTime() - send_time.getTime()) < (10 * 60 * 1000)) {
							item.setIsShowTime("F");
						} else {
							item.setIsShowTime("T");
							send_time = nowdate;
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				// Positions start at 0, which matches the indexes because listMsg is empty when
				// initData and the friend switch call this.
				item.setListPosition(i + "");
				listMsg.add(item);
				if (recordList.get(i).getAttachType().toUpperCase().equals("P".toUpperCase())) {

					ShowImage image = new ShowImage();
					image.setIsSelect(false);
					image.setPhotoPath(recordList.get(i).getFilePath());
					image.setImageHeight(item.getImageHeight());
					image.setImageWidth(item.getImageWidth());
					image.setPhotoUrl(null);
					listImage.add(image);
				}

			}
			if (listMsg.size() > 0) {
				adapter.notifyDataSetChanged();
				listview.setSelection(adapter.getCount() - 1);
			} else {
				send_time = null;
			}
		} else {

			// With nothing stored locally, the server fetch uses the same fixed fromtime value as
			// a pull-down refresh on an empty list.
			getChatRecord(person.getGroupId(), "timezone", "2435716874294", "10");
		}
	}

	/**
	 * Loads the friend list. doInBackground only starts an asynchronous HTTP POST and returns null
	 * at once; the work happens in the callbacks. The request uses the Setting login's user id
	 * when available, otherwise the stored user's.
	 */
	class FriendsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {

			String uploadHost = Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/userfriends";
			http = new HttpUtils();
			RequestParams params = new RequestParams();
			if (setting.getLoginInfo() != null) {
				params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
			} else {
				params.addBodyParameter("userId", String.valueOf(info.getId()));
			}
			http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(final ResponseInfo<String> responseInfo) {

					try {

						// The raw JSON is cached before parsing so the offline path in initData
						// can rebuild the menu. Each friend's photo is written into the
						// senderPhoto column of that friend's stored messages. Any failure is
						// ignored.
						PreferenceUtils.setPrefString(SingleChatActivity.this, info.getPhone() + "user_friends_list", responseInfo.result);

						personList = JSON.parseArray(responseInfo.result, Person.class);
						if (personList != null && personList.size() > 0) {
							for (Person person : personList) {
								try {
									ChatlogDbUtil.updateDatabase("sender", person.getId() + "", "senderPhoto", person.getPhoto());
								} catch (Exception e) {
								}
							}

							friendsAdapter = new FriendsAdapter(context, personList);
							list_friends.setAdapter(friendsAdapter);
							friendsAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			return null;
		}
	}

	/**
	 * Uploads the message whose listMsg index is at the head of pathList. The task does not remove
	 * the head itself; upload_file's callbacks do.
	 */
	public class UploadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {

			MessageItem item = listMsg.get(Integer.parseInt(pathList.get(0)));
			upload_file(item);
			return null;
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Common send path. The item is stored first so it gets a row id, then appended unless it
	 * repeats the last item's id. Text is sent at once through SendAndUpadteDB, while "S" and "L"
	 * are uploaded first. "P" items are not dispatched here because UploadTask uploads them from
	 * the queue.
	 */
	private void sendMessage(MessageItem item) {

		long id = SmackImpl.addChatMessageToDB(item, 0);
		item.setId(String.valueOf(id));
		// Duplicate guard: only applied when the list has more than one item; otherwise the item
		// is appended without the check.
		if (listMsg.size() > 1) {
			if (!item.getId().equals(listMsg.get(listMsg.size() - 1).getId())) {

				listMsg.add(item);
				adapter.notifyDataSetChanged();
				listview.setSelection(adapter.getCount() - 1);
			}
		} else {

			listMsg.add(item);
			adapter.notifyDataSetChanged();
			listview.setSelection(adapter.getCount() - 1);
		}
		if (item.getAttachType().toUpperCase().equals("T".toUpperCase())) {
			SendAndUpadteDB(item);
		} else if (item.getAttachType().toUpperCase().equals("S".toUpperCase())) {
			upload_file(item);
		} else if (item.getAttachType().toUpperCase().equals("L".toUpperCase())) {
			upload_file(item);
		}
	}

	/**
	 * Multipart POST of the file under "file"; the response body becomes the item's fileUrl. On
	 * success, a photo or map item dequeues the head of pathList and starts the next UploadTask if
	 * more remain. It is then marked "100" at its listPosition and redrawn, and finally recorded
	 * and sent by SendAndUpadteDB.
	 */
	public void upload_file(final MessageItem item) {

		String uploadHost = Setting.BASE_URL + "/UploadServlet";
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		File file = new File(item.getFilePath());
		params.addBodyParameter("file", file);

		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isLoad = false;
				if (item.getAttachType().toUpperCase().equals("P".toUpperCase()) || item.getAttachType().toUpperCase().equals("L".toUpperCase())) {

					if (pathList.size() > 0) {
						pathList.remove(0);
						if (pathList.size() > 0) {
							task_upload.cancel(true);
							task_upload = null;
							new Thread(new Runnable() {
								@Override
								public void run() {
									task_upload = new UploadTask();
									task_upload.execute();
								}
							}).start();
						}
					}
					item.setUploadProgress("100");
					listMsg.set(Integer.valueOf(item.getListPosition()), item);
					adapter.notifyDataSetChanged();
				}
				item.setFileUrl(responseInfo.result);
				SendAndUpadteDB(item);
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// Failure sets delivery_status 3 on the item, in the database and in the list, so
				// getView shows the retry icon. Photos also dequeue and move to the next upload,
				// so one failure does not stall the batch.
				item.setDelivery_status(3);

				chatDbUtil.UpdateById(item.getId(), "delivery_status", "3");
				listMsg.set(Integer.valueOf(item.getListPosition()), item);
				adapter.notifyDataSetChanged();

				if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {
					isLoad = false;

					if (pathList.size() > 0) {
						pathList.remove(0);
						if (pathList.size() > 0) {
							task_upload.cancel(true);
							task_upload = null;
							new Thread(new Runnable() {
								@Override
								public void run() {
									task_upload = new UploadTask();
									task_upload.execute();
								}
							}).start();
						}
					}

				}
			}
		});
	}

	/**
	 * Retry upload used by the failure icons. It skips the pathList queue. On success a photo is
	 * marked "100" and the message is recorded and sent; on failure nothing changes. The item is
	 * the one parsed from the icon's JSON tag, so listMsg.set replaces the list entry at its
	 * listPosition.
	 */
	public void upload_file_re(final MessageItem item) {

		String uploadHost = Setting.BASE_URL + "/UploadServlet";
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		File file = new File(item.getFilePath());
		params.addBodyParameter("file", file);

		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isLoad = false;
				if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {
					item.setUploadProgress("100");
					listMsg.set(Integer.valueOf(item.getListPosition()), item);
					adapter.notifyDataSetChanged();
				}
				item.setFileUrl(responseInfo.result);
				SendAndUpadteDB(item);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Static status update by list position string. For status 3 while the network is up, it also
	 * asks a bound but unauthenticated service to log in again. A position at or beyond the list
	 * size is ignored. For example, position "4" with 5 items updates the fifth row.
	 */
	public static void updateMessage(String position, int delivery_status) {

		if (3 == delivery_status) {

			if (CheckNetwork.isNetworkConnected(context)) {

				if (mXxService != null) {
					if (!mXxService.isAuthenticated()) {
						mXxService.Login(info.getPhone(), info.getPassword());
					}
				}

			}
		}

		if (listMsg.size() > Integer.parseInt(position)) {

			MessageItem item = listMsg.get(Integer.parseInt(position));

			if (item != null) {
				item.setDelivery_status(delivery_status);
				listMsg.set(Integer.parseInt(position), item);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Records the uploaded URL, and for "L" and "P" also progress "100", under the item's id. It
	 * then sends the item as JSON to the current partner over XMPP. When the service is not bound
	 * but the network is up, only a bind is requested through the static context, and the item is
	 * not sent in this call.
	 */
	private static void SendAndUpadteDB(MessageItem item) {

		if (item.getAttachType().toUpperCase().equals("S".toUpperCase())) {
			chatDbUtil.UpdateById(item.getId(), "fileUrl", item.getFileUrl());
		} else if (item.getAttachType().toUpperCase().equals("L".toUpperCase())) {
			chatDbUtil.UpdateById(item.getId(), "fileUrl", item.getFileUrl());
			chatDbUtil.UpdateById(item.getId(), "uploadProgress", "100");
		} else if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {
			chatDbUtil.UpdateById(item.getId(), "fileUrl", item.getFileUrl());
			chatDbUtil.UpdateById(item.getId(), "uploadProgress", "100");
		}

		if (mXxService != null) {
			String json_str = JSON.toJSONString(item);
			XMMPPService.sendMessage(String.valueOf(person.getId()), person.getPhone(), json_str.toString(), person.getGroupType());
		} else {
			if (CheckNetwork.isNetworkConnected(context)) {
				((SingleChatActivity) context).bindXMPPService();
			}
		}
	}

	/**
	 * Renders listMsg rows as incoming or outgoing bubbles, by direction and attachType, and
	 * attaches tap handlers for avatars, maps, videos, voice playback, the photo viewer and the
	 * retry icons.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		int video_position;
		/**
		 * Holder of the row being bound. It is reassigned on every getView call, and asynchronous
		 * callbacks read it when they fire; the tag comparisons before each late display are what
		 * match a result to the row that still shows it.
		 */
		private ViewHolder mHolder = new ViewHolder();
		private Context cxt;
		private List<MessageItem> item_list;
		private BitmapUtils bitmapUtil;

		public MyAdapter(SingleChatActivity formClient, List<MessageItem> message_List) {

			this.cxt = formClient;
			this.item_list = message_List;
			bitmapUtil = new BitmapUtils(formClient);
		}

		@Override
		public int getCount() {

			return item_list.size();
		}

		@Override
		public Object getItem(int position) {

			return item_list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Builds one row. A new view is inflated and its holder cached in the view's tag; a
		 * recycled view reuses the cached holder. Either way only the bubble side matching the
		 * item's direction stays visible, and every per-type branch sets each part's visibility
		 * because recycled views keep the previous row's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			this.mHolder = null;
			final MessageItem item = item_list.get(position);
			// Rendering a status-0 row with an id writes status 1 to the database; the item object
			// itself keeps 0.
			if (item.getDelivery_status() == 0) {
				if (item.getId() != null && !item.getId().equals("")) {
					chatDbUtil.UpdateById(item.getId(), "delivery_status", "1");
				}
			}
			if (convertView == null) {
				this.mHolder = new ViewHolder();

				inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.single_chat_item, null);

				mHolder.chat_in = (LinearLayout) convertView.findViewById(R.id.chat_in);
				mHolder.chat_out = (LinearLayout) convertView.findViewById(R.id.chat_out);
				mHolder.calender = (RelativeLayout) convertView.findViewById(R.id.calender);
				if (item.getDirection().equals(String.valueOf(0))) {
					mHolder.chat_in.setVisibility(View.VISIBLE);
					mHolder.chat_out.setVisibility(View.GONE);
				} else {
					mHolder.chat_in.setVisibility(View.GONE);
					mHolder.chat_out.setVisibility(View.VISIBLE);
				}

				mHolder.imageView_chatin_icon = (ImageView) convertView.findViewById(R.id.imageView_chatin_icon);
				mHolder.imageView_chatout_icon = (ImageView) convertView.findViewById(R.id.imageView_chatout_icon);
				mHolder.msgView_in = (TextView) convertView.findViewById(R.id.formclient_row_msg_in);
				mHolder.image_part = (FrameLayout) convertView.findViewById(R.id.image_part);
				mHolder.sendImage = (BubbleImageView) convertView.findViewById(R.id.send_image);
				mHolder.iv_send_fail_image = (ImageView) convertView.findViewById(R.id.iv_send_fail_image);
				mHolder.receiveImage = (BubbleImageView) convertView.findViewById(R.id.receiveImage);
				mHolder.msgView_out = (TextView) convertView.findViewById(R.id.formclient_row_msg_out);
				mHolder.iv_send_fail_txt = (ImageView) convertView.findViewById(R.id.iv_send_fail_txt);
				mHolder.map_part = (RelativeLayout) convertView.findViewById(R.id.map_part);
				mHolder.map_image = (BubbleImageViewMap) convertView.findViewById(R.id.map_image);
				mHolder.map_progessbar = (ProgressBar) convertView.findViewById(R.id.map_progessbar);
				mHolder.location_description = (TextView) convertView.findViewById(R.id.location_description);
				mHolder.iv_send_fail_map = (ImageView) convertView.findViewById(R.id.iv_send_fail_map);
				mHolder.progess = (TextView) convertView.findViewById(R.id.progess);
				mHolder.progessbar = (ProgressBar) convertView.findViewById(R.id.progessbar);
				mHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
				mHolder.voice_image_layout = (RelativeLayout) convertView.findViewById(R.id.voice_image_layout);
				mHolder.iv_send_fail_voice = (ImageView) convertView.findViewById(R.id.iv_send_fail_voice);
				mHolder.video_part = (RelativeLayout) convertView.findViewById(R.id.video_part);
				mHolder.video_view = (BubbleImageView) convertView.findViewById(R.id.video_view);
				mHolder.video_progessbar = (ProgressBar) convertView.findViewById(R.id.video_progessbar);
				mHolder.voice_time_re = (TextView) convertView.findViewById(R.id.voice_time_re);
				mHolder.voice_part_re = (RelativeLayout) convertView.findViewById(R.id.voice_part_re);
				mHolder.listener_image = (ImageView) convertView.findViewById(R.id.listener_image);
				mHolder.voice_image = (RelativeLayout) convertView.findViewById(R.id.voice_image);

				mHolder.time = (TextView) convertView.findViewById(R.id.time);

				mHolder.map_part_re = (RelativeLayout) convertView.findViewById(R.id.map_part_re);
				mHolder.map_image_re = (BubbleImageViewMap) convertView.findViewById(R.id.map_image_re);
				mHolder.location_description_re = (TextView) convertView.findViewById(R.id.location_description_re);
				mHolder.video_part_re = (RelativeLayout) convertView.findViewById(R.id.video_part_re);
				mHolder.video_view_re = (BubbleImageView) convertView.findViewById(R.id.video_view_re);
				mHolder.voice_part = (RelativeLayout) convertView.findViewById(R.id.voice_part);
				mHolder.voice_sow = (ImageView) convertView.findViewById(R.id.voice_sow);
				if (item.getDirection().equals(String.valueOf(0))) {
					mHolder.chat_in.setVisibility(View.VISIBLE);
					mHolder.chat_out.setVisibility(View.GONE);

				} else {

					mHolder.chat_in.setVisibility(View.GONE);
					mHolder.chat_out.setVisibility(View.VISIBLE);

				}
				// Empty tags let the later equals checks against a sender id or the user's id run
				// on a fresh view without a null tag.
				mHolder.imageView_chatin_icon.setTag("");
				mHolder.imageView_chatout_icon.setTag("");
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();

				if (item.getDirection().equals(String.valueOf(0))) {
					mHolder.chat_in.setVisibility(View.VISIBLE);
					mHolder.chat_out.setVisibility(View.GONE);
					mHolder.imageView_chatin_icon.setBackgroundResource(R.drawable.img_header_s);
				} else {

					mHolder.chat_in.setVisibility(View.GONE);
					mHolder.chat_out.setVisibility(View.VISIBLE);
					mHolder.imageView_chatin_icon.setBackgroundResource(R.drawable.img_header_s);
				}
			}
			mHolder.time.setVisibility(View.GONE);
			// A row with the same addTime as the first message is always given a time label.
			if (item.getAddTime().toString().equals(listMsg.get(0).getAddTime().toString())) {

				item.setIsShowTime("T");
			}
			String time_str = null;
			// Label built from addTime with the month plus one, the day, "下午" from 12:00 on or
			// "上午" before, and a zero-padded 24-hour time. For example, 14:05 on March 9 gives
			// "3月9日  下午 14:05".
			try {
				if (item.getAddTime() != null) {
					if (!item.getAddTime().equals("")) {
						Date format = new Date(Long.parseLong(item.getAddTime()));
						String time_period;
						if (Integer.valueOf(format.getHours()) >= 12) {
							time_period = "下午";
						} else {
							time_period = "上午";
						}
						String hours;
						if (Integer.valueOf(format.getHours()) > 9) {
							hours = "" + format.getHours();
						} else {
							hours = "0" + format.getHours();
						}
						String s;
						if (Integer.valueOf(format.getMinutes()) > 9) {
							s = "" + Integer.valueOf(format.getMinutes());
						} else {
							s = "0" + Integer.valueOf(format.getMinutes());
						}
						time_str = String.valueOf((format.getMonth() + 1) + "月" + format.getDate() + "日" + "  " + String.valueOf(time_period + " "
								+ hours + ":" + s));
					}
					if (item.getIsShowTime().equals("T")) {
						mHolder.time.setVisibility(View.VISIBLE);
						mHolder.time.setText(time_str);
					} else {
						mHolder.time.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// In an "F" group the incoming avatar's tag holds the sender id, so a tap opens that
			// member's profile rather than the partner's.
			if (item.getIsGroup().equals("F")) {
				if (item.getSenderPhoto() != null && !item.getSenderPhoto().equals("")) {
					mHolder.imageView_chatin_icon.setTag(item.getSender());
				}
			}
			if (mHolder.imageView_chatout_icon != null) {
				mHolder.imageView_chatout_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SingleChatActivity.this, PersonInfoActivity.class);
						startActivity(intent);

					}
				});
			}
			if (mHolder.imageView_chatin_icon != null) {
				// For "F" groups the profile id comes from the avatar tag and is skipped when the
				// tag is null; otherwise it is the current partner's id.
				mHolder.imageView_chatin_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView view = (ImageView) v;
						if (item.getIsGroup().equals("F")) {
							if (view.getTag() != null) {
								String senderId = view.getTag().toString();
								Intent intent = new Intent(SingleChatActivity.this, FriendInfoActivity.class);
								intent.putExtra("userId", Integer.parseInt(senderId));
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(SingleChatActivity.this, FriendInfoActivity.class);
							intent.putExtra("userId", person.getId());
							startActivity(intent);
						}
					}
				});
			}
			// The map bubble's tag holds the location text. It is sent to GeoCoderActivity
			// together with the user's photo here, or the partner's photo for a received map.
			if (mHolder.map_image != null) {
				mHolder.map_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BubbleImageViewMap view = (BubbleImageViewMap) v;
						String location = view.getTag().toString();
						Intent intent = new Intent();
						intent.putExtra("PhotoUrl", info.getPhoto());
						intent.setClass(SingleChatActivity.this, GeoCoderActivity.class);
						intent.putExtra("location", location);
						startActivity(intent);
					}
				});
			}
			if (mHolder.map_image_re != null) {
				mHolder.map_image_re.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BubbleImageViewMap view = (BubbleImageViewMap) v;
						String location = view.getTag().toString();
						Intent intent = new Intent();
						intent.putExtra("PhotoUrl", person.getPhoto());
						intent.setClass(SingleChatActivity.this, GeoCoderActivity.class);
						intent.putExtra("location", location);
						startActivity(intent);
					}
				});
			}
			// The video bubbles' tags hold the local file path passed to VideoPlayActivity.
			if (mHolder.video_view != null) {
				mHolder.video_view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						BubbleImageView view = (BubbleImageView) v;
						String videoPath = view.getTag().toString();
						Intent intent = new Intent();
						intent.setClass(SingleChatActivity.this, VideoPlayActivity.class);
						intent.putExtra("videoPath", videoPath);
						startActivity(intent);
					}
				});
			}
			if (mHolder.video_view_re != null) {
				mHolder.video_view_re.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						BubbleImageView view = (BubbleImageView) v;
						String videoPath = view.getTag().toString();
						Intent intent = new Intent();
						intent.setClass(SingleChatActivity.this, VideoPlayActivity.class);
						intent.putExtra("videoPath", videoPath);
						startActivity(intent);
					}
				});
			}
			if (mHolder.voice_image_layout != null) {
				// Toggles outgoing voice playback. Tapping the playing row stops and releases the
				// player. Tapping another row stops the current clip, records the new position and
				// redraws, and getView's playerId branch for outgoing voice rows then starts the
				// new clip. With nothing playing, a fresh player with a completion reset plays the
				// file named by the tag.
				mHolder.voice_image_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout view = (RelativeLayout) v;
						final ImageView image = (ImageView) view.findViewById(R.id.voice_sow);
						String fileName = view.getTag().toString();
						if (player != null) {
							if (Integer.parseInt(playerId) == position) {
								image.setImageResource(R.drawable.say3);
								animationDrawable.stop();
								player.stop();
								player.reset();
								player.release();
								player = null;
								playerId = null;
							} else {
								animationDrawable.stop();
								animationDrawable = null;
								player.stop();
								player.reset();
								player.release();
								player = null;
								playerId = String.valueOf(position);
								adapter.notifyDataSetChanged();
							}
						} else {
							player = new MediaPlayer();
							player.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									image.setImageResource(R.drawable.say3);
									animationDrawable.stop();
									player.stop();
									player.reset();
									player.release();
									player = null;
									playerId = null;
								}
							});
							if (fileName != null) {
								soundUse(fileName);
								playerId = String.valueOf(position);
								image.setImageResource(R.anim.say_anim);
								animationDrawable = (AnimationDrawable) image.getDrawable();
								animationDrawable.start();
							}
						}
					}
				});
			}
			if (mHolder.voice_image != null) {
				mHolder.voice_image.setOnClickListener(new OnClickListener() {
					// Incoming voice playback, taken only when the item's local file exists, with
					// the same stop and switch logic as the outgoing version. The redraw-to-start
					// branch in getView exists only for outgoing voice rows.
					@Override
					public void onClick(View v) {

						final RelativeLayout view = (RelativeLayout) v;
						final ImageView image = (ImageView) view.findViewById(R.id.listener_image);
						String filepath = view.getTag().toString();
						File file = new File(item.getFilePath());
						if (file.exists()) {
							if (player != null) {
								if (Integer.parseInt(playerId) == position) {
									image.setImageResource(R.drawable.voice3);
									animationDrawable.stop();
									player.stop();
									player.reset();
									player.release();
									player = null;
									playerId = null;
								} else {
									animationDrawable.stop();
									animationDrawable = null;
									player.stop();
									player.reset();
									player.release();
									player = null;
									playerId = String.valueOf(position);
									adapter.notifyDataSetChanged();
								}
							} else {
								player = new MediaPlayer();
								player.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										image.setImageResource(R.drawable.voice3);
										animationDrawable.stop();
										player.stop();
										player.reset();
										player.release();
										player = null;
										playerId = null;
									}
								});
								if (filepath != null) {
									soundUse(filepath);
									playerId = String.valueOf(position);
									image.setImageResource(R.anim.voice_animation);
									animationDrawable = (AnimationDrawable) image.getDrawable();
									animationDrawable.start();
								}
							}
						}
					}
				});
			}
			// Opening a sent photo rebuilds the gallery from every "P" message in listMsg. It then
			// finds the entry whose photo URL equals this bubble's tag, the item's fileUrl, with
			// the last match winning and index 0 when none match, and opens the viewer at that
			// index.
			if (mHolder.sendImage != null) {
				mHolder.sendImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView view = (ImageView) v;
						if (view.getTag() != null) {
							String selectImage = view.getTag().toString();
							listImage.removeAll(listImage);
							for (MessageItem item : listMsg) {
								if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {
									ShowImage showimage = new ShowImage();
									showimage.setIsSelect(false);
									showimage.setPhotoPath(item.getFilePath());
									showimage.setPhotoUrl(item.getFileUrl());
									showimage.setImageHeight(item.getImageHeight());
									showimage.setImageWidth(item.getImageWidth());
									showimage.setSenderId(Integer.parseInt(item.getSender()));
									listImage.add(showimage);
								}
							}

							int index = 0;
							for (int i = 0; i < listImage.size(); i++) {
								if (selectImage.equals(listImage.get(i).getPhotoUrl())) {
									index = i;
								}
							}
							Intent intent = new Intent(SingleChatActivity.this, ChatPhotoShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("list", (Serializable) listImage);
							bundle.putInt("index", index);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}
			if (mHolder.receiveImage != null) {
				// Same gallery rebuild for a received photo; here the tag is read without a null
				// check.
				mHolder.receiveImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView view = (ImageView) v;
						String selectImage = view.getTag().toString();
						listImage.removeAll(listImage);
						for (MessageItem item : listMsg) {
							if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {
								ShowImage showimage = new ShowImage();
								showimage.setIsSelect(false);
								showimage.setPhotoPath(item.getFilePath());
								showimage.setPhotoUrl(item.getFileUrl());
								showimage.setImageHeight(item.getImageHeight());
								showimage.setImageWidth(item.getImageWidth());
								showimage.setSenderId(Integer.parseInt(item.getSender()));
								listImage.add(showimage);
							}
						}

						int index = 0;
						for (int i = 0; i < listImage.size(); i++) {
							if (selectImage.equals(listImage.get(i).getPhotoUrl())) {
								index = i;
							}
						}
						Intent intent = new Intent(SingleChatActivity.this, ChatPhotoShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", (Serializable) listImage);
						bundle.putInt("index", index);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			// Retry icons start hidden and are shown later only for delivery_status 3, with the
			// item's JSON in the tag. Text retry sends that JSON again when online and logged in;
			// when logged out it only starts a login, so a second tap is needed to resend.
			mHolder.iv_send_fail_txt.setVisibility(View.GONE);
			mHolder.iv_send_fail_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String json_str = v.getTag().toString();
					if (!CheckNetwork.isNetworkConnected(SingleChatActivity.this)) {
						ToastUtil.showToast(SingleChatActivity.this, getString(R.string.no_network));
					} else if (!mXxService.isAuthenticated()) {
						mXxService.Login(info.getPhone(), info.getPassword());
					} else {
						XMMPPService.sendMessage(String.valueOf(person.getId()), person.getPhone(), json_str.toString(), person.getGroupType());
					}
				}
			});

			// Voice, image and map retries parse the tagged JSON back into a MessageItem and
			// upload it again through upload_file_re once online and logged in.
			mHolder.iv_send_fail_voice.setVisibility(View.GONE);
			mHolder.iv_send_fail_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String json_str = v.getTag().toString();
					MessageItem item = JSON.parseObject(json_str, MessageItem.class);
					if (!CheckNetwork.isNetworkConnected(SingleChatActivity.this)) {
						ToastUtil.showToast(SingleChatActivity.this, getString(R.string.no_network));
					} else if (!mXxService.isAuthenticated()) {
						mXxService.Login(info.getPhone(), info.getPassword());
					} else {
						upload_file_re(item);
					}
				}
			});
			mHolder.iv_send_fail_image.setVisibility(View.GONE);
			mHolder.iv_send_fail_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String json_str = v.getTag().toString();
					MessageItem item = JSON.parseObject(json_str, MessageItem.class);
					if (!CheckNetwork.isNetworkConnected(SingleChatActivity.this)) {
						ToastUtil.showToast(SingleChatActivity.this, getString(R.string.no_network));
					} else if (!mXxService.isAuthenticated()) {
						mXxService.Login(info.getPhone(), info.getPassword());
					} else {
						upload_file_re(item);
					}
				}
			});

			mHolder.iv_send_fail_map.setVisibility(View.GONE);
			mHolder.iv_send_fail_map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String json_str = v.getTag().toString();
					MessageItem item = JSON.parseObject(json_str, MessageItem.class);
					if (!CheckNetwork.isNetworkConnected(SingleChatActivity.this)) {
						ToastUtil.showToast(SingleChatActivity.this, getString(R.string.no_network));
					} else if (!mXxService.isAuthenticated()) {
						mXxService.Login(info.getPhone(), info.getPassword());
					} else {
						upload_file_re(item);
					}
				}
			});

			// Incoming row: the avatar, then one of the photo, voice, text, video or map bubbles.
			if (item_list.get(position).getDirection().equals(String.valueOf(0))) {

				mHolder.imageView_chatin_icon.setTag(item.getSender());
				mHolder.imageView_chatout_icon.setTag("");
				if (item.getIsGroup() != null) {

					if (item.getIsGroup().equals("F")) {
						if (item.getSenderPhoto() != null && !item.getSenderPhoto().equals("")) {
							// Avatars are cached under the header folder with a file name made of
							// the first 30 characters of the MD5 of the photo path. A missing file
							// starts a download while the remote picture is displayed directly.
							// The download callback shows the local file, or the remote picture
							// when the result equals the literal compared here.
							File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/header/"
									+ MD5Util.MD5(item.getSenderPhoto()).substring(0, 30));

							if (!file.exists()) {
								CommonUtils.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + item.getSenderPhoto() + "&width="
										+ Setting.person_value_m + "&fileType=image", item.getSenderPhoto(), new IUploadFileCallBack() {
									@Override
									public void uploadFileCallBack(String result) {

										if (!result.equals("falire")) {
											// The sender-id tag check keeps a late download from
											// painting onto a recycled row that now shows a
											// different sender.
											if (mHolder.imageView_chatin_icon.getTag() != null) {
												if (mHolder.imageView_chatin_icon.getTag().equals(item.getSender())) {
													String imageUrl = ImageDownloader.Scheme.FILE.wrap(result);
													imageLoader.displayImage(imageUrl, mHolder.imageView_chatin_icon);
												}
											}
										} else {
											if (mHolder.imageView_chatin_icon.getTag() != null) {
												if (mHolder.imageView_chatin_icon.getTag().equals(item.getSender())) {
													imageLoader
															.displayImage(Setting.BASE_URL + "/picDownload?path=" + item.getSenderPhoto()
																	+ "&width=" + Setting.person_value_m + "&fileType=image",
																	mHolder.imageView_chatin_icon);
												}
											}
										}
									}
								});

								if (mHolder.imageView_chatin_icon.getTag() != null) {
									if (mHolder.imageView_chatin_icon.getTag().equals(item.getSender())) {

										imageLoader.displayImage(Setting.BASE_URL + "/picDownload?path=" + item.getSenderPhoto() + "&width="
												+ Setting.person_value_m + "&fileType=image", mHolder.imageView_chatin_icon);
									}
								}
							} else {
								if (mHolder.imageView_chatin_icon.getTag() != null) {
									if (mHolder.imageView_chatin_icon.getTag().equals(item.getSender())) {
										String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getPath());
										imageLoader.displayImage(imageUrl, mHolder.imageView_chatin_icon);
									}
								}
							}
						}
					} else {
						// In a one-to-one chat every incoming avatar is the partner's photo,
						// loaded through the same cache-or-download path without the tag check.
						if (person.getPhoto() != null && !person.getPhoto().equals("")) {
							File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/header/"
									+ MD5Util.MD5(person.getPhoto()).substring(0, 30));
							if (!file.exists()) {
								CommonUtils.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + person.getPhoto() + "&width="
										+ Setting.person_value_m + "&fileType=image", person.getPhoto(), new IUploadFileCallBack() {
									@Override
									public void uploadFileCallBack(String result) {
										if (!result.equals("falire")) {
											String imageUrl = ImageDownloader.Scheme.FILE.wrap(result);
											imageLoader.displayImage(imageUrl, mHolder.imageView_chatin_icon);
										} else {
											imageLoader.displayImage(Setting.BASE_URL + "/picDownload?path=" + person.getPhoto() + "&width="
													+ Setting.person_value_m + "&fileType=image", mHolder.imageView_chatin_icon);
										}
									}
								});
								imageLoader.displayImage(
										Setting.BASE_URL + "/picDownload?path=" + person.getPhoto() + "&width=" + Setting.person_value_m
												+ "&fileType=image", mHolder.imageView_chatin_icon);
							} else {
								String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getPath());
								imageLoader.displayImage(imageUrl, mHolder.imageView_chatin_icon);
							}
						}
					}
				}
				// Incoming photo: the target box is 500 x 500 when the width factor is 2,
				// otherwise 300 times the factors. A local bitmap is used when it decodes.
				// Otherwise the bubble is sized from getSize, which returns "width,height". It
				// then shows the server image requested with width parameter 20 and downloads the
				// full file.
				if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {

					mHolder.msgView_in.setVisibility(View.GONE);
					mHolder.receiveImage.setVisibility(View.VISIBLE);
					mHolder.voice_part_re.setVisibility(View.GONE);
					mHolder.video_part_re.setVisibility(View.GONE);
					mHolder.map_part_re.setVisibility(View.GONE);
					mHolder.map_image_re.setVisibility(View.GONE);
					mHolder.receiveImage.setTag(item.getFileUrl());
					mHolder.receiveImage.setImageBitmap(null);

					int setWidth, setHeight;

					if (width_scaling == 2) {
						setWidth = 500;
						setHeight = 500;
					} else {
						setWidth = width_scaling * 300;
						setHeight = height_scaling * 300;
					}
					try {
						Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(item.getFilePath(), setWidth, setHeight, width_scaling);
						if (bitmap != null) {
							mHolder.receiveImage.setImageBitmap(bitmap);
						} else {
							if (width_scaling == 2) {
								setWidth = 500;
								setHeight = 500;
							} else {
								setWidth = width_scaling * 300;
								setHeight = height_scaling * 300;
							}
							String size_str = ImageFactoryUtil.getSize(setWidth, setHeight, item.getImageWidth(), item.getImageHeight(),
									height_scaling);
							String[] size_list = size_str.split(",");

							int width = Integer.parseInt(size_list[0]);
							int height = Integer.parseInt(size_list[1]);
							LayoutParams lp = mHolder.receiveImage.getLayoutParams();
							if (item.getFileUrl() != null) {
								lp.width = width;
								lp.height = height;
								mHolder.receiveImage.setLayoutParams(lp);
							}
							imageLoader.displayImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl() + "&width=" + "20"
									+ "&fileType=image", mHolder.receiveImage);

							XMMPPService.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {

								@Override
								public void xmppLoadCallback(int status, String result, MessageItem back_item) {
									// After a download, the new local path replaces the list entry
									// only if the entry at listPosition still has the same
									// fileUrl, so a list that shifted meanwhile is not
									// overwritten. The path is also stored in the database.
									if (status == 0) {
										if (back_item != null) {

											back_item.setFilePath(result);

											int setWidth, setHeight;

											if (width_scaling == 2) {
												setWidth = 500;
												setHeight = 500;
											} else {
												setWidth = width_scaling * 300;
												setHeight = height_scaling * 300;
											}

											if (back_item.getFileUrl().equals(listMsg.get(Integer.parseInt(back_item.getListPosition())).getFileUrl())) {
												listMsg.set(Integer.parseInt(back_item.getListPosition()), back_item);
											}
											adapter.notifyDataSetChanged();
											Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(back_item.getFilePath(), setWidth, setHeight,
													width_scaling);
											mHolder.receiveImage.setImageBitmap(bitmap);
											mHolder.receiveImage.setTag(back_item.getFilePath());
											chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(), result);
										}
									}
								}
							});
						}
					} catch (Exception e) {
					}
				} else if (item.getAttachType().toUpperCase().equals("S".toUpperCase())) {

					mHolder.msgView_in.setVisibility(View.GONE);
					mHolder.receiveImage.setVisibility(View.GONE);
					mHolder.voice_part_re.setVisibility(View.VISIBLE);
					mHolder.video_part_re.setVisibility(View.GONE);
					mHolder.map_part_re.setVisibility(View.GONE);
					mHolder.map_image_re.setVisibility(View.GONE);
					// The tag holds the local voice path that the incoming play handler reads.
					mHolder.voice_image.setTag(item.getFilePath());
					mHolder.voice_time_re.setText(item.getVoiceLength() + "''");
					LayoutParams lp = mHolder.voice_image.getLayoutParams();
					// Incoming voice bubbles are 110 px tall when the width factor is 2 and 75 px
					// otherwise. Width is 200 times the factor above 30 seconds and 160 times it
					// up to 30. For example, 20 seconds at factor 1 gives 160 px.
					if (item.getVoiceLength() != null) {
						if (width_scaling == 2) {
							lp.height = 55 * height_scaling;
						} else {
							lp.height = 75 * height_scaling;
						}
						if (Integer.parseInt(item.getVoiceLength()) > 50) {
							lp.width = 200 * width_scaling;
						} else if (Integer.parseInt(item.getVoiceLength()) > 30) {
							lp.width = 200 * width_scaling;
						} else {
							lp.width = 160 * width_scaling;
						}
						mHolder.voice_image.setLayoutParams(lp);
					}

					File file = new File(item.getFilePath());
					// A missing local file is downloaded, and the new path is written back under
					// the same fileUrl check used for photos.
					if (!file.exists()) {
						XMMPPService.downloadVoice(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {
							@Override
							public void xmppLoadCallback(int status, String result, MessageItem back_item) {
								if (status == 0) {
									if (back_item != null) {
										back_item.setFilePath(result);
										if (back_item.getFileUrl().equals(listMsg.get(Integer.parseInt(back_item.getListPosition())).getFileUrl())) {
											listMsg.set(Integer.parseInt(back_item.getListPosition()), back_item);
										}
										adapter.notifyDataSetChanged();

										chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(), result);
									}
								}
							}
						});
					}

				} else if (item.getAttachType().toUpperCase().equals("T".toUpperCase())) {
					mHolder.msgView_in.append("");
					mHolder.msgView_in.setText(null);
					mHolder.msgView_in.setVisibility(View.VISIBLE);
					mHolder.receiveImage.setVisibility(View.GONE);
					mHolder.voice_part_re.setVisibility(View.GONE);
					mHolder.video_part_re.setVisibility(View.GONE);
					mHolder.map_part_re.setVisibility(View.GONE);
					mHolder.map_image_re.setVisibility(View.GONE);
					String content = item.getTextContent();

					// Text is passed through CommonUtils.convertNormalStringToSpannableString
					// before display; the append and reset above clear the recycled view's
					// previous text.
					mHolder.msgView_in.setText(CommonUtils.convertNormalStringToSpannableString(context, content, true));
				} else if (item.getAttachType().toUpperCase().equals("V".toUpperCase())) {

					mHolder.msgView_in.setVisibility(View.GONE);
					mHolder.receiveImage.setVisibility(View.GONE);
					mHolder.voice_part_re.setVisibility(View.GONE);
					mHolder.video_part_re.setVisibility(View.VISIBLE);
					mHolder.map_part_re.setVisibility(View.GONE);
					mHolder.map_image_re.setVisibility(View.GONE);
					mHolder.video_view_re.setTag(item.getFilePath());
					// Kind 1 is MediaStore's mini thumbnail size for the video frame.
					Bitmap bit = ThumbnailUtils.createVideoThumbnail(item.getFilePath(), 1);
					mHolder.video_view_re.setImageBitmap(ThumbnailUtils.extractThumbnail(bit, 50, 50));
					mHolder.video_view_re.setImageBitmap(bit);
				} else if (item.getAttachType().toUpperCase().equals("L".toUpperCase())) {
					mHolder.msgView_in.setVisibility(View.GONE);
					mHolder.receiveImage.setVisibility(View.GONE);
					mHolder.voice_part_re.setVisibility(View.GONE);
					mHolder.video_part_re.setVisibility(View.GONE);
					mHolder.map_part_re.setVisibility(View.VISIBLE);
					mHolder.map_image_re.setVisibility(View.VISIBLE);
					mHolder.map_image_re.setTag(item.getLocation());
					mHolder.map_image_re.setImageBitmap(null);
					if (item.getSendAddress() != null && !item.getSendAddress().equals("")) {
						mHolder.location_description_re.setVisibility(View.VISIBLE);
						mHolder.location_description_re.setText("我在：" + item.getSendAddress());
					} else {
						mHolder.location_description_re.setVisibility(View.GONE);
					}
					int setWidth, setHeight;

					if (width_scaling == 2) {
						setWidth = 326;
						setHeight = 326;
					} else {
						setWidth = width_scaling * 196;
						setHeight = height_scaling * 196;
					}
					try {
						Bitmap bitmap = ImageFactoryUtil.ratio_chat(item.getFilePath(), setWidth, setHeight, 3);
						if (bitmap != null) {
							mHolder.map_image_re.setImageBitmap(bitmap);
						} else {

							XMMPPService.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {

								@Override
								public void xmppLoadCallback(int status, String result, MessageItem back_item) {
									if (status == 0) {

										if (back_item != null) {
											item.setFilePath(result);
											back_item.setFilePath(result);
											int setWidth, setHeight;

											if (width_scaling == 2) {
												setWidth = 326;
												setHeight = 326;
											} else {
												setWidth = width_scaling * 196;
												setHeight = height_scaling * 196;
											}

											adapter.notifyDataSetChanged();
											Bitmap bitmap = ImageFactoryUtil.ratio_chat(back_item.getFilePath(), setWidth, setHeight, 3);
											mHolder.map_image_re.setImageBitmap(bitmap);

											chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(), result);
										}
									}
								}
							});
						}
					} catch (OutOfMemoryError e) {
					}
				}
			} else {

				// Outgoing avatar: the out icon's tag is set to the user's id once the avatar is
				// loaded into this view, so later rebinds of the same recycled view skip
				// reloading. A missing cache file is downloaded and the remote image is shown
				// meanwhile.
				if (info.getPhoto() != null && !info.getPhoto().equals("")) {
					File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/header/"
							+ MD5Util.MD5(info.getPhoto()).substring(0, 30));
					if (!file.exists()) {
						CommonUtils.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + info.getPhoto() + "&width=" + Setting.person_value_m
								+ "&fileType=image", info.getPhoto(), new IUploadFileCallBack() {
							@Override
							public void uploadFileCallBack(String result) {
								if (!result.equals("falire")) {
									if (!mHolder.imageView_chatout_icon.getTag().equals(info.getId())) {
										String imageUrl = ImageDownloader.Scheme.FILE.wrap(result);
										imageLoader.displayImage(imageUrl, mHolder.imageView_chatout_icon, options);
										mHolder.imageView_chatin_icon.setTag("");
										mHolder.imageView_chatout_icon.setTag(info.getId());
									}
								} else {
									if (!mHolder.imageView_chatout_icon.getTag().equals(info.getId())) {
										mHolder.imageView_chatin_icon.setTag("");
										mHolder.imageView_chatout_icon.setTag(info.getId());
										imageLoader
												.displayImage(Setting.BASE_DOWNLOAD_URL + info.getPhoto() + "&width=" + Setting.person_value_m
														+ "&fileType=image", mHolder.imageView_chatout_icon, options);
									}
								}
							}
						});
						if (!mHolder.imageView_chatout_icon.getTag().equals(info.getId())) {
							mHolder.imageView_chatin_icon.setTag("");
							mHolder.imageView_chatout_icon.setTag(info.getId());
							imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL + info.getPhoto() + "&width=" + Setting.person_value_m
									+ "&fileType=image", mHolder.imageView_chatout_icon, options);
						}
					} else {
						if (!mHolder.imageView_chatout_icon.getTag().equals(info.getId())) {
							mHolder.imageView_chatin_icon.setTag("");
							mHolder.imageView_chatout_icon.setTag(info.getId());
							String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getPath());
							imageLoader.displayImage(imageUrl, mHolder.imageView_chatout_icon, options);
						}
					}
				}

				// Both isCalendar values hide the calendar view.
				if (item.getIsCalendar() != null) {
					if (item.getIsCalendar().equals("T")) {
						mHolder.calender.setVisibility(View.GONE);
					} else {
						mHolder.calender.setVisibility(View.GONE);
					}
				}
				// Outgoing photo: a failure icon appears for status 3. The bubble is darkened with
				// a progress bar until uploadProgress is "100". The local file is decoded up to
				// twice; if both fail the overlay is cleared, the bubble sized from getSize, and
				// the image fetched from the server as for incoming photos.
				if (item.getAttachType().toUpperCase().equals("P".toUpperCase())) {

					mHolder.msgView_out.setVisibility(View.GONE);
					mHolder.image_part.setVisibility(View.VISIBLE);
					mHolder.voice_part.setVisibility(View.GONE);
					mHolder.video_part.setVisibility(View.GONE);
					mHolder.map_part.setVisibility(View.GONE);
					mHolder.sendImage.setImageBitmap(null);
					// Both tags hold the item's fileUrl; the download callback compares the
					// image_part tag with it before painting, so a recycled row showing another
					// photo is left alone.
					mHolder.image_part.setTag(item.getFileUrl());
					mHolder.sendImage.setTag(item.getFileUrl());
					if (item.getDelivery_status() == 3) {
						mHolder.iv_send_fail_image.setVisibility(View.VISIBLE);
						mHolder.iv_send_fail_image.setTag(JSON.toJSONString(item));
					} else {
						mHolder.iv_send_fail_image.setVisibility(View.GONE);
					}
					String image_path = item.getFilePath();
					String progress_upload = item.getUploadProgress();
					if (progress_upload.equals("100")) {
						mHolder.sendImage.setColorFilter(null);
						mHolder.progessbar.setVisibility(View.GONE);
					} else {
						mHolder.sendImage.setColorFilter(cf);
						mHolder.progessbar.setVisibility(View.VISIBLE);
					}

					int setWidth, setHeight;

					if (width_scaling == 2) {
						setWidth = 500;
						setHeight = 500;
					} else {
						setWidth = width_scaling * 300;
						setHeight = height_scaling * 300;
					}

					try {

						Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(image_path, setWidth, setHeight, width_scaling);
						if (bitmap != null) {
							mHolder.sendImage.setImageBitmap(bitmap);
						} else {
							Bitmap bitmap_new = ImageFactoryUtil.GenerateChatImage(image_path, setWidth, setHeight, width_scaling);
							if (bitmap_new != null) {
								mHolder.sendImage.setImageBitmap(bitmap_new);
							} else {
								mHolder.sendImage.setColorFilter(null);
								mHolder.progessbar.setVisibility(View.GONE);
								if (width_scaling == 2) {
									setWidth = 500;
									setHeight = 500;
								} else {
									setWidth = width_scaling * 300;
									setHeight = height_scaling * 300;
								}
								String size_str = ImageFactoryUtil.getSize(setWidth, setHeight, item.getImageWidth(), item.getImageHeight(),
										height_scaling);
								String[] size_list = size_str.split(",");
								int width = Integer.parseInt(size_list[0]);
								int height = Integer.parseInt(size_list[1]);
								LayoutParams lp = mHolder.sendImage.getLayoutParams();
								if (item.getFileUrl() != null) {
									lp.width = width;
									lp.height = height;
									mHolder.sendImage.setLayoutParams(lp);
								}
								imageLoader.displayImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl() + "&width=" + "20"
										+ "&fileType=image", mHolder.sendImage);
								XMMPPService.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {

									@Override
									public void xmppLoadCallback(int status, String result, MessageItem back_item) {
										if (status == 0) {
											if (back_item != null) {
												if (result != null) {

													back_item.setFilePath(result);
													int setWidth, setHeight;
													if (width_scaling == 2) {
														setWidth = 500;
														setHeight = 500;
													} else {
														setWidth = width_scaling * 300;
														setHeight = height_scaling * 300;
													}

													if (back_item.getFileUrl().equals(
															listMsg.get(Integer.parseInt(back_item.getListPosition())).getFileUrl())) {
														listMsg.set(Integer.parseInt(back_item.getListPosition()), back_item);
													}
													Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(back_item.getFilePath(), setWidth, setHeight,
															width_scaling);
													if (mHolder.image_part.getTag() != null) {
														if (item.getFileUrl().equals(mHolder.image_part.getTag().toString())) {

															mHolder.sendImage.setImageBitmap(bitmap);
														}
													}
													adapter.notifyDataSetChanged();
													chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(),
															result);
												}
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
					}
				} else if (item.getAttachType().toUpperCase().equals("T".toUpperCase())) {
					mHolder.msgView_out.append("");
					mHolder.msgView_out.setText(null);
					if (item.getDelivery_status() == 3) {
						mHolder.iv_send_fail_txt.setVisibility(View.VISIBLE);
						mHolder.iv_send_fail_txt.setTag(JSON.toJSONString(item));
					} else {
						mHolder.iv_send_fail_txt.setVisibility(View.GONE);
					}
					mHolder.msgView_out.setVisibility(View.VISIBLE);
					mHolder.image_part.setVisibility(View.GONE);
					mHolder.voice_part.setVisibility(View.GONE);
					mHolder.video_part.setVisibility(View.GONE);
					mHolder.map_part.setVisibility(View.GONE);
					String content = item.getTextContent();
					mHolder.msgView_out.setText(CommonUtils.convertNormalStringToSpannableString(context, content, true));
				} else if (item.getAttachType().toUpperCase().equals("S".toUpperCase())) {

					mHolder.msgView_out.setVisibility(View.GONE);
					mHolder.image_part.setVisibility(View.GONE);
					mHolder.voice_part.setVisibility(View.VISIBLE);
					mHolder.video_part.setVisibility(View.GONE);
					mHolder.map_part.setVisibility(View.GONE);
					mHolder.voice_image_layout.setTag(item.getFilePath());
					mHolder.voice_time.setText(String.valueOf(item.getVoiceLength() + " ''"));
					if (item.getDelivery_status() == 3) {
						mHolder.iv_send_fail_voice.setVisibility(View.VISIBLE);
						mHolder.iv_send_fail_voice.setTag(JSON.toJSONString(item));
					} else {
						mHolder.iv_send_fail_voice.setVisibility(View.GONE);
					}
					LayoutParams lp = mHolder.voice_image_layout.getLayoutParams();
					if (item.getVoiceLength() != null) {
						if (width_scaling == 2) {
							lp.height = 55 * height_scaling;
						} else {
							lp.height = 75 * height_scaling;
						}
						if (Integer.parseInt(item.getVoiceLength()) > 50) {
							lp.width = 220 * width_scaling;
						} else if (Integer.parseInt(item.getVoiceLength()) > 30) {
							lp.width = 200 * width_scaling;
						} else {
							lp.width = 140 * width_scaling;
						}
						mHolder.voice_image_layout.setLayoutParams(lp);
					}

					File file = new File(item.getFilePath());
					if (!file.exists()) {
						XMMPPService.downloadVoice(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {
							@Override
							public void xmppLoadCallback(int status, String result, MessageItem back_item) {
								if (status == 0) {
									if (back_item != null) {
										back_item.setFilePath(result);
										if (back_item.getFileUrl().equals(listMsg.get(Integer.parseInt(back_item.getListPosition())).getFileUrl())) {
											listMsg.set(Integer.parseInt(back_item.getListPosition()), back_item);
										}
										adapter.notifyDataSetChanged();
										chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(), result);
									}
								}
							}
						});
					} else {
						// This branch starts a clip that a tap on another voice row queued by
						// setting playerId and releasing the old player; the completion listener
						// resets the icon and clears playerId.
						if (playerId != null && playerId.equals(String.valueOf(position))) {
							if (player == null) {
								player = new MediaPlayer();
								mHolder.voice_sow.setImageResource(R.anim.say_anim);
								player.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mHolder.voice_sow.setImageResource(R.drawable.say3);
										animationDrawable.stop();
										player.stop();
										player.reset();
										player.release();
										player = null;
										playerId = null;
									}
								});
								if (item.getFilePath() != null) {
									soundUse(item.getFilePath());
									animationDrawable = (AnimationDrawable) mHolder.voice_sow.getDrawable();
									animationDrawable.start();
								}
							}
						} else {
							mHolder.voice_sow.setImageResource(R.drawable.say3);
						}
					}
				} else if (item.getAttachType().toUpperCase().equals("V".toUpperCase())) {
					mHolder.msgView_out.setVisibility(View.GONE);
					mHolder.image_part.setVisibility(View.GONE);
					mHolder.voice_part.setVisibility(View.GONE);
					mHolder.video_part.setVisibility(View.VISIBLE);
					mHolder.map_part.setVisibility(View.GONE);
					mHolder.video_view.setTag(item.getFilePath());
					Bitmap bit = ThumbnailUtils.createVideoThumbnail(item.getFilePath(), 1);
					mHolder.video_view.setImageBitmap(ThumbnailUtils.extractThumbnail(bit, 50, 50));
					mHolder.video_view.setImageBitmap(bit);
				} else if (item.getAttachType().toUpperCase().equals("L".toUpperCase())) {
					mHolder.msgView_out.setVisibility(View.GONE);
					mHolder.image_part.setVisibility(View.GONE);
					mHolder.voice_part.setVisibility(View.GONE);
					mHolder.video_part.setVisibility(View.GONE);
					mHolder.map_part.setVisibility(View.VISIBLE);
					mHolder.map_image.setImageBitmap(null);
					if (item.getDelivery_status() == 3) {
						mHolder.iv_send_fail_map.setVisibility(View.VISIBLE);
						mHolder.iv_send_fail_map.setTag(JSON.toJSONString(item));
					} else {
						mHolder.iv_send_fail_map.setVisibility(View.GONE);
					}
					if (item.getSendAddress() != null && !item.getSendAddress().equals("")) {
						mHolder.location_description.setVisibility(View.VISIBLE);
						mHolder.location_description.setText("我在：" + item.getSendAddress());
					} else {
						mHolder.location_description.setVisibility(View.GONE);
					}

					String image_path = item.getFilePath();
					String progress_upload = item.getUploadProgress();
					if (progress_upload.equals("100")) {
						mHolder.map_image.setColorFilter(null);
						mHolder.map_progessbar.setVisibility(View.GONE);
					} else {
						mHolder.map_image.setColorFilter(cf);
						mHolder.map_progessbar.setVisibility(View.VISIBLE);
					}
					int setWidth, setHeight;

					if (width_scaling == 2) {
						setWidth = 500;
						setHeight = 500;
					} else {
						setWidth = width_scaling * 300;
						setHeight = height_scaling * 300;
					}

					try {
						Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(image_path, setWidth, setHeight, width_scaling);
						if (bitmap != null) {
							mHolder.map_image.setImageBitmap(bitmap);
							mHolder.map_image.setTag(item.getLocation());
						} else {
							Bitmap bitmap_new = ImageFactoryUtil.GenerateChatImage(image_path, setWidth, setHeight, width_scaling);
							if (bitmap_new != null) {
								mHolder.map_image.setImageBitmap(bitmap_new);
								mHolder.map_image.setTag(item.getLocation());
							} else {
								mHolder.map_image.setImageResource(R.drawable.friends_sends_pictures_no);

								XMMPPService.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + item.getFileUrl(), item, new IXmppLoadCallback() {

									@Override
									public void xmppLoadCallback(int status, String result, MessageItem back_item) {
										if (status == 0) {
											if (back_item != null) {
												back_item.setFilePath(result);
												int setWidth, setHeight;

												if (width_scaling == 2) {
													setWidth = 500;
													setHeight = 500;
												} else {
													setWidth = width_scaling * 300;
													setHeight = height_scaling * 300;
												}

												if (back_item.getFileUrl().equals(
														listMsg.get(Integer.parseInt(back_item.getListPosition())).getFileUrl())) {
													listMsg.set(Integer.parseInt(back_item.getListPosition()), back_item);
												}
												Bitmap bitmap = ImageFactoryUtil.GenerateChatImage(back_item.getFilePath(), setWidth, setHeight,
														width_scaling);
												mHolder.map_image.setImageBitmap(bitmap);
												mHolder.map_image.setTag(back_item.getLocation());
												chatDbUtil.UpdateRecordByPackageId(back_item.getId(), back_item.getGroupId(), back_item.getSender(),
														result);
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
					}

				}
			}

			// Tapping any row switches the bottom area back to the voice and attachment bar and
			// closes the keyboard and emoji panel.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					editor_part.setVisibility(View.GONE);
					bottom_select_part.setVisibility(View.VISIBLE);
					record_part.setVisibility(View.VISIBLE);
					bottom_part.setVisibility(View.VISIBLE);
					inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					hideFace();
				}
			});

			return convertView;
		}

		/**
		 * View references for one inflated row, stored in the row's tag so recycled rows skip the
		 * findViewById calls.
		 */
		private class ViewHolder {
			private ImageView listener_image;
			private RelativeLayout voice_image, voice_part_re, video_part_re, video_part, voice_part, map_part, map_part_re;
			private TextView msgView_in, msgView_out, time, progess, voice_time_re, location_description_re, voice_time, location_description;
			private ImageView imageView_chatin_icon, imageView_chatout_icon, voice_sow, iv_send_fail_txt, iv_send_fail_image, iv_send_fail_voice,
					iv_send_fail_map;
			private LinearLayout chat_in, chat_out;
			private BubbleImageView sendImage, receiveImage;
			private RelativeLayout receiveImage_lay;
			private BubbleImageView video_view, video_view_re;
			private BubbleImageViewMap map_image, map_image_re;
			private FrameLayout image_part;
			private ProgressBar progessbar, video_progessbar, map_progessbar;
			private RelativeLayout calender, voice_image_layout;

		}

	}

}
