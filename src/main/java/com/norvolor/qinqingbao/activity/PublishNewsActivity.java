/*
 * Lets the user compose a feed post from text with emoticon codes, up to nine photos, an optional
 * recorded voice clip, selected labels and a chosen set of visible circles, then publishes it to
 * the server. At creation it fetches the label list and the circle list over HTTP. Labels become
 * toggleable views in the flow layout, and circles start out all checked in a horizontal list.
 * Pressing send runs upload(), which starts uploadTask: photos are compressed and uploaded, the
 * returned URLs become attachment JSON objects, send() uploads and appends the voice file when one
 * exists, and release() posts the feed with labels and scope. On success it broadcasts the action
 * constant and leaves the screen; recording is driven by the record button's touch listener, with
 * a Timer feeding TimeHandler to count seconds in recLen.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.NewsPhotoAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LableInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.bean.Smile;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.ui.MyFlowLayout;
import com.norvolor.qinqingbao.ui.MySelectedTextView;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ParserBrowXml;
import com.norvolor.qinqingbao.utils.PictureUtil;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 发布新鲜事Activity
 */
public class PublishNewsActivity extends Activity {

	/**
	 * Shows select_list in the horizontal photo strip; every change to select_list in this class
	 * is followed by notifyDataSetChanged on it.
	 */
	private NewsPhotoAdapter adapter;
	/**
	 * Photos chosen for the post, capped at nine by onActivityResult and replaced wholesale by the
	 * preview screen's result; a photo's list index becomes its upload key.
	 */
	private List<ShowImage> select_list;// 选择要显示的选择的图片大小的图片
	private TextView send;
	private HorizontalListView lv_selected_photo;
	private LinearLayout llyt_add_photo, llyt_label;
	private ImageButton ibtn_add_photo, ibtn_back, ibtn_face, ibtn_delete;
	private MyFlowLayout my_flowlayout; // 自定义流式布局
	private List<Smile> smiles = null;
	private EditText et_editText;
	private GridView gv_chat_face;
	private InputMethodManager inputManager;
	/**
	 * Request code for FindPictureActivity; onActivityResult branches on resultCode, not on this
	 * value, and a picker result is recognised by RESULT_OK.
	 */
	private int RESULT_CODE = 200;
	/**
	 * Request code for BrowseImageActivity, whose reply is recognised in onActivityResult by
	 * resultCode 2001.
	 */
	private int Check_CODE = 201;
	/**
	 * Holds "width#height" strings for compressed photos, appended in the upload callbacks and
	 * read back by the order number parsed from the server reply.
	 */
	private List<String> sizeList;
	/**
	 * Broadcast after a successful publish, so receivers registered for this string can react to
	 * the new post.
	 */
	public static final String action = "image.uploaded.action";
	/**
	 * Rebuilt on every send press, since an AsyncTask instance can be executed only once.
	 */
	private uploadTask upload_task = null;

	private Setting setting;
	private List<LableInfo.Lable> lableList;
	/**
	 * Shared by the label request, the photo upload, the voice upload and the final publish
	 * request.
	 */
	private HttpUtils http;
	private RequestParams params;
	private Gson gson;
	/**
	 * Circles the post may be shown to; replaced wholesale when the circle list arrives, and each
	 * entry's checked flag is read by release().
	 */
	private List<FamilyInfo> familyList;
	private MyAdapter family_adapter;
	private HorizontalListView lv_family;

	/**
	 * Rebuilt in release() as the checked circle IDs, each followed by a comma, e.g. "5,9,".
	 */
	private String userFeedScope = "";// 可见范围中被选中的圈子ID
	/**
	 * Recomputed in release() on every publish: it becomes "B" as soon as any circle is unchecked.
	 */
	private String visibleRange = "G";// 可见范围,全部或者某些圈子，默认：G(全部),B(挑选)

	private ImageView btn_record, iv_voice;
	private RelativeLayout record_bg, rl_progress, bottom_select_part, record_part;
	private Timer timer;
	private TimerTask mTimerTask = null;
	/**
	 * Time of the latest ACTION_DOWN on the record button, compared by the delayed runnable posted
	 * on that press.
	 */
	private long starttime = 0;
	private TextView record_remind, time_record, tv_time;// 录制音频的提示语
	private SoundMeter mSensor;
	private RelativeLayout rlyt_record;
	private AnimationDrawable animationDrawable_bg;
	/**
	 * Runs the recording poll task; stop() removes its callbacks from this handler.
	 */
	private Handler mHandler = new Handler();
	private ImageView iv_dian;
	/**
	 * An empty voice_path means no voice clip is attached; upload(), send() and hideFace() all
	 * branch on this.
	 */
	private String voiceName, voice_path = "";

