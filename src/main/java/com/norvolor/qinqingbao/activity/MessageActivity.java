/*
 * Loads the signed-in user's news messages with one POST when the screen is created and shows them
 * in a list. Both the back image and the back key reset HomeFragment.messageCount to zero before
 * finishing.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.MessageItemAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.NewsMessage;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.HomeFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息列表界面
 */
public class MessageActivity extends Activity {

    private ImageView imgView_homeBack;
    private ListView listView_message;
    private MessageItemAdapter adapter;
    private List<NewsMessage> list;
    private Context context;
    private Setting setting;
    /**
     * The URL already ends in "?", and userId is added as a query parameter.
     */
    private String requestUrl = Setting.BASE_URL + "/information/selectUserNewsInUserId.action?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_message);
        MyApplication.getApplication().addActivity(MessageActivity.this);
        
        // initView runs first so the list view and the empty list exist before the request
        // callback can use them.
        initView();
        initData();

    }

    private void initData() {

        // Setting is created here because the request needs the logged-in user's id.
        setting = new Setting(this);
        //设置请求参数
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", setting.getLoginInfo().getId() + "");
        http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is parsed only if it is none of the empty forms checked here: null,
                // "[null]", "", [""] or a quoted empty string; otherwise no adapter is set and the
                // list stays blank.
                if (responseInfo.result != null && !responseInfo.result.equals("[null]") && !"".equals(responseInfo.result) && !"[\"\"]".equals(responseInfo.result) && !"\"\"".equals(responseInfo.result)) {
                    // Each successful response replaces the list and builds a new adapter around
                    // it.
                    list = JSON.parseArray(responseInfo.result, NewsMessage.class);
                    adapter = new MessageItemAdapter(list, MessageActivity.this);
                    listView_message.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {}
        });

    }

    private void initView() {

        list = new ArrayList<NewsMessage>();
        imgView_homeBack = (ImageView) findViewById(R.id.imgView_homeBack);
        imgView_homeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.messageCount = 0;// 清零消息计数，隐藏小红点
                finish();
            }
        });
        listView_message = (ListView) findViewById(R.id.listView_message);

    }

    @Override
    public void onBackPressed() {
        // Does the same reset as the back image and finishes directly instead of calling super.
        HomeFragment.messageCount = 0;
        finish();
    }
}
