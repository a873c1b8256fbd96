/*
 * Collects a family delivery address and posts it for the current user and family. Tapping the
 * area text opens the PopUtilAddress1 picker anchored on that text view. Tapping confirm checks
 * area, detail, contact and phone in that order, stopping with a toast at the first that fails. It
 * then sends the form with the user and family ids from Setting, marks it default, sets the
 * fragment's refresh flag on success and closes the screen.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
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

public class AddFamilyAddressActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private EditText edit_name, edit_phone, edit_address_detail;
	private TextView tex_address, text_sure;
	private ImageButton img_back;
	private Setting setting;
	private HttpHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family_address);
		mContext = this;
		setting = new Setting(mContext);
		initView();
	}

	private void initView() {
		img_back = (ImageButton) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		edit_address_detail = (EditText) findViewById(R.id.edit_address_detail);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		tex_address = (TextView) findViewById(R.id.tex_address);
		tex_address.setOnClickListener(this);
		text_sure = (TextView) findViewById(R.id.text_sure);
		text_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.text_sure:
			String tex_address1 = tex_address.getText().toString().trim();
			String edit_address_detail1 = edit_address_detail.getText()
					.toString().trim();
			String edit_name1 = edit_name.getText().toString().trim();
			String edit_phone1 = edit_phone.getText().toString().trim();
			// Each break leaves the switch, so only the first empty field is reported and no
			// request is sent.
			if (tex_address1 == null || tex_address1.equals("")) {
				Toast.makeText(mContext, "所在地区不能为空，请选择地区",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (edit_address_detail1 == null || edit_address_detail1.equals("")) {
				Toast.makeText(mContext, "详细地址不能为空，请输入地址",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (edit_name1 == null || edit_name1.equals("")) {
				Toast.makeText(mContext, "联系人不能为空，请输入联系人",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (edit_phone1 == null || edit_phone1.equals("")) {
				Toast.makeText(mContext, "手机号不能为空，请输入手机号",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The phone must pass RegisterActivity.checkPhoneNumber before any request is made.
			if (!RegisterActivity.checkPhoneNumber(edit_phone1)) {
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			helper = new HttpHelper(mContext);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userID",
					String.valueOf(setting.getLoginInfo().getId()));
			params.addBodyParameter("familyID",
					String.valueOf(setting.getCurrentFamilyId()));
			// Validation used trimmed copies, but the request sends the fields' raw text. The
			// address is marked default ("T"), and the separate city, province, region and zipcode
			// fields go out blank.
			params.addBodyParameter("addressName", tex_address.getText()
					.toString());
			params.addBodyParameter("addressDescription", edit_address_detail
					.getText().toString());
			params.addBodyParameter("isDefault", "T");
			params.addBodyParameter("city", "");
			params.addBodyParameter("contry", "");
			params.addBodyParameter("province", "");
			params.addBodyParameter("region", "");
			params.addBodyParameter("zipcode", "");
			params.addBodyParameter("contact", edit_name.getText().toString());
			params.addBodyParameter("phone", edit_phone.getText().toString());
			helper.addFamilyAddress(params, new HttpHelper.StateListener() {

				@Override
				public void onResponse(int flag) {
					// A successful add sets FamilyAddressFragment's static refresh flag. The
					// screen closes after any response, including flag values other than 0 or 1,
					// which show no toast.
					if (flag == 1) {
						FamilyAddressFragment.refresh = true;
						ToastUtil.showToast(AddFamilyAddressActivity.this,
								"添加成功");
					} else if (flag == 0) {
						ToastUtil.showToast(AddFamilyAddressActivity.this,
								"添加失败");
					}
					finish();
				}
			});
			break;
		case R.id.tex_address:
			String addresses = tex_address.getText().toString();
			// The picker receives empty province, city and area strings together with tex_address,
			// the view whose text the area check reads.
			String strProvince = "", strCity = "", strArea = "";
			TextUtils.isEmpty(addresses);
			PopUtilAddress1 pop = new PopUtilAddress1(mContext, tex_address,
					strProvince, strCity, strArea);
			pop.showPopWindow(tex_address);
			break;
		}
	}
}
