/*
 * Shows one user's profile within a family and lets the viewer invite that user to it. onCreate
 * reads the userID and familyID extras, binds the views, builds the image options and posts to
 * queryUserByID. The response fills the text fields and header photo and inflates one rounded
 * thumbnail per picture into the container. clickButton handles going back and sends the invite
 * request, whose numeric reply decides the toast.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.PersonDetail;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PersonDetailActivity extends Activity {
	private HttpUtils httpUtils;
	private Context mContext;
	private TextView txt_persondetail_nickname,textView_persondetail_sent;
	private TextView txt_persondetail_phone;
	private TextView txt_persondetail_id;
	private TextView text_signature;
	private String userID;
	private String inviteURL;
	private String familyID;
	private Setting setting;
	private ImageView img_persondetail_header;
	private LinearLayout layout_persondetail_piccontailer;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	/**
	 * Image URLs are built as head + stored path + "&width=" + size + "&fileType=image".
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	private String tail = "&width=50&fileType=image";
	private String str_host=Setting.BASE_URL +"/users/queryUserByID.action";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondetail);
		MyApplication.getApplication().addActivity(this);// 添加到容器中等待finish
		setting = new Setting(this);
		this.mContext = this; // 创建上下文
		
		// 获取传来Intent对象
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		
		userID = bundle.getString("userID");
		// Both extras are expected, and familyID must not be null because toString is called on
		// it.
		familyID = bundle.getString("familyID").toString();
		// 初始化全部View控件
		initViews();
		
		// httpUtils must exist before getJsonStringMethod runs, since the request is sent through
		// it.
		httpUtils = new HttpUtils();
		// Options for the header photo: cached in memory and on disk, stretched exactly, decoded
		// as RGB_565.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userID", userID);
		params.addBodyParameter("familyID", familyID);
		getJsonStringMethod(params, str_host);
	
	}
	
	private void initViews() {
		textView_persondetail_sent=(TextView)findViewById(R.id.textView_persondetail_sent);
		img_persondetail_header=(ImageView)findViewById(R.id.img_persondetail_header);
		txt_persondetail_nickname=(TextView)findViewById(R.id.txt_persondetail_nickname);// 昵称
		txt_persondetail_phone=(TextView)findViewById(R.id.txt_persondetail_phone);// 电话
		txt_persondetail_id=(TextView)findViewById(R.id.txt_persondetail_id);	// id
		text_signature=(TextView)findViewById(R.id.text_signature);// 签名
		layout_persondetail_piccontailer=(LinearLayout)findViewById(R.id.layout_persondetail_piccontailer); // 图片容器
	}
	
	/**
	 * Posts params to str_url and acts only on success; a null or empty body is ignored.
	 */
	public void getJsonStringMethod(RequestParams params, String str_url) {
		httpUtils.send(HttpRequest.HttpMethod.POST, str_url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				
				if (result.result == null || result.result.equals("")) {
					return;
				}
				// Any exception, such as a missing field, stops filling the remaining
				// views; it is logged and a short message is shown.
				try {
					String json = result.result;
					PersonDetail personDetail = JSON.parseObject(json, PersonDetail.class);
					// The header photo is requested at the width held in Setting.person_value_m.
					imageLoader.displayImage(head + personDetail.getPhotoUrl() + "&width=" + Setting.person_value_m + "&fileType=image", img_persondetail_header, options);
					txt_persondetail_nickname.setText(personDetail.getNickName());
					// A withinFamily value of "0" shows the joined label, anything else shows the
					// invite label; this sets only the text.
					textView_persondetail_sent.setText(personDetail.getWithinFamily().equals("0")?"已加入":"发邀请");
					txt_persondetail_phone.setText(personDetail.getPhoneNum());
					// The id line is a fixed prefix plus the userID extra, not a field from the
					// response.
					txt_persondetail_id.setText("Norvolor_"+userID);
					text_signature.setText(personDetail.getSignature());
					
					List<String> picList = personDetail.getPics(); // 获取个人相关图片
					
					// One thumbnail per picture path, inflated without attaching and then appended
					// to the container at width 100. The shared options field is replaced with
					// rounded (radius 10) options on each pass.
					for (int j = 0; j < picList.size(); j++) {
						ImageView img_discovery_info = (ImageView) PersonDetailActivity.this.getLayoutInflater().inflate(R.layout.img_persondetail_historypic,layout_persondetail_piccontailer, false);
						options = new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true)
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.resetViewBeforeLoading(true)
								.displayer(new RoundedBitmapDisplayer(10))
								.build();
						
						imageLoader.displayImage(head + picList.get(j) + "&width="+ "100" + "&fileType=image", img_discovery_info, options);
						layout_persondetail_piccontailer.addView(img_discovery_info);
					}

				} catch (Exception e) {
					Log.e("PersonDetailActivity", "Failed to show person detail", e);
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}


			// A failed request leaves the views empty.
			@Override
			public void onFailure(HttpException error, String msg) {}
		});

	}
	/**
	 * 点击事件：返回或发送邀请
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.img_persondetail_back:
			finish();
			break;
		case R.id.textView_persondetail_sent:
			// The invite sends the target user, the family and the inviter's id and nickname from
			// the login info as query parameters.
			RequestParams params = new RequestParams();
			inviteURL = HttpHelper.BASE_URL + "/userFamilyInviteAction/userInvite.action";
			params.addQueryStringParameter("userId", userID);
			params.addQueryStringParameter("familyId", familyID);
			params.addQueryStringParameter("inviter", String.valueOf(setting.getLoginInfo().getId()));
			params.addQueryStringParameter("inviterName", setting.getLoginInfo().getNickName());
			HttpUtilsRequest.getJsonStringMethod(params, inviteURL,
					new HttpUtilsRequestCallback() {
						@Override
						public void httpUtilsRequestCallback(int flag, String result) {
							if(flag == 0){
								// The reply is read as an integer: 1 means the invite was sent and
								// 5 means it was already sent; other numbers show nothing, and a
								// non-numeric body makes parseInt throw.
								if(Integer.parseInt(result) == 1){
									Toast.makeText(mContext, "已发送邀请，请等待处理", Toast.LENGTH_SHORT).show();
								}else if(Integer.parseInt(result) == 5){
									Toast.makeText(mContext, "不能重复邀请该好友", Toast.LENGTH_SHORT).show();
								}
							}else{
								// Any nonzero flag is reported as a failed invite.
								Toast.makeText(mContext, "邀请失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		}
	}
}
