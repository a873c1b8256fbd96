/*
 * Lets the user pick phone contacts and invite them into the family whose id arrives in the
 * launching intent. On start a background task reads the device's mobile numbers and posts them to
 * the server. The reply is a list of MobileInfo rows, where an id of 0 marks an unregistered
 * number; it is sorted by its sort letter, cached in the "mylist" preferences and shown. Typing
 * filters that list locally after a short delay, and the search button asks the server instead.
 * Ticking rows reveals the invite button, which sends registered and unregistered invites, gathers
 * the invited people for the remark screen, and then reloads the user's families.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.PhoneAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.utils.ChineseSpelling;
import com.norvolor.qinqingbao.utils.CnToSpell;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.PhoneSaveUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener only for the back image; the search and invite buttons use the
 * separate listener field.
 */
public class AddFriendsActivity extends Activity implements OnClickListener{

	/**
	 * Column order here fixes the index constants below; the meizu/lge query in getPhoneContacts
	 * adds a sixth column after these five.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID, Phone.SORT_KEY_PRIMARY };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	/**
	 * Full contact list from the server, sorted by sort letter; refreshListView and search filter
	 * against it.
	 */
	private List<MobileInfo> list = null;
	/**
	 * Replaced wholesale by each server search reply in the handler.
	 */
	private List<MobileInfo> searchList = new ArrayList<MobileInfo>();
	private ListView mListView = null;
	private ListView msListView = null;
	private HttpUtils http = null;
	private HttpUtils invitehttp = null;
	boolean isChanged = false;
	boolean isBack = false;
	boolean isSendMethod = false;
	boolean isUnregister = false;
	private EditText input_phone;
	private Button button;
	/**
	 * Static so the static helpers can reach it; it is created in initData before any request
	 * reads the login info.
	 */
	private static Setting setting;
	private PhoneAdapter adapter;
	private ProgressDialog dialog;  
	private static final int PROGRESSDIALOGID = 1;  // 创建ProgressDialog的ID
	private ImageButton exit;
	private InputMethodManager inputmanager;
	private HttpUtils httpUtil;
	private ImageButton phone_serach;
	/**
	 * Last parsed invite reply; each invite callback reuses it for whichever endpoint answered.
	 */
	private List<MobileInfo> list_invite;
	/**
	 * Invited people that still need a remark; showInvited passes a copy of it to
	 * AddFriendsShowActivity.
	 */
	private List<MobileInfo> list_invite_s;
	/** Answers that still add to list_invite_s before showInvited opens the remark screen. */
	private int invitesDue;
	private List<MobileInfo> list_search;
	private static HttpHelper helper;
	/**
	 * Static so getPeople, which is static, can query contacts; it is set in onCreate, so
	 * getPeople must not run before that.
	 */
	private static Context mContext;
	/**
	 * Time of the last accepted invite tap, used by both buttons' 800 ms guard; only the invite
	 * branch writes it.
	 */
	long lastClick;
	private static final int SUCCESS = 200;
	/**
	 * Created in initview; it receives server search results (SUCCESS) and the delayed text-change
	 * messages (MSG_KEY).
	 */
	private Handler handler;
	private Intent intent = null;
	private static final int MSG_KEY = 0x1234;
	final String uploadHost =  HttpHelper.BASE_URL_OPENFIRE+"/plugins/chatlogs/getusercontacts";
	final String url = HttpHelper.BASE_URL+"/userFamilyInviteAction/userInvite.action";
	final String registUrl = HttpHelper.BASE_URL+"/userFamilyInviteAction/usersFamilyInvite.action";
	final String searchUrl = HttpHelper.BASE_URL+"/users/queryUsersByKeyword.action";
	final String unRegistUrl = HttpHelper.BASE_URL+"/userFamilyInviteAction/tempUsersInvite.action";
	/**
	 * User details endpoint; after a registered invite succeeds it is sent the comma-joined ids of
	 * the newly invited users.
	 */
	private String str_host = Setting.BASE_URL + "/users/queryUser.action";
	private HttpUtils httpUtils;
	private PhoneTask task = null;
	private String familyId;
	private List<MobileInfo> unRegistlist = null;
	private List<MobileInfo> selectList;
	/**
	 * Accepts mobile numbers with an optional +86 prefix, for example 13812345678: "1", then "3"
	 * from [3578], then one digit, four digits, and the final group of four.
	 */
	private String res = "^((\\+861)|(1))[3578]((\\d)|(\\d\\s))\\d{4}((\\d{4})|(\\s\\d{4}))*$";
	private List<String> phoneName = new ArrayList<>();
	/**
	 * Chooses whether getJsonStringMethod writes the fetched list to the preference cache; it
	 * starts false.
	 */
	private boolean isSerach = false;    //是否为搜索状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends);
		MyApplication.getApplication().addActivity(this);
		// Each onCreate blanks both cache keys, so the cached branch in initview finds an empty
		// string here and the contact list is fetched again.
		mContext = this;
		helper = new HttpHelper(mContext);
		SharedPreferences sp = this.getSharedPreferences("mylist", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("mylistStr","");
		edit.putString("mylistEnn","");
		edit.commit();
		familyId  = getIntent().getStringExtra("familyId");
		inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initData runs first: the background task that initview starts reads the setting it creates.
		initData();
		initview();
	}


