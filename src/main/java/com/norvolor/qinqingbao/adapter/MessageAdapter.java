/*
 * Fills each row of a message list from a NewsMessage whose feed, comment or praise field holds a
 * JSON array. The fields are checked in that order, the first non-empty one decides the row
 * layout, and only element 0 of the parsed array is shown. createView reuses a ViewHolder, sets
 * every section's visibility for the chosen case, turns the add time into labels through getTimes,
 * and loads avatars and pictures through one ImageLoader with one set of display options. Voice
 * items share a single MediaPlayer and AnimationDrawable across all rows, so starting one clip
 * stops the one playing. Clips are cached at the path getVoiceFile resolves and are downloaded
 * there when absent.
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
 * One adapter instance holds the player, animation and HTTP client used by every row's click
 * handlers, so that state spans rows rather than belonging to one.
 */
@SuppressWarnings("deprecation")
public class MessageAdapter extends MeBaseAdapter<NewsMessage> {
	/**
	 * Process-wide singleton, so its memory and disk caches are shared with any other user of
	 * ImageLoader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and passed to every displayImage call.
	 */
	private DisplayImageOptions options = null;
	/**
	 * The one MediaPlayer in use, or null when nothing plays. Each voice click releases it before
	 * creating its own, and download callbacks compare against it to learn whether their click is
	 * still the current one.
	 */
	private MediaPlayer player = null;
	/**
	 * These lists are scratch space that each createView call overwrites with the parsed JSON of
	 * the row being bound. They carry nothing from one row to the next.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Feed> feeds = new ArrayList<Feed>();
	private List<Photo> photos = new ArrayList<Photo>();
	private List<Attach> attachs = new ArrayList<Attach>();
	private List<Praise> praises = new ArrayList<Praise>();
	/**
	 * Prefix for every avatar, picture and voice URL. The path taken from the JSON is appended
	 * unchanged, so a photo value of p.jpg becomes BASE_URL followed by /fileDownload?path=p.jpg.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	/**
	 * One client reused for every voice download started from any row.
	 */
	private HttpUtils http;
	/**
	 * Rebuilt on each setLinkComment call and read only within that call.
	 */
	private SpannableStringBuilder stylesBuilder;
	/**
	 * Last relative-date label from getTimes. It is overwritten for each row that has a non-empty
	 * add time.
	 */
	private String timeText;

