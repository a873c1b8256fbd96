/*
 * Creates a family in two steps: step 1 takes a name, step 2 a cover picture, and both are panels
 * in one layout switched by stepNum. The picture is picked in FindSimplePictureActivity. onResume
 * reads a nonzero stepNum and picturePath from the intent extras to reopen step 2, restoring the
 * name saved in Setting. Submitting chains three requests: upload the picture, create the family
 * with the returned picture value, then reload the user's family list. It stores that list with
 * the new family as current in Setting and opens FamilyManagerActivity.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.SystemBarUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.List;

//添加家庭界面
public class AddFamilyActivity extends Activity {
	/**
	 * Either 1 (name panel) or 2 (picture panel). checkAddInfo and the back button both read it.
	 */
	private int stepNum = 1;// 步骤数
	private LinearLayout firstLayout, secondLayout;// 两个
	private TextView addPicText;
	private String picturePath;// 读取图片路径
	/**
	 * Holds the new family id from the create response until the nested family-list callback
	 * stores it as current.
	 */
	private int familyId;
	private ImageView picChooseShow;// 显示往框里添加照片
	private Button btnNext, btnAddFamily;// btnNext:第一步的下一步（添加封面照片）
											// btnAddFamily：第二布的添加标志
	private Setting setting;
	private EditText edtName;
	private ImageView addPicView;// 添加家庭封面照片
	private ImageView backView;// 返回（stepNum:2）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_family);
		MyApplication.getApplication().addActivity(AddFamilyActivity.this);
		init();
	}

	private void init() {
		setting = new Setting(this);
		SystemBarUtil.setBarColor(AddFamilyActivity.this, getResources()
				.getColor(R.color.norvolor_light_gray));
		btnNext = (Button) findViewById(R.id.addfamily_next_btn);
		btnAddFamily = (Button) findViewById(R.id.addfamily_do_add);
		edtName = (EditText) findViewById(R.id.input_familyname);
		addPicView = (ImageView) findViewById(R.id.addfamily_icon);
		backView = (ImageView) findViewById(R.id.addfamily_back);
		picChooseShow = (ImageView) findViewById(R.id.picture_choose_show);
		firstLayout = (LinearLayout) findViewById(R.id.addfamily_first);
		secondLayout = (LinearLayout) findViewById(R.id.addfamily_second);
		addPicText = (TextView) findViewById(R.id.addfamily_text);

		btnNext.setOnClickListener(clickListener);
		btnAddFamily.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		addPicView.setOnClickListener(clickListener);
	}

	@Override
	// 重启重新刷新
	protected void onResume() {
		super.onResume();
		if (getIntent().getExtras() != null) {
			// A missing "stepNum" extra reads as 0 and leaves the panels untouched. Any other
			// value restores step 2, showing the chosen picture and hiding the add-picture prompt.
			int stepNum_tricks = getIntent().getExtras().getInt("stepNum");
			if (stepNum_tricks != 0) {
				firstLayout.setVisibility(View.GONE);
				secondLayout.setVisibility(View.VISIBLE);
				picturePath = getIntent().getExtras().getString("picturePath");
				Bitmap bm = BitmapFactory.decodeFile(picturePath);
				picChooseShow.setImageBitmap(bm);
				addPicText.setVisibility(View.GONE);
				addPicView.setVisibility(View.GONE);
				edtName.setText(setting.getTempFamilyName());
				stepNum = 2;
			}
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addfamily_back:
				// Back from step 2 returns to the name panel and keeps what was typed. From step 1
				// it closes the activity.
				if (stepNum == 2) {
					firstLayout.setVisibility(View.VISIBLE);
					secondLayout.setVisibility(View.GONE);
					stepNum = 1;
				} else {
					AddFamilyActivity.this.finish();
				}
				break;
			case R.id.addfamily_next_btn:
				if ((checkAddInfo())) {
					firstLayout.setVisibility(View.GONE);
					secondLayout.setVisibility(View.VISIBLE);
					stepNum = 2;
					// The trimmed name is kept in Setting so onResume can refill it after the
					// picture picker returns.
					setting.setTempFamilyName(edtName.getText().toString()
							.trim());
				}
				break;
			case R.id.addfamily_icon:
				// The extras ask the picker for a single picture and tag the request as a
				// family-cover choice.
				Intent intent = new Intent(AddFamilyActivity.this,
						FindSimplePictureActivity.class);
				intent.putExtra("isSingle", "yes");
				intent.putExtra("tag", "ChooseFamilyPicture");
				startActivity(intent);

				break;
			case R.id.addfamily_do_add:
				if (checkAddInfo()) {
					// The button is disabled until a failure re-enables it, which stops repeat
					// submissions while the requests run.
					btnAddFamily.setEnabled(false);
					// 先传照片
					final HttpHelper helper = new HttpHelper(
							AddFamilyActivity.this);
					RequestParams params = new RequestParams();
					params.addBodyParameter("file", new File(picturePath));
					helper.uploadFile(params, new HttpHelper.StateListener2() {
						@Override
						public void onResponse(int flag, String value) {
							// flag 1 means the upload succeeded; value is sent to the server as
							// pictureURL.
							if (flag == 1) {
								// 传照片成功
								RequestParams params = new RequestParams("UTF-8");
								params.addBodyParameter("userID",
												String.valueOf(setting
														.getLoginInfo().getId()));
								params.addBodyParameter("familyName",
												edtName.getText().toString()
														.trim());
								params.addBodyParameter("pictureURL", value);
								// 用照片地址去访问服务器（如果是数据库错误returnFlag=0;成功则返回familyId）
								helper.addFamily(params,
										new HttpHelper.StateListener() {
											@Override
											public void onResponse(int flag) {
												// A nonzero flag is the new family's id, while 0
												// means the server failed to add it. The toast
												// duration 0 is Toast.LENGTH_SHORT.
												if (flag != 0) {
													Toast.makeText(
															AddFamilyActivity.this,
															"添加成功", 0)
															.show();
													familyId = flag;
													// 更新ＳＡＰ中的ＦＡＭＩＬＹＩＮＦＯＳ
													RequestParams params = new RequestParams();
													params.addBodyParameter(
															"userId",
															String.valueOf(setting
																	.getLoginInfo()
																	.getId()));
													// Requests the user's families with isFilter "T" so
													// the stored list includes the new family.
													params.addBodyParameter(
															"isFilter", "T");
													HttpHelper helper = new HttpHelper(
															AddFamilyActivity.this);
													helper.findFamilyByUId(
															params,
															new HttpHelper.StateListener2() {
																@Override
																public void onResponse(
																		int flag,
																		String value) {
																	if (flag == 0) {
																		Toast.makeText(
																				AddFamilyActivity.this,
																				"获取家庭信息失败",
																				0)
																				.show();
																	} else if (flag == 1) {
																		// If parsing throws, the exception is printed and
																		// null is stored as the family list.
																		List<FamilyInfo> result = null;
																		try {
																			result = JSONObject
																					.parseArray(
																							value,
																							FamilyInfo.class);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		setting.setFamilyInfos(result);
																		setting.setCurrentFamilyId(familyId);
																		Log.i("infog", "add_family_id:"+familyId);
																		setting.setCurrentFamilyName(edtName
																						.getText()
																						.toString()
																						.trim());
																		Intent intent = new Intent(
																				AddFamilyActivity.this,
																				FamilyManagerActivity.class);
																		// fragmentChoose 3 selects which fragment
																		// FamilyManagerActivity shows first.
																		intent.putExtra(
																				"fragmentChoose",
																				3);
																		startActivity(intent);
																		AddFamilyActivity.this
																				.finish();
																	}
																}
															});
												} else {
													Toast.makeText(
															AddFamilyActivity.this,
															"添加失败", 0).show();
													btnAddFamily.setEnabled(true);
												}
											}
										});
							} else {
								Toast.makeText(AddFamilyActivity.this,
										"图片上传失败", 0).show();
								btnAddFamily.setEnabled(true);
							}
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each step checks only its own field. Step 1 needs a non-empty trimmed name, and step 2 needs
	 * a picture path, without rechecking the name. E.g. stepNum 2 with an empty name and path
	 * "/a.jpg" returns true.
	 */
	public boolean checkAddInfo() {
		boolean flag = true;
		String tFamilyName = edtName.getText().toString().trim();
		if ((tFamilyName == null || "".equals(tFamilyName))
				&& (stepNum == 1)) {
			// 即是继续按钮时
			Toast.makeText(this, "家庭名称不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else {
			if (((picturePath == null) || ("".equals(picturePath)))
					&& (stepNum == 2)) {
				// 即是添加按钮时
				Toast.makeText(this, "家庭封面照不能为空", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}
}
