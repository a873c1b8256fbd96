/*
 * Shows the detail panel for one picture of a published post: the logged-in user's avatar and
 * nickname, the post date and text, its labels, the avatars of users who praised that picture, and
 * the comments on it. The post and picture index come through the constructor and are also stored
 * in the arguments, so onCreate can restore them after recreation. onCreateView finds the views
 * and calls setInfo, which fills them, keeping only praises and comments whose attach ID matches
 * the picture at the given index. Voice comments share one MediaPlayer and one AnimationDrawable
 * across rows, and the comment container's tag records which row is playing. Clips play from a
 * local voice folder and are downloaded there first when missing; comment text is built as HTML
 * whose name links are swapped for TextViewURLSpan.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.CommentInfo;
import com.norvolor.qinqingbao.bean.ImgBean_History;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.PublishHistoryBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublishHistoryPictureDetailMenuFragment extends Fragment {

	private AutoWrapLinearLayout layout_headers_menuphotodetail;
	private AutoWrapLinearLayout layout_labels_menuphotodetail;
	private ImageView imageView_header;
	private TextView textView_menu_name;
	private TextView textView_menu_date;
	private TextView textView_photodetail_tag;

	private RelativeLayout layout_menuphotodetail_label;

	private PopupWindow pWindow;
	private View pwindowView;

	/**
	 * Display width in pixels, read once in onCreate; the label and praiser rows are given this
	 * width less fixed margins.
	 */
	private int screenWidth;

	private InputMethodManager imm = null;

	/**
	 * Singleton loader shared across the app; onDestroy clears its memory cache, which affects
	 * every user of that instance, not just this fragment's images.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options for the small praiser avatars (optionsS) and the large header avatar (optionsB),
	 * built in onCreate; the two differ only in their placeholder drawable.
	 */
	private DisplayImageOptions optionsS = null;
	private DisplayImageOptions optionsB = null;

	private Setting setting;

	/**
	 * The post on display; set by the constructor or restored from the arguments in onCreate, then
	 * read by setInfo.
	 */
	private PublishHistoryBean data = null;

	/**
	 * Prefix of download URLs for avatars and voice clips; a server path p becomes
	 * BASE_URL/fileDownload?path=/p, followed by the width and type parameters.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	private String tail = "&width=1280&fileType=image";

	private LinearLayout layout_menuphotodetail_comment;

	private HttpUtils http;
	
	/**
	 * Player shared by all voice rows; every click on a voice row stops and releases it before
	 * making a new one, so the field holds at most one player at a time.
	 */
	private MediaPlayer player = null;
	private SoundMeter mSensor;
	private static final int POLL_INTERVAL = 300;
	private long ago;
	private long now;
	/**
	 * Animation on the voice icon of the row that is playing or waiting for its download;
	 * dropFailedVoice compares a row's drawable with it to tell whether that row is the pending
	 * one.
	 */
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationDrawable_bg;

	private Handler mHandler = new Handler();
	/**
	 * Scratch builder reused by both setLinkComment overloads; each call replaces it.
	 */
	private SpannableStringBuilder stylesBuilder;
	/**
	 * Holds the last label view inflated in setInfo; the comment rows use a local variable of the
	 * same name instead.
	 */
	private TextView tv;
	private int currentComm = -1;
	private String amrfileName;
	private String amrfileURL;
	private Context context;
	/**
	 * Index into the post's image list; praises and comments are matched against the attach ID of
	 * that image.
	 */
	private int position;

	public PublishHistoryPictureDetailMenuFragment() {

	}

	/**
	 * Keeps the post and index in fields for direct use and in the argument bundle, so a fragment
	 * recreated through the empty constructor can read them back; the post type must therefore be
	 * Serializable.
	 */
	public PublishHistoryPictureDetailMenuFragment(Context context,
			PublishHistoryBean data, int pos) {
		this.data = data;
		this.context = context;
		this.position = pos;
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putInt("pos", pos);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = new Setting(getActivity());
		http = new HttpUtils();
		mSensor = new SoundMeter();
		// Made anew by the system (rotation, process restore) through the empty constructor, the
		// fragment takes its post and index back from its arguments, and its activity as context.
		if (data == null) {
			data = (PublishHistoryBean) getArguments().getSerializable("data");
			position = getArguments().getInt("pos");
			context = getActivity();
		}
		// context is the constructor argument or, after restore, the activity; setInfo later casts
		// it to Activity to get an inflater, so it must be an activity.
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// RGB_565 uses two bytes per pixel, half of ARGB_8888, and gives up alpha;
		// EXACTLY_STRETCHED scales the bitmap to the target view's size.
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
		// getWidth gives the pixel width of the default display in its current orientation.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_photodetailmenu,
				container, false);

		layout_headers_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_headers_menuphotodetail);
		layout_labels_menuphotodetail = (AutoWrapLinearLayout) view
				.findViewById(R.id.layout_labels_menuphotodetail);
		imageView_header = (ImageView) view
				.findViewById(R.id.imageView_header);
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

		// setInfo uses every view field assigned above, so it can only run after all the lookups.
		setInfo();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing the shared player stops a clip that is still playing when the fragment goes
		// away; dropFailedVoice checks for null, so it skips a player that has already been freed.
		if (player != null) {
			player.release();
			player = null;
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@SuppressWarnings("deprecation")
	public void setInfo() {
		// The header shows the logged-in user's photo and nickname from the saved login info, not
		// fields of the post.
		imageLoader.displayImage(
				head + setting.getLoginInfo().getPhoto() + "&width="
						+ Setting.person_value_m + "&fileType=image",
				imageView_header, optionsB);

		textView_menu_name.setText(setting.getLoginInfo().getNickName());

		textView_menu_date.setText(data.getPublishDate());

		String content = data.getPublishContent();
		CommonUtils.setExpression(context, content, textView_photodetail_tag);

		layout_menuphotodetail_label.setVisibility(View.VISIBLE);
		// Labels arrive as one string joined by the literal $_$, escaped in the regex; for example
		// "a$_$b" gives ["a","b"]. An empty string hides the whole label row.
		String label = data.getLabels().toString();
		final String[] labels = label.split("\\$_\\$");
		if (label.length() == 0) {
			layout_menuphotodetail_label.setVisibility(View.GONE);
		} else {
			// Clearing first stops labels from piling up when this public method runs again on the
			// same views.
			layout_labels_menuphotodetail.removeAllViews();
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

		layout_headers_menuphotodetail.setLayoutWidth(screenWidth
				- DensityUtil.dip2px(context, 20));

		List<PraisePictureInfo> headerList = new ArrayList<PraisePictureInfo>();
		List<CommentInfo> commentList_show = new ArrayList<CommentInfo>();
		List<PraisePictureInfo> rawList=data.getPraiseList();

		// Keeps only praises of the picture at position that have a nonzero feed ID; the comments
		// below are filtered by the same rule.
		for (int i = 0; i < rawList.size(); i++) {
			if (rawList.get(i).getAttachid() == data.getImgUrls().get(position)
					.getAttachID() && rawList.get(i).getFeedid() != 0) {
				headerList.add(rawList.get(i));
			}
		}

		if (headerList != null) {
			for (int i = 0; i < headerList.size(); i++) {
				ImageView iv = (ImageView) ((Activity) context)
						.getLayoutInflater().inflate(R.layout.img_header,
								layout_headers_menuphotodetail, false);
				// Praiser avatars request the small person width, while the header above uses the
				// medium one.
				imageLoader.displayImage(head
						+ headerList.get(i).getUserPhotoUrl() + "&width="
						+ Setting.person_value_s + "&fileType=image", iv,
						optionsS);
				layout_headers_menuphotodetail.addView(iv);
			}
		}

		List<CommentInfo> commentList_raw = data.getCommentList();

		for (int i = 0; i < commentList_raw.size(); i++) {
			if (commentList_raw.get(i).getAttachID() == data.getImgUrls()
					.get(position).getAttachID()
					&& commentList_raw.get(i).getFeedID() != 0) {
				commentList_show.add(commentList_raw.get(i));
			}
		}

		// the tag holds the index of the comment whose voice is playing, -1 if none
		layout_menuphotodetail_comment.setTag(-1);
		layout_menuphotodetail_comment.removeAllViews();
		layout_menuphotodetail_comment.removeAllViewsInLayout();

		// Each shown comment gets its own inflated row, added in list order after the container
		// was cleared, so indexOfChild(container) equals i; the playing-row tag is compared
		// against that index.
		for (int i = 0; i < commentList_show.size(); i++) {
			final LinearLayout container = (LinearLayout) ((Activity) context)
					.getLayoutInflater().inflate(R.layout.layout_comment, null);
			container.setTag(i);
			final TextView tv = (TextView) container
					.findViewById(R.id.textView_layout_nameinfo);
			final ImageView img = (ImageView) container
					.findViewById(R.id.imageView_layout_amr);
			final RelativeLayout layout_img = (RelativeLayout) container
					.findViewById(R.id.layout_amr);
			final TextView voice_duration = (TextView) container
					.findViewById(R.id.voice_duration);

			String nickName = commentList_show.get(i).getNickName();
			final String resUrl = commentList_show.get(i).getResourceUrl();
			String commentDetail = commentList_show.get(i).getCommentDetail();

			// A nonzero commented ID marks a reply: the target's nickname is looked up among this
			// picture's comments only, and it stays empty when the target is not among them.
			if (commentList_show.get(i).getCommentedID() != 0) {
				int commentedID = commentList_show.get(i).getCommentedID();
				String toName = "";
				for (int j = 0; j < commentList_show.size(); j++) {
					if (commentList_show.get(j).getCommentID() == commentedID) {
						toName = commentList_show.get(j).getNickName();
						break;
					}
				}
				// A row counts as a voice comment only when it has a resource URL and no text;
				// text comments with a resource do not have the voice box shown here.
				if (!TextUtils.isEmpty(resUrl) && TextUtils.isEmpty(commentDetail)) {
					layout_img.setVisibility(View.VISIBLE);
					layout_img.setOnClickListener(new View.OnClickListener() {

						private File amrFile;
						public void onClick(View v) {
							// The local path is the voice folder plus the resource name;
							// isInVoiceFolder refuses names such as ../x that resolve outside the
							// folder, and the click then does nothing.
							amrFile = new File(ImageFactoryUtil.getSDCardPath()
									+ "/norvolor/MicroMsg/voice/file/" + resUrl);
							if (!isInVoiceFolder(amrFile)) {
								return;
							}
							// Any clip already playing, from this row or another, is stopped and
							// released and every visible voice icon is reset before deciding
							// whether to start this row.
							if (player != null) {
								player.stop();
								player.release();
								player = null;
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
								animationDrawable = null;
							}
							for (int i = 0; i < layout_menuphotodetail_comment.getChildCount(); i++) {
								LinearLayout ll = (LinearLayout) layout_menuphotodetail_comment.getChildAt(i);
								ImageView imageView = (ImageView) ll
										.findViewById(R.id.imageView_layout_amr);
								if (imageView.getVisibility() == View.VISIBLE) {
									imageView.setImageResource(R.drawable.voice);
								}
							}
							// The parent tag still holds the previously playing index: if it is
							// this row, the click means stop and only the tag is cleared. For
							// example, with the tag at 2, clicking row 2 gives silence and tag -1,
							// while clicking row 0 plays row 0 and sets the tag to 0 once it
							// starts.
							if((Integer)layout_menuphotodetail_comment.getTag() != layout_menuphotodetail_comment.indexOfChild(container)){
								img.setImageResource(R.anim.voice_animation);
								animationDrawable = (AnimationDrawable) img
										.getDrawable();
								player = new MediaPlayer();
								// When the clip ends on its own, the icon turns static again, the
								// player is freed and the tag returns to -1, so the next click on
								// this row plays it again.
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            						
            						@Override
            						public void onCompletion(MediaPlayer mp) {
            							img.setImageResource(R.drawable.voice);
            							animationDrawable.stop();
            							player.stop();
            							player.release();
            							player = null;
            							layout_menuphotodetail_comment.setTag(-1);
            						}
            					});
								// A clip already in the voice folder plays at once; otherwise it
								// is downloaded to that same path, so later clicks find it
								// locally.
								if(amrFile.exists()){
									try {
										player.setDataSource(amrFile.getAbsolutePath());
										player.prepare();
										player.start();
										// The tag is set only after start succeeds; if
										// setDataSource or prepare throws, the error is printed
										// and the tag is left as it was.
										layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(container));
										animationDrawable.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// The download writes straight to the local path built above;
									// playback starts in onSuccess through the player field, which
									// holds the player made by the most recent click.
									http.download(head+resUrl, ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/voice/file/"+resUrl, true, false, new RequestCallBack<File>(){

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
												player.setDataSource(responseInfo.result.getAbsolutePath());
												player.prepare();
												player.start();
												layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(container));
												animationDrawable.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(
												HttpException error,
												String msg) {
											// On failure whatever was written is deleted, so the
											// next click tries the download again rather than
											// finding a file that exists.
											dropFailedVoice(amrFile, img);
										}
										
									});
								}
							}else{
								layout_menuphotodetail_comment.setTag(-1);
							}
						}
					});
					// Voice box width in pixels grows with duration in seconds: 1–5 gives 120, 6–9
					// gives 240, and any other value, including 0 and 10 or more, gives 360.
					ViewGroup.LayoutParams params = layout_img.getLayoutParams();
					int length = commentList_show.get(i).getVoiceDuration();
					if (length > 0 && length <= 5) {
						params.width = 120;
					} else if (length > 5 && length < 10) {
						params.width = 240;
					} else {
						params.width = 360;
					}
					layout_img.setLayoutParams(params);
					voice_duration.setVisibility(View.VISIBLE);
					// The duration is shown followed by two apostrophes, so 7 becomes 7''.
					voice_duration.setText(commentList_show.get(i)
							.getVoiceDuration() + "''");
				}
				// Replies use the three-name overload, which links both the replier and the
				// target.
				setLinkComment(nickName,toName,commentDetail,tv);
			} else {
				// Voice handling here is a copy of the reply branch above, so any change to play,
				// stop or download has to be made in both places.
				if (!TextUtils.isEmpty(resUrl) && TextUtils.isEmpty(commentDetail)) {
					layout_img.setVisibility(View.VISIBLE);
					layout_img.setOnClickListener(new View.OnClickListener() {

						private File amrFile;

						public void onClick(View v) {
							amrFile = new File(ImageFactoryUtil.getSDCardPath()
									+ "/norvolor/MicroMsg/voice/file/" + resUrl);
							if (!isInVoiceFolder(amrFile)) {
								return;
							}
							if (player != null) {
								player.stop();
								player.release();
								player = null;
							}
							if (animationDrawable != null) {
								animationDrawable.stop();
								animationDrawable = null;
							}
							for (int i = 0; i < layout_menuphotodetail_comment.getChildCount(); i++) {
								LinearLayout ll = (LinearLayout) layout_menuphotodetail_comment.getChildAt(i);
								ImageView imageView = (ImageView) ll
										.findViewById(R.id.imageView_layout_amr);
								if (imageView.getVisibility() == View.VISIBLE) {
									imageView.setImageResource(R.drawable.voice);
								}
							}
							if((Integer)layout_menuphotodetail_comment.getTag() != layout_menuphotodetail_comment.indexOfChild(container)){
								img.setImageResource(R.anim.voice_animation);
								animationDrawable = (AnimationDrawable) img
										.getDrawable();
								player = new MediaPlayer();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            						
            						@Override
            						public void onCompletion(MediaPlayer mp) {
            							img.setImageResource(R.drawable.voice);
            							animationDrawable.stop();
            							player.stop();
            							player.release();
            							player = null;
            							layout_menuphotodetail_comment.setTag(-1);
            						}
            					});
								if(amrFile.exists()){
									try {
										player.setDataSource(amrFile.getAbsolutePath());
										player.prepare();
										player.start();
										layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(container));
										animationDrawable.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									http.download(head+resUrl, ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/voice/file/"+resUrl, true, false, new RequestCallBack<File>(){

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
												player.setDataSource(responseInfo.result.getAbsolutePath());
												player.prepare();
												player.start();
												layout_menuphotodetail_comment.setTag(layout_menuphotodetail_comment.indexOfChild(container));
												animationDrawable.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(
												HttpException error,
												String msg) {
											dropFailedVoice(amrFile, img);
										}
										
									});
								}
							}else{
								layout_menuphotodetail_comment.setTag(-1);
							}
						}
					});
					ViewGroup.LayoutParams params = layout_img.getLayoutParams();
					int length = commentList_show.get(i).getVoiceDuration();
					if (length > 0 && length <= 5) {
						params.width = 120;
					} else if (length > 5 && length < 10) {
						params.width = 240;
					} else {
						params.width = 360;
					}
					layout_img.setLayoutParams(params);
					voice_duration.setVisibility(View.VISIBLE);
					voice_duration.setText(commentList_show.get(i)
							.getVoiceDuration() + "''");
				}
				// Top-level comments link only the author's name.
				setLinkComment(nickName,commentDetail,tv);
			}
			layout_menuphotodetail_comment.addView(container);
		}

	}

	/**
	 * A failed download leaves no partial file behind, and if this row's clip is the one still
	 * waiting to play, its player and animation are let go.
	 */
	private void dropFailedVoice(File amrFile, ImageView img) {
		amrFile.delete();
		// The drawable check tells whether this row is still the pending one; a later click on
		// another row replaces animationDrawable, so a newer clip is left alone.
		if (player != null && animationDrawable != null
				&& img.getDrawable() == animationDrawable) {
			player.release();
			player = null;
			animationDrawable.stop();
			animationDrawable = null;
			img.setImageResource(R.drawable.voice);
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and links, and appends a separator to the base,
	 * so a sibling folder whose name only starts with the same text, such as file2, is not taken
	 * as inside.
	 */
	private boolean isInVoiceFolder(File file) {
		File base = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/voice/file/");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setLinkComment(String name,String comment,TextView tv){
		// The author becomes a link with href x, a leading space and a trailing colon; name and
		// comment are HTML-escaped so markup in them shows as plain text, and String.valueOf turns
		// null into the text null.
		String userName = "<a style=\"text-decoration:none;\" href='x'> " + TextUtils.htmlEncode(String.valueOf(name))
				+ "</a>" + ":";
		tv.setText(Html.fromHtml(userName + TextUtils.htmlEncode(String.valueOf(comment))));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		// fromHtml turned each anchor into a URLSpan; their ranges are read here before the text
		// is copied.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// The copy loses all spans, and each URLSpan range gets a TextViewURLSpan instead, so a
		// tap goes to its onClick rather than opening the href, and the name is drawn with that
		// span's colour.
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();

		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(
					url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(stylesBuilder);
		CommonUtils.setExpression(getActivity(),
				tv.getText().toString(), tv);
	}
	
	/**
	 * Reply form: the replier links with href d, followed by a fixed literal, then the target name
	 * with href x and a colon, then the escaped comment; the spans are swapped as in the
	 * single-name overload.
	 */
	public void setLinkComment(String name1,String name2,String comment,TextView tv){
		String userName1 = "<a  style=\"text-decoration:none;}\" href='d'>"
				+ TextUtils.htmlEncode(String.valueOf(name1)) + "</a>";
		String userName2 = "<a style=\"text-decoration:none;\" href='x'> "
				+ TextUtils.htmlEncode(String.valueOf(name2)) + "</a>" + ":";
		tv.setText(Html.fromHtml(userName1 + "回复" + userName2
				+ TextUtils.htmlEncode(String.valueOf(comment))));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();

		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(
					url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(stylesBuilder);
		CommonUtils.setExpression(getActivity(),
				tv.getText().toString(), tv);
	}
	
	/**
	 * Replaces the URLSpans made by fromHtml so that names draw in a set colour with no underline;
	 * the href text, d or x, is kept so onClick can tell which name was tapped.
	 */
	private class TextViewURLSpan extends ClickableSpan {

		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#83b6da"));// 设置超链接的颜色
			ds.setUnderlineText(false);// 设置去掉下划线
		}

		@Override
		public void onClick(View widget) {
			if (clickString.equals("d")) {

			} else if (clickString.equals("x")) {

			}
		}

	}

}
