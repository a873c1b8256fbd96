/*
 * Shows one family feed entry in full: the author's photo and name, a relative publish time, the
 * text, an optional voice clip, and a swipeable pager of image attachments. onCreate reads the
 * entry from the launching intent and binds the views. Each onResume refetches the entry by id,
 * and setData redraws everything from the shared data field. clickButton routes taps to the
 * praise, favorite, delete and comment actions, which send HTTP requests and update data and the
 * views when the responses arrive. Voice clips play from local storage, or are downloaded there
 * first, through one MediaPlayer held in a field.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.FeedPraise;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 动态详情界面
 */
public class PublishHistoryDetail extends Activity {

	private ImageView img_user_photo, img_collection, img_voice, img_praise;
	private TextView tv_name, tv_release_time, tv_praise_count,
			tv_comments_count, tv_content, tv_voice_time, tv_delete, txt_next,
			txt_pre;
	private ViewPager viewpager_photo;
	private boolean praiseClickable = true;
	private RelativeLayout rl_progress, rl_viewpager;
	private LinearLayout ll_voice, ll_count;

	private Intent intent;
	private int screenWidth;
	private BitmapUtils bitmapUtils;
	private Setting setting;
	private AllFamilyUserFeed data;
	/**
	 * setData replaces this list with the parsed voice attachments, and only the first element is
	 * ever played.
	 */
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
	private HttpUtils httpUtils;
	// 下载地址
	private String downloadUrl = Setting.BASE_URL + "/fileDownload?path=";
	private String praiseUrl = Setting.BASE_URL
			+ "/information/addOrRemoveFeedPraise.action";
	/**
	 * Non-null only while a clip is set up or playing; a tap on the voice row while it is non-null
	 * stops playback instead of starting it.
	 */
	private MediaPlayer player = null;
	/**
	 * Taken from img_voice after the animation resource is set, so it always belongs to the icon
	 * currently shown.
	 */
	private AnimationDrawable animationDrawable;
	private static final int DELETE = 2, RESTORE = 3;
	/**
	 * A value of 1 makes initViews hide the delete button; any other value, including the default
	 * 0, leaves it shown.
	 */
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishhistorydetail);
		MyApplication.getApplication().addActivity(this);
		bitmapUtils = new BitmapUtils(this);
		setting = new Setting(this);
		// Read once here; the pager uses this width as the upper bound when sizing each picture.
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		httpUtils = new HttpUtils();
		intent = getIntent();
		Bundle extras = intent.getExtras();
		// Requires the launching intent to carry extras with a serialized feed under "data"; if
		// the extras are missing, this line throws before any view is bound.
		data = (AllFamilyUserFeed) extras.getSerializable("data");
		from = extras.getInt("from", 0);
		// Only binds views here. The first drawing happens when the fetch started in onResume
		// returns and calls setData.
		initViews();
	}

	// 设置数据
	private void setData() {
		// The avatar is requested at width 150; with no photo path, the view keeps its layout
		// image.
		if (!TextUtils.isEmpty(data.getPhoto())) {
			bitmapUtils.display(
					img_user_photo,
					Setting.BASE_DOWNLOAD_URL
							+ "/"
							+ data.getPhoto()
							+ "&width="
							+ 150
							+ "&fileType=image".toString());
		}

		tv_name.setText(data.getNickname());

		String strTime = data.getAddTime();
		if (!TextUtils.isEmpty(strTime)) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The current time is formatted with the same pattern as the stored publish time, so
			// getPublishTimes can parse both with one formatter.
			String date = sDateFormat.format(new Date());
			tv_release_time.setText(getPublishTimes(date, strTime.trim()));
		}

		if (TextUtils.isEmpty(data.getUserFeedAttachVoice())) {
			ll_voice.setVisibility(View.GONE);
		} else {
			feedAttachVoices = JSON.parseArray(data.getUserFeedAttachVoice(),
					UserFeedAttachVoice.class);
			ll_voice.setVisibility(View.VISIBLE);
			// Only the first voice entry is used; it is made final so the click listener below can
			// capture it.
			final String resUrl = feedAttachVoices.get(0).getResourceUrl();
			// The duration is shown with two apostrophes after it, so a duration of 12 is shown as
			// 12''.
			tv_voice_time.setText(String.valueOf(feedAttachVoices.get(0)
					.getVoiceduration()) + "''");
			ll_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap while a clip is playing stops it and restores the static icon, so the
					// row toggles between play and stop.
					if (player != null) {
						try {
							player.stop();
							player.release();
							player = null;
							img_voice.setImageResource(R.drawable.voice_blue);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					} else {
						// Both paths are built from the same folder string, so a plain file name
						// puts the file directly inside voiceDir.
						File voiceDir = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/");
						File file = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/" + resUrl);
						// A resUrl whose ".." segments or links lead outside the voice folder
						// makes the tap do nothing, so no file is read or written elsewhere.
						if (!isInsideFolder(voiceDir, file)) {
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
						// The animation resource must be set before getDrawable is called, or the
						// cast would get the previous static drawable.
						img_voice.setImageResource(R.anim.voice_animation);
						animationDrawable = (AnimationDrawable) img_voice
								.getDrawable();
						// A clip already in the folder plays at once; otherwise it is downloaded
						// to that same path, so later taps find it cached.
						if (file.exists()) {
							try {
								player.setDataSource(file.getAbsolutePath());
								player.prepare();
								player.start();
								animationDrawable.start();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										img_voice
												.setImageResource(R.drawable.voice_blue);
										animationDrawable.stop();
										player.release();
										player = null;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The xUtils download arguments here are autoResume true and
							// autoRename false, so a partial file resumes and the target keeps the
							// exact name that the exists check above looks for.
							httpUtils
									.download(downloadUrl
											+ resUrl,
											ImageFactoryUtil.getSDCardPath()
													+ "/norvolor/MicroMsg/voice/file/"
													+ resUrl, true, false,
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
														// Plays through the MediaPlayer created before the
														// download started, using the file path that the
														// download reports.
														player.setDataSource(responseInfo.result
																.getAbsolutePath());
														player.prepare();
														player.start();
														animationDrawable
																.start();
														player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																img_voice
																		.setImageResource(R.drawable.voice_blue);
																animationDrawable
																		.stop();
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
												public void onFailure(
														HttpException error,
														String msg) {
													// The animation was never started on this path, so
													// only the player is released and the static icon
													// restored; the next tap starts over.
													if (player != null) {
														player.release();
														player = null;
													}
													img_voice.setImageResource(R.drawable.voice_blue);
												}
											});
						}
					}
				}
			});
		}

		// The collection icon and its selected flag follow data's favid, which later decides
		// whether a tap adds or removes the favorite.
		setCollectionState(img_collection);
		tv_praise_count.setText(String.valueOf(data.getPraiseCount()));
		tv_comments_count.setText(String.valueOf(data.getCommentCount()));
		CommonUtils.setExpression(this, data.getContent(), tv_content);
		// If parsing throws, the empty list stays; parseArray can also yield null, and both cases
		// hide the pager below.
		List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
		try {
			attachs = JSON.parseArray(data.getUserFeedAttach(),
					AllUserFeedAttach.class);
		} catch (Exception e) {

		}
		if (attachs == null || attachs.size() == 0) {
			rl_viewpager.setVisibility(View.GONE);
		} else {
			// The page counter is hidden when there is only one picture.
			if (attachs.size() == 1) {
				ll_count.setVisibility(View.GONE);
			} else {
				ll_count.setVisibility(View.VISIBLE);
			}
			// txt_next shows the total number of pages and txt_pre the current one, so two
			// pictures show 1 and 2 at first.
			txt_next.setText(String.valueOf(attachs.size()));
			// The adapter is rebuilt on every setData call, so each resume redraws the pages from
			// the fresh copy of data.
			MyPagerAdapter pagerAdapter = new MyPagerAdapter(attachs, 0);
			viewpager_photo.setCurrentItem(0);
			viewpager_photo.setAdapter(pagerAdapter);
			// The praise icon starts out showing the logged-in user's praise of the first
			// attachment.
			setStarState(0, 0, img_praise);
			viewpager_photo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int page) {
					// 设置当前页码
					txt_pre.setText(page + 1 + "");
					// Each page has its own praise state, so the icon is checked again against the
					// attachment now shown.
					setStarState(0, page, img_praise);
				}
			});
		}
	}

	/**
	 * Binds every view field, and must run before setData, which writes into these views.
	 */
	private void initViews() {
		img_user_photo = (ImageView) findViewById(R.id.img_user_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv_praise_count = (TextView) findViewById(R.id.tv_praise_count);
		tv_comments_count = (TextView) findViewById(R.id.tv_comments_count);
		viewpager_photo = (ViewPager) findViewById(R.id.viewpager_photo);
		tv_content = (TextView) findViewById(R.id.tv_content);
		rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);
		txt_pre = (TextView) findViewById(R.id.txt_pre);
		img_praise = (ImageView) findViewById(R.id.img_praise);
		txt_next = (TextView) findViewById(R.id.txt_next);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		img_voice = (ImageView) findViewById(R.id.img_voice);
		tv_delete = (TextView) findViewById(R.id.tv_delete_history);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		ll_count = (LinearLayout) findViewById(R.id.ll_count);
		if (from == 1) {
			// INVISIBLE keeps the button's space in the layout, so the other views do not shift.
			tv_delete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume fetches the feed again, and setData draws everything from the fresh copy.
		// If no feed can be read from the response, the copy already held is drawn instead.
		updateData();
	}

	@Override
	protected void onDestroy() {
		// Releases a clip still playing when the screen closes, so the audio does not go on after
		// it.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	private void updateData() {
		// Asks the server for the current copy of this feed, sending the logged-in user's id with
		// the feed id.
		String uploadHost = Setting.BASE_URL + "/information/findUserFeedById"
				+ ".action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("feedId",
				new StringBuilder().append(data.getFeedId()).toString());
		params.addQueryStringParameter("userId",
				new StringBuilder().append(setting.getLoginInfo().getId())
						.toString());

		HttpUtilsRequest.getJsonStringMethod(params, uploadHost,
				new HttpUtilsRequestCallback() {

					@Override
					public void httpUtilsRequestCallback(int i, String strResult) {
						try {
							AllFamilyUserFeed feed = JSON.parseObject(strResult,
									AllFamilyUserFeed.class);
							if (feed != null) {
								data = feed;
							}
						} catch (Exception e) {

						}
						try {
							setData();
						} catch (Exception e) {

						}
					}
				});
	}

	/**
	 * Dispatches on the clicked view's id; every action reads the shared data field and the
	 * logged-in user from setting.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.ll_root:
			// A tap anywhere on the root disarms the delete button: the empty tag and grey text
			// put it back to its first state.
			tv_delete.setTag("");
			tv_delete.setTextColor(Color.parseColor("#999999"));
			break;
		case R.id.img_user_photo:
			Intent intent = new Intent();
			// Another user's avatar opens their profile with their id; the user's own avatar opens
			// the personal info screen.
			if (data.getUserId() != setting.getLoginInfo().getId()) {
				intent.setClass(this, FriendInfoActivity.class);
				intent.putExtra("userId", data.getUserId());
			} else {
				intent.setClass(this, PersonInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.img_publishhistorydetail_back:
			finish();
			break;
		// Deleting takes two taps. The first, with a null or empty tag, arms the button: tag "3"
		// and red text. The second, which finds tag "3", shows the progress view and sends the
		// delete request.
		case R.id.tv_delete_history:
			if (tv_delete.getTag() == null) {
				tv_delete.setTag("" + RESTORE);
				tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
			} else {
				if (tv_delete.getTag().equals("")) {
					tv_delete.setTag("" + RESTORE);
					tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
				} else {
					// Any other numeric tag just arms the button again, without deleting.
					int tag = Integer.parseInt(tv_delete.getTag().toString());
					if (tag == RESTORE) {
						rl_progress.setVisibility(View.VISIBLE);
						deleteNews();
					} else {
						tv_delete.setTag("" + RESTORE);
						tv_delete.setTextColor(Color.parseColor("#FF2D4B"));
					}
				}
			}
			break;
		case R.id.rl_praise:
			// This flag blocks repeat praise requests. Any response, success or failure, sets it
			// back to true.
			if (praiseClickable == true) {
				praiseClickable = false;
				// Praise always uses position 0, and applies to the picture now shown in the
				// pager.
				onPraiseClick(0, img_praise, tv_praise_count,
						viewpager_photo.getCurrentItem());
			}
			break;
		case R.id.rl_comments:
			Intent commentIntent = new Intent();
			// The comment screen gets the current picture index, the whole feed and a fixed feed
			// position of 0.
			commentIntent.putExtra("item", viewpager_photo.getCurrentItem());
			commentIntent.putExtra("feed", data);
			commentIntent.putExtra("position_feed", 0);
			commentIntent.setClass(
					PublishHistoryDetail.this,
					com.norvolor.qinqingbao.activity.CommentActivity.class);
			startActivity(commentIntent);
			break;
		case R.id.rl_collection:
			onCollectionClick(img_collection);
			break;
		}
	}

	/**
	 * Sends a POST with the user and feed ids. On success it returns result code 1 with
	 * delete=true and the "position" extra of the launching intent, or 0 if that extra is absent,
	 * then finishes.
	 */
	private void deleteNews() {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("userId", new StringBuilder().append(
				setting.getLoginInfo().getId()).toString());
		param.addQueryStringParameter("feedId", new StringBuilder().append(
				data.getFeedId()).toString());
		String deleteUrl = Setting.BASE_URL + "/information/deleteUserFeed"
				+ ".action";
		httpUtils.send(HttpRequest.HttpMethod.POST, deleteUrl, param,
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
						Intent intent_result = new Intent();
						intent_result.putExtra("delete", true);
						// This reads the intent field, which holds the launching intent, not a new
						// one.
						intent_result.putExtra("position", intent.getExtras()
								.getInt("position"));
						setResult(1, intent_result);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the spinner is hidden; the button's tag stays "3", so the next tap
						// sends the delete request again.
						rl_progress.setVisibility(View.GONE);
					}
				});
	}

	/*
	 * 检测并更新赞
	 */
	private void onPraiseClick(final int position, final ImageView img,
			TextView tv, int page) {
		// Attachments are parsed again from the current data, so a refresh made by an earlier
		// praise is taken into account.
		List<AllUserFeedAttach> attachs = null;
		try {
			attachs = JSON.parseArray(data.getUserFeedAttach(),
					AllUserFeedAttach.class);
		} catch (Exception e) {

		}
		String tag = "";
		// 无附件时对整条动态点赞，否则对当前附件点赞
		if (attachs == null || attachs.size() == 0) {
			// The selected flag is flipped before the request is sent, and praise reads it on
			// success to decide the new icon and count. A failed request flips it back.
			if (img.isSelected()) {
				tag = "remove";
				img.setSelected(false);
				// A feed with no attachments is praised as a whole, with attachId "0" and resType
				// "1"; the tag is "remove" when it was already praised, "add" otherwise.
				praise(String.valueOf(setting.getLoginInfo().getId()),
						String.valueOf(data.getFeedId()), "0", "1", tag, data
								.getUserId() + "", img, position, tv);
			} else {
				tag = "add";
				img.setSelected(true);
				praise(String.valueOf(setting.getLoginInfo().getId()),
						String.valueOf(data.getFeedId()), "0", "1", tag, data
								.getUserId() + "", img, position, tv);
			}
		} else {
			if (img.isSelected()) {
				tag = "remove";
				img.setSelected(false);
				// With attachments, the picture on the current page is praised, with its attachId
				// and resType "2"; page must be a valid index into attachs.
				praise(String.valueOf(setting.getLoginInfo().getId()),
						String.valueOf(data.getFeedId()), attachs.get(page)
								.getAttachId()
								+ "", "2", tag, data.getUserId() + "", img,
						position, tv);
			} else {
				tag = "add";
				img.setSelected(true);
				praise(String.valueOf(setting.getLoginInfo().getId()),
						String.valueOf(data.getFeedId()), attachs.get(page)
								.getAttachId()
								+ "", "2", tag, data.getUserId() + "", img,
						position, tv);
			}
		}
	}

	/**
	 * Each call uses its own HttpUtils. The newUserId parameter carries the feed author's id,
	 * which onPraiseClick passes in.
	 */
	public void praise(String userId, String feedId, String attachId,
			String resType, String tag, String newUserId, final ImageView img,
			final int position, final TextView tv) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("tag", tag);
		params.addQueryStringParameter("newUserId", newUserId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, praiseUrl, params,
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
						// Refreshes data in the background without redrawing, so the views keep
						// the state set below.
						updateData(position);
						// The count is read back from the view, which only ever holds text written
						// from integers.
						int count = Integer.parseInt("" + tv.getText());
						if (img.isSelected()) {
							img.setImageResource(R.drawable.praise_sure);
							tv.setText(String.valueOf(count + 1));
						} else {
							img.setImageResource(R.drawable.praise_cancel);
							// Removing praise never shows a negative count: 0 is raised to 1 first
							// and then shown as 0.
							if (count < 1) {
								count = 1;
							}
							tv.setText(String.valueOf(count - 1));
						}
						// Set back on success; the failure path below does the same, so the praise
						// button is never left blocked.
						praiseClickable = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the selected flag is restored, because the icon and count change
						// only on success.
						img.setSelected(!img.isSelected());
						praiseClickable = true;
					}
				});
	}

	/**
	 * A quieter refresh than the one done on resume: it sends only the feed id and replaces data
	 * without calling setData.
	 */
	private void updateData(final int position) {
		String uploadHost = Setting.BASE_URL + "/information/findUserFeedById"
				+ ".action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("feedId",
				new StringBuilder().append(data.getFeedId()).toString());

		HttpUtilsRequest.getJsonStringMethod(params, uploadHost,
				new HttpUtilsRequestCallback() {

					@Override
					public void httpUtilsRequestCallback(int i, String strResult) {
						try {
							AllFamilyUserFeed feed = JSON.parseObject(
									strResult, AllFamilyUserFeed.class);
							// A parse exception keeps the old copy; otherwise data becomes
							// whatever parseObject returns.
							data = feed;
						} catch (Exception e) {
						}
					}
				});
	}

	/*
	 * 检测并更新收藏
	 */
	private void onCollectionClick(final ImageView img) {
		// Reads the icon's selected flag, which setCollectionState and the collection responses
		// keep in step with favid.
		String tag = "";
		if (img.isSelected()) {
			tag = "remove";
			collection(String.valueOf(setting.getLoginInfo().getId()),
					String.valueOf(data.getFeedId()), img, tag);
		} else {
			tag = "add";
			collection(String.valueOf(setting.getLoginInfo().getId()),
					String.valueOf(data.getFeedId()), img, tag);
		}
	}

	/**
	 * Unlike praise, the ids go in the request body. The icon changes only when the helper reports
	 * success.
	 */
	public void collection(String userId, String feedId, final ImageView img,
			String tag) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("feedId", feedId);

		HttpHelper helper = new HttpHelper(this);
		if (tag.equals("remove")) {
			helper.delUserFavorite(params, new HttpHelper.StateListener() {

				@Override
				public void onResponse(int flag) {
					// The helper reports 1 for success, 0 for a rejected request and 2 for a
					// network error; any other value changes nothing.
					if (flag == 1) {
						// Storing 0 keeps data in step with setCollectionState, which treats 0 as
						// not collected and any other value as collected.
						data.setFavid(0);
						img.setSelected(false);
						img.setImageResource(R.drawable.collection_cancel);
					} else if (flag == 0) {
						ToastUtil.showToast(PublishHistoryDetail.this, "取消收藏失败");
					} else if (flag == 2) {
						ToastUtil.showToast(PublishHistoryDetail.this,
								getString(R.string.network_error));
					}
				}
			});

		} else {
			helper.addUserFavorite(params, new HttpHelper.StateListener() {

				@Override
				public void onResponse(int flag) {
					if (flag == 1) {
						data.setFavid(1);
						img.setSelected(true);
						img.setImageResource(R.drawable.collection_sure);
					} else if (flag == 0) {
						ToastUtil.showToast(PublishHistoryDetail.this, "收藏失败");
					} else if (flag == 2) {
						ToastUtil.showToast(PublishHistoryDetail.this,
								getString(R.string.network_error));
					}
				}
			});
		}
	}

	/**
	 * 比较发布消息时间是否为同一天，不同天显示相应日期，同一天显示具体时间
	 */
	private String getPublishTimes(String date_current, String date_publish) {
		String showTime = "";
		SimpleDateFormat formatter_all = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");

		// If either string fails to parse, both days stay 0, the same-day branch runs, and the
		// result is "" when the publish time cannot be parsed.
		int startDay = 0;
		int currentDay = 0;
		try {
			long publishMillis = formatter_all.parse(date_publish).getTime();
			long currentMillis = formatter_all.parse(date_current).getTime();
			// The default zone's offset in milliseconds is divided by 1000 because getJulianDay
			// takes it in seconds, so days are counted by local calendar date rather than in UTC.
			startDay = Time.getJulianDay(publishMillis, TimeZone.getDefault()
					.getOffset(publishMillis) / 1000);
			currentDay = Time.getJulianDay(currentMillis, TimeZone.getDefault()
					.getOffset(currentMillis) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Negative values are past days. A post from two local days ago gives -2 and shows 前天;
		// same-day posts show HH:mm, such as 09:05; a gap beyond three days shows yyyy-MM-dd.
		int days = startDay - currentDay;
		if (days == 1) {
			showTime = "明天";
		} else if (days == 0) {// 是今天，则显示时间 HH:mm
			try {
				showTime = formatter_hs
						.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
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
				showTime = formatter_ymd
						.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return showTime;
	}

	/**
	 * 设置收藏状态
	 * 
	 * @param img
	 */
	public void setCollectionState(final ImageView img) {
		// Any non-zero favid counts as collected.
		int favid = data.getFavid();
		if (favid == 0) {
			img.setSelected(false);
			img.setImageResource(R.drawable.collection_cancel);
		} else {
			img.setSelected(true);
			img.setImageResource(R.drawable.collection_sure);
		}
	}

	/**
	 * 设置点赞状态
	 * 
	 * @param page
	 *            媒体索引，-1 表示整条动态
	 * @param img_praise
	 */
	private void setStarState(int position, int page, ImageView img_praise) {
		// A parse failure keeps the empty list, which the loop below only reads at a page index;
		// setData calls this only when the attachment list is non-empty.
		List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
		try {
			attachs = JSON.parseArray(data.getUserFeedAttach(),
					AllUserFeedAttach.class);
		} catch (Exception e) {

		}
		List<FeedPraise> praiseList = new ArrayList<FeedPraise>();
		try {
			// An unparsable praise list keeps the empty list, so no match is found and the icon
			// falls through to the unpraised state.
			praiseList = JSON.parseArray(data.getFeedPraise(), FeedPraise.class);
		} catch (Exception e) {

		}
		if (praiseList != null) {
			// For a page, a record matches only if it has both the attachment's id and the
			// logged-in user's id. For -1, any praise by that user matches.
			if (page != -1) {
				for (int i = 0; i < praiseList.size(); i++) {
					if (attachs.get(page).getAttachId() == praiseList.get(i)
							.getAttachId()
							&& praiseList.get(i).getUserId() == setting
									.getLoginInfo().getId()) {
						img_praise.setImageResource(R.drawable.praise_sure);
						img_praise.setSelected(true);
						return;
					}
				}
			} else {
				for (int i = 0; i < praiseList.size(); i++) {
					if (praiseList.get(i).getUserId() == setting.getLoginInfo()
							.getId()) {
						img_praise.setImageResource(R.drawable.praise_sure);
						img_praise.setSelected(true);
						return;
					}
				}
			}
		}
		// Reached when nothing matched, and also when the praise list parses to null.
		img_praise.setImageResource(R.drawable.praise_cancel);
		img_praise.setSelected(false);
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." segments and links before the comparison.
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling such as a folder named "file2" does not
			// pass as inside "file"; the folder itself also does not count.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}

	/**
	 * 检测是否有网络连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connecting counts as connected; no active network returns false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Builds one page per attachment and hands the feed position through to the full-screen
	 * picture screen.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<AllUserFeedAttach> attachlist;
		private int position_feed;

		public MyPagerAdapter(List<AllUserFeedAttach> list, int position_feed) {
			attachlist = list;
			this.position_feed = position_feed;
		}

		@Override
		public int getCount() {
			return attachlist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			int imageWidth = attachlist.get(position).getPwidth();
			int imageHeight = attachlist.get(position).getPheight();
			// Pictures are capped at 250dp of height, converted to pixels. Each branch below picks
			// a width that keeps the picture's aspect ratio inside a box of screenWidth by this
			// height.
			int height = DensityUtil.dip2px(PublishHistoryDetail.this, 250.0F);// 设定图片最大高度
			int width = 0;

			View view = View.inflate(PublishHistoryDetail.this,
					R.layout.imageview, null);
			ImageView image_photo = (ImageView) view
					.findViewById(R.id.image_photo);

			// A picture taller than the cap and narrower than the screen is scaled to the cap
			// height. With a 500px cap, a 400x1000 picture gets width 500*400/1000 = 200.
			if (imageHeight > height && imageWidth < screenWidth) {
				width = (height * imageWidth) / imageHeight;
				image_photo.getLayoutParams().width = (height * imageWidth)
						/ imageHeight;
			}

			else if (imageHeight <= height && imageWidth <= screenWidth) {
				// A picture that is wider than the box, compared by aspect ratio, fills the screen
				// width; otherwise it takes the width that fits the cap height. With a 720x500
				// box, a 600x300 picture has ratio 2 >= 1.44 and gets width 720.
				if (imageWidth / (double) imageHeight >= screenWidth
						/ (double) height) {
					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;
				} else {
					width = (height * imageWidth) / imageHeight;
					image_photo.getLayoutParams().width = (height * imageWidth)
							/ imageHeight;
				}
			} else if (imageHeight <= height && imageWidth >= screenWidth) {
				width = screenWidth;
				image_photo.getLayoutParams().width = screenWidth;
			} else if (imageHeight >= height && imageWidth >= screenWidth) {
				if (imageWidth / (double) imageHeight >= screenWidth
						/ (double) height) {
					width = screenWidth;
					image_photo.getLayoutParams().width = screenWidth;
				} else {
					width = (height * imageWidth) / imageHeight;
					image_photo.getLayoutParams().width = (height * imageWidth)
							/ imageHeight;
				}
			}
			if (!TextUtils.isEmpty(attachlist.get(position).getResourceUrl())) {
				bitmapUtils.display(
						image_photo,
						downloadUrl + attachlist.get(position).getResourceUrl()
								+ "&width=" + width / 2 + "&fileType=image");
			}
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the full-screen viewer at this picture's index only when a network is
					// up; otherwise a toast asks the user to reconnect.
					if (isNetworkConnected()) {
						Intent intent = new Intent(PublishHistoryDetail.this,
								com.norvolor.qinqingbao.activity.PictureActivity.class);
						// The current data is sent, which may be a copy refreshed after this page
						// was built.
						AllFamilyUserFeed alldata = data;
						intent.putExtra("position_feed", position_feed);
						intent.putExtra("data", alldata);
						intent.putExtra("index_photo", position);
						intent.putExtra("info", position_feed);
						startActivity(intent);
					} else {
						ToastUtil.showToast(PublishHistoryDetail.this,
								"亲，网络连接已断开，请重新连接");
					}

				}
			});
			return view;
		}
	}

}
