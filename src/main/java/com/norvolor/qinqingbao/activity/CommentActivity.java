/*
 * Shows one feed item received in the launching intent: its praise avatars, an attached image or a
 * voice clip and text body with inline emoji, and its comments, and lets the user post a text or
 * voice comment or a reply. onCreate calls initView to bind views and listeners, then initData to
 * parse the feed's JSON strings into lists and fill those views, then InitGridView to build the
 * emoji grid. Comments are reordered by initCommentList so each reply sits after its target, and
 * CommentAdapter renders that list. Sending goes through addUserComment, whose callback runs
 * updateData to refetch the feed, reorder, refresh the list and broadcast the new feed.
 * content_comment and comment decide whether a send is a top-level comment or a reply, and all
 * voice clips share one player, animation and icon reference, so only one clip plays at a time.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedLabel;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.Smile;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ParserBrowXml;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.norvolor.qinqingbao.utils.ToastUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Implements OnClickListener only for the back button, handled in onClick; every other view uses
 * the click field or its own anonymous listener.
 */
public class CommentActivity extends Activity implements OnClickListener {
    private ImageButton img_back;
    private HorizontalListView praisephoto_scrolllist;
    private ImageView img_praisecontent;
    private TextView praisecount, txt_praisename, txt_praisetime;
    private ExpandableListView praiseExpandableListView;
    private TextView txt_praise;
    private ListView commentListView;
    private Context mContext;
    /**
     * One xUtils client shared by voice downloads and the voice upload.
     */
    private HttpUtils http = new HttpUtils();
    /**
     * Prefix for the download endpoint; avatars, praise photos, attachment images and voice clips
     * are all fetched by appending a server-side path to it.
     */
    private String head = Setting.BASE_URL + "/fileDownload?path=";
    /**
     * Replaced by the intent's "feed" extra in initData and by the refetched object in updateData;
     * every request reads feedId and nickname from the current value.
     */
    private AllFamilyUserFeed mCommentsInfos = new AllFamilyUserFeed();
    /**
     * Image attachments of the feed, parsed in initData; the intent's "item" index selects the one
     * shown.
     */
    List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
    /**
     * Flat comment list that initCommentList reorders in place; CommentAdapter and the reply click
     * both index it by row position, so they stay in step only after that reordering.
     */
    private List<UserComment> mUserComment_list = new ArrayList<UserComment>();
    private List<FeedPraise> mFeedPraise_list = new ArrayList<FeedPraise>();
    /**
     * Group and child data for ExpandableAdapter: list1 holds groups and list2 is indexed per
     * group for children.
     */
    private List<UserComment> mUserComment_list1, mUserComment_list2;
    private List<FeedLabel> mFeedLabel_list;
    private List<String> photos;
    /**
     * Index into attachs from the "item" extra, -1 when absent.
     */
    private int item;
    private MyHorizontalAdapter myHorizontalAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = null;

    private PopupWindow popup;
    private LinearLayout comment_context, ll_voice, editor_part;
    private TextView tv_voice_time, tv_content;
    private ImageView img_voice;
    private RelativeLayout voice_rly, bottom_select_part, record_part, bottom_part, record_bg;
    private CommentAdapter commentAdapter;
    /**
     * animationDrawable drives whichever voice icon is currently playing; animationDrawable_bg
     * drives the record button while it is held.
     */
    private AnimationDrawable animationDrawable,animationDrawable_bg;
    /**
     * Single player for the feed clip and every comment clip; while it is non-null, a tap on any
     * clip stops playback instead of starting a new one.
     */
    private MediaPlayer player;
    private String resUrl;
    /**
     * Icon of the clip that is playing, so a stop triggered from any clip can restore the right
     * icon.
     */
    private ImageView img_playing;

    // 发送评论 录音布局
    private ImageButton image_contacts, image_write, imageView_chat_face, imageView_chat_yuyin;
    private EditText editText_chat;
    private View pwindowView;
    private PopupWindow pWindow;
    private GridView gv_chat_face;
    private TextView  re_time, record_remind, family_recording_time;
    private Button btn_chat_send;
    private ImageView btn_record;
    private InputMethodManager inputManager;
    private InputMethodManager imm = null;
    private List<Smile> smiles = null;
    /**
     * Timer task that ticks once per second during a recording; cancelled together with timer on
     * release, on a new press and in the delayed check.
     */
    private TimerTask mTimerTask = null;
    /**
     * Time of the last press on the record button in milliseconds, read by the delayed check 100
     * ms later.
     */
    private long starttime = 0;
    private RelativeLayout family_message_bg;
    /**
     * Records the voice file named by voiceName between start() and stop().
     */
    private SoundMeter mSensor;
    /**
     * Runs mPollTask on the main thread until stop() removes it.
     */
    private Handler mHandler = new Handler();
    private static final int POLL_INTERVAL = 300;
    private Setting setting;
    private int screenWidth;
    /**
     * Set to COMMENT_NEWS by txt_praise and to COMMENT_COM by a tap on a comment row; read by the
     * send button and by upload to pick the request arguments.
     */
    private int content_comment = 0; // 0 回复主评论 1 回复子评论
    private static final int COMMENT_NEWS = 0;
    private static final int COMMENT_COM = 1;
    private EditText editText_txtlayout;
    private Button btn_txtlayout_send;
    private ImageView imageView_txtlayout_yuyin, img_recordlayout, image_yuyinlayout_write;
    private LinearLayout layout_txt;
    private RelativeLayout layout_record, layout_yuyin;
    private TextView txt_recordlayout_remind;
    /**
     * voiceName is rebuilt on each press as a generated name plus ".amr", and the release handler
     * uploads the file with that name from the voice directory.
     */
    private String voiceName, selectAllUserFeed_URL;
    /**
     * Reply target; only read when content_comment is COMMENT_COM, which is set by the same row
     * click that assigns it.
     */
    private UserComment comment;
    private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
    private Timer timer;
    /**
     * Stays 0 unless the feed has image attachments; sent as attachId with every comment.
     */
    private int attachId = 0;
    /**
     * Echoed back as "location" in the refresh broadcast of updateData, -1 when the extra is
     * absent.
     */
    private int position_feed = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        MyApplication.getApplication().addActivity(this);

