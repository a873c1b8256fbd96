package com.norvolor.qinqingbao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.ui.MeGallery;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.MyListView;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.UploadFileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AllFamilyUserAdapter extends MeBaseAdapter<AllFamilyUserFeed> {
	Context mcontext;
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private HttpUtils http;
	private int screenWidth;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationDrawable_bg;
	private boolean isClickable = true;
	private MediaPlayer player = null;
	private Timer timer;
	int recLen = 0;
	public CommentAdapter commentAdapter;
	private ArrayList<UserComment> userComments;
	private int shuox;
	private String tag;
	private String t;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private String[] urls;
	private int memory;
	private InputMethodManager imm = null;
	private Handler mHandler = new Handler();
	private long ago; // 按下录音时的时间
	private long now; // 松开录音时的时间
	private int list_position;
	private List<UserComment> fConnent = new ArrayList<UserComment>();
	private List<UserFeedAttachVoice> feedAttachVoices = new ArrayList<UserFeedAttachVoice>();
	private List<CommentAdapter> CommentAdapter_list = new ArrayList<CommentAdapter>();
	private RelativeLayout family_message_bg;// 语音提示背景
	private TextView family_recording_time;
	private ImageView img_recordlayout;
	private TimerTask mTimerTask = null;
	private RelativeLayout layout_yuyin;
	private RelativeLayout layout_record;
	private ImageView image_yuyinlayout_write;

	private LinearLayout layout_txt;

	private TextView txt_recordlayout_remind;

	private ImageView imageView_txtlayout_yuyin;

	private EditText editText_txtlayout;

	private Button btn_txtlayout_send;

	private Setting setting;
	private BroadcastReceiver broadcastReceiver;
	private String amrfileName; // 文件名
	private String amrfileURL; // 返回的文件路径
	String strUrl = null;
	private View pwindowView;
	public PopupWindow popup;
	public PopupWindow pWindow;

	@SuppressLint("SimpleDateFormat")
	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.home_list_item, parent, false);// 主要的item

			holder.lnly_dibu = (LinearLayout) convertView
					.findViewById(R.id.lnly_dibu);

			holder.listView_comment = (MyListView) convertView
					.findViewById(R.id.listView_comment);
			// 评论列表

			holder.lnly_add = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.lnly_add);
			// 包含赞 心形图标的总布局

			holder.relaly_image = (RelativeLayout) convertView
					.findViewById(R.id.relaly_image);
			// 图片和图片数量布局

			holder.relaly = (RelativeLayout) convertView
					.findViewById(R.id.relaly);
			// 底部上的数字 只有2张或以上时才显示数字
			holder.lnly_photo = (LinearLayout) convertView
					.findViewById(R.id.lnly_photo);
			holder.relaly_plun = (RelativeLayout) convertView
					.findViewById(R.id.relaly_plun);

			holder.lily_fujian = (RelativeLayout) convertView
					.findViewById(R.id.lily_fujian);
			// 标签布局

			holder.imgView_head_portrait = (ImageView) convertView
					.findViewById(R.id.imgView_head_portrait);
			// 头像图标
			holder.imgView_homePhoto = (MeGallery) convertView
					.findViewById(R.id.imgView_homePhoto);
			// 主要的图片
			holder.imgViiew_photo = (ImageView) convertView
					.findViewById(R.id.imgViiew_photo);
			// 没图片时底部的图

			holder.imgView_zai = (ImageView) convertView
					.findViewById(R.id.imgView_zai);
			// 点赞图标

			holder.imgView_plunuu = (ImageView) convertView
					.findViewById(R.id.imgView_plunuu);
			// 评论图标

			holder.img_zai = (ImageView) convertView.findViewById(R.id.img_zai);
			// “再”小图标

			holder.img_plu = (ImageView) convertView.findViewById(R.id.img_plu);
			// “评”小图标

			holder.txt_nickName = (TextView) convertView
					.findViewById(R.id.txt_nickName);
			// 昵称

			holder.txt_content = (TextView) convertView
					.findViewById(R.id.txt_content);
			// 内容

			holder.txt_timeOut = (TextView) convertView
					.findViewById(R.id.txt_timeOut);

			holder.txt_one = (TextView) convertView.findViewById(R.id.txt_one);
			// 第1个小数字

			holder.txt_two = (TextView) convertView.findViewById(R.id.txt_two);
			// 第2个小数字

			holder.layout_labels = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.layout_labels);

			holder.lnly_yuyin = (LinearLayout) convertView
					.findViewById(R.id.lnly_yuyin);
			// 语音布局

			holder.lnly_content = (LinearLayout) convertView
					.findViewById(R.id.lnly_content);

			holder.txt_timein = (TextView) convertView
					.findViewById(R.id.txt_timein);

			holder.txt_delete = (TextView) convertView
					.findViewById(R.id.txt_delete);

			holder.image_share = (ImageView) convertView
					.findViewById(R.id.image_share);
			holder.imageView_share = (ImageView) convertView
					.findViewById(R.id.imageView_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 接收单条动态更新的广播，替换列表中对应的数据
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				AllFamilyUserFeed data = new AllFamilyUserFeed();
				data = (AllFamilyUserFeed) intent
						.getSerializableExtra("data1");
				int huic = intent.getIntExtra("huic", 0);
				list.remove(huic);
				list.add(huic, data);
				notifyDataSetChanged();

			}

		};
		IntentFilter intentFilter = new IntentFilter("start");
		mcontext.registerReceiver(broadcastReceiver, intentFilter);

		if (list.get(position).getUserComment().length() == 0) {
			if (holder.imgView_plunuu != null) {
				if (holder.imgView_plunuu.getTag() != null) {
					holder.listView_comment.setVisibility(View.VISIBLE);

					List<UserComment> fConnent_ = (List<UserComment>) holder.imgView_plunuu
							.getTag();
					CommentAdapter commentAdapter = new CommentAdapter(
							fConnent_, mcontext);
					holder.listView_comment.setAdapter(commentAdapter);
					CommentAdapter_list.add(position, commentAdapter);

					holder.listView_comment.setVisibility(View.GONE);
				} else {

					holder.listView_comment.setVisibility(View.VISIBLE);
					List<UserComment> fConnent_ = new ArrayList<UserComment>();

					CommentAdapter commentAdapter = new CommentAdapter(
							fConnent_, mcontext);
					holder.listView_comment.setAdapter(commentAdapter);
					CommentAdapter_list.add(position, commentAdapter);

					holder.imgView_plunuu.setTag(fConnent_);

					holder.listView_comment.setVisibility(View.GONE);
				}

			}
		} else {

			holder.listView_comment.clearTextFilter();
			holder.listView_comment.setVisibility(View.VISIBLE);
			fConnent = new ArrayList<UserComment>();

			fConnent = JSON.parseArray(list.get(position).getUserComment(),
					UserComment.class);

			final int chak = position;
			commentAdapter = new CommentAdapter(fConnent, mcontext);
			holder.listView_comment.setAdapter(commentAdapter);
			CommentAdapter_list.add(position, commentAdapter);

			holder.imgView_plunuu.setTag(fConnent);

			holder.listView_comment
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							return false;
						}
					});
			holder.listView_comment
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {

							try {
								pWindow.showAtLocation(pwindowView,
										Gravity.BOTTOM, 0, 0);
							} catch (Exception e) {
							}
							final CommentAdapter commentAdapter = (CommentAdapter) parent
									.getAdapter();

							userComments = (ArrayList<UserComment>) commentAdapter.list;

							UserComment u = userComments.get(position);

							new UserComment();

							userComments.get(position).getNickname();

							final String feedId = String.valueOf(userComments
									.get(position).getFeedId());

							final String comId = String.valueOf(userComments
									.get(position).getCommentId());
							final int attach = userComments.get(position)
									.getAttachId();

							final String restype = userComments.get(position)
									.getResType() + "";

							final String commentType = userComments
									.get(position).getCommentType() + "";
							btn_txtlayout_send
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											String string = editText_txtlayout
													.getText().toString();

											TextView tv = new TextView(mcontext);
											tv.setTextSize(16);

											new ArrayList<UserComment>();

											if (string.equals("")) {
												Toast.makeText(mcontext,
														"请输入内容后评论！", 300)
														.show();
											} else {
												new UserComment();
												JSONArray array = new JSONArray();

												array = JSONArray.parseArray(JSON
														.toJSONString(userComments));
												JSONObject obj = new JSONObject();
												obj.put("userId", setting
														.getLoginInfo().getId() + "");
												obj.put("nickname", setting
														.getLoginInfo().getNickName());
												obj.put("commentDetail", string);
												obj.put("commentedId", userComments
														.get(position).getCommentId() + "");
												obj.put("resourceUrl", "");
												obj.put("photo", setting.getLoginInfo()
														.getPhoto());
												obj.put("attachId", userComments
														.get(position).getAttachId() + "");
												obj.put("commentId", userComments
														.get(position).getUserId() + "");
												obj.put("resourceType", "");
												obj.put("feedId", userComments
														.get(position).getFeedId());
												obj.put("resourceId", "0");
												obj.put("voiceduration", "0");
												obj.put("deleteFlag", "0");
												obj.put("commentType", "1");
												obj.put("resType", "2");

												obj.put("addTime",
														System.currentTimeMillis() + "");

												array.add(obj);
												System.out.println("看看是什么类型"
														+ array);

												userComments.clear();
												userComments = (ArrayList<UserComment>) JSON
														.parseArray(array.toJSONString(),
																UserComment.class);

												array.toJSONString();

												list.get(chak).setUserComment(
														array.toJSONString());

												if (list.get(chak).getUserFeedAttach()
														.length() != 0) {
													List<AllUserFeedAttach> attachs = JSON
															.parseArray(list.get(chak)
																	.getUserFeedAttach(),
																	AllUserFeedAttach.class);

													for (int i = 0; i < attachs.size(); i++) {
														if (userComments.get(position)
																.getAttachId() == attachs
																.get(i).getAttachId()) {

															attachs.get(i).setCommentCount(
																	attachs.get(i)
																			.getCommentCount() + 1);
															attachs.get(i).getCommentCount();

															attachs.set(i, attachs.get(i));

															String json = JSON
																	.toJSONString(attachs);

															list.get(chak)
																	.setUserFeedAttach(json);

															break;
														}
													}
												}

												addComment(string, comId, feedId,
														list.get(chak).getUserId() + "",
														userComments.get(position)
																.getUserId() + "",
														attach + "", 1, restype,
														commentType);
												commentAdapter.notifyDataSetChanged();
												notifyDataSetChanged();
												imm.hideSoftInputFromWindow(
														editText_txtlayout
																.getWindowToken(), 0); // 强制隐藏键盘
												pWindow.dismiss(); // 关闭评论弹窗
											}
										}
									});

							img_recordlayout.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {

									if (event.getAction() == MotionEvent.ACTION_DOWN) {

										ago = 0; // 回到最初
										now = 0;
										ago = System.currentTimeMillis();// 开始录音，记录按下的时间
										txt_recordlayout_remind.setText("松开结束");

										img_recordlayout
												.setImageResource(R.anim.animation);

										animationDrawable_bg = (AnimationDrawable) img_recordlayout
												.getDrawable();
										animationDrawable_bg.start();

										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {

											}
										}, 300);
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyyMMddHHmmss");
										amrfileName = format.format(System
												.currentTimeMillis()) + ".amr";

										start(amrfileName);
									} else if (event.getAction() == MotionEvent.ACTION_UP) {

										now = System.currentTimeMillis();// 停止录音，记录松开的时间
										long test = (now - ago) / 1000;
										final String userId1 = test + "";
										popup.dismiss();
										txt_recordlayout_remind.setText("按住说话");

										animationDrawable_bg.stop();
										img_recordlayout
												.setImageResource(R.drawable.record1);
										stop();
										if (Integer.valueOf(userId1) != 0) {
											String url = ImageFactoryUtil
													.getSDCardPath()
													+ "/norvolor/MicroMsg/voice/file/"
													+ amrfileName;

											UploadFileUtil.UploadFile(url,
													new IUploadFileCallBack() {

														@Override
														public void uploadFileCallBack(
																String result) {

															amrfileURL = result;
															System.out.println(amrfileURL);

															if (amrfileURL.equals("failed")) {

																System.out.println();
															} else {

																new ArrayList<UserComment>();

																JSONArray array = new JSONArray();

																array = JSONArray.parseArray(JSON
																		.toJSONString(userComments));

																JSONObject obj = new JSONObject();
																obj.put("userId", setting
																		.getLoginInfo().getId() + "");
																obj.put("nickname", setting
																		.getLoginInfo().getNickName());
																obj.put("commentDetail", "");
																obj.put("commentedId", userComments
																		.get(position).getCommentId() + "");
																obj.put("resourceUrl", amrfileURL + "");
																obj.put("photo", setting
																		.getLoginInfo().getPhoto());
																obj.put("attachId", userComments
																		.get(position).getAttachId() + "");
																obj.put("commentId", userComments
																		.get(position).getUserId() + "");
																obj.put("resourceType", "S");
																obj.put("feedId", userComments
																		.get(position).getFeedId());
																obj.put("resourceId", "");
																obj.put("voiceduration", userId1 + "");
																obj.put("deleteFlag", "0");
																obj.put("commentType", "2");
																obj.put("resType", "2");

																obj.put("addTime",
																		System.currentTimeMillis() + "");

																array.add(obj);
																System.out.println("看看是什么类型"
																		+ array);

																userComments.clear();
																userComments = (ArrayList<UserComment>) JSON
																		.parseArray(array.toJSONString(),
																				UserComment.class);

																array.toJSONString();

																list.get(chak).setUserComment(
																		array.toJSONString());

																if (list.get(chak).getUserFeedAttach()
																		.length() != 0) {
																	List<AllUserFeedAttach> attachs = JSON
																			.parseArray(list.get(chak)
																					.getUserFeedAttach(),
																					AllUserFeedAttach.class);

																	for (int i = 0; i < attachs.size(); i++) {
																		if (userComments.get(position)
																				.getAttachId() == attachs
																				.get(i).getAttachId()) {

																			attachs.get(i).setCommentCount(
																					attachs.get(i)
																							.getCommentCount() + 1);
																			attachs.get(i).getCommentCount();

																			attachs.set(i, attachs.get(i));

																			String json = JSON
																					.toJSONString(attachs);

																			list.get(chak)
																					.setUserFeedAttach(json);

																			break;
																		}
																	}
																}

																addComment(setting.getLoginInfo()
																		.getId() + "", feedId,
																		comId + "", attach + "",
																		restype, "1", commentType,
																		"1", "1", "S",
																		amrfileURL + "", userId1 + "",
																		"", "1",
																		list.get(chak).getUserId() + "",
																		userComments.get(position)
																				.getUserId() + "");
																commentAdapter.notifyDataSetChanged();
																notifyDataSetChanged();
																pWindow.dismiss();
															}
														}
													});

										} else {
											Toast.makeText(mcontext,
													"语音时间太短，评论失败~", 300).show();

										}
									}

									return true;
								}
							});

						}
					});

		}

		// 昵称
		holder.txt_nickName.setText(list.get(position).getNickname());
		// 内容
		if (list.get(position).getContent().equals("")) {
			holder.lnly_content.setVisibility(View.GONE);

		} else {
			holder.lnly_content.setVisibility(View.VISIBLE);
			holder.txt_content.setText(list.get(position).getContent());

		}

		// 语音
		if (list.get(position).getUserFeedAttachVoice().length() == 0) {
			holder.lnly_yuyin.setVisibility(View.GONE);

		} else {
			feedAttachVoices = JSON.parseArray(list.get(position)
					.getUserFeedAttachVoice(), UserFeedAttachVoice.class);

			holder.lnly_yuyin.setVisibility(View.VISIBLE);
			String resUrl = feedAttachVoices.get(0).getResourceUrl();

			holder.lnly_yuyin.removeAllViews();
			holder.lnly_yuyin.removeAllViewsInLayout();
			TextView txt_duration = new TextView(mcontext);
			txt_duration.setText(feedAttachVoices.get(0).getVoiceduration()
					+ "" + "''");
			View view = LayoutInflater.from(mcontext).inflate(
					R.layout.voice, null);

			final ImageView imageViewS = (ImageView) view
					.findViewById(R.id.imageView1);

			holder.lnly_yuyin.addView(view);
			holder.lnly_yuyin.addView(txt_duration);

			// 播放语音
			final String resUrl1 = resUrl;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (player != null) {
						try {
							player.stop();
							player.reset();
							player = null;
							imageViewS.setImageResource(R.drawable.voice);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

					} else {

						File voiceDir = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/");
						File file = new File(ImageFactoryUtil.getSDCardPath()
								+ "/norvolor/MicroMsg/voice/file/" + resUrl1);
						if (!isInsideFolder(voiceDir, file)) {
							return;
						}
						if (player != null) {
							player.stop();
							player.reset();
							player = null;
						}
						if (animationDrawable != null) {
							animationDrawable.stop();
							animationDrawable = null;
						}
						player = new MediaPlayer();

						// 给imageView设置播放动画
						imageViewS.setImageResource(R.anim.voice_animation);
						animationDrawable = (AnimationDrawable) imageViewS
								.getDrawable();

						if (file.exists()) {

							try {
								player.setDataSource(file.getAbsolutePath());
								player.prepare();
								player.start();
								animationDrawable.start();

								player.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {

										imageViewS
												.setImageResource(R.drawable.voice);
										animationDrawable.stop();
										player.reset();
										player = null;
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							http.download(head + resUrl1,
									ImageFactoryUtil.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ resUrl1,
									true,
									false,
									new RequestCallBack<File>() {

										@Override
										public void onStart() {

										}

										@Override
										public void onLoading(long total,
												long current, boolean isUploading) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<File> responseInfo) {
											try {
												player.setDataSource(responseInfo.result
														.getAbsolutePath());
												player.prepare();
												player.start();

												animationDrawable.start();
												player.setOnCompletionListener(new OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

														imageViewS
																.setImageResource(R.drawable.voice);
														animationDrawable.stop();
														player.stop();
														player.reset();
														player = null;
													}
												});

											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {

										}
									});

						}
					}
				}
			});

		}

		// 头像
		AllFamilyUserFeed userFeed = list.get(position);
		imageLoader.displayImage(head + list.get(position).getPhoto()
				+ "&width=" + Setting.person_value_m + "&fileType=image",
				holder.imgView_head_portrait, options);
		final int userId0 = userFeed.getUserId();
		holder.imgView_head_portrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (userId0 != setting.getLoginInfo().getId()) {
					intent.setClass(mcontext, FriendInfoActivity.class);
					intent.putExtra("userId", userId0);
				} else {
					intent.setClass(mcontext, PersonInfoActivity.class);
				}

				mcontext.startActivity(intent);
			}
		});

		// 赞列头像（心形图标后面的头像）
		if (list.get(position).getFeedPraise().length() == 0) {
			holder.lnly_add.setVisibility(View.GONE);

		} else {
			if (list.get(position).getUserFeedAttach().length() >= 10) {

				List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

				List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
				try {
					friendpraise = JSON.parseArray(list.get(position).getFeedPraise(), FeedPraise.class);
				} catch (Exception e1) {
				}

				try {
					attachs = JSON.parseArray(list.get(index)
							.getUserFeedAttach(), AllUserFeedAttach.class);
				} catch (Exception e1) {
				}
				holder.lnly_add.getTag();
				holder.lnly_add.setVisibility(View.VISIBLE);
				holder.lnly_add.removeAllViews();

				holder.lnly_add.setLayoutWidth(screenWidth
						- DensityUtil.dip2px(mcontext, 20));

				// 赞列头像（心形图标后面的头像） 单个
				int attachId = attachs.get(0).getAttachId();
				for (int i = 0; i < friendpraise.size(); i++) {
					if (friendpraise.get(i).getAttachId() == attachId) {

						ImageView iv = (ImageView) ((Activity) mcontext)
								.getLayoutInflater().inflate(
										R.layout.img_header, holder.lnly_add,
										false);
						imageLoader.displayImage(head
								+ friendpraise.get(i).getPhoto()
								+ "&width=" + Setting.person_value_s + "&fileType=image",
								iv, options);
						final int userId = friendpraise.get(i).getUserId();
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (userId != setting.getLoginInfo().getId()) {
									intent.setClass(mcontext,
											FriendInfoActivity.class);
									intent.putExtra("userId", userId);
								} else {
									intent.setClass(mcontext,
											PersonInfoActivity.class);
								}

								mcontext.startActivity(intent);
							}
						});
						holder.lnly_add.addView(iv);

					}
				}

			} else {
				List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

				friendpraise = JSON.parseArray(
						list.get(position).getFeedPraise(), FeedPraise.class);

				holder.lnly_add.getTag();
				holder.lnly_add.setVisibility(View.VISIBLE);
				holder.lnly_add.removeAllViews();

				holder.lnly_add.setLayoutWidth(screenWidth
						- DensityUtil.dip2px(mcontext, 20));

				// ListView中由于视图的重用holder中的AutoWrapLinearLayout使用getTag()得到的不一定是要绑定adapter时对应的View对象
				for (int i = 0; i < friendpraise.size(); i++) {

					ImageView iv = (ImageView) ((Activity) mcontext)
							.getLayoutInflater().inflate(R.layout.img_header,
									holder.lnly_add, false);
					imageLoader.displayImage(head
							+ friendpraise.get(i).getPhoto()
							+ "&width=" + Setting.person_value_s + "&fileType=image",
							iv, options);
					// 点击头像链接个人信息
					final int userId = friendpraise.get(i).getUserId();
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if (userId != setting.getLoginInfo().getId()) {
								intent.setClass(mcontext,
										FriendInfoActivity.class);
								intent.putExtra("userId", userId);
							} else {
								intent.setClass(mcontext,
										PersonInfoActivity.class);
							}

							mcontext.startActivity(intent);
						}
					});
					holder.lnly_add.addView(iv);
				}

			}
		}

		// 底部的时间布局
		String strTime = list.get(position).getAddTime().trim();
		if (!"".equals(strTime)) {

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			t = getPublishTimes(date, strTime);
			if (list.get(position).getUserId() == setting.getLoginInfo()
					.getId()) {

				holder.txt_timeOut.setVisibility(View.GONE);
				holder.txt_timein.setVisibility(View.VISIBLE);
				holder.txt_delete.setVisibility(View.VISIBLE);

				holder.txt_timein.setText(t);
				final View itemView = convertView;
				if (list.get(position).isChecked() == true) {

					holder.txt_delete.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.txt_delete.setTextColor(Color.parseColor("#cdcdcd"));

				}

				holder.lnly_dibu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						myOtherClick(itemView, index);

					}
				});

				holder.txt_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						myClick(itemView, index);

					}
				});

			} else if (list.get(position).getUserId() != setting.getLoginInfo()
					.getId()) {

				holder.txt_timein.setVisibility(View.GONE);
				holder.txt_delete.setVisibility(View.GONE);
				holder.txt_timeOut.setVisibility(View.VISIBLE);

				holder.txt_timeOut.setText(t);
			}
		}

		if (list.get(position).getFeedLabel().length() == 0) {

			holder.lily_fujian.setVisibility(View.GONE);
		} else {
			List<FeedLabel> feedLabels = new ArrayList<FeedLabel>();
			feedLabels = JSON.parseArray(list.get(position).getFeedLabel(),
					FeedLabel.class);

			holder.lily_fujian.setVisibility(View.VISIBLE);
			holder.layout_labels.removeAllViews();
			holder.layout_labels.setLayoutWidth(screenWidth
					- DensityUtil.dip2px(mcontext, 40));
			for (int i = 0; i < feedLabels.size(); i++) {
				String tag = feedLabels.get(i).getLabelName();

				TextView tv = (TextView) ((Activity) mcontext)
						.getLayoutInflater().inflate(R.layout.txt_label,
								holder.layout_labels, false);
				tv.setText(tag);
				holder.layout_labels.addView(tv);
			}

		}

		// --------切换语音与文字
		// -----------------------------------------------------------
		image_yuyinlayout_write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				layout_yuyin.setVisibility(View.GONE);
				layout_record.setVisibility(View.GONE);
				layout_txt.setVisibility(View.VISIBLE);
				imm.showSoftInput(editText_txtlayout,
						InputMethodManager.SHOW_FORCED); // 强制弹出键盘

			}
		});

		imageView_txtlayout_yuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(
						editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
				layout_yuyin.setVisibility(View.VISIBLE);
				layout_record.setVisibility(View.VISIBLE);
				layout_txt.setVisibility(View.GONE);

			}
		});

		// -----------------------------------------------------------

		if (list.get(position).getUserFeedAttach().equals("")) {
			holder.relaly_image.setVisibility(View.GONE);
			holder.relaly.setVisibility(View.GONE);
			holder.lnly_photo.setVisibility(View.VISIBLE);
			holder.relaly_plun.setVisibility(View.VISIBLE);

			List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

			try {

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);
			} catch (Exception e) {
			}
			if ((list.get(position).getFeedPraise()).length() >= 10) {

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);

				for (int i = 0; i < friendpraise.size(); i++) {

					if (friendpraise.get(i).getUserId() == setting
							.getLoginInfo().getId()) {

						holder.img_zai.setImageResource(R.drawable.img_dzai);

						break;
					}
				}
			} else {
				holder.img_zai.setImageResource(R.drawable.zai);

			}
			holder.imageView_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			final ViewHolder holder1 = holder;
			holder.img_plu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final ImageView view1 = (ImageView) v;

					pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);

					img_recordlayout.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								ago = 0; // 回到最初
								now = 0;
								ago = System.currentTimeMillis();// 开始录音，记录按下的时间
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();

								family_recording_time.setText("00:00");

								family_message_bg.setVisibility(View.VISIBLE);
								family_recording_time
										.setVisibility(View.VISIBLE);
								txt_recordlayout_remind.setText("松开 结束");

								img_recordlayout
										.setImageResource(R.anim.animation);

								animationDrawable_bg = (AnimationDrawable) img_recordlayout
										.getDrawable();
								animationDrawable_bg.start();

								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

									}
								}, 300);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								amrfileName = format.format(System
										.currentTimeMillis())
										+ ".amr";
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

								now = System.currentTimeMillis();// 停止录音，记录松开的时间
								long longtest = (now - ago) / 1000;
								String test = longtest + "";
								final String finalTest = test;
								popup.dismiss();
								txt_recordlayout_remind.setText("按住说话");

								animationDrawable_bg.stop();
								family_message_bg.setVisibility(View.GONE);
								family_recording_time.setVisibility(View.GONE);
								img_recordlayout
										.setImageResource(R.drawable.record1);
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();
								if (Integer.valueOf(test) != 0) {

									String url = ImageFactoryUtil
											.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ amrfileName;

									UploadFileUtil.UploadFile(url,
											new IUploadFileCallBack() {

												@Override
												public void uploadFileCallBack(
														String result) {

													amrfileURL = result;
													System.out.println(amrfileURL);

													if (amrfileURL.equals("failed")) {

														System.out.println();
													} else {

														String feedId = String
																.valueOf(list.get(index)
																		.getFeedId());
														System.out.println(feedId);
														addComment(setting.getLoginInfo()
																.getId() + "",
																feedId, "0", "0", "1",
																"1", "1", "1", "1", "S",
																amrfileURL + "",
																finalTest, "", "1",
																list.get(index).getUserId()
																		+ "", "0");

														JSONArray array = new JSONArray();

														if (list.get(index)
																.getUserComment()
																.length() != 0) {
															array = JSONArray
																	.parseArray(list.get(index)
																			.getUserComment());
														}

														JSONObject obj = new JSONObject();
														obj.put("userId", setting
																.getLoginInfo().getId() + "");
														obj.put("nickname", setting
																.getLoginInfo().getNickName());
														obj.put("commentDetail", "");
														obj.put("commentedId", "0");
														obj.put("resourceUrl", amrfileName);
														obj.put("photo", setting
																.getLoginInfo().getPhoto());
														obj.put("attachId", "");
														obj.put("commentId", "");
														obj.put("resourceType", "S");
														obj.put("feedId", feedId);
														obj.put("resourceId", "");
														obj.put("voiceduration", finalTest);
														obj.put("deleteFlag", "0");
														obj.put("commentType", "2");
														obj.put("resType", "2");

														obj.put("addTime",
																System.currentTimeMillis() + "");

														array.add(obj);

														list.get(index).setUserComment(
																array.toJSONString());

														list.get(index).getUserComment();

														notifyDataSetChanged();
													}

												}
											});

								} else {
									Toast.makeText(mcontext, "语音时间太短，评论失败~",
											300).show();

								}
								recLen = 0;
								pWindow.dismiss();

							}

							return true;
						}
					});
					btn_txtlayout_send.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (list.get(index).getUserComment().length() == 0) {
								holder1.listView_comment
										.setVisibility(View.VISIBLE);
								holder1.listView_comment.clearTextFilter();
							}

							String string = editText_txtlayout.getText()
									.toString();

							String feedId = String.valueOf(list.get(index)
									.getFeedId());

							if (string.equals("")) {

								Toast.makeText(mcontext, "请输入内容后评论", 300).show();
							} else {
								addComment(string, feedId, "1", "1", list.get(
										index).getUserId()
										+ "", "0");

								JSONArray jsonarray = new JSONArray();

								if (list.get(index).getUserComment().length() != 0) {
									jsonarray = JSONArray
											.parseArray(list.get(index)
													.getUserComment());
								}

								JSONObject obj = new JSONObject();

								obj.put("userId", setting.getLoginInfo()
										.getId()
										+ "");
								obj.put("nickname", setting.getLoginInfo()
										.getNickName());
								obj.put("commentDetail", string);
								obj.put("commentedId", "0");
								obj.put("resourceUrl", "");
								obj.put("photo", setting.getLoginInfo()
										.getPhoto());
								obj.put("attachId", "");
								obj.put("commentId", "");
								obj.put("resourceType", "");
								obj.put("feedId", feedId + "");
								obj.put("resourceId", "0");
								obj.put("voiceduration", "0");
								obj.put("deleteFlag", "0");
								obj.put("commentType", "1");
								obj.put("resType", "1");

								obj.put("addTime",
										System.currentTimeMillis() + "");

								jsonarray.add(obj);

								list.get(index).setUserComment(
										jsonarray.toJSONString());
								notifyDataSetChanged();
								imm.hideSoftInputFromWindow(
										editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
								pWindow.dismiss(); // 关闭评论弹窗
							}
						}
					});
				}
			});

			holder.img_zai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					holder1.lnly_add.setVisibility(View.VISIBLE);

					int remove_position = -1;
					if (list.get(index).getFeedPraise().length() != 0) {
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();
						try {
							friendpraise = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						friendpraise = JSON.parseArray(list.get(index)
								.getFeedPraise(), FeedPraise.class);
						String tag = "add";
						for (int i = 0; i < friendpraise.size(); i++) {

							if (friendpraise.get(i).getUserId() == setting
									.getLoginInfo().getId()) {
								remove_position = i;

								tag = "remove";

							}
						}

						if (tag.endsWith("add")) {

							holder1.img_zai.setImageResource(R.drawable.img_dzai);

							FeedPraise parise = new FeedPraise();
							parise.setPhoto(setting.getLoginInfo().getPhoto());
							parise.setUserId(setting.getLoginInfo().getId());

							friendpraise.add(parise);

							AllFamilyUserFeed add_feed = new AllFamilyUserFeed();
							add_feed = list.get(index);
							add_feed.setFeedPraise(JSON.toJSON(friendpraise)
									.toString());
							list.set(index, add_feed);
							notifyDataSetChanged();
						} else if (tag.endsWith("remove")) {
							if (remove_position >= 0) {

								holder1.img_zai.setImageResource(R.drawable.zai);
								friendpraise.remove(remove_position);
								AllFamilyUserFeed test = new AllFamilyUserFeed();
								test = list.get(index);
								test.setFeedPraise(JSON.toJSON(friendpraise)
										.toString());
								list.set(index, test);
								notifyDataSetChanged();
							}
						}

						praise(setting.getLoginInfo().getId() + "", list.get(
								index).getFeedId()
								+ "", "1", "1", tag, list.get(index).getUserId() + "");

					} else {
						String tag = "add";

						FeedPraise parise = new FeedPraise();
						parise.setPhoto(setting.getLoginInfo().getPhoto());
						parise.setUserId(setting.getLoginInfo().getId());
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

						friendpraise.add(parise);

						AllFamilyUserFeed add_feed = new AllFamilyUserFeed();
						add_feed = list.get(index);
						add_feed.setFeedPraise(JSON.toJSON(friendpraise)
								.toString());
						list.set(index, add_feed);
						notifyDataSetChanged();

						praise(setting.getLoginInfo().getId() + "", list.get(
								index).getFeedId()
								+ "", "1", "1", tag, list.get(index).getUserId() + "");
					}
				}
			});

		} else {
			holder.relaly_image.setVisibility(View.VISIBLE);
			holder.lnly_photo.setVisibility(View.GONE);
			holder.relaly_plun.setVisibility(View.GONE);

			List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

			try {

				friendpraise = JSON.parseArray(list.get(position)
						.getFeedPraise(), FeedPraise.class);
			} catch (Exception e) {
			}
			List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();

			try {
				attachs = JSON.parseArray(list.get(index)
						.getUserFeedAttach(), AllUserFeedAttach.class);
			} catch (Exception e) {
			}

			holder.imgView_homePhoto.setTag(position);

			holder.imgView_homePhoto.setAdapter(new ImageAdapter(attachs,
					mcontext));

			if (attachs.size() > 1) {
				holder.relaly.setVisibility(View.VISIBLE);
				holder.txt_two.setText(attachs.size() + "");
			} else if (attachs.size() == 1) {

				holder.relaly.setVisibility(View.GONE);
			}

			final ViewHolder holder1 = holder;

			holder.imgView_homePhoto
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int arg2, long id) {

							shuox = arg2;

							RelativeLayout layout = null;
							if (view.getParent() != null
									&& view.getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent();
							} else if (view.getParent().getParent() != null
									&& view.getParent().getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent()
										.getParent();
							} else if (view.getParent().getParent()
									.getParent() != null
									&& view.getParent().getParent().getParent() instanceof RelativeLayout) {
								layout = (RelativeLayout) view.getParent()
										.getParent().getParent();
							}
							if (layout != null) {
								int count = layout.getChildCount();
								RelativeLayout relaly = null;
								for (int i = 0; i < count; i++) {

									View v = layout.getChildAt(i);
									if (v instanceof RelativeLayout) {
										relaly = (RelativeLayout) v;
										break;
									}
								}
								if (relaly != null) {
									count = relaly.getChildCount();
									for (int i = 0; i < count; i++) {
										View v = relaly.getChildAt(i);
										if (v instanceof TextView) {
											TextView txt = (TextView) v;
											if (txt.getTag() != null
													&& "flag".equals(txt
															.getTag()
															.toString())) {
												txt.setText(arg2 + 1 + "");
												break;
											}
										}
									}
								}
							}

							List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();

							try {
								attachs = JSON.parseArray(list.get(index)
										.getUserFeedAttach(),
										AllUserFeedAttach.class);
							} catch (Exception e) {
							}

							int attachid = attachs.get(arg2).getAttachId();
							boolean praiseCurrent = false;
							List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

							try {
								friendpraise = JSON.parseArray(list.get(
										position).getFeedPraise(),
										FeedPraise.class);
							} catch (Exception e) {
							}
							for (int i = 0; i < friendpraise.size(); i++) {
								FeedPraise praise = friendpraise.get(i);
								if (praise.getUserId() == setting
										.getLoginInfo().getId()
										&& praise.getAttachId() == attachid) {

									praiseCurrent = true;
									break;
								}
							}
							holder1.imgView_zai
									.setImageResource(praiseCurrent ? R.drawable.img_dzai
											: R.drawable.selector_img_dzai);

							holder1.lnly_add.getTag();
							holder1.lnly_add.setVisibility(View.VISIBLE);
							holder1.lnly_add.removeAllViews();

							holder1.lnly_add.setLayoutWidth(screenWidth
									- DensityUtil.dip2px(mcontext, 20));

							int attachId = attachs.get(arg2).getAttachId();
							for (int i = 0; i < friendpraise.size(); i++) {
								if (friendpraise.get(i).getAttachId() == attachId) {

									ImageView iv = (ImageView) ((Activity) mcontext)
											.getLayoutInflater()
											.inflate(R.layout.img_header,
													holder1.lnly_add, false);
									imageLoader.displayImage(
											head + friendpraise.get(i)
													.getPhoto()
													+ "&width=" + Setting.person_value_s + "&fileType=image",
											iv, options);

									final int userId = friendpraise.get(i).getUserId();
									iv.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											if (userId != setting.getLoginInfo()
													.getId()) {
												intent.setClass(mcontext,
														FriendInfoActivity.class);
												intent.putExtra("userId",
														userId);
											} else {
												intent.setClass(mcontext,
														PersonInfoActivity.class);
											}

											mcontext.startActivity(intent);
										}
									});
									holder1.lnly_add.addView(iv);
								}
							}

							holder1.listView_comment.clearTextFilter();
							holder1.listView_comment.setVisibility(View.VISIBLE);
							fConnent = new ArrayList<UserComment>();

							List<UserComment> comment_show = new ArrayList<UserComment>();
							try {

								fConnent = JSON.parseArray(list.get(position)
										.getUserComment(), UserComment.class);
							} catch (Exception e) {
							}
							for (int i1 = 0; i1 < fConnent.size(); i1++) {
								if (fConnent.get(i1).getAttachId() == attachId) {
									comment_show.add(fConnent.get(i1));

								}
							}
							final int chak = position;
							commentAdapter = new CommentAdapter(comment_show,
									mcontext);
							holder1.listView_comment.setAdapter(commentAdapter);
							CommentAdapter_list.add(position, commentAdapter);

							holder1.imgView_plunuu.setTag(comment_show);

							holder1.listView_comment
									.setOnItemLongClickListener(new OnItemLongClickListener() {

										@Override
										public boolean onItemLongClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {

											return false;
										}
									});
							holder1.listView_comment
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, final int position,
												long id) {

											final CommentAdapter commentAdapter = (CommentAdapter) parent
													.getAdapter();

											userComments = (ArrayList<UserComment>) commentAdapter.list;

											UserComment u = userComments
													.get(position);

											new UserComment();

											userComments.get(position).getNickname();

											final String feedId = String
													.valueOf(userComments.get(
															position)
															.getFeedId());

											final String comId = String
													.valueOf(userComments.get(
															position)
															.getCommentId());
											final int attach = userComments
													.get(position)
													.getAttachId();

											final String restype = userComments
													.get(position).getResType()
													+ "";

											final String commentType = userComments
													.get(position)
													.getCommentType()
													+ "";

											pWindow.showAtLocation(pwindowView,
													Gravity.BOTTOM, 0, 0);

											btn_txtlayout_send
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {

															String string = editText_txtlayout
																	.getText().toString();

															TextView tv = new TextView(mcontext);
															tv.setTextSize(16);

															new ArrayList<UserComment>();

															if (string.equals("")) {
																Toast.makeText(mcontext,
																		"请输入内容后评论！", 300)
																		.show();
															} else {
																new UserComment();
																JSONArray array = new JSONArray();

																array = JSONArray.parseArray(JSON
																		.toJSONString(userComments));
																JSONObject obj = new JSONObject();
																obj.put("userId", setting
																		.getLoginInfo().getId() + "");
																obj.put("nickname", setting
																		.getLoginInfo().getNickName());
																obj.put("commentDetail", string);
																obj.put("commentedId", userComments
																		.get(position).getCommentId() + "");
																obj.put("resourceUrl", "");
																obj.put("photo", setting
																		.getLoginInfo().getPhoto());
																obj.put("attachId", userComments
																		.get(position).getAttachId() + "");
																obj.put("commentId", userComments
																		.get(position).getUserId() + "");
																obj.put("resourceType", "");
																obj.put("feedId", userComments
																		.get(position).getFeedId());
																obj.put("resourceId", "0");
																obj.put("voiceduration", "0");
																obj.put("deleteFlag", "0");
																obj.put("commentType", "1");
																obj.put("resType", "2");

																obj.put("addTime",
																		System.currentTimeMillis() + "");

																array.add(obj);
																System.out.println("看看是什么类型"
																		+ array);

																userComments.clear();
																userComments = (ArrayList<UserComment>) JSON
																		.parseArray(array.toJSONString(),
																				UserComment.class);

																array.toJSONString();

																list.get(chak).setUserComment(
																		array.toJSONString());

																if (list.get(chak).getUserFeedAttach()
																		.length() != 0) {
																	List<AllUserFeedAttach> attachs = JSON
																			.parseArray(list.get(chak)
																					.getUserFeedAttach(),
																					AllUserFeedAttach.class);

																	for (int i = 0; i < attachs.size(); i++) {
																		if (userComments.get(position)
																				.getAttachId() == attachs
																				.get(i).getAttachId()) {

																			attachs.get(i).setCommentCount(
																					attachs.get(i)
																							.getCommentCount() + 1);
																			attachs.get(i).getCommentCount();

																			attachs.set(i, attachs.get(i));

																			String json = JSON
																					.toJSONString(attachs);

																			list.get(chak)
																					.setUserFeedAttach(json);

																			break;
																		}
																	}
																}

																addComment(string, comId, feedId,
																		list.get(chak).getUserId() + "",
																		userComments.get(position)
																				.getUserId() + "",
																		attach + "", 1, restype,
																		commentType);
																commentAdapter.notifyDataSetChanged();
																notifyDataSetChanged();
																imm.hideSoftInputFromWindow(
																		editText_txtlayout
																				.getWindowToken(), 0); // 强制隐藏键盘
																pWindow.dismiss(); // 关闭评论弹窗
															}
														}
													});

											img_recordlayout
													.setOnTouchListener(new OnTouchListener() {

														@Override
														public boolean onTouch(View v,
																MotionEvent event) {

															if (event.getAction() == MotionEvent.ACTION_DOWN) {

																ago = 0; // 回到最初
																now = 0;
																ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																txt_recordlayout_remind
																		.setText("松开结束");

																img_recordlayout
																		.setImageResource(R.anim.animation);

																animationDrawable_bg = (AnimationDrawable) img_recordlayout
																		.getDrawable();
																animationDrawable_bg.start();

																mHandler.postDelayed(new Runnable() {

																	@Override
																	public void run() {

																	}
																}, 300);
																SimpleDateFormat format = new SimpleDateFormat(
																		"yyyyMMddHHmmss");
																amrfileName = format.format(System
																		.currentTimeMillis()) + ".amr";

																start(amrfileName);
															} else if (event.getAction() == MotionEvent.ACTION_UP) {

																now = System.currentTimeMillis();// 停止录音，记录松开的时间
																long test = (now - ago) / 1000;
																final String userId21 = test + "";
																popup.dismiss();
																txt_recordlayout_remind
																		.setText("按住说话");

																animationDrawable_bg.stop();
																img_recordlayout
																		.setImageResource(R.drawable.record1);
																stop();
																if (Integer.valueOf(userId21) != 0) {
																	String url = ImageFactoryUtil
																			.getSDCardPath()
																			+ "/norvolor/MicroMsg/voice/file/"
																			+ amrfileName;

																	UploadFileUtil.UploadFile(url,
																			new IUploadFileCallBack() {

																				@Override
																				public void uploadFileCallBack(
																						String result) {

																					amrfileURL = result;
																					System.out.println(amrfileURL);

																					if (amrfileURL.equals("failed")) {

																						System.out.println();
																					} else {

																						new ArrayList<UserComment>();

																						JSONArray array = new JSONArray();

																						array = JSONArray.parseArray(JSON
																								.toJSONString(userComments));

																						JSONObject obj = new JSONObject();
																						obj.put("userId", setting
																								.getLoginInfo().getId() + "");
																						obj.put("nickname", setting
																								.getLoginInfo().getNickName());
																						obj.put("commentDetail", "");
																						obj.put("commentedId", userComments
																								.get(position).getCommentId() + "");
																						obj.put("resourceUrl", amrfileURL + "");
																						obj.put("photo", setting
																								.getLoginInfo().getPhoto());
																						obj.put("attachId", userComments
																								.get(position).getAttachId() + "");
																						obj.put("commentId", userComments
																								.get(position).getUserId() + "");
																						obj.put("resourceType", "S");
																						obj.put("feedId", userComments
																								.get(position).getFeedId());
																						obj.put("resourceId", "");
																						obj.put("voiceduration", userId21 + "");
																						obj.put("deleteFlag", "0");
																						obj.put("commentType", "2");
																						obj.put("resType", "2");

																						obj.put("addTime",
																								System.currentTimeMillis() + "");

																						array.add(obj);
																						System.out.println("看看是什么类型"
																								+ array);

																						userComments.clear();
																						userComments = (ArrayList<UserComment>) JSON
																								.parseArray(array.toJSONString(),
																										UserComment.class);

																						array.toJSONString();

																						list.get(chak).setUserComment(
																								array.toJSONString());

																						if (list.get(chak).getUserFeedAttach()
																								.length() != 0) {
																							List<AllUserFeedAttach> attachs = JSON
																									.parseArray(list.get(chak)
																											.getUserFeedAttach(),
																											AllUserFeedAttach.class);

																							for (int i = 0; i < attachs.size(); i++) {
																								if (userComments.get(position)
																										.getAttachId() == attachs
																										.get(i).getAttachId()) {

																									attachs.get(i).setCommentCount(
																											attachs.get(i)
																													.getCommentCount() + 1);
																									attachs.get(i).getCommentCount();

																									attachs.set(i, attachs.get(i));

																									String json = JSON
																											.toJSONString(attachs);

																									list.get(chak)
																											.setUserFeedAttach(json);

																									break;
																								}
																							}
																						}

																						addComment(setting.getLoginInfo()
																								.getId() + "", feedId,
																								comId + "", attach + "",
																								restype, "1", commentType,
																								"1", "1", "S",
																								amrfileURL + "", userId21 + "",
																								"", "1",
																								list.get(chak).getUserId() + "",
																								userComments.get(position)
																										.getUserId() + "");
																						commentAdapter.notifyDataSetChanged();
																						notifyDataSetChanged();
																						pWindow.dismiss();
																					}
																				}
																			});

																} else {
																	Toast.makeText(mcontext,
																			"语音时间太短，评论失败~", 300).show();

																}
															}

															return true;
														}
													});

										}
									});
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			if (isClickable) {
				holder.imgView_homePhoto
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								memory = position;

								int size = parent.getAdapter().getCount();

								ImageAdapter adapter2 = (ImageAdapter) parent
										.getAdapter();
								ArrayList<AllUserFeedAttach> userFeedAttachs = (ArrayList<AllUserFeedAttach>) adapter2.list;

								urls = new String[size];

								for (int i = 0; i < size; i++) {
									strUrl = head
											+ userFeedAttachs.get(i)
													.getResourceUrl();
									urls[i] = strUrl;
								}

								MeGallery gallery = (MeGallery) parent;

								list_position = Integer.valueOf((gallery
										.getTag()).toString());

								if (isNetworkConnected()) {
									Intent intent = new Intent(mcontext,
											PictureActivity.class);

									AllFamilyUserFeed data = list
											.get(list_position);

									intent.putExtra("data", data);
									intent.putExtra("index_photo", position);
									intent.putExtra("info", list_position);

									mcontext.startActivity(intent);

								} else {
									ToastUtil
											.showToast((Activity) mcontext,
													"亲，网络连接已断开，请重新连接");
								}

							}
						});
			}

			holder.image_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			family_message_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popup.dismiss();
					Log.v("123", "------");
				}
			});

			holder.imgView_plunuu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final ImageView view1 = (ImageView) v;

					pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);

					img_recordlayout.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								ago = 0; // 回到最初
								now = 0;
								ago = System.currentTimeMillis();// 开始录音，记录按下的时间

								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();

								family_recording_time.setText("00:00");
								family_message_bg.setVisibility(View.VISIBLE);
								family_recording_time
										.setVisibility(View.VISIBLE);
								txt_recordlayout_remind.setText("松开结束");
								try {
									img_recordlayout
											.setImageResource(R.anim.animation);
								} catch (Exception e) {

								}

								animationDrawable_bg = (AnimationDrawable) img_recordlayout
										.getDrawable();
								animationDrawable_bg.start();

								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

									}
								}, 300);

								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								amrfileName = format.format(System
										.currentTimeMillis())
										+ ".amr";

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

								now = System.currentTimeMillis();// 停止录音，记录松开的时间
								long test = (now - ago) / 1000;
								final String userId12 = test + "";
								popup.dismiss();
								txt_recordlayout_remind.setText("按住说话");
								animationDrawable_bg.stop();
								family_message_bg.setVisibility(View.GONE);
								family_recording_time.setVisibility(View.GONE);
								img_recordlayout
										.setImageResource(R.drawable.record1);
								if (timer != null) {
									timer.cancel();
									timer = null;

								}
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								stop();

								if (Integer.valueOf(userId12) != 0) {
									String url = ImageFactoryUtil
											.getSDCardPath()
											+ "/norvolor/MicroMsg/voice/file/"
											+ amrfileName;

									UploadFileUtil.UploadFile(url,
											new IUploadFileCallBack() {

												@Override
												public void uploadFileCallBack(
														String result) {

													amrfileURL = result;
													System.out.println(amrfileURL);

													if (amrfileURL.equals("failed")) {

														System.out.println();
													} else {

														String feedId = String
																.valueOf(list.get(index)
																		.getFeedId());
														System.out.println(feedId);

														new ArrayList<UserComment>();

														final List<AllUserFeedAttach> attachs = JSON
																.parseArray(list.get(index)
																		.getUserFeedAttach(),
																		AllUserFeedAttach.class);

														addComment(setting.getLoginInfo()
																.getId() + "",
																feedId, "0",
																attachs.get(shuox)
																		.getAttachId() + "",
																"2", "1", "2", "1", "1",
																"S", amrfileURL + "",
																userId12, "", "1",
																list.get(index).getUserId()
																		+ "", "0");

														JSONArray array = new JSONArray();

														if (list.get(index)
																.getUserComment()
																.length() != 0) {
															array = JSONArray
																	.parseArray(list.get(index)
																			.getUserComment());
														}

														JSONObject obj = new JSONObject();
														obj.put("userId", setting
																.getLoginInfo().getId() + "");
														obj.put("nickname", setting
																.getLoginInfo().getNickName());
														obj.put("commentDetail", "");
														obj.put("commentedId", "0");
														obj.put("resourceUrl", amrfileName + "");
														obj.put("photo", setting
																.getLoginInfo().getPhoto());
														obj.put("attachId", attachs.get(shuox)
																.getAttachId());
														obj.put("commentId", "");
														obj.put("resourceType", "S");
														obj.put("feedId", feedId);
														obj.put("resourceId", "");
														obj.put("voiceduration", userId12 + "");
														obj.put("deleteFlag", "0");
														obj.put("commentType", "2");
														obj.put("resType", "2");

														obj.put("addTime",
																System.currentTimeMillis() + "");

														array.add(obj);

														list.get(index).setUserComment(
																array.toJSONString());

														list.get(index).getUserComment();

														// 根据用户评论切换添加评论数
														int pc = attachs.get(shuox)
																.getCommentCount() + 1;

														attachs.get(shuox).setCommentCount(pc);

														attachs.get(shuox).getCommentCount();

														AllUserFeedAttach feed = attachs
																.get(shuox);
														feed.setCommentCount(pc);

														attachs.set(shuox, feed);

														String json = JSON
																.toJSONString(attachs);

														list.get(index)
																.setUserFeedAttach(json);

														holder1.listView_comment
																.setVisibility(View.VISIBLE);
														holder1.listView_comment
																.clearTextFilter();
														holder1.listView_comment
																.setVisibility(View.VISIBLE);
														fConnent = new ArrayList<UserComment>();
														List<UserComment> comment_show = new ArrayList<UserComment>();
														try {

															fConnent = JSON.parseArray(
																	list.get(position)
																			.getUserComment(),
																	UserComment.class);
														} catch (Exception e) {
														}
														for (int i0 = 0; i0 < fConnent
																.size(); i0++) {
															if (fConnent.get(i0)
																	.getAttachId() == attachs
																	.get(shuox)
																	.getAttachId()) {
																comment_show.add(fConnent
																		.get(i0));

															}
														}
														final int chak = position;
														commentAdapter = new CommentAdapter(
																comment_show, mcontext);
														holder1.listView_comment
																.setAdapter(commentAdapter);
														CommentAdapter_list.add(position,
																commentAdapter);

														holder1.imgView_plunuu
																.setTag(comment_show);

														holder1.listView_comment
																.setOnItemLongClickListener(new OnItemLongClickListener() {

																	@Override
																	public boolean onItemLongClick(
																			AdapterView<?> parent,
																			View view,
																			int position,
																			long id) {

																		return false;
																	}
																});
														holder1.listView_comment
																.setOnItemClickListener(new OnItemClickListener() {

																	@Override
																	public void onItemClick(
																			AdapterView<?> parent,
																			View view,
																			final int position,
																			long id) {

																		final CommentAdapter commentAdapter = (CommentAdapter) parent
																				.getAdapter();

																		userComments = (ArrayList<UserComment>) commentAdapter.list;

																		UserComment u = userComments
																				.get(position);

																		new UserComment();

																		userComments.get(position)
																				.getNickname();

																		final String feedId = String
																				.valueOf(userComments
																						.get(position)
																						.getFeedId());

																		final String comId = String
																				.valueOf(userComments
																						.get(position)
																						.getCommentId());
																		final int attach = userComments
																				.get(position)
																				.getAttachId();

																		final String restype = userComments
																				.get(position)
																				.getResType() + "";

																		final String commentType = userComments
																				.get(position)
																				.getCommentType() + "";

																		pWindow.showAtLocation(
																				pwindowView,
																				Gravity.BOTTOM, 0, 0);

																		btn_txtlayout_send
																				.setOnClickListener(new OnClickListener() {

																					@Override
																					public void onClick(View v) {

																						String string = editText_txtlayout
																								.getText().toString();

																						TextView tv = new TextView(mcontext);
																						tv.setTextSize(16);

																						new ArrayList<UserComment>();

																						if (string.equals("")) {
																							Toast.makeText(mcontext,
																									"请输入内容后评论！", 300)
																									.show();
																						} else {
																							new UserComment();
																							JSONArray array = new JSONArray();

																							array = JSONArray.parseArray(JSON
																									.toJSONString(userComments));

																							JSONObject obj = new JSONObject();
																							obj.put("userId", setting
																									.getLoginInfo().getId() + "");
																							obj.put("nickname", setting
																									.getLoginInfo().getNickName());
																							obj.put("commentDetail", string);
																							obj.put("commentedId", userComments
																									.get(position).getCommentId() + "");
																							obj.put("resourceUrl", "");
																							obj.put("photo", setting
																									.getLoginInfo().getPhoto());
																							obj.put("attachId", userComments
																									.get(position).getAttachId() + "");
																							obj.put("commentId", userComments
																									.get(position).getUserId() + "");
																							obj.put("resourceType", "");
																							obj.put("feedId", userComments
																									.get(position).getFeedId());
																							obj.put("resourceId", "0");
																							obj.put("voiceduration", "0");
																							obj.put("deleteFlag", "0");
																							obj.put("commentType", "1");
																							obj.put("resType", "2");

																							obj.put("addTime",
																									System.currentTimeMillis() + "");

																							array.add(obj);
																							System.out.println("看看是什么类型"
																									+ array);

																							userComments.clear();
																							userComments = (ArrayList<UserComment>) JSON
																									.parseArray(array.toJSONString(),
																											UserComment.class);

																							array.toJSONString();

																							list.get(chak).setUserComment(
																									array.toJSONString());

																							if (list.get(chak).getUserFeedAttach()
																									.length() != 0) {
																								List<AllUserFeedAttach> attachs = JSON
																										.parseArray(list.get(chak)
																												.getUserFeedAttach(),
																												AllUserFeedAttach.class);

																								for (int i = 0; i < attachs.size(); i++) {
																									if (userComments.get(position)
																											.getAttachId() == attachs
																											.get(i).getAttachId()) {

																										attachs.get(i).setCommentCount(
																												attachs.get(i)
																														.getCommentCount() + 1);
																										attachs.get(i).getCommentCount();

																										attachs.set(i, attachs.get(i));

																										String json = JSON
																												.toJSONString(attachs);

																										list.get(chak)
																												.setUserFeedAttach(json);

																										break;
																									}
																								}
																							}

																							addComment(string, comId, feedId,
																									list.get(chak).getUserId() + "",
																									userComments.get(position)
																											.getUserId() + "",
																									attach + "", 1, restype,
																									commentType);
																							commentAdapter.notifyDataSetChanged();
																							notifyDataSetChanged();
																							imm.hideSoftInputFromWindow(
																									editText_txtlayout
																											.getWindowToken(), 0); // 强制隐藏键盘
																							pWindow.dismiss(); // 关闭评论弹窗
																						}
																					}
																				});

																		img_recordlayout
																				.setOnTouchListener(new OnTouchListener() {

																					@Override
																					public boolean onTouch(View v,
																							MotionEvent event) {

																						if (event.getAction() == MotionEvent.ACTION_DOWN) {

																							ago = 0; // 回到最初
																							now = 0;
																							ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																							txt_recordlayout_remind
																									.setText("松开结束");
																							img_recordlayout
																									.setImageResource(R.anim.animation);
																							animationDrawable_bg = (AnimationDrawable) img_recordlayout
																									.getDrawable();
																							animationDrawable_bg.start();

																							mHandler.postDelayed(new Runnable() {

																								@Override
																								public void run() {

																								}
																							}, 300);
																							SimpleDateFormat format = new SimpleDateFormat(
																									"yyyyMMddHHmmss");
																							amrfileName = format.format(System
																									.currentTimeMillis()) + ".amr";

																							start(amrfileName);
																						} else if (event.getAction() == MotionEvent.ACTION_UP) {

																							now = System.currentTimeMillis();// 停止录音，记录松开的时间
																							long test = (now - ago) / 1000;
																							final String userId21 = test + "";
																							popup.dismiss();
																							txt_recordlayout_remind
																									.setText("按住说话");

																							animationDrawable_bg.stop();
																							img_recordlayout
																									.setImageResource(R.drawable.record1);
																							stop();
																							if (Integer.valueOf(userId21) != 0) {
																								String url = ImageFactoryUtil
																										.getSDCardPath()
																										+ "/norvolor/MicroMsg/voice/file/"
																										+ amrfileName;

																								UploadFileUtil.UploadFile(url,
																										new IUploadFileCallBack() {

																											@Override
																											public void uploadFileCallBack(
																													String result) {

																												amrfileURL = result;
																												System.out.println(amrfileURL);

																												if (amrfileURL.equals("failed")) {

																													System.out.println();
																												} else {

																													new ArrayList<UserComment>();

																													JSONArray array = new JSONArray();

																													array = JSONArray.parseArray(JSON
																															.toJSONString(userComments));

																													JSONObject obj = new JSONObject();
																													obj.put("userId", setting
																															.getLoginInfo().getId() + "");
																													obj.put("nickname", setting
																															.getLoginInfo().getNickName());
																													obj.put("commentDetail", "");
																													obj.put("commentedId", userComments
																															.get(position).getCommentId() + "");
																													obj.put("resourceUrl", amrfileURL + "");
																													obj.put("photo", setting
																															.getLoginInfo().getPhoto());
																													obj.put("attachId", userComments
																															.get(position).getAttachId() + "");
																													obj.put("commentId", userComments
																															.get(position).getUserId() + "");
																													obj.put("resourceType", "S");
																													obj.put("feedId", userComments
																															.get(position).getFeedId());
																													obj.put("resourceId", "");
																													obj.put("voiceduration", userId21 + "");
																													obj.put("deleteFlag", "0");
																													obj.put("commentType", "2");
																													obj.put("resType", "2");

																													obj.put("addTime",
																															System.currentTimeMillis() + "");

																													array.add(obj);
																													System.out.println("看看是什么类型"
																															+ array);

																													userComments.clear();
																													userComments = (ArrayList<UserComment>) JSON
																															.parseArray(array.toJSONString(),
																																	UserComment.class);

																													array.toJSONString();

																													list.get(chak).setUserComment(
																															array.toJSONString());

																													if (list.get(chak).getUserFeedAttach()
																															.length() != 0) {
																														List<AllUserFeedAttach> attachs = JSON
																																.parseArray(list.get(chak)
																																		.getUserFeedAttach(),
																																		AllUserFeedAttach.class);

																														for (int i = 0; i < attachs.size(); i++) {
																															if (userComments.get(position)
																																	.getAttachId() == attachs
																																	.get(i).getAttachId()) {

																																attachs.get(i).setCommentCount(
																																		attachs.get(i)
																																				.getCommentCount() + 1);
																																attachs.get(i).getCommentCount();

																																attachs.set(i, attachs.get(i));

																																String json = JSON
																																		.toJSONString(attachs);

																																list.get(chak)
																																		.setUserFeedAttach(json);

																																break;
																															}
																														}
																													}

																													addComment(setting.getLoginInfo()
																															.getId() + "", feedId,
																															comId + "", attach + "",
																															restype, "1", commentType,
																															"1", "1", "S",
																															amrfileURL + "", userId21 + "",
																															"", "1",
																															list.get(chak).getUserId() + "",
																															userComments.get(position)
																																	.getUserId() + "");
																													commentAdapter.notifyDataSetChanged();
																													notifyDataSetChanged();
																													pWindow.dismiss();
																												}

																											}
																										});

																							} else {
																								Toast.makeText(mcontext,
																										"语音时间太短，评论失败~", 300).show();

																							}
																						}

																						return true;
																					}
																				});

																	}
																});
													}

												}
											});

								} else {
									Toast.makeText(mcontext, "语音时间太短，评论失败~",
											300).show();

								}
								recLen = 0;
								pWindow.dismiss();

							}

							return true;
						}
					});

					btn_txtlayout_send.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (list.get(index).getUserComment().length() == 0) {
								holder1.listView_comment
										.setVisibility(View.VISIBLE);
								holder1.listView_comment.clearTextFilter();
							}

							String string = editText_txtlayout.getText()
									.toString();

							String feedId = String.valueOf(list.get(index)
									.getFeedId());

							if (string.equals("")) {

								Toast.makeText(mcontext, "请输入内容后评论！", 300).show();
							} else {

								new ArrayList<AllUserFeedAttach>();

								final List<AllUserFeedAttach> attachs = JSON
										.parseArray(list.get(index)
												.getUserFeedAttach(),
												AllUserFeedAttach.class);

								addComment(string, feedId, attachs
										.get(shuox).getAttachId()
										+ "", "1", list.get(index).getUserId()
										+ "", "0");

								JSONArray jsonarray = new JSONArray();

								if (list.get(index).getUserComment().length() != 0) {
									jsonarray = JSONArray.parseArray(list.get(
											index).getUserComment());
								}

								JSONObject obj = new JSONObject();

								obj.put("userId", setting.getLoginInfo()
										.getId()
										+ "");
								obj.put("nickname", setting.getLoginInfo()
										.getNickName());
								obj.put("commentDetail", string);
								obj.put("commentedId", "0");
								obj.put("resourceUrl", "");
								obj.put("photo", setting.getLoginInfo()
										.getPhoto());
								obj.put("attachId", attachs.get(shuox)
										.getAttachId()
										+ "");
								obj.put("commentId", "");
								obj.put("resourceType", "");
								obj.put("feedId", feedId + "");
								obj.put("resourceId", "0");
								obj.put("voiceduration", "0");
								obj.put("deleteFlag", "0");
								obj.put("commentType", "1");
								obj.put("resType", "1");

								obj.put("addTime",
										System.currentTimeMillis() + "");

								jsonarray.add(obj);

								list.get(index).setUserComment(
										jsonarray.toJSONString());

								// 根据用户评论切换添加评论数

								int pc = attachs.get(shuox).getCommentCount() + 1;

								attachs.get(shuox).setCommentCount(pc);

								attachs.get(shuox).getCommentCount();

								AllUserFeedAttach feed = attachs.get(shuox);
								feed.setCommentCount(pc);

								attachs.set(shuox, feed);

								editText_txtlayout.setText("");

								imm.hideSoftInputFromWindow(
										editText_txtlayout.getWindowToken(), 0); // 强制隐藏键盘
								pWindow.dismiss(); // 关闭评论弹窗

								commentAdapter = new CommentAdapter(fConnent,
										mcontext);
								commentAdapter.notifyDataSetChanged();

								String json = JSON.toJSONString(attachs);

								list.get(index).setUserFeedAttach(json);

								holder1.listView_comment.clearTextFilter();
								holder1.listView_comment.setVisibility(View.VISIBLE);
								fConnent = new ArrayList<UserComment>();

								List<UserComment> comment_show = new ArrayList<UserComment>();
								try {

									fConnent = JSON.parseArray(
											list.get(position).getUserComment(),
											UserComment.class);
								} catch (Exception e) {
								}
								for (int i0 = 0; i0 < fConnent.size(); i0++) {
									if (fConnent.get(i0).getAttachId() == attachs
											.get(shuox).getAttachId()) {
										comment_show.add(fConnent.get(i0));

									}
								}
								final int chak = position;
								commentAdapter = new CommentAdapter(
										comment_show, mcontext);
								holder1.listView_comment
										.setAdapter(commentAdapter);
								CommentAdapter_list.add(position,
										commentAdapter);

								holder1.imgView_plunuu.setTag(comment_show);

								holder1.listView_comment
										.setOnItemLongClickListener(new OnItemLongClickListener() {

											@Override
											public boolean onItemLongClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												return false;
											}
										});
								holder1.listView_comment
										.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													final int position,
													long id) {

												final CommentAdapter commentAdapter = (CommentAdapter) parent
														.getAdapter();

												userComments = (ArrayList<UserComment>) commentAdapter.list;

												UserComment u = userComments
														.get(position);

												new UserComment();

												userComments.get(position)
														.getNickname();

												final String feedId = String
														.valueOf(userComments
																.get(position)
																.getFeedId());

												final String comId = String
														.valueOf(userComments
																.get(position)
																.getCommentId());
												final int attach = userComments
														.get(position)
														.getAttachId();

												final String restype = userComments
														.get(position)
														.getResType()
														+ "";

												final String commentType = userComments
														.get(position)
														.getCommentType() + "";

												pWindow.showAtLocation(
														pwindowView,
														Gravity.BOTTOM, 0, 0);

												btn_txtlayout_send
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {

																String string = editText_txtlayout
																		.getText().toString();

																TextView tv = new TextView(mcontext);
																tv.setTextSize(16);

																new ArrayList<UserComment>();

																if (string.equals("")) {
																	Toast.makeText(mcontext,
																			"请输入内容后评论！", 300)
																			.show();
																} else {
																	new UserComment();
																	JSONArray array = new JSONArray();

																	array = JSONArray.parseArray(JSON
																			.toJSONString(userComments));
																	JSONObject obj = new JSONObject();
																	obj.put("userId", setting
																			.getLoginInfo().getId() + "");
																	obj.put("nickname", setting
																			.getLoginInfo().getNickName());
																	obj.put("commentDetail", string);
																	obj.put("commentedId", userComments
																			.get(position).getCommentId() + "");
																	obj.put("resourceUrl", "");
																	obj.put("photo", setting
																			.getLoginInfo().getPhoto());
																	obj.put("attachId", userComments
																			.get(position).getAttachId() + "");
																	obj.put("commentId", userComments
																			.get(position).getUserId() + "");
																	obj.put("resourceType", "");
																	obj.put("feedId", userComments
																			.get(position).getFeedId());
																	obj.put("resourceId", "0");
																	obj.put("voiceduration", "0");
																	obj.put("deleteFlag", "0");
																	obj.put("commentType", "1");
																	obj.put("resType", "2");

																	obj.put("addTime",
																			System.currentTimeMillis() + "");

																	array.add(obj);
																	System.out.println("看看是什么类型"
																			+ array);

																	userComments.clear();
																	userComments = (ArrayList<UserComment>) JSON
																			.parseArray(array.toJSONString(),
																					UserComment.class);

																	array.toJSONString();

																	list.get(chak).setUserComment(
																			array.toJSONString());

																	if (list.get(chak).getUserFeedAttach()
																			.length() != 0) {
																		List<AllUserFeedAttach> attachs = JSON
																				.parseArray(list.get(chak)
																						.getUserFeedAttach(),
																						AllUserFeedAttach.class);

																		for (int i = 0; i < attachs.size(); i++) {
																			if (userComments.get(position)
																					.getAttachId() == attachs
																					.get(i).getAttachId()) {

																				attachs.get(i).setCommentCount(
																						attachs.get(i)
																								.getCommentCount() + 1);
																				attachs.get(i).getCommentCount();

																				attachs.set(i, attachs.get(i));

																				String json = JSON
																						.toJSONString(attachs);

																				list.get(chak)
																						.setUserFeedAttach(json);

																				break;
																			}
																		}
																	}

																	addComment(string, comId, feedId,
																			list.get(chak).getUserId() + "",
																			userComments.get(position)
																					.getUserId() + "",
																			attach + "", 1, restype,
																			commentType);
																	commentAdapter.notifyDataSetChanged();
																	notifyDataSetChanged();
																	imm.hideSoftInputFromWindow(
																			editText_txtlayout
																					.getWindowToken(), 0); // 强制隐藏键盘
																	pWindow.dismiss(); // 关闭评论弹窗
																}
															}
														});

												img_recordlayout
														.setOnTouchListener(new OnTouchListener() {

															@Override
															public boolean onTouch(View v,
																	MotionEvent event) {

																if (event.getAction() == MotionEvent.ACTION_DOWN) {

																	ago = 0; // 回到最初
																	now = 0;
																	ago = System.currentTimeMillis();// 开始录音，记录按下的时间
																	txt_recordlayout_remind
																			.setText("松开结束");
																	img_recordlayout
																			.setImageResource(R.anim.animation);
																	animationDrawable_bg = (AnimationDrawable) img_recordlayout
																			.getDrawable();
																	animationDrawable_bg.start();

																	mHandler.postDelayed(new Runnable() {

																		@Override
																		public void run() {

																		}
																	}, 300);
																	SimpleDateFormat format = new SimpleDateFormat(
																			"yyyyMMddHHmmss");
																	amrfileName = format.format(System
																			.currentTimeMillis()) + ".amr";

																	start(amrfileName);
																} else if (event.getAction() == MotionEvent.ACTION_UP) {

																	now = System.currentTimeMillis();// 停止录音，记录松开的时间
																	long test = (now - ago) / 1000;
																	final String userId21 = test + "";
																	popup.dismiss();
																	txt_recordlayout_remind
																			.setText("按住说话");

																	animationDrawable_bg.stop();
																	img_recordlayout
																			.setImageResource(R.drawable.record1);
																	stop();
																	if (Integer.valueOf(userId21) != 0) {
																		String url = ImageFactoryUtil
																				.getSDCardPath()
																				+ "/norvolor/MicroMsg/voice/file/"
																				+ amrfileName;

																		UploadFileUtil.UploadFile(url,
																				new IUploadFileCallBack() {

																					@Override
																					public void uploadFileCallBack(
																							String result) {

																						amrfileURL = result;
																						System.out.println(amrfileURL);

																						if (amrfileURL.equals("failed")) {

																							System.out.println();
																						} else {

																							new ArrayList<UserComment>();

																							JSONArray array = new JSONArray();

																							array = JSONArray.parseArray(JSON
																									.toJSONString(userComments));

																							JSONObject obj = new JSONObject();
																							obj.put("userId", setting
																									.getLoginInfo().getId() + "");
																							obj.put("nickname", setting
																									.getLoginInfo().getNickName());
																							obj.put("commentDetail", "");
																							obj.put("commentedId", userComments
																									.get(position).getCommentId() + "");
																							obj.put("resourceUrl", amrfileURL + "");
																							obj.put("photo", setting
																									.getLoginInfo().getPhoto());
																							obj.put("attachId", userComments
																									.get(position).getAttachId() + "");
																							obj.put("commentId", userComments
																									.get(position).getUserId() + "");
																							obj.put("resourceType", "S");
																							obj.put("feedId", userComments
																									.get(position).getFeedId());
																							obj.put("resourceId", "");
																							obj.put("voiceduration", userId21 + "");
																							obj.put("deleteFlag", "0");
																							obj.put("commentType", "2");
																							obj.put("resType", "2");

																							obj.put("addTime",
																									System.currentTimeMillis() + "");

																							array.add(obj);
																							System.out.println("看看是什么类型"
																									+ array);

																							userComments.clear();
																							userComments = (ArrayList<UserComment>) JSON
																									.parseArray(array.toJSONString(),
																											UserComment.class);

																							array.toJSONString();

																							list.get(chak).setUserComment(
																									array.toJSONString());

																							if (list.get(chak).getUserFeedAttach()
																									.length() != 0) {
																								List<AllUserFeedAttach> attachs = JSON
																										.parseArray(list.get(chak)
																												.getUserFeedAttach(),
																												AllUserFeedAttach.class);

																								for (int i = 0; i < attachs.size(); i++) {
																									if (userComments.get(position)
																											.getAttachId() == attachs
																											.get(i).getAttachId()) {

																										attachs.get(i).setCommentCount(
																												attachs.get(i)
																														.getCommentCount() + 1);
																										attachs.get(i).getCommentCount();

																										attachs.set(i, attachs.get(i));

																										String json = JSON
																												.toJSONString(attachs);

																										list.get(chak)
																												.setUserFeedAttach(json);

																										break;
																									}
																								}
																							}

																							addComment(setting.getLoginInfo()
																									.getId() + "", feedId,
																									comId + "", attach + "",
																									restype, "1", commentType,
																									"1", "1", "S",
																									amrfileURL + "", userId21 + "",
																									"", "1",
																									list.get(chak).getUserId() + "",
																									userComments.get(position)
																											.getUserId() + "");
																							commentAdapter.notifyDataSetChanged();
																							notifyDataSetChanged();
																							pWindow.dismiss();
																						}
																					}
																				});

																	} else {
																		Toast.makeText(mcontext,
																				"语音时间太短，评论失败~", 300).show();

																	}
																}

																return true;
															}
														});

											}
										});

							}
						}
					});

				}
			});

			holder.imgView_zai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					holder1.lnly_add.setVisibility(View.VISIBLE);

					new ArrayList<AllUserFeedAttach>();
					List<AllUserFeedAttach> attachs = JSON.parseArray(
							list.get(index).getUserFeedAttach(),
							AllUserFeedAttach.class);

					String tag = "add";
					if (list.get(index).getFeedPraise().length() > 2) {
						List<FeedPraise> friendpraise = new ArrayList<FeedPraise>();

						try {
							friendpraise = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						for (int i = 0; i < friendpraise.size(); i++) {
							if (attachs.get(shuox).getAttachId() == friendpraise
									.get(i).getAttachId()
									&& friendpraise.get(i).getUserId() == setting
											.getLoginInfo().getId()) {
								tag = "remove";

								friendpraise.remove(i);

								list.get(index).setFeedPraise(
										JSON.toJSONString(friendpraise));

								break;
							}
						}

					} else {

						tag = "add";
					}

					List<FeedPraise> friendpraise;
					if ("add".equals(tag)) {

						holder1.imgView_zai.setImageResource(R.drawable.img_dzai);

						ImageView iv = (ImageView) ((Activity) mcontext)
								.getLayoutInflater().inflate(
										R.layout.img_header, holder1.lnly_add,
										false);
						imageLoader.displayImage(
								head + setting.getLoginInfo().getPhoto()
										+ "&width=" + Setting.person_value_s + "&fileType=image", iv, options);
						final int userId = setting.getLoginInfo().getId();

						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (userId != setting.getLoginInfo().getId()) {
									intent.setClass(mcontext,
											FriendInfoActivity.class);
									intent.putExtra("userId", userId);
								} else {
									intent.setClass(mcontext,
											PersonInfoActivity.class);
								}

								mcontext.startActivity(intent);
							}
						});

						holder1.lnly_add.addView(iv);

						List<FeedPraise> friendpraise1 = new ArrayList<FeedPraise>();

						try {
							friendpraise1 = JSON.parseArray(list
									.get(position).getFeedPraise(),
									FeedPraise.class);
						} catch (Exception e) {
						}
						FeedPraise praise = new FeedPraise();
						JSONArray array = new JSONArray();

						if (list.get(index).getFeedPraise().length() > 2) {
							array = JSONArray.parseArray(list.get(index)
									.getFeedPraise());
						}

						JSONObject obj = new JSONObject();
						obj.put("nickname", setting.getLoginInfo()
								.getNickName());
						obj.put("userId", setting.getLoginInfo().getId()
								+ "");
						obj.put("resType", "2");
						obj.put("feedId", list.get(index).getFeedId() + "");
						obj.put("attachId", attachs.get(shuox).getAttachId()
								+ "");
						obj.put("photo", setting.getLoginInfo().getPhoto());
						obj.put("praiseId", "");
						obj.put("addTime", System.currentTimeMillis() + "");
						array.add(obj);
						System.out.println(array.toJSONString());
						list.get(index).setFeedPraise(array.toJSONString());
						friendpraise1.add(praise);

						// 根据用户点赞切换添加点赞数

						int pc = attachs.get(shuox).getPraiseCount() + 1;

						attachs.get(shuox).setPraiseCount(pc);

						attachs.get(shuox).getPraiseCount();

						AllUserFeedAttach feed = attachs.get(shuox);
						feed.setPraiseCount(pc);
						attachs.set(shuox, feed);
						String json = JSON.toJSONString(attachs);
						list.get(index).setUserFeedAttach(json);

					} else {
						holder1.imgView_zai
								.setImageResource(R.drawable.selector_img_dzai);
						if (list.get(index).getFeedPraise().length() == 0) {
							holder1.lnly_add.setVisibility(View.GONE);

						} else {

							friendpraise = new ArrayList<FeedPraise>();

							try {
								friendpraise = JSON.parseArray(list.get(
										position).getFeedPraise(),
										FeedPraise.class);
							} catch (Exception e1) {

							}
							holder1.lnly_add.getTag();
							holder1.lnly_add.setVisibility(View.VISIBLE);
							holder1.lnly_add.removeAllViews();

							holder1.lnly_add.setLayoutWidth(screenWidth
									- DensityUtil.dip2px(mcontext, 20));

							// ListView中由于视图的重用holder中的AutoWrapLinearLayout使用getTag()得到的不一定是要绑定adapter时对应的View对象
							for (int i = 0; i < friendpraise.size(); i++) {

								ImageView iv = (ImageView) ((Activity) mcontext)
										.getLayoutInflater().inflate(
												R.layout.img_header,
												holder1.lnly_add, false);
								imageLoader.displayImage(head
										+ friendpraise.get(i).getPhoto()
										+ "&width=" + Setting.person_value_s + "&fileType=image",
										iv, options);
								// 点击头像链接个人信息
								final int userId = friendpraise.get(i)
										.getUserId();
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										Intent intent = new Intent();
										if (userId != setting.getLoginInfo()
												.getId()) {
											intent.setClass(mcontext,
													FriendInfoActivity.class);
											intent.putExtra("userId", userId);
										} else {
											intent.setClass(mcontext,
													PersonInfoActivity.class);
										}

										mcontext.startActivity(intent);
									}
								});
								holder1.lnly_add.addView(iv);
							}
						}

						// 根据用户点赞切换添加点赞数

						int pc = attachs.get(shuox).getPraiseCount() - 1;

						attachs.get(shuox).setPraiseCount(pc);

						attachs.get(shuox).getPraiseCount();

						AllUserFeedAttach feed = attachs.get(shuox);
						feed.setPraiseCount(pc);

						attachs.set(shuox, feed);
						String json = JSON.toJSONString(attachs);
						list.get(index).setUserFeedAttach(json);

					}
					holder1.lnly_add.getTag();
					holder1.lnly_add.setVisibility(View.VISIBLE);
					holder1.lnly_add.removeAllViews();

					holder1.lnly_add.setLayoutWidth(screenWidth
							- DensityUtil.dip2px(mcontext, 20));

					int attachId = attachs.get(shuox).getAttachId();

					friendpraise = new ArrayList<FeedPraise>();

					try {
						friendpraise = JSON.parseArray(
								list.get(position).getFeedPraise(),
								FeedPraise.class);
					} catch (Exception e1) {

					}
					for (int i = 0; i < friendpraise.size(); i++) {
						if (friendpraise.get(i).getAttachId() == attachId) {

							ImageView iv = (ImageView) ((Activity) mcontext)
									.getLayoutInflater().inflate(
											R.layout.img_header,
											holder1.lnly_add, false);
							imageLoader.displayImage(head
									+ friendpraise.get(i).getPhoto()
									+ "&width=" + Setting.person_value_s + "&fileType=image", iv, options);

							final int userId = friendpraise.get(i).getUserId();
							iv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									if (userId != setting.getLoginInfo().getId()) {
										intent.setClass(mcontext,
												FriendInfoActivity.class);
										intent.putExtra("userId", userId);
									} else {
										intent.setClass(mcontext,
												PersonInfoActivity.class);
									}

									mcontext.startActivity(intent);
								}
							});
							holder1.lnly_add.addView(iv);

						}
					}

					praise(setting.getLoginInfo().getId() + "", list.get(index)
							.getFeedId()
							+ "", attachs.get(shuox).getAttachId() + "", "2",
							tag, list.get(index).getUserId() + "");
				}

			});

		}

		return convertView;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
