/*
 * Turns each NewsMessage into one list row showing a nickname, a day label and time, the comment
 * text, voice clip or praise marker, and a preview built from the attach or feed JSON. createView
 * takes the first Comment from the message's comment JSON, or failing that the first Praise from
 * its praise JSON, and fills the recycled ViewHolder from it. getTimes formats the day label and
 * setLinkComment formats reply text. Voice clips in every row share one MediaPlayer field and one
 * AnimationDrawable field, so starting a clip first stops whichever clip is playing. Clips play
 * from a local folder checked through voiceFile and are downloaded there on their first click.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.Attach;
import com.norvolor.qinqingbao.bean.Comment;
import com.norvolor.qinqingbao.bean.Feed;
import com.norvolor.qinqingbao.bean.NewsMessage;
import com.norvolor.qinqingbao.bean.Photo;
import com.norvolor.qinqingbao.bean.Praise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.Sound;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息界面适配器
 * */
public class MessageItemAdapter extends MeBaseAdapter<NewsMessage> {
	/**
	 * One loader and one options object serve every image in every row, both the sender's photo
	 * and the preview picture.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	/**
	 * Single player shared by all the voice click handlers of all rows; it is null when nothing
	 * has been started or after a clip has completed, which is how a new click knows whether there
	 * is a clip to stop.
	 */
	private MediaPlayer player = null;
	private SpannableStringBuilder stylesBuilder;
	/**
	 * Frame animation of the icon belonging to the clip now playing, kept in a field so the next
	 * click, on any row, can stop it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * These lists are overwritten by every createView call with the row being bound, so after a
	 * call they hold the last bound row's parsed data, not data for any fixed position.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Feed> feeds = new ArrayList<Feed>();
	private List<Photo> photos = new ArrayList<Photo>();
	private List<Attach> attachs = new ArrayList<Attach>();
	private List<Praise> praises = new ArrayList<Praise>();
	private List<Sound> sounds = new ArrayList<Sound>();
	/**
	 * Prefix for every image and voice download; the server path from the JSON is appended to it
	 * unchanged, for example head plus a photo's resource URL.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private String tail = "&width=%d" + "&fileType=image";
	/**
	 * One HttpUtils instance carries out every voice download started from any row.
	 */
	private HttpUtils http = new HttpUtils();

