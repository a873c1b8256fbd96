/*
 * Lets the user tap a point on a picture and attach text, place or person tags there, then posts
 * all collected tags to the server in one request. A touch on the image records the tap point, and
 * a click on it toggles three picker buttons. Each picker opens a bottom drawer whose list is
 * filled from a history-label request, a Baidu location fix plus reverse geocode, or a
 * family-member request. Network and location callbacks post Messages to one Handler, which
 * toggles the progress bar and swaps list adapters only if labelType still matches. Choosing a row
 * or confirming typed text calls AddTag, which stores a LabelBean and draws the tag.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.search.core.PoiInfo;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.LabelBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.TagImageView;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.baidumap.AroundPoiAdapter;
import com.norvolor.qinqingbao.utils.baidumap.BaiduMapUtilByRacer;
import com.norvolor.qinqingbao.utils.baidumap.LocationBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * 标签编辑页
 */
public class LabelEditActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Draws the added tags over the picture; AddTag passes it the screen width and the side the
	 * tag opens to.
	 */
	private TagImageView tagImageView;
	/**
	 * Bottom drawer opened by each picker button and closed after a tag is chosen or cancelled;
	 * both use toggleMenu, so each open must be matched by exactly one close.
	 */
	private MenuDrawer mMenuDrawer;
	private EditText et_input;
	/**
	 * anim1 to anim3 play on ll_label, ll_location and ll_person when the picker buttons are
	 * shown.
	 */
	private Animation anim1;
	private Animation anim2;
	private Animation anim3;

	private ImageButton ibtn_back;
	private ImageButton ibtn_location;
	private ImageButton ibtn_label;
	private ImageButton ibtn_person;
	private TextView tv_complete;
	private TextView tv_location;
	private TextView tv_label;
	private TextView tv_person;
	private ImageView img_edit;
	private TextView tv_cancel;
	private ProgressBar progressbar;

	private LinearLayout ll_location;
	private LinearLayout ll_label;
	private LinearLayout ll_person;
	private ListView lv_search;

	private Setting setting;
	private String uri;
	/**
	 * One of "1", "2" or "3", set by a picker button before its list loads; decides which list a
	 * tapped row position indexes and the type saved in each LabelBean.
	 */
	private String labelType;
	/**
	 * -1 when the starting Intent carries no "attachId".
	 */
	private int attachId;  //钥标签所在图片的ID
	private HttpUtils http;
	private RequestParams params;

	private AroundPoiAdapter mAroundPoiAdapter;
	/**
	 * Created on the first geocode success, then cleared and refilled in place, so the POI adapter
	 * keeps the same list object.
	 */
	private List<PoiInfo> aroundPoiList;
	private LocationBean mLocationBean;
	private ArrayAdapter<String> labelAdapter;
	private ArrayAdapter<String> initAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options=null;
	/**
	 * Stays null until a person request returns a non-empty array; once set, getFriends reuses it
	 * without asking the server again.
	 */
	private List<FriendInfo> friendsList;
	private MyAdapter myAdapter;
	private List<LabelBean> historyLabelList;
	/**
	 * Every tag added on this screen, in the order added; uploadLabel sends all of them.
	 */
	private List<LabelBean> labelList=new ArrayList<LabelBean>();
	/**
	 * True while the picker buttons are visible; setViewState reads it before it is flipped.
	 */
	private boolean isShowing=false;

	/**
	 * Contents of the history labels whose type is "1"; labelAdapter is built over this same list
	 * object.
	 */
	private List<String> labelsList=new ArrayList<String>();

	//屏幕宽度和高度
	private int mobileScreenHeight=0;
	/**
	 * AddTag compares the tap x against half of this width to choose the tag side.
	 */
	private int mobileScreenWidth=0;

	//当前触点的坐标
	private int click_point_x=0;
	/**
	 * Tap point in img_edit's own coordinates from the last ACTION_UP; both stay 0 until the first
	 * tap.
	 */
	private int click_point_y=0;

	//标签文本框的类型
	private static final String textlabel="1";

	//位置标签的类型
	private static final String locationlabel="2";

	//人物标签的类型
	private static final String personlabel="3";

	// 开始加载
	private static final int LOCATION_LOADING = 1;
	// 加载成功
	private static final int LOCATION_LOAD_SUCCESS = 2;
	/**
	 * Also posted after every success, since its handler case only hides the progress bar.
	 */
	private static final int LOADING_FAILURE = 3;
	private static final int LABEL_LOAD_SUCCESS = 4;
	private static final int PERSON_LOAD_SUCCESS = 5;

	/**
	 * Shared by all callbacks; each one obtains a fresh Message before sending, so an earlier one
	 * is never reused.
	 */
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		// Touch mode is none, so the drawer opens and closes only through toggleMenu calls.
		mMenuDrawer = MenuDrawer.attach(this,  MenuDrawer.Type.OVERLAY, Position.BOTTOM);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);// 使触摸无效
		mMenuDrawer.setContentView(R.layout.activity_labeledit);
		mMenuDrawer.setMenuView(R.layout.menu_label_drawer);
		mMenuDrawer.setDropShadowSize(0);  //设置阴影宽度 0为没有
		mMenuDrawer.setDrawOverlay(false);// 设置背景为透明
		/*获取状态栏高度*/
		try {
			// Reads the platform's internal status-bar-height resource id by reflection; if any
			// step throws, the menu keeps its default size. Menu size is display height minus
			// status bar, e.g. 1920 - 72 = 1848 px.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			int height = getResources().getDimensionPixelSize(x);
			mMenuDrawer.setMenuSize(getWindowManager().getDefaultDisplay().getHeight()-height);
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		//-----------------------------------------------
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.friends_sends_pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.friends_sends_pictures_no)	 // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) 	// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)		// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)		//设置图片的解码类型
		.resetViewBeforeLoading(false)	// 设置图片在下载前是否重置，复位
		.build(); // 创建配置过得DisplayImageOption对象
		//-----------------------------------------------
		http = new HttpUtils();

		//获取前一Activity传过来的参数
		Intent intent = getIntent();
		//得到图片uri
		uri = intent.getStringExtra("uri");
		//得到图片的id
		attachId = intent.getIntExtra("attachId", -1);

		//初始化
		img_edit = (ImageView) findViewById(R.id.img_edit);
		tagImageView=(TagImageView) findViewById(R.id.tag_imageview);


		//图片数据
		imageLoader.displayImage(uri, img_edit, options);

		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_label = (LinearLayout) findViewById(R.id.ll_label);
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		anim1 = AnimationUtils.loadAnimation(this, R.anim.s3jishu);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.s2jishu);
		anim3 = AnimationUtils.loadAnimation(this, R.anim.s1jishu);
		
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_location = (ImageButton) findViewById(R.id.ibtn_location);
		ibtn_label = (ImageButton) findViewById(R.id.ibtn_label);
		ibtn_person = (ImageButton) findViewById(R.id.ibtn_person);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_input = (EditText) findViewById(R.id.et_input);
		lv_search = (ListView) findViewById(R.id.lv_search);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);


		//设置监听
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list that matches labelType, so this depends on
				// lv_search showing the adapter for that same type.
				if(textlabel.equals(labelType)){
					AddTag(labelsList.get(position));
				}else if(locationlabel.equals(labelType)){
					AddTag(aroundPoiList.get(position).name);
				}
				else if(personlabel.equals(labelType)){
					AddTag(friendsList.get(position).getNickname());
				}
				// Closes the drawer, hides the keyboard and clears the input so the next opening
				// starts blank.
				mMenuDrawer.toggleMenu();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
				et_input.setText("");
				tv_cancel.setText("取消");
			}
		});
		ibtn_back.setOnClickListener(this);
		ibtn_location.setOnClickListener(this);
		ibtn_label.setOnClickListener(this);
		ibtn_person.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		img_edit.setOnClickListener(this);
		// onTouch returns false, so the click still fires; it runs before the click, so the tap
		// point is already stored when onClick acts.
		img_edit.setOnTouchListener(this);
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button reads 确定 (confirm) for any non-empty input and 取消 (cancel) otherwise;
				// the tv_cancel branch in onClick tests this text.
				if (!TextUtils.isEmpty(s)) {
					tv_cancel.setText("确定");
				}else{
					tv_cancel.setText("取消");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		getScreenSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.tv_complete:
			//返回上传图片的固定标签集合
			uploadLabel();
			onBackPressed();
			break;
		case R.id.img_edit:
			// setViewState hides the pickers when isShowing is true and shows them otherwise; the
			// animations play only when they are being shown.
			setViewState();
			if(isShowing){
				isShowing=false;
			}else{
				ll_label.startAnimation(anim1);
				ll_location.startAnimation(anim2);
				ll_person.startAnimation(anim3);
				isShowing=true;
			}
			break;
		case R.id.ibtn_location:
			// Puts the empty shared adapter on the list, so rows of the previous tag type are not
			// shown while this type loads.
			initList();

			//上传标签时需要
			labelType=locationlabel;

			//输入框提示
			et_input.setHint("添加地点");
			//标签和位置选择器
			setViewState();
			// setViewState hid the pickers only if isShowing was true; the flag is cleared to
			// match.
			if(isShowing){
				isShowing=false;
			}
			// Opens the drawer, then starts locating; the list fills later through the handler
			// after the reverse geocode.
			mMenuDrawer.toggleMenu();
			locate();
			break;
		case R.id.ibtn_label:
			initList();

			//上传标签时需要
			labelType=textlabel;
			//输入框提示
			et_input.setHint("添加标签");
			//标签和位置选择器
			setViewState();
			if(isShowing){
				isShowing=false;
			}
			mMenuDrawer.toggleMenu();
			// History labels are fetched again on every press, keyed by the logged-in user's id.
			params = new RequestParams();
			params.addBodyParameter("userId",String.valueOf(setting.getLoginInfo().getId()));

			http.send(HttpRequest.HttpMethod.POST,
					Setting.BASE_URL + "/pictureLabel/getPictureLabelByUserId.action?",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callOnFailureLoad();
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							callOnLoading();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Hands the raw response to the main thread; the handler parses it.
							msg=Message.obtain();
							msg.what=LABEL_LOAD_SUCCESS;
							msg.obj=arg0.result;
							handler.sendMessage(msg);
						}
					});
			break;
		case R.id.ibtn_person:
			initList();

			//上传标签时需要
			labelType=personlabel;

			//输入框提示
			et_input.setHint("这是谁？加个标签吧");
			//标签和位置选择器
			setViewState();
			if(isShowing){
				isShowing=false;
			}
			mMenuDrawer.toggleMenu();
			getFriends();
			break;
		case R.id.tv_cancel:
		 // Input of only spaces still shows 确定, and trimming then yields a tag with empty text.
		 if("确定".equals(tv_cancel.getText())){
				String label=et_input.getText().toString().trim();
				AddTag(label);
			}
			mMenuDrawer.toggleMenu();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			et_input.setText("");
			tv_cancel.setText("取消");
			break;
		}
	}
	//开始加载
	private void callOnLoading() {
		msg=Message.obtain();
		msg.what=LOCATION_LOADING;
		handler.sendMessage(msg);
	}
	//加载失败
	private void callOnFailureLoad() {
		msg=Message.obtain();
		msg.what=LOADING_FAILURE;
		handler.sendMessage(msg);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result="";
			switch (msg.what) {
			case LOCATION_LOADING:
				progressbar.setVisibility(View.VISIBLE);
				break;
			case LOCATION_LOAD_SUCCESS:
				// Hides the progress bar, then geocodes mLocationBean, which locate's callback
				// stored just before posting this message.
				callOnFailureLoad();
				reverseGeoCode(mLocationBean);
				break;
				//加载失败
			case LOADING_FAILURE:
				progressbar.setVisibility(View.GONE);
				break;
				//加载成功之历史标签
			case LABEL_LOAD_SUCCESS:
				callOnFailureLoad();
				result=(String) msg.obj;
				// Parse errors are swallowed; historyLabelList then keeps its previous value, and
				// on a first failure stays null so the list is left unchanged.
				try {
					historyLabelList= JSON.parseArray(result,LabelBean.class);
				} catch (Exception e) {
				}
				if(historyLabelList!=null){
					labelsList.clear();
					// Keeps only entries of type "1"; e.g. types "1", "2", "1" give two rows.
					for (int i = 0; i < historyLabelList.size(); i++) {
						if(textlabel.equals(historyLabelList.get(i).getLabelType())){
							labelsList.add(historyLabelList.get(i).getLabelContent());
						}
					}
					/*显示历史标签*/
					if(labelAdapter==null){
						labelAdapter = new ArrayAdapter<String>(LabelEditActivity.this, R.layout.item_arrayadapter,R.id.tv_array, labelsList);
					}
					// The adapter is set only if text tags are still the chosen type.
					if(textlabel.equals(labelType)){
						lv_search.setAdapter(labelAdapter);
					}
				}
				break;
				//加载成功之人物标签
			case PERSON_LOAD_SUCCESS:
				callOnFailureLoad();
				result=(String) msg.obj;
				// "[]", "[null]" and "" leave friendsList and the list as they were.
				if(result.equals("[]") || result.equals("[null]") || result.equals("")){

				}else{
					try {
						friendsList= JSON.parseArray(result,FriendInfo.class);
						/*显示朋友圈*/
						if(myAdapter==null){
							myAdapter=new MyAdapter(friendsList);
							if(personlabel.equals(labelType)){
								lv_search.setAdapter(myAdapter);
							}
						}else{
							myAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	/**
	 * One empty adapter, created on first use and shared by all three pickers.
	 */
	private void initList(){
		if(initAdapter==null){
			initAdapter = new ArrayAdapter<String>(this, R.layout.item_arrayadapter);
		}
		lv_search.setAdapter(initAdapter);
	}
	/**
	 * Copies labelList into a fastjson array and posts it as "reqContent" in one batch request;
	 * with no tags this sends "[]".
	 */
	private void uploadLabel(){
		JSONArray array=new JSONArray();
		for (int i = 0; i < labelList.size(); i++) {
			array.add((labelList.get(i)));
		}
		params = new RequestParams();
		params.addBodyParameter("reqContent", array.toJSONString());
		http.send(HttpRequest.HttpMethod.POST,
				Setting.BASE_URL + "/pictureLabel/addPictureLabelBatch.action?",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(LabelEditActivity.this, "网络异常！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
	}
	/**
	 * Applies the same visibility to all three picker groups.
	 */
	private void setViewState(){
		setView(isShowing, ll_location, ibtn_location, tv_location);
		setView(isShowing, ll_label, ibtn_label, tv_label);
		setView(isShowing, ll_person, ibtn_person, tv_person);
	}
	/**
	 * The isShowing parameter shadows the field; true hides the layout, button and text, false
	 * shows all three.
	 */
	private void setView(boolean isShowing,LinearLayout ll, ImageButton ibtn,
			TextView tv) {
		if(isShowing){
			ll.setVisibility(View.GONE);
			ibtn.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}else{
			ll.setVisibility(View.VISIBLE);
			ibtn.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据地理坐标反编码
	 *
	 */
	public void reverseGeoCode(LocationBean bean) {
		// Looks up POIs near the given coordinates; a null result empties the list and shows a
		// toast.
		BaiduMapUtilByRacer.getPoisByGeoCode(bean.latitude, bean.longitude,
				new BaiduMapUtilByRacer.GeoCodePoiListener() {
			@Override
			public void onGetSucceed(LocationBean locationBean,
					List<PoiInfo> poiList) {

				if (aroundPoiList == null) {
					aroundPoiList = new ArrayList<PoiInfo>();
				}
				aroundPoiList.clear();
				if (poiList != null) {
					aroundPoiList.addAll(poiList);
				} else {
					ToastUtil.showToast(LabelEditActivity.this, "该周边没有热点");
				}

				// -1 selects no row.
				updatePoiListAdapter(aroundPoiList, -1);

			}

			@Override
			public void onGetFailed() {
				ToastUtil.showToast(LabelEditActivity.this, "抱歉，未能找到结果");


			}
		});

	}
	/**
	 * 更新POI列表Adapter中的数据
	 *
	 * @param index
	 *            -1代表不选中任何item
	 */
	private void updatePoiListAdapter(List<PoiInfo> list, int index) {
		// The adapter is created once; later calls pass the new list and selection through
		// setNewList.
		if (mAroundPoiAdapter == null) {
			mAroundPoiAdapter = new AroundPoiAdapter(LabelEditActivity.this, list);
		} else {
			mAroundPoiAdapter.setNewList(list, index);
		}
		// initList() may have replaced the list's adapter
		if(locationlabel.equals(labelType)){
			lv_search.setAdapter(mAroundPoiAdapter);
		}


	}

	/**
	 * 定位
	 *
	 */
	public void locate() {

		// Locate, failure and progress callbacks are all routed through the handler.
		BaiduMapUtilByRacer.locateByBaiduMap(this, 2000,
				new BaiduMapUtilByRacer.LocateListener() {
			@Override
			public void onLocateSucceed(LocationBean locationBean) {

				mLocationBean = locationBean;

				msg=Message.obtain();
				msg.what=LOCATION_LOAD_SUCCESS;
				handler.sendMessage(msg);
			}

			@Override
			public void onLocateFiled() {
				callOnFailureLoad();
			}

			@Override
			public void onLocating() {
				callOnLoading();
			}
		});
	}
	/**
	 * After the first non-empty reply the cached list is shown without a new request.
	 */
	private void getFriends(){

		if(friendsList!=null){
			lv_search.setAdapter(myAdapter);
		}else{
			RequestParams params = new RequestParams();
			// If reading the login info throws, the request is sent without a userId.
			try {
				params.addBodyParameter("userId",String.valueOf(setting.getLoginInfo().getId()));
			} catch (Exception e) {

			}
			params.addBodyParameter("isFilter",	"T");
			http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getusersinfamily?",
					params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					callOnFailureLoad();
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					callOnLoading();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					msg = Message.obtain();
					msg.what=PERSON_LOAD_SUCCESS;
					msg.obj = responseInfo.result;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Rows show each friend's photo, nickname and checked state, using RemindActivity's
	 * ViewHolder.
	 */
	public class MyAdapter extends BaseAdapter{
		private List<FriendInfo> list;
		public List<FriendInfo> getList() {
			return list;
		}

		public void setList(List<FriendInfo> list) {
			this.list = list;
		}

		public MyAdapter(List<FriendInfo> list){
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RemindActivity.ViewHolder holder = null;
			// A row is inflated only when no recycled view is given; its holder is cached in the
			// view's tag.
			if(convertView==null){
				holder = new RemindActivity.ViewHolder();
				convertView=View.inflate(LabelEditActivity.this, R.layout.item_lookable,null);

				holder.iv_photo=(ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_check=(CheckBox) convertView.findViewById(R.id.cb_check);
				holder.tv_family=(TextView) convertView.findViewById(R.id.tv_family);
				convertView.setTag(holder);
			}else{
				holder = (RemindActivity.ViewHolder) convertView.getTag();
			}
			// The placeholder is set first so a recycled row never shows the previous friend's
			// photo while loading.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			// The photo URL is BASE_DOWNLOAD_URL, a slash, then the friend's photo path.
			ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL + "/"+list.get(position).getPhoto(),holder.iv_photo, options);
			holder.tv_family.setText(list.get(position).getNickname());
			holder.cb_check.setChecked(list.get(position).isChecked());
			return convertView;
		}
	}
	/**
	 * The new DisplayMetrics is replaced at once by the resources' metrics, which give the size in
	 * pixels.
	 */
	private void getScreenSize(){
		//获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		mobileScreenHeight= dm .heightPixels;
		mobileScreenWidth= dm . widthPixels ;
	}
	/**
	 * Saves a LabelBean with the current user, picture, type and tap point, then draws the tag. A
	 * tap left of mid-screen gives side "L", otherwise "R": with width 1080, x 539 gives L and x
	 * 540 gives R.
	 */
	public void AddTag(String text) {
		LabelBean bean=new LabelBean();
		bean.setUserId(setting.getLoginInfo().getId());
		bean.setAttachId(attachId);
		bean.setLabelContent(text);
		bean.setLabelType(labelType);
		bean.setLabel_left(click_point_x);
		bean.setLabel_top(click_point_y);
		labelList.add(bean);
		// Passed again on every add, before the tag is drawn.
		tagImageView.setPassParameters(mobileScreenWidth,this);
		if(click_point_x<mobileScreenWidth/2){
			// 在这里得到所添加标签自定义控件所在的偏移坐标，偏移量是对比图片左上角的坐标
			tagImageView.addTextTag(text, click_point_x, click_point_y,"L",labelType);
		}else{
			// 在这里得到所添加标签自定义控件所在的偏移坐标，偏移量是对比图片左上角的坐标
			tagImageView.addTextTag(text, click_point_x, click_point_y,"R",labelType);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP stores the point, so the click handled afterwards uses where the finger
		// lifted.
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:
			click_point_x=(int) event.getX();
			click_point_y=(int) event.getY();
			break;
		default:
			break;
		}
		return false;

	}
}
