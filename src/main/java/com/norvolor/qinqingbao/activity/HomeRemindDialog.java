/*
 * Shows a dialog-style screen that lists pending family invitations and offers shortcuts to add or
 * join a family. onCreate reads the invitation list from the launching intent, binds the views and
 * fills in the count and the first invite's text. A single click listener routes each button
 * either to another activity, after which the dialog closes, or to an accept or reject request.
 * Both requests post to the same action with a different status, then drop the answered invite
 * from the shared list and show the next one. Accepting also reloads the user's families into
 * Setting.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.Invite;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页提醒对话框（接收家庭邀请/加入家庭/添加家庭）
 */
public class HomeRemindDialog extends Activity {

	private TextView tv_invite;
	private RelativeLayout rlyt_add;
	private RelativeLayout rlyt_join;
	private TextView tv_invite_remind;
	private TextView btn_more;
	private LinearLayout llyt_receive;
	private LinearLayout llyt_reject;
	private LinearLayout llyt;
	private ImageButton ibtn_add_family;
	private ImageButton ibtn_join_family;
	private ImageButton ibt_close;
	/**
	 * Pending invitations passed in by the caller; the head of the list is the one displayed and
	 * answered.
	 */
	private List<Invite> inviteList;
	/**
	 * Invite currently shown in tv_invite_remind; it always refers to inviteList's first element
	 * when set by initData or a success callback.
	 */
	private Invite invite;
	private Setting setting;
	/**
	 * Created fresh on each accept and used only for the family reload after a successful accept.
	 */
	private HttpHelper helper;
	private String invite_URL;
	private String playpass_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_remind);
		setting = new Setting(this);
		// Starts as an empty list so a launch without extras shows "0个"; if extras exist but lack
		// "inviteList", getSerializable returns null, which initData also handles.
		inviteList = new ArrayList<Invite>();
		Intent intent2 = this.getIntent();
		if (intent2.getExtras() != null) {
			inviteList = (List<Invite>) intent2.getExtras().getSerializable(
					"inviteList");
		}
		// Views must be bound before initData writes the count and remind text into them.
		initView();
		initData();
	}

	private void initView() {
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		rlyt_add = (RelativeLayout) findViewById(R.id.rlyt_add);
		rlyt_join = (RelativeLayout) findViewById(R.id.rlyt_join);
		tv_invite_remind = (TextView) findViewById(R.id.tv_invite_remind);
		btn_more = (TextView) findViewById(R.id.btn_more);
		llyt_receive = (LinearLayout) findViewById(R.id.llyt_receive);
		llyt_reject = (LinearLayout) findViewById(R.id.llyt_reject);
		llyt = (LinearLayout) findViewById(R.id.llyt);
		ibtn_add_family = (ImageButton) findViewById(R.id.ibtn_add_family);
		ibtn_join_family = (ImageButton) findViewById(R.id.ibtn_join_family);
		ibt_close = (ImageButton) findViewById(R.id.ibt_close);

		rlyt_add.setOnClickListener(click);
		rlyt_join.setOnClickListener(click);
		btn_more.setOnClickListener(click);
		llyt_receive.setOnClickListener(click);
		llyt_reject.setOnClickListener(click);
		ibtn_add_family.setOnClickListener(click);
		ibtn_join_family.setOnClickListener(click);
		ibt_close.setOnClickListener(click);

	}

	private void initData() {
		btn_more.setPressed(false);
		// 判断邀请信息
		if (inviteList != null && inviteList.size() > 0) {
			llyt.setVisibility(View.VISIBLE);
			// The count label is the list size plus "个", so three pending invites show "3个", and
			// the remind line names the first invite's inviter and family.
			tv_invite.setText(new StringBuilder(String.valueOf(inviteList.size()))
					.append("个").toString());
			invite = new Invite();
			invite = inviteList.get(0);
			String remind = new StringBuilder(String.valueOf(invite.getInviterName()))
					.append("邀请你加入【").append(invite.getFamilyName())
					.append("】").toString();
			tv_invite_remind.setText(remind);
		} else {
			tv_invite.setText("0个");
		}
	}

	/**
	 * The add row and its image button open the same screen, as do the join row and its button;
	 * every navigation case calls finish so the dialog does not remain under the opened screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibt_close:
				finish();
				break;
			case R.id.rlyt_add:
				startActivity(new Intent(HomeRemindDialog.this,
						AddFamilyActivity.class));
				finish();
				break;
			case R.id.ibtn_add_family:
				startActivity(new Intent(HomeRemindDialog.this,
						AddFamilyActivity.class));
				finish();
				break;
			case R.id.rlyt_join:
				Intent intent = new Intent(HomeRemindDialog.this,
						ManageActivity.class);
				intent.putExtra("openType", "join_family");
				startActivity(intent);
				finish();
				break;
			case R.id.ibtn_join_family:
				Intent intent3 = new Intent(HomeRemindDialog.this,
						ManageActivity.class);
				intent3.putExtra("openType", "join_family");
				startActivity(intent3);
				finish();
				break;
			case R.id.llyt_receive:
				// Offline taps only show a toast; no request is sent and the invite stays
				// displayed.
				if (!CheckNetwork.isNetworkConnected(HomeRemindDialog.this)) {
					Toast.makeText(HomeRemindDialog.this,
							R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					receiveInvite();
				}
				break;
			case R.id.llyt_reject:
				if (!CheckNetwork.isNetworkConnected(HomeRemindDialog.this)) {
					Toast.makeText(HomeRemindDialog.this,
							R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					rejectInvite();
				}
				break;
			case R.id.btn_more:
				// Marks the button pressed, the reverse of the reset in initData, before leaving
				// for the notification screen.
				btn_more.setPressed(true);
				Intent intent2 = new Intent(HomeRemindDialog.this,
						PersonNotificationActivity.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
		}
	};
/**
 * 接受邀请
 */
	private void receiveInvite() {
		helper = new HttpHelper(this);
		// Keeps a reference to the invite being answered, because the invite field can point at a
		// different invite by the time this response arrives.
		final Invite sentInvite = invite;
		HttpUtils http = new HttpUtils();
		invite_URL = Setting.BASE_URL
				+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
		RequestParams params = new RequestParams();
		// The accept request carries the shown invite's id with status "2".
		params.addQueryStringParameter("inviteId", invite.getInviteID());
		params.addQueryStringParameter("inviteStatus", "2");
		http.send(HttpRequest.HttpMethod.POST, invite_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The accepted invite is dropped from the list if still there, then
						// the count is updated (2 pending becomes "1个") and the next invite is
						// shown, or the panel is hidden when none remain.
						if (inviteList.remove(sentInvite)) {
							tv_invite
									.setText(new StringBuilder(String
											.valueOf(inviteList.size()))
											.append("个").toString());
							if (inviteList.size() > 0) {
								invite = new Invite();
								invite = inviteList.get(0);
								String remind = new StringBuilder(String.valueOf(invite
										.getInviterName())).append("邀请你加入【")
										.append(invite.getFamilyName())
										.append("】").toString();
								tv_invite_remind.setText(remind);
							} else if (inviteList.size() == 0) {
								llyt.setVisibility(View.GONE);
							}
						}
						// After accepting, the user's families are requested again with isFilter
						// "T" for the logged-in user id; on success the JSON array is parsed into
						// FamilyInfo objects and stored in Setting.
						RequestParams params = new RequestParams();
						params.addBodyParameter("isFilter", "T");
						params.addBodyParameter("userId",
								String.valueOf(setting.getLoginInfo().getId()));
						helper.findFamilyByUId(params,
								new HttpHelper.StateListener2() {

									@Override
									public void onResponse(int flag,
											String result) {
										if (flag == 0) {// 网络错误
											Toast.makeText(
													HomeRemindDialog.this,
													R.string.network_error,
													Toast.LENGTH_SHORT).show();
										} else if (flag == 1) {// 成功
											setting.setFamilyInfos(JSONObject
													.parseArray(result,
															FamilyInfo.class));
									}
									}
								});
					}

					// A failed request leaves the list and views as they were, so the same invite
					// remains shown and can be tapped again.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 拒绝邀请
	 */
	private void rejectInvite() {
		// Captured for the same reason as in receiveInvite: the callback must remove the invite
		// that was actually sent.
		final Invite sentInvite = invite;
		HttpUtils http = new HttpUtils();
		playpass_URL = Setting.BASE_URL
				+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("inviteId", invite.getInviteID());
		// Same action and parameters as accepting, differing only in status "3".
		params.addQueryStringParameter("inviteStatus", "3");
		http.send(HttpRequest.HttpMethod.POST, playpass_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Same list update as on accept, but rejecting does not refresh
						// the stored families.
						if (inviteList.remove(sentInvite)) {
							tv_invite
									.setText(new StringBuilder(String
											.valueOf(inviteList.size()))
											.append("个").toString());
							if (inviteList.size() > 0) {
								invite = new Invite();
								invite = inviteList.get(0);
								String remind = new StringBuilder(String.valueOf(invite
										.getInviterName())).append("邀请你加入【")
										.append(invite.getFamilyName())
										.append("】").toString();
								tv_invite_remind.setText(remind);
							} else if (inviteList.size() == 0) {
								llyt.setVisibility(View.GONE);
							}
						}
					}

					// Failure leaves the list and views unchanged, as with accepting.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
