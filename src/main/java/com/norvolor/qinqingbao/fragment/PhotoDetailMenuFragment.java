/*
 * Shows the detail panel for one photo post and lets the user comment on it, either by text with
 * inline expression codes or by a held-down voice recording that is uploaded and then posted. All
 * rendering and posting read and change one shared PhotoInfo. setInfo redraws the publisher
 * header, relative date, content, labels, praise avatars and the comment rows from it, and the
 * addComment overloads post to the server and, on success, append to its comment list. Tapping a
 * comment row stores its index in currentComm and sets comment_to, so the next send becomes a
 * reply to it. Voice rows share a single MediaPlayer and animation, and the comment layout's tag
 * holds the index of the row that is playing, or -1.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FriendInfoActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.activity.PhotoDetailActivity;
import com.norvolor.qinqingbao.bean.CommentInfo;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.Smile;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CommentSortUtil;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ParserBrowXml;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.norvolor.qinqingbao.utils.UploadFileUtil;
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
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Call order matters: onCreate builds imm, http, setting, the image options and screenWidth, and
 * onCreateView uses all of them when it ends by calling setInfo.
 */
public class PhotoDetailMenuFragment extends Fragment {
	private RelativeLayout layout_menuphotodetail_label;
	private Context context;
	private TextView tv, textView_photodetail_tag,
			family_recording_time, txt_recordlayout_remind, textView_menu_name,
			textView_menu_date;
	private ImageView image_yuyinlayout_write, imageView_txtlayout_yuyin,
			imageView_header;
	private AutoWrapLinearLayout layout_headers_menuphotodetail,
			layout_labels_menuphotodetail;
	private Button btn_txtlayout_send;
	private RelativeLayout layout_yuyin, layout_record, family_message_bg;
	private LinearLayout layout_txt, layout_menuphotodetail_comment;
	private GridView gv_chat_face;
	private ImageButton imageView_chat_face;
	private EditText editText_txtlayout;

	/**
	 * When true, the next text or voice send is posted as a reply to
	 * info.getComments().get(currentComm); a tap on a comment row sets it and each reply branch
	 * sets it back to false after sending.
	 */
	private boolean comment_to = false;
	private List<Smile> smiles = null;
	private InputMethodManager imm = null;

	private HttpUtils http;
	private Setting setting;
	private int screenWidth;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsS = null;
	private DisplayImageOptions optionsB = null;
	/**
	 * The model every render and post works from; setInfo reads it and each successful addComment
	 * appends to its comment list and bumps its comment count.
	 */
	private PhotoInfo info = new PhotoInfo();
	/**
	 * Download URL prefix; a photo or voice path is appended after "path=/", followed by width and
	 * file type query parameters where needed.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	private String tail = "&width=1280&fileType=image";

	private SoundMeter mSensor;
	/**
	 * Wall-clock milliseconds at finger down and finger up on the record button; their difference
	 * gives the recording length.
	 */
	private long ago, now;
	private MediaPlayer player = null;
	/**
	 * amrfileName is the timestamped name of the current recording; amrfileURL receives the upload
	 * callback's result, which is either "failed" or the value sent as resourceUrl.
	 */
	private String amrfileName, amrfileURL;
	/**
	 * animationDrawable belongs to the voice row now playing and is shared with player;
	 * animationDrawable_bg is the record button's animation, started on press and stopped on
	 * release.
	 */
	private AnimationDrawable animationDrawable, animationDrawable_bg;
	private ImageView img_recordlayout;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between amplitude polls of the sound meter while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Index into info.getComments() of the last tapped comment row; it matches the row's tag
	 * because setInfo tags each row with its list index.
	 */
	private int currentComm = -1;

	/**
	 * Recreated on every press of the record button and cancelled on release or on the next press,
	 * so at most one ticker updates the on-screen counter.
	 */
	private TimerTask mTimerTask = null;
	private Timer timer;
	/**
	 * Scratch builder that each setLinkComment call replaces before setting it as the TextView's
	 * text.
	 */
	private SpannableStringBuilder stylesBuilder;

	/**
	 * With this constructor context stays null until onCreate takes it from getActivity, and info
	 * stays an empty PhotoInfo until updateInfo sets one.
	 */
	public PhotoDetailMenuFragment() {
	}

	/**
	 * Only swaps the reference; nothing on screen changes until setInfo runs again.
	 */
	public void updateInfo(PhotoInfo info) {
		this.info = info;
	}

	public PhotoInfo getPhotoInfo() {
		return this.info;
	}

