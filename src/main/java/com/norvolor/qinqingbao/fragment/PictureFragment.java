/*
 * Shows one attachment of a family feed post (author, relative time, text, labels, praise avatars
 * and comments for that attachment) and lets the user add text or voice comments to it. The feed's
 * labels, praises, comments and attachments arrive as JSON strings; onCreate parses them,
 * onCreateView wires the input panel, and setAllInfo renders the view. Each addComment overload
 * posts to addUserComment.action. The text path and two overloads append a JSON record to the
 * feed's comment string and add a row locally. Voice playback shares the single player and
 * animationDrawable fields, so one clip plays at a time.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FriendInfoActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.activity.PictureActivity;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedLabel;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.Smile;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for a single attachment of a feed; pos picks the attachment in userFeedAttachs, and
 * only praises and comments carrying that attachment's id are shown.
 */
public class PictureFragment extends Fragment {
	private PictureActivity pictureActivity;
	private Context context;
	private AllFamilyUserFeed familyUserFeed;
	private ImageView imageView_header;
	private TextView textView_menu_name;
	private TextView textView_menu_date;
	private ImageView img_menuphotodetail_label;
	private AutoWrapLinearLayout layout_labels_menuphotodetail,
			layout_headers_menuphotodetail;
	private LinearLayout layout_menuphotodetail_comment;
	private RelativeLayout layout_menuphotodetail_label;
	private TextView  textView_photodetailmenufragment_tag;
	private RelativeLayout layout_yuyin, layout_record,family_message_bg;
	private ImageView image_yuyinlayout_write, img_recordlayout;
    private TextView family_recording_time;
	private TextView txt_recordlayout_remind;
	private LinearLayout layout_txt;
	private Button btn_txtlayout_send;
	private EditText editText_txtlayout;
	private ImageView imageView_txtlayout_yuyin;
	private int screenWidth;
	/**
	 * Index into userComments of the comment being replied to, set when a comment row is tapped;
	 * it is read only while comment_to is true.
	 */
	private int currentComm = -1;
	/**
	 * Reply mode flag: set by tapping a comment row, and cleared by the send and voice-upload
	 * paths once they have read currentComm, so the next comment is top-level again.
	 */
	private boolean comment_to = false;
	private ImageView imageView1;
	private List<UserComment> userComments;
	private List<FeedLabel> feedLabels;
	private List<FeedPraise> feedPraises;
	private List<AllUserFeedAttach> userFeedAttachs;
	/**
	 * Index of this page's attachment inside userFeedAttachs; every get(pos) in the class assumes
	 * it is within the parsed list.
	 */
	private int pos;
	private Setting setting;
	/**
	 * Download URL prefix; a stored path is appended, and image requests also add width and
	 * fileType query parameters.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	/**
	 * Frame animation on the hold-to-talk button, started on press and stopped on release.
	 */
	private AnimationDrawable animationDrawable_bg;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsS = null;
	private DisplayImageOptions optionsB = null;
	private HttpUtils http;
	/**
	 * Runs mPollTask during a recording; stop() removes its pending posts.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Press (ago) and release (now) times in milliseconds; their difference divided by 1000 gives
	 * the whole-second duration sent with a voice comment.
	 */
	private long now;
	private long ago;
	private SoundMeter mSensor;
	/**
	 * Name of the current recording, built from the press time and reused on release to locate the
	 * file for upload.
	 */
	private String amrfileName;
	private String amrfileURL;
	/**
	 * Only one of these exists at a time: every play path stops the previous animation and stores
	 * the new one here so completion can stop it.
	 */
	private AnimationDrawable animationDrawable; // 点击播放音频动画
	/**
	 * Shared by every voice row; null means nothing is playing, and each path that starts a clip
	 * releases the previous instance first.
	 */
	private MediaPlayer player = null;
	/**
	 * Ticks once per second while the record button is held; cancelled and nulled on release and
	 * before each new press.
	 */
	private Timer timer;

	private InputMethodManager imm = null;

	private GridView gv_chat_face;
	private ImageButton imageView_chat_face;
	/**
	 * Emoji entries parsed from the brow.xml asset; the list position of a tapped entry gives the
	 * numeric code inserted into the text.
	 */
	private List<Smile> smiles = null;
	private TimerTask mTimerTask = null;

	/**
	 * Calls stop(); stop() also removes any pending post of this runnable from mHandler.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Samples the recorder's amplitude and reposts itself every POLL_INTERVAL ms, so it keeps
	 * running until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mSensor.getAmplitude();
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Delay in milliseconds between amplitude polls and before the first one.
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * Rebuilt by each setLinkComment call, so it only ever holds the most recently formatted
	 * comment line.
	 */
	private SpannableStringBuilder stylesBuilder;

	/**
	 * Keeps the hosting activity both as the typed PictureActivity and as a plain Context, plus
	 * the feed and the attachment position.
	 */
	public PictureFragment(PictureActivity context, AllFamilyUserFeed familyUserFeed, int pos) {
		pictureActivity = context;
		this.context = context;
		this.familyUserFeed = familyUserFeed;
		this.pos = pos;
	}

