/*
 * Edits one family address: the launching Intent supplies the record id and current values, which
 * prefill the form. The save button validates the fields and posts the update through HttpHelper.
 * Tapping the region text opens an address picker anchored to that view. Once the server answers,
 * a toast reports the outcome, a successful save sets FamilyAddressFragment.refresh, and the
 * activity closes whatever the result.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.FamilyAddressFragment;
import com.norvolor.qinqingbao.ui.addresspicker.PopUtilAddress1;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * 家庭地址修改
 */
public class UpdataAdressActivity extends Activity implements
		View.OnClickListener {

	private ImageButton img_back;
	private TextView text_sure;
	private TextView tex_address;
	private EditText edit_address_detail;
	private EditText edit_name;
	private EditText edit_phone;
	private Context mContext;
	private HttpHelper helper;
	private Setting setting;
	private String contact;
	private String phone;
	private String addressName;
	private String addressDescription;
    private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_adress);
		mContext=this;
		setting=new Setting(mContext);
		Intent intent=getIntent();
		// The launching Intent must carry extras; the address record's id is read from the "list"
		// key, and the other keys prefill the form in initView.
		Bundle bundle=intent.getExtras();
		id=bundle.getString("list");
		contact=bundle.getString("contact");
		phone=bundle.getString("phone");
		addressName=bundle.getString("addressName");
		addressDescription=bundle.getString("addressDescription");
		initView();

	}
	private void initView() {
		img_back=(ImageButton) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
 edit_address_detail=(EditText) findViewById(R.id.edit_address_detail);
		edit_address_detail.setText(addressDescription);
		edit_name=(EditText)findViewById(R.id.edit_name);
		edit_name.setText(contact);
		edit_phone=(EditText) findViewById(R.id.edit_phone);
		edit_phone.setText(phone);
		tex_address=(TextView) findViewById(R.id.tex_address);
		tex_address.setOnClickListener(this);
		tex_address.setText(addressName);
		text_sure=(TextView) findViewById(R.id.text_sure);
		text_sure.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_back:
				this.finish();
				break;
			case R.id.text_sure://点击保存按钮
				// Checks run in order on trimmed text and each returns after a toast, so only the
				// first failing field is reported and no request is sent.
				String addresses=tex_address.getText().toString().trim();//所在地区
				String edit_address=edit_address_detail.getText().toString().trim();
				String edit_names=edit_name.getText().toString().trim();
				String edit_phones=edit_phone.getText().toString().trim();
				if(addresses==null||addresses.equals("")){//判断省市区不能为空
					Toast.makeText(mContext,"所在地区不能为空，请选择地区" , Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_address==null||edit_address.equals("")){
					Toast.makeText(mContext,"详细地址不能为空，请输入地址" , Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_names==null||edit_names.equals("")){
					Toast.makeText(mContext,"联系人不能为空，请输入联系人" , Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_phones==null||edit_phones.equals("")){
					Toast.makeText(mContext,"手机号不能为空，请输入手机号" , Toast.LENGTH_SHORT).show();
					return;
				}
				// Format checking reuses the static RegisterActivity.checkPhoneNumber.
				if(!RegisterActivity.checkPhoneNumber(edit_phones)){
					Toast.makeText(mContext,"请输入正确的手机号码" , Toast.LENGTH_SHORT).show();
					return;
				}
				helper = new HttpHelper(mContext);
				RequestParams params = new RequestParams();

				// The body carries the user's login id and the address id; values are taken
				// untrimmed from the views, so surrounding spaces that passed validation reach the
				// server.
				params.addBodyParameter("userID",String.valueOf(setting.getLoginInfo().getId()));
				params.addBodyParameter("id",id);
				params.addBodyParameter("addressName", tex_address.getText().toString());
				params.addBodyParameter("addressDescription", edit_address_detail.getText().toString());
				// The address is always submitted as default, and the five location fields from
				// city to zipcode are sent as empty strings, so the chosen region travels only
				// inside addressName.
				params.addBodyParameter("isDefault", "T");
				params.addBodyParameter("city", "");
				params.addBodyParameter("contry", "");
				params.addBodyParameter("province", "");
				params.addBodyParameter("region", "");
				params.addBodyParameter("zipcode", "");
				params.addBodyParameter("contact",edit_name.getText().toString());
				params.addBodyParameter("phone",edit_phone.getText().toString());
				helper.updateFamilyAddressByFID(params, new HttpHelper.StateListener() {
					@Override
					public void onResponse(int flag) {
						// Flag 1 is the only success case; 0 and 2 share the failure toast, and
						// any other value shows no message.
						if (flag == 1) {
							// 成功
							ToastUtil.showToast(UpdataAdressActivity.this, "修改成功");
							FamilyAddressFragment.refresh=true;

						} else if (flag == 0) {
							// 失败
							ToastUtil.showToast(UpdataAdressActivity.this, "修改失败");
						} else if (flag == 2) {
							// 失败
							ToastUtil.showToast(UpdataAdressActivity.this, "修改失败");
						}
						// Finishing sits outside the branches, so the screen closes after every
						// response, including failures, and the user must reopen it to retry.
						finish();
					}
				});

				break;
			case R.id.tex_address:
				// Province, city and area stay empty strings whatever the text view holds, so the
				// picker is always constructed with empty values for all three.
				String addressStr = tex_address.getText().toString();
				String province = "";
				String city = "";
				String area = "";
				if (!TextUtils.isEmpty(addressStr)) {
				}
				PopUtilAddress1 pop = new PopUtilAddress1(mContext, tex_address, province,
						city, area);
				pop.showPopWindow(tex_address);
				break;
			default:
				break;

		}

	}
}
