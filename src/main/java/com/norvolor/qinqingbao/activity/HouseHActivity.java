/*
 * Shows a pull-to-refresh list of family feed entries for the logged-in user, first from a
 * per-user cache file on external storage and then from the server's feed action. Pull-down, the
 * initial load and the upload broadcast fetch from feedId 0 and replace the list; pull-up fetches
 * entries after the last shown feedId and appends them; each non-empty response is written back to
 * the cache file. A header row shows a message count taken from the launching intent or a
 * broadcast, and opens the message screen when tapped. Adapter row callbacks pass through a
 * Handler that keeps one row highlighted and deletes it on a repeated tap. The pulldu flag, set by
 * the refresh entry points and read in the response callback, decides whether a response replaces
 * or extends the list.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.AllFamilyUserAdapter;
import com.norvolor.qinqingbao.adapter.AllFamilyUserAdapter.ViewHolder;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.MyInternalStorage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HouseHActivity extends Activity implements
		OnRefreshListener2<ListView>, OnItemClickListener,
		OnClickListener {
	private ProgressBar progressBar;
	/**
	 * True means the next successful response clears the list before adding to it (refresh); false
	 * means it appends (load more).
	 */
	private boolean pulldu = true;
	/**
	 * True while the message-count header is not attached to the list, so getJsonMessageMethod
	 * adds it only once.
	 */
	private boolean flag = true;
	private MyInternalStorage myInternal = null;
	private View headerView;
	/**
	 * Backing list shared by every adapter this activity creates, so clearing or appending here is
	 * what the rows show after notifyDataSetChanged.
	 */
	private List<AllFamilyUserFeed> list = new ArrayList<AllFamilyUserFeed>();
	private String strUrl = Setting.BASE_URL
			+ "/information/selectAllUserFeed.action?";
	private List<AllFamilyUserFeed> list2;
	public AllFamilyUserAdapter adapter;
	private PullToRefreshListView pListView;
	private ListView listview;
	private Setting setting;
	private ImageView ship;
	private ImageView imgView_detial;
	private ImageButton imgView_search;
	private BroadcastReceiver broadcastReceiver;// 家家更新后所发出的广播接收者
	private BroadcastReceiver broadcastReceiver_family;// 家家的广播接受者
	private Handler mHandler;
	/**
	 * Cache text read from content.txt, later extended in place with new pages before being
	 * written back.
	 */
	private StringBuffer buffer = null;
	private TextView txt_shu;
	private ImageView imgView_jia;// 添加图标
	private ImageView imgView_home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hous);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(HouseHActivity.this);
		pListView = (PullToRefreshListView) findViewById(R.id.listView_home);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
		// list.
		pListView.setMode(Mode.BOTH);
		pListView.setEmptyView(progressBar);
		listview = pListView.getRefreshableView();
		pListView.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		/**
		 * 家家的后台广播
		 */
		IntentFilter filter_family = new IntentFilter("con.qinqingbao.FAMILYREMIND");
		broadcastReceiver_family = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String messageCount = intent.getStringExtra("messageCount");
				// Counts containing "add" are ignored; any other value shows the header only when
				// it parses to a positive number.
				if (messageCount != null && messageCount.contains("add")) {
				} else {
					if (parseCount(messageCount) > 0) {
						getJsonMessageMethod(messageCount);
					}
				}
			}
		};
		registerReceiver(broadcastReceiver_family, filter_family);
		initView();

		//之前的消息

		String messageCount = getIntent().getStringExtra("messageCount");
		
		// A count handed over by the starting intent is shown the same way as one arriving by
		// broadcast.
		if (parseCount(messageCount) > 0) {
			getJsonMessageMethod(messageCount);
		}

	}

	/**
	 * Turns a count string into an int, giving 0 for null or non-numeric text, for example "3"
	 * gives 3 and "abc" gives 0.
	 */
	private static int parseCount(String messageCount) {
		if (messageCount == null) {
			return 0;
		}
		try {
			return Integer.parseInt(messageCount);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/*
	 * 初始化控件
	 */
	@SuppressLint("HandlerLeak")
	public void initView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.message_size,
				null);
		imgView_detial = (ImageView) headerView
				.findViewById(R.id.imgView_detial);
		/**
		 * 点击头布局的跳转
		 */
		headerView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header removes it and resets flag, so the next positive count
				// attaches it again.
				listview.removeHeaderView(headerView);
				flag = true;
				Intent messIntent = new Intent(HouseHActivity.this,
						MessageActivity.class);
				startActivity(messIntent);
			}
		});
		txt_shu = (TextView) headerView.findViewById(R.id.txt_shu);

		imgView_jia = (ImageView) findViewById(R.id.imgView_jia);

		imgView_jia.setOnClickListener(this);// 跳转到编辑页面
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				String.valueOf(setting.getLoginInfo().getId()));
		params.addQueryStringParameter("feedId", "0");
		params.addQueryStringParameter("tag", "0");
		

		// 在第一次取值之前，先拿到SD卡当中的文件
		String sd_file = String.valueOf(setting.getLoginInfo().getId());
		
		// Cache directory is per user id, for example user 42 gives .../home_log/42/ holding
		// content.txt.
		String path = ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/home_log/" + sd_file + "/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();

		}

		File log_file = new File(path + File.separator + "content.txt");
		if (log_file.exists()) {
			readPhoneNumber(path);
			// Only text longer than six characters is parsed, so a cache holding just an empty
			// array or a trivial value is skipped.
			if (buffer.toString().length() > 6) {

				list2 = JSON
						.parseArray(buffer.toString(), AllFamilyUserFeed.class);
				if (list2.size() > 0 && list2 != null) {
					list.addAll(list2);
				}

				// Both row callbacks are forwarded to handler with what 0 for the own-entry button
				// and 1 for another entry, carrying the row view and position.
				adapter = new AllFamilyUserAdapter(list, HouseHActivity.this) {
					// 我的
					@Override
					public void myClick(View view, int position) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = view;
						msg.arg1 = position;
						handler.sendMessage(msg);

					}

					// 其他的
					@Override
					public void myOtherClick(View view, int position) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = view;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}

				};
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}

		// When online this fetch runs even if the cache was shown, and a new adapter over the same
		// list replaces the cached one; offline with no cache it still installs an adapter over
		// the empty list.
		if (isNetworkConnected() || adapter == null) {
			if (isNetworkConnected()) {
				getJsonStringMethod(params, strUrl, "refresh");
			}
			adapter = new AllFamilyUserAdapter(list, HouseHActivity.this) {
				// 自己
				@Override
				public void myClick(View view, int position) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = view;
					msg.arg1 = position;
					handler.sendMessage(msg);

				}

				// 其他的
				@Override
				public void myOtherClick(View view, int position) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = view;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}

			};
			listview.setAdapter(adapter);
		}
		mHandler = new Handler();

		imgView_home = (ImageView) findViewById(R.id.imgView_homeBack);
		imgView_home.setOnClickListener(this);
		imgView_search = (ImageButton) findViewById(R.id.imgView_search);
		imgView_search.setOnClickListener(this);

		IntentFilter filter = new IntentFilter("image.uploaded.action");
		// An upload broadcast reloads from feedId 0; onClick sets pulldu to true before opening
		// the picture screen, so this response replaces the list.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getJsonStringMethod(params, strUrl, "refresh");
			}
		};
		this.registerReceiver(broadcastReceiver, filter);
	}

	// handler 用于处理view
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The currently highlighted row view and its list position, or null and -1 when none is
		// highlighted.
		private View lastView;
		private int lastPosition = -1;

		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			int currentPosition = msg.arg1;
			switch (msg.what) {
			// 删除按钮的点击
			case 0:
				// 第一次删除某一行时
				if (lastView == null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.txt_delete.setTextColor(Color.RED);
					list.get(currentPosition).setChecked(true);// 列表的bean实体类属性变
					lastView = view;
					lastPosition = currentPosition;
				} else {
					// 删除的是当前行
					if (lastView != null && lastView.equals(view)) {
						// A tap on the already tracked row sends the delete request for that
						// entry's feedId to the server and does not wait for its result.
						RequestParams param = new RequestParams();
						param.addQueryStringParameter("userId",
								String.valueOf(setting.getLoginInfo().getId()));
						param.addQueryStringParameter("feedId", String
								.valueOf(list.get(currentPosition).getFeedId()));
						String deleteUrl = Setting.BASE_URL
								+ "/information/deleteUserFeed.action";

						HttpUtils httpUtils = new HttpUtils();
						// 发送请求
						httpUtils.send(HttpMethod.POST, deleteUrl, param,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {

									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {

									}

								});
						ViewHolder lastHolder = (ViewHolder) lastView.getTag();
						// The local row is removed only when it is already red; a row tracked
						// after a case 1 swipe is grey, so its first tap here only turns it red
						// and a second tap removes it.
						if (lastHolder.txt_delete.getCurrentTextColor() == Color.RED) {
							list.remove(currentPosition);
							adapter.notifyDataSetChanged();
							lastView = null;
							lastPosition = -1;
						} else {
							lastHolder.txt_delete.setTextColor(Color.RED);
						}

					} else if (lastView != null && !lastView.equals(view)) {
						// Tapping a different row moves the highlight: the old row goes back to
						// grey and unchecked, the new one becomes red and checked.
						ViewHolder lastHolder = (ViewHolder) lastView.getTag();
						lastHolder.txt_delete.setTextColor(Color
								.parseColor("#cdcdcd"));
						list.get(lastPosition).setChecked(false);

						ViewHolder holder = (ViewHolder) view.getTag();
						holder.txt_delete.setTextColor(Color.RED);
						list.get(currentPosition).setChecked(true);// 列表的bean实体类属性变
						lastView = view;
						lastPosition = currentPosition;

					}
				}
				break;

			// 滑动一行
			case 1:
				// A swipe clears any existing highlight and tracks the swiped row without
				// colouring it; with nothing highlighted it does nothing.
				if (lastView != null) {
					ViewHolder lastHolder = (ViewHolder) lastView.getTag();
					lastHolder.txt_delete
							.setTextColor(Color.parseColor("#cdcdcd"));
					list.get(lastPosition).setChecked(false);
					lastView = view;
					lastPosition = currentPosition;
				}
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a network the refresh indicator is closed straight away, so the list is left as
		// it is.
		if (isNetworkConnected()) {
			pulldu = true;
			// 刷新成功后去访问，更新数据
			RequestParams p1 = new RequestParams();
			p1.addQueryStringParameter("userId", String.valueOf(setting
					.getLoginInfo().getId()));
			p1.addQueryStringParameter("feedId", "0");
			p1.addQueryStringParameter("tag", "0");

			getJsonStringMethod(p1, strUrl, "refresh");
		} else {
			pListView.onRefreshComplete();
		}
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Load-more needs a network and at least ten entries; the feedId of the adapter's last row
		// is sent with tag "D" as the point to continue from.
		if (isNetworkConnected() && list.size() >= 10) {
			pulldu = false;

			int number = adapter.getCount() - 1;
			System.out.println(number);
			String string = String.valueOf(list.get(number).getFeedId());
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("userId",
					String.valueOf(setting.getLoginInfo().getId()));
			param.addQueryStringParameter("feedId", string);
			param.addQueryStringParameter("tag", "D");
			getJsonStringMethod(param, strUrl, "more");
		} else {
			// Closing the indicator here stops it spinning when load-more is refused.
			pListView.onRefreshComplete();
		}
	}

	/**
	 * Posts params to strUrl and, on success, updates list, the cache file and the adapter; type
	 * "refresh" also scrolls back to the top.
	 */
	public void getJsonStringMethod(RequestParams params, String uploadHost,
			final String type) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, strUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only closes the refresh indicator; list and cache stay
						// unchanged.
						pListView.onRefreshComplete();
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						if (type.equals("refresh")) {

						} else {

						}
						// The list is cleared before the result is checked, so an empty refresh
						// response leaves the list empty.
						if (pulldu) {
							list.clear();
						}

						// Null, empty string, "[]", "[\"\"]" and "\"\"" all count as no data:
						// nothing is parsed or saved.
						if (responseInfo.result == null
								|| "[]".equals(responseInfo.result)
								|| "".equals(responseInfo.result)
								|| "[\"\"]".equals(responseInfo.result)
								|| "\"\"".equals(responseInfo.result)) {

						} else {
							try {
								list2 = JSON.parseArray(
										responseInfo.result.toString(),
										AllFamilyUserFeed.class);

								if (list2.size() > 0 && list2 != null) {
									list.addAll(list2);
									
									// Past ten entries the new page is merged into buffer: the
									// response's outer brackets are stripped and the rest is
									// inserted before buffer's closing bracket, with a comma if
									// buffer holds more than "[]". For example buffer "[{a}]" and
									// response "[{b}]" give "[{a},{b}]".
									if (list.size() > 10) {
										String path = ImageFactoryUtil.getSDCardPath()
												+ "/norvolor/MicroMsg/home_log/"
												+ setting.getLoginInfo().getId()
												+ "/";
										//如果list2中的数据取了之后，每次都要及时的更新
										
										StringBuffer buffer_content = new StringBuffer();
										buffer_content.append(responseInfo.result);
										buffer_content.replace(0, 1, "");
										buffer_content.replace(
												buffer_content.length() - 1,
												buffer_content.length(), "");
										if (buffer == null) {
											buffer = new StringBuffer("[]");
										}
										buffer.insert(buffer.length() - 1,
												(buffer.length() > 2 ? "," : "")
														+ buffer_content.toString());
										buffer_content.replace(0,
												buffer_content.length(), "");
										System.out.println("你是否到了？"
												+ buffer);
										saveTxt(buffer.toString(), path);
									} else {
									

										// With ten or fewer entries the raw response replaces the
										// cache file.
										String path = ImageFactoryUtil.getSDCardPath()
												+ "/norvolor/MicroMsg/home_log/"
												+ setting.getLoginInfo().getId()
												+ "/";
										saveTxt(responseInfo.result.toString(), path);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
						// 下拉刷新＂成功（success）＂延迟通知
						pListView.onRefreshComplete();

						if (type.equals("refresh")) {
							listview.setSelection(0);
						}
					}

				});
	}

	/*
	 * 保存txt文本的方法
	 */
	public static boolean saveTxt(String phoneNumber, String path) {
		boolean isSave = false;
		//得到SD
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("是否创建成功！！！！！！！！！！！！！！！！！！！");
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = path + File.separator + "content.txt";

			// 创建一个输出流对象
			FileOutputStream outputStream = null;

			try {
				outputStream = new FileOutputStream(new File(path));
				outputStream.write(new String(phoneNumber).getBytes("UTF-8"));
				isSave = true;

			} catch (FileNotFoundException e) {

				e.printStackTrace();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				isSave = false;

			} catch (IOException e) {
				e.printStackTrace();
				isSave = false;

			} finally {
				// Flush and close each have their own catch so a failed flush still lets the
				// stream be closed.
				if (outputStream != null) {
					try {
						//刷新缓存
						outputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						//关闭流
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return isSave;
	}

	/**
	 * 从sdcard中读取文件
	 */
	public String readPhoneNumber(String phoneNumber) {
		phoneNumber = phoneNumber + File.separator + "content.txt";
		File file = new File(phoneNumber);
		FileInputStream fileInputStream = null;
		String phone_num = null;
		try {
			fileInputStream = new FileInputStream(file);
			if (fileInputStream != null) {
				InputStreamReader inputreader = new InputStreamReader(
						fileInputStream);
				BufferedReader buffreader = new BufferedReader(inputreader);

				// 分行读取
				buffer = new StringBuffer();
				// 最后的buffer对象是下拉刷新时重新改变了的值
				buffer.append("");
				String line = "";
				// Lines are joined without separators, which keeps JSON text valid while dropping
				// its line breaks.
				while ((line = buffreader.readLine()) != null) {
					buffer.append(line);
				}
			}
			phone_num = buffer.toString();
			return phone_num;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//得到消息条数的方法
	public void getJsonMessageMethod(String messageCount) {

		if (flag) {
			listview.addHeaderView(headerView);// listview 添加一个头部
			txt_shu.setText(messageCount);
			flag = false;
		}
		txt_shu.setText(messageCount);

	}

	// 检查是否有网络连接
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("static-access")
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgView_homeBack:
			finish();
			break;
		case R.id.imgView_search:
			startActivity(new Intent(HouseHActivity.this,
					SearchNewsActivity.class));
			break;
		case R.id.imgView_jia:
			// Set before opening the picture screen so the refresh that follows an upload
			// broadcast replaces the list.
			pulldu = true;
			Intent intent_family = new Intent(HouseHActivity.this,
					FindPictureActivity.class);
			intent_family.putExtra("tag", "BlurActivity");
			startActivity(intent_family);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate and initView are unregistered and cleared, and the
		// adapter's own receiver too when it has one.
		if (broadcastReceiver != null) {
			this.unregisterReceiver(broadcastReceiver);// 注销广播
			broadcastReceiver = null;
		}
		if (broadcastReceiver_family != null) {
			this.unregisterReceiver(broadcastReceiver_family);// 注销广播
			broadcastReceiver_family = null;
		}
		// 我的亲情资料广播
		if (adapter != null) {
			BroadcastReceiver receiver1 = adapter.getReceiver();
			if (receiver1 != null) {
				this.unregisterReceiver(receiver1);// 注销广播
			}
		}

		super.onDestroy();
	}
}
