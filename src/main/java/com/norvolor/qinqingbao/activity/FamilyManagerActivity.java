/*
 * Runs the family-management screen. Three fragments (members, address and family information) are
 * added once to a single container, and the bottom radio group shows one of them while hiding the
 * other two through changeFragment. One edit bar, an input box with confirm and cancel, serves
 * three edits, chosen by the operation field. A root-layout listener detects the soft keyboard
 * from height changes, then shows the bar and fills it in. Confirm sends the trimmed text to the
 * matching fragment. A broadcast receiver keeps the title and the stored family list in step when
 * the family name changes.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.FamilyAddressFragment;
import com.norvolor.qinqingbao.fragment.FamilyInformationFragment;
import com.norvolor.qinqingbao.fragment.MemberFragment;
import com.norvolor.qinqingbao.utils.zxing.CaptureActivity;

import java.util.List;

/**
 * 家庭管理主页面
 */
public class FamilyManagerActivity extends Activity {

    /**
     * Holds the intent that started or last re-delivered this activity. processExtraData refreshes
     * it on every onResume and onNewIntent, and onResume reads fragmentChoose from it.
     */
    private Intent intent;
    private RadioGroup radioGroup;
    private MemberFragment memberFragment;
    private FamilyAddressFragment familyAddressFragment;
    private FamilyInformationFragment familyInfoFragment;
    private ImageView backImage;
    private TextView txtTitle;
    private BroadcastReceiver receiver;
    private Setting setting;
    private TextView txtAddMember;// 加入成员
    /**
     * Read at two moments: when the keyboard opens, to pick the text that fills the input, and
     * when confirm is pressed, to pick the update call. Any other value leaves the input empty,
     * and confirm then only calls hideChooseItem.
     */
    private int operation;// 1:修改备注，2：修改家庭名称，3：修改家庭描述
    // 备注名修改和家庭信息修改（名称，描述）的输入区域
    private TextView txtSure;
    private TextView txtCancel;
    private EditText edtInput;
    private RelativeLayout inputLayout;
    private RelativeLayout activityRootView;
    private InputMethodManager imm;
    /**
     * Created on the main thread, so a message sent from the layout listener runs hideChooseItem
     * on a later turn of the main looper, after the layout callback has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                memberFragment.hideChooseItem();
            }
        }

    };
    /**
     * Set by the keyboard-open branch. The close branch acts only when this is true, so a height
     * increase that comes before any opening does not touch the edit bar.
     */
    private boolean isShowed;

    public int getOperation() {
        return operation;
    }

    /**
     * Must be set before the keyboard opens, because the layout listener reads operation at that
     * moment to choose what text to put in the input.
     */
    public void setOperation(int operation) {
        this.operation = operation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        MyApplication.getApplication().addActivity(this);
        setContentView(R.layout.family_manager);
        init();

    }

