/*
 * Wraps each server call in an asynchronous xUtils POST to a fixed endpoint and turns the
 * plain-text response body into a small integer state code. The code goes back through
 * StateListener, which takes only the code, or StateListener2, which takes the code plus text.
 * Each method builds its own HttpUtils, so no timeout or other setting carries over from one call
 * to the next. Several methods show a ProgressDialog from onStart and dismiss it in the callbacks.
 * doLogin also parses the returned login JSON, stores it in Setting and SharedPreferences, and
 * pre-caches the avatar through Universal Image Loader.
 */
package com.norvolor.qinqingbao.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;

/**
 * 主要用于aysnchHttp，(未经过密否)
 */
public class HttpHelper {
	// 服务器端根地址
	public final static String BASE_URL = Setting.BASE_URL;

	// 服务器openfire根地址
	public final static String BASE_URL_OPENFIRE = Setting.BASE_URL_OPENFIRE;

	// 图片下载的根地址
	public final static String BASE_DOWNLOAD_URL = Setting.BASE_DOWNLOAD_URL;

	//主要存用户ID和对应Chat
	public static final Map<String, Chat> chatManage= new HashMap<String,Chat>();
	//当前登录用户
	public static String name = null;
	/**
	 * Used as the owner of every ProgressDialog and by SharedPreferencesUtils in doLogin, so it
	 * must be a Context that can show dialogs, such as an Activity.
	 */
	private Context context;
	//存储设置信息及登录信息
	private Setting setting;

	/**
	 * Builds Setting from the same context; doLogin writes the parsed login record into this
	 * instance.
	 */
	public HttpHelper(Context context) {
		super();
		this.context = context;
		setting = new Setting(context);
	}