	public MessageItemAdapter(List<NewsMessage> list, Context context) {
		super(list, context);
		// The header placeholder shows while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel) and drawn with
		// corners rounded by 20 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s)
				.showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20))
				.resetViewBeforeLoading(false).build();
	}

	/**
	 * Binds one row through three cases. Comment JSON of 10 or more characters comes first; next
	 * is praise JSON that is non-empty, not [""] and 10 or more characters long; otherwise the row
	 * is emptied. Only element 0 of each parsed array is shown. The 10-character floor keeps short
	 * strings such as "[]" or "null" away from JSON.parseArray.
	 */
	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Standard holder pattern: the layout is inflated and its views looked up once per new
		// view, then the holder rides on the view's tag for every later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item1, parent, false);
			holder.lnly_message = (LinearLayout) convertView.findViewById(R.id.lnly_message);
			holder.lnly_chenzai = (LinearLayout) convertView.findViewById(R.id.lnly_chenzai);
			holder.rely_comm = (FrameLayout) convertView.findViewById(R.id.rely_comm);
			holder.imgView_photo = (ImageView) convertView.findViewById(R.id.imgView_photo);
			holder.imgView_tup = (ImageView) convertView.findViewById(R.id.imgView_tup);
			holder.rtly_ship = (RelativeLayout) convertView.findViewById(R.id.rtly_ship);
			holder.txt_huijia = (TextView) convertView.findViewById(R.id.txt_huijia);
			holder.rely_voice = (RelativeLayout) convertView.findViewById(R.id.rely_voice);
			holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
			holder.txt_miao = (TextView) convertView.findViewById(R.id.txt_miao);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view keeps the previous row's visibility, so every preview view is hidden
		// first and each branch below turns on only what it needs.
		holder.imgView_tup.setVisibility(View.GONE); // 图片
		holder.rtly_ship.setVisibility(View.GONE); // 视频
		holder.txt_huijia.setVisibility(View.GONE); // 回家留言
		holder.rely_voice.setVisibility(View.GONE); // 语音
		holder.txt_miao.setVisibility(View.GONE); // 秒数
		if (list.get(position).getComment().length()>=10) {
			comments = JSON.parseArray(list.get(position).getComment(), Comment.class);
			// The sender's photo is fetched from head plus the first comment's photo path and
			// shown with the rounded-corner options.
			imageLoader.displayImage(head + comments.get(0).getPhoto(),holder.imgView_photo, options);
			String strTime = list.get(position).getAddTime().trim(); // 时间
			// The nickname, day and time views are created anew on every bind and are added to
			// lnly_chenzai further down, after that container has been cleared.
			TextView txt_nickName = new TextView(context); // 昵称
			txt_nickName.setTextSize(17.2f);// 17.2
			txt_nickName.setText(comments.get(0).getNickname());
			TextView txt_date = new TextView(context); // 天数
			txt_date.setTextSize(14.39f);//14.39
			txt_date.setTextColor(Color.parseColor("#cdcdcd"));
			TextView txt_time = new TextView(context); // 时间
			txt_time.setTextSize(14.39f);//14.39
			txt_time.setTextColor(Color.parseColor("#cdcdcd"));
			// With an empty addTime the day label stays blank; otherwise getTimes gives "昨天" or a
			// month-day string, measuring elapsed time against System.currentTimeMillis.
			if (!"".equals((strTime))) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				// The label is kept in the field t as well as being shown.
				t = getTimes(date, strTime);
				txt_date.setText(t);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Shows the hour and minute of addTime, so a value ending in 08:05:00 gives "08:05".
			// An empty or malformed value throws ParseException, which is only logged, so the time
			// label stays blank.
			try {
				long beginTime = formatter.parse(strTime).getTime();

				Date dates = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

				dates.setTime(beginTime);

				txt_time.setText(sdf.format(dates));

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// ResType 2 previews the first attachment image; any other value reads the feed JSON
			// instead.
			if (comments.get(0).getResType() == 2) {//图片
				if (comments.get(0).getAttach().length()>=10) {
					holder.imgView_tup.setVisibility(View.VISIBLE); // 图片
					holder.rtly_ship.setVisibility(View.GONE); // 视频
					holder.txt_huijia.setVisibility(View.GONE); // 回家留言
					holder.rely_voice.setVisibility(View.GONE); // 语音
					holder.txt_miao.setVisibility(View.GONE); // 秒数
					// Only the first Attach is used, and its resource URL goes after head just as
					// photo paths do.
					List<Attach> attach1 = new ArrayList<Attach>();
					attach1 = JSON.parseArray(comments.get(0).getAttach(),
							Attach.class);
					holder.imgView_tup.setTag(attach1.get(0).getResourceUrl());
					if (holder.imgView_tup.getTag().equals(
							attach1.get(0).getResourceUrl())) {
						imageLoader.displayImage(head
								+ attach1.get(0).getResourceUrl(),
								holder.imgView_tup, options);
					}
				}
			} else {
				// Feed preview in order of preference: if getP holds at least 10 characters it is
				// parsed as Photo and the first one shown; else if getS does, it is parsed as
				// Sound and the voice bar shown; else getT goes to txt_huijia through
				// CommonUtils.setExpression.
				if (comments.get(0).getFeed().length()>=10) {
					holder.imgView_tup.setVisibility(View.VISIBLE); // 图片
					holder.rtly_ship.setVisibility(View.GONE); // 视频
					holder.txt_huijia.setVisibility(View.GONE); // 回家留言
					holder.rely_voice.setVisibility(View.GONE); // 语音
					holder.txt_miao.setVisibility(View.GONE); // 秒数
					feeds = JSON.parseArray(comments.get(0).getFeed(),
							Feed.class);
					if (feeds.get(0).getP().length()>=10) {
						photos = JSON.parseArray(feeds.get(0).getP(),
								Photo.class);
						holder.imgView_tup.setTag(photos.get(0)
								.getResourceUrl());
						if (holder.imgView_tup.getTag().equals(
								photos.get(0).getResourceUrl())) {
							imageLoader.displayImage(
									head + photos.get(0).getResourceUrl(),
									holder.imgView_tup, options);
						}
					} else if (feeds.get(0).getS().length()>=10) {
						// A sound preview replaces the picture with the voice bar and its duration
						// label.
						holder.imgView_tup.setVisibility(View.GONE); // 图片
						holder.rtly_ship.setVisibility(View.GONE); // 视频
						holder.txt_huijia.setVisibility(View.GONE); // 回家留言
						holder.rely_voice.setVisibility(View.VISIBLE); // 语音
						holder.txt_miao.setVisibility(View.VISIBLE); // 秒数
						sounds = JSON.parseArray(feeds.get(0).getS(),
								Sound.class);
						// The duration is followed by two apostrophes, so 12 becomes 12''.
						holder.txt_miao.setText(sounds.get(0).getVoiceduration()
								+ "''");
						// resUrl and holder1 are final copies so the click listener, which runs
						// later, can still reach them.
						final String resUrl = sounds.get(0).getResourceUrl();
						final ViewHolder holder1=holder;
						holder.rely_voice
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// voiceFile returns null for a name that resolves outside
										// the voice folder, and the click then does nothing.
										File file = voiceFile(resUrl);
										if (file == null) {
											return;
										}
										// Stops and frees the clip started by any earlier click,
										// on this row or another, and halts its icon animation.
										if (player != null) {
											player.stop();
											player.reset();
											player.release();
											player=null;
										    holder1.img_voice.setImageResource(R.drawable.voice);
											animationDrawable.stop();
										}
										// Clearing the field too means the drawable fetched below
										// is the only one held, and it belongs to this row's icon.
										if (animationDrawable != null) {
											animationDrawable.stop();
				
											animationDrawable = null;
										}
								        // Setting the animation-list resource makes getDrawable
								        // return an AnimationDrawable; the cast on the next line
								        // relies on R.anim.voice_animation being one.
								        holder1.img_voice.setImageResource(R.anim.voice_animation);
										animationDrawable = (AnimationDrawable) holder1.img_voice.getDrawable();
										player = new MediaPlayer();
										// clickPlayer records which player this click created; the
										// download callback compares it with the field and plays
										// only if no later click or completion has replaced or
										// cleared it.
										final MediaPlayer clickPlayer = player;
										player
												.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														  holder1.img_voice.setImageResource(R.drawable.voice);
														animationDrawable
																.stop();
														player.stop();
														player.reset();
														player.release();
														player=null;
													}
												});
										// A file already on disk plays at once; prepare() is
										// synchronous, so start() can follow it directly. Any
										// exception during setup is logged, and the player stays
										// in the field until the next click releases it.
										if (file.exists()) {
											try {
												player
														.setDataSource(file
																.getAbsolutePath());
												player.prepare();
												player.start();
												animationDrawable
														.start();
												// Replaces the earlier completion handler with one
												// of the same effect that also resets the icon after
												// release.
												player
														.setOnCompletionListener(new OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																  holder1.img_voice.setImageResource(R.drawable.voice);
																animationDrawable
																		.stop();
																player
																		.stop();
																player
																		.reset();
																player.release();
																player=null;
																holder1.img_voice.setImageResource(R.drawable.voice);
															}
														});
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// Downloads beside the name that voiceFile checks
											// and moves it there once complete, so a later click
											// finds the file and plays it from disk. The two flags are xUtils'
											// auto-resume, which is on, and auto-rename, which is
											// off.
											http.download(
													head
															+ resUrl,
													ImageFactoryUtil
															.getSDCardPath()
															+ "/norvolor/MicroMsg/voice/file/"
															+ resUrl + ".tmp",
													true,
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
																responseInfo.result.renameTo(file);
																// If another click made a new player, or the clip
																// finished and cleared the field, this download only
																// fills the folder and plays nothing.
																if (player != clickPlayer) {
																	return;
																}
																player.setDataSource(file
																			.getAbsolutePath());
																	player
																			.prepare();
																	player.start();
	
																	animationDrawable
																			.start();
																	player
																			.setOnCompletionListener(new OnCompletionListener() {
																				@Override
																				public void onCompletion(
																						MediaPlayer mp) {
																					  holder1.img_voice.setImageResource(R.drawable.voice);
																					animationDrawable
																							.stop();
																					player
																							.stop();
																					player
																							.reset();
																					player.release();
																					player=null;
										    holder1.img_voice.setImageResource(R.drawable.voice);
																				}
																			});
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
	
									}
								});
	
					} else {
						// Neither photos nor sounds are present, so the feed's text is shown in
						// place of a picture.
						holder.imgView_tup.setVisibility(View.GONE); // 图片
						holder.rtly_ship.setVisibility(View.GONE); // 视频
						holder.txt_huijia.setVisibility(View.VISIBLE); // 回家留言
						holder.rely_voice.setVisibility(View.GONE); // 语音
						holder.txt_miao.setVisibility(View.GONE); // 秒数
						CommonUtils.setExpression(context, feeds.get(0).getT(),
								holder.txt_huijia);
					}

				}
			}
			// CommentedId 0 means the comment is shown on its own; any other value shows it as a
			// reply, prefixed with the commented name by setLinkComment. Within each case,
			// ResourceType "S" shows a voice bubble from yuyin_zhanshi and any other value shows
			// the comment text.
			if (comments.get(0).getCommentedId() == 0) {
				if (comments.get(0).getResourceType().equals("S")) {
					// A fresh bubble is inflated on every bind with a null parent, so its root's
					// layout_ attributes are ignored when it is added to the row.
					View view = LayoutInflater.from(context).inflate(
							R.layout.yuyin_zhanshi, null);
					final ImageView img_voi = (ImageView) view
							.findViewById(R.id.img_voi);
					final RelativeLayout rely_vo = (RelativeLayout) view
							.findViewById(R.id.rely_vo); // 语音内容
					final TextView txt_dura = (TextView) view
							.findViewById(R.id.txt_dura); // 秒数
					// The same two-apostrophe duration format as the feed voice bar.
					txt_dura.setText(comments.get(0).getVoiceduration() + "''");
					final String resUrl = comments.get(0).getResourceUrl();
					// Same playback sequence as the feed voice bar above, but it animates img_voi
					// inside this bubble instead of the holder's icon.
					rely_vo.setOnClickListener(new OnClickListener() {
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
								player=null;
							    img_voi.setImageResource(R.drawable.voice);
								animationDrawable.stop();
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
	
								animationDrawable = null;
							}
						    img_voi.setImageResource(R.anim.voice_animation);
							animationDrawable = (AnimationDrawable) img_voi.getDrawable();
							player = new MediaPlayer();
							// Captured for the same stale-download check as in the feed voice
							// handler.
							final MediaPlayer clickPlayer = player;
							player
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
										    img_voi.setImageResource(R.drawable.voice);
											animationDrawable
													.stop();
											player.stop();
											player.reset();
											player.release();
											player=null;
										}
									});
							if (file.exists()) {
								try {
									player
											.setDataSource(file
													.getAbsolutePath());
									player.prepare();
									player.start();
									animationDrawable
											.start();
									player
											.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
												    img_voi.setImageResource(R.drawable.voice);
													animationDrawable
															.stop();
													player
															.stop();
													player
															.reset();
													player.release();
													player=null;
												    img_voi.setImageResource(R.drawable.voice);
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// The download target is the voice folder path plus resUrl plus
								// ".tmp"; on success it is renamed onto the path voiceFile gave.
								http.download(

										head
												+ resUrl,
										ImageFactoryUtil
												.getSDCardPath()
												+ "/norvolor/MicroMsg/voice/file/"
												+ resUrl + ".tmp",
										true,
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
													responseInfo.result.renameTo(file);
													// A later click or a finished clip makes this
													// download only fill the folder.
													if (player != clickPlayer) {
														return;
													}
													player
															.setDataSource(file
																	.getAbsolutePath());
													player
															.prepare();
													player.start();
	
													animationDrawable
															.start();
													player
															.setOnCompletionListener(new OnCompletionListener() {
																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																    img_voi.setImageResource(R.drawable.voice);
																	animationDrawable
																			.stop();
																	player
																			.stop();
																	player
																			.reset();
																	player.release();
																	player=null;
													                img_voi.setImageResource(R.drawable.voice);
																}
															});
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

						}
					});

					// Row body order is nickname, then voice bubble, then a horizontal strip
					// holding the day and the time.
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.layout(5, 5, 5, 5);
					ll.addView(txt_date);
					ll.addView(txt_time);
					// Cleared first because a recycled row still holds the children added by its
					// previous bind.
					holder.lnly_chenzai.removeAllViews();
					holder.lnly_chenzai.addView(txt_nickName);
					holder.lnly_chenzai.addView(view);
					holder.lnly_chenzai.addView(ll);
	
				} else {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.layout(5, 5, 5, 5);
					ll.addView(txt_date);
					ll.addView(txt_time);
					// Plain comment text is grey at 17sp, with a little top padding below the
					// nickname.
					TextView txt_con = new TextView(context); // 评论内容
					txt_con.setPadding(0, 5, 3, 3);
					txt_con.setTextSize(17);//17
					txt_con.setTextColor(Color.parseColor("#cdcdcd"));
					txt_con.setText(comments.get(0).getCommentDetail());
					holder.lnly_chenzai.removeAllViews();
					holder.lnly_chenzai.addView(txt_nickName);
					holder.lnly_chenzai.addView(txt_con);
					holder.lnly_chenzai.addView(ll);
				}
	
			} else if (comments.get(0).getCommentedId() != 0) {
				if (comments.get(0).getResourceType().equals("S")) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.yuyin_zhanshi, null);
					final ImageView img_voi = (ImageView) view
							.findViewById(R.id.img_voi);
					final RelativeLayout rely_vo = (RelativeLayout) view
							.findViewById(R.id.rely_vo); // 语音内容
					TextView txt_dura = (TextView) view
							.findViewById(R.id.txt_dura); // 秒数
					// In a voice reply the bubble's txt_connent shows only the commented name;
					// content is passed as empty, so nothing follows the colon.
					TextView txt_connent = (TextView) view
							.findViewById(R.id.txt_connent); // 是内容开头的用户名
					txt_connent.setVisibility(View.VISIBLE);
					setLinkComment("", comments.get(0).getCommentedName(), "", txt_connent);
					txt_dura.setText(comments.get(0).getVoiceduration() + "''");
					final String resUrl = comments.get(0).getResourceUrl();
					// Same playback sequence as the direct voice comment above, with the same
					// stale-download check.
					rely_vo.setOnClickListener(new OnClickListener() {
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
								player=null;
							    img_voi.setImageResource(R.drawable.voice);
								animationDrawable.stop();
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
	
								animationDrawable = null;
							}
						   img_voi.setImageResource(R.anim.voice_animation);
							animationDrawable = (AnimationDrawable) img_voi.getDrawable();
	
							player = new MediaPlayer();
							final MediaPlayer clickPlayer = player;
							player
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
										    img_voi.setImageResource(R.drawable.voice);
											animationDrawable
													.stop();
											player.stop();
											player.reset();
											player.release();
											player=null;
										}
									});
							if (file.exists()) {
								try {
									player
											.setDataSource(file
													.getAbsolutePath());
									player.prepare();
									player.start();
	
									animationDrawable
											.start();
	
									player
											.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
												    img_voi.setImageResource(R.drawable.voice);
													animationDrawable
															.stop();
													player
															.stop();
													player
															.reset();
													player.release();
													player=null;
													img_voi.setImageResource(R.drawable.voice);
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								http.download(
									
										head
												+ resUrl,
										ImageFactoryUtil
												.getSDCardPath()
												+ "/norvolor/MicroMsg/voice/file/"
												+ resUrl + ".tmp",
										true,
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
													responseInfo.result.renameTo(file);
													// A later click or a finished clip makes this
													// download only fill the folder.
													if (player != clickPlayer) {
														return;
													}
													player
															.setDataSource(file
																	.getAbsolutePath());
													player
															.prepare();
													player
															.start();
													animationDrawable
															.start();
													player
															.setOnCompletionListener(new OnCompletionListener() {
																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																    img_voi.setImageResource(R.drawable.voice);
																	animationDrawable
																			.stop();
																	player
																			.stop();
																	player
																			.reset();
																	player.release();
																	player=null;
																	 img_voi.setImageResource(R.drawable.voice);
																}
															});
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

						}
					});

					// Same nickname, bubble, day-and-time order as the direct voice comment.
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.layout(5, 5, 5, 5);
					ll.addView(txt_date);
					ll.addView(txt_time);
					holder.lnly_chenzai.removeAllViews();
					holder.lnly_chenzai.addView(txt_nickName);
					holder.lnly_chenzai.addView(view);
					holder.lnly_chenzai.addView(ll);
				} else {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.layout(5, 5, 5, 5);
					ll.addView(txt_date);
					ll.addView(txt_time);
					TextView txt_con = new TextView(context); // 评论内容

					txt_con.setPadding(0, 5, 3, 3);
					// Text reply reads as "回复了 name:content" with the name coloured by
					// TextViewURLSpan; name1 is passed empty, so nothing precedes 回复了.
					setLinkComment("", comments.get(0).getCommentedName(), comments.get(0).getCommentDetail(), txt_con);
					holder.lnly_chenzai.removeAllViews();
					holder.lnly_chenzai.addView(txt_nickName);
					holder.lnly_chenzai.addView(txt_con);
					holder.lnly_chenzai.addView(ll);
				}

			}
		} else if (!"".equals(list.get(position).getPraise())&&!"[\"\"]".equals(list.get(position).getPraise())&&list.get(position).getPraise().length()>=10) {
			if (list.get(position).getPraise().length()>=10) {
				praises = JSON.parseArray(list.get(position).getPraise(),
						Praise.class);
				// The first Praise supplies the photo, nickname and preview, in the same way as
				// the first Comment does above.
				imageLoader.displayImage(head + praises.get(0).getPhoto(),
						holder.imgView_photo, options);
				String strTime = list.get(position).getAddTime().trim(); // 时间
				TextView txt_nickName = new TextView(context); // 昵称
				txt_nickName.setTextSize(17.27f);
				txt_nickName.setText(praises.get(0).getNickname());
				TextView txt_date = new TextView(context); // 天数
				txt_date.setTextSize(14.39f);
				txt_date.setTextColor(Color.parseColor("#cdcdcd"));
				TextView txt_time = new TextView(context); // 时间
				txt_time.setTextSize(14.39f);//14.39
				txt_time.setTextColor(Color.parseColor("#cdcdcd"));
				// Day and time labels follow the same rules as in the comment path, including
				// blank labels for an empty or malformed addTime.
				if (!"".equals((strTime))) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new java.util.Date());
					t = getTimes(date, strTime);
					txt_date.setText(t);
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					long beginTime = formatter.parse(strTime).getTime();

					Date dates = new java.util.Date();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					dates.setTime(beginTime);
					txt_time.setText(sdf.format(dates));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Praise rows show the dzai layout as their body instead of text, between the
				// nickname and the time strip.
				View view = LayoutInflater.from(context).inflate(R.layout.dzai,
						null);
				view.setPadding(0, 5, 3, 3);
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.layout(5, 5, 5, 5);
				ll.addView(txt_date);
				ll.addView(txt_time);
				holder.lnly_chenzai.removeAllViews();
				holder.lnly_chenzai.addView(txt_nickName);// 点用用户姓名
				holder.lnly_chenzai.addView(view);
				holder.lnly_chenzai.addView(ll);
				// Same preview selection as for comments: attachment image when ResType is 2,
				// otherwise photo, sound or text from the first feed entry.
				if (praises.get(0).getResType() == 2) {
					if (praises.get(0).getAttach().length()>=10) {
						holder.imgView_tup.setVisibility(View.VISIBLE); // 图片
						holder.rtly_ship.setVisibility(View.GONE); // 视频
						holder.txt_huijia.setVisibility(View.GONE); // 回家留言
						holder.rely_voice.setVisibility(View.GONE); // 语音
						holder.txt_miao.setVisibility(View.GONE); // 秒数
						List<Attach> attachs1 = new ArrayList<Attach>();
						attachs1 = JSON.parseArray(praises.get(0).getAttach(),
								Attach.class);
						holder.imgView_tup.setTag(attachs1.get(0)
								.getResourceUrl());
						if (holder.imgView_tup.getTag().equals(
								attachs1.get(0).getResourceUrl())) {
							imageLoader.displayImage(head
									+ attachs1.get(0).getResourceUrl(),
									holder.imgView_tup, options);
						}
					}
				} else {
					if (praises.get(0).getFeed().length()>=10) {
						feeds = JSON.parseArray(praises.get(0).getFeed(),
								Feed.class);
						if (feeds.get(0).getP().length()>=10) {
							// The picture is made visible only after getP is known to hold enough
							// data.
							holder.imgView_tup.setVisibility(View.VISIBLE); // 图片
							holder.rtly_ship.setVisibility(View.GONE); // 视频
							holder.txt_huijia.setVisibility(View.GONE); // 回家留言
							holder.rely_voice.setVisibility(View.GONE); // 语音
							holder.txt_miao.setVisibility(View.GONE); // 秒数
							photos = JSON.parseArray(feeds.get(0).getP(),
									Photo.class);
	
							holder.imgView_tup.setTag(photos.get(0)
									.getResourceUrl());
							if (holder.imgView_tup.getTag().equals(
									photos.get(0).getResourceUrl())) {
								imageLoader.displayImage(
										head + photos.get(0).getResourceUrl(),
										holder.imgView_tup, options);
							}
						} else if (feeds.get(0).getS().length()>=10) {
							holder.imgView_tup.setVisibility(View.GONE); // 图片
							holder.rtly_ship.setVisibility(View.GONE); // 视频
							holder.txt_huijia.setVisibility(View.GONE); // 回家留言
							holder.rely_voice.setVisibility(View.VISIBLE); // 语音
							holder.txt_miao.setVisibility(View.VISIBLE); // 秒数
	
							sounds = JSON.parseArray(feeds.get(0).getS(),
									Sound.class);
							holder.txt_miao.setText(sounds.get(0)
									.getVoiceduration() + "''");
							final String resUrl = sounds.get(0).getResourceUrl();
							final ViewHolder holder1=holder;
							// Same playback sequence as the comment path's feed voice bar, using
							// this row's holder icon.
							holder.rely_voice
									.setOnClickListener(new OnClickListener() {
	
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
												holder1.img_voice.setImageResource(R.drawable.voice);
												animationDrawable.stop();
											}
											if (animationDrawable != null) {
												animationDrawable.stop();
	
												animationDrawable = null;
											}
											holder1.img_voice.setImageResource(R.anim.voice_animation);
											animationDrawable = (AnimationDrawable) holder1.img_voice.getDrawable();
											player = new MediaPlayer();
											final MediaPlayer clickPlayer = player;
											player
													.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer mp) {
															holder1.img_voice.setImageResource(R.drawable.voice);
															animationDrawable
																	.stop();
															player.stop();
															player.reset();
															player.release();
															player = null;
														}
													});
											if (file.exists()) {
												try {
													player
															.setDataSource(file
																	.getAbsolutePath());
													player.prepare();
													player.start();
													animationDrawable
															.start();
													player
															.setOnCompletionListener(new OnCompletionListener() {
																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																	holder1.img_voice.setImageResource(R.drawable.voice);
																	animationDrawable
																			.stop();
																	player
																			.stop();
																	player
																			.reset();
																	player.release();
																	player = null;
																	holder1.img_voice.setImageResource(R.drawable.voice);
																}
															});
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												http.download(
												
														head
																+ resUrl,
														ImageFactoryUtil
																.getSDCardPath()
																+ "/norvolor/MicroMsg/voice/file/"
																+ resUrl + ".tmp",
														true,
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
																	responseInfo.result.renameTo(file);
																	// A later click or a finished clip makes this
																	// download only fill the folder.
																	if (player != clickPlayer) {
																		return;
																	}
																	player
																			.setDataSource(file
																					.getAbsolutePath());
																	player
																			.prepare();
																	player
																			.start();
	
																	animationDrawable
																			.start();
	
																	player
																			.setOnCompletionListener(new OnCompletionListener() {
																				@Override
																				public void onCompletion(
																						MediaPlayer mp) {
																					holder1.img_voice.setImageResource(R.drawable.voice);
																					animationDrawable
																							.stop();
																					player
																							.stop();
																					player
																							.reset();
																					player.release();
																					player = null;
																					holder1.img_voice.setImageResource(R.drawable.voice);
																				}
																			});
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

										}
									});
	
						} else {
							// No photo or sound in the feed, so its text is shown through
							// setExpression.
							holder.imgView_tup.setVisibility(View.GONE); // 图片
							holder.rtly_ship.setVisibility(View.GONE); // 视频
							holder.txt_huijia.setVisibility(View.VISIBLE); // 回家留言
							holder.rely_voice.setVisibility(View.GONE); // 语音
							holder.txt_miao.setVisibility(View.GONE); // 秒数
							CommonUtils.setExpression(context,
									feeds.get(0).getT(), holder.txt_huijia);
						}
	
					}
				}
			}
		} else {
			// Neither comment nor praise data: the body is cleared and an empty URI makes the
			// loader show the empty-URI placeholder as the photo.
			holder.lnly_chenzai.removeAllViews();
			imageLoader.displayImage("", holder.imgView_photo, options);
		}
		return convertView;
	}
	/**
	 * Holds the last day label computed by createView; it is set only when addTime is non-empty.
	 */
	private String t;

	/**
	 * Maps a server resource name to its file in the SD card's voice folder. Both paths are made
	 * canonical, so a name whose ".." parts, for example "../x", lead out of the folder yields
	 * null; an IOException during canonicalisation also yields null.
	 */
	private File voiceFile(String resUrl) {
		File dir = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/voice/file/");
		File file = new File(dir, resUrl);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "昨天" when exactly one whole day has elapsed and the timestamp's month and day
	 * (MM月dd日) otherwise. Whole days are elapsed milliseconds divided by 86,400,000 with the
	 * remainder dropped: 47 hours gives 1, so 昨天; 5 hours gives 0 and 48 hours gives 2, both shown
	 * as month-day. A parse failure is caught and the result stays the empty string.
	 */
	private String getTimes(String date, String strTime) {
		String intIime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date date2 = formatter.parse(strTime);

			long beginTime = date2.getTime();
			long endTimer = System.currentTimeMillis() - beginTime;

			Date dates = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

			dates.setTime(beginTime);

			long days = endTimer / (1000 * 60 * 60 * 24); // 天数
			System.out.println("看好的时间" + days);
			// Within the same day every branch returns the same month-day string.
			if (days == 0) {
				long hours = endTimer / (1000 * 60 * 60);// 小时
				if (0 == hours) {
					long minutes = endTimer / (1000 * 60);// 分钟
					if (0 == minutes) {
						long seconds = endTimer / (1000);
						intIime = sdf.format(dates);
					} else {
						intIime = sdf.format(dates);
					}
				} else {
					intIime = sdf.format(dates);
				}
			} else if (days == 1) {
				intIime = "昨天";
			} else {
				intIime = sdf.format(dates);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intIime;
	}

	/**
	 * Caches the child views of message_item1 so a recycled row skips findViewById; createView
	 * fills the fields it looks up when it inflates a new row.
	 */
	public class ViewHolder {
		LinearLayout lnly_message;
		LinearLayout lnly_chenzai;
		FrameLayout rely_comm;
		ImageView imgView_photo;
		ImageView imgView_tup;
		RelativeLayout rtly_ship;
		RelativeLayout rely_zai;
		TextView txt_huijia;
		RelativeLayout rtly_jiyi;
		RelativeLayout rely_vo;
		RelativeLayout rely_voice;
		TextView txt_miao;
		ImageView img_voice;
	}

	// 给评论的人名字和评论的内容设置不同颜色
	public void setLinkComment(String name1, String name2, String content, TextView tv) {

		// Builds "name1 回复了 name2:content" as HTML with both names in anchors whose hrefs are 'd'
		// and 'x'. Every part is HTML-escaped first, so characters such as < or & in names or
		// content show literally, and String.valueOf turns a null argument into the text "null".
		String s = "<a  style=\"text-decoration:none;}\" href='d'>" + TextUtils.htmlEncode(String.valueOf(name1)) + "</a>";
		String s1 = "<a style=\"text-decoration:none;\" href='x'> " + TextUtils.htmlEncode(String.valueOf(name2)) + "</a>:";
		tv.setText(Html.fromHtml(s + "回复了" + s1 + TextUtils.htmlEncode(String.valueOf(content))));
		// LinkMovementMethod lets the spans receive taps; setFocusable(false) stops the TextView
		// from taking focus away from its list row.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setFocusable(false);
		CharSequence text = tv.getText();
		int ends = text.length();
		// Once a movement method is set the TextView stores its text as a Spannable, which this
		// cast depends on.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// The text is copied with all spans dropped, and each URLSpan's range is covered again by
		// a TextViewURLSpan with the same href; an anchor spanning characters 3 to 8 gets a
		// TextViewURLSpan over 3 to 8.
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans(); // should clear old spans
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	/**
	 * Link span that draws its text in #83b6da without an underline; clickString is the anchor's
	 * href, 'd' or 'x' as written by setLinkComment.
	 */
	private class TextViewURLSpan extends ClickableSpan {
		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Overrides the default link colour and underline that a URLSpan would otherwise draw.
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);

		}

		@Override
		public void onClick(View widget) {
			if (clickString.equals("d")) {
			}
			if (clickString.equals("x")) {
			}
		}
	}

}