	/**
	 * Creates the single HttpUtils and the image options that every row uses.
	 */
	public MessageAdapter(List<NewsMessage> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
		http = new HttpUtils();
		// The header placeholder stands in while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, decoded as RGB_565 and drawn with corner radius 20.
		// resetViewBeforeLoading clears a recycled ImageView, so it does not show the previous
		// row's image while the new one loads.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s)
				.showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20))
				.resetViewBeforeLoading(true).build();
	}

	/**
	 * Binds one message row. The holder is set up first, then exactly one of the feed, comment or
	 * praise branches shows its sections and hides the others.
	 */
	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and the findViewById lookups run only for a new view. A recycled view brings
		// its holder in the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, parent, false);
			holder.imgView_photo = (ImageView) convertView
					.findViewById(R.id.imgView_photo);
			holder.txt_naikname = (TextView) convertView
					.findViewById(R.id.txt_naikname);
			holder.txt_connent = (TextView) convertView
					.findViewById(R.id.txt_connent);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.txt_date);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			holder.imgView_tup = (ImageView) convertView
					.findViewById(R.id.imgView_tup);
			holder.rtly_ship = (RelativeLayout) convertView
					.findViewById(R.id.rtly_ship);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.txt_huijia = (TextView) convertView
					.findViewById(R.id.txt_huijia);
			holder.rely_voice = (RelativeLayout) convertView
					.findViewById(R.id.rely_voice);
			holder.img_voice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.txt_miao = (TextView) convertView
					.findViewById(R.id.txt_miao);
			holder.lnly_s = (LinearLayout) convertView
					.findViewById(R.id.lnly_s);
			holder.img_voi = (ImageView) convertView.findViewById(R.id.img_voi);
			holder.txt_dura = (TextView) convertView.findViewById(R.id.txt_dura);
			holder.rely_vo = (RelativeLayout) convertView
					.findViewById(R.id.rely_vo);
			holder.rely_zai = (RelativeLayout) convertView
					.findViewById(R.id.rely_zai);
			holder.img_zai = (ImageView) convertView.findViewById(R.id.img_zai);
			holder.txt_huifu=(TextView)convertView.findViewById(R.id.txt_huifu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a voice reply shows txt_huifu, so every other row hides what a recycled view showed.
		holder.txt_huifu.setVisibility(View.GONE);

		// Feed is tested first, then comment, then praise, so a message with several non-empty
		// fields shows only the first. When all three are empty, none of the holder's views is
		// updated in this call.
		if(list.get(position).getFeed().length()!=0){
			
			// get(0) below needs the array to hold at least one element.
			feeds = JSON.parseArray(list.get(position).getFeed(),Feed.class);
			// A feed row hides every reply, voice and praise section and shows only the avatar,
			// name, text and an optional picture.
			holder.rtly_ship.setVisibility(View.GONE);
			holder.txt_huijia.setVisibility(View.GONE);
			holder.rely_voice.setVisibility(View.GONE);
			holder.txt_miao.setVisibility(View.GONE);
			holder.lnly_s.setVisibility(View.GONE);
			holder.rely_zai.setVisibility(View.GONE);
			holder.txt_connent.setVisibility(View.VISIBLE);
			// addTime is read as yyyy-MM-dd HH:mm:ss. The date line gets a relative label from
			// getTimes, and the time line gets the clock time.
			String strTime = list.get(position).getAddTime().trim();
			if (!"".equals(strTime)) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// getTimes takes its own System.currentTimeMillis reading for the difference, not
				// this string.
				String date = sDateFormat.format(new java.util.Date());
				timeText = getTimes(date, strTime);
				holder.txt_date.setText(timeText);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Parsing the same string again gives HH:mm, so an addTime ending in 08:07:00 shows
			// 08:07. An empty or malformed string raises ParseException, which is caught, and
			// txt_time is then not set on this pass.
			try {
				java.util.Date date;
				date = formatter.parse(strTime);
				long beginTime = date.getTime();
				Date dates = new Date();
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
						"HH:mm");
				dates.setTime(beginTime);
				holder.txt_time.setText(sdf.format(dates));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			imageLoader.displayImage(head+feeds.get(0).getPhoto(),
					holder.imgView_photo,
					options);
			holder.txt_naikname.setText(feeds.get(0).getNickname());
			holder.txt_connent.setText(feeds.get(0).getT());
			holder.imgView_tup.setVisibility(View.GONE);
			// P holds a nested JSON array of photos, and only the first is shown. imgView_tup
			// stays hidden when P is empty.
			if(feeds.get(0).getP().length()!=0){
				photos = JSON.parseArray(feeds.get(0).getP(),Photo.class);
				holder.imgView_tup.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						head+photos.get(0).getResourceUrl(), holder.imgView_tup, options);
			}
			
			
		}else if(list.get(position).getComment().length() != 0){
			// Comment row: the header, the comment body and then the quoted target are laid out in
			// turn.
			comments = JSON.parseArray(list.get(position).getComment(),Comment.class);
			String strTime = list.get(position).getAddTime().trim();
			if (!"".equals(strTime)) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				timeText = getTimes(date, strTime);
				holder.txt_date.setText(timeText);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date date;
				date = formatter.parse(strTime);
				long beginTime = date.getTime();
				Date dates = new Date();
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
						"HH:mm");
				dates.setTime(beginTime);
				holder.txt_time.setText(sdf.format(dates));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// rely_zai is shown only for praise rows.
			holder.rely_zai.setVisibility(View.GONE);
			
			
			imageLoader.displayImage(head+comments.get(0).getPhoto(),holder.imgView_photo,options);
			holder.txt_naikname.setText(comments.get(0).getNickname());

			// A commentedId of 0 marks a comment on the item itself. Any other value is a reply,
			// shown with the replied-to name through setLinkComment.
			if(comments.get(0).getCommentedId()==0){
				// Resource type S is a voice comment: the text is hidden, and lnly_s with its
				// duration and play control is shown.
				if(comments.get(0).getResourceType().equals("S")){
					holder.txt_connent.setVisibility(View.GONE);
					holder.txt_huifu.setVisibility(View.GONE);
					holder.lnly_s.setVisibility(View.VISIBLE);
					// The duration is followed by two apostrophes, so 5 is shown as 5''.
					holder.txt_dura.setText(comments.get(0).getVoiceduration()+"''");
					// Held final so the click plays the clip this row had when it was bound.
					final String resUrl = comments.get(0).getResourceUrl();
					// Set on each bind, replacing the recycled view's earlier listener, so a click
					// uses this row's resUrl and holder.
					holder.rely_vo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A resUrl that resolves outside the voice directory gives null, and
							// the click then does nothing.
							final File file = getVoiceFile(resUrl);
							if (file == null) {
								return;
							}
							// Stopping and releasing the previous player first keeps at most one
							// clip playing across the whole list.
							if (player != null) {
								player.stop();
								player.reset();
								player.release();
								player = null;
								holder.img_voi.setImageResource(R.drawable.voice);
								animationDrawable.stop();
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
								animationDrawable = null;
							}
							// Loading the animation resource into img_voi makes its drawable the
							// AnimationDrawable that the start and stop calls below control.
							holder.img_voi
									.setImageResource(R.anim.voice_animation);
							animationDrawable = (AnimationDrawable) holder.img_voi
									.getDrawable();
							// own pins this click's player, so later asynchronous callbacks can
							// tell whether another click has replaced it.
							player = new MediaPlayer();
							final MediaPlayer own = player;
							// This listener is replaced after start on the cached path, and in
							// onSuccess on the download path.
							player.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									holder.img_voi
											.setImageResource(R.drawable.voice);
									animationDrawable.stop();
									player.stop();
									player.reset();
									player.release();
									player = null;
								}
							});
							// A file already cached at the resolved path is played directly.
							// Otherwise it is downloaded beside it and moved there once complete, so
							// the next click finds it.
							if (file.exists()) {
								// prepare is synchronous, so start runs only once the local file
								// is ready. If any step throws, the exception is printed and the
								// animation is not started.
								try {
									player.setDataSource(file
											.getAbsolutePath());
									player.prepare();
									player.start();
									animationDrawable.start();
									player.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											holder.img_voi
													.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
											holder.img_voi.setImageResource(R.drawable.voice);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// autoRename is false so the saved name stays exactly resUrl plus
								// ".tmp"; onSuccess moves it to the name getVoiceFile looks for.
								// autoResume true lets a partial file be continued.
								http.download(head+resUrl, ImageFactoryUtil
										.getSDCardPath()
										+ "/norvolor/MicroMsg/voice/file/"
										+ resUrl + ".tmp", true, false,
										new RequestCallBack<File>() {

											@Override
											public void onStart() {

											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<File> responseInfo) {
												try {
													// The rename happens before the own check, so the
													// clip is cached for later clicks even when a newer
													// click has taken over.
													responseInfo.result.renameTo(file);
													// This runs when the download finishes, and it only
													// plays if this click's player is still the current one.
													if (player != own) {
														return;
													}
													player.setDataSource(file
															.getAbsolutePath());
													player.prepare();
													player.start();
													animationDrawable.start();
													player.setOnCompletionListener(new OnCompletionListener() {
														public void onCompletion(
																MediaPlayer mp) {
															holder.img_voi
																	.setImageResource(R.drawable.voice);
															animationDrawable
																	.stop();
															player.stop();
															player.reset();
															player.release();
															player = null;
															holder.img_voi.setImageResource(R.drawable.voice);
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
												// Only the current player is released on failure. A
												// failure from a superseded click leaves the newer
												// playback untouched.
												if (player == own) {
													player.release();
													player = null;
													animationDrawable.stop();
													holder.img_voi.setImageResource(R.drawable.voice);
												}
												
												
											}
										});
							}
						}
					});
				}else{
					// A plain text comment shows only its detail, with the voice bar hidden.
					holder.txt_connent.setVisibility(View.VISIBLE);
					holder.lnly_s.setVisibility(View.GONE);
					holder.txt_connent.setText(comments.get(0).getCommentDetail());
				}
				
			}else{
				// Voice reply: txt_huifu shows the reply header and lnly_s shows the play control.
				if(comments.get(0).getResourceType().equals("S")){
					holder.txt_connent.setVisibility(View.GONE);
					holder.txt_huifu.setVisibility(View.VISIBLE);
					// With name1 and content empty, the header is only the reply wording, then the
					// replied-to name and a colon.
					setLinkComment("", comments.get(0).getCommentedName(), "", holder.txt_huifu);
					holder.lnly_s.setVisibility(View.VISIBLE);
					holder.txt_dura.setText(comments.get(0).getVoiceduration()+"''");
					final String resUrl = comments.get(0).getResourceUrl();
					// Same play, cache and download sequence as the direct voice comment, driving
					// this row's img_voi.
					holder.rely_vo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final File file = getVoiceFile(resUrl);
							if (file == null) {
								return;
							}
							if (player != null) {
								player.stop();
								player.reset();
								player.release();
								player = null;
								holder.img_voi.setImageResource(R.drawable.voice);
								animationDrawable.stop();
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
								animationDrawable = null;
							}
							holder.img_voi
									.setImageResource(R.anim.voice_animation);
							animationDrawable = (AnimationDrawable) holder.img_voi
									.getDrawable();
							player = new MediaPlayer();
							final MediaPlayer own = player;
							player.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									holder.img_voi
											.setImageResource(R.drawable.voice);
									animationDrawable.stop();
									player.stop();
									player.reset();
									player.release();
									player = null;
								}
							});
							if (file.exists()) {
								try {
									player.setDataSource(file
											.getAbsolutePath());
									player.prepare();
									player.start();
									animationDrawable.start();
									player.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											holder.img_voi
													.setImageResource(R.drawable.voice);
											animationDrawable.stop();
											player.stop();
											player.reset();
											player.release();
											player = null;
											holder.img_voi.setImageResource(R.drawable.voice);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								http.download(head+resUrl, ImageFactoryUtil
										.getSDCardPath()
										+ "/norvolor/MicroMsg/voice/file/"
										+ resUrl + ".tmp", true, false,
										new RequestCallBack<File>() {

											@Override
											public void onStart() {

											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<File> responseInfo) {
												try {
													responseInfo.result.renameTo(file);
													if (player != own) {
														return;
													}
													player.setDataSource(file
															.getAbsolutePath());
													player.prepare();
													player.start();
													animationDrawable.start();
													player.setOnCompletionListener(new OnCompletionListener() {
														public void onCompletion(
																MediaPlayer mp) {
															holder.img_voi
																	.setImageResource(R.drawable.voice);
															animationDrawable
																	.stop();
															player.stop();
															player.reset();
															player.release();
															player = null;
															holder.img_voi.setImageResource(R.drawable.voice);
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
												if (player == own) {
													player.release();
													player = null;
													animationDrawable.stop();
													holder.img_voi.setImageResource(R.drawable.voice);
												}
												
												
											}
										});
							}
						}
					});
				}else{
					// A text reply renders the header and the comment body together in
					// txt_connent.
					holder.txt_connent.setVisibility(View.VISIBLE);
					holder.lnly_s.setVisibility(View.GONE);
					setLinkComment("", comments.get(0).getCommentedName(), comments.get(0).getCommentDetail(), holder.txt_connent);
				}
				
			}
			
			
			// The quoted-target sections are reset here. At most one is made visible below,
			// according to resType.
			holder.rtly_ship.setVisibility(View.GONE);
			holder.txt_huijia.setVisibility(View.GONE);
			holder.rely_voice.setVisibility(View.GONE);
			holder.txt_miao.setVisibility(View.GONE);
			holder.imgView_tup.setVisibility(View.GONE);
			// resType 2 quotes an attachment, shown as the first attach picture when Attach is
			// non-empty.
			if(comments.get(0).getResType()==2){
				if(comments.get(0).getAttach().length()!=0){
					attachs = JSON.parseArray(comments.get(0).getAttach(),Attach.class);
					holder.rtly_ship.setVisibility(View.GONE);
					holder.txt_huijia.setVisibility(View.GONE);
					holder.rely_voice.setVisibility(View.GONE);
					holder.txt_miao.setVisibility(View.GONE);
					holder.imgView_tup.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							head+attachs.get(0).getResourceUrl(), holder.imgView_tup, options);
				}
			}else if(comments.get(0).getResType()==1){
				// resType 1 quotes a feed, and feedType picks the section: 1 shows its text in
				// txt_huijia, 2 its first photo, 3 a voice control, and 4 nothing extra.
				if(comments.get(0).getFeed().length()!=0){
					feeds = JSON.parseArray(comments.get(0).getFeed(),Feed.class);
					if(feeds.get(0).getFeedType()==1){
						holder.rtly_ship.setVisibility(View.GONE);
						holder.txt_huijia.setVisibility(View.VISIBLE);
						holder.rely_voice.setVisibility(View.GONE);
						holder.txt_miao.setVisibility(View.GONE);
						holder.imgView_tup.setVisibility(View.GONE);
						holder.txt_huijia.setText(feeds.get(0).getT());
					}else if(feeds.get(0).getFeedType()==2){
						holder.rtly_ship.setVisibility(View.GONE);
						holder.txt_huijia.setVisibility(View.GONE);
						holder.rely_voice.setVisibility(View.GONE);
						holder.txt_miao.setVisibility(View.GONE);
						if(feeds.get(0).getP().length()!=0){
							photos = JSON.parseArray(feeds.get(0).getP(),Photo.class);
							holder.imgView_tup.setVisibility(View.VISIBLE);
							imageLoader.displayImage(
									head+photos.get(0).getResourceUrl(), holder.imgView_tup, options);
						}
					}else if(feeds.get(0).getFeedType()==3){
						holder.rtly_ship.setVisibility(View.GONE);
						holder.txt_huijia.setVisibility(View.GONE);
						holder.rely_voice.setVisibility(View.VISIBLE);
						holder.txt_miao.setVisibility(View.VISIBLE);
						holder.imgView_tup.setVisibility(View.GONE);

						// The clip path comes from the feed's V, while the duration shown comes
						// from the comment's voiceduration.
						final String resUrl = feeds.get(0).getV();
						holder.txt_miao.setText(comments.get(0).getVoiceduration()+"''");
						// This handler animates img_voice inside rely_voice rather than img_voi,
						// but it shares the same player, own check and cache directory.
						holder.rely_voice.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								final File file = getVoiceFile(resUrl);
								if (file == null) {
									return;
								}
								if (player != null) {
									player.stop();
									player.reset();
									player.release();
									player = null;
									holder.img_voi.setImageResource(R.drawable.voice);
									animationDrawable.stop();
								}
								if (animationDrawable != null) {
									animationDrawable.stop();
									animationDrawable = null;
								}
								holder.img_voice
										.setImageResource(R.anim.voice_animation);
								animationDrawable = (AnimationDrawable) holder.img_voice
										.getDrawable();
								player = new MediaPlayer();
								final MediaPlayer own = player;
								player.setOnCompletionListener(new OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										holder.img_voice
												.setImageResource(R.drawable.voice);
										animationDrawable.stop();
										player.stop();
										player.reset();
										player.release();
										player = null;
									}
								});
								if (file.exists()) {
									try {
										player.setDataSource(file
												.getAbsolutePath());
										player.prepare();
										player.start();
										animationDrawable.start();
										player.setOnCompletionListener(new OnCompletionListener() {
											public void onCompletion(MediaPlayer mp) {
												holder.img_voice
														.setImageResource(R.drawable.voice);
												animationDrawable.stop();
												player.stop();
												player.reset();
												player.release();
												player = null;
												holder.img_voice.setImageResource(R.drawable.voice);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									http.download(head+resUrl, ImageFactoryUtil
											.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ resUrl + ".tmp", true, false,
											new RequestCallBack<File>() {

												@Override
												public void onStart() {

												}

												@Override
												public void onLoading(long total,
														long current,
														boolean isUploading) {

												}

												@Override
												public void onSuccess(
														ResponseInfo<File> responseInfo) {
													try {
														responseInfo.result.renameTo(file);
														if (player != own) {
															return;
														}
														player.setDataSource(file
																.getAbsolutePath());
														player.prepare();
														player.start();
														animationDrawable.start();
														player.setOnCompletionListener(new OnCompletionListener() {
															public void onCompletion(
																	MediaPlayer mp) {
																holder.img_voice
																		.setImageResource(R.drawable.voice);
																animationDrawable
																		.stop();
																player.stop();
																player.reset();
																player.release();
																player = null;
																holder.img_voice.setImageResource(R.drawable.voice);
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
													if (player == own) {
														player.release();
														player = null;
														animationDrawable.stop();
														holder.img_voice.setImageResource(R.drawable.voice);
													}
													
													
												}
											});
								}
							}
						});

					}else if(feeds.get(0).getFeedType()==4){
						
					}
					
				}
				
			}


			
		}else if(list.get(position).getPraise().length() != 0){
			
			// A praise row shows rely_zai in place of any text or voice comment.
			praises = JSON.parseArray(list.get(position).getPraise(), Praise.class);
			holder.rely_zai.setVisibility(View.VISIBLE);
			holder.lnly_s.setVisibility(View.GONE);
			holder.txt_connent.setVisibility(View.GONE);
			String strTime = list.get(position).getAddTime().trim();
			if (!"".equals(strTime)) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				timeText = getTimes(date, strTime);
				holder.txt_date.setText(timeText);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date date;
				date = formatter.parse(strTime);
				long beginTime = date.getTime();
				Date dates = new Date();
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
						"HH:mm");
				dates.setTime(beginTime);
				holder.txt_time.setText(sdf.format(dates));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.txt_naikname.setText(praises.get(0).getNickname());
			imageLoader.displayImage(head+praises.get(0).getPhoto(),
					holder.imgView_photo,
					options);
			
			holder.rtly_ship.setVisibility(View.GONE);
			holder.txt_huijia.setVisibility(View.GONE);
			holder.rely_voice.setVisibility(View.GONE);
			holder.txt_miao.setVisibility(View.GONE);
			holder.imgView_tup.setVisibility(View.GONE);
			// Only resType 2 adds a picture to a praise row. Other types leave imgView_tup hidden.
			if(praises.get(0).getResType()==2){
				
				if(praises.get(0).getAttach().length()!=0){
					// A local list is used here, so the attachs field still holds whatever the
					// last comment row parsed.
					List<Attach> attachs = new ArrayList<Attach>();
					attachs = JSON.parseArray(praises.get(0).getAttach(),Attach.class);
					holder.rtly_ship.setVisibility(View.GONE);
					holder.txt_huijia.setVisibility(View.GONE);
					holder.rely_voice.setVisibility(View.GONE);
					holder.txt_miao.setVisibility(View.GONE);
					holder.imgView_tup.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							head+attachs.get(0).getResourceUrl(), holder.imgView_tup, options);
				}
			}
		}
		return convertView;
	}
	
	

	/**
	 * 获取时间差
	 */
	private String getTimes(String date, String strTime) {
		// Returns the today label when less than 24 hours have passed since strTime, the yesterday
		// label for 24 to 48 hours, and a month-day string otherwise. A parse failure returns the
		// empty string.
		String intIime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// 将字符串设置为时间类型
			java.util.Date dateOne = formatter.parse(strTime);

			long beginTime = dateOne.getTime();
			// Milliseconds elapsed since strTime. The value is negative when strTime lies in the
			// future.
			long slep = System.currentTimeMillis() - beginTime;

			Date dates = new Date();
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					"MM月dd日");
			dates.setTime(beginTime);
			// Counts whole 24-hour periods, not calendar days. An item added at 23:00 and viewed
			// at 08:00 the next day gives 9 hours, day 0 and the today label, while 30 hours gives
			// day 1.
			long day = slep / (24 * 3600 * 1000);
			System.out.println("看好的时间" + day);
			// Every branch under day 0 gives the same label, so hour, min and sec do not change
			// the result.
			if (day == 0) {
				long hour = (slep / (60 * 60 * 1000));

				if (0 == hour) {
					long min = ((slep / (60 * 1000)) - hour * 60);

					if (0 == min) {

						long sec = ((slep / 1000) - hour * 60 * 60 - min * 60);
						intIime = "今天";
					} else {
						intIime = "今天";
					}

				} else {
					intIime = "今天";
				}

			} else if (day == 1) {
				intIime = "昨天";

			} else {
				// Reached for two or more days, for example 3, and for strTime more than a day
				// ahead, where the division truncates to a negative day.
				intIime = sdf.format(dates);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intIime;

	}

	/**
	 * Maps a resource path to its cache file under the voice directory, and returns null when the
	 * canonical path falls outside that directory. For example, a resUrl of ../x resolves to the
	 * parent. The trailing separator on base stops a sibling directory such as file2 from passing
	 * the prefix test. An IOException while resolving also gives null.
	 */
	private File getVoiceFile(String resUrl) {
		File dir = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/voice/file/");
		File file = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/voice/file/" + resUrl);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Keeps the row's looked-up views in the convertView tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView imgView_photo,imgView_tup,imageView1,img_voice;
		ImageView img_zai,img_voi;
		TextView txt_naikname, txt_connent, txt_date, txt_time, txt_dura,
		textView1,txt_huijia, txt_miao,txt_huifu;
		RelativeLayout rtly_ship, rely_voice, rely_zai, rely_vo, rtly_jiyi;
		LinearLayout lnly_chenzai, lnly_message,lnly_s;
	}
	/**
	 * Animation of the voice icon that is playing, shared like player, so a new click stops
	 * whichever row's animation was running.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Shows name1, the reply wording, name2 and a colon, then the content, with both names as
	 * styled clickable spans. Each input is HTML-escaped first, so a name containing < or &
	 * appears literally rather than as markup.
	 */
	public void setLinkComment(String name1, String name2,String content, TextView tv) {
		// The hrefs d and x only tell the two names apart, and TextViewURLSpan receives them as
		// clickString.
		String link1="<a  style=\"text-decoration:none;}\" href='" + "d"+ "'>"
				+ TextUtils.htmlEncode(String.valueOf(name1)) + "</a>";
		String link2= "<a style=\"text-decoration:none;\" href='" + "x"+ "'> "
				+ TextUtils.htmlEncode(String.valueOf(name2)) + "</a>:";
		
		String text = link1+"回复了" + link2+TextUtils.htmlEncode(String.valueOf(content));
		tv.setText(Html.fromHtml(text));
		
		// setMovementMethod makes the text spannable and the view focusable, and focus is turned
		// off again right after.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setFocusable(false);
		CharSequence text2 = tv.getText();
		int ends = text2.length();
		// This cast relies on the text being Spannable, which setMovementMethod ensures.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// The builder copies the text with its spans, and clearSpans then drops them, so each
		// URLSpan can be replaced at the same start and end by a TextViewURLSpan.
		stylesBuilder = new SpannableStringBuilder(text2);
		stylesBuilder.clearSpans();// should clear old spans
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}
	/**
	 * Draws a link in #83b6da without underline and keeps its href as clickString.
	 */
	private class TextViewURLSpan extends ClickableSpan {
		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (clickString.equals("d")) {
				
			} else if (clickString.equals("x")) {
				
			}
		}
	}
}