	/**
	 * Returns the same feed object this fragment mutates as comments are added, so callers see the
	 * updated comment JSON and attachment counts.
	 */
	public AllFamilyUserFeed getPhotoInfo() {
		return familyUserFeed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings supply the logged-in user's id, nickname and photo used in every comment
		// request and local record.
		setting = new Setting(getActivity());
		http = new HttpUtils();
		mSensor = new SoundMeter();
		imm = (InputMethodManager) pictureActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		 // An empty JSON string means no labels; the length() call needs the getter to return
		 // non-null.
		 if (familyUserFeed.getFeedLabel().length()==0) {
				feedLabels=null;
			}else {
				feedLabels = JSON.parseArray(familyUserFeed.getFeedLabel(),
						FeedLabel.class);
			}
			 if (familyUserFeed.getFeedPraise().length()==0) {
					feedPraises=null;
				}else {
					feedPraises = JSON.parseArray(familyUserFeed.getFeedPraise(),
							FeedPraise.class);
				}
             if (familyUserFeed.getUserComment().length()==0) {
            	 userComments = null;
				}else {
					userComments = JSON.parseArray(familyUserFeed.getUserComment(),
							UserComment.class);
				}
			// Attachments are parsed without an empty check, so the feed must carry an attachment
			// array for pos to index.
			userFeedAttachs = JSON.parseArray(familyUserFeed.getUserFeedAttach(),
					AllUserFeedAttach.class);
		// Options for header avatars: the same placeholder covers loading, empty URI and failure,
		// and RGB_565 uses two bytes per pixel instead of four.
		optionsB = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s) // 设置在下载过程中图片显示
				.showImageForEmptyUri(R.drawable.img_header_s) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_header_s) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				// 设置图片在下载前是否重置，复位
				.build();
		WindowManager wm = (WindowManager) pictureActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, later reduced by a dp margin to set the wrap width of the label
		// and praise rows.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_photodetailmenu,
				container, false);
		imageView_header = (ImageView) view
				.findViewById(R.id.imageView_header);
		textView_menu_name = (TextView) view
				.findViewById(R.id.textView_menu_name);
		textView_menu_date = (TextView) view
				.findViewById(R.id.textView_menu_date);
		img_menuphotodetail_label = (ImageView) view
				.findViewById(R.id.img_menuphotodetail_label);
		layout_labels_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_labels_menuphotodetail);
		layout_headers_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_headers_menuphotodetail);
		layout_menuphotodetail_comment = (LinearLayout) view
				.findViewById(R.id.layout_menuphotodetail_comment);
		layout_menuphotodetail_label = (RelativeLayout) view
				.findViewById(R.id.layout_menuphotodetail_label);
		 imageView1=(ImageView) view.findViewById(R.id.imageView1);
		textView_photodetailmenufragment_tag = (TextView) view
				.findViewById(R.id.textView_photodetailmenufragment_tag);
		 family_recording_time = (TextView) view.findViewById(R.id.family_recording_time);
		 family_message_bg = (RelativeLayout) view
					.findViewById(R.id.family_message_bg);
		 layout_yuyin = (RelativeLayout) view
					.findViewById(R.id.layout_yuyin);
			image_yuyinlayout_write = (ImageView) view
					.findViewById(R.id.image_yuyinlayout_write);
		layout_record = (RelativeLayout) view
				.findViewById(R.id.layout_record);
		img_recordlayout = (ImageView) view
				.findViewById(R.id.img_recordlayout);
		txt_recordlayout_remind = (TextView) view
				.findViewById(R.id.txt_recordlayout_remind);
		layout_txt = (LinearLayout) view.findViewById(R.id.layout_txt);
		imageView_txtlayout_yuyin = (ImageView) view
				.findViewById(R.id.imageView_txtlayout_yuyin);
		editText_txtlayout = (EditText) view
				.findViewById(R.id.editText_txtlayout);
		btn_txtlayout_send = (Button) view.findViewById(R.id.btn_txtlayout_send);
		 
		// Alpha 100 of 255 makes the recording overlay background about 39 percent opaque.
		family_message_bg.getBackground().setAlpha(100);
		 gv_chat_face=(GridView) view.findViewById(R.id.gv_popinput_face);
		 imageView_chat_face = (ImageButton) view.findViewById(R.id.imageView_chat_face);
		 family_message_bg.getBackground().setAlpha(100);
		 // Fills smiles and the emoji grid; the grid's item click handler below reads smiles, so
		 // this must run first.
		 initGridView();
			imageView_chat_face.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHideInputface();
				}
			});
		 // Enables and recolours the send button whenever the text becomes non-empty, and disables
		 // it again when it is cleared.
		 editText_txtlayout.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s == null || s.length() == 0) {
						btn_txtlayout_send.setClickable(false);
						btn_txtlayout_send.setTextColor(Color.parseColor("#f5f5f5"));
						btn_txtlayout_send.setBackgroundResource(R.drawable.re_click_c);
					} else {
						btn_txtlayout_send.setClickable(true);
						btn_txtlayout_send.setTextColor(Color.parseColor("#ffffff"));
						btn_txtlayout_send.setBackgroundResource(R.drawable.btn_send);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Tapping or focusing the text box brings up the keyboard and hides the emoji grid so
			// the two never show together.
			editText_txtlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.showSoftInput(editText_txtlayout, 0);
					hideFace();
				}
			});
			editText_txtlayout.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						imm.showSoftInput(editText_txtlayout, 0);
						hideFace();
					}
				}
			});
			gv_chat_face.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// Grid position indexes smiles directly, so the grid's order must match the
					// parsed list.
					Smile s = smiles.get(position);
					int cursor = editText_txtlayout.getSelectionStart();
					try {
						// The drawable id is found by reflection using the smile's name as a field
						// of R.drawable; an unknown name throws and nothing is inserted.
						Field f = R.drawable.class.getDeclaredField(s.getName());
						   int j = f.getInt(R.drawable.class);  
						 Drawable d = getResources().getDrawable(j);

						// 22 dp converted to pixels for the current density, used as both width
						// and height of the inline image.
						int image_size = DensityUtil.dip2px(getActivity(), 22);
						d.setBounds(0, 0, image_size, image_size);// 这里设置图片的大小
						String str=null ;
						// Builds a three-digit code from the 1-based position: position 4 gives
						// [f:005], position 11 gives [f:012], position 120 gives [f:121].
						if (position + 1<10) {
						 str = "[f:00" + (position + 1) + "]";	
						}else if (position + 1<100){
							str = "[f:0" + (position + 1) + "]";
						}else {
							str = "[f:" + (position + 1) + "]";
						}
						
						SpannableString spannable = new SpannableString(str);
						// The ImageSpan covers the whole code text, so the field shows the picture
						// while getText() still returns the bracketed code that is sent.
						ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
						spannable.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						editText_txtlayout.getText().insert(cursor, spannable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Switches the panel from voice mode to text mode and forces the keyboard open.
			image_yuyinlayout_write.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layout_yuyin.setVisibility(View.GONE);
					layout_record.setVisibility(View.GONE);
					layout_txt.setVisibility(View.VISIBLE);
					imm.showSoftInput(editText_txtlayout, InputMethodManager.SHOW_FORCED);
				}
			});

			// Switches back to voice mode; the keyboard is hidden first, using the edit field's
			// window token.
			imageView_txtlayout_yuyin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0);
					layout_yuyin.setVisibility(View.VISIBLE);
					layout_record.setVisibility(View.VISIBLE);
					layout_txt.setVisibility(View.GONE);
				}
			});
		 // Send handler: empty input only shows a toast; otherwise it posts a reply when
		 // comment_to is set, or a top-level comment on this attachment.
		 btn_txtlayout_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(editText_txtlayout.getText().toString())) {
						Toast.makeText(pictureActivity, "请输入后评论！",
								Toast.LENGTH_SHORT).show();
					}else {
						//评论
						//添加评论
						if (comment_to) {
					   	//对某人评论
							String string=String.valueOf(userComments.get(currentComm).getCommentId());
							comment_to = false;
					   	addComment(editText_txtlayout.getText().toString(),
					   			string,
					   			familyUserFeed.getUserId()+"",
					   			userComments.get(currentComm).getUserId()+"");
						}else {
							//对自己朋友圈评论
							String string=editText_txtlayout.getText().toString();
							TextView tvname=new TextView(pictureActivity);
							tvname.setTextSize(16);
							if (familyUserFeed.getUserComment().length()==0) {
								userComments=new ArrayList<UserComment>();
							}else {
								userComments = JSON.parseArray(familyUserFeed.getUserComment(),
										UserComment.class);
							}
							             // Formats into a TextView that is never attached to a
							             // layout, so the call has no visible effect.
							             setLinkComment(setting.getLoginInfo().getNickName(), string,tvname);
						             
								         // The five-argument overload records nothing locally when
								         // it succeeds, so the JSON record, count bump and row are
								         // all added here at once, before the server answers.
								         addComment(string,
								        		 familyUserFeed.getFeedId()+"",
										userFeedAttachs.get(pos).getAttachId()+"",
										familyUserFeed.getUserId()+"","0");
									UserComment userComment=new UserComment();
									JSONArray jsonArray = new JSONArray(); 
									if (familyUserFeed.getUserComment().length()!=0) {
										 jsonArray = JSONArray.parseArray(familyUserFeed
												.getUserComment());
									}
								JSONObject json = new JSONObject();
								   json.put("userId", setting.getLoginInfo().getId()+"");
								   json.put("nickname", setting.getLoginInfo().getNickName());
								   json.put("commentDetail", string);
								   json.put("commentedId", "0");
								   json.put("resourceUrl", "");
								   json.put("photo", setting.getLoginInfo().getPhoto());
								   json.put("attachId", userFeedAttachs.get(pos).getAttachId()+"");
								   // commentId stays empty in this local record because no id has
								   // come back from the server yet.
								   json.put("commentId", "");
								   json.put("resourceType", "");
								   json.put("feedId", familyUserFeed.getFeedId());
								   json.put("resourceId", "0");
								   json.put("voiceduration", "0");
								   json.put("deleteFlag", "0");
								   json.put("commentType", "1");
								   json.put("resType", "2");
								   json.put("addTime", ""+System.currentTimeMillis());
								   jsonArray.add(json);
								   familyUserFeed.setUserComment(jsonArray.toJSONString());
								   // Appends a blank UserComment so userComments grows by one, as
								   // the JSON array just did.
								   userComments.add(userComment);
								   // Bumps the attachment's comment count, then serialises the
								   // whole attachment list back into the feed so the count is
								   // kept.
								   userFeedAttachs.get(pos).setCommentCount(userFeedAttachs.get(pos).getCommentCount()+1);
								   userFeedAttachs.get(pos).getCommentCount();
								   //更新朋友信息记录
								   userFeedAttachs.set(pos, userFeedAttachs.get(pos));
								   String str = JSON.toJSONString(userFeedAttachs);
			  					   familyUserFeed.setUserFeedAttach(str);
			  					  //刷新当前界面的评论
			  					 LinearLayout layout = (LinearLayout) pictureActivity.getLayoutInflater()
			  								.inflate(R.layout.layout_comment, null);
			  					TextView tvs=(TextView) layout.findViewById(R.id.textView_layout_nameinfo);
			  					setLinkComment(setting.getLoginInfo().getNickName(), string, tvs);
			  			        layout_menuphotodetail_comment.addView(layout);
			  					//隐藏输入框
			  					imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0);
						}
					}
				}
			});
		// Hold-to-talk: ACTION_DOWN starts recording, a clock and an animation; ACTION_UP or
		// ACTION_CANCEL stops them and uploads clips of at least one second.
		img_recordlayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ago = 0;
						now = 0;
						ago=System.currentTimeMillis();
						// Any timer or task left from an earlier press is cancelled so only one
						// clock ticks.
						if (timer != null) {
							timer.cancel();
							timer=null;
						}
						if (mTimerTask != null) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
						// stop() runs before start() so polling from a previous recording is
						// removed and the recorder is stopped before a new file is begun.
						stop();//说话之前确保资源是已释放状态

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
						// The file is named by the second of the press, so two presses within one
						// second produce the same name.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
						String time1=sdf.format(System.currentTimeMillis());
					 amrfileName=time1+".amr";
					start(amrfileName);
						timer = new Timer();
						// The task runs on the Timer's own thread, so it only posts a message;
						// TimeHandler does the view update on its thread.
						mTimerTask = new TimerTask() {

							@Override
							public void run() {

								Message message = new Message();
								message.what = 1;
								TimeHandler.sendMessage(message);
							}
						};
						// First tick after one second, then every second; each tick adds one to
						// recLen, so the clock reads 00:01, 00:02 and so on.
						timer.schedule(mTimerTask, 1000, 1000);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						now = System.currentTimeMillis();
						long time = now - ago;
						// Integer division drops the fraction: a 950 ms press gives 0 and skips
						// the upload, and a 2500 ms press gives 2.
						final String duration=time / 1000 + "";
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
						// The recorder is stopped before the upload reads the file at the same
						// path.
						stop();
						if (Integer.valueOf(duration)!=0) {
							// 录音上传
							UploadFileUtil.UploadFile(
									ImageFactoryUtil.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ amrfileName,
									new IUploadFileCallBack() {
										@Override
										public void uploadFileCallBack(
												String result) {

											// The upload result is either the literal failed or
											// the server path of the clip, which becomes the
											// comment's resourceUrl.
											amrfileURL = result;
											if (amrfileURL.equals("failed")) {
												System.out.println();
												// The toast goes through runOnUiThread so it is
												// shown on the main thread whichever thread delivers
												// the callback.
												pictureActivity.runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(pictureActivity, "评论失败",
																Toast.LENGTH_SHORT).show();
													}
												});
											} else {
												//判断是否给某人评论啦
												if (comment_to) {
													comment_to = false;
													
												// Voice reply: arguments are feed id, the target
												// comment's id, attachment id, resource id, clip
												// path, seconds, feed owner and target author.
												addComment(
								    familyUserFeed.getFeedId()+"",
								    userComments.get(currentComm).getCommentId()+"",
									userFeedAttachs.get(pos).getAttachId()+"", "1",
									amrfileURL, duration, familyUserFeed.getUserId()+"",
									userComments.get(currentComm).getUserId()+"");
												}else {
												// Top-level voice comment through the
												// seventeen-argument overload: commentId 1, own user
												// id, feed, commentedId 0, attachment, resType 2,
												// addTime 1, commentType 2, deleteFlag 1, resourceId
												// 1, type S, path, seconds, empty text, resourceFlag
												// 1, feed owner, 0.
												addComment("1", setting.getLoginInfo().getId()+"",
														familyUserFeed.getFeedId()+"", "0", userFeedAttachs.get(pos).getAttachId()+"","2", "1", "2","1", "1", "S",
														amrfileURL, duration
														, "",  "1",
														familyUserFeed.getUserId()+"", "0");
												}
											}
										}
									});
						}
						// ACTION_DOWN only resets the label text, so this reset is what makes the
						// next recording's first tick show 00:01.
						recLen = 0;
					}
					// Consuming every event keeps the ACTION_UP and ACTION_CANCEL of this gesture
					// coming to this listener.
					return true;
				}
			});
		setAllInfo();
		return view;
	}

	/**
	 * 显示或隐藏图标按钮页
	 * 
	 */
	private void showOrHideInputface() {
		// A null tag means the emoji grid is hidden; showFace sets the tag and hideFace clears it,
		// so it toggles between the grid and the keyboard.
		if (imageView_chat_face.getTag() == null) {
			imm.hideSoftInputFromWindow(imageView_chat_face.getWindowToken(), 0);
			try {
				// Sleeps on the calling thread for 80 ms so the keyboard can start closing before
				// the grid is made visible.
				Thread.sleep(80);// 等待软键盘收起后再显示表情页
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showFace();
		} else {
			imm.showSoftInput(editText_txtlayout, 0);
			hideFace();
		}
	}

	/**
	 * 显示出图标按钮页
	 */
	private void showFace() {
		imageView_chat_face.setTag(1);
		gv_chat_face.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏图标按钮页
	 */
	private void hideFace() {
		imageView_chat_face.setTag(null);
		gv_chat_face.setVisibility(View.GONE);
	}

	/**
	 * 初始化表情
	 */
	private void initGridView() {
		// Any failure, such as a missing asset, unreadable XML or too few entries, is printed and
		// leaves the grid without an adapter.
		try {
			InputStream inputStream = getResources().getAssets().open(
					"brow.xml");
			smiles = ParserBrowXml.getInfo(inputStream);
			addexpression(context, smiles, gv_chat_face);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the emoji grid from the first 27 entries; fewer entries, or a name with no matching
	 * R.drawable field, throws to the caller.
	 */
	public void addexpression(Context context, List<Smile> smiles, GridView grid)
			throws Exception {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 27; i++) {
			Smile s = smiles.get(i);
			// Null entries are skipped, so the grid can hold fewer than 27 images.
			if (s != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				Field f = R.drawable.class.getDeclaredField(s.getName());  
				   int j = f.getInt(R.drawable.class);  
				// SimpleAdapter binds the int under ItemImage to the iv_brow ImageView as an image
				// resource.
				map.put("ItemImage", j);
				lstImageItem.add(map);
			}
		}
		SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem,
				R.layout.brow_item, new String[] { "ItemImage" },
				new int[] { R.id.iv_brow });
		// gridview选中项背景透明
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setAdapter(saImageItems);
	}
	
	
	/**
	 * Begins recording under the given name and schedules the first amplitude poll POLL_INTERVAL
	 * ms later.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Called before every new recording as well as on release, so it clears both pending runnables
	 * before stopping the meter.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	/**
	 * Resolves a comment's stored file name inside the voice directory, returning null if its
	 * canonical path leaves that directory or cannot be resolved.
	 */
	private static File voiceFile(String name) {
		File base = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/");
		File f = new File(base, name);
		try {
			// The trailing separator makes the prefix check exact: name a.amr passes, while
			// ../file2/a.amr resolves to a sibling that starts with the base name but not the base
			// path plus separator, so it is rejected.
			String basePath = base.getCanonicalPath() + File.separator;
			if (f.getCanonicalPath().startsWith(basePath)) {
				return f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	

	@Override
	public void onStop() {
		super.onStop();

		// Only a player that is still playing is stopped and released when the fragment stops.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Fills every view from familyUserFeed; onCreateView calls it last, once all views are bound.
	 */
	public void setAllInfo() {
		// Avatar URL is the prefix, the photo path, then a width from Setting.person_value_m and
		// fileType=image.
		imageLoader.displayImage(head+familyUserFeed.getPhoto()+"&width="
					+ Setting.person_value_m+"&fileType=image", imageView_header, optionsB);
		final int userId_publish = familyUserFeed.getUserId();
		imageView_header.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Tapping the avatar opens the friend profile with the poster's id, or the own
					// profile when the poster is the logged-in user.
					if (userId_publish != setting.getLoginInfo().getId()) {
						intent.setClass(pictureActivity, FriendInfoActivity.class);
						intent.putExtra("userId", userId_publish);
					} else {
						intent.setClass(pictureActivity, PersonInfoActivity.class);
					}
					startActivity(intent);
				}
			});
		textView_menu_name.setText(familyUserFeed.getNickname());
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The current time in the same text format is passed with the post's addTime to
		// PhotoDetailMenuFragment.getTimes, whose result is shown as the date.
		String date = sDateFormat.format(new Date());

		String addTime=PhotoDetailMenuFragment.getTimes(date, familyUserFeed.getAddTime());
		textView_menu_date.setText(addTime);
		String feed_str = familyUserFeed
				.getContent();
		// The post text goes through CommonUtils.setExpression with the target TextView, which is
		// given the raw content including any emoji codes.
		CommonUtils.setExpression(pictureActivity, feed_str, textView_photodetailmenufragment_tag);
		 // An empty label string hides the label row; otherwise the row is cleared and one chip
		 // per label is inflated into it.
		 if (familyUserFeed.getFeedLabel().length()==0) {
				feedLabels=null;
				layout_menuphotodetail_label.setVisibility(View.GONE);
			}else {
				feedLabels = JSON.parseArray(familyUserFeed.getFeedLabel(),
						FeedLabel.class);
				layout_menuphotodetail_label.setVisibility(View.VISIBLE);
				layout_labels_menuphotodetail.removeAllViews();
				// The wrap layout is told its usable width, screen width minus 40 dp, so chips
				// flow onto new lines.
				layout_labels_menuphotodetail.setLayoutWidth(screenWidth-DensityUtil.dip2px(pictureActivity, 40));
				for (int i = 0; i < feedLabels.size(); i++) {

					String tag = feedLabels.get(i).getLabelName();
					TextView textView = (TextView) pictureActivity.getLayoutInflater()
							.inflate(R.layout.txt_label, layout_labels_menuphotodetail, false);
					textView.setText(tag);
					layout_labels_menuphotodetail.addView(textView);
				}
				
			}
			 // An empty praise string hides the avatar row; otherwise it is cleared and refilled.
			 if (familyUserFeed.getFeedPraise().length()==0) {
					feedPraises=null;
					layout_headers_menuphotodetail.setVisibility(View.GONE);
				}else {
					feedPraises = JSON.parseArray(familyUserFeed.getFeedPraise(),
							FeedPraise.class);
					layout_headers_menuphotodetail.setVisibility(View.VISIBLE);
					layout_headers_menuphotodetail.removeAllViews();
					layout_headers_menuphotodetail.setLayoutWidth(screenWidth-DensityUtil.dip2px(pictureActivity, 20));
				for (int i = 0; i < feedPraises.size(); i++) {

					// Only praises for this attachment get an avatar; if none match, the row is
					// visible but empty.
					if (userFeedAttachs.get(pos).getAttachId()==feedPraises.get(i)
							.getAttachId()) {
						ImageView imageView = (ImageView) pictureActivity.getLayoutInflater()
							.inflate(R.layout.img_header, layout_headers_menuphotodetail, false);
						imageLoader.displayImage(head+feedPraises.get(i).getPhoto()+"&width="
								+ Setting.person_value_s+"&fileType=image", imageView, optionsB);
						final int userId_photo = feedPraises.get(i).getUserId();
						imageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent();
								if (userId_photo != setting.getLoginInfo().getId()) {
									intent.setClass(pictureActivity, FriendInfoActivity.class);
									intent.putExtra("userId", userId_photo);
								} else {
									intent.setClass(pictureActivity, PersonInfoActivity.class);
								}
								startActivity(intent);
							
							}
						});
						layout_headers_menuphotodetail.addView(imageView);	
					}
				}
			}
             // With no comments, userComments becomes null and the comment container is left as it
             // was.
             if (familyUserFeed.getUserComment().length()==0) {
            	 userComments = null;
				}else {
					userComments = JSON.parseArray(familyUserFeed.getUserComment(),
							UserComment.class);
					layout_menuphotodetail_comment.setVisibility(View.VISIBLE);
					 // The container is emptied before rebuilding, so calling this method again
					 // does not duplicate rows.
					 layout_menuphotodetail_comment.removeAllViews();
					 layout_menuphotodetail_comment.removeAllViewsInLayout();
	// userComments keeps comments for every attachment; only those whose attachId matches this one
	// get a row, and i stays an index into the full list.
	int attchId=userFeedAttachs.get(pos).getAttachId();
	
				for (int i = 0; i < userComments.size(); i++) {
					
					int userAttId=userComments.get(i).getAttachId();
					if (attchId== userAttId) {
						final LinearLayout layoutComment=(LinearLayout) pictureActivity.getLayoutInflater()
								.inflate(R.layout.layout_comment, null);
						TextView tvname=(TextView) layoutComment.findViewById(R.id.textView_layout_nameinfo);
						final ImageView img = (ImageView) layoutComment.findViewById(R.id.imageView_layout_amr);
						final RelativeLayout layout_yuyins = (RelativeLayout) layoutComment.findViewById(R.id.layout_amr);
						TextView voice_time = (TextView) layoutComment.findViewById(R.id.voice_duration);
						String nickName=userComments.get(i).getNickname();
						final String resUrl=userComments.get(i).getResourceUrl();
						String commentDetail=userComments.get(i).getCommentDetail();
						// A non-zero commentedId marks a reply; the target's nickname is the first
						// comment in the full list with that id, or empty if none is found.
						if (userComments.get(i).getCommentedId()!=0) {
							    int commentedID=userComments.get(i).getCommentedId();
							    String toName = "";
								for (int j = 0; j <  userComments.size(); j++) {
									if (userComments.get(j).getCommentId()== commentedID) {
										toName= userComments.get(j).getNickname();
										break;
									}
								}
								// A comment with a clip path and no text is a voice comment, so
								// its bubble and duration label are shown.
								if (!TextUtils.isEmpty(resUrl)&&TextUtils.isEmpty(commentDetail)) {
									layout_yuyins.setVisibility(View.VISIBLE);
									ViewGroup.LayoutParams layout_time=layout_yuyins.getLayoutParams();
									int length = userComments.get(i).getVoiceduration();
									// Bubble width in pixels from seconds: 1 to 5 gives 120, 6 to
									// 9 gives 135, and 0 or 10 and above give 150.
									if (length<=5&&length>0) {
										layout_time.width=120;
									}else if (length>5&&length<10) {
										layout_time.width=135;
									}else {
										layout_time.width=150;
									}
									layout_yuyins.setLayoutParams(layout_time);
									voice_time.setVisibility(View.VISIBLE);
									// Seconds are shown followed by two single quotes, so 7
									// becomes 7''.
									voice_time.setText(userComments.get(i).getVoiceduration()+"''");
									
								}
						     setLinkComment(nickName, toName, commentDetail,tvname);
							}else {
								// Same voice-bubble sizing as in the reply branch, for a top-level
								// comment.
								if (!TextUtils.isEmpty(resUrl)&&TextUtils.isEmpty(commentDetail)) {
									layout_yuyins.setVisibility(View.VISIBLE);
									ViewGroup.LayoutParams layout_time=layout_yuyins.getLayoutParams();
									int length = userComments.get(i).getVoiceduration();
									if (length<=5&&length>0) {
										layout_time.width=120;
									}else if (length>5&&length<10) {
										layout_time.width=135;
									}else {
										layout_time.width=150;
									}
									layout_yuyins.setLayoutParams(layout_time);
									voice_time.setVisibility(View.VISIBLE);
									voice_time.setText(userComments.get(i).getVoiceduration()+"''");
									
								}
							setLinkComment(nickName,  commentDetail,tvname);
							
						}
						// Toggles playback: with no player it starts this row's clip, and with any
						// player active it stops that player instead.
						layout_yuyins.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (player==null) {
									// 本地文件
									File f = voiceFile(resUrl);
									if (f == null) {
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
									// Every visible voice icon in the container is reset to the
									// static image before this row's animation is set, so only the
									// playing row animates.
									for (int i = 0; i < layout_menuphotodetail_comment
											.getChildCount(); i++) {

										ImageView tp = (ImageView) (((LinearLayout) layout_menuphotodetail_comment
												.getChildAt(i)).findViewById(R.id.imageView_layout_amr));
										if (tp.getVisibility() == View.VISIBLE) {
											tp.setImageResource(R.drawable.voice);
										}
									}

									img.setImageResource(R.anim.voice_animation);
									animationDrawable = (AnimationDrawable) img.getDrawable();

									player = new MediaPlayer();
									// On completion the row's icon and animation are reset, the
									// player is released and nulled, and the container tag goes to
									// -1.
									player.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {

											img.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
									layout_menuphotodetail_comment.setTag(-1);

										}
									});

									// A clip already on disk is played directly; otherwise it is
									// downloaded to the same path and played when the download
									// succeeds.
									if (f.exists()) {
										try {
											player.setDataSource(f.getAbsolutePath());
											player.prepare();
											player.start();
											// The container's tag holds the child index of the row
											// now playing.
											layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layoutComment));
											animationDrawable.start();
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {

										// 下载
										http.download(head + resUrl,
												ImageFactoryUtil.getSDCardPath()
														+ "/norvolor/MicroMsg/voice/file/" + resUrl,
												true, false, new RequestCallBack<File>() {

													@Override
													public void onStart() {

													}

													@Override
													public void onLoading(long total,
															long current, boolean isUploading) {

													}

													@Override
													public void onSuccess(ResponseInfo<File> responseInfo) {

														try {
															player.setDataSource(responseInfo.result
																	.getAbsolutePath());
															player.prepare();
															player.start();
												layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layoutComment));

															animationDrawable.start();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													// On download failure the player built for this
													// click is released so the next tap starts fresh.
													@Override
													public void onFailure(
															HttpException error, String msg) {
														if (player != null) {
															player.release();
															player = null;
														}
													}
												});
									}

								} else {

									// This stops whichever clip is playing and resets this row's
									// icon to the static image.
									try {
										player.stop();
										player.reset();
										player.release();
										player = null;
										img.setImageResource(R.drawable.voice);

									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}
							}
						});
						// Captured so the send and upload paths can look the tapped comment up in
						// the full userComments list.
						final int commentIndex = i;
						layoutComment.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int indexs = layout_menuphotodetail_comment
										.indexOfChild(layoutComment);
								currentComm = commentIndex;
								comment_to = true;
								// The record button's tag holds the row's position among the
								// container's children.
								img_recordlayout.setTag(indexs);
							}
						});
					layout_menuphotodetail_comment.addView(layoutComment);
					}
				}
				
				}
			
	}

	// 添加评论音频
	public void addComment(final String feedId, final String commentId,
			final String attachId, String resourceId, final String resourceUrl,
			final String voiceduration, String newUserId1, String newUserId2) {

		// Voice reply overload: sends resType 2, commentType 2, resourceType S and resourceFlag 1
		// with the clip path and seconds; commentId must be numeric, as it is parsed below.
		String uploadHost = Setting.BASE_URL + "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", "2");
		params.addQueryStringParameter("commentType", "2");
		params.addQueryStringParameter("deleteFlag", "0");
		params.addQueryStringParameter("resourceId", resourceId);
		params.addQueryStringParameter("resourceType", "S");
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", "1");
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);
		 for (int i = 0; i <userComments.size(); i++) {
			 if (Integer.parseInt(commentId)==userComments.get(i).getCommentId()) {
				 userComments.get(i).getNickname();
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

					// Runs only after the server accepts the comment; the response body is stored
					// as the new comment's id.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0); 
						editText_txtlayout.setText("");
                     new UserComment();
                     JSONArray jsonArray = new JSONArray(); 
						// The new record is appended to the feed's existing comment array, or to a
						// new array when the string is empty.
						if (familyUserFeed.getUserComment().length()!=0) {
							 jsonArray = JSONArray.parseArray(familyUserFeed
									.getUserComment());
						}
						JSONObject json = new JSONObject();
						   json.put("userId", setting.getLoginInfo().getId()+"");
						   json.put("nickname", setting.getLoginInfo().getNickName());
						   json.put("commentDetail", "");
						   json.put("commentedId", commentId);
						   json.put("resourceUrl", resourceUrl);
						   json.put("photo", setting.getLoginInfo().getPhoto());
						   json.put("attachId", attachId);
						   json.put("commentId",responseInfo.result );
						   json.put("resourceType", "S");
						   json.put("feedId", feedId);
						   json.put("resourceId", "");
						   json.put("voiceduration", voiceduration);
						   json.put("deleteFlag", "0");
						   json.put("commentType", "2");
						   json.put("resType", "2");
						   json.put("addTime", System.currentTimeMillis()+"");
						   jsonArray.add(json);
						   familyUserFeed.setUserComment(jsonArray.toJSONString());
						   // Bumps this attachment's comment count and writes the attachment list
						   // back into the feed so the count is kept.
						   userFeedAttachs.get(pos).setCommentCount(userFeedAttachs.get(pos).getCommentCount()+1);
						   userFeedAttachs.get(pos).getCommentCount();
						   //更新朋友信息记录
						   userFeedAttachs.set(pos, userFeedAttachs.get(pos));
						   String str = JSON.toJSONString(userFeedAttachs);
	  					  familyUserFeed.setUserFeedAttach(str);
	  					  //刷新当前界面的评论
	  					    final LinearLayout layout = (LinearLayout) pictureActivity.getLayoutInflater()
	  								.inflate(R.layout.layout_comment, null);
	  					    TextView tvname=(TextView) layout.findViewById(R.id.textView_layout_nameinfo);
						 final ImageView img = (ImageView) layout.findViewById(R.id.imageView_layout_amr);
						final  RelativeLayout layout_yuyins = (RelativeLayout) layout.findViewById(R.id.layout_amr);
					 TextView voice_time = (TextView) layout.findViewById(R.id.voice_duration);
					 // The reply target's name is the first comment in userComments with the
					 // replied-to id, or empty when none matches.
					 int commentedID=Integer.parseInt(commentId);
					 String toNameS = "";
					 for (int j = 0; j <  userComments.size(); j++) {
						 if (userComments.get(j).getCommentId()== commentedID) {
							 toNameS= userComments.get(j).getNickname();
							 break;
						}
			     }
					
						layout_yuyins.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams layout_time=layout_yuyins.getLayoutParams();
						int length = Integer.parseInt(voiceduration);
						// Here 10 seconds still gets 135; the ranges are 1 to 5 for 120, 6 to 10
						// for 135, and anything else 150.
						if (length<=5&&length>0) {
							layout_time.width=120;
						}else if (length>5&&length<=10) {
							layout_time.width=135;
						}else {
							layout_time.width=150;
						}
						layout_yuyins.setLayoutParams(layout_time);
						voice_time.setVisibility(View.VISIBLE);
						voice_time.setText(voiceduration+"''");
	  					// Empty content leaves the line as the own nickname, the reply word and
	  					// the target name.
	  					setLinkComment(setting.getLoginInfo().getNickName(), toNameS,"",tvname);
						
						// Unlike rows built in setAllInfo, this handler always restarts playback
						// rather than toggling it off.
						layout_yuyins.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 本地文件
								File f = voiceFile(resourceUrl);
								if (f == null) {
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

									ImageView tp = (ImageView)(((LinearLayout) layout_menuphotodetail_comment
											.getChildAt(i)).findViewById(R.id.imageView_layout_amr));
									if (tp.getVisibility() == View.VISIBLE) {
										tp.setImageResource(R.drawable.voice);
									}
								}

								img.setImageResource(R.anim.voice_animation);
								animationDrawable = (AnimationDrawable) img
										.getDrawable();

								player = new MediaPlayer();
								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {

										img.setImageResource(R.drawable.voice);
										animationDrawable.stop();
										player.stop();
										player.reset();
										player.release();
										player = null;
										layout_menuphotodetail_comment.setTag(-1);

									}
								});

								if (f.exists()) {
									try {
										player.setDataSource(f
												.getAbsolutePath());
										player.prepare();
										player.start();
										layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layout));
										animationDrawable.start();
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {

									// 下载
									http.download(head + resourceUrl,
											ImageFactoryUtil.getSDCardPath()
													+ "/norvolor/MicroMsg/voice/file/" + resourceUrl,
											true, false,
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
														player.setDataSource(responseInfo.result
																.getAbsolutePath());
														player.prepare();
														player.start();
													layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layout));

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
													if (player != null) {
														player.release();
														player = null;
													}
												}
											});
								}
							}
						});
						// This listener is set on the whole container, so currentComm receives the
						// new row's position among the container's children.
						layout_menuphotodetail_comment.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										int indexs =layout_menuphotodetail_comment
												.indexOfChild(layout);
										currentComm = indexs;
										comment_to = true;
										img_recordlayout.setTag(indexs);
									}
								});
					 layout_menuphotodetail_comment.addView(layout);
					 // getActivity() is null once the fragment is detached, so the activity
					 // refresh is skipped then.
					 if (getActivity() != null) {
						 ((PictureActivity) getActivity()).updateData();
					 }

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(pictureActivity, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	//添加文本评论
 public void addComment(final String commentDetail, 
			final String commentedId, String newUserId1,String newUserId2) {
		// Text reply overload: feed and attachment ids come from the attachment at pos, and the
		// text goes in the request body as commentDetail rather than in the query string.
		String uploadHost = Setting.BASE_URL + "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+ "");
		params.addQueryStringParameter("feedId", userFeedAttachs.get(pos).getFeedId()+ "");
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", userFeedAttachs.get(pos).getAttachId()+"");
		params.addQueryStringParameter("resType", "1");
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "0");
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId", "1");
		params.addQueryStringParameter("resourceFlag","0");
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);
		 // Finds the replied-to nickname; there is no break, so if several comments share the id
		 // the last one wins, and a non-numeric commentedId throws here.
		 String toname="";
		 for (int i = 0; i <userComments.size(); i++) {
			 if (Integer.parseInt(commentedId)==userComments.get(i).getCommentId()) {
				 toname=userComments.get(i).getNickname();
			}
		}
		 final String toName=toname;
		
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					// On success the record stores the server's comment id and the row shows the
					// own name, the reply word, the target name and the text.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0); 
						editText_txtlayout.setText("");
                     new UserComment();
                     JSONArray jsonArray = new JSONArray(); 
						if (familyUserFeed.getUserComment().length()!=0) {
							 jsonArray = JSONArray.parseArray(familyUserFeed
									.getUserComment());
						}
						JSONObject json = new JSONObject();
						   json.put("userId", setting.getLoginInfo().getId()+"");
						   json.put("nickname", setting.getLoginInfo().getNickName());
						   json.put("commentDetail", commentDetail);
						   json.put("commentedId", commentedId);
						   json.put("resourceUrl", "");
						   json.put("photo", setting.getLoginInfo().getPhoto());
						   json.put("attachId", userFeedAttachs.get(pos).getAttachId()+"");
						   json.put("commentId",responseInfo.result);
						   json.put("resourceType", "");
						   json.put("feedId", userFeedAttachs.get(pos).getFeedId());
						   json.put("resourceId", "0");
						   json.put("voiceduration", "0");
						   json.put("deleteFlag", "0");
						   json.put("commentType", "1");
						   json.put("resType", "2");
						   json.put("addTime", ""+System.currentTimeMillis());
						   jsonArray.add(json);
						   familyUserFeed.setUserComment(jsonArray.toJSONString());
						   // Same count bump and attachment write-back as the other success
						   // handlers.
						   userFeedAttachs.get(pos).setCommentCount(userFeedAttachs.get(pos).getCommentCount()+1);
						   userFeedAttachs.get(pos).getCommentCount();
						   //更新朋友信息记录
						   userFeedAttachs.set(pos, userFeedAttachs.get(pos));
						   String str = JSON.toJSONString(userFeedAttachs);
	  					   familyUserFeed.setUserFeedAttach(str);
	  					  //刷新当前界面的评论
	  					 LinearLayout layout = (LinearLayout) pictureActivity.getLayoutInflater()
	  								.inflate(R.layout.layout_comment, null);
	  					TextView tvs=(TextView) layout.findViewById(R.id.textView_layout_nameinfo);
	  					setLinkComment(setting.getLoginInfo().getNickName(),toName, commentDetail, tvs);
	  			        layout_menuphotodetail_comment.addView(layout);
	  					if (getActivity() != null) {
	  						((PictureActivity) getActivity()).updateData();
	  					}
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(pictureActivity, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	
	}
	
	//对某人进行评论
	public void setLinkComment(final String name1,final String name2,final String content,TextView textView) {
		
		
		// Both names and the content are HTML-escaped, so a nickname containing angle brackets is
		// shown literally; String.valueOf turns a null into the text null.
		String  fromLink= "<a  style=\"text-decoration:none;}\" href='d'>"+TextUtils.htmlEncode(String.valueOf(name1))+"</a>";
		String  toLink= "<a style=\"text-decoration:none;\" href='x'> "+TextUtils.htmlEncode(String.valueOf(name2))+"</a>:";
		// With names Ann and Bo and content hi, the visible text is Ann, the reply word, a space,
		// Bo, a colon, then hi.
		textView.setText(Html.fromHtml(fromLink+"回复"+toLink+TextUtils.htmlEncode(String.valueOf(content))));
		// LinkMovementMethod is needed for the link spans to receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) textView.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class); 
		stylesBuilder = new SpannableStringBuilder(text); 
        // clearSpans removes every span from the copy; only the link ranges are then re-added as
        // TextViewURLSpan, keeping their original start and end.
        stylesBuilder.clearSpans(); 
        for(URLSpan url : urlspan)   
        {   
            TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());   
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);     
        }
        textView.setText(stylesBuilder); 
		// The plain text, without spans, is handed to CommonUtils.setExpression together with the
		// view.
		CommonUtils.setExpression(context , textView.getText().toString(), textView);
		
			
	}
	/**
	 * Single-name form: the nickname as a link, a colon, then the content; empty content, as used
	 * for voice rows, leaves just the name and colon.
	 */
	public void setLinkComment(final String name,final String content,TextView textView) {
		
		String  nameLink= "<a style=\"text-decoration:none;\" href='x'> "+TextUtils.htmlEncode(String.valueOf(name))+"</a>:";
		textView.setText(Html.fromHtml(nameLink+TextUtils.htmlEncode(String.valueOf(content))));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) textView.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class); 
		stylesBuilder = new SpannableStringBuilder(text); 
        stylesBuilder.clearSpans(); 
        for(URLSpan url : urlspan)   
        {   
            TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());   
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);     
        }
        textView.setText(stylesBuilder); 
		CommonUtils.setExpression(context , textView.getText().toString(), textView);	
	}
	
    /**
     * Replaces the URLSpans produced by Html.fromHtml so links are drawn in the given colour
     * without underline and keep their href in clickString.
     */
    private class TextViewURLSpan extends ClickableSpan {   
        
          
        private String clickString;   
          
        public TextViewURLSpan(String clickString) {   
            this.clickString = clickString;   
        }   
          
        @Override   
        public void updateDrawState(TextPaint ds) {   
            //对超链接的字体进行操作  
            ds.setColor(Color.parseColor("#83b6da"));
            //去除若有下划线  
            ds.setUnderlineText(false);   
        }   
          
        // 处理点击方法  
        @Override
        public void onClick(View widget){            
            if (clickString.equals("d")) {
            
            }
            else if (clickString.equals("x")) {
            
            }
        }   
    } 
    /**
     * Re-installs the send and record handlers, replacing those set in onCreateView: this send
     * handler always posts a top-level comment, and this record handler finishes only on ACTION_UP
     * and shows no toast when the upload fails.
     */
    public void popShowWindow() {
        btn_txtlayout_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String string=editText_txtlayout.getText().toString();
				if (string.equals("")) {
						Toast.makeText(pictureActivity, "输入不能为空...",
								Toast.LENGTH_SHORT).show();
				}else {
					
							TextView tvname=new TextView(pictureActivity);
							tvname.setTextSize(16);
							if (familyUserFeed.getUserComment().length()==0) {
								userComments=new ArrayList<UserComment>();
							}else {
								userComments = JSON.parseArray(familyUserFeed.getUserComment(),
										UserComment.class);
							}
							  setLinkComment(setting.getLoginInfo().getNickName(), string,tvname);
						        
								// As in the onCreateView handler, the JSON record, count bump and
								// row are added locally right after the request is sent.
								addComment(string,
								familyUserFeed.getFeedId()+"",
								userFeedAttachs.get(pos).getAttachId()+"",	
								familyUserFeed.getUserId()+"","0");
								UserComment userComment=new UserComment();
								JSONArray jsonArray = new JSONArray(); 
								if (familyUserFeed.getUserComment().length()!=0) {
									 jsonArray = JSONArray.parseArray(familyUserFeed
											.getUserComment());
								}
							JSONObject json = new JSONObject();
							   json.put("userId", setting.getLoginInfo().getId()+"");
							   json.put("nickname", setting.getLoginInfo().getNickName());
							   json.put("commentDetail", string);
							   json.put("commentedId", "0");
							   json.put("resourceUrl", "");
							   json.put("photo", setting.getLoginInfo().getPhoto());
							   json.put("attachId", userFeedAttachs.get(pos).getAttachId()+"");
							   json.put("commentId", "");
							   json.put("resourceType", "");
							   json.put("feedId", familyUserFeed.getFeedId());
							   json.put("resourceId", "0");
							   json.put("voiceduration", "0");
							   json.put("deleteFlag", "0");
							   json.put("commentType", "1");
							   json.put("resType", "2");
							   json.put("addTime", ""+System.currentTimeMillis());
							   jsonArray.add(json);
							   familyUserFeed.setUserComment(jsonArray.toJSONString());
							   userComments.add(userComment);
							   userFeedAttachs.get(pos).setCommentCount(userFeedAttachs.get(pos).getCommentCount()+1);
							   userFeedAttachs.get(pos).getCommentCount();
							   //更新朋友信息记录
							   userFeedAttachs.set(pos, userFeedAttachs.get(pos));
							   String str = JSON.toJSONString(userFeedAttachs);
		  					   familyUserFeed.setUserFeedAttach(str);
		  					  //刷新当前界面的评论
		  					 LinearLayout layout = (LinearLayout) pictureActivity.getLayoutInflater()
		  								.inflate(R.layout.layout_comment, null);
		  					TextView tvs=(TextView) layout.findViewById(R.id.textView_layout_nameinfo);
		  					setLinkComment(setting.getLoginInfo().getNickName(), string, tvs);
		  			        layout_menuphotodetail_comment.addView(layout);
		  					//隐藏输入框
		  			        imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0);
				}
				
			}
		});
 img_recordlayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ago = 0;
					now = 0;
					ago=System.currentTimeMillis();
					if (timer != null) {
						timer.cancel();
						timer=null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();//说话之前确保资源是已释放状态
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
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
					String time1=sdf.format(System.currentTimeMillis());
				amrfileName=time1+".amr";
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
					now = System.currentTimeMillis();
					long time = now - ago;
					final String duration=time / 1000 + "";
					family_message_bg.setVisibility(View.GONE);
			        family_recording_time.setVisibility(View.GONE);
					txt_recordlayout_remind.setText("按住  说话");
					animationDrawable_bg.stop();
					img_recordlayout.setImageResource(R.drawable.record1);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					stop();
					if (Integer.valueOf(duration)!=0) {
						// 录音上传
						UploadFileUtil.UploadFile(
								ImageFactoryUtil.getSDCardPath()
										+ "/norvolor/MicroMsg/voice/file/"
										+ amrfileName,
								new IUploadFileCallBack() {
									@Override
									public void uploadFileCallBack(
											String result) {

										amrfileURL = result;
										if (amrfileURL.equals("failed")) {
											System.out.println();
										} else {
											addComment("1", setting.getLoginInfo().getId()+"",
													familyUserFeed.getFeedId()+"", "0", userFeedAttachs.get(pos).getAttachId()+"","2", "1", "2","1", "1", "S",
													amrfileURL, duration
													, "",  "1",
													familyUserFeed.getUserId()+"", "0");
										}
									}
								});
					}
					recLen = 0;
				}
				return true;
			}
		});
    }
  //添加评论
	public void addComment(String commentDetail, String feedId,
			String attachId, String newUserId1, String newUserId2) {

		// Top-level text overload with fixed values: commentId 1, commentedId 0, resType 2,
		// addTime 1, commentType 1, deleteFlag 1 and resourceType 0, with the text in the body.
		String uploadHost = Setting.BASE_URL + "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", "1");
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+"");
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", "0");
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", "2");
		params.addQueryStringParameter("addTime", "1");
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "1");
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId", "1");
		params.addQueryStringParameter("resourceType", "0");
		params.addQueryStringParameter("resourceUrl", "");
		params.addQueryStringParameter("voiceduration", "0");
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);

		// A local HttpUtils instance is used here instead of the field.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					// Success only clears the input, prints the response and refreshes the
					// activity; callers add the local record themselves.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						editText_txtlayout.setText("");
						System.out.println(responseInfo.result);
						if (getActivity() != null) {
							((PictureActivity)getActivity()).updateData();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(pictureActivity, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 添加评论
	public void addComment(final String commentId, String userId,
			final String feedId, String commentedId, final String attachId,
			String resType, String addTime, String commentType,
			String deleteFlag, String resourceId, String resourceType,
			final String resourceUrl, final String voiceduration,
			final String commentDetail, String resourceFlag, String newUserId1,
			String newUserId2) {

		// General overload: every field is passed through as given, except commentDetail, which
		// goes in the request body.
		String uploadHost = Setting.BASE_URL + "/information/addUserComment.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", commentId);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", addTime);
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", deleteFlag);
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId", resourceId);
		params.addQueryStringParameter("resourceType", resourceType);
		params.addQueryStringParameter("resourceUrl", resourceUrl);
		params.addQueryStringParameter("voiceduration", voiceduration);
		params.addQueryStringParameter("resourceFlag", resourceFlag);
		params.addQueryStringParameter("newUserId1", newUserId1);
		params.addQueryStringParameter("newUserId2", newUserId2);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					// On success a UserComment is built and a voice record with the server's
					// comment id is appended to the feed's JSON; this overload does not change the
					// attachment's comment count.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(), 0); 
						editText_txtlayout.setText("");
						             
						             UserComment userComment=new UserComment();
						             // Integer.valueOf throws if attachId is not numeric, which
						             // would end this handler before any row is added.
						             userComment.setAttachId(Integer.valueOf(attachId));
						             userComment.setNickname(setting.getLoginInfo().getNickName());
						             userComment.setCommentDetail(commentDetail);
		                     JSONArray jsonArray = new JSONArray(); 
								if (familyUserFeed.getUserComment().length()!=0) {
									 jsonArray = JSONArray.parseArray(familyUserFeed
											.getUserComment());
								}
								JSONObject json = new JSONObject();
								   json.put("userId", setting.getLoginInfo().getId()+"");
								   json.put("nickname", setting.getLoginInfo().getNickName());
								   json.put("commentDetail","");
								   json.put("commentedId", "0");
								   json.put("resourceUrl", resourceUrl);
								   json.put("photo", setting.getLoginInfo().getPhoto());
								   json.put("attachId", attachId);
								   json.put("commentId",responseInfo.result );
								   json.put("resourceType", "S");
								   json.put("feedId", feedId);
								   json.put("resourceId", "");
								   json.put("voiceduration", voiceduration);
								   json.put("deleteFlag", "0");
								   json.put("commentType", "2");
								   json.put("resType", "2");
								   json.put("addTime", System.currentTimeMillis()+"");
								   jsonArray.add(json);
								   familyUserFeed.setUserComment(jsonArray.toJSONString());
								   // The feed was just given a non-empty array, so this check sees
								   // a non-empty string: userComments is re-parsed from the
								   // updated JSON and the built UserComment is appended.
								   if (familyUserFeed.getUserComment().length()==0) {
										userComments=new ArrayList<UserComment>();
										familyUserFeed.setUserComment(jsonArray.toJSONString());
										userComments.add(userComment);
										
									}else {
							   userComments = JSON.parseArray(familyUserFeed.getUserComment(),
									   UserComment.class);
							   userComments.add(userComment);
									}
								   //刷新当前界面的评论
								   final LinearLayout layout = (LinearLayout) pictureActivity.getLayoutInflater()
			  								.inflate(R.layout.layout_comment, null);
									final TextView tvname=(TextView) layout.findViewById(R.id.textView_layout_nameinfo);
									final ImageView img = (ImageView) layout.findViewById(R.id.imageView_layout_amr);
								final  RelativeLayout layout_yuyins = (RelativeLayout) layout.findViewById(R.id.layout_amr);
								 TextView voice_time = (TextView) layout.findViewById(R.id.voice_duration);
								 Integer.parseInt(commentId);
									
										layout_yuyins.setVisibility(View.VISIBLE);
										ViewGroup.LayoutParams layout_time=layout_yuyins.getLayoutParams();
										int length = Integer.parseInt(voiceduration);
										// Bubble width from seconds: 1 to 5 gives 120, 6 to 10
										// gives 135, anything else 150 pixels.
										if (length<=5&&length>0) {
											layout_time.width=120;
										}else if (length>5&&length<=10) {
											layout_time.width=135;
										}else {
											layout_time.width=150;
										}
										layout_yuyins.setLayoutParams(layout_time);
										voice_time.setVisibility(View.VISIBLE);
										// Unlike other voice rows, the seconds are shown here
										// without the trailing quote marks.
										voice_time.setText(voiceduration);
									  setLinkComment(setting.getLoginInfo().getNickName(),"", tvname);
									
									// Always restarts playback for this row's clip, first
									// releasing any current player and resetting every voice icon.
									layout_yuyins.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// 本地文件
											File f = voiceFile(resourceUrl);
											if (f == null) {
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

												ImageView tp = (ImageView)(((LinearLayout) layout_menuphotodetail_comment
														.getChildAt(i)).findViewById(R.id.imageView_layout_amr));
												if (tp.getVisibility() == View.VISIBLE) {
													tp.setImageResource(R.drawable.voice);
												}
											}

											img.setImageResource(R.anim.voice_animation);
											animationDrawable = (AnimationDrawable) img
													.getDrawable();

											player = new MediaPlayer();
											player.setOnCompletionListener(new OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {

													img.setImageResource(R.drawable.voice);
													animationDrawable.stop();
													player.stop();
													player.reset();
													player.release();
													player = null;
													layout_menuphotodetail_comment.setTag(-1);

												}
											});

											if (f.exists()) {
												try {
													player.setDataSource(f
															.getAbsolutePath());
													player.prepare();
													player.start();
													layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layout));
													animationDrawable.start();
												} catch (Exception e) {
													e.printStackTrace();
												}

											} else {

												// 下载
												HttpUtils http = new HttpUtils();
												http.download(head + resourceUrl,
														ImageFactoryUtil.getSDCardPath()
																+ "/norvolor/MicroMsg/voice/file/" + resourceUrl,
														true, false,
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
																	player.setDataSource(responseInfo.result
																			.getAbsolutePath());
																	player.prepare();
																	player.start();
															layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(layout));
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
																if (player != null) {
																	player.release();
																	player = null;
																}
															}
														});
											}
										}
									});
									// Sets the container's click to reply mode with currentComm
									// set to the new row's child position.
									layout_menuphotodetail_comment.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													int indexs =layout_menuphotodetail_comment
															.indexOfChild(layout);
													currentComm = indexs;
													comment_to = true;
													img_recordlayout.setTag(indexs);
												}
											});
				layout_menuphotodetail_comment.addView(layout);
				if (getActivity() != null) {
					((PictureActivity)getActivity()).updateData();
				}
			}
					
					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(pictureActivity, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}
    
	/**
	 * Seconds shown on the recording clock; the timer's ticks increment it and the release
	 * handlers reset it to 0.
	 */
	int recLen = 0;
	/**
	 * Receives the once-per-second message from the timer thread and updates the clock on the
	 * thread this handler was created on; messages other than what equal to 1 are ignored.
	 */
	final Handler TimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				recLen++;

				family_recording_time.setText(timeParse(recLen));

				break;
			}

			super.handleMessage(msg);
		}
	};

	// 获取录音时间
	public static String timeParse(int duration) {

		// Formats seconds as minutes and seconds, each padded to two digits below 10: 75 gives
		// 01:15, 5 gives 00:05, and 6000 gives 100:00 since minutes are not capped.
		String time = "";
		long minute = duration / 60;
		long seconds = duration % 60;
		// The remainder is already a whole number, so rounding leaves it unchanged.
		long second = Math.round(seconds);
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

}