	private void initview(){
		exit = (ImageButton) findViewById(R.id.addfriends_image_back);
		exit.setOnClickListener(this);
		input_phone=(EditText) findViewById(R.id.input_phone);
		input_phone.addTextChangedListener(new mTextWatcher());
		phone_serach = (ImageButton) findViewById(R.id.phone_serach);
		phone_serach.setOnClickListener(listener);
		mListView = (ListView) findViewById(R.id.contact_list);
		// Touching either list hides the keyboard; returning false lets the list still scroll and
		// handle clicks.
		mListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					View v =getWindow().peekDecorView();
					if (v != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		msListView = (ListView) findViewById(R.id.serach_list);
		msListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					View v =getWindow().peekDecorView();
					if (v != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		button = (Button) findViewById(R.id.btn_invitation);
		button.setOnClickListener(listener);

		// Restores a serialized list if one is cached, otherwise reads contacts in the background
		// when a network is up.
		String  liststr = mContext.getSharedPreferences("mylist",Context.MODE_PRIVATE).getString("mylistStr", "");
		if(!TextUtils.isEmpty(liststr)){
			try {
				list =PhoneSaveUtil.String2SceneList(liststr); 
				adapter=new PhoneAdapter(this,list);
				mListView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
			// Without an active network no task runs and the list stays empty apart from the
			// toast.
			if (networkInfo != null && networkInfo.isAvailable()) {  
				task = new PhoneTask();
				task.execute();		
			} else {  
				Toast.makeText(mContext,"请检查您的网络..", Toast.LENGTH_SHORT).show();
			}
		}

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Search reply: the JSON array replaces searchList and goes to whichever list view
				// is visible at this moment.
				case SUCCESS:	
					String result = (String)msg.obj;
					searchList.clear();
					searchList = JSONArray.parseArray(result, MobileInfo.class);
					adapter=new PhoneAdapter(AddFriendsActivity.this,searchList);
					if(msListView.getVisibility() == View.VISIBLE){
						msListView.setAdapter(adapter);
					}else{
						mListView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					break;
				// Debounce: the message carries the text as it was 200 ms ago, and filtering runs
				// only if the box still holds the same text, so typing "13" then "138" quickly
				// filters once, for "138".
				case MSG_KEY:
					
					String str = msg.getData().get("value").toString();
					String strnow=input_phone.getText().toString().trim();
					if(str.equals(strnow)){
						refreshListView(input_phone.getText().toString().trim());	
					}

					break;
				}
			};
		};
		// Row clicks toggle selection; there is no click listener on the search list.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				getChoice(view);
			}});
	}
	/**
	 * Fresh, empty collections and HTTP client; list is later replaced by the server reply or the
	 * cache.
	 */
	private void initData() {
		list = new ArrayList<MobileInfo>();
		selectList = new ArrayList<MobileInfo>();
		setting = new Setting(this);
		httpUtil = new HttpUtils();
	}


	/**
	 * A tap outside any view hides the keyboard when some view still has focus and a window token.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clears the input and hides the invite button as the screen goes away.
	 */
	protected void onDestroy() {
		super.onDestroy();
		input_phone.setText("");
		isBack = false;
		button.setVisibility(View.GONE);
	};

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_serach: // 搜索按钮
				// The 800 ms guard compares against lastClick, which only the invite branch below
				// updates.
				if ((System.currentTimeMillis()-lastClick<=800)) {
					return;
				}
				else{
					// An empty box sends nothing; the keyword and family id go to the server
					// search.
					if(!TextUtils.isEmpty(input_phone.getText().toString().trim())){

						RequestParams params = new RequestParams();
						params.addBodyParameter("keyword", input_phone.getText().toString().trim());
						params.addBodyParameter("familyId",familyId);
						httpUtil.send(HttpMethod.POST, searchUrl, params,
								new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtil.showToast(AddFriendsActivity.this,getString(R.string.network_error));

							}
							@Override
							public void onLoading(long total, long current,boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}
							@Override
							public void onSuccess(ResponseInfo<String> info) {

								// A non-empty reply is handed to the handler so the list is
								// rebuilt there; an empty reply means no user was found.
								if(!TextUtils.isEmpty(info.result)){

									Message msg = new Message();
									msg.what = SUCCESS;  
									msg.obj = info.result;	
									handler.sendMessage(msg);
								}else {
									ToastUtil.showToast(AddFriendsActivity.this,"该用户不存在！");
								}
							}
						});
					}
				}
				break;

			case R.id.btn_invitation:
				// The timestamp is taken before sending so a second tap within 800 ms cannot send
				// the invites twice.
				if (System.currentTimeMillis()-lastClick<=800) {
					return;
				}
				else{
					lastClick = System.currentTimeMillis();
					sendInviteHttp();
					// The button stays hidden until getChoice sees a selection again.
					button.setVisibility(View.GONE);
				}
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfriends_image_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back closes the screen and reports the key as not handled; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	/**
	 * Filters list by value and shows the result in whichever list view is visible.
	 */
	private void refreshListView(String value) {

		// With an empty value the full list is shown first, then the code falls through and
		// searches with the empty value, where contains("") matches every contact.
		if ("".equals(value) || value == null
				|| value.trim().length() == 0) {
			adapter=new PhoneAdapter(this,list);
			if(msListView.getVisibility() == View.VISIBLE){
				msListView.setAdapter(adapter);
			}else{
				mListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} 
		List<MobileInfo> tmpList = new ArrayList<MobileInfo>();
		// search clears and fills tmpList, so the adapter receives that same list object.
		adapter=new PhoneAdapter(this,search(value, list, tmpList));
		if(msListView.getVisibility() == View.VISIBLE){
			msListView.setAdapter(adapter);
			msListView.invalidateViews();
		}else{
			mListView.setAdapter(adapter);
			mListView.invalidateViews();
		}
	}

	/**
	 * Fills all_list with contacts whose phone or nickname contains str and returns it; all_list
	 * must be an ArrayList because it is cast on return.
	 */
	public static ArrayList<MobileInfo> search(String str,  List<MobileInfo> list, List<MobileInfo> all_list) {
		all_list.clear();
		// Queries that start like a number (0, 1 or +) skip contacts with a null phone or
		// nickname; other queries test both fields without that check.
		if (str.startsWith("0") || str.startsWith("1")
				|| str.startsWith("+")) {
			for (MobileInfo contact : list) {
				if (contact.getPhone()!=null&&contact.getNickname()!=null&&(contact.getPhone().contains(str) ||contact.getNickname().contains(str))) {
					all_list.add(contact);
				}
			}
		} else {
			for (MobileInfo contact : list) {
				if (contact.getPhone().contains(str) || contact.getNickname().contains(str)){
					all_list.add(contact);
				}
			}
		}
		return (ArrayList<MobileInfo>) all_list;
	}

	/**
	 * True when search, used as a case-insensitive regular expression, finds a match in the
	 * nickname's spelling; an empty nickname never matches.
	 */
	public static boolean contains(MobileInfo contact,String search) { 
		boolean flag;
		if(TextUtils.isEmpty(contact.getNickname())){
			flag = false;
			return flag;
		}else{
			flag = false;
			// Short queries (under 6 characters) are first tried against only the first letter of
			// the full spelling, so "w" matches a nickname whose spelling begins with W.
			if (search.length() < 6) {
				CnToSpell.getFullSpell(contact.getNickname()).toUpperCase().substring(0, 1);
				String firstLetters = CnToSpell.getFullSpell(contact.getNickname()).toUpperCase().substring(0, 1);
				Pattern firstLetterMatcher = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
				flag = firstLetterMatcher.matcher(firstLetters).find();
			}
			// Otherwise, or when the first letter did not match, the query is searched for in the
			// spelling ChineseSpelling builds for the nickname.
			if (!flag) {
				ChineseSpelling finder = ChineseSpelling.getInstance();
				finder.setResource(contact.getNickname());
				Pattern pattern2 = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
				Matcher matcher2 = pattern2.matcher(finder.getSpelling());
				flag = matcher2.find();
			}
			return flag;
		}
	}
	/**
	 * Accepts exactly 11 digits beginning 13, 15 or 18, such as 13912345678; empty or null input
	 * gives false.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][358]\\d{9}";  
		if (TextUtils.isEmpty(mobiles)) { 
			return false;
		} else {
			return mobiles.matches(telRegex);
		}
	}
	/**
	 * Runs on the PhoneTask background thread: it reads contacts, keeps only numbers matching res,
	 * and sends them as "number#name#key" entries joined by commas.
	 */
	private void getPhoneContacts() {
		String phoneBrand = Build.BRAND;
		((Activity) mContext).showDialog(PROGRESSDIALOGID);
		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor;
		// These brands are queried with an extra phonebook_label_alt column, used below when the
		// primary sort key gives no letter.
		if("meizu".equalsIgnoreCase(phoneBrand) ||"lge".equalsIgnoreCase(phoneBrand) ){
			phoneCursor= resolver.query(Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID,Phone.SORT_KEY_PRIMARY,"phonebook_label_alt"}, null, null,
					Phone.DISPLAY_NAME);
		}else{
			phoneCursor= resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, 
					null, null, Phone.DISPLAY_NAME);
		}
		String str_=null;
		String requestStr = "";
		List<String> phone = new ArrayList<String>();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber =  phoneCursor.getString(PHONES_NUMBER_INDEX);
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				if(!TextUtils.isEmpty(phoneNumber) && (phoneNumber.matches(res))){//过滤手机号
					
					//得到联系人ID
					Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
					String firstKey = phoneCursor.getString(4);
					// An empty sort key is sent as "*"; otherwise its first character, uppercased,
					// is sent.
					if(firstKey == null || "".equals(firstKey))firstKey = "*";
					else{
						firstKey = firstKey.trim().substring(0, 1).toUpperCase();
					}
					// A non-letter key is replaced by the alternate label only when the sixth
					// column exists, and a "#" label becomes "*".
					if((firstKey.charAt(0)<'A' || firstKey.charAt(0)>'Z') && phoneCursor.getColumnCount()>=6){
						firstKey = phoneCursor.getString(5);
						if("#".equals(firstKey)){
							firstKey = "*";
						}
					}
					
					// Commas separate entries, so a name containing "," or "#" would change how
					// the string splits.
					if("".equals(requestStr)){
						requestStr += phoneNumber+"#"+contactName+"#"+firstKey;
					}else{
						requestStr += ","+phoneNumber+"#"+contactName+"#"+firstKey;
					}
					//得到联系人名称
					phone.add(phoneNumber);
					phoneName.add(contactName);
				}
			}
		}
		// Builds str_ from the numbers, starting from null; it stays null when nothing matched,
		// and then no request is made.
		if(phone.size()>0){
			for(int i=0;i<phone.size();i++){
				if(i==phone.size()-1){
					str_ = str_+phone.get(i);
				}else{
					str_ = str_+phone.get(i)+",";
				}
			}
		}

		// The request goes out only when the cursor existed and at least one number matched.
		if (phoneCursor != null) {
			if (str_ != null) {
				String str_s=str_.substring(4);
				getMobileFriends(requestStr);
			}
		}
		if (phoneCursor != null) {
			phoneCursor.close();
		}
	}

	/**
	 * Posts the contacts string as the body, with the user and family ids in the query string; the
	 * reply fills list in getJsonStringMethod.
	 */
	private void getMobileFriends(String str) {
		// http must be set before getJsonStringMethod, which sends through this field.
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("contacts",str);
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+""); 
		params.addQueryStringParameter("familyId", familyId);
		getJsonStringMethod(params,HttpHelper.BASE_URL_OPENFIRE+"/plugins/chatlogs/getusercontactsfull");
	}

	/**
	 * Toggles the row's checkbox, then rebuilds selectList from the adapter's selection map to
	 * decide whether the invite button shows.
	 */
	private void getChoice(View view) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.radBtn);
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			selectList = getSelectedList();
		} else {
			checkBox.setChecked(true);
			selectList = getSelectedList();
		}
		int number_phone =selectList.size();
		if(number_phone>0){
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
		}
	}
	/**
	 * Splits the selection into unregistered entries (id 0, sent as phone#nickname) and registered
	 * ones (sent by id), then sends one or both invites.
	 */
	private void sendInviteHttp(){
		String unRegist_phone = null;
		String nickname = null;
		String phone = null;
		List<MobileInfo> Regist = new ArrayList<MobileInfo>();
		List<MobileInfo> unRegist = new ArrayList<MobileInfo>();
		List<MobileInfo> choice =getSelectedList();
		for(int i = 0;i<choice.size();i++){
			// Each flag records that its group is non-empty; the branch at the end picks the
			// request method from them and clears them.
			if(choice.get(i).getId()==0){
				isUnregister = true;
				unRegist.add(choice.get(i));
			}else{
				isSendMethod = true;
				Regist.add(choice.get(i));
			}
		}
		
		if(unRegist.size()>0){
			// One entry: concatenating onto null gives "null" plus the value, and substring(4)
			// drops those four characters, so phone 138… with nickname Li becomes "138…#Li".
			if(unRegist.size()==1){
				for (int i = 0; i < unRegist.size(); i++) {
					phone = phone+unRegist.get(i).getPhone();
					nickname = nickname+unRegist.get(i).getNickname();
					unRegist_phone = phone.substring(4)+"#"+nickname.substring(4);
				}
			}else{
				// Several entries: the first gives "phone#nickname", and each later one with a
				// non-null nickname adds ",phone#nickname"; one with a null nickname is left out.
				for(int i = 0;i<unRegist.size();i++){
					if(i!=0){
						if(unRegist.get(i).getNickname() != null){
							unRegist_phone = unRegist_phone+","+unRegist.get(i).getPhone()+"#"+unRegist.get(i).getNickname();
						}
					}else{
						System.out.println("unRegist.get(i).getPhone();"+unRegist.get(i).getPhone());
						unRegist_phone = unRegist.get(i).getPhone()+"#"+unRegist.get(i).getNickname();
					}
				}
			}
		}
		String Regist_id = null;
		String id = null;
		if(Regist.size()>0){
			// Same null-prefix trick; a single id 5 gives id "null5" and Regist_id "5".
			if(Regist.size()==1){
				for (int i = 0; i < Regist.size(); i++) {
					id = id+Regist.get(i).getId(); 
					Regist_id = id.substring(4);
				}
			}else{
				// For ids 5, 7, 9: i=0 gives id "null5," and Regist_id "5,"; i=1 gives "5,7,"; the
				// last step appends 9 to Regist_id, giving "5,7,9".
				for(int i = 0;i<Regist.size();i++){
					if(i==Regist.size()-1){
						Regist_id = Regist_id+Regist.get(i).getId();
					}else{
						id = id+Regist.get(i).getId()+",";
						Regist_id = id.substring(4);
					}
				}	
			}
		}	
		// Both parameter sets are always built, even though only the ones for non-empty groups are
		// sent.
		invitehttp = new HttpUtils();
		RequestParams params_re = new RequestParams();
		RequestParams params_un = new RequestParams();
		params_re.addBodyParameter("userId", Regist_id);
		params_re.addBodyParameter("inviter", setting.getLoginInfo().getId()+"");
		params_re.addBodyParameter("inviterName", setting.getLoginInfo().getNickName());
		System.out.println("inviterName===="+setting.getLoginInfo().getNickName());
		params_re.addBodyParameter("familyId", familyId);
		
		params_un.addBodyParameter("phone", unRegist_phone);
		System.out.println("phone==="+unRegist_phone);
		params_un.addBodyParameter("inviter", setting.getLoginInfo().getId()+"");
		params_un.addBodyParameter("inviterUser", setting.getLoginInfo().getNickName());
		System.out.println("inviterUser"+setting.getLoginInfo().getNickName());
		params_un.addBodyParameter("inviterMobile", setting.getLoginInfo().getPhone());
		// The family name is taken from the stored family list at the current family index.
		params_un.addBodyParameter("familyName",  setting.getFamilyInfos().get(setting.getCurrentFamily()).getFamilyName());
		params_un.addBodyParameter("familyId", familyId);
		
		// Both groups: registered invite first, with the unregistered one chained in its callback;
		// otherwise a single request.
		if(isSendMethod&&isUnregister){
			getInviteMethod(params_re,params_un,registUrl,unRegistUrl);
			isSendMethod = false;
			isUnregister = false;
		}
		else if(isSendMethod&&!isUnregister){
			getInviteMethod_re(params_re,registUrl);
			isSendMethod = false;
		}else if(!isSendMethod&&isUnregister){
			getInviteMethod_un(params_un,unRegistUrl);
			isUnregister = false;
		}
	}
	/**
	 * Sends the registered invite, then, when the callback status is 0, the unregistered invite;
	 * the invited people from both paths are gathered in list_invite_s.
	 */
	private void getInviteMethod(RequestParams params_re,RequestParams params_un,String registUrl,String unRegistUrl){
		list_invite_s = new ArrayList<MobileInfo>();
		HttpUtilsRequest.getJsonStringMethod(params_re, registUrl,new HttpUtilsRequestCallback() {
			
			@Override
			public void httpUtilsRequestCallback(int status, String result) {
				if(!TextUtils.isEmpty(result)){
					// A fresh list_invite_s here drops anything gathered earlier, because the
					// unregistered reply arrives only after this callback has started it.
					list_invite_s = new ArrayList<MobileInfo>();
					list_invite = new ArrayList<MobileInfo>();
					list_invite = JSON.parseArray(result, MobileInfo.class);
					String id = null;
					List<String> ids = new ArrayList<String>();
					String status1 = null;
					String status2 = null ;
					String status3 = null;
					String id_ = null;
					String invite_id = null;
					for(int m = 0 ;m < list_invite.size();m++){
						// Items are checked in order: success "1" collects the userId, otherwise
						// fail "0" marks a failure, otherwise isExist "4" marks an existing
						// invite.
						if((list_invite.get(m).getSuccess()).equals("1")){
							status1 = "1";
							id = list_invite.get(m).getUserId();
							ids.add(id);
						}else if((list_invite.get(m).getFail()).equals("0")){
							status2 = "0";
						}else if((list_invite.get(m).getIsExist()).equals("4")){
							status3 = "4";
						}
					}
					// status1 only ever holds null or the literal "1", and equal literals are the
					// same interned string, so == is true exactly when some item succeeded.
					if(status1=="1"){
						ToastUtil.showToast(AddFriendsActivity.this, "邀请成功");
						// invitesDue counts the two answers still due; showInvited opens the
						// remark screen on the second, so 2 becomes 1 and then 0.
						invitesDue = 2; // the users' details below and the unregistered invite

						// The collected user ids are joined with commas using the same null-prefix
						// and substring(4) steps as sendInviteHttp.
						if(ids.size()>0){
							if(ids.size()==1){
								for(int i = 0;i<ids.size();i++){
									id_ = id_+ids.get(i); 
									invite_id = id_.substring(4);
								}
							}else{
								for(int i = 0;i<ids.size();i++){
									if(i==ids.size()-1){
										invite_id = invite_id+ids.get(i);
									}else{
										id_ = id_+ids.get(i)+",";
										invite_id = id_.substring(4);
									}
								}	
							}
						}
						httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userID", invite_id);
						httpUtils.send(HttpMethod.POST, str_host, params,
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

								Log.i("invite_info_message",responseInfo.result.toString());
								if(!TextUtils.isEmpty(responseInfo.result))
								{	
									List<MobileInfo> list_invite_new = JSON.parseArray(
											responseInfo.result, MobileInfo.class);

									for(int jj = 0;jj < list_invite_new.size();jj++){
										// Only users whose istemp is "T" need a remark; each gets
										// the name saved for its number on this phone.
										if(list_invite_new.get(jj).getIstemp().equals("T")){

											MobileInfo mobileInfo =new MobileInfo();
											mobileInfo = list_invite_new.get(jj);
											String phone_enniu = mobileInfo.getPhone();
											String enniu_name = getPeople(phone_enniu);
											mobileInfo.setNickname(enniu_name);

											list_invite_s.add(mobileInfo);
										}

									}
									// Clearing the cache makes the next visit fetch the list
									// again.
									reset();
									showInvited();
								}
								else {
									if(responseInfo.result.equals("failtrue")){
										ToastUtil.showToast(AddFriendsActivity.this, getString(R.string.network_error));
									}
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed details request still counts down invitesDue, so the
								// remark screen can open for the unregistered answer.
								showInvited();
							}
						});
						// Runs as soon as the details request is sent, without waiting for its
						// answer.
						refreshMembers();
					}
					if(status2=="0"){
						ToastUtil.showToast(AddFriendsActivity.this, "邀请失败");
					}
					if(status3=="4"){
						// findViewById returns the first radBtn in the layout, so only one row's
						// checkbox is unticked.
						CheckBox check = (CheckBox) findViewById(R.id.radBtn);
						check.setChecked(false);
					}
				}
				// The unregistered invite waits for this status, whatever the registered reply
				// held.
				if(status == 0){
					HttpUtilsRequest.getJsonStringMethod(params_un, unRegistUrl,new HttpUtilsRequestCallback() {
						
						@Override
						public void httpUtilsRequestCallback(int status, String result) {
							if(!TextUtils.isEmpty(result))
							{
								list_invite =  new ArrayList<MobileInfo>();
								list_invite = JSON.parseArray(
										result, MobileInfo.class);
								String name = null;
								List<String> names = new ArrayList<String>();
								String phone = null;
								String status1 = null;
								String status2 = null ;
								String status3 = null;
								for(int j = 0 ;j < list_invite.size();j++){
								// Each successful unregistered number gets the name saved for it
								// on this phone, and is added to the shared list_invite_s.
								if((list_invite.get(j).getSuccess()).equals("1")){
									status1 = "1";
									MobileInfo mobile =new MobileInfo();
									mobile =list_invite.get(j);
									phone = list_invite.get(j).getPhone();
									name = getPeople(phone);
									mobile.setNickname(name);
									list_invite_s.add(mobile);
								}else if((list_invite.get(j).getFail()).equals("0")){
									status2 = "0";
								}else if((list_invite.get(j).getIsExist()).equals("4")){
									status3 = "4";
								}
							}
							if(status1=="1"){
								ToastUtil.showToast(AddFriendsActivity.this, "邀请成功");
								reset();
							}
							if(status2=="0"){
								ToastUtil.showToast(AddFriendsActivity.this, "邀请失败");
							}
							if(status3=="4"){
								CheckBox check = (CheckBox) findViewById(R.id.radBtn);
								check.setChecked(false);
							}
							// Called for every non-empty reply; with no registered success
							// invitesDue was not set to 2, so this single call is enough to open
							// the screen when anything was gathered.
							showInvited();
						}
					}});
			}
		}});
}
	/**
	 * Registered invites only: the same reply handling as getInviteMethod, but invitesDue is left
	 * alone, so the first showInvited call after the details reply opens the screen.
	 */
	private void getInviteMethod_re(RequestParams params_re, String registUrl) {
		HttpUtilsRequest.getJsonStringMethod(params_re, registUrl,new HttpUtilsRequestCallback() {
			
			@Override
			public void httpUtilsRequestCallback(int status, String result) {
				if(!TextUtils.isEmpty(result))
				{
					// list_invite_s starts empty here, so only this reply's temporary users reach
					// the remark screen.
					list_invite_s = new ArrayList<MobileInfo>();
					list_invite = new ArrayList<MobileInfo>();
					list_invite = JSON.parseArray(result, MobileInfo.class);
					String id = null;
					List<String> ids = new ArrayList<String>();
					String status1 = null;
					String status2 = null ;
					String status3 = null;
					String id_ = null;
					String invite_id = null;
					for(int k = 0 ;k < list_invite.size();k++){
						if((list_invite.get(k).getSuccess()).equals("1")){
							status1 = "1";
							id = list_invite.get(k).getUserId();
							ids.add(id);
						}else if((list_invite.get(k).getFail()).equals("0")){
							status2 = "0";
						}else if((list_invite.get(k).getIsExist()).equals("4")){
							status3 = "4";
						}
					}
					// As in getInviteMethod, == works because status1 holds only null or the
					// literal "1".
					if(status1=="1"){
						ToastUtil.showToast(AddFriendsActivity.this, "邀请成功");

						if(ids.size()>0){
							if(ids.size()==1){
								for(int i = 0;i<ids.size();i++){
									id_ = id_+ids.get(i); 
									invite_id = id_.substring(4);
								}
							}else{
								for(int i = 0;i<ids.size();i++){
									if(i==ids.size()-1){
										invite_id = invite_id+ids.get(i);
									}else{
										id_ = id_+ids.get(i)+",";
										invite_id = id_.substring(4);
									}
								}	
							}
						}
						httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userID", invite_id);
						// The details request must succeed for the remark screen to open; its
						// onFailure does nothing.
						httpUtils.send(HttpMethod.POST, str_host, params,
								new RequestCallBack<String>() {
							@Override
							public void onStart() {							
							}

							@Override
							public void onLoading(long total, long current,	boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								Log.i("invite_info_message",responseInfo.result.toString());
								if(!TextUtils.isEmpty(responseInfo.result))
								{	
									List<MobileInfo> list_invite_new = JSON.parseArray(
											responseInfo.result, MobileInfo.class);

									for(int jj = 0;jj < list_invite_new.size();jj++){
										if(list_invite_new.get(jj).getIstemp().equals("T")){

											MobileInfo mobileInfo =new MobileInfo();
											mobileInfo = list_invite_new.get(jj);
											String phone_enniu = mobileInfo.getPhone();
											String enniu_name = getPeople(phone_enniu);
											mobileInfo.setNickname(enniu_name);

											list_invite_s.add(mobileInfo);
										}
									}
									reset();
									showInvited();
								}
								else {
									if(responseInfo.result.equals("failtrue")){
										ToastUtil.showToast(AddFriendsActivity.this, getString(R.string.network_error));
									}
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});
						refreshMembers();
					}
					if(status2=="0"){
						ToastUtil.showToast(AddFriendsActivity.this, "邀请失败");
					}
					// Unlike getInviteMethod, an existing invite here also shows the
					// cannot-invite-again toast.
					if(status3=="4"){
						ToastUtil.showToast(AddFriendsActivity.this, "不能重复邀请");
						CheckBox check = (CheckBox) findViewById(R.id.radBtn);
						check.setChecked(false);
					}
				}
			}});
		
	}
	/**
	 * Unregistered invites only: on success each number gets its phone-book name and the remark
	 * screen opens at once.
	 */
	private void getInviteMethod_un(RequestParams params_un, String unRegistUrl) {
		HttpUtilsRequest.getJsonStringMethod(params_un, unRegistUrl,new HttpUtilsRequestCallback() {
			
			@Override
			public void httpUtilsRequestCallback(int status, String result) {
				if(!TextUtils.isEmpty(result))
				{
					list_invite_s = new ArrayList<MobileInfo>();
					list_invite = new ArrayList<MobileInfo>();
					list_invite = JSON.parseArray(result, MobileInfo.class);
					String name = null;
					List<String> names = new ArrayList<>();
					String phone = null;
					String status1 = null;
					String status2 = null ;
					String status3 = null;
					for(int j = 0 ;j < list_invite.size();j++){
							if((list_invite.get(j).getSuccess()).equals("1")){
								status1 = "1";
								MobileInfo mobile =new MobileInfo();
								mobile =list_invite.get(j);
								phone = list_invite.get(j).getPhone();
								name = getPeople(phone);
								mobile.setNickname(name);
								list_invite_s.add(mobile);
							}else if((list_invite.get(j).getFail()).equals("0")){
								status2 = "0";
							}else if((list_invite.get(j).getIsExist()).equals("4")){
								status3 = "4";
							}
						}
						// One successful item is enough to clear the cache, open the remark screen
						// and reload the families, even when other items failed.
						if(status1=="1"){
							ToastUtil.showToast(AddFriendsActivity.this, "邀请成功");
							reset();
							showInvited();
							refreshMembers();
						}
						if(status2=="0"){
							ToastUtil.showToast(AddFriendsActivity.this, "邀请失败");
						}
						if(status3=="4"){
							ToastUtil.showToast(AddFriendsActivity.this, "不能重复邀请");
							CheckBox check = (CheckBox) findViewById(R.id.radBtn);
							check.setChecked(false);
						}
					}}});
			}

	/**
	 * Has an empty body; calling it sends nothing.
	 */
	public void getJsonStringMethodDetail(RequestParams params,String str_url){
	}

	/**
	 * Collects the rows whose value in the adapter's selection map is true, in the map's iteration
	 * order.
	 */
	public List<MobileInfo> getSelectedList() {
		Map<MobileInfo, Boolean> map = adapter.getmSelectMap();
		List<MobileInfo> paths = new ArrayList<MobileInfo>();
		for (Map.Entry<MobileInfo, Boolean> entry : map.entrySet()) {
			if (entry.getValue()) {
				paths.add(entry.getKey());
			}
		}
		return paths;
	}
	/**
	 * Posts the contacts and turns the reply into the sorted, cached list shown by the main or
	 * search list view.
	 */
	public void getJsonStringMethod(RequestParams params,String uploadHost){	
		System.out.println("调用服务器请求");
		http.send(HttpMethod.POST,uploadHost , params, 
				new RequestCallBack<String>(){	
					@Override
					public void onStart() {	
						// isBack picks the toast text here and, below, which list view gets the
						// result and whether the input is cleared.
						if(!isBack){
							ToastUtil.showToast(AddFriendsActivity.this,
									"正在加载通讯录...");
						}else{
							ToastUtil.showToast(AddFriendsActivity.this,
									"正在搜索通讯录...");
						}
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(!TextUtils.isEmpty(responseInfo.result)){
							if(responseInfo.result!="[]"){
								list  = JSON.parseArray(responseInfo.result, MobileInfo.class);
								for(MobileInfo info:list){
									// A sort of "*", the marker getPhoneContacts sends for keys
									// without a letter, is shown under "#".
									if("*".equals(info.getSort())){
										info.setSort("#");
									}
								}
								// Despite its name this list gathers the entries with a non-zero
								// id.
								unRegistlist = new ArrayList<MobileInfo>();
								for(int i=0;i<list.size();i++){
									if(list.get(i).getId() != 0){
										unRegistlist.add(list.get(i));
									}
								}
								Comparator comp1 = new Mycomparator();
								// Ordering uses Mycomparator on the sort letter, so entries are
								// grouped by their sort value.
								Collections.sort(list, comp1);// 按字母表顺序排序
								
								adapter=new PhoneAdapter(AddFriendsActivity.this,list);
								// The cache write runs only outside search state; serialization
								// errors are printed and the list is still shown.
								if(!isSerach){
									SharedPreferences sp = mContext.getSharedPreferences("mylist",Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									try {
										String listStr = PhoneSaveUtil.SceneList2String(list);
										edit.putString("mylistStr",listStr);
										edit.commit();
									} catch (IOException e) {
										e.printStackTrace();
									} 
								}
								
								if(!isBack){
									mListView.setAdapter(adapter);
								}else{
									msListView.setAdapter(adapter);
									input_phone.setText("");
								}
							}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(AddFriendsActivity.this,getString(R.string.network_error));
					}
				});	
	}

	/**
	 * Fills in a nickname and sort letter for each contact in place, using the name saved on this
	 * phone for the contact's number.
	 */
	public static void getList(List<MobileInfo> list){
		for(int i=0;i<list.size();i++){
			String name=list.get(i).getNickname();
			String phoneNumber =  list.get(i).getPhone();
			String name1=getPeople(phoneNumber);       //获取联系人名字
			String contactSort = "";
			// Only an empty nickname is replaced: first by the phone-book name, else by the number
			// itself; only rows with a non-zero id or an existing nickname get zone false.
			if("".equals(name)){
				if(list.get(i).getId()== 0){
					if(!name1.equals("")){
						name = name1;
					}else{
						name = phoneNumber;
					}
					list.get(i).setNickname(name);
					contactSort = CnToSpell.getFullSpell(name).toUpperCase().substring(0,1);
				}else{
					list.get(i).setZone(false);
					if(!name1.equals("")){
						name = name1;
					}else{
						name = phoneNumber;
					}
					list.get(i).setNickname(name);
					contactSort = CnToSpell.getFullSpell(name).toUpperCase().substring(0,1);
				}
			}else{
				list.get(i).setZone(false);
				contactSort = CnToSpell.getFullSpell(name).toUpperCase().substring(0,1);
			}

			// If the spelling begins with a digit, as it may for a name that is a phone number,
			// the contact is filed under "#".
			if(contactSort.equals("0") || contactSort.equals("1") || contactSort.equals("2") || contactSort.equals("3") 
					|| contactSort.equals("4") || contactSort.equals("5") || contactSort.equals("6") || contactSort.equals("7") 
					|| contactSort.equals("8") || contactSort.equals("9") ){
				contactSort = "#";
			}
			list.get(i).setSort(contactSort);
		}
	}
	/**
	 * Returns name, number and first-letter maps for every contact whose display name contains
	 * contactName, using a LIKE pattern "%name%".
	 */
	public List<Map<String, String>> getPhoneByName(Context context,String contactName) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		ContentResolver cr = context.getContentResolver();

		// 第一步
		String[] projection = { Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.SORT_KEY_PRIMARY };

		String phoneBrand = Build.BRAND;

		// 第二步
		Cursor cursor;
		// As in getPhoneContacts, these brands get the extra phonebook_label_alt column, read
		// below at index 3.
		if("meizu".equalsIgnoreCase(phoneBrand) ||"lge".equalsIgnoreCase(phoneBrand) ){
			cursor = cr.query(Phone.CONTENT_URI, 
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,"phonebook_label_alt"},
					Phone.DISPLAY_NAME + " like ?",
					new String[]{"%" + contactName + "%"}, Phone.DISPLAY_NAME);
		}else{
			cursor = cr.query(Phone.CONTENT_URI, projection, Phone.DISPLAY_NAME
					+ " like ?", new String[]{"%" + contactName + "%"}, Phone.DISPLAY_NAME);
		}
		int i = 0;
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();

			// 第三步
			String name = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			String number = cursor
					.getString(cursor.getColumnIndex(Phone.NUMBER));

			String firstKey = cursor.getString(2);  //获取firstKey
			// An empty sort key becomes "#" here; a non-letter key is then replaced by the
			// alternate label when the fourth column exists, with "#" turned into "*".
			if(firstKey == null || "".equals(firstKey))firstKey = "#";
			else{
				firstKey = firstKey.trim().substring(0, 1).toUpperCase();
			}
			if((firstKey.charAt(0)<'A' || firstKey.charAt(0)>'Z') && cursor.getColumnCount()>=4){
				firstKey = cursor.getString(3);
				if("#".equals(firstKey)){
					firstKey = "*";
				}
			}
			firstKey = firstKey.toUpperCase();

			// 第四步，将查询到的结果放入到map中
			map.put("name", name);
			map.put("number",number);
			map.put("firstKey", firstKey);
			// i always equals the list's size, so add(i, map) appends in cursor order.
			list.add(i, map);
			System.out.println("11111111111============" + list.get(i).get("name"));
			i++;
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns the display name of the first contact whose number exactly equals mNumber, or ""
	 * when none is found or the query gives no cursor.
	 */
	public static String getPeople(String mNumber){
		String name = "";
		String[] projection = { Phone.DISPLAY_NAME };
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, projection, Phone.NUMBER + " = ?",
				new String[]{ String.valueOf(mNumber) }, null);
		if (cursor == null) {
			name = "";
		} else {
			int i = 0;
			// i is fixed at 0, so only the first matching row is read.
			if (i < cursor.getCount()) {
				cursor.moveToPosition(i);
				int nameFieldColumnIndex = cursor
						.getColumnIndex(Phone.DISPLAY_NAME);
				cursor.getColumnIndex(Phone.DISPLAY_NAME);
				name  = cursor.getString(nameFieldColumnIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * Moves getPhoneContacts off the main thread; the Boolean result is null and nothing reads it.
	 */
	public class PhoneTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			getPhoneContacts();
			return null;
		}
	}
	/**
	 * Each edit posts the trimmed text after 200 ms; the handler filters only if the text has not
	 * changed since.
	 */
	class mTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s) 
		{

			Message msg = new Message();
			msg.what = MSG_KEY;
			Bundle data = new Bundle();
			data.putString("value", input_phone.getText().toString().trim()); 
			msg.setData(data);
			handler.sendMessageDelayed(msg, 200); 
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	/**
	 * Blanks both cache keys, so the next open loads the contact list again instead of showing
	 * stale invite states.
	 */
	public void reset(){
		SharedPreferences sp = this.getSharedPreferences("mylist", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("mylistStr","");
		edit.putString("mylistEnn","");
		edit.commit();
	}

	/**
	 * 邀请成功后，把刚邀请的、需要填写名字的亲友（list_invite_s）交给编辑亲友昵称界面设置备注
	 */
	private void showInvited() {
		// The screen opens only once the countdown reaches zero and something was gathered; a copy
		// is passed so later changes to list_invite_s do not alter the intent.
		if (--invitesDue <= 0 && list_invite_s.size() > 0) {
			Intent intent = new Intent(this, AddFriendsShowActivity.class);
			intent.putExtra("list", new ArrayList<MobileInfo>(list_invite_s));
			startActivity(intent);
		}
	}

	/**
	 * Compares two MobileInfo rows by their sort strings with an English collator; the sort in
	 * getJsonStringMethod uses it.
	 */
	public class Mycomparator implements Comparator{
		 @Override
		 public int compare(Object o1, Object o2) {
		    MobileInfo m1 = new MobileInfo();
		    MobileInfo m2 = new MobileInfo();
		    m1 = (MobileInfo)o1;
		    m2 = (MobileInfo)o2;
		    Comparator cmp = Collator.getInstance(java.util.Locale.ENGLISH);
		    return cmp.compare(m1.getSort(), m2.getSort());
		}
		 
	}
	/**
	 * Reloads the user's families with isFilter "T" and, when the helper reports flag 1, stores
	 * them in setting and broadcasts a refresh.
	 */
	public void refreshMembers() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("isFilter", "T");
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		helper.findFamilyByUId(params, new HttpHelper.StateListener2() {
			@Override
			public void onResponse(int flag, String result) {
				// Flag 0 leaves the stored families unchanged.
				switch (flag) {
				case 0:

					break;
				case 1:
					Intent mRemindIntent = new Intent(
							"con.qinqingbao.FAMILYREMIND");
					setting.setFamilyInfos(JSONObject.parseArray(result,
							FamilyInfo.class));
					// The "addFriends" extra set to "invalidate" travels with the family
					// broadcast.
					mRemindIntent.putExtra("addFriends", "invalidate");
					sendBroadcast(mRemindIntent);
					break;
				}
			}
		});
	}
}
