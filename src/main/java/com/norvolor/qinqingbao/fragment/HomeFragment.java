package com.norvolor.qinqingbao.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.AddFriendsActivity;
import com.norvolor.qinqingbao.activity.FamilyActivity;
import com.norvolor.qinqingbao.activity.FindActivity;
import com.norvolor.qinqingbao.activity.HomeRemindDialog;
import com.norvolor.qinqingbao.activity.ManageActivity;
import com.norvolor.qinqingbao.activity.PhotoActivity;
import com.norvolor.qinqingbao.activity.SingleChatActivity;
import com.norvolor.qinqingbao.base.BaseFragment;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.ui.MatrixFewView;
import com.norvolor.qinqingbao.ui.MatrixView;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ImageCacheUtil;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SPUtil;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	protected static final String TAG = "MainActivity";
	private View view;
	private Timer timer;
	private TimerTask task;
	private RelativeLayout layoutIn;
	private RelativeLayout layoutIsShowing;
	private RelativeLayout layoutOut;
	private ImageButton ibtn_slidingmenu;
	private ImageButton ibtn_personCenter;
	private ImageView ibtn_pre;
	private ImageView ibtn_next;
	private ImageButton ibtn_add;
	private ImageView iv_creat_family;
	private RadioButton radiobutton_photo;
	private RadioButton radiobutton_family;
	private RadioButton radiobutton_familytree;
	private ImageButton ibtn_find;
	private TextView txtTitle;
	private RadioGroup remind_group;
	/** 当前显示的家庭图片 */
	private ImageView imgViewIsShowing;
	/** 向左滑出的图片 */
	private ImageView imgViewOut;
	/** 向左滑入的图片 */
	private ImageView imgViewIn;
	private ImageView img_back;
	/** 圆点提示 */
	private ImageView pic_family_isshowing_point;
	private ImageView pic_family_in_point;
	private ImageView pic_family_out_point;
	private ImageView iv_add_up;
	// 申请提醒
	private static ImageView apply_remind;
	// 家庭提醒
	private static ImageView family_remind;
	private HorizontalListView round_menu;
	private List<FamilyInfo> infos;
	private FamilyInfo addFamily;
	private String BASE_URL = Setting.BASE_URL;
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				apply_remind.setVisibility(View.VISIBLE);
				break;
			case 2:
				family_remind.setVisibility(View.VISIBLE);
				break;

			case 3:
				isFamilyListChanged = true;
				break;
			}
		};
	};
	private MessageTask task_message = null;
	private UploadTask task_uplod = null;
	private int count = 0;
	// 统计提醒
	public static int messageCount = 0;
	private Boolean isExist = false;
	private Setting setting;
	public static Boolean isNotification = false;
	public static Boolean isFamilyListChanged = false;
	public static Boolean isMembersChanged = false;
	// 背景资源数组
	private int[] selectArr = { R.drawable.background_home, R.drawable.background_chun_1, R.drawable.background_xia_1, R.drawable.background_qiu_1,
			R.drawable.background_dong_1, };
	private AlertDialog dialog;

	private LinearLayout ll_friend;
	private List<FriendInfo> members;
	private FriendInfo severalFriend;
	private MyAdapter adapter;

	private List<FriendInfo> orderMembers;
	// 发送短信
	private String send_msgURL = Setting.BASE_URL + "/userFamilyInviteAction/resendMsg.action";
	private HttpUtils httpUtils = new HttpUtils();
	private HttpUtils http = null;
	private List<FriendInfo> msgMembers;
	private RelativeLayout familyLayout;
	private RelativeLayout memberLayout;
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver broadcastReceiver_family;

	@Override
	public void onResume() {

		super.onResume();
		setting = new Setting(activity);
		view.setBackgroundResource(SPUtil.getInt(activity, "theme_" + setting.getLoginInfo().getPhone(), R.drawable.background_home));

		infos = setting.getFamilyInfos();

		isExist = false;
		if (infos == null) {
			infos = new ArrayList<FamilyInfo>();
			addFamily = new FamilyInfo();
			infos.add(addFamily);
		} else {
			if (infos.size() == 0 || infos.get(infos.size() - 1).getId() != 0) {
				addFamily = new FamilyInfo();
				List<FriendInfo> member = new ArrayList<FriendInfo>();
				addFamily.setMembers(member);
				infos.add(addFamily);
			}
		}
		if (infos.size() == 1) {
			imgViewIsShowing.setImageResource(R.drawable.add_family);
			txtTitle.setText("");
			ibtn_pre.setVisibility(View.GONE);
			ibtn_next.setVisibility(View.GONE);
		} else {
			if (setting.getCurrentFamily() != infos.size() - 1) {
				imgViewIsShowing.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						imgViewIsShowing.getViewTreeObserver().removeOnPreDrawListener(this);
						imageSize = new ImageSize(imgViewIsShowing.getWidth(), imgViewIsShowing.getHeight());
						Log.i("infog", "resume_url:" + Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width="
								+ Setting.family_value_b + "&fileType=image");
						ImageLoader.getInstance().displayImage(
								Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width=" + Setting.family_value_b
										+ "&fileType=image", imgViewIsShowing, options, new ImageLoadingListener() {

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
										if (loadedImage != null) {
											imgViewIsShowing.setImageBitmap(loadedImage);
											imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
										} else {
											imgViewIsShowing.setImageResource(R.drawable.img_header_b);
										}
									}

									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

									}

									@Override
									public void onLoadingStarted(String arg0, View arg1) {

									}
								});
						return true;
					}
				});
			} else {
				iv_creat_family.setVisibility(View.VISIBLE);
				imgViewIsShowing.setImageResource(R.drawable.add_family);
			}
			ibtn_pre.setVisibility(View.VISIBLE);
			ibtn_next.setVisibility(View.VISIBLE);
			txtTitle.setText(infos.get(setting.getCurrentFamily()).getFamilyName());
		}

		if (setting.getCurrentFamily() == 0 && infos.size() > 1) {
			ibtn_next.setVisibility(View.VISIBLE);
			ibtn_pre.setVisibility(View.GONE);
		} else if (setting.getCurrentFamily() == infos.size() - 1 && infos.size() > 1) {
			ibtn_next.setVisibility(View.GONE);
			ibtn_pre.setVisibility(View.VISIBLE);
		}

		invalidate();
	}

	@Override
	public View initView() {
		try {
			view = View.inflate(activity, R.layout.layout_home_page, null);
			setting = new Setting(activity);
			// 新用户首次进入app,初始化首页主题
			int theme = SPUtil.getInt(activity, "theme_" + setting.getLoginInfo().getPhone(), 0);
			if (theme == 0) {
				SPUtil.putInt(activity, "theme_" + setting.getLoginInfo().getPhone(), R.drawable.background_home);
			}
			view.setBackgroundResource(SPUtil.getInt(activity, "theme_" + setting.getLoginInfo().getPhone(), R.drawable.background_home));
		} catch (Exception e) {
		}
		PreferenceUtils.getPrefString(getActivity(), "account", null);
		/** 获取图片控件以及对应提醒红点 */
		imageCacheUtil = new ImageCacheUtil(activity);
		imgViewIsShowing = (ImageView) view.findViewById(R.id.pic_family_isshowing);
		pic_family_isshowing_point = (ImageView) view.findViewById(R.id.pic_family_isshowing_point);
		pic_family_in_point = (ImageView) view.findViewById(R.id.pic_family_in_point);
		iv_add_up = (ImageView) view.findViewById(R.id.iv_add_up);
		pic_family_out_point = (ImageView) view.findViewById(R.id.pic_family_out_point);
		layoutIn = (RelativeLayout) view.findViewById(R.id.pic_family_in_layout);
		layoutIsShowing = (RelativeLayout) view.findViewById(R.id.pic_family_isshowing_layout);
		layoutOut = (RelativeLayout) view.findViewById(R.id.pic_family_out_layout);
		imgViewIn = (ImageView) view.findViewById(R.id.pic_family_in);
		imgViewOut = (ImageView) view.findViewById(R.id.pic_family_out);
		family_remind = (ImageView) view.findViewById(R.id.family_remind);
		round_menu = (HorizontalListView) view.findViewById(R.id.round_menu);
		ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
		round_menu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ll_friend.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		IntentFilter filter = new IntentFilter("con.qinqingbao.MESSAGERECEIVER");
		IntentFilter filter_family = new IntentFilter("con.qinqingbao.FAMILYREMIND");

		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// 接收聊天消息
				MessageItem messageItem = (MessageItem) intent.getSerializableExtra("receiveMessage");

				if (messageItem != null && "F".equals(messageItem.getIsGroup())) {
					for (int i = 0; i < infos.size(); i++) {
						int id = infos.get(i).getId();
						if (id == Integer.valueOf(messageItem.getReceiveId())) {
							infos.get(i).setHasMessage(true);
						}
					}
					if (infos.get(setting.getCurrentFamily()).isHasMessage()) {
						pic_family_isshowing_point.setVisibility(View.VISIBLE);
					} else {
						pic_family_isshowing_point.setVisibility(View.INVISIBLE);
					}
				} else {
					// 单聊
					for (FamilyInfo item : infos) {
						List<FriendInfo> info = item.getMembers();
						for (FriendInfo friend : info) {
							int id = friend.getId();
							if (id == Integer.valueOf(messageItem.getSender())) {
								friend.setHasMessage(true);
							}
						}
					}
					invalidate();
				}
			}
		};

		broadcastReceiver_family = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if (intent.getStringExtra("messageCount") != null) {
						try {
							messageCount = Integer.valueOf(intent.getStringExtra("messageCount"));
							final String account = PreferenceUtils.getPrefString(getActivity(), "account", null);
							String new_message_remind = PreferenceUtils.getPrefString(getActivity(), account + "family_remind", "OPEN");
							if (!isExist) {
								if (new_message_remind.equals("OPEN")) {
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
						}
					} else if (intent.getStringExtra("addFriends") != null) {
						if (intent.getStringExtra("addFriends").contains("invalidate")) {
							invalidate();
						}
					} else if (intent.getStringExtra("apply-invite") != null && intent.getStringExtra("apply-invite").contains("apply")) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						isNotification = true;
					}
				}
			}
		};
		try {
			activity.registerReceiver(broadcastReceiver, filter, activity.getPackageName() + ".permission.BROADCAST", null);
		} catch (IllegalArgumentException e) {
		}
		try {
			activity.registerReceiver(broadcastReceiver_family, filter_family);
		} catch (IllegalArgumentException e) {
		}
		ibtn_slidingmenu = (ImageButton) view.findViewById(R.id.ibtn_slidingmenu);
		ibtn_personCenter = (ImageButton) view.findViewById(R.id.ibtn_personCenter);
		ibtn_pre = (ImageView) view.findViewById(R.id.ibtn_pre);
		ibtn_next = (ImageView) view.findViewById(R.id.ibtn_next);
		ibtn_add = (ImageButton) view.findViewById(R.id.ibtn_add);
		iv_creat_family = (ImageView) view.findViewById(R.id.iv_creat_family);

		apply_remind = (ImageView) view.findViewById(R.id.apply_remind);
		radiobutton_photo = (RadioButton) view.findViewById(R.id.radiobutton_photo);
		setDrawableTop(radiobutton_photo, Integer.parseInt(activity.getResources().getString(R.string.pic_radiobutton)));
		radiobutton_family = (RadioButton) view.findViewById(R.id.radiobutton_family);
		setDrawableTop(radiobutton_family, Integer.parseInt(activity.getResources().getString(R.string.pic_radiobutton)));
		radiobutton_familytree = (RadioButton) view.findViewById(R.id.radiobutton_familytree);
		setDrawableTop(radiobutton_familytree, Integer.parseInt(activity.getResources().getString(R.string.pic_radiobutton)));
		ibtn_find = (ImageButton) view.findViewById(R.id.ibtn_find);

		txtTitle = (TextView) view.findViewById(R.id.ibtn_title);
		familyLayout = (RelativeLayout) view.findViewById(R.id.home_page_family);
		memberLayout = (RelativeLayout) view.findViewById(R.id.home_family_member);
		return view;
	}

	@Override
	public void initData() {
		setting = new Setting(getActivity());
		txtTitle.setOnClickListener(this);
		ibtn_slidingmenu.setOnClickListener(this);
		ibtn_personCenter.setOnClickListener(this);
		ibtn_pre.setOnClickListener(this);
		ibtn_next.setOnClickListener(this);
		ibtn_add.setOnClickListener(this);
		radiobutton_photo.setOnClickListener(this);
		radiobutton_family.setOnClickListener(this);
		radiobutton_familytree.setOnClickListener(this);
		ibtn_find.setOnClickListener(this);
		invalidate();
		messageCount = 0;
		isNotification = false;
		task_message = new MessageTask();
		task_message.execute();

		task_uplod = new UploadTask();
		task_uplod.execute();
		isExist = false;

		layoutIsShowing.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					mPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					mCurrentPosX = event.getX();
					mCurrentPosY = event.getY();
					if (setting.getCurrentFamily() == infos.size() - 1) {
						if (mCurrentPosX - mPosX > 100) {
							if (infos.size() > 1) {
								lastPicture();
							}
						} else if (mPosX - mCurrentPosX > 100) {
							if (infos.size() > 1) {
								nextPicture();
							}
						} else {
							if (Math.abs(mCurrentPosX - mPosX) < 10 && Math.abs(mCurrentPosY - mPosY) < 10) {
								Intent intent = new Intent(getActivity(), HomeRemindDialog.class);
								startActivity(intent);
							}
						}
					} else {
						if (mCurrentPosX - mPosX > 100) {
							if (infos.size() > 1) {
								lastPicture();
							}
						} else if (mPosX - mCurrentPosX > 100) {
							if (infos.size() > 1) {
								nextPicture();
							}
						} else {
							if (Math.abs(mCurrentPosX - mPosX) < 10 && Math.abs(mCurrentPosY - mPosY) < 10) {
								Intent intent = new Intent();
								FamilyInfo info = infos.get(setting.getCurrentFamily());
								Person person = new Person();
								person.setName(info.getFamilyName());
								person.setIsRemind("F");
								person.setPhone("");
								person.setGroupType("F");
								person.setPhoto(setting.getLoginInfo().getPhoto());
								person.setId(info.getId());
								person.setGroupId(info.getGroupId());
								intent.setClass(activity, SingleChatActivity.class);
								intent.putExtra("user", person);
								startActivity(intent);
								infos.get(setting.getCurrentFamily()).setHasMessage(false);
								pic_family_isshowing_point.setVisibility(View.INVISIBLE);
							}
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 设置首页的家庭成员头像
	 */
	private void invalidate() {
		// 自己动态添加成员列表的子view，
		setting = new Setting(getActivity());
		if (infos != null && infos.size() != 0) {
			members = infos.get(setting.getCurrentFamily()).getMembers();
			orderMembers = new ArrayList<FriendInfo>();
			msgMembers = new ArrayList<FriendInfo>();
			ibtn_add.setVisibility(View.VISIBLE);
			iv_add_up.setVisibility(View.VISIBLE);
			iv_creat_family.setVisibility(View.GONE);
			if (members != null && members.size() != 0) {
				for (int i = 0; i < members.size(); i++) {
					// 有消息的成员放在中间，其余左右交替排列
					if (members.get(i).isHasMessage()) {
						msgMembers.add(members.get(i));
					} else if (i % 2 == 0) {
						orderMembers.add(members.get(i));
					} else {
						orderMembers.add(0, members.get(i));
					}
				}
				orderMembers.addAll(orderMembers.size() / 2, msgMembers);
				if (orderMembers.size() > 4) {
					round_menu.setVisibility(View.VISIBLE);
					ll_friend.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new MyAdapter();
						round_menu.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					round_menu.setSelection(orderMembers.size() / 2 - 2);
					round_menu.setOnScrollListener(new HorizontalListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(HorizontalListView view, int scrollState) {
						}

						@Override
						public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							for (int i = 0; i < round_menu.getChildCount(); i++) {
								round_menu.getChildAt(i).invalidate();
							}
						}
					});

					round_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onClickTalk(orderMembers.get(position));
						}
					});

				} else if (orderMembers.size() > 0 && orderMembers.size() < 5) {
					ll_friend.setVisibility(View.VISIBLE);
					round_menu.setVisibility(View.GONE);
					ll_friend.removeAllViews();
					for (int i = 0; i < orderMembers.size(); i++) {
						MatrixFewView m = (MatrixFewView) View.inflate(activity, R.layout.item_matrixview, null);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Integer.parseInt(getResources().getString(R.string.image_width)), Integer.parseInt(getResources()
								.getString(R.string.image_height)));
						severalFriend = orderMembers.get(i);
						if ("0".equals(severalFriend.getNickname())) {
							return;
						}
						final ImageView imageView = (ImageView) m.findViewById(R.id.image_user);
						ImageView redpoint_message = (ImageView) m.findViewById(R.id.redpoint_message);
						TextView tv_birthday = (TextView) m.findViewById(R.id.tv_birthday);
						TextView tv_nickname = (TextView) m.findViewById(R.id.tv_nickname);
						ImageView iv_birth = (ImageView) m.findViewById(R.id.iv_birth);
						ImageView image_usernopass = (ImageView) m.findViewById(R.id.image_usernopass);
						tv_birthday.setText(severalFriend.getBirthStr());
						if (!TextUtils.isEmpty(severalFriend.getBirthStr())) {
							iv_birth.setVisibility(View.VISIBLE);
						}
						if (severalFriend.isHasMessage()) {
							redpoint_message.setVisibility(View.VISIBLE);
						} else {
							redpoint_message.setVisibility(View.INVISIBLE);
						}
						if ("F".equals(severalFriend.getIstemp())) {
							ImageLoader.getInstance().loadImage(
									Setting.BASE_DOWNLOAD_URL + "/" + severalFriend.getPhoto() + "&width=" + Setting.person_value_m + "&fileType=image", options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											imageView.setImageBitmap(loadedImage);
											ll_friend.invalidate();
										};
									});

							if (severalFriend.getInviteId() == 0) {
								image_usernopass.setVisibility(View.GONE);
							} else if (severalFriend.getInviteId() > 0) {
								tv_nickname.setVisibility(View.VISIBLE);
								tv_nickname.setText(severalFriend.getNickname());
								image_usernopass.setVisibility(View.VISIBLE);
								image_usernopass.setBackgroundResource(R.drawable.no_pass1);
							}
						} else if ("T".equals(severalFriend.getIstemp())) {
							tv_nickname.setVisibility(View.VISIBLE);
							tv_nickname.setText(severalFriend.getNickname());
							imageView.setImageResource(R.drawable.normal_sex);
							image_usernopass.setVisibility(View.VISIBLE);
							image_usernopass.setBackgroundResource(R.drawable.no_register1);
						}
						m.setLayoutParams(lp);
						m.setId(i);
						ll_friend.addView(m);
						m.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								onClickTalk(orderMembers.get(v.getId()));
							}
						});
					}
				}
			}
		}

		if (infos != null) {
			if (setting.getCurrentFamily() == infos.size() - 1 || infos.size() == 1) {
				ll_friend.setVisibility(View.GONE);
				round_menu.setVisibility(View.GONE);
				ibtn_add.setVisibility(View.GONE);
				iv_add_up.setVisibility(View.GONE);
				iv_creat_family.setVisibility(View.VISIBLE);
			} else {
				ibtn_add.setVisibility(View.VISIBLE);
				iv_add_up.setVisibility(View.VISIBLE);
				iv_creat_family.setVisibility(View.GONE);
			}
		}
	}

	private void onClickTalk(final FriendInfo f) {
		if (f.getInviteId() <= 0) {

			for (FamilyInfo item : infos) {
				List<FriendInfo> info = item.getMembers();
				for (FriendInfo friend : info) {
					int id = friend.getId();
					if (id == f.getId()) {
						friend.setHasMessage(false);
					}
				}
			}

			Intent intent = new Intent();
			Person person = new Person();
			person.setName(f.getNickname());
			person.setGroupId(f.getGroupId());
			person.setGroupType("S");
			person.setIsRemind("F");
			person.setPhone(f.getPhone());
			person.setPhoto(f.getPhoto());
			person.setId(f.getId());
			intent.setClass(activity, SingleChatActivity.class);
			intent.putExtra("user", person);
			activity.startActivity(intent);
		} else {
			if ("F".equals(f.getIstemp())) {
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View layoutView = inflater.inflate(R.layout.send_message_layout, null);
				TextView tv_remind = ((TextView) layoutView.findViewById(R.id.tv_remind));
				tv_remind.setText(f.getNickname() + "还未通过您的邀请，发个短信提醒他，快点回家吧！");
				DisplayMetrics metrics = new DisplayMetrics();
				int screenWidth = getResources().getDisplayMetrics().widthPixels;// 获去屏幕宽度
				layoutView.setMinimumWidth((int) (screenWidth * 0.85));
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel = ((TextView) layoutView.findViewById(R.id.exit_family_cancel));
				TextView exitSure = ((TextView) layoutView.findViewById(R.id.exit_family_sure));
				exitCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestParams param = new RequestParams();
						param.addQueryStringParameter("phone", f.getPhone());
						param.addQueryStringParameter("inviterUser", setting.getLoginInfo().getNickName());
						param.addQueryStringParameter("inviterMobile", setting.getLoginInfo().getPhone());
						param.addQueryStringParameter("familyName", infos.get(setting.getCurrentFamily()).getFamilyName());
						param.addQueryStringParameter("msgType", "2");
						httpUtils.send(HttpRequest.HttpMethod.POST, send_msgURL, param, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								ToastUtil.showToast(getActivity(), "发送成功");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtil.showToast(getActivity(), "发送失败");

							}
						});
					}
				});
			} else if ("T".equals(f.getIstemp())) {
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View layoutView = inflater.inflate(R.layout.send_message_layout, null);
				TextView tv_remind = ((TextView) layoutView.findViewById(R.id.tv_remind));
				tv_remind.setText(f.getNickname() + "还未注册，发送短信邀请他注册亲情宝，成为家庭一员吧！");
				DisplayMetrics metrics = new DisplayMetrics();
				int screenWidth = getResources().getDisplayMetrics().widthPixels;// 获去屏幕宽度
				layoutView.setMinimumWidth((int) (screenWidth * 0.85));
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel = ((TextView) layoutView.findViewById(R.id.exit_family_cancel));
				TextView exitSure = ((TextView) layoutView.findViewById(R.id.exit_family_sure));
				exitCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RequestParams param = new RequestParams();
						param.addQueryStringParameter("phone", f.getPhone());
						param.addQueryStringParameter("inviterUser", setting.getLoginInfo().getNickName());
						param.addQueryStringParameter("inviterMobile", setting.getLoginInfo().getPhone());
						param.addQueryStringParameter("familyName", infos.get(setting.getCurrentFamily()).getFamilyName());
						param.addQueryStringParameter("msgType", "1");
						httpUtils.send(HttpRequest.HttpMethod.POST, send_msgURL, param, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								ToastUtil.showToast(getActivity(), "发送成功");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtil.showToast(getActivity(), "发送失败");

							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_pre:
			lastPicture();
			break;
		case R.id.ibtn_next:
			nextPicture();
			break;
		case R.id.ibtn_slidingmenu:
			activity.getSlidingMenu().toggle();
			break;
		case R.id.ibtn_personCenter:
			apply_remind.setVisibility(View.GONE);
			Intent intent_notification = new Intent();
			if (isNotification) {
				intent_notification.setClass(getActivity(), ManageActivity.class);
				intent_notification.putExtra("openType", "notification");
			} else {
				intent_notification.setClass(getActivity(), ManageActivity.class);
			}
			startActivity(intent_notification);
			break;
		case R.id.ibtn_add:
			int current = setting.getCurrentFamily();
			List<FamilyInfo> family_list = setting.getFamilyInfos();
			if (family_list.size() == current) {
				Toast.makeText(activity, "添加亲人前，请选择家庭或创建家庭！", Toast.LENGTH_SHORT).show();
			} else {
				Intent add_intent = new Intent();
				add_intent.setClass(activity, AddFriendsActivity.class);
				add_intent.putExtra("familyId", String.valueOf(setting.getFamilyInfos().get(setting.getCurrentFamily()).getId()));
				activity.startActivity(add_intent);
			}
			break;
		case R.id.radiobutton_family:
			Intent intent = new Intent();
			intent.putExtra("messageCount", String.valueOf(messageCount));
			intent.setClass(getActivity(), FamilyActivity.class);
			isExist = true;
			startActivity(intent);
			family_remind.setVisibility(View.GONE);
			break;
		case R.id.radiobutton_photo:
			if (CheckNetwork.isNetworkConnected(activity)) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), PhotoActivity.class);
				startActivity(intent1);
			} else {
				Toast.makeText(activity, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.radiobutton_familytree:
			ToastUtil.showToast(activity, "您点击了家谱");
			break;
		case R.id.ibtn_find:
			startActivity(new Intent(getActivity(), FindActivity.class));
			break;
		default:
			break;
		}
	}

	public class MessageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			String userId = PreferenceUtils.getPrefString(getActivity(), "login_user_Id", null);
			if (userId != null) {
				String uploadHost = Setting.BASE_URL + "/information/selectUserNewsCount.action";
				http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", userId);
				http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Integer.valueOf(responseInfo.result) > 0) {
							messageCount = Integer.valueOf(responseInfo.result);
							final String account = PreferenceUtils.getPrefString(getActivity(), "account", null);
							String new_message_remind = PreferenceUtils.getPrefString(getActivity(), account + "family_remind", "OPEN");
							if (new_message_remind.equals("OPEN")) {
								family_remind.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
			}
			return null;
		}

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
	}

	public void setDrawableTop(RadioButton rb, int width) {
		Drawable drawable = rb.getCompoundDrawables()[1];
		drawable.setBounds(0, 0, width, width);// 设置Drawable大小
		rb.setCompoundDrawables(null, drawable, null, null);// 放在上面
	}

	private void showMessage() {
		if (infos.get(setting.getCurrentFamily()).isHasMessage()) {
			pic_family_isshowing_point.setVisibility(View.VISIBLE);
			pic_family_isshowing_point.invalidate();
		} else {
			pic_family_isshowing_point.setVisibility(View.GONE);
		}
	}

	public void lastPicture() {
		int currentFamily = setting.getCurrentFamily();
		currentFamily--;
		setting.setCurrentFamily(currentFamily);
		if (setting.getCurrentFamily() < 0) {
			setting.setCurrentFamily(0);
		} else {
			ibtn_pre.setEnabled(false);
			ibtn_next.setEnabled(false);
			if (timer != null) {
				timer.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ibtn_pre.setEnabled(true);
							ibtn_next.setEnabled(true);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 2000);

			showMessage();

			if (setting.getCurrentFamily() != infos.size() - 2) {
				ImageLoader.getInstance().loadImage(
						Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily() + 1).getPictureURL() + "&width=" + Setting.family_value_b + "&fileType=image",
						imageSize, options, new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								ibtn_pre.setEnabled(true);
								ibtn_next.setEnabled(true);
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
								if (loadedImage != null) {
									imgViewIn.setImageBitmap(loadedImage);
									imgViewIn.setBackgroundResource(R.drawable.family_bg);
								} else {
									imgViewIn.setImageResource(R.drawable.img_header_b);
									imgViewIn.setBackgroundResource(R.drawable.family_bg);
								}
								final Animation animationLeft = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_left_out);// 左滑出
								layoutIn.startAnimation(animationLeft);
								animationLeft.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation arg0) {
										layoutIsShowing.setVisibility(View.INVISIBLE);
										ImageLoader.getInstance().loadImage(
												Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width=" + Setting.family_value_b
														+ "&fileType=image", imageSize, options, new ImageLoadingListener() {

													@Override
													public void onLoadingCancelled(String arg0, View arg1) {
														ibtn_pre.setEnabled(true);
														ibtn_next.setEnabled(true);
													}

													@Override
													public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
														if (loadedImage != null) {
															imgViewOut.setImageBitmap(loadedImage);
															imgViewOut.setBackgroundResource(R.drawable.family_bg);
															imgViewIsShowing.setImageBitmap(loadedImage);
															imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
														} else {
															imgViewOut.setImageResource(R.drawable.img_header_b);
															imgViewOut.setBackgroundResource(R.drawable.family_bg);
															imgViewIsShowing.setImageResource(R.drawable.img_header_b);
															imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
														}

														final Animation animationLeft = AnimationUtils.loadAnimation(activity,
																R.anim.main_family_pic_left_in);// 左键入
														layoutOut.startAnimation(animationLeft);
														animationLeft.setAnimationListener(new Animation.AnimationListener() {
															@Override
															public void onAnimationStart(Animation arg0) {
																txtTitle.setText(infos.get(setting.getCurrentFamily()).getFamilyName());
																if (setting.getCurrentFamily() == 0) {
																	ibtn_pre.setVisibility(View.GONE);
																	ibtn_next.setVisibility(View.VISIBLE);
																} else {
																	ibtn_pre.setVisibility(View.VISIBLE);
																	ibtn_next.setVisibility(View.VISIBLE);
																}
															}

															@Override
															public void onAnimationRepeat(Animation arg0) {
															}

															@Override
															public void onAnimationEnd(Animation arg0) {
																for (int i = -1; i <= 1; i++) {
																	if (i == 0 || i == 1) {
																		continue;
																	}
																	int index = setting.getCurrentFamily() + i;
																	if (index >= infos.size() - 2) {
																		index = infos.size() - 2;
																	} else if (index <= 0) {
																		index = 0;
																	}
																	// 在两头时夹回的是当前家庭自己：它的图正在加载，再加载同一地址会把那次加载取消
																	if (index == setting.getCurrentFamily()) {
																		continue;
																	}
																	ImageLoader.getInstance().loadImage(
																			Setting.BASE_DOWNLOAD_URL + infos.get(index).getPictureURL() + "&width="
																					+ Setting.family_value_b + "&fileType=image", options, null);
																}
																layoutIsShowing.setVisibility(View.VISIBLE);
																ibtn_pre.setEnabled(true);
																ibtn_next.setEnabled(true);
															}
														});
													}

													@Override
													public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
														ibtn_pre.setEnabled(true);
														ibtn_next.setEnabled(true);
														imgViewIsShowing.setImageResource(R.drawable.img_header_b);
														imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
														String message = null;
														switch (failReason.getType()) {
														case IO_ERROR:
															message = "下载错误";
															break;
														case DECODING_ERROR:
															message = "图片无法显示";
															break;
														case NETWORK_DENIED:
															message = "网络有问题，无法下载";
															break;
														case OUT_OF_MEMORY:
															message = "图片太大无法显示";
															break;
														case UNKNOWN:
															message = "未知的错误";
															break;
														}
														Toast.makeText(getActivity(), "2_" + message, Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onLoadingStarted(String arg0, View arg1) {
													}
												});
									}

									@Override
									public void onAnimationRepeat(Animation arg0) {
									}

									@Override
									public void onAnimationEnd(Animation arg0) {
									}
								});
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
								ibtn_pre.setEnabled(true);
								ibtn_next.setEnabled(true);
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "下载错误";
									break;
								case DECODING_ERROR:
									message = "图片无法显示";
									break;
								case NETWORK_DENIED:
									message = "网络有问题，无法下载";
									break;
								case OUT_OF_MEMORY:
									message = "图片太大无法显示";
									break;
								case UNKNOWN:
									message = "未知的错误";
									break;
								}
								Toast.makeText(getActivity(), "1_" + message, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}
						});
			} else {
				imgViewIn.setImageResource(R.drawable.add_family);
				final Animation animationLeft = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_left_out);// 左滑出
				layoutIn.startAnimation(animationLeft);
				animationLeft.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						layoutIsShowing.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().loadImage(
								Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width=" + Setting.family_value_b + "&fileType=image",
								imageSize, options, new ImageLoadingListener() {

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										ibtn_pre.setEnabled(true);
										ibtn_next.setEnabled(true);
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
										if (loadedImage != null) {
											imgViewOut.setImageBitmap(loadedImage);
											imgViewOut.setBackgroundResource(R.drawable.family_bg);
											imgViewIsShowing.setImageBitmap(loadedImage);
											imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
										} else {
											imgViewOut.setImageResource(R.drawable.img_header_b);
											imgViewOut.setBackgroundResource(R.drawable.family_bg);
											imgViewIsShowing.setImageResource(R.drawable.img_header_b);
											imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
										}

										final Animation animationLeft = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_left_in);// 左键入
										layoutOut.startAnimation(animationLeft);
										animationLeft.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation arg0) {
												txtTitle.setText(infos.get(setting.getCurrentFamily()).getFamilyName());
												if (setting.getCurrentFamily() == 0) {
													ibtn_pre.setVisibility(View.GONE);
													ibtn_next.setVisibility(View.VISIBLE);
												} else {
													ibtn_pre.setVisibility(View.VISIBLE);
													ibtn_next.setVisibility(View.VISIBLE);
												}
											}

											@Override
											public void onAnimationRepeat(Animation arg0) {
											}

											@Override
											public void onAnimationEnd(Animation arg0) {
												for (int i = -1; i <= 1; i++) {
													if (i == 0 || i == 1) {
														continue;
													}
													int index = setting.getCurrentFamily() + i;
													if (index >= infos.size() - 2) {
														index = infos.size() - 2;
													} else if (index <= 0) {
														index = 0;
													}
													// 在两头时夹回的是当前家庭自己：它的图正在加载，再加载同一地址会把那次加载取消
													if (index == setting.getCurrentFamily()) {
														continue;
													}
													ImageLoader.getInstance().loadImage(
															Setting.BASE_DOWNLOAD_URL + infos.get(index).getPictureURL() + "&width=" + Setting.family_value_b
																	+ "&fileType=image", options, null);
												}
												layoutIsShowing.setVisibility(View.VISIBLE);
												ibtn_pre.setEnabled(true);
												ibtn_next.setEnabled(true);
											}
										});
									}

									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
										ibtn_pre.setEnabled(true);
										ibtn_next.setEnabled(true);
										String message = null;
										switch (failReason.getType()) {
										case IO_ERROR:
											message = "下载错误";
											break;
										case DECODING_ERROR:
											message = "图片无法显示";
											break;
										case NETWORK_DENIED:
											message = "网络有问题，无法下载";
											break;
										case OUT_OF_MEMORY:
											message = "图片太大无法显示";
											break;
										case UNKNOWN:
											message = "未知的错误";
											break;
										}
										Toast.makeText(getActivity(), "3_" + message, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onLoadingStarted(String arg0, View arg1) {

									}
								});
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});

			}

			invalidate();
		}
	}

	// 向左滑动
	public void nextPicture() {
		int currentFamily = setting.getCurrentFamily();
		currentFamily++;
		setting.setCurrentFamily(currentFamily);
		if (setting.getCurrentFamily() > infos.size() - 1) {
			setting.setCurrentFamily(infos.size() - 1);
		} else {
			ibtn_pre.setEnabled(false);
			ibtn_next.setEnabled(false);
			if (timer != null) {
				timer.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ibtn_pre.setEnabled(true);
							ibtn_next.setEnabled(true);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 2000);

			showMessage();

			ImageLoader.getInstance().loadImage(
					Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily() - 1).getPictureURL() + "&width=" + Setting.family_value_b + "&fileType=image",
					imageSize, options, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							ibtn_pre.setEnabled(true);
							ibtn_next.setEnabled(true);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
							if (loadedImage != null) {
								imgViewOut.setImageBitmap(loadedImage);
								imgViewOut.setBackgroundResource(R.drawable.family_bg);
							} else {
								imgViewOut.setImageResource(R.drawable.img_header_b);
								imgViewOut.setBackgroundResource(R.drawable.family_bg);
							}
							final Animation animationOut = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_out);// 左滑出
							layoutOut.startAnimation(animationOut);
							animationOut.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {
									layoutIsShowing.setVisibility(View.INVISIBLE);
									if (setting.getCurrentFamily() == infos.size() - 1) {
										imgViewIsShowing.setImageResource(R.drawable.add_family);
										imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
										imgViewIn.setImageResource(R.drawable.add_family);
										imgViewIn.setBackgroundResource(R.drawable.family_bg);
										txtTitle.setText("");

										final Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_in);// 向左滑入
										layoutIn.startAnimation(animationIn);
										animationIn.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(Animation arg0) {
											}

											@Override
											public void onAnimationRepeat(Animation arg0) {

											}

											@Override
											public void onAnimationEnd(Animation arg0) {
												layoutIsShowing.setVisibility(View.VISIBLE);
												ibtn_pre.setEnabled(true);
												ibtn_next.setEnabled(true);
											}
										});
									} else {
										ImageLoader
												.getInstance()
												.loadImage(
														Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width="
																+ Setting.family_value_b + "&fileType=image", imageSize, options, new ImageLoadingListener() {

															@Override
															public void onLoadingCancelled(String arg0, View arg1) {
																ibtn_pre.setEnabled(true);
																ibtn_next.setEnabled(true);
															}

															@Override
															public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
																if (loadedImage != null) {
																	imgViewIsShowing.setImageBitmap(loadedImage);
																	imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
																	imgViewIn.setImageBitmap(loadedImage);
																	imgViewIn.setBackgroundResource(R.drawable.family_bg);
																} else {
																	imgViewIsShowing.setImageResource(R.drawable.img_header_b);
																	imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
																	imgViewIn.setImageResource(R.drawable.img_header_b);
																	imgViewIn.setBackgroundResource(R.drawable.family_bg);
																}
																final Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.main_family_pic_in);// 向左滑入
																layoutIn.startAnimation(animationIn);
																animationIn.setAnimationListener(new Animation.AnimationListener() {

																	@Override
																	public void onAnimationStart(Animation arg0) {
																	}

																	@Override
																	public void onAnimationRepeat(Animation arg0) {

																	}

																	@Override
																	public void onAnimationEnd(Animation arg0) {
																		layoutIsShowing.setVisibility(View.VISIBLE);
																		ibtn_pre.setEnabled(true);
																		ibtn_next.setEnabled(true);
																	}
																});
															}

															@Override
															public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
																ibtn_pre.setEnabled(true);
																ibtn_next.setEnabled(true);
																imgViewIsShowing.setImageResource(R.drawable.img_header_b);
																imgViewIsShowing.setBackgroundResource(R.drawable.family_bg);
																String message = null;
																switch (failReason.getType()) {
																case IO_ERROR:
																	message = "下载错误";
																	break;
																case DECODING_ERROR:
																	message = "图片无法显示";
																	break;
																case NETWORK_DENIED:
																	message = "网络有问题，无法下载";
																	break;
																case OUT_OF_MEMORY:
																	message = "图片太大无法显示";
																	break;
																case UNKNOWN:
																	message = "未知的错误";
																	break;
																}
																Toast.makeText(getActivity(), "5_" + message, Toast.LENGTH_SHORT).show();
																ImageLoader.getInstance().displayImage(
																		Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL() + "&width="
																				+ "200" + "&fileType=image", imgViewIsShowing, options);
																ImageLoader.getInstance()
																		.displayImage(
																				Setting.BASE_DOWNLOAD_URL + infos.get(setting.getCurrentFamily()).getPictureURL()
																						+ "&width=" + "200" + "&fileType=image",
																				imgViewIsShowing, options);
																layoutIsShowing.setVisibility(View.VISIBLE);
															}

															@Override
															public void onLoadingStarted(String arg0, View arg1) {

															}
														});
										txtTitle.setText(infos.get(setting.getCurrentFamily()).getFamilyName());
									}
									if (setting.getCurrentFamily() == infos.size() - 1) {
										ibtn_next.setVisibility(View.GONE);
										ibtn_pre.setVisibility(View.VISIBLE);
									} else {
										ibtn_next.setVisibility(View.VISIBLE);
										ibtn_pre.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {

								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									for (int i = -1; i <= 1; i++) {
										if (i == 0 || i == -1) {
											continue;
										}
										int index = setting.getCurrentFamily() + i;
										if (index >= infos.size() - 2) {
											index = infos.size() - 2;
										} else if (index <= 0) {
											index = 0;
										}
										// 在两头时夹回的是当前家庭自己：它的图正在加载，再加载同一地址会把那次加载取消
										if (index == setting.getCurrentFamily()) {
											continue;
										}
										ImageLoader.getInstance().loadImage(
												Setting.BASE_DOWNLOAD_URL + infos.get(index).getPictureURL() + "&width=" + Setting.family_value_b + "&fileType=image",
												options, null);
									}
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
							ibtn_pre.setEnabled(true);
							ibtn_next.setEnabled(true);
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "下载错误";
								break;
							case DECODING_ERROR:
								message = "图片无法显示";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							case UNKNOWN:
								message = "未知的错误";
								break;
							}
							Toast.makeText(getActivity(), "4_" + message, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
					});
			if (setting.getCurrentFamily() != infos.size() - 1 && infos.size() != 1) {

				invalidate();
			} else {
				ll_friend.setVisibility(View.GONE);
				round_menu.setVisibility(View.GONE);
				ibtn_add.setVisibility(View.GONE);
				iv_add_up.setVisibility(View.GONE);
				iv_creat_family.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(broadcastReceiver);
		getActivity().unregisterReceiver(broadcastReceiver_family);
		Log.i("infof", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	private ImageSize imageSize;
	private ImageCacheUtil imageCacheUtil;
	private DisplayImageOptions options;

	public static class ViewHolder {
		public ImageView imageView;
		public ImageView redpoint_message;
		public TextView tv_birthday;
		public TextView tv_nickname;
		public ImageView image_usernopass;
		public ImageView iv_birth;
	}

	class UploadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {

			SharedPreferencesUtils sharePrefrencesUtils = new SharedPreferencesUtils(getActivity());
			LoginInfo info = sharePrefrencesUtils.getLastUser();
			if (info.getPhoto() != null && !info.getPhoto().equals("")) {
				File file = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/header/"
						+ info.getPhoto().substring((info.getPhoto().lastIndexOf("/"))));
				if (!file.exists()) {
					// 加载远程图片
					CommonUtils.downloadImage(Setting.BASE_URL + "/fileDownload?path=" + info.getPhoto() + "&width=" + Setting.person_value_m + "&fileType=image", info.getPhoto(),
							new IUploadFileCallBack() {
								@Override
								public void uploadFileCallBack(String result) {

								}
							});
				}
			}
			return null;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (members.size() == 1 && members.get(0).getId() == 0) ? 0 : members.size();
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

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = (MatrixView) View.inflate(activity, R.layout.view_list_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_user);
				viewHolder.redpoint_message = (ImageView) convertView.findViewById(R.id.redpoint_message);
				viewHolder.iv_birth = (ImageView) convertView.findViewById(R.id.iv_birth);
				viewHolder.tv_birthday = (TextView) convertView.findViewById(R.id.tv_birthday);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.image_usernopass = (ImageView) convertView.findViewById(R.id.image_usernopass);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (orderMembers.get(position).isHasMessage()) {
				viewHolder.redpoint_message.setVisibility(View.VISIBLE);
			} else {
				viewHolder.redpoint_message.setVisibility(View.INVISIBLE);
			}
			if ("F".equals(orderMembers.get(position).getIstemp())) {
				if (orderMembers.get(position).getInviteId() == 0) {
					viewHolder.tv_nickname.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(
							Setting.BASE_DOWNLOAD_URL + "/" + orderMembers.get(position).getPhoto() + "&width=" + Setting.person_value_m + "&fileType=image",
							viewHolder.imageView, options);
					viewHolder.image_usernopass.setVisibility(View.GONE);
				} else if (orderMembers.get(position).getInviteId() > 0) {
					viewHolder.tv_nickname.setVisibility(View.VISIBLE);
					viewHolder.tv_nickname.setText(orderMembers.get(position).getNickname());
					ImageLoader.getInstance().displayImage(
							Setting.BASE_DOWNLOAD_URL + "/" + orderMembers.get(position).getPhoto() + "&width=" + Setting.person_value_m + "&fileType=image",
							viewHolder.imageView, options);
					viewHolder.image_usernopass.setVisibility(View.VISIBLE);
					viewHolder.image_usernopass.setBackgroundResource(R.drawable.no_pass1);
				}
			} else if ("T".equals(orderMembers.get(position).getIstemp())) {
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setText(orderMembers.get(position).getNickname());
				viewHolder.imageView.setImageResource(R.drawable.normal_sex);
				viewHolder.image_usernopass.setVisibility(View.VISIBLE);
				viewHolder.image_usernopass.setBackgroundResource(R.drawable.no_register1);
			}
			viewHolder.tv_birthday.setText(orderMembers.get(position).getBirthStr());
			if (!TextUtils.isEmpty(orderMembers.get(position).getBirthStr())) {
				viewHolder.iv_birth.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_birth.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private float mPosX;
	private float mPosY;
	private float mCurrentPosX;
	private float mCurrentPosY;

}