	public PhotoDetailMenuFragment(Context context, PhotoInfo info) {
		this.info = info;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the host activity when the two-argument constructor was not used.
		if (context == null) {
			context = getActivity();
		}
		setting = new Setting(getActivity());
		http = new HttpUtils();
		mSensor = new SoundMeter();
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// optionsS serves small praise avatars and optionsB the publisher's avatar; both use the
		// matching header drawable as the loading, empty and failed placeholder and decode as
		// RGB_565, which uses two bytes per pixel.
		optionsS = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s)
				.showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		optionsB = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_b)
				.showImageForEmptyUri(R.drawable.img_header_b)
				.showImageOnFail(R.drawable.img_header_b).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels, used by setInfo to size the label and praise-avatar rows.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * The button's tag records the grid state: null means hidden, so a tap hides the keyboard and
	 * shows the grid, and any other value means shown, so the keyboard comes back and the grid
	 * hides.
	 */
	private void showOrHideInputface() {
		if (imageView_chat_face.getTag() == null) {
			imm.hideSoftInputFromWindow(imageView_chat_face.getWindowToken(), 0);
			// Blocks the calling thread for 80 ms between the hide-keyboard request and showing
			// the grid.
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showFace();
		} else {
			imm.showSoftInput(editText_txtlayout, 0);
			hideFace();
		}
	}

	private void showFace() {
		// A non-null tag is what showOrHideInputface reads as "grid visible".
		imageView_chat_face.setTag(1);
		gv_chat_face.setVisibility(View.VISIBLE);
	}

	private void hideFace() {
		imageView_chat_face.setTag(null);
		gv_chat_face.setVisibility(View.GONE);
	}

	/**
	 * Parses brow.xml from assets into smiles and fills the grid; any failure, including a short
	 * list in addexpression, is printed and leaves the grid as it was.
	 */
	private void initGridView() {
		InputStream inputStream;
		try {
			inputStream = this.getResources().getAssets().open("brow.xml");
			// 解析获取的表情们
			smiles = ParserBrowXml.getInfo(inputStream);
			// 把表情们添加至九宫格
			addexpression(getActivity(), smiles, gv_chat_face);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photodetailmenu,
				container, false);
		layout_headers_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_headers_menuphotodetail);
		layout_labels_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_labels_menuphotodetail);
		imageView_header = (ImageView) view.findViewById(R.id.imageView_header);
		textView_menu_name = (TextView) view
				.findViewById(R.id.textView_menu_name);
		layout_menuphotodetail_label = (RelativeLayout) view
				.findViewById(R.id.layout_menuphotodetail_label);
		layout_menuphotodetail_comment = (LinearLayout) view
				.findViewById(R.id.layout_menuphotodetail_comment);
		textView_menu_date = (TextView) view
				.findViewById(R.id.textView_menu_date);
		textView_photodetail_tag = (TextView) view
				.findViewById(R.id.textView_photodetailmenufragment_tag);

		layout_yuyin = (RelativeLayout) view.findViewById(R.id.layout_yuyin);
		image_yuyinlayout_write = (ImageView) view
				.findViewById(R.id.image_yuyinlayout_write);
		layout_record = (RelativeLayout) view.findViewById(R.id.layout_record);
		img_recordlayout = (ImageView) view.findViewById(R.id.img_recordlayout);
		txt_recordlayout_remind = (TextView) view
				.findViewById(R.id.txt_recordlayout_remind);
		layout_txt = (LinearLayout) view.findViewById(R.id.layout_txt);
		imageView_txtlayout_yuyin = (ImageView) view
				.findViewById(R.id.imageView_txtlayout_yuyin);
		editText_txtlayout = (EditText) view
				.findViewById(R.id.editText_txtlayout);
		btn_txtlayout_send = (Button) view
				.findViewById(R.id.btn_txtlayout_send);
		family_recording_time = (TextView) view
				.findViewById(R.id.family_recording_time);
		family_message_bg = (RelativeLayout) view
				.findViewById(R.id.family_message_bg);
		// Alpha 100 of 255 makes the recording overlay's background about 39 percent opaque.
		family_message_bg.getBackground().setAlpha(100);

		gv_chat_face = (GridView) view.findViewById(R.id.gv_popinput_face);
		imageView_chat_face = (ImageButton) view
				.findViewById(R.id.imageView_chat_face);

		family_message_bg.getBackground().setAlpha(100);
		// Must run after gv_chat_face is found, because addexpression sets the adapter on it.
		initGridView();
		imageView_chat_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideInputface();
			}
		});
		editText_txtlayout.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is clickable only while the field holds at least one character;
				// clearing the field after a successful post turns it back off.
				if (s != null && s.length() != 0) {
					btn_txtlayout_send.setClickable(true);
					btn_txtlayout_send.setTextColor(Color.parseColor("#ffffff"));
					btn_txtlayout_send.setBackgroundResource(R.drawable.btn_send);
				} else {
					btn_txtlayout_send.setClickable(false);
					btn_txtlayout_send.setTextColor(Color.parseColor("#f5f5f5"));
					btn_txtlayout_send
							.setBackgroundResource(R.drawable.re_click_c);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping the field brings up the keyboard and hides the expression grid so only one input
		// surface shows.
		editText_txtlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示键盘后要隐藏表情
				imm.showSoftInput(editText_txtlayout, 0);
				hideFace();
			}
		});

		editText_txtlayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gain gets the same treatment as a tap, so the grid never stays open under
				// the keyboard.
				if (hasFocus) {
					imm.showSoftInput(editText_txtlayout, 0);
					hideFace();
				}
			}
		});

		// Inserts the tapped expression at the cursor as a three-digit code whose text is covered
		// by the expression's image.
		gv_chat_face.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Smile s = smiles.get(position);
				int cursor = editText_txtlayout.getSelectionStart();
				try {
					// The smile's name must equal a field of R.drawable; reading that static field
					// by reflection gives the drawable resource id.
					Field f = R.drawable.class.getDeclaredField(s.getName());
					int j = f.getInt(R.drawable.class);
					Drawable d = getResources().getDrawable(j);
					// The image is sized to 22 dp square so it sits in line with the text.
					int size = DensityUtil.dip2px(getActivity(), 22);
					d.setBounds(0, 0, size, size);
					String str;
					// The code is the one-based grid position padded to three digits: position 0
					// gives "[f:001]", position 9 gives "[f:010]" and position 99 gives "[f:100]".
					if ((position + 1) < 10) {
						str = "[f:" + "00" + (position + 1) + "]";
					} else if ((position + 1) < 100) {
						str = "[f:" + "0" + (position + 1) + "]";
					} else {
						str = "[f:" + (position + 1) + "]";
					}
					SpannableString spannableString = new SpannableString(str);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					spannableString.setSpan(span, 0, str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// If the field has no selection, getSelectionStart returns -1 and insert
					// throws; the catch only prints it.
					editText_txtlayout.getText().insert(cursor, spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Switches from the voice panel to the text panel and forces the keyboard open.
		image_yuyinlayout_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_yuyin.setVisibility(View.GONE);
				layout_record.setVisibility(View.GONE);
				layout_txt.setVisibility(View.VISIBLE);
				imm.showSoftInput(editText_txtlayout,
						InputMethodManager.SHOW_FORCED);
			}
		});

		// Switches back to the voice panel after hiding the keyboard.
		imageView_txtlayout_yuyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(),
						0);
				layout_yuyin.setVisibility(View.VISIBLE);
				layout_record.setVisibility(View.VISIBLE);
				layout_txt.setVisibility(View.GONE);
			}
		});

		btn_txtlayout_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast; nothing is posted.
				if (TextUtils.isEmpty(editText_txtlayout.getText().toString())) {
					Toast.makeText(context, "请输入后评论！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CheckNetwork.isNetworkConnected(context)) {
						// Reply branch: currentComm must index an existing comment, and the
						// three-argument overload uses that comment's id as commentedId and its
						// author as newUserId2.
						if (comment_to == true) {
							addComment(editText_txtlayout.getText()
									.toString(), info.getComments()
									.get(currentComm).getCommentID() + "",
									info.getComments().get(currentComm)
											.getUserID() + "");
							comment_to = false;
						} else {
							// Top-level text comment: resType and commentType "1", deleteFlag "0",
							// empty resource fields, resourceFlag "0", the post owner as
							// newUserId1 and "0" as newUserId2.
							addComment(setting.getLoginInfo().getId() + "",
									info.getFeedID() + "", info.getId() + "",
									"1", "1", "0", "", "", "",
									editText_txtlayout.getText().toString(),
									"0", info.getUserid() + "", "0");
						}
					} else {
						Toast.makeText(context, "请检查您的网络！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Press-and-hold recording: ACTION_DOWN starts a new recording and ACTION_UP ends it and,
		// if it is long enough, uploads and posts it.
		img_recordlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Clears the previous press's times before taking the new start time.
					ago = 0;
					now = 0;
					ago = System.currentTimeMillis();
					// Cancels any ticker left from an earlier press so two timers never bump
					// recLen at once.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					// Ends any earlier sensor session and pending polls before start opens a new
					// one.
					stop();
					family_recording_time.setText("00:00");
					family_message_bg.setVisibility(View.VISIBLE);
					family_recording_time.setVisibility(View.VISIBLE);
					txt_recordlayout_remind.setText("松开  结束");
					img_recordlayout.setImageResource(R.anim.animation);
					animationDrawable_bg = (AnimationDrawable) img_recordlayout
							.getDrawable();
					animationDrawable_bg.start();
					mHandler.postDelayed(new Runnable() {
						public void run() {
						}
					}, 300);
					// Names the file by the current second, so two recordings started within the
					// same second get the same name.
					amrfileName = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(System.currentTimeMillis()) + ".amr";
					start(amrfileName);

					// Timer tasks run off the main thread, so each tick only sends message 1 to
					// TimeHandler, which advances recLen and updates the counter on the main
					// thread.
					timer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							TimeHandler.sendMessage(message);
						}
					};
					// First tick after one second, then every second, so the counter shows 00:01
					// after about a second of holding.
					timer.schedule(mTimerTask, 1000, 1000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Elapsed time in whole seconds, rounded down: a hold of 2900 ms gives "2" and
					// one of 3000 ms gives "3".
					now = System.currentTimeMillis();
					long limitTime = now - ago;
					String duration = (limitTime / 1000) + "";
					txt_recordlayout_remind.setText("按住  说话");
					animationDrawable_bg.stop();
					family_message_bg.setVisibility(View.GONE);
					family_recording_time.setVisibility(View.GONE);
					img_recordlayout.setImageResource(R.drawable.record1);

					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					// Stops polling and the sound meter before the file is checked or uploaded.
					stop();
					// Recordings of 2 seconds or less are rejected with a toast, so a 2900 ms hold
					// is dropped and a 3000 ms hold is sent.
					if (Integer.valueOf(duration) <= 2) {
						Toast.makeText(context, "录音太短", Toast.LENGTH_SHORT)
								.show();
						// Resets the tick count so the next recording's counter starts at zero.
						recLen = 0;
					} else {
						// Uploads the new file from the voice folder on external storage; the
						// callback either reports failure or posts the comment with the returned
						// URL.
						UploadFileUtil
								.UploadFile(
										ImageFactoryUtil.getSDCardPath()
												+ "/norvolor/MicroMsg/voice/file/"
												+ amrfileName,
										new IUploadFileCallBack() {
											@Override
											public void uploadFileCallBack(
													String result) {
												amrfileURL = result;
												// The upload helper reports failure by returning the
												// literal "failed"; any other value is used as the
												// resource URL.
												if (amrfileURL.equals("failed")) {
													System.out.println("");
													Toast.makeText(context, "评论失败",
															Toast.LENGTH_SHORT).show();
												} else {
													if (CheckNetwork
															.isNetworkConnected(context)) {
														// Voice reply: the target comment's feed, comment
														// and attach ids are sent, with "1" as resourceId
														// and the whole-second duration.
														if (comment_to == true) {
															addComment(
																	info.getComments()
																			.get(currentComm)
																			.getFeedID()
																			+ "",
																	info.getComments()
																			.get(currentComm)
																			.getCommentID()
																			+ "",
																	info.getComments()
																			.get(currentComm)
																			.getAttachID()
																			+ "",
																	"1",
																	amrfileURL,
																	duration,
																	info.getComments()
																			.get(currentComm)
																			.getUserID()
																			+ "");
															comment_to = false;
														} else {
															// Top-level voice comment: resType and commentType
															// "2", deleteFlag "1", resourceType "S", the
															// uploaded URL and duration, an empty detail,
															// resourceFlag "1" and "0" as newUserId2.
															addComment(
																	setting.getLoginInfo()
																			.getId()
																			+ "",
																	info.getFeedID()
																			+ "",
																	info.getId()
																			+ "",
																	"2",
																	"2",
																	"1",
																	"S",
																	amrfileURL,
																	duration,
																	"", "1",
																	info.getUserid()
																			+ "",
																	"0");
														}

													} else {
														Toast.makeText(
																context,
																"请检查您的网络！",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										});
						// Reset right after the upload is started, not when it finishes.
						recLen = 0;
					}
				}
				// Returning true consumes the gesture so the same view keeps getting the events up
				// to ACTION_UP.
				return true;
			}
		});

		setInfo();
		return view;
	}

	/**
	 * Starts the sound meter on the given file name and begins the amplitude poll loop.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both pending runnables before stopping the meter, so no poll runs after the session
	 * ends.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	/**
	 * Resolves a voice file name inside the voice folder; it returns null when the name's
	 * canonical path falls outside that folder, for example "../x.amr", or when resolving throws,
	 * and every playback handler stops on null.
	 */
	private File voiceFile(String resUrl) {
		File dir = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/voice/file");
		File file = new File(dir, resUrl);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			// Comparing against the folder path plus a separator keeps a sibling folder that only
			// shares a name prefix from matching.
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runnable that ends the recording session; stop removes it from the handler together with the
	 * poll task.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reads the amplitude and reposts itself every POLL_INTERVAL ms, so it keeps looping until
	 * stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mSensor.getAmplitude();

			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Releases the player only when it is still playing; a player that has already finished
		// has released itself and cleared the field in its completion listener.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Delegates sorting of a comment list to CommentSortUtil.
	 */
	public List<CommentInfo> orderComm(List<CommentInfo> list) {
		return CommentSortUtil.orderComm(list);
	}

	/**
	 * Posts a text reply to the comment whose id is commentId, then adds a row for it without
	 * rebuilding the list; commentId must parse as an int.
	 */
	public void addComment(String commentDetail, String commentId,
			String newUserId2) {

		String uploadHost = Setting.BASE_URL
				+ "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()
				+ "");
		params.addQueryStringParameter("feedId", info.getFeedID() + "");
		params.addQueryStringParameter("commentedId", commentId);
		params.addQueryStringParameter("attachId", info.getId() + "");
		// Fixed values for a text reply: resType and commentType "1", resourceId "1", resourceFlag
		// "0", with the post owner as newUserId1.
		params.addQueryStringParameter("resType", 1 + "");
		params.addQueryStringParameter("newUserId1", info.getUserid() + "");
		params.addQueryStringParameter("newUserId2", newUserId2);
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "0");
		// The comment text goes in the request body; every other field goes in the query string.
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId", "1");
		params.addQueryStringParameter("resourceFlag", "0"); // 1：语音，0文字
		String toName = "";
		// Finds the replied-to author's nickname; with no break the last matching comment wins,
		// and no match leaves it empty.
		for (int i = 0; i < info.getComments().size(); i++) {
			if (Integer.parseInt(commentId) == info.getComments().get(i)
					.getCommentID()) {
				toName = info.getComments().get(i).getNickName();
			}
		}
		final String to = toName;
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On success the keyboard is hidden, the field cleared, and a row built
						// with "me reply to" plus the text is appended at the end of the list.
						imm.hideSoftInputFromWindow(
								editText_txtlayout.getWindowToken(), 0);
						editText_txtlayout.setText("");
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT)
								.show();
						// The context must be an Activity to reach its LayoutInflater.
						LinearLayout container = (LinearLayout) ((Activity) context)
								.getLayoutInflater().inflate(
										R.layout.layout_comment, null);
						TextView tv = (TextView) container
								.findViewById(R.id.textView_layout_nameinfo);
						setLinkComment(setting.getLoginInfo().getNickName(), to,
								commentDetail, tv);
						layout_menuphotodetail_comment.addView(container);
						CommentInfo info_add = new CommentInfo();
						info_add.setCommentDetail(commentDetail);
						info_add.setUserID(setting.getLoginInfo().getId());
						info_add.setNickName(setting.getLoginInfo()
								.getNickName());
						// The server's response body must be the new comment's id as an integer,
						// or parseInt throws inside this callback.
						info_add.setCommentID(Integer
								.parseInt(responseInfo.result));
						info_add.setCommentedID(Integer.parseInt(commentId));
						List<CommentInfo> commList = info.getComments();
						commList.add(info_add);
						// Appends to the same list object, so comment rows and counts stay in step
						// with info without rebuilding the view.
						info.setComments(commList);
						info.setCommentCount(info.getCommentCount() + 1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Posts a voice reply whose audio is already uploaded to resourceUrl, then appends a playable
	 * row; commentId and voiceduration must parse as ints.
	 */
	public void addComment(String feedId, String commentId, String attachId,
			String resourceId, final String resourceUrl,
			final String voiceduration, String newUserId2) {
		String uploadHost = Setting.BASE_URL
				+ "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()
				+ "");
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", 2 + "");
		params.addQueryStringParameter("newUserId1", info.getUserid() + "");
		params.addQueryStringParameter("newUserId2", newUserId2);
		// Fixed values for a voice reply: resType and commentType "2", resourceType "S",
		// resourceFlag "1".
		params.addQueryStringParameter("commentType", "2");
		params.addQueryStringParameter("deleteFlag", "0");
		params.addQueryStringParameter("resourceId", resourceId);
		params.addQueryStringParameter("resourceType", "S");
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", "1"); // 1：语音，0文字
		for (int i = 0; i < info.getComments().size(); i++) {
			if (Integer.parseInt(commentId) == info.getComments().get(i)
					.getCommentID()) {
				info.getComments().get(i).getNickName();
			}
		}
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						imm.hideSoftInputFromWindow(
								editText_txtlayout.getWindowToken(), 0);
						editText_txtlayout.setText("");
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT)
								.show();
						String to = "";
						LinearLayout container = (LinearLayout) ((Activity) context)
								.getLayoutInflater().inflate(
										R.layout.layout_comment, null);
						// Tags the new row with the current child count, which becomes its index
						// once it is appended.
						container.setTag(layout_menuphotodetail_comment
								.getChildCount());
						TextView tv = (TextView) container
								.findViewById(R.id.textView_layout_nameinfo);
						ImageView img = (ImageView) container
								.findViewById(R.id.imageView_layout_amr);
						final RelativeLayout layout_img = (RelativeLayout) container
								.findViewById(R.id.layout_amr);
						TextView voice_duration = (TextView) container
								.findViewById(R.id.voice_duration);

						int commentedID = Integer.parseInt(commentId);
						List<CommentInfo> commentList = new ArrayList<CommentInfo>();
						commentList = info.getComments();
						// Takes the first comment whose id matches, so to stays empty when the
						// target has left the list.
						for (int j = 0; j < commentList.size(); j++) {
							if (commentList.get(j).getCommentID() == commentedID) {
								to = commentList.get(j).getNickName();
								break;
							}
						}
						layout_img.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params = layout_img
								.getLayoutParams();
						// Bubble width by length: 1 to 5 seconds gives 120, 6 to 10 gives 135, and
						// anything else, including 0, gives 150; a 7-second clip is 135 wide.
						int length = Integer.parseInt(voiceduration);
						if (length > 0 && length <= 5) {
							params.width = 120;
						} else if (length > 5 && length <= 10) {
							params.width = 135;
						} else {
							params.width = 150;
						}
						layout_img.setLayoutParams(params);
						voice_duration.setVisibility(View.VISIBLE);
						voice_duration.setText(voiceduration + "''");

						// Voice rows pass an empty text, so the label ends at the replied-to name
						// and its colon.
						setLinkComment(setting.getLoginInfo().getNickName(), to,
								"", tv);

						// Tap to play or stop this row's clip, sharing one player across all rows.
						layout_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								File file = voiceFile(resourceUrl);
								if (file == null) {
									return;
								}
								// Releases whatever is playing, including this row's own clip,
								// before deciding what to do.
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
								// Resets the icon of every visible voice row to the still image,
								// so only the row that starts next animates.
								for (int i = 0; i < layout_menuphotodetail_comment
										.getChildCount(); i++) {
									View view = layout_menuphotodetail_comment
											.getChildAt(i);
									ImageView img = (ImageView) view
											.findViewById(R.id.imageView_layout_amr);
									if (img.getVisibility() == View.VISIBLE) {
										img.setImageResource(R.drawable.voice);
									}
								}
								// The layout's tag holds the index of the row playing; if it is
								// this row, the tap only clears the tag to -1, and since the
								// player was already released that stops playback.
								if ((Integer) layout_menuphotodetail_comment.getTag() != layout_menuphotodetail_comment
										.indexOfChild(container)) {
									img.setImageResource(R.anim.voice_animation);
									animationDrawable = (AnimationDrawable) img
											.getDrawable();
									player = new MediaPlayer();
									// When the clip ends, the icon and animation reset, the player
									// is released and nulled, and the tag returns to -1 so the
									// next tap plays again.
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											img.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
											layout_menuphotodetail_comment
													.setTag(-1);
										}
									});

									// A cached file plays at once; otherwise it is fetched first.
									if (file.exists()) {
										try {
											player.setDataSource(file
													.getAbsolutePath());
											player.prepare();
											player.start();
											layout_menuphotodetail_comment
													.setTag(layout_menuphotodetail_comment
															.indexOfChild(container));
											animationDrawable.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {

										// Downloads to the file name plus ".tmp" and renames it
										// only on success, so a partial download is never taken as
										// the cached clip.
										http.download(head + resourceUrl,
												ImageFactoryUtil.getSDCardPath()
														+ "/norvolor/MicroMsg/voice/file/"
														+ resourceUrl + ".tmp", true,
												false,
												new RequestCallBack<File>() {
													@Override
													public void onStart() {
													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
													}

													@Override
													public void onSuccess(
															ResponseInfo<File> responseInfo) {
														try {
															// The renamed file becomes the cache entry that the
															// next tap finds through file.exists.
															responseInfo.result.renameTo(file);
															player.setDataSource(file
																	.getAbsolutePath());
															player.prepare();
															player.start();
															layout_menuphotodetail_comment
																	.setTag(layout_menuphotodetail_comment
																			.indexOfChild(container));
															animationDrawable
																	.start();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
													}
												});
									}
								} else {
									layout_menuphotodetail_comment.setTag(-1);
								}
							}
						});
						// Appended last, so its index equals the child count stored in its tag.
						layout_menuphotodetail_comment.addView(container);

						// Records the reply locally with its server id, target id, URL and
						// duration so later renders and reply lookups include it.
						CommentInfo info_add = new CommentInfo();
						info_add.setUserID(setting.getLoginInfo().getId());
						info_add.setCommentedID(commentedID);
						info_add.setCommentID(Integer
								.parseInt(responseInfo.result));
						info_add.setNickName(setting.getLoginInfo()
								.getNickName());
						info_add.setResourceUrl(resourceUrl);
						info_add.setVoiceDuration(Integer
								.parseInt(voiceduration));
						info.getComments().add(info_add);
						info.setCommentCount(info.getCommentCount() + 1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "评论失败" + msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Rebuilds every view from info: avatar, name, relative date, content, labels, praise avatars
	 * and the full comment list with reply and playback handlers.
	 */
	public void setInfo() {
		imageLoader.displayImage(head + info.getUserPhotoUrl() + "&width="
				+ Setting.person_value_m + "&fileType=image", imageView_header,
				optionsB);
		// Copies the publisher id into a final local so the click handler can use it.
		final int userId_publish = info.getUserid();
		imageView_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Another user's avatar opens their profile with their id; the user's own opens
				// their own info screen.
				if (userId_publish != setting.getLoginInfo().getId()) {
					intent.setClass(context, FriendInfoActivity.class);
					intent.putExtra("userId", userId_publish);
				} else {
					intent.setClass(context, PersonInfoActivity.class);
				}
				startActivity(intent);
			}
		});
		textView_menu_name.setText(info.getNickName());

		// Formats the current time in the same pattern as the post time so getTimes can parse
		// both.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String addTime = getTimes(date, info.getAddTime().toString());
		textView_menu_date.setText(addTime);

		String feed_str = info.getContent();
		// This cast requires the host context to be a PhotoDetailActivity.
		CommonUtils.setExpression((PhotoDetailActivity) context, feed_str,
				textView_photodetail_tag);

		layout_menuphotodetail_label.setVisibility(View.VISIBLE);
		String label = info.getLabels().toString();
		// Labels are joined by the literal "$_$", escaped for the regex: "a$_$b" gives two label
		// chips.
		String[] labels = label.split("\\$_\\$");
		// An empty label string hides the whole label section instead of showing one empty chip.
		if (label.length() == 0) {
			layout_menuphotodetail_label.setVisibility(View.GONE);
		} else {
			layout_labels_menuphotodetail.removeAllViews();
			// Gives the label row the screen width minus 40 dp as the width it lays chips out in.
			layout_labels_menuphotodetail.setLayoutWidth(screenWidth
					- DensityUtil.dip2px(context, 40));
			for (int i = 0; i < labels.length; i++) {
				String tag = labels[i];
				tv = (TextView) ((Activity) context).getLayoutInflater()
						.inflate(R.layout.txt_label,
								layout_labels_menuphotodetail, false);
				tv.setText(tag);
				layout_labels_menuphotodetail.addView(tv);
			}

		}

		// The praise row gets the screen width minus 20 dp.
		layout_headers_menuphotodetail.setLayoutWidth(screenWidth
				- DensityUtil.dip2px(context, 20));
		layout_headers_menuphotodetail.removeAllViews();
		List<PraisePictureInfo> headerList = new ArrayList<PraisePictureInfo>();
		headerList = info.getPraisePictures();
		// A null praise list leaves the row empty.
		if (headerList != null) {
			for (int i = 0; i < headerList.size(); i++) {
				ImageView iv = (ImageView) ((Activity) context)
						.getLayoutInflater().inflate(R.layout.img_header,
								layout_headers_menuphotodetail, false);
				imageLoader.displayImage(head
						+ headerList.get(i).getUserPhotoUrl() + "&width="
						+ Setting.person_value_s + "&fileType=image", iv,
						optionsS);
				// Each avatar gets its own final copy of the user id for its click handler.
				final int userId = headerList.get(i).getUserid();
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (userId != setting.getLoginInfo().getId()) {
							intent.setClass(context, FriendInfoActivity.class);
							intent.putExtra("userId", userId);
						} else {
							intent.setClass(context, PersonInfoActivity.class);
						}
						startActivity(intent);
					}
				});
				layout_headers_menuphotodetail.addView(iv);
			}
		}
		List<CommentInfo> commentList = new ArrayList<CommentInfo>();
		commentList = info.getComments();
		// Clears the playing-row index and all old rows, so no stale row keeps its playing state.
		layout_menuphotodetail_comment.setTag(-1);
		layout_menuphotodetail_comment.removeAllViews();
		layout_menuphotodetail_comment.removeAllViewsInLayout();
		if (commentList != null) {
			for (int i = 0; i < commentList.size(); i++) {
				final LinearLayout container = (LinearLayout) ((Activity) context)
						.getLayoutInflater().inflate(R.layout.layout_comment,
								null);
				// The tag is the comment's list index, which currentComm later reads to pick the
				// reply target.
				container.setTag(i);
				TextView tv = (TextView) container
						.findViewById(R.id.textView_layout_nameinfo);
				final ImageView img = (ImageView) container
						.findViewById(R.id.imageView_layout_amr);
				final RelativeLayout layout_img = (RelativeLayout) container
						.findViewById(R.id.layout_amr);
				final TextView voice_duration = (TextView) container
						.findViewById(R.id.voice_duration);
				final String nickName = commentList.get(i).getNickName();
				final String resUrl = commentList.get(i).getResourceUrl();
				final String commentDetail = commentList.get(i)
						.getCommentDetail();

				// A non-zero commentedID marks a reply, shown as "author reply to target:"; zero
				// marks a top-level comment, shown as "author:".
				if (commentList.get(i).getCommentedID() != 0) {
					final int commentedID = commentList.get(i).getCommentedID();
					String toName = "";
					// The target is the first comment with that id; if none is found the target
					// name is empty.
					for (int j = 0; j < commentList.size(); j++) {
						if (commentList.get(j).getCommentID() == commentedID) {
							toName = commentList.get(j).getNickName();
							break;
						}
					}
					// A row is treated as voice only when it has a resource URL and no text.
					if (!TextUtils.isEmpty(resUrl)
							&& TextUtils.isEmpty(commentDetail)) {
						layout_img.setVisibility(View.VISIBLE);
						// Same play-or-stop handling as the voice rows added after posting:
						// release the shared player, reset all icons, then play this clip unless
						// it was the one playing.
						layout_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								File file = voiceFile(resUrl);
								if (file == null) {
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
								for (int i = 0; i < layout_menuphotodetail_comment
										.getChildCount(); i++) {
									View view = layout_menuphotodetail_comment
											.getChildAt(i);
									ImageView img = (ImageView) view
											.findViewById(R.id.imageView_layout_amr);
									if (img.getVisibility() == View.VISIBLE) {
										img.setImageResource(R.drawable.voice);
									}
								}
								// Compares the playing index with this row's position, so tapping
								// the playing row leaves everything stopped and sets the tag to
								// -1.
								if ((Integer) layout_menuphotodetail_comment.getTag() != layout_menuphotodetail_comment
										.indexOfChild(container)) {

									img.setImageResource(R.anim.voice_animation);
									animationDrawable = (AnimationDrawable) img
											.getDrawable();
									player = new MediaPlayer();
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											img.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
											layout_menuphotodetail_comment
													.setTag(-1);
										}
									});

									if (file.exists()) {
										try {
											player.setDataSource(file
													.getAbsolutePath());
											player.prepare();
											player.start();
											layout_menuphotodetail_comment
													.setTag(layout_menuphotodetail_comment
															.indexOfChild(container));
											animationDrawable.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// Missing clips download to a ".tmp" name and are renamed
										// into the cache before playing.
										http.download(
												head + resUrl,
												ImageFactoryUtil.getSDCardPath()
														+ "/norvolor/MicroMsg/voice/file/"
														+ resUrl + ".tmp", true, false,
												new RequestCallBack<File>() {
													@Override
													public void onStart() {
													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
													}

													@Override
													public void onSuccess(
															ResponseInfo<File> responseInfo) {
														try {
															responseInfo.result.renameTo(file);
															player.setDataSource(file
																	.getAbsolutePath());
															player.prepare();
															player.start();
															layout_menuphotodetail_comment
																	.setTag(layout_menuphotodetail_comment
																			.indexOfChild(container));
															animationDrawable
																	.start();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
													}
												});
									}
								} else {
									layout_menuphotodetail_comment.setTag(-1);
								}
							}
						});
						// Same width buckets as a newly posted voice reply: up to 5 seconds 120,
						// up to 10 seconds 135, otherwise 150.
						ViewGroup.LayoutParams params = layout_img
								.getLayoutParams();
						int length = commentList.get(i).getVoiceDuration();
						if (length > 0 && length <= 5) {
							params.width = 120;
						} else if (length > 5 && length <= 10) {
							params.width = 135;
						} else {
							params.width = 150;
						}
						layout_img.setLayoutParams(params);
						voice_duration.setVisibility(View.VISIBLE);
						voice_duration.setText(commentList.get(i)
								.getVoiceDuration() + "''");
					}
					setLinkComment(nickName, toName, commentDetail, tv);
				} else {
					// Top-level voice rows get the same playback wiring as replies; only the label
					// differs.
					if (!TextUtils.isEmpty(resUrl)
							&& TextUtils.isEmpty(commentDetail)) {
						layout_img.setVisibility(View.VISIBLE);
						layout_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								File file = voiceFile(resUrl);
								if (file == null) {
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
								for (int i = 0; i < layout_menuphotodetail_comment
										.getChildCount(); i++) {
									View view = layout_menuphotodetail_comment
											.getChildAt(i);
									ImageView img = (ImageView) view
											.findViewById(R.id.imageView_layout_amr);
									if (img.getVisibility() == View.VISIBLE) {
										img.setImageResource(R.drawable.voice);
									}
								}
								if ((Integer) layout_menuphotodetail_comment.getTag() != layout_menuphotodetail_comment
										.indexOfChild(container)) {
									img.setImageResource(R.anim.voice_animation);
									animationDrawable = (AnimationDrawable) img
											.getDrawable();
									player = new MediaPlayer();
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											img.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
											layout_menuphotodetail_comment
													.setTag(-1);
										}
									});

									if (file.exists()) {
										try {
											player.setDataSource(file
													.getAbsolutePath());
											player.prepare();
											player.start();
											layout_menuphotodetail_comment
													.setTag(layout_menuphotodetail_comment
															.indexOfChild(container));
											animationDrawable.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										http.download(
												head + resUrl,
												ImageFactoryUtil.getSDCardPath()
														+ "/norvolor/MicroMsg/voice/file/"
														+ resUrl + ".tmp", true, false,
												new RequestCallBack<File>() {
													@Override
													public void onStart() {
													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
													}

													@Override
													public void onSuccess(
															ResponseInfo<File> responseInfo) {
														try {
															responseInfo.result.renameTo(file);
															player.setDataSource(file
																	.getAbsolutePath());
															player.prepare();
															player.start();
															layout_menuphotodetail_comment
																	.setTag(layout_menuphotodetail_comment
																			.indexOfChild(container));
															animationDrawable
																	.start();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
													}
												});
									}
								} else {
									layout_menuphotodetail_comment.setTag(-1);
								}
							}
						});
						ViewGroup.LayoutParams params = layout_img
								.getLayoutParams();
						int length = commentList.get(i).getVoiceDuration();
						if (length > 0 && length <= 5) {
							params.width = 120;
						} else if (length > 5 && length <= 10) {
							params.width = 135;
						} else {
							params.width = 150;
						}
						layout_img.setLayoutParams(params);
						voice_duration.setVisibility(View.VISIBLE);
						voice_duration.setText(commentList.get(i)
								.getVoiceDuration() + "''");
					}
					// Top-level label: the author name as a link followed by a colon and the text.
					setLinkComment(nickName, commentDetail, tv);
				}
				// Tapping a row makes it the reply target for the next send.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentComm = (Integer) container.getTag();
						comment_to = true;
					}
				});
				layout_menuphotodetail_comment.addView(container);
			}
		}
	}

	/**
	 * Seconds counted by TimeHandler during the current recording; reset to zero on each release.
	 */
	int recLen = 0;
	/**
	 * Main-thread handler for the timer's ticks: each message 1 adds one second and shows it as
	 * mm:ss.
	 */
	final Handler TimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				recLen++;
				family_recording_time.setText(timeParse(recLen));
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a top-level comment, text or voice by its arguments, with commentedId fixed at "0",
	 * then calls setInfo so the new row gets full wiring.
	 */
	public void addComment(String userId, String feedId, String attachId,
			String resType, String commentType, String deleteFlag,
			String resourceType, String resourceUrl, String voiceduration,
			String commentDetail, String resourceFlag, String newUserId1,
			String newUserId2) {

		String uploadHost = Setting.BASE_URL
				+ "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("commentedId", "0");
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", deleteFlag);
		// Text goes in the body, as in the reply overload; resource fields stay empty for text
		// comments.
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceType", resourceType);
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", resourceFlag);

		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						imm.hideSoftInputFromWindow(
								editText_txtlayout.getWindowToken(), 0);
						editText_txtlayout.setText("");
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT)
								.show();
						CommentInfo commInfo = new CommentInfo();
						commInfo.setResourceUrl(resourceUrl);
						commInfo.setNickName(setting.getLoginInfo()
								.getNickName());
						// The response body must be an integer comment id.
						commInfo.setCommentID(Integer
								.parseInt(responseInfo.result));
						commInfo.setUserID(setting.getLoginInfo().getId());
						commInfo.setCommentID(Integer
								.parseInt(responseInfo.result));
						commInfo.setCommentDetail(commentDetail);
						// Text comments pass an empty duration, so it is parsed only when present;
						// attachId must always parse.
						if (!voiceduration.equals("")) {
							commInfo.setVoiceDuration(Integer
									.parseInt(voiceduration));
						}
						commInfo.setAttachID(Integer.parseInt(attachId));
						commInfo.setFeedID(info.getFeedID());

						List<CommentInfo> commList = info.getComments();
						commList.add(commInfo);
						info.setComments(commList);
						info.setCommentCount(info.getCommentCount() + 1);
						// A full rebuild gives the new comment its tag, reply tap and playback
						// handler.
						setInfo();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Renders "name:content" with the name as a colored, non-underlined clickable link and then
	 * applies expression images.
	 */
	public void setLinkComment(String name, String content, TextView tv) {
		// Name and content are HTML-escaped so markup typed into them shows as text rather than
		// being parsed.
		String s = "<a " + "style=\"text-decoration:none;" + "\""
				+ " href='x'> " + TextUtils.htmlEncode(String.valueOf(name)) + "</a>" + ":";
		tv.setText(Html.fromHtml(s + TextUtils.htmlEncode(String.valueOf(content))));
		// LinkMovementMethod is what lets ClickableSpans in a TextView receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// Copies the text, drops every span, and puts a TextViewURLSpan over each former link
		// range so the default link style is replaced.
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
		// Passes the plain string of the built text to CommonUtils.setExpression together with the
		// view.
		CommonUtils.setExpression(context, tv.getText().toString(), tv);
	}

	/**
	 * Renders "name1" then the reply word then "name2:" and optional content, with both names as
	 * links whose hrefs are 'd' and 'x'.
	 */
	public void setLinkComment(String name1, String name2, String content,
			TextView tv) {
		StringBuilder actionText = new StringBuilder();
		actionText.append("<a  " + "style=\"text-decoration:none;}" + "\""
				+ " href='d'>" + TextUtils.htmlEncode(String.valueOf(name1)) + "</a>"); // 不显示下划线
		actionText.append("回复");
		actionText.append("<a " + "style=\"text-decoration:none;" + "\""
				+ " href='x'> " + TextUtils.htmlEncode(String.valueOf(name2)) + "</a>" + ":"); // 不显示下划线
		// Empty content, as for voice replies, leaves the label ending at the colon.
		if (!TextUtils.isEmpty(content)) {
			actionText.append(TextUtils.htmlEncode(String.valueOf(content)));
		}
		tv.setText(Html.fromHtml(actionText.toString()));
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
					spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
		CommonUtils.setExpression(context, tv.getText().toString(), tv);

	}

	/**
	 * Link span that keeps the anchor's href and draws its range in #83b6da with no underline.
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
			if (!clickString.equals("d")) {
				clickString.equals("x");
			}
		}
	}

	/**
	 * 加到gridView
	 */
	public void addexpression(Context context, List<Smile> smiles,
			GridView gridView) throws Exception {

		// Builds one grid item per smile, mapping "ItemImage" to the drawable id found by
		// reflection for brow_item's image view.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Reads exactly the first 27 entries; a list shorter than 27 makes get throw, which
		// reaches initGridView's catch.
		for (int i = 0; i < 27; i++) {
			Smile s = smiles.get(i);
			// Null entries are skipped; grid positions match smiles indexes, which the item click
			// uses, only while none of the 27 is null.
			if (s != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Field f = R.drawable.class.getDeclaredField(s.getName());
				map.put("ItemImage", f.getInt(R.drawable.class));
				lstImageItem.add(map);
			}
		}
		SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem,
				R.layout.brow_item, new String[] { "ItemImage" },
				new int[] { R.id.iv_brow });
		// A transparent selector removes the default highlight behind a pressed expression.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(saImageItems);
	}

	/**
	 * Formats seconds as mm:ss with zero padding: 75 gives "01:15", 600 gives "10:00", and minutes
	 * are not capped, so 6000 gives "100:00".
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
	 * Turns a "yyyy-MM-dd HH:mm:ss" post time into a label based on the calendar-day difference
	 * from the current time in the same format.
	 */
	public static String getTimes(String date_current, String date_publish) {
		String showTime = "";
		SimpleDateFormat formatter_all = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");
		int startDay = 0, currentDay = 0;
		try {
			long publishMillis = formatter_all.parse(date_publish).getTime();
			long currentMillis = formatter_all.parse(date_current).getTime();
			// Julian day numbers use the default zone's offset in seconds, so days change at local
			// midnight rather than in UTC.
			startDay = Time.getJulianDay(publishMillis, TimeZone.getDefault()
					.getOffset(publishMillis) / 1000);
			currentDay = Time.getJulianDay(currentMillis, TimeZone.getDefault()
					.getOffset(currentMillis) / 1000);
		} catch (Exception e1) {
			// If either time fails to parse, both day numbers stay 0, case 0 is taken, the second
			// parse fails too, and the result is an empty string.
			e1.printStackTrace();
		}
		// publish day minus current day: 0 shows the publish time as HH:mm, -1, -2 and -3 give
		// fixed labels, 1 gives the tomorrow label, so a post from 23:10 the day before shows as
		// yesterday even when less than an hour has passed.
		switch (startDay - currentDay) {
		case 1:
			showTime = "明天";
			break;
		case 0:
			try {
				showTime = formatter_hs.format(formatter_all
						.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case -1:
			showTime = "昨天";
			break;
		case -2:
			showTime = "前天";
			break;
		case -3:
			showTime = "三天前";
			break;
		// Four or more days back, or two or more ahead, shows the publish date as yyyy-MM-dd.
		default:
			try {
				showTime = formatter_ymd.format(formatter_all
						.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
		return showTime;
	}
}
