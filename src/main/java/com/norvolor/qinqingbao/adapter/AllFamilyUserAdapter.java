package com.norvolor.qinqingbao.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.utils.PopShowwindowofDown;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Adapter for the family user feed list, including its voice recording popup,
// text input panel and recording time display.
public abstract class AllFamilyUserAdapter extends MeBaseAdapter<AllFamilyUserFeed> {

	private static final String TAG = "AllFamilyUserAdapter";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private String SomePraise = Setting.BASE_URL
			+ "/information/addOrRemoveFeedPraise.action";
	private InputMethodManager imm = null;
	private Handler mHandler = new Handler();
	private MediaPlayer player = null;
	private int move = 0;
	private long now;
	private long ago;
	private boolean isClickable = true;
	private String[] urls;
	private int[] attch;
	String strUrl = null;
	String[] strings = null;
	private SpannableStringBuilder stylesBuilder;
	private List<UserComment> fConnent = new ArrayList<UserComment>();

	private ArrayList<UserComment> userComments;
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
	private List<CommentAdapter> CommentAdapter_list = new ArrayList<CommentAdapter>();
	private String tag;
	private String t;
	private Map<String, View> map = new HashMap<String, View>();
	private String amrfileURL;
	private String amrfileName;
	private int rows;
	private int psin;
	String obSid = "";
	String sImages = "";
	private int list_position;
	int indexOf = -1;
	public static final int PANEL_STATE_GONE = 0;
	public static final int PANEL_STATE_VISIABLE = 1;
	/**
	 * Static, so every adapter instance shares this one panel state.
	 */
	public static int panelState = PANEL_STATE_GONE;
	public CommentAdapter commentAdapter;
	// 动画
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationDrawable_bg;
	private int shuox;
	private BroadcastReceiver broadcastReceiver;

	Context mcontext;
	private int memory;
	private int screenWidth;
	private View pwindowView;
	public PopupWindow pWindow;
	public PopupWindow popup;

	private static final int POLL_INTERVAL = 300;
	private SoundMeter mSensor;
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
	private Timer timer;
	private TimerTask mTimerTask = null;

	// Polls the sound meter amplitude while recording
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mSensor.getAmplitude();
			// Reposts itself every 300 ms, so it keeps running until it is removed from mHandler.
			// The amplitude read here is discarded.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}

	};

	int recLen = 0;// 计时秒

	/**
	 * Each message with what == 1 counts one elapsed second of recording, so the sender must post
	 * one per second. Other codes are ignored. It updates a view, so it must run on the UI thread.
	 */
	final Handler TimeHandler = new Handler() {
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

	public AllFamilyUserAdapter(List<AllFamilyUserFeed> list, Context context) {
		super(list, context);
		setting = new Setting(context);
		http = new HttpUtils();
		// All three placeholder cases use the same header image. RGB_565 stores 2 bytes per pixel
		// instead of 4. Resetting the view before loading keeps a recycled row from showing its
		// previous image.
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
		// The context must be an Activity, or this cast throws ClassCastException.
		pwindowView = ((Activity) mcontext).getLayoutInflater().inflate(
				R.layout.popup_input_phptodetail, null);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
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
		// Alpha runs from 0 to 255, so 100 is about 39% opacity.
		family_message_bg.getBackground().setAlpha(100);
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both popups wrap the same pwindowView, and a view can have only one parent, so only one
		// of them can be showing at a time.
		pWindow = new PopupWindow(pwindowView, -1, -2);
		// Lets the soft keyboard show for the EditText and resizes the popup above it instead of
		// covering the input.
		pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Outside touches only dismiss the popup when it has a non-null background, so this empty
		// drawable is needed together with setOutsideTouchable.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels of the default display.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * This constructor skips all popup and image setup. pWindow, popup, mSensor, imm and options
	 * stay null, so instances built here must not use the recording or input popup.
	 */
	public AllFamilyUserAdapter(List<AllFamilyUserFeed> list, Context context,
			boolean isClickable) {
		super(list, context);
		this.list = list;
		this.mcontext = context;
		this.isClickable = isClickable;
	}
}