	/**
	 * Delay in milliseconds between runs of mPollTask while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Trimmed post text, set in upload() and possibly shortened there before release() sends it as
	 * content.
	 */
	private String currentMotion = "";// 配图说
	/**
	 * At most one player is kept here; the play and delete handlers release the old one before
	 * replacing or clearing it.
	 */
	private MediaPlayer player;// 播放录音的媒体类
	private BitmapUtils bitmapUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with the application, creates Setting and the input manager, then builds views
		// before data: initData sets adapters and listeners on views found in initView and reads
		// the login id from setting.
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(PublishNewsActivity.this);
		setContentView(R.layout.activity_publish_news);
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mSensor = new SoundMeter();
		initView();
		initData();
	}

	private void initView() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		send = (TextView) findViewById(R.id.send);
		lv_selected_photo = (HorizontalListView) findViewById(R.id.lv_selected_photo);
		llyt_add_photo = (LinearLayout) findViewById(R.id.llyt_add_photo);
		ibtn_add_photo = (ImageButton) findViewById(R.id.ibtn_add_photo);
		my_flowlayout = (MyFlowLayout) findViewById(R.id.my_flowlayout);
		gv_chat_face = (GridView) findViewById(R.id.gv_chat_face);
		et_editText = (EditText) findViewById(R.id.et_editText);
		ibtn_face = (ImageButton) findViewById(R.id.ibtn_face);
		llyt_label = (LinearLayout) findViewById(R.id.llyt_label);
		lv_family = (HorizontalListView) findViewById(R.id.lv_family);
		// Build.VERSION.SDK is a string, so it is parsed; setOverScrollMode exists only from API
		// level 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			lv_selected_photo.setOverScrollMode(View.OVER_SCROLL_NEVER);
			lv_family.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 录音效果
		rlyt_record = (RelativeLayout) findViewById(R.id.rlyt_record);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
		tv_time = (TextView) findViewById(R.id.tv_time);
		bottom_select_part = (RelativeLayout) findViewById(R.id.bottom_select_part);
		record_part = (RelativeLayout) findViewById(R.id.record_part);
		iv_dian = (ImageView) findViewById(R.id.iv_dian);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		time_record = (TextView) findViewById(R.id.re_time);
		record_remind = (TextView) findViewById(R.id.record_remind);// 文字提示语

		btn_record = (ImageView) findViewById(R.id.btn_record);// 录音按钮
		record_bg = (RelativeLayout) findViewById(R.id.record_bg);// 录音按钮背景
		// Alpha 100 of 255 makes the record button background partly transparent.
		record_bg.getBackground().setAlpha(100);
		
		ibtn_back.setOnClickListener(click);
		send.setOnClickListener(click);
		ibtn_add_photo.setOnClickListener(click);
		llyt_add_photo.setOnClickListener(click);
		ibtn_face.setOnClickListener(click);
		et_editText.setOnClickListener(click);
		// edittext获取焦点是自动弹出软键盘
		et_editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the keyboard and hides the emoticon grid, so the two never
				// stay open together.
				if (hasFocus) {
					inputManager.showSoftInput(et_editText, 0);
					hideFace();
				}
			}
		});
		llyt_label.setOnClickListener(click);
		ibtn_delete.setOnClickListener(click);
		iv_voice.setOnClickListener(click);

		// Press and hold records: ACTION_DOWN starts a new file and the seconds timer, and
		// ACTION_UP or ACTION_CANCEL stops both and decides whether the clip is kept.
		btn_record.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					record_remind.setText("");
					btn_record.setImageResource(R.anim.animation);
					animationDrawable_bg = (AnimationDrawable) btn_record.getDrawable();// 循环播放
					animationDrawable_bg.start();
					// Any timer left from an earlier press is cancelled and the recorder stopped
					// before a new recording starts, so only one timer ticks recLen.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();// 停止录音
					recLen = 0;
					time_record.setText("00:00");
					record_bg.setVisibility(View.VISIBLE);
					// Each press gets a new file name from CommonUtils.setFileName() with an .amr
					// extension.
					voiceName = CommonUtils.setFileName() + ".amr";

					starttime = new Date().getTime();// 记录点击ACTION_DOWN的时间
					Handler h = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {
							long nowtime = new Date().getTime();
							System.out.println("nowtime=" + nowtime);
							System.out.println("starttime=" + starttime);
							System.out.println("chatime=" + (nowtime - starttime));
							// This runs 100 ms after the press, so nowtime - starttime is normally
							// about 100 and nothing happens; only if the runnable runs more than
							// 500 ms after the press does it stop recording and reset the button.
							if ((nowtime - starttime) > 500) {
								record_bg.setVisibility(View.GONE);
								record_remind.setVisibility(View.VISIBLE);
								animationDrawable_bg.stop();// 停止播放
								btn_record.setImageResource(R.drawable.record1);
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
					};
					h.postDelayed(r, 100);
					start(voiceName);// 开始录音
					// 用计时器在文本框上显示录音计时
					timer = new Timer();
					// The task fires first after 1000 ms and then every 1000 ms; it only posts
					// what=1 to TimeHandler, so recLen is changed on the main thread.
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							TimeHandler.sendMessage(message);
						}
					};
					// Because of the one-second initial delay, recLen counts whole seconds held:
					// releasing after 1.9 s leaves recLen at 1.
					timer.schedule(mTimerTask, 1000, 1000);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 如果手指抬起，停止录音
					record_remind.setText("按住说话");
					record_bg.setVisibility(View.GONE);
					record_remind.setVisibility(View.VISIBLE);
					animationDrawable_bg.stop();// 停止播放
					btn_record.setImageResource(R.drawable.record1);
					// 停止记时器
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();// 停止录音
					// Clips shorter than two ticks are dropped: holding for 1.5 s gives recLen 1,
					// shows the toast and keeps the record controls visible.
					if (recLen < 2) {
						ToastUtil.showToast(PublishNewsActivity.this, "录音太短");
						bottom_select_part.setVisibility(View.VISIBLE);
						record_part.setVisibility(View.VISIBLE);
					} else {
						bottom_select_part.setVisibility(View.GONE);
						record_part.setVisibility(View.GONE);
						rlyt_record.setVisibility(View.VISIBLE);
						// The kept clip's full path goes into voice_path for upload and into
						// iv_voice's tag for playback; both use the same SD card folder and
						// voiceName.
						voice_path = ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + voiceName;// 发送的音频文件
						iv_voice.setTag(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + voiceName);
						// Shows the length in whole seconds, e.g. 7 followed by two apostrophes.
						tv_time.setText(recLen + "\'\'");
					}
					// ACTION_UP and ACTION_CANCEL return false; every other action returns true.
					return false;
				}
				// Returning true for ACTION_DOWN makes the view keep receiving the rest of the
				// gesture, which is how the ACTION_UP or ACTION_CANCEL branch above is reached.
				return true;
			}
		});
	}

	private void initData() {
		// The photo list starts empty; the adapter is built on this same list object, so later
		// add, remove and addAll calls show up after notifyDataSetChanged.
		select_list = new ArrayList<ShowImage>();
		adapter = new NewsPhotoAdapter(PublishNewsActivity.this, select_list);
		adapter.notifyDataSetChanged();
		lv_selected_photo.setAdapter(adapter);

		familyList = new ArrayList<FamilyInfo>();
		family_adapter = new MyAdapter();
		lv_family.setAdapter(family_adapter);

		// Used by MyAdapter to load circle pictures from the download URL.
		bitmapUtil = new BitmapUtils(this);

		InitGridView();// 初始化表情
		gv_chat_face.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Resolves the emoticon's drawable id by reflection, reading the static R.drawable
				// field named by smile.getName(); any failure is caught below and nothing is
				// inserted.
				Smile smile = smiles.get(position);
				int cursor = et_editText.getSelectionStart(); // 取得光标所在位置
				try {
					Field f = R.drawable.class.getDeclaredField(smile.getName());
					int j = f.getInt(R.drawable.class);
					Drawable d = getResources().getDrawable(j);
					// The image is sized to 22 dp in pixels so it sits in line with the text.
					int image_size = DensityUtil.dip2px(PublishNewsActivity.this, 22);
					d.setBounds(0, 0, image_size, image_size);// 设置表情图片的显示大小
					String str = "";
					// The code is position + 1 padded to three digits: position 0 gives "[f:001]",
					// position 11 gives "[f:012]".
					if (position + 1 < 10) {
						str = "[f:00" + (position + 1) + "]";
					} else if (position + 1 < 100) {
						str = "[f:0" + (position + 1) + "]";
					} else {
						str = "[f:" + (position + 1) + "]";
					}
					SpannableString ss = new SpannableString(str); // new一个SpannableString
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM); // 将获取到的图片转换成Span
					// The span covers the whole code, so the field shows one image while its text
					// still holds the "[f:NNN]" code that is sent as content.
					ss.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 将获取到的图片Span设置到新new的
					et_editText.getText().insert(cursor, ss); // 设置要插入的文本
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lv_selected_photo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Marks the tapped photo as selected and sends the whole list plus its index to
				// the preview screen; the edited list comes back with resultCode 2001.
				ShowImage image = select_list.get(arg2);
				image.setIsSelect(true);
				select_list.set(arg2, image);
				Intent intent = new Intent(PublishNewsActivity.this, BrowseImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) select_list);
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				startActivityForResult(intent, Check_CODE);
			}
		});

		gson = new Gson();
		lableList = new ArrayList<LableInfo.Lable>();
		http = new HttpUtils();
		params = new RequestParams();
		// Labels are fetched for the logged-in user's id and arrive asynchronously in onSuccess.
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/userLabel/queryAll.action?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(PublishNewsActivity.this, getString(R.string.network_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Each labelName is added in list order; release() reads lableList by flow-layout
				// child index, so both are filled in the same order here.
				LableInfo lableInfo = gson.fromJson(responseInfo.result, LableInfo.class);
				lableList.addAll(lableInfo.label);
				for (int i = 0; i < lableList.size(); i++) {
					addLable(lableList.get(i).labelName);
				}
			}
		});

		// 可见圈子
		RequestParams params = new RequestParams();
		// These local params and http shadow the fields, so the circle request gets objects
		// separate from the label request's.
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getuserfamily?",
				params,
				new RequestCallBack<String>() {

					// On failure nothing is shown and familyList stays empty; release() then sends
					// visibleRange "G" with an empty userFeedScope.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								// The field is replaced by the parsed list; MyAdapter reads the
								// field in every call, so notifyDataSetChanged shows the new list.
								familyList = JSON.parseArray(responseInfo.result, FamilyInfo.class);
								for (int i = 0; i < familyList.size(); i++) {
									FamilyInfo familyInfo = familyList.get(i);
									// Every circle starts checked, so by default the post is
									// visible to all circles.
									familyInfo.setChecked(true);
									familyList.set(i, familyInfo);
								}
								family_adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// Tapping a circle flips both the row's checkbox and the model flag; the flag is what
		// MyAdapter redraws from and what release() reads.
		lv_family.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				RelativeLayout layout = (RelativeLayout) arg1;
				CheckBox box = (CheckBox) layout.findViewById(R.id.cb_check);
				if (box.isChecked()) {
					box.setChecked(false);
					box.setVisibility(View.GONE);
					familyList.get(arg2).setChecked(false);
				} else {
					familyList.get(arg2).setChecked(true);
					box.setVisibility(View.VISIBLE);
					box.setChecked(true);
				}
			}
		});
	}

	/** 添加标签 **/
	private void addLable(String addLable) {
		// Builds one tappable label view with white text on the selector background and adds it to
		// the flow layout.
		final MySelectedTextView text = new MySelectedTextView(this);
		MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are 10 px on the left and top only, so wrapped labels get gaps between rows and
		// columns.
		lp.setMargins(10, 10, 0, 0);
		text.setText(addLable);
		text.setTextSize(14);
		text.setClickable(true);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setBackgroundResource(R.drawable.textbg_shape_selector);
		text.setPadding(8, 3, 8, 3);
		text.setLayoutParams(lp);
		my_flowlayout.addView(text);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping flips the view's selected state and its text colour; release() sends
				// only labels whose view is selected.
				if (v.isSelected()) {
					v.setSelected(false);
					text.setTextColor(getResources().getColor(R.color.white));
				} else {
					v.setSelected(true);
					text.setTextColor(getResources().getColor(R.color.pink));
				}
			}
		});
		text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/** 点击监听 **/
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches every click registered with this listener by view id.
			switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.send:
				upload();
				break;
			// Both add-photo controls open the same picker with the same extra; its result arrives
			// in onActivityResult with RESULT_OK.
			case R.id.llyt_add_photo:
				Intent intent = new Intent(PublishNewsActivity.this, FindPictureActivity.class);
				intent.putExtra("tag", "BlurActivity");
				startActivityForResult(intent, RESULT_CODE);
				break;
			case R.id.ibtn_add_photo:
				Intent intent2 = new Intent(PublishNewsActivity.this, FindPictureActivity.class);
				intent2.putExtra("tag", "BlurActivity");
				startActivityForResult(intent2, RESULT_CODE);
				break;
			// Tapping the label area closes both the emoticon grid and the keyboard.
			case R.id.llyt_label:
				hideFace();
				inputManager.hideSoftInputFromWindow(ibtn_face.getWindowToken(), 0);
				break;
			case R.id.et_editText:
				inputManager.showSoftInput(et_editText, 0);
				hideFace();
				break;
			case R.id.ibtn_face:
				showOrHideInputface();
				break;
			case R.id.iv_voice:// 点击播放录音
				final ImageView img = (ImageView) v;
				// Playback needs a non-null tag; after a delete the tag is the empty string, and
				// soundUse plays only when the path names an existing file.
				if (img.getTag() != null) {
					// The previous player is released before a new one is made, so only one clip
					// plays at a time.
					if (player != null) {
						player.release();
					}
					player = new MediaPlayer();
					// When playback ends, the animated dot is hidden and the finished player
					// released.
					player.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							iv_dian.clearAnimation();
							iv_dian.setVisibility(View.GONE);

							mp.release();
							// The field is cleared only if it still refers to this player, so a
							// newer player stored there is kept.
							if (player == mp) {
								player = null;
							}
						}
					});
					soundUse(img.getTag().toString());
					iv_dian.setVisibility(View.VISIBLE);
					Animation portrait_menu_animation = AnimationUtils.loadAnimation(PublishNewsActivity.this, R.anim.portrait_menu_animation);
					LinearInterpolator lin = new LinearInterpolator();
					portrait_menu_animation.setInterpolator(lin);
					iv_dian.startAnimation(portrait_menu_animation);
				}
				break;
			case R.id.ibtn_delete:// 删除语音
				// Deleting the clip resets recLen, the tag and voice_path, restores the record
				// controls and stops any playback.
				rlyt_record.setVisibility(View.GONE);
				recLen = 0;
				iv_voice.setTag("");
				// With voice_path empty, send() publishes without a voice attachment and
				// hideFace() shows the record controls again.
				voice_path = "";
				bottom_select_part.setVisibility(View.VISIBLE);
				record_part.setVisibility(View.VISIBLE);
				iv_dian.clearAnimation();
				iv_dian.setVisibility(View.GONE);
				if(player != null){
					player.stop();
					player.release();
					player = null;
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1.对选择照片界面返回的照片路径进行添加到洗牌集合
		if (resultCode == RESULT_OK) {
			// The picker returns paths joined with "#"; empty pieces are skipped.
			String[] path_list = data.getStringExtra("path").split("#");
			// path_size counts photos already chosen plus each new one, and only photos whose
			// count is at most nine are added.
			int path_size = select_list.size();
			if (path_size == 9) {
				ToastUtil.showToast(PublishNewsActivity.this, "最多只能选择九张图片");
			} else {
				// Example: with 7 chosen and 3 new paths, counts 8 and 9 are added, the toast
				// shows at 9, and the path at count 10 is dropped with a second toast.
				for (String path : path_list) {
					if (!path.equals("")) {
						path_size++;
						if (path_size <= 9) {
							ShowImage photo = new ShowImage();
							photo.setPhotoPath(path);
							photo.setIsSelect(false);
							select_list.add(photo);
						}
						if (path_size >= 9) {
							ToastUtil.showToast(PublishNewsActivity.this, "最多只能选择九张图片");
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if (resultCode == 2001) {// 图片预览界面传回来的选中的图片集合
			// removeAll with the list itself empties it, then the preview screen's list replaces
			// it in the same list object the adapter holds.
			select_list.removeAll(select_list);
			@SuppressWarnings("unchecked")
			List<ShowImage> list = (List<ShowImage>) data.getExtras().getSerializable("list_image");
			select_list.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/** 上传各个资源操作 **/
	private void upload() {
		// The progress layer is shown first and hidden again right away when there is nothing to
		// send.
		rl_progress.setVisibility(View.VISIBLE);
		currentMotion = et_editText.getText().toString().trim();
		// A post needs at least one of text, a photo or a voice clip.
		if(TextUtils.isEmpty(currentMotion) && select_list.size() == 0 && TextUtils.isEmpty(voice_path)){
			rl_progress.setVisibility(View.GONE);
			ToastUtil.showToast(PublishNewsActivity.this, "发布内容不能为空哦！");
		} else {
			// 内容过长时截掉末尾的表情代码
			if (currentMotion.length() >= 250) {
				// A text of 250 or more characters is cut at its last "[" when that bracket is at
				// index 243 or later: a 252-character text with its last "[" at 245 becomes 245
				// characters. A seven-character code such as "[f:001]" starting at 243 ends at the
				// 250th character.
				if (currentMotion.lastIndexOf("[") >= 243) {
					currentMotion = currentMotion.substring(0, currentMotion.lastIndexOf("["));
				}
			}
			// Send stays disabled until a success or failure callback re-enables it, so a second
			// press can't start another upload.
			send.setClickable(false);
			// 上传期间拦截进度层上的触摸事件
			rl_progress.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// A fresh task is created for each publish.
			upload_task = new uploadTask();
			upload_task.execute("");
		}
	}

	/** 上传语音 **/
	private void send(final JSONArray array) {
		// These params collect the attachment fields and are finished by release().
		RequestParams params = new RequestParams();
		// Without a voice clip, the photo array is sent as is, and attachCount is the photo count.
		if(TextUtils.isEmpty(voice_path)){
			params.addBodyParameter("userFeedAttach", array.toJSONString());
			params.addBodyParameter("attachCount", "" + select_list.size());// 发送图片的个数
			release(params);
		} else {
			RequestParams p = new RequestParams();
			// The voice file is uploaded under a key equal to the photo count, so with photos 0 to
			// n-1 it takes key n.
			p.addBodyParameter(select_list.size()+"", new File(voice_path));
			http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/UploadServlet", p, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.showToast(PublishNewsActivity.this, getString(R.string.network_error));
					send.setClickable(true);
					rl_progress.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A reply of exactly "failed" aborts the publish; any other reply is taken as
					// the voice file's URL.
					if ("failed".equals(responseInfo.result)) {
						ToastUtil.showToast(PublishNewsActivity.this, "新鲜事发布失败！");
						send.setClickable(true);
						rl_progress.setVisibility(View.GONE);
					} else {
						JSONObject obj = new JSONObject();
						obj.put("tag", "");
						obj.put("userId", String.valueOf(setting.getLoginInfo().getId()));
						// The voice attachment's order follows the photos: with 3 photos it is
						// attachOrder "3", and attachCount becomes "4".
						obj.put("attachOrder", select_list.size() + "");
						obj.put("address", "");
						obj.put("involved", "");
						obj.put("pwidth", "0");
						obj.put("pheight", "0");
						obj.put("resourceType", "S");
						obj.put("resourceUrl", responseInfo.result);
						// voiceduration is recLen, the whole seconds counted while recording.
						obj.put("voiceduration", recLen + "");
						array.add(obj);
						params.addBodyParameter("userFeedAttach", array.toJSONString());
						params.addBodyParameter("attachCount", "" + (select_list.size() + 1));// 发送图片的个数
						release(params);
					}
				}
			});
		}
	}

	/** 上传数据 **/
	private void release(RequestParams params) {
		// 限制范围
		StringBuilder sb_family = new StringBuilder();
		// The scope is recomputed on every call, starting from "G".
		visibleRange = "G";
		FamilyInfo info;
		// Example: circles 5 checked, 7 unchecked and 9 checked give visibleRange "B" and
		// userFeedScope "5,9,"; with all checked it stays "G" and lists every id.
		for(int i = 0; i < familyList.size(); i++){
			info = familyList.get(i);
			if(!info.isChecked()){
				visibleRange = "B";
			}else{
				sb_family.append(info.getId() + ",");
			}
		}
		userFeedScope = sb_family.toString();
		// params may already carry userFeedAttach and attachCount from send(); the fields below
		// complete the feed request.
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		params.addBodyParameter("feedType", "1");
		params.addBodyParameter("content", currentMotion);// 配图说
		// 可以添加多个标签，用逗号隔开
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		// Selected labels are joined as IDs and as names, each followed by a comma, e.g. "3,8,"
		// and "a,b,".
		for (int i = 0; i < my_flowlayout.getChildCount(); i++) {
			if (my_flowlayout.getChildAt(i).isSelected()) {
				LableInfo.Lable lable = lableList.get(i);
				sb.append(lable.lebelID + ",");
				sb2.append(lable.labelName + ",");
			}
		}
		params.addBodyParameter("feedLabel", sb.toString());// 标签Id
		params.addBodyParameter("labelName", sb2.toString());// 标签名字
		params.addBodyParameter("address", "");
		params.addBodyParameter("eventType", "");
		params.addBodyParameter("visibleRange", visibleRange);
		params.addBodyParameter("userFeedScope", userFeedScope);
		// The feed is published in one POST; both callbacks re-enable send and hide the progress
		// layer.
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/information/addUserFeed.action?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				send.setClickable(true);
				rl_progress.setVisibility(View.GONE);
				// The broadcast goes out before the screen is left.
				Intent intent = new Intent(action);
				sendBroadcast(intent);
				try {
					// Any exception thrown while leaving the screen is swallowed.
					PublishNewsActivity.this.onBackPressed();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				send.setClickable(true);
				ToastUtil.showToast(PublishNewsActivity.this, "新鲜事发布失败！");
				rl_progress.setVisibility(View.GONE);
			}
		});
	}

	/** 计算图片尺寸 **/
	private String getWidthAndHeight(String pathName) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is decoded, so no pixels are allocated; the result is
		// "width#height", e.g. "1080#1920".
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		final int origWidth = options.outWidth;
		final int origHeight = options.outHeight;
		return origWidth + "#" + origHeight;
	}

	/** 显示/隐藏底部界面的输入界面 **/
	private void showOrHideInputface() {
		// The grid's tag marks its state: null means hidden, 1 means shown, as set by showFace and
		// hideFace.
		if (gv_chat_face.getTag() == null) {
			/** 隐藏软键盘 **/
			inputManager.hideSoftInputFromWindow(ibtn_face.getWindowToken(), 0);
			try {
				// The UI thread pauses 80 ms between hiding the keyboard and showing the grid.
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showFace();
		} else {
			/** 弹出软键盘 **/
			inputManager.showSoftInput(et_editText, 0);
			hideFace();
		}
	}

	/** 显示隐藏按钮及表情界面 **/
	private void showFace() {
		// The photo and record bars are hidden while the emoticon grid is open.
		bottom_select_part.setVisibility(View.GONE);
		record_part.setVisibility(View.GONE);
		gv_chat_face.setTag(1);
		gv_chat_face.setVisibility(View.VISIBLE);
	}

	/** 隐藏表情界面 **/
	private void hideFace() {
		// The bottom bars come back only when no voice clip is attached; with a clip, the clip row
		// takes their place.
		if(voice_path.equals("")){
			bottom_select_part.setVisibility(View.VISIBLE);
			record_part.setVisibility(View.VISIBLE);
		} else {
			bottom_select_part.setVisibility(View.GONE);
			record_part.setVisibility(View.GONE);
		}
		// Clearing the tag lets the next emoticon-button press open the grid again.
		gv_chat_face.setTag(null);
		gv_chat_face.setVisibility(View.GONE);
	}

	/** 初始化表情界面 **/
	private void InitGridView() {
		try {
			// Emoticon names come from the brow.xml asset; any failure is printed and leaves the
			// grid without an adapter.
			InputStream inputStream = getResources().getAssets().open("brow.xml");
			smiles = ParserBrowXml.getInfo(inputStream);
			addexpression(this, smiles, gv_chat_face);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按表情名从drawable资源中取图片，填充表情网格
	 */
	public void addexpression(Context context, List<Smile> smiles, GridView gridView) throws Exception {
		// Builds one map per emoticon for SimpleAdapter, holding its drawable id under
		// "ItemImage".
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		// Only the first 27 entries of the parsed list are shown; grid position i maps back to
		// smiles.get(i) in the item click handler.
		for (int i = 0; i < 27; i++) {// 只显示前27个表情
			Smile smile = smiles.get(i);
			if (smile != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The drawable id is read by reflection from the R.drawable field named like the
				// emoticon; an unknown name throws out of this method.
				Field f = R.drawable.class.getDeclaredField(smile.getName());
				map.put("ItemImage", f.getInt(R.drawable.class));
				lstImageItem.add(map);
			}
		}

		// SimpleAdapter binds each map's "ItemImage" value to the iv_brow image in brow_item.
		SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem, R.layout.brow_item, new String[] { "ItemImage" },
				new int[] { R.id.iv_brow });
		// A transparent selector removes the grid's press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 无点击效果
		gridView.setAdapter(saImageItems);
	}

	/**
	 * Adapter for the circle strip that reads the familyList field on every call, so it follows
	 * the list after the field is replaced.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is the current size of familyList.
			return familyList.size();
		}

		@Override
		public Object getItem(int p) {
			// getItem and getItemId return fixed values; the click handler indexes familyList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			// Rows are recycled through ViewHolder, so findViewById runs only when a row is first
			// inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PublishNewsActivity.this, R.layout.publish_family_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.tv_family = (TextView) convertView.findViewById(R.id.tv_family);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set before the async load, so a recycled row doesn't keep the
			// previous circle's picture while loading.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			bitmapUtil.display(holder.iv_photo, Setting.BASE_DOWNLOAD_URL + "/" + familyList.get(p).getPictureURL() + "&width=" + Setting.family_value_m
					+ "&fileType=image");
			// The checkbox is shown only for checked circles, matching the click handler's
			// toggling.
			if(familyList.get(p).isChecked()){
				holder.cb_check.setChecked(true);
				holder.cb_check.setVisibility(View.VISIBLE);
			}else{
				holder.cb_check.setChecked(false);
				holder.cb_check.setVisibility(View.GONE);
			}
			// Names longer than six characters show their first five plus "..": an eight-character
			// name shows five characters and "..".
			if(familyList.get(p).getFamilyName().length() <= 6){
				holder.tv_family.setText(familyList.get(p).getFamilyName());
			}else{
				holder.tv_family.setText(familyList.get(p).getFamilyName().substring(0, 5) + "..");
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_photo;
			public CheckBox cb_check;
			public TextView tv_family;
		}

	}

	/** 上传各个资源线程 **/
	public class uploadTask extends AsyncTask<String, Void, Boolean> {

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
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// With no photos, send() is called at once with an empty attachment array.
			if(select_list.size() == 0){
				JSONArray array = new JSONArray();
				send(array);
			} else {
				// 压缩照片
				sizeList = new ArrayList<String>();
				// Each photo is compressed through ImageFactoryUtil.saveImage_Home, and its
				// callback adds the resulting file and its size to the request.
				params = new RequestParams();
				params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
				for (int i = 0; i < select_list.size(); i++) {
					final int j = i;
					ImageFactoryUtil.saveImage_Home(select_list.get(i).getPhotoPath(), new IUploadFileCallBack() {
						@Override
						public void uploadFileCallBack(String result) {
							File file = new File(result);
							// Each compressed file goes in under its list index as key, and the
							// server echoes that key back as the order. params is rebuilt for each
							// upload with the same userId that initData sets.
							params.addBodyParameter("" + j, file);
							sizeList.add(getWidthAndHeight(result));
						}
					});

				}
				// flag and ext go in the query string; ext names the compressed file type.
				params.addQueryStringParameter("flag", "1");
				params.addQueryStringParameter("ext", "jpg");// 这个参数参数是压缩后照片的后缀名
				// All photos go up in one multipart POST to the upload servlet.
				http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/UploadServlet", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(PublishNewsActivity.this, getString(R.string.network_error));
						send.setClickable(true);
						rl_progress.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply of exactly "upload failed" aborts; otherwise the reply is parsed
						// as entries separated by ";".
						if ("upload failed".equals(responseInfo.result)) {
							ToastUtil.showToast(PublishNewsActivity.this, "新鲜事发布失败！");
							send.setClickable(true);
							rl_progress.setVisibility(View.GONE);
						} else {
							// Each entry is "order:url"; "0:a;1:b" gives two photo objects with
							// attachOrder 0 and 1.
							String[] pathUrls = responseInfo.result.split(";");
							JSONArray array = new JSONArray();
							for (int i = 0; i < pathUrls.length; i++) {
								// 删除缓存目录中的临时照片
								File f = new File(PublishNewsActivity.this.getCacheDir(), i + ".JPEG");
								// Temporary files named by index in the cache directory, e.g.
								// 0.JPEG, are deleted as entries are read.
								PictureUtil.deleteTempFile(f.getAbsolutePath());
								String[] noUrl = pathUrls[i].split(":");
								int order = Integer.parseInt(noUrl[0]);
								// The order number indexes sizeList, so entry n must be the size
								// of the photo uploaded under key n.
								String[] s = sizeList.get(order).split("#");
								JSONObject obj = new JSONObject();
								obj.put("tag", "");
								obj.put("userId", String.valueOf(setting.getLoginInfo().getId()));
								obj.put("attachOrder", order + "");
								obj.put("address", "");
								obj.put("involved", "");
								obj.put("pwidth", s[0] + "");
								obj.put("pheight", s[1] + "");
								obj.put("resourceType", "P");
								obj.put("resourceUrl", noUrl[1]);
								obj.put("voiceduration", "0");
								array.add(obj);
							}
							send(array);
						}
					}
				});
			}
			// The result is unused; all further work happens in the HTTP callbacks.
			return null;
		}
	}

	/** 时分秒的转换 **/
	public static String timeParse(int duration) {
		// Formats whole seconds as two-digit minutes and seconds: 125 gives "02:05", 600 gives
		// "10:00".
		String time = "";
		long minute = duration / 60;
		long seconds = duration % 60;

		// seconds is already whole, so rounding leaves it unchanged.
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

	// Start recording.
	private void start(String name) {
		// The recorder starts first, then the poll task is scheduled on mHandler.
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	// Stop recording and remove callbacks.
	private void stop() {
		// Both runnables are removed before the recorder is stopped, so none of them fires after
		// stop().
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	// 显示听录制的声音的时间变化关系的计时器.
	int recLen = 0;
	/**
	 * Created on the main thread, so handleMessage runs there and may update time_record; recLen,
	 * the count it advances, is reset on each press and on delete.
	 */
	final Handler TimeHandler = new Handler() {

		@Override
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
	 * Calls stop() when posted to mHandler.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Reposts itself every POLL_INTERVAL ms until stop() removes it; it does nothing else.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void soundUse(String fileName) {
		File file = new File(fileName);
		// Plays only when the file exists; a missing or empty path does nothing.
		if (file.exists()) {
			if (player == null) {
				player = new MediaPlayer();
			}
			FileInputStream fis = null;
			try {
				File file3 = new File(fileName);
				fis = new FileInputStream(file3);
				// The data source is the open file's descriptor; prepare is synchronous, and
				// errors are printed while the stream is always closed in finally.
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
}
