package com.norvolor.qinqingbao.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextPaint;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.ImagePagerActivity;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.ui.MeGallery;
import com.norvolor.qinqingbao.utils.MyListView;
import com.norvolor.qinqingbao.utils.SoundMeter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public abstract class AllFamilyUserAdapter extends MeBaseAdapter<AllFamilyUserFeed> {
	private SpannableStringBuilder stylesBuilder;

	private Setting setting;

	private String[] urls;

	private InputMethodManager imm = null;

	private Handler mHandler = new Handler();

	private SoundMeter mSensor;

	private BroadcastReceiver broadcastReceiver;

	private EditText editText_txtlayout;

	/**
	 * @return  计算时间.  
	 */
	private String getPublishTimes(String date_current, String date_publish) {
		String showTime = "";
		// 时间格式(yyyy-MM-dd HH:mm:ss)
		SimpleDateFormat formatter_all = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_ymd = new SimpleDateFormat(
				"yyyy-MM-dd");
		SimpleDateFormat formatter_hs = new SimpleDateFormat("HH:mm");
		int startDay = 0;
		int currentDay = 0;
		// Both days are Julian day numbers at the device's local offset, so a change of day
		// happens at local midnight. For example, 23:50 published and 00:10 current differ by -1
		// and show 昨天, though only twenty minutes apart.
		try {
			startDay = Time.getJulianDay(formatter_all.parse(date_publish)
					.getTime(), new Time().gmtoff);
			currentDay = Time.getJulianDay(formatter_all.parse(date_current)
					.getTime(), new Time().gmtoff);
		} catch (java.text.ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If either parse failed, the failed day stays 0 and the difference is taken against 0.
		// When both fail, it is 0, and the HH:mm branch then parses date_publish again and leaves
		// "".
		if (startDay - currentDay == 1) {
			showTime = "明天";
		} else if (startDay - currentDay == 0) {
			try {
				showTime = formatter_hs.format(formatter_all
						.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (startDay - currentDay == -1) {
			showTime = "昨天";
		} else if (startDay - currentDay == -2) {
			showTime = "前天";
		} else if (startDay - currentDay == -3) {
			showTime = "三天前";
		} else {
			try {
				showTime=formatter_ymd.format(formatter_all.parse(date_publish));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return showTime;
	}
	//赞或取消赞针对说说
	public void praise(String userId,String feedId,String attachId,String resType,String tag,String newUserId){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("tag", tag);
		params.addQueryStringParameter("newUserId", newUserId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, SomePraise, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
			
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		}
	/**
	 * Replaces the parsed URLSpans so that a tap reaches onClick with the href value ("d" or "x")
	 * instead of opening it as a link. Links are drawn in #83b6da with no underline.
	 */
	private class TextViewURLSpan extends ClickableSpan {

		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (clickString.equals("d")) {

			} else

			if (clickString.equals("x")) {

			}

		}

	}
	/**
	 * Shows "name:content" with name as a link whose href is 'x'. Both pieces are HTML-escaped, so
	 * markup typed by users shows as text.
	 */
	public void setLinkComment(String name, String content, TextView tv) {	
		String str= "<a style=\"text-decoration:none;\" href='x'> " + htmlText(name)
				+ "</a>:";

		tv.setText(Html.fromHtml(str + htmlText(content)));	
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		// The cast relies on setMovementMethod having been called first. With a LinkMovementMethod
		// set, the TextView holds its text as a Spannable.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		// All spans are dropped, and only the link ranges are added back with the custom span.
		// Their start and end are read from the TextView's own spannable, so the offsets match the
		// builder's copied text.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	/**
	 * Shows "name1回复name2:content". name1 links with href 'd' and name2 with href 'x', and
	 * TextViewURLSpan.onClick tells the two apart by those values.
	 */
	public void setLinkComment(String name1, String name2, String content,
			TextView tv) {			
		String str1 = "<a  style=\"text-decoration:none;}\" href='d'>" + htmlText(name1)
				+ "</a>";
		String str2 = "<a style=\"text-decoration:none;\" href='x'> " + htmlText(name2)
				+ "</a>:";
		tv.setText(Html.fromHtml(str1 + "回复" + str2 + htmlText(content)));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {

			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	private static String htmlText(String text) {
		// A null argument becomes the text "null" rather than an empty string.
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Each image is a square whose side comes from initWandH. The first column keeps a 10px left
	 * margin, the last a 10px right margin, and inner columns 10px on every side.
	 */
	public void createImage(int rows, int columns, int margin) {
		int width = initWandH(columns, margin);
		System.out.println(">>>>width"+width);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		for (int i = 0; i < rows; i++) {
			LinearLayout linearLayout = new LinearLayout(mcontext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			for (int j = 0; j < columns; j++) {
				params.setMargins(10, 10, 10, 10);
				if (j == 0) {
					params.setMargins(10, 10, 0, 0);
				} else if (j == columns - 1) {
					params.setMargins(0, 10, 10, 0);
				}
				ImageView iv = new ImageView(mcontext);
				iv.setImageResource(R.drawable.ic_launcher);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				linearLayout.addView(iv, params);
			}
		}
	}

	/**
	 * Width left for one column after columnNum + 1 margins. For example, a 1080px-wide screen
	 * with 3 columns and margin 10 gives (1080 - 40) / 3 = 346. mcontext must be an Activity, and
	 * columnNum 0 throws ArithmeticException.
	 */
	public int initWandH(int columnNum, int margin) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		int ivWidth = screenWidth - (columnNum + 1) * margin;
		return ivWidth / columnNum;
	}

	private void imageBrower(int position, String[] urls) {
		// ImagePagerActivity reads the extras "image_urls" and "image_index". position indexes
		// into urls.
		Intent intent = new Intent(mcontext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mcontext.startActivity(intent);
	}

	/**
	 * viewHolder
	 *
	 */
	public class ViewHolder {
		public TextView txt_delete;

		private TextView txt_juhui, txt_jinr, txt_timein;
		private TextView txt_content;
		private ImageView imgView_head_portrait;
		private ImageView img_zai;
		private ImageView imgView_zai;
		private ImageView imgView_plunuu;
		private ImageView img_plu;
		private MyListView listView_comment;
		private  ImageView  image_share;
		private  ImageView  imageView_share;
		private AutoWrapLinearLayout lnly_add;
		private AutoWrapLinearLayout layout_labels;
		private TextView txt_nickName;
		private TextView txt_timeOut;
		private TextView txt_one, txt_two;
		private LinearLayout rely_plun;
		private RelativeLayout relaly_plun;
		private RelativeLayout relaly_image, relaly;
		private Button btn_plun;
		private LinearLayout lnly_yuyin, lnly_photo, lnly_dibu, lnly_content;
		private ImageView imgViiew_photo;
		private MeGallery imgView_homePhoto;
		private RelativeLayout lily_fujian;
	
	}

	/**
	 * 添加评论的方法    
	 * 
	 * commentDetail 为回复评论的内容 commentedId 为回复用户的id newUserId1 为评论用户id newUserId2 为回复评论用户id
	 */
	public void addComment(String commentDetail,String commentedId,String feedId,String newUserId1,String newUserId2,String attachId,int number,String resType,final String  commentType) {
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();
		// commentDetail is the only body parameter; every other value goes in the query string.
		params.addQueryStringParameter("commentId", "1");	
		params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", "1");
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", "1");
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId","1");
		params.addQueryStringParameter("resourceType","0");
		params.addQueryStringParameter("resourceUrl","");
		params.addQueryStringParameter("voiceduration","0");
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {	
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			// Needs editText_txtlayout, pWindow and imm to be set before the request completes.
			// Clearing the text, closing the popup and hiding the keyboard happen only on success,
			// so after a failure the typed text stays.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {						
				editText_txtlayout.setText("");
				pWindow.dismiss();
				imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(),0);
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {				
			}
		});	
	}
	/**
	 * Starts recording to name, then polls the amplitude every 300 ms until stop().
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, 300);
	}
	private void stop() {
		// Both tasks are removed before the sensor stops, so no pending poll runs against a
		// stopped sensor.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	// 每 300 毫秒读取一次音量
	private Runnable mPollTask = new Runnable() {
		public void run() {
			mSensor.getAmplitude();
			// The poll reschedules itself, so it keeps running until stop() removes it.
			mHandler.postDelayed(mPollTask, 300);
		}
	};
	
	/**
	 * 添加普通用户的评论的方法   不带label的  不加@ 
	 * 
	 */
	public void addComment(String commentDetail,String feedId,String attachId,String resType,String newUserId1,String newUserId2) {
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();	
		params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", "0");
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("commentType", "1");
		params.addQueryStringParameter("deleteFlag", "1");
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId","1");
		params.addQueryStringParameter("resourceType","0");
		params.addQueryStringParameter("resourceUrl","");
		params.addQueryStringParameter("voiceduration","0");
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {	
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {				
			}
			@Override
			public void onFailure(HttpException error, String msg) {				
			}
		});
		}
	
	/**
	 * 添加的方法
	 * 
	 */
	public void addComment(String userId,String feedId, String commentedId, String attachId,String resType,
			final String addTime, final String commentType, final String deleteFlag,String resourceId,String resourceType,String resourceUrl,final String voiceduration,String commentDetail,String resourceFlag,String newUserId1,String newUserId2) {
		String uploadHost=Setting.BASE_URL + "/information/addUserComment.action";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("feedId", feedId);
		params.addQueryStringParameter("commentedId", commentedId);
		params.addQueryStringParameter("attachId", attachId);
		params.addQueryStringParameter("resType", resType);
		params.addQueryStringParameter("addTime", addTime);
		params.addQueryStringParameter("commentType", commentType);
		params.addQueryStringParameter("deleteFlag", deleteFlag);
		params.addBodyParameter("commentDetail", commentDetail);
		params.addQueryStringParameter("resourceId",resourceId);
		params.addQueryStringParameter("resourceType",resourceType);
		params.addQueryStringParameter("resourceUrl",resourceUrl);
		params.addQueryStringParameter("voiceduration",voiceduration);
		params.addQueryStringParameter("resourceFlag",resourceFlag);
		params.addQueryStringParameter("newUserId1",newUserId1);
		params.addQueryStringParameter("newUserId2",newUserId2);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	
			}
			@Override
			public void onStart() {			
			}
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				// Only the keyboard and the input text are reset here; pWindow stays open.
				imm.hideSoftInputFromWindow(editText_txtlayout.getWindowToken(),0);
				editText_txtlayout.setText("");
			}
			@Override
			public void onFailure(HttpException error, String msg) {			
			}
		});
		
		}
	
	/**
	 * 判断网络是否已连接
	 * 
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// ni is null when there is no active network. A network still connecting counts as
		// connected.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * Formats seconds as mm:ss. For example, 125 gives "02:05". Minutes are not capped, so 3725
	 * gives "62:05".
	 */
	public static String timeParse(int duration) {
		String time = "";
		long minute = duration / 60;
		long seconds = duration % 60;
		long second = Math.round((float) seconds);
		if (minute < 10) {
			time += "0";
		}
		time += minute + ":";
		if (second < 10) {
			time += "0";
		}
		time += second;
		return time;
	}

	
	/**
	 *编辑栏id的点击事件 
	 */
	public abstract void myClick(View v, int id);

	/**
	 *说说id的点击事件 
	 */
	public abstract void myOtherClick(View v, int id);

	/**
	 * Instance field, so Setting.BASE_URL is read when the adapter is constructed.
	 */
	private String SomePraise = Setting.BASE_URL+"/information/addOrRemoveFeedPraise.action";
    public   PopupWindow pWindow ;
	Context mcontext;

	public BroadcastReceiver getReceiver() {
		return broadcastReceiver;
	}

}
