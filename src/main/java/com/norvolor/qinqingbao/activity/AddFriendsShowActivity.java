/*
 * Shows a set of contacts split into two lists by whether their id is 0, and lets the user give
 * one contact a remark name that is sent to the server. onCreate builds the registered and
 * unregistered lists from a serialized list in the launching Intent, or from strings kept in
 * SharedPreferences, then initView binds an adapter to each non-empty list. Tapping a row expands
 * its menu and records the chosen id and position; the edit entry in that menu opens a shared
 * input bar whose confirm button posts the name through HttpHelper and, on success, renames the
 * matching row. choicePosition, choiceUserID and isChoiceRegist link the row taps, the confirm
 * handler and hideChooseItem, so a row tap must come before a confirm.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.AddFriendsShowAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpHelper.StateListener;
import com.norvolor.qinqingbao.utils.PhoneSaveUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.protocol.HTTP;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsShowActivity extends Activity {

    private Context mContext;
    private Bundle bundle;

    /**
     * Each root has its own layout-change listener, paired with isShowed or isunRegistShowde,
     * which closes the remark input bar.
     */
    private RelativeLayout rootLayout, unRootLayout; // 根布局

    private ImageView img_back;
    private TextView title_name, finish,
            updateRemarkName;

    private RadioGroup group;
    private ListView listView, unlistView;
    /**
     * list holds the Intent's contacts, and list_re and list_un hold those decoded from
     * SharedPreferences. All three are sorted into Registlist (non-zero id) and unRegistlist (id
     * 0), which back listView and unlistView.
     */
    private List<MobileInfo> list, list_re, list_un, Registlist_re,
            Registlist;
    private List<MobileInfo> unRegistlist, unRegistlist_un; // 未注册用户
    private Setting setting;
    private AddFriendsShowAdapter adapter; // listview 数据适配器
    private String name, phone, userName;
    /**
     * Set to true as soon as any source contact has a non-zero id. initView copies it into
     * isChoiceRegist and uses it to decide which list view gets an adapter.
     */
    private boolean isResgist = false; // 是否是注册用户：false，没有注册；true，注册用户
    /**
     * Store named list_re_un. Its two keys are read in onCreate and blanked in onDestroy, so saved
     * lists last only until this screen is destroyed.
     */
    private SharedPreferences sp;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing empty strings instead of removing the keys still makes the next onCreate see
        // them as empty through TextUtils.isEmpty and fall back to the Intent's list. commit()
        // writes synchronously before onDestroy returns.
        Editor edit = sp.edit();
        edit.putString("list_re", "");
        edit.putString("list_un", "");
        edit.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_show);
        MyApplication.getApplication().addActivity(this);
        mContext = this;
        setting = new Setting(this);
        Intent intent = getIntent();
        list = new ArrayList<MobileInfo>();
        list_un = new ArrayList<MobileInfo>();
        list_re = new ArrayList<MobileInfo>();
        unRegistlist = new ArrayList<MobileInfo>();
        Registlist = new ArrayList<MobileInfo>();
        // Replaces the empty list built above with the Intent's serialized extra under the key
        // list.
        list = (List<MobileInfo>) intent.getSerializableExtra("list");
        sp = mContext.getSharedPreferences("list_re_un", Context.MODE_PRIVATE);
        String liststr = sp.getString("list_re", "");
        String liststr_1 = sp.getString("list_un", "");
        // Both saved strings are decoded only when list_re is non-empty. If decoding throws, the
        // stack trace is printed and whatever was assigned before the throw stays, so list_re or
        // list_un may remain an empty list.
        if (!TextUtils.isEmpty(liststr)) {
            try {
                list_re = PhoneSaveUtil.String2SceneList(liststr);
                list_un = PhoneSaveUtil.String2SceneList(liststr_1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Intent's list is used only when neither key holds text. Example: ids 0, 12, 0 give
        // an unRegistlist of two entries and a Registlist of one, and set isResgist to true.
        if (TextUtils.isEmpty(liststr) && TextUtils.isEmpty(liststr_1)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == 0) {
                    unRegistlist.add(list.get(i));
                } else {
                    isResgist = true;
                    Registlist.add(list.get(i));
                }
            }
        }

        // Saved contacts are sorted by the same id rule and appended after any Intent contacts,
        // list_un entries first and then list_re entries. An entry from list_re with id 0 still
        // lands in unRegistlist.
        if (list_un.size() > 0) {
            for (int i = 0; i < list_un.size(); i++) {
                if (list_un.get(i).getId() == 0) {
                    unRegistlist.add(list_un.get(i));
                } else {
                    isResgist = true;
                    Registlist.add(list_un.get(i));
                }
            }
        }

        if (list_re.size() > 0) {
            for (int i = 0; i < list_re.size(); i++) {
                if (list_re.get(i).getId() == 0) {
                    unRegistlist.add(list_re.get(i));
                } else {
                    isResgist = true;
                    Registlist.add(list_re.get(i));
                }
            }
        }

        // initView must run after the lists are filled because it binds them to adapters and reads
        // isResgist. initData needs title_name, which initView looks up.
        initView();
        initData();
    }

    public void initData() {
        title_name.setText("编辑亲友昵称");
    }

    /**
     * Shared by the back arrow and the operate text view in the title bar. The second opens
     * FamilyManagerActivity without finishing this screen.
     */
    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.friend_image_back:
                    AddFriendsShowActivity.this.finish();
                    break;
                case R.id.friends_img_operate:
                    Intent intentFinish = new Intent(AddFriendsShowActivity.this,
                            FamilyManagerActivity.class);
                    startActivity(intentFinish);
                    break;
                default:
                    break;
            }
        }
    };

    private RelativeLayout inputLayout;
    private EditText inputEdit; // 修改亲友备注
    /**
     * 编辑亲友备注
     */
    private TextView txtSure, txtCancel;
    private boolean isShowed; // 亲友备注列表是否展开
    private boolean isunRegistShowde;
    private EditText remarkEdit, input_phone;
    /**
     * Handles the cancel and confirm buttons of the shared remark input bar. Both first hide the
     * soft keyboard using inputEdit's window token.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.update_remark_name_cancel:
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // Cancel sends nothing to the server. It clears the selection, collapses the
                    // menus and blanks the input.
                    hideChooseItem();
                    break;
                case R.id.update_remark_name_sure:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // The trimmed text is captured before the request because hideChooseItem later
                    // empties inputEdit. An empty string is sent as it is.
                    final String remarkName = inputEdit.getText().toString()
                            .trim();
                    // Four form fields: setuser and userName come from the logged-in user,
                    // seteduser is the id recorded by the last row tap, and nickname is the new
                    // remark. With no row selected, seteduser is 0.
                    RequestParams params = new RequestParams(HTTP.UTF_8);
                    params.addBodyParameter("setuser", setting.getLoginInfo()
                            .getId() + "");
                    params.addBodyParameter("nickname", remarkName);
                    params.addBodyParameter("seteduser", choiceUserID + "");
                    params.addBodyParameter("userName", setting.getLoginInfo()
                            .getNickName());
                    /**
                     * 设置亲友备注
                     */
                    HttpHelper helper = new HttpHelper(mContext);
                    helper.setFriendRemarkName(params, new StateListener() {

                        @Override
                        public void onResponse(int flag) {
                            // Going by the toasts, flag 1 means saved, 0 means refused and 2 means
                            // the server could not be reached. Any other value shows no toast.
                            if (flag == 1) {
                                // The new name goes to the list chosen by isChoiceRegist, at the
                                // position of the last expanded row.
                                if (isChoiceRegist) {
                                    Registlist.get(choicePosition).setSettedNickName(
                                            remarkName);// 设置备注名
                                } else {
                                    unRegistlist.get(choicePosition).setSettedNickName(
                                            remarkName);
                                }
                                // Only the adapter of the list that holds the row is refreshed.
                                choiceAdapter().notifyDataSetChanged();
                                ToastUtil.showToast(AddFriendsShowActivity.this, "编辑成功");

                            } else if (flag == 0) {
                                ToastUtil.showToast(AddFriendsShowActivity.this, "编辑失败");
                            } else if (flag == 2) {
                                ToastUtil.showToast(AddFriendsShowActivity.this, "访问服务器失败");
                            }
                            // Whatever the result, the selection is cleared and the input bar is
                            // hidden.
                            hideChooseItem();
                            inputLayout.setVisibility(View.GONE);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Looks up the views, wires the click listeners and adapters, and installs the row and layout
     * listeners. It must run after onCreate has filled Registlist and unRegistlist.
     */
    public void initView() {
        title_name = (TextView) findViewById(R.id.friends_txt_title);
        img_back = (ImageView) findViewById(R.id.friend_image_back);
        finish = (TextView) findViewById(R.id.friends_img_operate);
        finish.setOnClickListener(listener);
        img_back.setOnClickListener(listener);
        rootLayout = (RelativeLayout) findViewById(R.id.friends_Regist);
        unRootLayout = (RelativeLayout) findViewById(R.id.friends_unRegist);
        listView = (ListView) findViewById(R.id.friends_show_list);
        unlistView = (ListView) findViewById(R.id.friends_show_list_unknow);

        /**
         * 编辑亲友备注
         */
        txtSure = (TextView) findViewById(R.id.update_remark_name_sure);
        txtSure.setOnClickListener(clickListener);
        txtCancel = (TextView) findViewById(R.id.update_remark_name_cancel);
        txtCancel.setOnClickListener(clickListener);
        inputEdit = (EditText) findViewById(R.id.update_remark_name_input);

        // Starting isChoiceRegist from isResgist makes choiceAdapter return the adapter bound just
        // below, whichever view gets it.
        isChoiceRegist = isResgist;
        if (isResgist) {
            adapter = new AddFriendsShowAdapter(mContext, Registlist, listView);
            listView.setAdapter(adapter);
        } else {
            adapter = new AddFriendsShowAdapter(mContext, unRegistlist,
                    unlistView);
            unlistView.setAdapter(adapter);
        }
        // When both registered and unregistered contacts are listed, both views get adapters. The
        // field keeps the one built last, the unregistered-list adapter.
        if (Registlist.size() > 0 && unRegistlist.size() > 0) {
            adapter = new AddFriendsShowAdapter(mContext, Registlist, listView);
            listView.setAdapter(adapter);
            adapter = new AddFriendsShowAdapter(mContext, unRegistlist,
                    unlistView);
            unlistView.setAdapter(adapter);
        }
        // A tap on a registered row toggles that row's menu. The edit entry's listener is set
        // again on each tap, replacing any earlier listener on the same view.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final LinearLayout layout = (LinearLayout) view
                        .findViewById(R.id.friends_show_memu);
                LinearLayout editLayout = (LinearLayout) view
                        .findViewById(R.id.friends_show_edit_layout);
                final EditText remarkName = (EditText) view
                        .findViewById(R.id.friends_show_remark_name);
                editLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The gray background and the enabled, focusable state make the row's
                        // remark field editable. toggleSoftInput then shows or hides the keyboard
                        // depending on its current state.
                        remarkName
                                .setBackgroundColor(getResources()
                                        .getColor(R.color.norvolor_light_gray));
                        remarkName.setEnabled(true);
                        remarkName.setClickable(true);
                        remarkName.setLongClickable(true);
                        remarkName.setFocusable(true);
                        remarkName.setFocusableInTouchMode(true);
                        remarkName.requestFocus();
                        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        input.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // isShowed lets the rootLayout listener close the input bar once the
                        // layout grows back. inputLayout is looked up here and in the unregistered
                        // handler; no other code assigns it.
                        isShowed = true;
                        inputLayout = (RelativeLayout) findViewById(R.id.update_remark_input_layout);
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                });

                // Set before the toggle so that choiceAdapter and the confirm handler act on
                // Registlist.
                isChoiceRegist = true;
                // Expanding records the position and id, marks the row in the adapter, collapses
                // the menus of the on-screen rows, then shows this one. Example: tapping position
                // 2 whose contact has id 57 sets choicePosition to 2 and choiceUserID to 57.
                // Tapping an open row collapses it and resets both to 0.
                if (layout.getVisibility() != View.VISIBLE) {
                    choicePosition = position;
                    choiceAdapter().setChoiceItem(Registlist.get(position).getId());
                    choiceUserID = Registlist.get(position).getId();
                    // Only rows currently attached as children are hidden. Rows off screen are not
                    // visited.
                    int count = listView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        LinearLayout childLayout = (LinearLayout) listView
                                .getChildAt(i).findViewById(R.id.friends_show_memu);
                        childLayout.setVisibility(View.GONE);
                    }
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                    choiceAdapter().setChoiceItem(0);
                    choiceUserID = 0;
                    choicePosition = 0;
                }
            }
        });

        // Same toggle for unregistered rows, with isunRegistShowde as the edit flag. It calls the
        // adapter field directly; per the adapter setup above, that field holds the unRegistlist
        // adapter whenever unlistView has one.
        unlistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final LinearLayout layout = (LinearLayout) view
                        .findViewById(R.id.friends_show_memu);

                LinearLayout editLayout = (LinearLayout) view
                        .findViewById(R.id.friends_show_edit_layout);
                final EditText remarkName = (EditText) view.findViewById(R.id.friends_show_remark_name);
                editLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        remarkName
                                .setBackgroundColor(getResources()
                                        .getColor(R.color.norvolor_light_gray));
                        remarkName.setEnabled(true);
                        remarkName.setClickable(true);
                        remarkName.setLongClickable(true);
                        remarkName.setFocusable(true);
                        remarkName.setFocusableInTouchMode(true);
                        remarkName.requestFocus();
                        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        input.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        isunRegistShowde = true;
                        inputLayout = (RelativeLayout) findViewById(R.id.update_remark_input_layout);
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                });
                // Set before the toggle so that the confirm handler writes into unRegistlist and
                // refreshes unlistView's adapter.
                isChoiceRegist = false;
                if (layout.getVisibility() != View.VISIBLE) {
                    choicePosition = position;
                    adapter.setChoiceItem(unRegistlist.get(position).getId());
                    choiceUserID = unRegistlist.get(position).getId();
                    int count = unlistView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        LinearLayout childLayout = (LinearLayout) unlistView
                                .getChildAt(i).findViewById(R.id.friends_show_memu);
                        childLayout.setVisibility(View.GONE);
                    }
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                    adapter.setChoiceItem(0);
                    choiceUserID = 0;
                    choicePosition = 0;
                }

            }
        });


        // Only a bottom edge that grows by more than 400 px counts. Example: oldBottom 1000 and
        // bottom 1500 give 500 and close the input bar, while a shrink gives a negative difference
        // and is ignored. Clearing the flag makes this fire once per edit.
        rootLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - oldBottom > 400) {
                    if (isShowed) {
                        isShowed = false;
                        inputLayout.setVisibility(View.GONE);
                        hideChooseItem();
                    }
                }
            }
        });
        // Same 400 px test as the registered root, tied to isunRegistShowde.
        unRootLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("infoc", "bottom:" + bottom);
                Log.i("infoc", "oldBottom:" + oldBottom);
                Log.i("infoc", "isShowed:" + isShowed);
                if (bottom - oldBottom > 400) {
                    if (isunRegistShowde) {
                        isunRegistShowde = false;
                        inputLayout.setVisibility(View.GONE);
                        hideChooseItem();
                    }
                }
            }
        });
    }

    private String url = HttpHelper.BASE_URL + "/photo/insertUsersNickName.action";
    private HttpUtils http;
    /**
     * Id of the contact whose menu is open, which is sent as seteduser. It is 0 when nothing is
     * selected.
     */
    private int choiceUserID = 0;
    /**
     * Index into whichever list isChoiceRegist selects. It is reset to 0, not to a "none" value, when a
     * row collapses.
     */
    private int choicePosition = 0;
    /**
     * true when the last tapped row belongs to the registered list.
     */
    private boolean isChoiceRegist = false;

    /**
     * Reads the adapter back from the list view instead of from the adapter field, because when
     * both lists are shown the field holds only the unregistered one.
     */
    private AddFriendsShowAdapter choiceAdapter() {
        return (AddFriendsShowAdapter) (isChoiceRegist ? listView : unlistView).getAdapter();
    }

    /**
     * Clears the adapter's selection and hides menus in the visible rows of the list picked by
     * isChoiceRegist. It also empties the remark input so the next edit starts blank.
     */
    public void hideChooseItem() {
        // 0 is the same value the row handlers pass to setChoiceItem when a row collapses.
        choiceAdapter().setChoiceItem(0);
        int count;
        if (isChoiceRegist) {
            count = listView.getChildCount();
        } else {
            count = unlistView.getChildCount();
        }
        for (int i = 0; i < count; i++) {
            if (isChoiceRegist) {
                LinearLayout linearLayout = (LinearLayout) listView.getChildAt(i).findViewById(R.id.friends_show_memu);
                linearLayout.setVisibility(View.GONE);
            } else {
                LinearLayout linearLayout = (LinearLayout) unlistView.getChildAt(i).findViewById(R.id.friends_show_memu);
                linearLayout.setVisibility(View.GONE);
            }
        }
        inputEdit.setText("");
    }
}