        // Same placeholder for loading, empty URI and failure; cached in memory and on disk,
        // downsampled by an integer factor and decoded as RGB_565, which uses two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.friends_sends_pictures_no).showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
                .showImageOnFail(R.drawable.friends_sends_pictures_no).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

        mContext = this;
        setting = new Setting(mContext);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        position_feed = getIntent().getIntExtra("position_feed", -1);
        // initView must run first: initData writes into the views it binds and attaches listeners
        // to them, and InitGridView needs gv_chat_face and bottom_part.
        initView();
        initData();
        InitGridView();
    }

    /**
     * Parses the brow.xml asset into smiles and fills the emoji grid; any failure, such as a
     * missing asset, fewer than 27 entries or a name with no drawable, is printed and leaves the
     * grid unfilled, while bottom_part is still shown.
     */
    private void InitGridView() {
        try {
            InputStream inputStream = getResources().getAssets().open("brow.xml");
            smiles = ParserBrowXml.getInfo(inputStream);
            addexpression(this, smiles, gv_chat_face);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottom_part.setVisibility(View.VISIBLE);
    }

    /**
     * Builds grid items from the first 27 smiles, so the list must hold at least 27 entries or get
     * throws and the exception reaches the caller. Null entries are skipped, and each name must be
     * a field of R.drawable; reflection reads that field's resource id.
     */
    public void addexpression(Context context, List<Smile> smiles, GridView gridView) throws Exception {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 27; i++) {
            Smile smile = smiles.get(i);
            if (smile != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The field is static, so the argument passed to getInt is ignored and the value
                // is the drawable's resource id.
                Field f = R.drawable.class.getDeclaredField(smile.getName());
                map.put("ItemImage", f.getInt(R.drawable.class));
                lstImageItem.add(map);
            }
        }

        // Maps the "ItemImage" key of each map to the image view iv_brow in the brow_item layout.
        SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem, R.layout.brow_item, new String[] { "ItemImage" }, new int[] { R.id.iv_brow });
        // A fully transparent selector, so a pressed cell shows no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(saImageItems);
    }

    /**
     * Fills the header and comment list from the feed extra; the extra must be present, because
     * its getters are called without a null check. Praise and attachment parse failures are
     * swallowed, and the lists keep their earlier values.
     */
    private void initData() {
        item = getIntent().getIntExtra("item", -1);
        mCommentsInfos = (AllFamilyUserFeed) getIntent().getSerializableExtra("feed");
        photos = new ArrayList<String>();
        mUserComment_list1 = new ArrayList<UserComment>();
        mUserComment_list2 = new ArrayList<UserComment>();
        try {
            // A parse failure leaves the empty list from the field initializer; the null check
            // below covers a null result.
            mFeedPraise_list = JSON.parseArray(mCommentsInfos.getFeedPraise(), FeedPraise.class);
        } catch (Exception e1) {
        }
        attachs = new ArrayList<AllUserFeedAttach>();
        try {
            attachs = JSON.parseArray(mCommentsInfos.getUserFeedAttach(), AllUserFeedAttach.class);
        } catch (Exception e1) {

        }

        if (mFeedPraise_list != null) {
            for (int i = 0; i < mFeedPraise_list.size(); i++) {
                // Each praise photo path becomes a download URL; MyHorizontalAdapter later appends
                // the size and file type parameters.
                photos.add(head + mFeedPraise_list.get(i).getPhoto());
            }
            System.out.println(photos.size() + "");
            myHorizontalAdapter = new MyHorizontalAdapter();
            praisephoto_scrolllist.setAdapter(myHorizontalAdapter);
        }

        praisecount.setText(mCommentsInfos.getPraiseCount() + "");
        // An empty attachment string means no image, so the body is a voice clip and/or text;
        // otherwise the selected image is shown. getUserFeedAttach must not be null here.
        if (mCommentsInfos.getUserFeedAttach().length() == 0) {
            if (mCommentsInfos.getUserFeedAttachVoice().length() == 0) {
                ll_voice.setVisibility(View.GONE);
            } else {
                // Only the first voice attachment is used: its URL goes to resUrl for the play
                // click, and its duration is shown with a '' suffix, so 7 becomes "7''".
                feedAttachVoices = JSON.parseArray(mCommentsInfos.getUserFeedAttachVoice(), UserFeedAttachVoice.class);
                voice_rly.setVisibility(View.VISIBLE);
                comment_context.setVisibility(View.VISIBLE);
                ll_voice.setVisibility(View.VISIBLE);
                resUrl = feedAttachVoices.get(0).getResourceUrl();
                tv_voice_time.setText(String.valueOf(feedAttachVoices.get(0).getVoiceduration()) + "''");
            }
            // Rebuilds the text body, replacing each bracketed emoji code with an inline drawable
            // whose name is the code without brackets and colons, for example "[f:001]" becomes
            // the drawable f001.
            String content = mCommentsInfos.getContent();
            if (!TextUtils.isEmpty(content)) {
                voice_rly.setVisibility(View.VISIBLE);
                comment_context.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText("");
                // start and end locate the next "[" and "]", and len marks where plain text to
                // copy begins. Trace for "hi[f:001]yo": the pair is found at 2 and 8, "hi" and the
                // image are appended, then start and len become 8 and end becomes 9. No more "["
                // exists, so the else branch steps until len reaches 11, and the tail "yo" is
                // appended after the loop.
                int len = 0, start = 0, end = 0;
                while (len < content.length()) {
                    if ((content.indexOf("[", start) != -1) && (content.indexOf("]", Math.max(end, content.indexOf("[", start))) != -1)) {
                        start = content.indexOf("[", start);
                        end = content.indexOf("]", Math.max(end, start));
                        String phrase = content.substring(start, end + 1);
                        String s1 = phrase.substring(1, phrase.length() - 1);
                        Class c = R.drawable.class;
                        String faceName = s1.replace(":", "");
                        Field f = null;
                        try {
                            f = c.getDeclaredField(faceName);
                            int i = f.getInt(R.drawable.class);
                            // On the first match len is 0 and copying starts at the beginning;
                            // after a match len points at the previous "]", so +1 skips that
                            // bracket.
                            len = (len == 0 ? len : len + 1);
                            tv_content.append(content.substring(len, start));
                            // The drawable's resource id is passed as the img source, and
                            // imageGetter turns it back into a drawable scaled to three quarters.
                            tv_content.append(Html.fromHtml("<img src='" + i + "'/>", imageGetter, null));
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                            // An unknown name is shown literally: the text from the copy start
                            // through the closing bracket is appended as plain text.
                            tv_content.append(content.substring(len == 0 ? len : len + 1, end + 1));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                        }
                        // The next search begins from this "]", and end moves one past it so the
                        // next "]" must come after.
                        start = end;
                        len = end;
                        end = end + 1;
                    } else {
                        start = start + 1;
                        end = end + 1;
                        len = end;
                    }
                }
                // Appends what follows the last "]"; with no "]" at all lastIndexOf gives -1, so
                // the whole content is appended unchanged.
                tv_content.append(content.substring(content.lastIndexOf("]") + 1, content.length()));
            } else {
                tv_content.setVisibility(View.GONE);
            }
            comment_context.setVisibility(View.GONE);
        } else {
            comment_context.setVisibility(View.VISIBLE);
            // item must be a valid index into attachs; the -1 default would throw here.
            attachId = attachs.get(item).getAttachId();
            img_praisecontent.setVisibility(View.VISIBLE);
            // Loads the selected attachment image with the shared display options.
            imageLoader.displayImage(head + attachs.get(item).getResourceUrl(), img_praisecontent, options);
            comment_context.setVisibility(View.GONE);
        }

        txt_praisename.setText(mCommentsInfos.getNickname());

        // addTime must be non-null; a blank value leaves the time label empty.
        String strTime = mCommentsInfos.getAddTime().trim();
        if (!"".equals(strTime)) {
            // The current time is formatted in the same pattern, so getPublishTimes can parse both
            // strings with one formatter.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            try {
                txt_praisetime.setText(getPublishTimes(date, strTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        try {

            // An empty string or "[]" skips parsing, and the list keeps its empty initial value.
            if (!mCommentsInfos.getUserComment().equals("") && !mCommentsInfos.getUserComment().equals("[]")) {
                mUserComment_list = JSON.parseArray(mCommentsInfos.getUserComment(), UserComment.class);
            }

            if (mUserComment_list != null) {
                // 加载expandlistview
                initCommentList();
                praiseExpandableListView.setGroupIndicator(null);
                ExpandableAdapter ex_adapter = new ExpandableAdapter();
                praiseExpandableListView.setAdapter(ex_adapter);
                ex_adapter.notifyDataSetChanged();
            }
            praiseExpandableListView.setGroupIndicator(null);
            praiseExpandableListView.setAdapter(new ExpandableAdapter());
            // Kept in a field because updateData refreshes only when this adapter exists; if
            // anything above throws inside this try, commentAdapter stays null and later refreshes
            // are skipped.
            commentAdapter = new CommentAdapter();
            commentListView.setAdapter(commentAdapter);

            // A tap on a row makes that comment the reply target. The position indexes the
            // reordered list, which matches the order CommentAdapter shows.
            commentListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    content_comment = COMMENT_COM;
                    comment = mUserComment_list.get(position);
                    bottom_part.setVisibility(View.VISIBLE);
                    editText_chat.setText("");
                    editText_chat.setHintTextColor(Color.parseColor("#666666"));
                    // The hint reads "reply <nickname>:" so the user sees whom the reply goes to.
                    editText_chat.setHint("回复" + mUserComment_list.get(position).getNickname() + ":");
                    onWriteClick();
                }
            });

        } catch (Exception e) {
        }

        // The record controls are the default bottom area until the user switches to text.
        bottom_select_part.setVisibility(View.VISIBLE);
        record_part.setVisibility(View.VISIBLE);
        // Toggles playback of the feed's voice clip through the shared player.
        ll_voice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap, or a tap on any clip while one plays, stops and releases the
                // player and restores the icon of the clip that was playing.
                if (player != null) {
                    try {
                        player.stop();
                        player.release();
                        player = null;
                        img_playing.setImageResource(R.drawable.voice_blue);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    // getVoiceFile returns null when resUrl resolves outside the voice directory,
                    // and then nothing plays.
                    File file = getVoiceFile(resUrl);
                    if (file == null) {
                        return;
                    }
                    if (player != null) {
                        player.stop();
                        player.reset();
                        player.release();
                        player = null;
                    }
                    // Stops the previous clip's animation before animationDrawable is pointed at
                    // this icon.
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    player = new MediaPlayer();
                    // Setting the animation-list resource makes getDrawable return an
                    // AnimationDrawable, which the cast below relies on.
                    img_voice.setImageResource(R.anim.voice_animation);
                    img_playing = img_voice;
                    animationDrawable = (AnimationDrawable) img_voice.getDrawable();
                    // The local file keeps the same relative name as the server path, so a clip is
                    // downloaded once and replayed from disk afterwards.
                    if (file.exists()) {
                        // 先检查一下本地sdcard有没有存有的语音
                        try {
                            player.setDataSource(file.getAbsolutePath());
                            player.prepare();
                            // 播放语音的时候，语音动画开始
                            player.start();
                            animationDrawable.start();
                            // 播放结束后恢复语音图标
                            player.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    img_voice.setImageResource(R.drawable.voice_blue);
                                    animationDrawable.stop();
                                    player.release();
                                    player = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 如果sdcard没有存有,则下载
                        http.download(head + resUrl, file.getPath(), true, false,
                                new RequestCallBack<File>() {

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
                                            // 播放语音的时候，语音动画开始
                                            player.start();
                                            animationDrawable.start();
                                            // 播放结束后恢复语音图标
                                            player.setOnCompletionListener(new OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    img_voice.setImageResource(R.drawable.voice_blue);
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

                                    @Override
                                    public void onFailure(HttpException error, String msg) {

                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Binds the activity views and the popup layout, and attaches the listeners for sending,
     * recording, the emoji grid and the keyboard.
     */
    private void initView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        praisephoto_scrolllist = (HorizontalListView) findViewById(R.id.praisephoto_scrolllist);
        img_praisecontent = (ImageView) findViewById(R.id.img_praisecontent);
        praisecount = (TextView) findViewById(R.id.praisecount);

        txt_praisename = (TextView) findViewById(R.id.txt_praisename);
        txt_praisetime = (TextView) findViewById(R.id.txt_praisetime);

        praiseExpandableListView = (ExpandableListView) findViewById(R.id.praiseExpandableListView);
        txt_praise = (TextView) findViewById(R.id.txt_praise);
        commentListView = (ListView) findViewById(R.id.commentListView);
        comment_context = (LinearLayout) findViewById(R.id.comment_context);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        voice_rly = (RelativeLayout) findViewById(R.id.voice_rly);
        tv_content = (TextView) findViewById(R.id.tv_content);

        img_back.setOnClickListener(this);

        // The popup layout is inflated once and its child views are looked up from it rather than
        // from the activity.
        pwindowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.popup_input_phptodetail, null);
        popup = new PopupWindow(pwindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        family_recording_time = (TextView) pwindowView.findViewById(R.id.family_recording_time);
        family_message_bg = (RelativeLayout) pwindowView.findViewById(R.id.family_message_bg);
        mSensor = new SoundMeter();

        editText_txtlayout = (EditText) pwindowView.findViewById(R.id.editText_txtlayout);
        btn_txtlayout_send = (Button) pwindowView.findViewById(R.id.btn_txtlayout_send);
        imageView_txtlayout_yuyin = (ImageView) pwindowView.findViewById(R.id.imageView_txtlayout_yuyin);
        img_recordlayout = (ImageView) pwindowView.findViewById(R.id.img_recordlayout);
        image_yuyinlayout_write = (ImageView) pwindowView.findViewById(R.id.image_yuyinlayout_write);
        layout_txt = (LinearLayout) pwindowView.findViewById(R.id.layout_txt);
        txt_recordlayout_remind = (TextView) pwindowView.findViewById(R.id.txt_recordlayout_remind);
        layout_record = (RelativeLayout) pwindowView.findViewById(R.id.layout_record);
        layout_yuyin = (RelativeLayout) pwindowView.findViewById(R.id.layout_yuyin);

        editor_part = (LinearLayout) findViewById(R.id.editor_part);

        bottom_select_part = (RelativeLayout) findViewById(R.id.bottom_select_part);
        record_part = (RelativeLayout) findViewById(R.id.record_part);
        re_time = (TextView) findViewById(R.id.re_time);
        record_remind = (TextView) findViewById(R.id.record_remind);
        record_bg = (RelativeLayout) findViewById(R.id.record_bg);
        bottom_part = (RelativeLayout) findViewById(R.id.bottom_part);
        // Alpha 100 of 255 makes the recording overlay's background partly transparent.
        record_bg.getBackground().setAlpha(100);
        btn_record = (ImageView) findViewById(R.id.btn_record);

        image_contacts = (ImageButton) findViewById(R.id.image_contacts);
        image_write = (ImageButton) findViewById(R.id.image_write);
        imageView_chat_face = (ImageButton) findViewById(R.id.imageView_chat_face);
        imageView_chat_yuyin = (ImageButton) findViewById(R.id.imageView_chat_yuyin);
        editText_chat = (EditText) findViewById(R.id.editText_chat);
        btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
        gv_chat_face = (GridView) findViewById(R.id.gv_chat_face);

        // These four views share the click listener, which switches on the view id.
        image_write.setOnClickListener(click);
        imageView_chat_face.setOnClickListener(click);
        imageView_chat_yuyin.setOnClickListener(click);
        txt_praise.setOnClickListener(click);

        // Replaces the shared listener just set on this button; both paths end in
        // showOrHideInputface.
        imageView_chat_face.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrHideInputface();
            }
        });
        // Sends the typed text as a top-level comment or as a reply to comment, then clears the
        // field and hides the keyboard.
        btn_chat_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content_comment == COMMENT_NEWS) { // 评论主评论
                    // Top-level comment: feed nickname as newUserId1, "0" as newUserId2 and
                    // commentedId, the feed id, attachId and the logged-in user's id, resType "1",
                    // commentType "1", deleteFlag "0", the text, and empty or zero voice fields.
                    addUserComment(mCommentsInfos.getNickname() + "", "0", mCommentsInfos.getFeedId() + "", attachId + "", setting.getLoginInfo().getId() + "", "1", "0", "1", "0",
                            editText_chat.getText().toString(), "", "0", "", "0");
                } else if (content_comment == COMMENT_COM) {
                    // Reply: the target's userId goes in as newUserId2 and its commentId as
                    // commentedId; the other arguments match the top-level case.
                    addUserComment(mCommentsInfos.getNickname() + "", comment.getUserId() + "", mCommentsInfos.getFeedId() + "", attachId + "", setting.getLoginInfo().getId() + "", "1",
                            comment.getCommentId() + "", "1", "0", editText_chat.getText().toString(), "", "0", "", "0");
                }
                editText_chat.setText("");
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        // 按住录制语音
        btn_record.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下语音录制按钮时
                    // recLen counts whole seconds of this recording and starts again from zero on
                    // each press.
                    recLen = 0;
                    record_remind.setText("");
                    btn_record.setImageResource(R.anim.animation);
                    animationDrawable_bg = (AnimationDrawable) btn_record.getDrawable();
                    animationDrawable_bg.start();

                    // Cancels any timer left from an earlier press so two tickers never increment
                    // recLen at once.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    // Ends any recording and poll still running before a new file is started.
                    stop();
                    re_time.setText("00:00");
                    record_bg.setVisibility(View.VISIBLE);
                    voiceName = CommonUtils.setFileName() + ".amr";
                    starttime = new java.util.Date().getTime();
                    Handler treadHandler = new Handler();
                    // Runs about 100 ms after the press; the elapsed time exceeds 500 ms only if
                    // the main thread was held up that long, and then the recording is stopped and
                    // its UI reset without an upload.
                    treadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long nowtime = new java.util.Date().getTime();
                            System.out.println("nowtime=" + nowtime);
                            System.out.println("starttime=" + starttime);
                            System.out.println("chatime=" + (nowtime - starttime));
                            if ((nowtime - starttime) > 500) {
                                record_bg.setVisibility(View.GONE);
                                record_remind.setVisibility(View.VISIBLE);
                                animationDrawable_bg.stop();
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
                    }, 100);
                    // Recording starts right after the delayed check is posted, so the check can
                    // only stop a recording that has already begun.
                    start(voiceName);
                    // The timer thread cannot touch views, so each tick, first at one second and
                    // then every second, posts a message that TimeHandler handles on the main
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
                    timer.schedule(mTimerTask, 1000, 1000); // 效果为每隔1000毫秒执行一次
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    record_remind.setText("按住说话");
                    record_bg.setVisibility(View.GONE);
                    record_remind.setVisibility(View.VISIBLE);
                    animationDrawable_bg.stop();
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
                    // A cancelled hold stops like a release but sends nothing.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // Fewer than two ticks means the button was held under about two seconds; for
                    // example, a 1.5 second hold leaves recLen at 1 and shows the "too short"
                    // toast without uploading.
                    if (recLen < 2) {
                        ToastUtil.showToast(CommentActivity.this, "录音太短");
                        bottom_select_part.setVisibility(View.VISIBLE);
                        record_part.setVisibility(View.VISIBLE);
                    } else {
                        // Uploads the file named on press from the voice directory.
                        String voice_path = ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + voiceName;
                        upload(voice_path);
                    }
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                }
                // ACTION_DOWN returns true, so the button keeps receiving the move and up events
                // of the same gesture.
                return true;
            }
        });

        // The send button is clickable and highlighted only while the field holds text, and greyed
        // out when it is emptied.
        editText_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s == null) || (s.length() == 0)) {
                    btn_chat_send.setClickable(false);
                    btn_chat_send.setTextColor(Color.parseColor("#f5f5f5"));
                    btn_chat_send.setBackgroundResource(R.drawable.re_click_c);
                } else {
                    btn_chat_send.setClickable(true);
                    btn_chat_send.setTextColor(Color.parseColor("#ffffff"));
                    btn_chat_send.setBackgroundResource(R.drawable.btn_send);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping or focusing the text field opens the keyboard and closes the emoji grid, so the
        // two are not shown together.
        editText_chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.showSoftInput(editText_chat, 0);
                hideFace();
            }
        });

        editText_chat.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputManager.showSoftInput(editText_chat, 0);
                    hideFace();
                }
            }
        });
        // Inserts the tapped emoji at the cursor as a code padded to three digits from position+1,
        // shown as a 22 dp image span over the code. Position 0 gives "[f:001]", 11 gives
        // "[f:012]" and 99 gives "[f:100]"; the sent text contains the code itself.
        gv_chat_face.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Smile smile = smiles.get(position);
                int cursor = editText_chat.getSelectionStart();
                try {
                    Field f = R.drawable.class.getDeclaredField(smile.getName());
                    int j = f.getInt(R.drawable.class);
                    Drawable d = getResources().getDrawable(j);
                    int image_size = DensityUtil.dip2px(CommentActivity.this, 22);
                    d.setBounds(0, 0, image_size, image_size);
                    String str = "";
                    if ((position + 1) < 10) {
                        str = "[f:00" + (position + 1) + "]";
                    } else if ((position + 1) < 100) {
                        str = "[f:0" + (position + 1) + "]";
                    } else {
                        str = "[f:" + (position + 1) + "]";
                    }
                    SpannableString ss = new SpannableString(str);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    // The span covers the whole code, so the code displays as one image while the
                    // underlying text stays the bracketed code.
                    ss.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText_chat.getText().insert(cursor, ss);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by txt_praise, the write, voice and emoji buttons, switching on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Starts a top-level comment: the mode becomes COMMENT_NEWS, the editor opens and
                // the hint reads "reply:".
                case R.id.txt_praise:
                    content_comment = COMMENT_NEWS;
                    bottom_part.setVisibility(View.VISIBLE);
                    onWriteClick();
                    editText_chat.setText("");
                    editText_chat.setHintTextColor(Color.parseColor("#666666"));
                    editText_chat.setHint("回复:");
                    break;
                case R.id.image_write:
                    onWriteClick();
                    break;
                // Switches back to recording: hides the text editor, the keyboard and the emoji
                // grid, and shows the record controls.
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
            }
        }
    };

    /**
     * Hides the record controls and the emoji grid, shows the text editor and focuses it; hideFace
     * also clears the emoji toggle tag.
     */
    private void onWriteClick() { //显示键盘
        bottom_select_part.setVisibility(View.GONE);
        record_part.setVisibility(View.GONE);
        gv_chat_face.setVisibility(View.GONE);
        inputManager.showSoftInput(editText_chat, 0);
        editor_part.setVisibility(View.VISIBLE);
        editText_chat.requestFocus();
        editText_chat.findFocus();
        hideFace();
    }

    /**
     * Stops the recording when run; stop() removes any pending post of it.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Re-posts itself every POLL_INTERVAL ms and does nothing else; the loop ends only when stop()
     * removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * Starts the sound meter writing to name, then starts the poll loop.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes pending tasks first so none runs after the meter has been stopped.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
    }

    /**
     * Seconds recorded so far, incremented on the main thread and read on release and as
     * voiceduration in upload.
     */
    int recLen = 0;
    /**
     * Created as an activity field on the main thread, so its messages, and the updates to recLen
     * and re_time, run there.
     */
    final Handler TimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen += 1;
                    re_time.setText(timeParse(recLen));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Formats seconds as "mm:ss" with zero padding: 75 gives "01:15", 5 gives "00:05" and 600
     * gives "10:00"; past 99 minutes the minute part has three digits.
     */
    public static String timeParse(final int duration) {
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
     * A null tag on the emoji button means the grid is closed. The first tap hides the keyboard,
     * pauses the main thread for 80 ms and shows the grid; the next tap shows the keyboard and
     * hides the grid.
     */
    private void showOrHideInputface() {
        if (imageView_chat_face.getTag() == null) {
            inputManager.hideSoftInputFromWindow(imageView_chat_face.getWindowToken(), 0);
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showFace();
        } else {
            inputManager.showSoftInput(editText_chat, 0);
            hideFace();
        }
    }

    /**
     * Resolves name inside the voice directory. The canonical path must start with the directory
     * path plus a separator, so "a/b.amr" is accepted while "../x" or a name resolving to the
     * directory itself gives null, as does an IOException; callers do nothing on null.
     */
    private File getVoiceFile(String name) {
        File base = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/");
        File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/" + name);
        try {
            if (file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tag 1 marks the grid as open for showOrHideInputface.
     */
    private void showFace() {
        imageView_chat_face.setTag(1);
        gv_chat_face.setVisibility(View.VISIBLE);
    }

    private void hideFace() {
        imageView_chat_face.setTag(null);
        gv_chat_face.setVisibility(View.GONE);
    }

    /**
     * source is the decimal resource id written by initData; the drawable is bounded to three
     * quarters of its size, so 40x40 becomes 30x30. A non-numeric source would throw
     * NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, 3 * drawable.getIntrinsicWidth() / 4, 3 * drawable.getIntrinsicHeight() / 4);
            return drawable;
        }
    };

    /**
     * Horizontal row of praise avatars, one per entry in photos.
     */
    class MyHorizontalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CommentActivity.this, R.layout.item_image, null);
                convertView.setTag(holder);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view gets the placeholder first, so the previous avatar does not show
                // while the new one loads.
                holder.imageView.setImageResource(R.drawable.img_header_s);
            }
            // head ends in a query parameter, so the width and fileType parameters are appended
            // with "&".
            ImageLoader.getInstance().displayImage(photos.get(position) + "&width=" + Setting.person_value_s + "&fileType=image", holder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }

    /**
     * Two-level comment view: groups come from mUserComment_list1 and children from
     * mUserComment_list2.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mUserComment_list2.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.expandable_item2, null);
            // 每次都使用新创建的子项视图
            holder = new ViewHolder();
            convertView = itemView;
            holder.img_headphoto2 = (ImageView) convertView.findViewById(R.id.img_headphoto2);
            holder.txt_name2 = (TextView) convertView.findViewById(R.id.txt_name2);
            holder.txt_conmment_context2 = (TextView) convertView.findViewById(R.id.txt_conmment_context2);
            holder.txt_time2 = (TextView) convertView.findViewById(R.id.txt_time2);
            // Only children after the first get data; child 0 keeps the layout's default content.
            if (childPosition > 0) {
                imageLoader.displayImage(head + mUserComment_list2.get(childPosition).getPhoto(), holder.img_headphoto2, options);
                // The name line reads "<child> reply <group>" using the group comment's nickname.
                holder.txt_name2.setText(mUserComment_list2.get(childPosition).getNickname() + "    回复         " + mUserComment_list1.get(groupPosition).getNickname());
                holder.txt_conmment_context2.setText(mUserComment_list2.get(childPosition).getCommentDetail());
                String strTime = mUserComment_list2.get(childPosition).getAddTime().trim();
                if (!"".equals(strTime)) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new java.util.Date());
                    try {
                        holder.txt_time2.setText(getPublishTimes(date, strTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mUserComment_list2.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mUserComment_list1.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mUserComment_list1.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.expandable_item1, null);
            // 每次都使用新创建的分组视图
            holder = new ViewHolder2();
            convertView = itemView;
            holder.img_headphoto = (ImageView) convertView.findViewById(R.id.img_headphoto);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_conmment_context = (TextView) convertView.findViewById(R.id.txt_conmment_context);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            if (groupPosition >= 0) {
                imageLoader.displayImage(head + mUserComment_list1.get(groupPosition).getPhoto(), holder.img_headphoto, options);
                holder.txt_name.setText(mUserComment_list1.get(groupPosition).getNickname());
                holder.txt_conmment_context.setText(mUserComment_list1.get(groupPosition).getCommentDetail());
                String strTime = mUserComment_list1.get(groupPosition).getAddTime().trim();
                if (!"".equals(strTime)) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new java.util.Date());
                    try {
                        holder.txt_time.setText(getPublishTimes(date, strTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        class ViewHolder2 {
            ImageView img_headphoto;
            TextView txt_name, txt_conmment_context, txt_time;
        }

        class ViewHolder {
            ImageView img_headphoto2;
            TextView txt_name2, txt_conmment_context2, txt_time2;
        }
    }

    /**
     * Both strings use "yyyy-MM-dd HH:mm:ss". The label depends on the difference in local
     * calendar days: 1 gives "tomorrow", 0 gives "HH:mm", -1 "yesterday", -2 "the day before
     * yesterday", -3 "three days ago", and anything else the publish date as "yyyy-MM-dd".
     */
    private String getPublishTimes(String date_current, String date_publish) throws ParseException {
        String showTime = "";
        java.text.SimpleDateFormat formatter_all = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.text.SimpleDateFormat formatter_ymd = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.text.SimpleDateFormat formatter_hs = new java.text.SimpleDateFormat("HH:mm");

        int startDay = 0;
        int currentDay = 0;

        try {
            // Both values are Julian day numbers in local time, so only their
            // difference matters. If parsing fails here, both values stay 0.
            long publishMillis = formatter_all.parse(date_publish).getTime();
            long currentMillis = formatter_all.parse(date_current).getTime();
            // getOffset returns milliseconds and getJulianDay takes the offset in seconds; taking
            // the offset at each instant keeps daylight saving time correct.
            startDay = Time.getJulianDay(publishMillis, TimeZone.getDefault().getOffset(publishMillis) / 1000);
            currentDay = Time.getJulianDay(currentMillis, TimeZone.getDefault().getOffset(currentMillis) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Days are compared, not hours: a comment at 23:50 seen at 00:10 gives -1 and "yesterday"
        // although only 20 minutes passed.
        int days = startDay - currentDay;

        if (days == 1) {
            showTime = "明天";
        } else if (days == 0) {
            try {
                // If date_publish could not be parsed above, days stays 0 and this parse throws
                // java.text.ParseException, which this catch does not cover; it leaves the method,
                // and callers catch it and leave the label unset.
                showTime = formatter_hs.format(formatter_all.parse(date_publish));
            } catch (android.net.ParseException e) {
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
                showTime = formatter_ymd.format(formatter_all.parse(date_publish));
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }

        return showTime;
    }

    /**
     * Flat comment list in the order set by initCommentList; replies are indented and joined to
     * the comment before them.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserComment_list.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserComment_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_item2, null);
                holder = new ViewHolder();
                holder.img_headphoto2 = (ImageView) convertView.findViewById(R.id.img_headphoto2);
                holder.txt_name2 = (TextView) convertView.findViewById(R.id.txt_name2);
                holder.txt_conmment_context2 = (TextView) convertView.findViewById(R.id.txt_conmment_context2);
                holder.txt_time2 = (TextView) convertView.findViewById(R.id.txt_time2);
                holder.comment_line = convertView.findViewById(R.id.comment_line);
                holder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
                holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
                holder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                UserComment comment = mUserComment_list.get(position);
                imageLoader.displayImage(head + comment.getPhoto(), holder.img_headphoto2, options);
                String name = "";
                // A reply searches earlier rows for the comment it answers, because
                // initCommentList places replies after their targets; the name becomes "A reply
                // B", or stays empty if no earlier row matches.
                if (comment.isHasReplyComment()) {
                    for (int j = 0; j < position; j++) {
                        UserComment commented = mUserComment_list.get(j);
                        if (comment.getCommentedId() == commented.getCommentId()) {
                            name = comment.getNickname() + "   回复   " + commented.getNickname();
                            break;
                        }
                    }
                } else {
                    name = comment.getNickname();
                }
                // Names longer than 15 characters are cut to 15.
                if (name.length() > 15) {
                    name = name.substring(0, 15);
                }
                holder.txt_name2.setText(name);
                // A non-empty resourceUrl marks a voice comment: the duration is shown and the
                // text view hidden.
                if (comment.getResourceUrl() != null && !"".equals(comment.getResourceUrl())) {
                    holder.tv_voice_time.setText(String.valueOf(comment.getVoiceduration()) + "''");
                    holder.txt_conmment_context2.setVisibility(View.GONE);
                    holder.ll_voice.setVisibility(View.VISIBLE);
                    // Final copies are captured by the listener, and the listener is set on each
                    // bind, so a recycled row plays the clip of the comment it currently shows.
                    final String commentResUrl = comment.getResourceUrl();
                    final ViewHolder holder1 = holder;
                    holder.ll_voice.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same toggle as the feed clip and the same shared player, so tapping
                            // here also stops a feed clip that is playing.
                            if (player != null) {
                                try {
                                    player.stop();
                                    player.release();
                                    player = null;
                                    if (animationDrawable != null) {
                                        animationDrawable.stop();
                                    }
                                    img_playing.setImageResource(R.drawable.voice_blue);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A comment URL that resolves outside the voice directory gives
                                // null, and the tap does nothing.
                                File file = getVoiceFile(commentResUrl);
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
                                player = new MediaPlayer();
                                holder1.img_voice.setImageResource(R.anim.voice_animation);
                                img_playing = holder1.img_voice;
                                animationDrawable = (AnimationDrawable) holder1.img_voice.getDrawable();
                                if (file.exists()) {
                                    // 先检查一下本地sdcard有没有存有的语音
                                    try {
                                        player.setDataSource(file.getAbsolutePath());
                                        player.prepare();
                                        // 播放语音的时候，语音动画开始
                                        player.start();
                                        animationDrawable.start();

                                        // 播放结束后恢复语音图标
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
                                    // 如果sdcard没有存有,则下载
                                    http.download(head + commentResUrl, file.getPath(), true, false,
                                            new RequestCallBack<File>() {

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
                                                        // 播放语音的时候，语音动画开始
                                                        player.start();
                                                        animationDrawable.start();

                                                        // 播放结束后恢复语音图标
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

                                                @Override
                                                public void onFailure(HttpException error, String msg) {

                                                }
                                            });
                                }
                            }
                        }
                    });
                } else {
                    // Text comments show the detail and pass it with the view to
                    // CommonUtils.setExpression; the voice row is hidden because views are
                    // recycled.
                    holder.txt_conmment_context2.setText(comment.getCommentDetail());
                    holder.txt_conmment_context2.setVisibility(View.VISIBLE);
                    String feed_str = comment.getCommentDetail();
                    CommonUtils.setExpression(CommentActivity.this, feed_str, holder.txt_conmment_context2);
                    holder.ll_voice.setVisibility(View.GONE);
                }
                String strTime = comment.getAddTime().trim();
                if (!"".equals(strTime)) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new java.util.Date());
                    try {
                        holder.txt_time2.setText(getPublishTimes(date, strTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // A comment followed by a reply hides its divider, so the thread appears joined to
                // the indented reply below.
                if (comment.isHasCommented()) {
                    holder.comment_line.setVisibility(View.GONE);
                } else {
                    holder.comment_line.setVisibility(View.VISIBLE);
                }
                // Replies are padded 44 dp on the left; the padding is reset otherwise because a
                // recycled view may have been a reply.
                if (comment.isHasReplyComment()) {
                    convertView.setPadding(DensityUtil.dip2px(CommentActivity.this, 44), 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img_headphoto2, img_voice;
            TextView txt_name2, txt_conmment_context2, txt_time2, tv_voice_time;
            LinearLayout ll_voice;
            View comment_line;
        }
    }

    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ((ni != null) && ni.isConnectedOrConnecting()) ? true : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Releases the shared player and cancels the recording timer so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * commentDetail goes as a body parameter and every other value as a query parameter. The
     * callback ignores status and result: it broadcasts a refresh and calls updateData whatever
     * the outcome.
     */
    private void addUserComment(String newUserId1, String newUserId2, String feedId, String attachId, String userId, String resType, String commentedId, String commentType, String deleteFlag,
            String commentDetail, String resourceType, String resourceFlag, String resourceUrl, String voiceduration) {
        String uploadHost = Setting.BASE_URL + "/information/addUserComment.action";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("newUserId1", newUserId1);
        params.addQueryStringParameter("newUserId2", newUserId2);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("feedId", feedId);
        params.addQueryStringParameter("attachId", attachId);
        params.addQueryStringParameter("resType", resType);
        params.addQueryStringParameter("commentedId", commentedId);
        params.addQueryStringParameter("commentType", commentType);
        params.addQueryStringParameter("deleteFlag", deleteFlag);
        params.addBodyParameter("commentDetail", commentDetail);
        params.addQueryStringParameter("resourceType", resourceType);
        params.addQueryStringParameter("resourceUrl", resourceUrl);
        params.addQueryStringParameter("voiceduration", voiceduration);
        params.addQueryStringParameter("resourceFlag", resourceFlag);

        HttpUtilsRequest.getJsonStringMethod(params, uploadHost, new HttpUtilsRequestCallback() {

            @Override
            public void httpUtilsRequestCallback(int status, String result) {
                Intent intent = new Intent("image.uploaded.action");
                intent.putExtra("refresh", 0);
                sendBroadcast(intent);
                updateData();
            }
        });
    }

    /**
     * Refetches the feed by id for the logged-in user, replaces mCommentsInfos, reparses and
     * reorders the comments and refreshes the list. The broadcast carries position_feed and the
     * new feed; parse failures are swallowed and the list keeps its old data.
     */
    private void updateData() {
        String uploadHost = Setting.BASE_URL + "/information/findUserFeedById.action";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("feedId", mCommentsInfos.getFeedId() + "");
        params.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");

        HttpUtilsRequest.getJsonStringMethod(params, uploadHost, new HttpUtilsRequestCallback() {

            @Override
            public void httpUtilsRequestCallback(int status, String result) {
                if (commentAdapter != null) {
                    try {
                        mCommentsInfos = JSON.parseObject(result, AllFamilyUserFeed.class);
                        mUserComment_list = JSON.parseArray(mCommentsInfos.getUserComment(), UserComment.class);
                        initCommentList();
                        commentAdapter.notifyDataSetChanged();
                        Intent intent = new Intent("image.uploaded.action");
                        intent.putExtra("refresh", 0);
                        intent.putExtra("location", position_feed);
                        intent.putExtra("feed", mCommentsInfos);
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });

    }

    /**
     * Moves each reply to sit right after the nearest earlier row that is its target or another
     * reply to the same target, marking that row hasCommented and the reply hasReplyComment.
     * Trace: [A(id 1), B(id 2), C(id 3, answers 1)] becomes [A, C, B]; a later D answering 1
     * matches C's commentedId and becomes [A, C, D, B]. The remove and add keep the size
     * unchanged, so count stays valid.
     */
    private void initCommentList() {
        int count = mUserComment_list.size();
        for (int i = 0; i < count; i++) {
            UserComment comment = mUserComment_list.get(i);
            // A commentedId of 0 marks a top-level comment, which keeps its place.
            if (comment.getCommentedId() != 0) {
                for (int j = i; j > 0; j--) {
                    if (j > 0) {
                        UserComment commented = mUserComment_list.get(j - 1);
                        if (comment.getCommentedId() == commented.getCommentId() || comment.getCommentedId() == commented.getCommentedId()) {
                            commented.setHasCommented(true);
                            comment.setHasReplyComment(true);
                            mUserComment_list.remove(comment);
                            mUserComment_list.set(j - 1, commented);
                            mUserComment_list.add(j, comment);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the recorded file as the multipart part "voice"; any result other than "failed" is
     * taken as the stored resource path and sent as resourceUrl with resourceType "S",
     * resourceFlag "1" and recLen as the duration.
     */
    private void upload(String path) { //上传语音到服务器
        RequestParams p = new RequestParams();
        p.addBodyParameter("voice", new File(path));
        http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/UploadServlet", p, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows a "network error" toast; a "failed" result shows
                // nothing.
                ToastUtil.showToast(CommentActivity.this, "网络异常！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!"failed".equals(responseInfo.result)) {
                    // Uses the same mode and reply target as the text send button, so a voice clip
                    // recorded after tapping a comment goes out as a reply to it.
                    if (content_comment == COMMENT_NEWS) { // 评论主评论
                        addUserComment(mCommentsInfos.getNickname() + "", "0", mCommentsInfos.getFeedId() + "", attachId + "", setting.getLoginInfo().getId() + "", "1", "0", "1", "0",
                                editText_chat.getText().toString(), "S", "1", responseInfo.result, recLen + "");
                    } else if (content_comment == COMMENT_COM) {
                        addUserComment(mCommentsInfos.getNickname() + "", comment.getUserId() + "", mCommentsInfos.getFeedId() + "", attachId + "", setting.getLoginInfo().getId() + "", "1",
                                comment.getCommentId() + "", "1", "0", editText_chat.getText().toString(), "S", "1", responseInfo.result, recLen + "");
                    }
                    editText_chat.setText("");
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }
}