	/**
	 * 判断手机号码是否注册
	 * 
	 * @param params
	 * @param listener
	 */
	public void isRegisted(RequestParams params, final StateListener listener) {
		// No timeout is configured here, so the library default applies. State codes: 0 on
		// transport failure, and the bodies "1", "2" and "3" become the same numbers. Any other
		// body produces no callback at all.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, BASE_URL + "/users/isRegisted.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 0 is not one of the three bodies the success branch matches, so a caller
						// can tell a network failure apart from every server answer.
						listener.onResponse(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result.toString();
						if (result.equals("1")) { // 手机号码已经注册
							listener.onResponse(1);
						} else if (result.equals("2")) { // 手机号码没有注册，可以注册
							listener.onResponse(2);
						} else if (result.equals("3")) { // 没有发送成功
							listener.onResponse(3);
						}
					}
				});
	}

	/**
	 * 注册，
	 * 
	 * @param params
	 * @param listener
	 */
	public void doRegister(RequestParams params, final StateListener listener) {
		// Failure is reported as 4. On success the body itself is the state code, so the two paths
		// share one listener.
		HttpUtils http = new HttpUtils();
		// Timeout is in milliseconds, so this waits 10 seconds.
		http.configTimeout(10000);
		http.send(HttpMethod.POST, BASE_URL + "/users/addUsers.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Logs the exception under the tag "infog" before reporting; the message
						// text in arg1 is not passed on.
						Log.i("infog", "注册错误信息：" + arg0.toString());
						listener.onResponse(4);
					}

					// The body must be decimal integer text. For example, "2" gives onResponse(2),
					// while a non-numeric body makes Integer.valueOf throw NumberFormatException
					// inside this callback.
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 服务器返回的结果码直接交给回调
						listener.onResponse(Integer.valueOf(arg0.result));
					}
				});
	}

	/**
	 * 登陆
	 * 
	 * @param params
	 * @param listener
	 */
	public void doLogin(RequestParams params, final StateListener2 listener) {
		// On success the listener gets the raw JSON text, and the first LoginInfo in it is saved
		// to Setting and SharedPreferences. If the user was seen before, the avatar is re-cached
		// only when the photo changed. For a first login it is always cached.
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, BASE_URL + "/users/clientUserLogin.action",
				params, new RequestCallBack<String>() {

					// Transport failure gives state 0 with the library's error message text.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 数据连接错误
						listener.onResponse(0, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the exact bodies "4" and "5" count as rejections. Every other body
						// is treated as a successful login and is expected to be a JSON array of
						// LoginInfo.
						if (arg0.result.equals("4")) { // 登陆失败
							listener.onResponse(4, arg0.result);
						} else if (arg0.result.equals("5")) { // 不是登陆操作
							listener.onResponse(5, arg0.result);
						} else { // 成功登陆
							// The listener runs before anything is stored. Code it calls from
							// inside onResponse that reads Setting or SharedPreferences therefore
							// still sees the previous user's data.
							listener.onResponse(1, arg0.result);
							// 获取登陆信息，然后存储在本地
							List<LoginInfo> list = new ArrayList<LoginInfo>();
							// A parse error is only printed, so list stays the empty ArrayList and
							// the early return below skips all storage.
							try {
								list = JSON.parseArray(arg0.result,
										LoginInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Covers both an empty array "[]" and a null result from parseArray.
							// In either case the listener has already been told 1 but nothing is
							// persisted.
							if (list == null || list.isEmpty()) {
								return;
							}
							// Only the first element is used; any further records in the array are
							// ignored.
							LoginInfo loginInfo = list.get(0);// 服务器端返回的登录信息
							// 将登录信息放在全局设置文件中
							setting.setLoginInfo(loginInfo);
							// This local variable shadows the static name field, which is not
							// updated here. The phone number is the SharedPreferences key for this
							// user.
							String name = loginInfo.getPhone();// 登陆名称，也是存储的信息名称
							// If serialization throws, info stays null and that null is what
							// updateUserInfo or addLoginInfo receives.
							String info = null;
							try {
								info = JSON.toJSONString(loginInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 存储信息
							SharedPreferencesUtils spUtils = new SharedPreferencesUtils(
									context);
							// 如果以前登陆过
							if (spUtils.isLoginBefore(name)) {
								// 头像有变化时重新加载
								LoginInfo info2 = spUtils.getInfoByKey(name);
								// Compares the previously stored photo with the new one. A stored
								// photo that is null skips the reload, even when the server now
								// sends a photo.
								String photo = info2.getPhoto();
								if (photo != null
										&& !(photo.equals(loginInfo.getPhoto()))) {
									// The photo name and the width are appended with "&", so
									// BASE_DOWNLOAD_URL is expected to end in a query parameter
									// that takes the photo name. For example, photo p and width
									// 200 give a URL ending in p&width=200&fileType=image.
									String photoUrl = Setting.BASE_DOWNLOAD_URL
											+ loginInfo.getPhoto()
											+ "&width=" + Setting.family_value_b
											+ "&fileType=image";

									// Memory and disk caching let a later display of the same URL
									// come from cache. considerExifParams makes the loader respect
									// EXIF orientation when decoding.
									DisplayImageOptions options = new DisplayImageOptions.Builder()
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.considerExifParams(true).build();
									// A null listener means the image is only fetched into the
									// caches and not shown. ImageLoader must already be
									// initialised with a configuration, or getInstance().loadImage
									// throws.
									com.nostra13.universalimageloader.core.ImageLoader
											.getInstance().loadImage(
													photoUrl, options, null);
									
								}
								// The stored record is refreshed first and then this phone is
								// marked as the last user, so both entries hold the same JSON.
								spUtils.updateUserInfo(name, info); // 将json数据存进去
								spUtils.signLastUser(name, info); // 标记登陆

							} else {

								// 第一次登陆，则添加该用户
								spUtils.addLoginInfo(name, info);
								// A first login adds the record before marking it as the last
								// user, then always caches the avatar, unlike the returning-user
								// branch.
								spUtils.signLastUser(name, info);

								// 获取头像的网址：
								String photoUrl = Setting.BASE_DOWNLOAD_URL
										+ loginInfo.getPhoto()
										+ "&width="
										+ Setting.family_value_b
										+ "&fileType=image";
								// 设置图片的属性
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true).cacheOnDisk(true)
										.considerExifParams(true).build();
								// 下载登陆头像
								com.nostra13.universalimageloader.core.ImageLoader
										.getInstance().loadImage(photoUrl,
												options, null);
							}
						}
					}
				});

	}

	/**
	 * 创建家庭
	 * 
	 * @param params
	 * @param listener
	 */
	public void addFamily(RequestParams params, final StateListener listener) {
		// 0 is reported on transport failure. On success the integer body is passed through
		// unchanged.
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/createFamily.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Integer.valueOf requires numeric text; for example "7" gives
						// onResponse(7), and a non-numeric body throws NumberFormatException.
						listener.onResponse(Integer.valueOf(arg0.result));
					}
				});
	}
	
	
	/**
	 * 上传图片
	 * 
	 * @param params
	 * @param listener
	 */
	public void uploadFile(RequestParams params, final StateListener2 listener) {
		// The dialog is only created here; it is shown in onStart once the request begins.
		final ProgressDialog dialog = new ProgressDialog(context,
				R.style.new_circle_progress);
		dialog.setIndeterminate(false);
		// With cancelling and outside-touch both off, the user cannot close the dialog; only the
		// success or failure callback dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils http = new HttpUtils();
		// A 60-second timeout, six times the 10 seconds used elsewhere, to allow for large
		// uploads.
		http.configTimeout(60000);// 设置连接延迟时间
		http.send(HttpMethod.POST, BASE_URL + "/UploadServlet", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						// The layout is set after show() because ProgressDialog builds its default
						// view when it is first shown. Setting content earlier would be replaced.
						dialog.setContentView(R.layout.progress_dialog);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The listener runs before dismiss, so it sees the dialog still open.
						// Failure gives 0 plus the exception text, and success gives 1 plus the
						// raw body.
						listener.onResponse(0, arg0.toString());
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						listener.onResponse(1, arg0.result);
						dialog.dismiss();
					}
				});
	}

	/**
	 * 查询家庭所有用户（含邀请）
	 * 
	 * @param params
	 * @param listener
	 */
	public void findFamilyByUId(RequestParams params, final StateListener2 listener) {
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Goes to the openfire server base, not BASE_URL. Any success body is reported as 1 with
		// its text, and failure as 0.
		http.send(HttpMethod.POST, BASE_URL_OPENFIRE + "/plugins/chatlogs/familyalluserwithinvite",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0, arg0.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						listener.onResponse(1, arg0.result);
					}
				});
	}
	
	
	/**
	 * 根据FamilyId找到该家庭所有用户
	 * 
	 * @param params
	 * @param listener
	 */
	public void findMemberByFamilyId(RequestParams params, final StateListener2 listener) {
		// Same dialog setup as uploadFile, but with a different layout and a different code
		// mapping.
		final ProgressDialog dialog = new ProgressDialog(context,
				R.style.new_circle_progress);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, BASE_URL + "/userOfFamilyAction/findFamilyMemberByFID.action", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						// Uses progress_dialog_get instead of progress_dialog, so this call shows
						// its own loading view.
						dialog.setContentView(R.layout.progress_dialog_get);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Transport failure here is 2, not 0, because 0 is taken by the server's
						// "0" answer below.
						listener.onResponse(2, arg0.toString());
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result.toString();
						// The exact body "0" maps to 0; any other body, including an empty one, is
						// treated as data and reported as 1.
						if (result.equals("0")) { // 请求页面来的结果
							listener.onResponse(0, result);
						} else { // 成功得到结果
							listener.onResponse(1, result);
						}
						dialog.dismiss();
					}
					@Override
					public void onCancelled() {
						// Cancellation is only logged under "infog"; no listener call is made.
						super.onCancelled();
						Log.i("infog", "onCancelled");
					}
					
				});
	}
	
	/**
	 * 上传用户的头像和昵称信息
	 * 
	 * @param params
	 * @param listener
	 */
	public void uploadUserPhotoAndName(RequestParams params, final StateListener listener) {
		// Failure gives 0, "1" gives 1 and the body "failture" gives 2. Any other body calls no
		// listener but still dismisses the dialog.
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);  
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);  
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, BASE_URL + "/users/editUserByUserID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0);
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { // 成功
							listener.onResponse(1);
						} else if (arg0.result.equals("failture")) { // 失败
							listener.onResponse(2);
						}
						dialog.dismiss();
					}
				});
	}
			
	
	/**
	 * 修改住户备注名称
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateMemberRemarkName(RequestParams params, final StateListener listener) {
		
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);  
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Failure gives 2, "1" gives 1 and "0" gives 0. Other bodies reach no listener, though the
		// dialog is still dismissed.
		http.send(HttpMethod.POST, BASE_URL + "/userOfFamilyAction/updateUsersNickName.action", params,
				new RequestCallBack<String>() {
				    @Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Logs the raw body under the tag "infos" before mapping it.
						Log.i("infos", "updateRemark:" + arg0.result);
						if (arg0.result.equals("1")) { // 修改成功
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { // 修改失败
							listener.onResponse(0);
						}
						dialog.dismiss();
					}
				});
	}
	
	
	/**
	 * 设置好友备注名称
	 * 
	 * @param params
	 * @param listener
	 */
	public void setFriendRemarkName(RequestParams params, final StateListener listener) {
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Same code mapping as updateMemberRemarkName, sent to a different endpoint.
		http.send(HttpMethod.POST, BASE_URL + "/photo/insertUsersNickName.action", params,
				new RequestCallBack<String>() {
				 @Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					    dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { // 修改成功
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { // 修改失败
							listener.onResponse(0);
						}
					    dialog.dismiss();
					}
				});
	}
	

	/**
	 * 修改家庭图片
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateFamilyPicture(RequestParams params, final StateListener listener) {
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress); 
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);  
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Same mapping: failure 2, "1" is 1 and "0" is 0, with the dialog dismissed after the
		// listener in both callbacks.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/updateFamilyPicByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { // 修改成功
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { // 修改失败
							listener.onResponse(0);
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 查询家庭基本信息
	 * 
	 * @param params
	 * @param listener
	 */
	public void findFamilyInfoByFID(RequestParams params, final StateListener2 listener) {
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Same mapping as findMemberByFamilyId (failure 2, "0" is 0, anything else 1) but without
		// a dialog.
		http.send(HttpMethod.POST, BASE_URL + "/userOfFamilyAction/findFamilyMegByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2, arg0.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result.toString();
						if (result.equals("0")) { // 请求页面来的结果
							listener.onResponse(0, arg0.result);
						} else { // 成功得到结果
							listener.onResponse(1, arg0.result);
						}
					}
					
				});
	}
	
	
	/**
	 * 修改家庭的名称
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateFamilyName(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// No timeout is set, unlike the dialog-backed calls. Failure gives 2, "1" gives 1 and "0"
		// gives 0; other bodies give no callback.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/updateFamilyNameByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { // 更新成功
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { // 更新失败
							listener.onResponse(0);
						} 
					}
				});
	}
	
	
	/**
	 * 修改家庭介绍
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateFamilyDesc(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// Same mapping and default timeout as updateFamilyName, sent to the description endpoint.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/updateFamilyDescByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { 
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { 
							listener.onResponse(0);
						} 
					}
				});
	}
	
	
	/**
	 * 转让管理员
	 * 
	 * @param params
	 * @param listener
	 */
	public void changeMaster(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// Failure gives 2, "1" gives 1 and "0" gives 0; any other body leaves the listener
		// uncalled.
		http.send(HttpMethod.POST, BASE_URL + "/userOfFamilyAction/changeMaster.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result.equals("1")) { 
							listener.onResponse(1);
						} else if (result.equals("0")) { 
							listener.onResponse(0);
						}
					}
				});
	}
	
	/**
	 * 退出此家庭的请求
	 * 
	 * @param params
	 * @param listener
	 */
	public void exitFamily(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// Same three-way mapping as changeMaster, using the member-deletion endpoint.
		http.send(HttpMethod.POST, BASE_URL + "/userOfFamilyAction/delFamilyMember.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result.equals("1")) { // 成功
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) { // 失败
							listener.onResponse(0);
						} 
					}
				});
	}
	

	/**
	 * 根据家庭ID查询出家庭地址
	 * 
	 * @param params
	 * @param listener
	 */
	public void findFamilyAddressByFID(RequestParams params,final StateListener2 listener) {
		HttpUtils http = new HttpUtils();
		// The test is written as "not 0", but the outcome matches the other lookups: "0" gives 0,
		// any other body gives 1 with its text, and transport failure gives 2.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/findFamilyAddressByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2,arg0.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						String result = arg0.result;
						if (!result.equals("0")) {					
							listener.onResponse(1,result);
						} else {
							listener.onResponse(0, result);
						}
					}
				});
	}
	
	
	/**
	 * 该家庭增加地址
	 * 
	 * @param params
	 * @param listener
	 */
	public void addFamilyAddress(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// Failure gives 2, "1" gives 1 and "0" gives 0; the same scheme is used by the delete and
		// update address calls below.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/addFamilyAddress.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) {			
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) {
							listener.onResponse(0);
						}
					}
				});
	}
	
	
	/**
	 * 该家庭删除地址
	 * 
	 * @param params
	 * @param listener
	 */
	public void delFamilyAddressByFID(RequestParams params,final StateListener listener) {
		HttpUtils http = new HttpUtils();
		// Failure gives 2, "1" gives 1 and "0" gives 0.
		http.send(HttpMethod.POST, BASE_URL + "/familyAction/delFamilyAddressByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) {		
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) {
							listener.onResponse(0);
						}
					}
				});
	}
	
	/**
	 * 该家庭修改地址
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateFamilyAddressByFID(RequestParams params,final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		// Failure gives 2, "1" gives 1 and "0" gives 0.
		httpUtils.send(HttpMethod.POST, BASE_URL + "/familyAction/updateFamilyAddressByFID.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) { 
							listener.onResponse(1);
						} else if (arg0.result.equals("0")) {
							listener.onResponse(0);
						}
					}
				});
	}

	/**
	 * 查看所有的强提醒内容
	 * 
	 * @param params
	 * @param listener
	 */
	public void selectRemind(RequestParams params, final StateListener2 listener){
		HttpUtils httpUtils = new HttpUtils();
		// Any success body, empty or not, is reported as 1 with its text; transport failure is 0.
		httpUtils.send(HttpMethod.POST, BASE_URL + "/remind/selectRemindUser.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0, arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						listener.onResponse(1, arg0.result);
					}
				});
	}
	
	
	/**
	 * 新增提醒
	 * 
	 * @param params
	 * @param listener
	 */
	public void addRemind(RequestParams params,final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		// Here "failture" maps to 0, not to 2 as in uploadUserPhotoAndName, and transport failure
		// is 2.
		httpUtils.send(HttpMethod.POST, BASE_URL + "/remind/remindUser.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) { //添加成功
							listener.onResponse(1);
						} else if (arg0.result.equals("failture")) { // 添加失败
							listener.onResponse(0);
						}
					}
				});
	}
	
	
	/**
	 * 查询所有好友
	 * @param params
	 * @param listener
	 */
	public void getUserAllFriends(RequestParams params,final StateListener2 listener) {
		HttpUtils http = new HttpUtils();
		// The URL ends in "?", but the POST parameters travel in the request body rather than
		// after it.
		http.send(HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getusersinfamily?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0, arg0.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						listener.onResponse(1, arg0.result);
					}
				});
	}
	
	
	
	/**
	 * 删除某个提醒
	 * 
	 * @param params
	 * @param listener
	 */
	public void delRemind(RequestParams params,final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		// Posts to the same remindUser.action endpoint as addRemind and updateRemindById, so the
		// params alone decide which operation the server performs.
		httpUtils.send(HttpMethod.POST, BASE_URL + "/remind/remindUser.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) { // 删除成功
							listener.onResponse(1);
						} else if (arg0.result.equals("failture")) { // 删除失败
							listener.onResponse(0);
						}
					}
				});
	}
	
	
	
	/**
	 * 根据提醒ID查询出该条提醒内容
	 * 
	 * @param params
	 * @param listener
	 */
	public void selectRemindById(RequestParams params,final StateListener2 listener) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, BASE_URL + "/remind/selectRemindUserOne.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2, arg0.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						// A null or empty body maps to 0, and any non-empty body to 1 with its
						// text. Transport failure gives 2.
						if (arg0.result != null && !(arg0.result.equals(""))) { //查询成功
							listener.onResponse(1, arg0.result);
						} else { // 查询失败
							listener.onResponse(0, arg0.result);
						}
					}
				});
	}
	
	
	/**
	 * 根据提醒ID更新该条提醒
	 * 
	 * @param params
	 * @param listener
	 */
	public void updateRemindById(RequestParams params,final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		// Same endpoint and code mapping as addRemind and delRemind.
		httpUtils.send(HttpMethod.POST, BASE_URL + "/remind/remindUser.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						if (arg0.result.equals("1")) { // 更新成功
							listener.onResponse(1);
						} else if (arg0.result.equals("failture")) { // 更新失败
							listener.onResponse(0);
						}
					}
				});
	}
	
	
	/**
	 * 添加收藏夹
	 * 
	 * @param params
	 * @param listener
	 */
	public void addUserFavorite(RequestParams params, final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, BASE_URL + "/userFavorite/addUserFavorite.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						// The body must be integer text or parseInt throws NumberFormatException.
						// A positive count, for example "3", gives 1; "0" gives 0; a negative
						// value calls no listener.
						int result = Integer.parseInt(arg0.result);
						if (result > 0) {
							listener.onResponse(1); // 添加成功
						} else if (result == 0) {
							listener.onResponse(0); // 添加失败
						} 
					}
				});
	}
	
	
	/**
	 * 删除收藏夹
	 * 
	 * @param params
	 * @param listener
	 */
	public void delUserFavorite(RequestParams params, final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, BASE_URL + "/userFavorite/delUserFavorite.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						// Same count-based mapping as addUserFavorite: positive gives 1, zero
						// gives 0 and negative gives no callback.
						int result = Integer.parseInt(arg0.result);
						if (result > 0) { 
							listener.onResponse(1); //删除成功
						} else if (result == 0) {
							listener.onResponse(0); // 删除失败
						} 
					}
				});
	}
	
	
	/**
	 * 删除地址簿或言简或车辆放进收藏夹的内容
	 * 
	 * @param params
	 * @param listener
	 */
	public void deleteUserFavorite(RequestParams params, final StateListener listener) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, BASE_URL + "/userFavorite/deleteUserFavorite.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) { 
						// Same count-based mapping, sent to the deleteUserFavorite endpoint.
						int result = Integer.parseInt(arg0.result);
						if (result > 0) { 
							listener.onResponse(1); // 删除成功
						} else if (result == 0) {
							listener.onResponse(0); // 删除失败
						}
					}
				});
	}
	
	
	/**
	 * 查询指定用户的收藏夹内容
	 * 
	 * @param params
	 * @param listener
	 */
	public void queryUserFavorite(RequestParams params,final StateListener2 listener) {
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);  
        dialog.setIndeterminate(false);
	    // Cancelable here, so Back can close the dialog while the request keeps running. The later
	    // dismiss in a callback is then a no-op on an already dismissed dialog.
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpMethod.POST, BASE_URL + "/userFavorite/queryUserFavorite.action", params,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
				dialog.setContentView(R.layout.progress_dialog);	
			}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0, arg0.toString());
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						listener.onResponse(1, arg0.result);
						dialog.dismiss();
					}
				});
	}
	
	
	/**
	 * 查询指定用户的用户设置的表
	 * 
	 * @param params
	 * @param listener
	 */
	public void getUserSetting(RequestParams params,final StateListener2 listener) {
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);  
        dialog.setIndeterminate(false);
	    // Cancelable like queryUserFavorite. Success gives 1 with the body and failure 0 with the
	    // exception text.
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpMethod.POST, BASE_URL + "/users/getUserSetting.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);	
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(0, arg0.toString());
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						listener.onResponse(1, arg0.result);
						dialog.dismiss();
					}
					@Override
					public void onCancelled() {
						super.onCancelled();
						// Dismisses the dialog if the request is cancelled, so the spinner does
						// not stay on screen.
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * 修改指定用户的用户设置的表
	 * 
	 * @param params
	 * @param listener
	 */
	public void setUserSetting(RequestParams params,final StateListener listener) {
		final ProgressDialog dialog=new ProgressDialog(context,R.style.new_circle_progress);  
        dialog.setIndeterminate(false);
	    // Failure gives 2. On success only an exact integer 1 gives 1, and any other integer gives
	    // 0.
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpMethod.POST, BASE_URL + "/users/setUserSetting.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setContentView(R.layout.progress_dialog);	
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listener.onResponse(2);
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 修改设置状态
						int result = Integer.parseInt(arg0.result);
						// For example, "1" gives 1, while "0" or "-1" both give 0. A non-numeric
						// body throws from parseInt before the dialog is dismissed.
						if (result == 1) {
							listener.onResponse(1);
						} else {
							listener.onResponse(0);
						}
						dialog.dismiss();
					}
					@Override
					public void onCancelled() {
						super.onCancelled();
						dialog.dismiss();
					}
				});
	}
	

	
	/*************************************************************************************/

	public interface StateListener {
		/**
		 * The meaning of state depends on which HttpHelper method delivered it; each method above
		 * uses its own mapping.
		 */
		public void onResponse(int state);
	}

	/**
	 * Like StateListener, but also carries the response body or error text. For most methods that
	 * is the raw server string.
	 */
	public interface StateListener2 {
		public void onResponse(int state, String message);
	}
}
