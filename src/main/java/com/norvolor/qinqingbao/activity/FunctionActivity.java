/*
 * Shows a help page in a WebView with JavaScript on and caching off, loading /about/index.html
 * under the parent path of BASE_URL. Clicked links load in the same WebView, and the back button
 * finishes the activity.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;

public class FunctionActivity extends Activity {

	private WebView help_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_function);
		help_webview = (WebView) findViewById(R.id.help_webview);
		help_webview.getSettings().setJavaScriptEnabled(true);  
	        
		//设置 缓存模式  
		help_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Cuts BASE_URL at its last slash, e.g. x/y/app becomes x/y, before /about/index.html is
		// appended.
		help_webview.loadUrl(Setting.BASE_URL.substring(0, Setting.BASE_URL.lastIndexOf("/")) + "/about/index.html");
		help_webview.setWebViewClient(new HelloWebViewClient());
		
	}
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView.
			view.loadUrl(url);

			return true;
		}
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.img_help_back:
			finish();
			break;

		default:
			break;
		}
	}
}