    /**
     * Finds the views, adds the three fragments in one transaction and shows the member tab. It
     * then wires the keyboard listener and registers the name-change receiver, which onDestroy
     * unregisters.
     */
    public void init() {
        setting = new Setting(this);
        activityRootView = (RelativeLayout) findViewById(R.id.family_manager_root);
        backImage = (ImageView) findViewById(R.id.family_manager_back);
        backImage.setOnClickListener(clickListener);
        txtAddMember = (TextView) findViewById(R.id.family_manager_add_member);
        txtAddMember.setOnClickListener(clickListener);
        txtTitle = (TextView) findViewById(R.id.family_manager_title_text);
        // The title starts as the current family name held by Setting.
        txtTitle.setText(setting.getCurrentFamilyName());

        txtSure = (TextView) findViewById(R.id.update_remark_name_sure);
        txtSure.setOnClickListener(clickListener);
        txtCancel = (TextView) findViewById(R.id.update_remark_name_cancel);
        txtCancel.setOnClickListener(clickListener);
        edtInput = (EditText) findViewById(R.id.update_remark_name_input);
        radioGroup = (RadioGroup) findViewById(R.id.family_manager_rdg);
        inputLayout = (RelativeLayout) findViewById(R.id.update_remark_input_layout);
        radioGroup.setOnCheckedChangeListener(changeListener);
        // 添加进fragment
        memberFragment = new MemberFragment();
        familyAddressFragment = new FamilyAddressFragment();
        familyInfoFragment = new FamilyInformationFragment();
        FragmentManager mamager = getFragmentManager();
        FragmentTransaction transaction = mamager.beginTransaction();
        // All three fragments go into the same container. From here on, tabs switch with show and
        // hide rather than replace, so each fragment keeps its view and state across tab changes.
        transaction.add(R.id.family_manager_framelayout, memberFragment);
        transaction.add(R.id.family_manager_framelayout, familyAddressFragment);
        transaction.add(R.id.family_manager_framelayout, familyInfoFragment);
        transaction.commit();
        // 添加fragment成功后，设为默认fragment
        setDefaultFragment();

        inputLayout = (RelativeLayout) findViewById(R.id.update_remark_input_layout);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 根据布局高度变化判断软键盘弹出或收起
        activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // A drop of more than 400 pixels in the root's bottom counts as the keyboard
                // appearing. For example, bottom going from 1800 to 1100 is a 700 px drop, so the
                // bar is shown; smaller layout shifts are ignored.
                if (oldBottom - bottom > 400) {
                    inputLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the tab bar keeps its space in the layout
                    // while the edit bar is shown.
                    radioGroup.setVisibility(View.INVISIBLE);
                    edtInput.requestFocus();
                    // 设置修改对话框中输入框的默认内容
                    String editContent = "";
                    if (operation == 1) {
                        editContent = memberFragment.getRemarkName();
                    } else if (operation == 2) {
                        // For a name edit, the input starts with whatever the information
                        // fragment's name field currently shows; a description edit does the same
                        // with the introductions field.
                        EditText nameEdt = (EditText) familyInfoFragment.getView().findViewById(R.id.family_information_name);
                        editContent = nameEdt.getText().toString();
                    } else if (operation == 3) {
                        EditText descEdt = (EditText) familyInfoFragment.getView().findViewById(R.id.family_information_introductions);
                        editContent = descEdt.getText().toString();
                    }
                    edtInput.setText(editContent);
                    isShowed = true;
                } else if (bottom - oldBottom > 400 && isShowed) {
                    inputLayout.setVisibility(View.INVISIBLE);
                    radioGroup.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    edtInput.setText("");
                }
            }
        });
        // 家庭名称修改后更新标题和保存的家庭列表
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The new name comes in the familyName extra. Every stored FamilyInfo whose id
                // equals the current family id is renamed, and the whole list is written back to
                // Setting, so the stored list matches the title.
                String familyName = intent.getStringExtra("familyName");
                txtTitle.setText(familyName);
                List<FamilyInfo> familyInfos = setting.getFamilyInfos();
                for (FamilyInfo familyInfo : familyInfos) {
                    if (familyInfo.getId() == setting.getCurrentFamilyId()) {
                        familyInfo.setFamilyName(familyName);
                    }
                }
                setting.setFamilyInfos(familyInfos);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver. Because it is registered at run
        // time, it receives them only while this activity lives.
        filter.addAction("action.updateFamilyName.receiver");
        registerReceiver(receiver, filter);
    }

    // 设置默认fragment
    public void setDefaultFragment() {
        // The members tab is the one shown first.
        changeFragment(memberFragment, familyAddressFragment, familyInfoFragment);
    }

    /**
     * 弹出扫一扫和查找的菜单
     */
    private void showDialog_isExamine() {
        // 得到对话框
        View view = getLayoutInflater().inflate(R.layout.manage_dialog, null);
        // Builds a menu dialog with three buttons (scan, find and cancel), each of which dismisses
        // the dialog after it acts.
        Button sweep = (Button) view.findViewById(R.id.manage_sweep);
        sweep.setText("扫一扫");
        Button find = (Button) view.findViewById(R.id.manage_find);
        find.setText("查找");
        Button cancle = (Button) view.findViewById(R.id.manage_cancle);
        cancle.setText("取消");
        // 创建对话框
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The menu spans the full width, with a vertical offset equal to the display height. Where
        // it finally sits also depends on the gravity given by the dialog style.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口的长度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口生效
        dialog.onWindowAttributesChanged(wl);
        dialog.show();
        // 扫一扫
        sweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FamilyManagerActivity.this, CaptureActivity.class);
                Bundle bundle = new Bundle();
                // The scanner is started with the bundle extra personal set to "1".
                bundle.putString("personal", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyManagerActivity.this, AddFriendsActivity.class);
                // Concatenating with an empty string sends the current family id to
                // AddFriendsActivity as a String extra, not as a number.
                intent.putExtra("familyId", setting.getCurrentFamilyId() + "");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // 取消
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消的时候取消对话框
                dialog.dismiss();
            }
        });
    }

    // 接收button发送的请求
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves the back, add-member, confirm and cancel views, and it
            // picks the action by view id.
            switch (v.getId()) {
                case R.id.family_manager_back:// 返回上一页面
                    finish();
                    break;
                case R.id.family_manager_add_member:// 加入成员
                    showDialog_isExamine();
                    break;
                case R.id.update_remark_name_sure:// 修改输入框，确定
                    // Only hides the keyboard. The resulting height growth makes the layout
                    // listener hide the edit bar and restore the tabs, so confirm and cancel never
                    // hide the bar directly.
                    imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                    if (operation == 1) {
                        memberFragment.updateRemarkName(edtInput.getText().toString().trim());
                    } else if (operation == 2) {
                        String uploadFamilyName = edtInput.getText().toString().trim();
                        // Family names are cut to 10 characters after trimming, so a 14-character
                        // entry keeps its first 10. Remarks and descriptions are passed trimmed
                        // but not cut.
                        if (uploadFamilyName.length() > 10) {
                            uploadFamilyName = uploadFamilyName.substring(0, 10);
                        }
                        familyInfoFragment.updateFamilyName(uploadFamilyName);
                    } else if (operation == 3) {
                        familyInfoFragment.updateFamilyDesc(edtInput.getText().toString().trim());
                    }
                    // After any confirm, the member fragment's choice is hidden, whatever the
                    // operation was.
                    memberFragment.hideChooseItem();
                    break;
                case R.id.update_remark_name_cancel:// 修改输入框，取消
                    imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                    memberFragment.hideChooseItem();
                    break;
                default:
                    break;
            }
        }
    };

    // 切换底部标签
    public RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the address tab hides the add-member button and uses a fixed title; the member
            // and information tabs show the current family name from Setting.
            switch (checkedId) {
                case R.id.family_manager_member:// 成员
                    changeFragment(memberFragment, familyAddressFragment, familyInfoFragment);
                    txtAddMember.setVisibility(View.VISIBLE);
                    txtTitle.setText(setting.getCurrentFamilyName());
                    break;
                case R.id.family_manager_address:// 地址
                    changeFragment(familyAddressFragment, memberFragment, familyInfoFragment);
                    txtAddMember.setVisibility(View.GONE);
                    txtTitle.setText("家庭地址");
                    break;
                case R.id.family_manager_information:// 资料
                    changeFragment(familyInfoFragment, memberFragment, familyAddressFragment);
                    txtAddMember.setVisibility(View.VISIBLE);
                    txtTitle.setText(setting.getCurrentFamilyName());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, in processExtraData and then in onResume, see
        // this new intent instead of the one that first started the activity.
        setIntent(intent);
        processExtraData();
    }

    @Override
    protected void onResume() {
        processExtraData();
        // A fragmentChoose of 3 opens the information tab. Checking its radio button also fires
        // changeListener, which sets the title. Removing the extra stops later resumes of the same
        // intent from switching tabs again.
        if (intent.getIntExtra("fragmentChoose", 0) == 3) {
            // 这里是查看家庭资料的入口
            changeFragment(familyInfoFragment, memberFragment, familyAddressFragment);
            ((RadioButton) findViewById(R.id.family_manager_information)).setChecked(true);
            intent.removeExtra("fragmentChoose");
        }
        super.onResume();
    }

    private void processExtraData() {
        // Caches the current intent in the intent field.
        intent = getIntent();
    }

    /**
     * 显示指定fragment并且隐藏另外两个fragment
     */
    public void changeFragment(Fragment fragment, Fragment hide1, Fragment hide2) {
        // Shows one fragment and hides two in a single transaction. Callers pass the three
        // fragments in rotated order, so after each call exactly one is visible.
        FragmentManager mamager = getFragmentManager();
        FragmentTransaction transaction = mamager.beginTransaction();
        transaction.show(fragment);
        transaction.hide(hide1);
        transaction.hide(hide2);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in init.
        unregisterReceiver(receiver);
    }

}
