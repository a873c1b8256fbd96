/*
 * Collects free-text feedback and a category picked from a bottom popup, then posts both to the
 * feedback endpoint along with the user id, app version and device model. onCreate must call
 * initViews before initPopupWindow, because the popup wraps the view that initViews inflates. The
 * category being picked is held in type_feedback and copied to txt_feedback_type only on confirm.
 * Submission reads the TextView, not the field. Only a response body of exactly "success" counts
 * as success.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 问题反馈
 */
public class FeedBackActivity extends Activity {

	private EditText editText_feedback_content;
	private TextView txt_feedback_type;
	private View pwindowView;
	private ImageView imageView_feedbackpopup_function,imageView_feedbackpopup_view,
		imageView_feedbackpopup_operation,imageView_feedbackpopup_demand,imageView_feedbackpopup_other;
	private Setting setting;
	/**
	 * Pending category while the popup is open; its starting value matches the first option, so
	 * confirming without tapping a row keeps that category.
	 */
	private String type_feedback="功能意见";
	private PopupWindow pWindow;
	private InputMethodManager imm=null;
	/**
	 * One client is created in onCreate and reused for every submission.
	 */
	private HttpUtils http=null;
	private final  String url=Setting.BASE_URL+"/feedBack/add.action";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_feedback);
		setting=new Setting(this);
		// Must run before initPopupWindow, which needs pwindowView to be already inflated.
		initViews();
		http=new HttpUtils();
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		initPopupWindow();
	}
	/**
	 * 初始化界面
	 */
	private void initViews(){
		editText_feedback_content=(EditText) findViewById(R.id.editText_feedback_content);
		txt_feedback_type=(TextView) findViewById(R.id.txt_feedback_type);
		
		// Inflated here with no parent so the popup can own it; the five icons below live in this
		// view, not in the activity layout.
		pwindowView=getLayoutInflater().inflate(R.layout.layout_popupwindow_feedback, null);
		imageView_feedbackpopup_function=(ImageView) pwindowView.findViewById(R.id.imageView_feedbackpopup_function);
		imageView_feedbackpopup_view=(ImageView) pwindowView.findViewById(R.id.imageView_feedbackpopup_view);
		imageView_feedbackpopup_operation=(ImageView) pwindowView.findViewById(R.id.imageView_feedbackpopup_operation);
		imageView_feedbackpopup_demand=(ImageView) pwindowView.findViewById(R.id.imageView_feedbackpopup_demand);
		imageView_feedbackpopup_other=(ImageView) pwindowView.findViewById(R.id.imageView_feedbackpopup_other);
	}
	/**
	 * 初始化功能类型的弹窗
	 */
	private void initPopupWindow(){
		// Full width, height from content; showChoice anchors it to the bottom of the screen.
		pWindow = new PopupWindow(pwindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every way of closing the popup (cancel, confirm, back key) ends here, so the 0.7
				// dimming from showChoice is always undone.
				setBackgroundAlpha(1); // 弹出窗口消失时恢复透明度
			}
		});
		pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Focusable so the popup takes touches and the back key while shown.
		pWindow.setFocusable(true);
		pWindow.setAnimationStyle(R.style.main_menu_animstyle);
	}
	
	 /**
     * 点击事件
     * @param view
     */
	public void clickButton(View view){
		// Handles clicks on both the activity layout and the popup rows, matched by view id;
		// unknown ids do nothing.
		switch (view.getId()) {
		case R.id.txt_feedback_submit:
			commitFeedback();// 提交反馈信息到服务器
			break;
		case R.id.layout_feedback_typechoice: // 选择反馈信息类型
			showChoice();
			break;
		case R.id.img_feedback_back:
			finish();
			break;
		case R.id.txt_feedbackpopup_cancel: // 取消反馈信息类型的选择
			pWindow.dismiss();
			break;
		case R.id.txt_feedbackpopup_sure: // 确定选择反馈信息
			pWindow.dismiss();
			// Only confirm publishes the pending choice; cancel leaves the previously shown
			// category in place.
			txt_feedback_type.setText(type_feedback);
			break;
		case R.id.layout_feedbackpopup_function: // 功能意见
			// Clears all five check marks first, so exactly one row shows as checked after each
			// tap.
			initSelectPicture();
            imageView_feedbackpopup_function.setImageResource(R.drawable.img_lookable_checked);
            type_feedback="功能意见";
			break;
		case R.id.layout_feedbackpopup_view: // 界面意见
			initSelectPicture();
            imageView_feedbackpopup_view.setImageResource(R.drawable.img_lookable_checked);
            type_feedback="界面意见";
			break;
		case R.id.layout_feedbackpopup_operation: // 操作意见
			initSelectPicture();
			imageView_feedbackpopup_operation.setImageResource(R.drawable.img_lookable_checked);
			type_feedback="操作意见";
			break;
		case R.id.layout_feedbackpopup_demand: // 新的需求
			initSelectPicture();
			imageView_feedbackpopup_demand.setImageResource(R.drawable.img_lookable_checked);
			type_feedback="新的需求";
			break;
		case R.id.layout_feedbackpopup_other: // 其它
			initSelectPicture();
			imageView_feedbackpopup_other.setImageResource(R.drawable.img_lookable_checked);
			type_feedback="其它";
			break;
		default:
			break;
		}
	}
	 /**
     * 初始化选中的图片
     */
    private void initSelectPicture(){
        // Puts all five icons back to the unchecked image; the caller then checks one.
        imageView_feedbackpopup_other.setImageResource(R.drawable.img_lookable_normal);
		imageView_feedbackpopup_demand.setImageResource(R.drawable.img_lookable_normal);
		imageView_feedbackpopup_function.setImageResource(R.drawable.img_lookable_normal);
		imageView_feedbackpopup_operation.setImageResource(R.drawable.img_lookable_normal);
		imageView_feedbackpopup_view.setImageResource(R.drawable.img_lookable_normal);
    }
	/**
	 * 显示选择反馈类型弹出窗
	 */
	private void showChoice(){
		// Dims the whole activity window to 70% before showing; the dismiss listener restores 1.
		setBackgroundAlpha(0.7f);
		pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 提交反馈信息
	 */
	private void commitFeedback(){
		String content=editText_feedback_content.getText().toString();
		// isEmpty is true only for null or ""; whitespace-only text passes and is sent.
		if(TextUtils.isEmpty(content)){
			ToastUtil.showToast(this, "输入内容后提交");
		}else{
			RequestParams params=new RequestParams();
			params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
			params.addBodyParameter("feedBackDetail", content);
			// Sends the category text currently displayed, which changes only when the popup is
			// confirmed.
			params.addBodyParameter("feedBackType", txt_feedback_type.getText().toString());
			PackageManager manager = this.getPackageManager();  
			PackageInfo info = null;
			try {
				// Flags 0 requests basic package info; only versionName is used.
				info = manager.getPackageInfo(this.getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}  
			String versionName = info.versionName;  
			params.addBodyParameter("clientVersion", versionName);
			// No space separates "Android" from the release, so model ABC on release N yields "ABC
			// AndroidN".
			params.addBodyParameter("mobileType", Build.MODEL+" Android"+Build.VERSION.RELEASE);
			feebackCommit(params, url);
		}
	}
	/**
	 * 发送反馈信息到服务器
	 * @param params
	 * @param url
	 */
	private void feebackCommit(RequestParams params,String url){
		// Sent asynchronously; the start and progress callbacks do nothing.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any other body, even on an HTTP success, is reported as a failure and the text
				// is kept for another try.
				if("success".equals(responseInfo.result)){
					editText_feedback_content.setText("");
					// Hides the keyboard only after a successful send, while the cleared field
					// still has a window token.
					imm.hideSoftInputFromWindow(editText_feedback_content.getWindowToken(), 0);
					ToastUtil.showToast(FeedBackActivity.this, "反馈成功~");
				}else{
					ToastUtil.showToast(FeedBackActivity.this, "反馈失败~");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(FeedBackActivity.this, "反馈失败~");
			}
		});
	}
	/**
     * Pop弹出窗口-设置屏幕背景透明度
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
           // Changes the alpha of the whole activity window (1 is opaque), which dims everything
           // behind the popup.
           WindowManager.LayoutParams lp = getWindow().getAttributes();  
           lp.alpha = bgAlpha; // 1.0 完全不透明，0.0 完全透明
           getWindow().setAttributes(lp);
    }
}
