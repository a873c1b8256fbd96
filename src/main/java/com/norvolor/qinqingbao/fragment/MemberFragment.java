/*
 * Shows the members of the user's current family in a list loaded from the server and acts on the
 * member the user taps. `onCreate` must build `setting` before `onCreateView` runs `init` and
 * `initData`, because both read the login ID and the current family ID from it. Tapping a row
 * toggles that row's inline menu and records the tapped member in the choice fields. The menu's
 * remove, exit, transfer and edit handlers then act on those fields through `HttpHelper` calls.
 * `HomeFragment`'s static flags link this screen to the home screen: `isFamilyListChanged` is
 * raised after a member leaves, and `isMembersChanged` is consumed in `onResume` to trigger
 * `refresh`.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FamilyManagerActivity;
import com.norvolor.qinqingbao.activity.FriendInfoActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.adapter.FamilyMemberAdapter;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.FamilyMember;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends Fragment{
    /**
     * Holds the fresh copy parsed by refresh; its items are then copied into list, so list itself
     * stays the same object.
     */
    private List<FamilyMember> list_new;
    /**
     * Backing list handed to the adapter. initData replaces it with a new object and builds a new
     * adapter, while refresh changes its contents in place so the existing adapter keeps pointing
     * at it.
     */
    private List<FamilyMember> list;
    private ListView listView;
    private Setting setting;
    //记录点击的 ID
    private int choiceUserID;
    //记录点击的 position
    private int choicePosition;
    //点击成员的名称
    private String choiceUserName;
    /**
     * Stays null until the first successful load in initData; hideChooseItem and the menu handlers
     * call it without a null check.
     */
    private FamilyMemberAdapter adapter;
    private View view;
    /**
     * Reassigned on every row click to that row's remark field, so the edit handler always works
     * on the most recently tapped row.
     */
    private TextView remarkEdit;
    private InputMethodManager imm;
    /**
     * Remark text as it was at the moment editing began, captured by the edit handler and exposed
     * through the getter and setter.
     */
    private String remarkName;

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because init, initData and every click handler
        // read the logged-in user and the current family from it.
        setting = new Setting(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the framework attaches the returned view itself;
        // kept in a field because init looks up the list view through it.
        view = inflater.inflate(R.layout.member_manager_fragment, container, false);
        // init must run first so that listView is set by the time initData's asynchronous callback
        // checks it and installs the adapter.
        init();
        initData();
        return view;
    }

    public void init(){
        listView = (ListView) view.findViewById(R.id.family_member_list);
        //监听 item 被点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Each tap looks up the views of the tapped row and sets its button listeners
                // again, so those listeners capture this row's views and the choice fields that
                // the tap sets below.
                final LinearLayout layout = (LinearLayout) view.findViewById(R.id.family_member_memu);
                LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.family_member_edit_layout);
                remarkEdit = (TextView) view.findViewById(R.id.family_member_remark_name);

                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The remark field is made focusable in touch mode only when editing
                        // starts, so that it can take focus and show the keyboard.
                        remarkEdit.setFocusableInTouchMode(true);
                        remarkEdit.requestFocus();
                        //点击修改，设置父 Activity 的操作状态
                        FamilyManagerActivity familyManagerActivity = (FamilyManagerActivity) getActivity();
                        familyManagerActivity.setOperation(1);
                        remarkName = remarkEdit.getText().toString();
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED asks for the soft keyboard even though focus came from code
                        // rather than a user touch on the field.
                        imm.showSoftInput(remarkEdit, InputMethodManager.SHOW_FORCED);
                    }
                });
                // Toggle: if this row's menu is hidden, the row becomes the selection and every
                // other visible menu closes. For example, with row 2 open, tapping row 5 hides row
                // 2's menu, shows row 5's and sets choicePosition to 5. Tapping an already open
                // row closes it and resets the selection to 0 and an empty name.
                if (layout.getVisibility() != View.VISIBLE){
                    choicePosition = position;
                    adapter.setChoiceItem(list.get(position).getUserID());
                    choiceUserID = list.get(position).getUserID();
                    choiceUserName = list.get(position).getNickName();
                    // getChildCount counts only the row views currently attached to the list, so
                    // this loop hides menus on rows that are on screen, not on every member.
                    int count = listView.getChildCount();
                    for (int i = 0; i < count; i++){
                        LinearLayout menu = (LinearLayout) listView.getChildAt(i).findViewById(R.id.family_member_memu);
                        menu.setVisibility(View.GONE);
                    }
                    layout.setVisibility(View.VISIBLE);
                }else {
                    layout.setVisibility(View.GONE);
                    // A user ID of 0 is passed to the adapter as the cleared selection, matching
                    // choiceUserID being reset to 0.
                    adapter.setChoiceItem(0);
                    choiceUserID = 0;
                    choicePosition = 0;
                    choiceUserName = "";
                }

                //移除成员
                LinearLayout quit_layout = (LinearLayout) view.findViewById(R.id.family_member_quit_layout);
                // Removing a member asks for confirmation in a dialog that shows choiceUserName.
                // The request uses choiceUserID as it is when the user confirms.
                quit_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        // The dialog is shown before setContentView, so the custom layout replaces
                        // the default alert content instead of being replaced by it.
                        dialog.show();
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.quit_family_layout, null);
                        TextView tv_remind = (TextView) layout.findViewById(R.id.tv_remind);
                        tv_remind.setText(choiceUserName + "将不再是该家庭成员，就这样狠心抛弃他/她了吗？");
                        DisplayMetrics dm = new DisplayMetrics();
                        dm = getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        // Makes the dialog at least 85% of the screen width; on a 1080-pixel-wide
                        // screen that is (int)(1080 × 0.85) = 918 pixels.
                        layout.setMinimumWidth((int) (screenWidth * 0.85));
                        dialog.setContentView(layout);
                        // Taps outside are ignored, so the dialog closes only through its cancel
                        // or confirm button.
                        dialog.setCanceledOnTouchOutside(false);
                        TextView exitCancel = (TextView) layout.findViewById(R.id.exit_family_cancel);
                        TextView exitSure = (TextView) layout.findViewById(R.id.exit_family_sure);
                        exitCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        exitSure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpHelper helper = new HttpHelper(getActivity());
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("userID", String.valueOf(choiceUserID));
                                params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
                                helper.exitFamily(params, new HttpHelper.StateListener() {
                                    @Override
                                    public void onResponse(int flag) {
                                        // Flag 1 means success, 0 means refused and 2 means
                                        // network error. On success the home screen is told its
                                        // family list is stale, and initData reloads the members,
                                        // which builds a new list and a new adapter.
                                        if (flag == 1){
                                            //通知主页更新家庭列表
                                            HomeFragment.isFamilyListChanged = true;
                                            ToastUtil.showToast(getActivity(), "移出家庭");
                                            initData();
                                        }else if (flag == 0){
                                            ToastUtil.showToast(getActivity(), "移出失败");
                                        }else if (flag == 2){
                                            ToastUtil.showToast(getActivity(),getString(R.string.network_error));
                                        }
                                    }
                                });
                                // The dialog closes as soon as the request is sent; the result
                                // arrives later through the toast in the callback.
                                dialog.dismiss();
                            }
                        });
                    }
                });
                //家庭成员退出家庭或者如果是户主退出家庭并且家庭里还有其他成员，则提示要转让户主
                LinearLayout exitLayout = (LinearLayout) view.findViewById(R.id.family_member_exit_layout);
                exitLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //退出家庭
                        if (adapter.getMaster() == setting.getLoginInfo().getId() && list.size() > 1){
                            ToastUtil.showToast(getActivity(),"请转让户主后，再退出家庭");
                        }else {
                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            dialog.show();
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.exit_family_layout, null);
                            DisplayMetrics dm = new DisplayMetrics();
                            dm = getResources().getDisplayMetrics();
                            int screenWidth = dm.widthPixels;
                            layout.setMinimumWidth((int) (screenWidth * 0.85));
                            dialog.setContentView(layout);
                            dialog.setCanceledOnTouchOutside(false);
                            TextView exitCancel = (TextView) layout.findViewById(R.id.exit_family_cancel);
                            TextView exitSure = (TextView) layout.findViewById(R.id.exit_family_sure);
                            exitCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            exitSure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HttpHelper helper = new HttpHelper(getActivity());
                                    RequestParams params = new RequestParams();
                                    // Leaving sends the logged-in user's own ID, not the tapped
                                    // member's ID.
                                    params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
                                    params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
                                    helper.exitFamily(params, new HttpHelper.StateListener() {
                                        @Override
                                        public void onResponse(int flag) {
                                            if (flag == 1) {
                                                //通知主页更新家庭列表
                                                HomeFragment.isFamilyListChanged = true;
                                                ToastUtil.showToast(getActivity(), "退出家庭");
                                                // After leaving, the current family is dropped from
                                                // the stored family list. The loop keeps the last
                                                // entry whose ID matches; if none matches, a new
                                                // empty FamilyInfo is passed to remove.
                                                List<FamilyInfo> families = setting.getFamilyInfos();
                                                FamilyInfo delFamily = new FamilyInfo();
                                                for (FamilyInfo info : families) {
                                                    if (info.getId() == setting.getCurrentFamilyId()) {
                                                        delFamily = info;
                                                    }
                                                }
                                                families.remove(delFamily);
                                                setting.setFamilyInfos(families);
                                                // The current family index, ID and name are reset to
                                                // 0 and an empty string, because the user no longer
                                                // belongs to it.
                                                setting.setCurrentFamily(0);
                                                setting.setCurrentFamilyId(0);
                                                setting.setCurrentFamilyName("");
                                                // The screen closes, since it showed a family the
                                                // user has just left.
                                                getActivity().finish();
                                            } else if (flag == 0) {
                                                ToastUtil.showToast(getActivity(), "退出失败");
                                            } else if (flag == 2) {
                                                ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                                            }
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });

                        }
                    }
                });


                //转让户主
                LinearLayout transferLayout = (LinearLayout) view.findViewById(R.id.family_member_transfer_layout);
                transferLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The transfer has no confirmation step and goes straight to the tapped
                        // member. The UTF-8 charset makes xUtils encode the body parameters as
                        // UTF-8.
                        RequestParams params = new RequestParams("UTF-8");
                        params.addBodyParameter("userID", String.valueOf(choiceUserID));
                        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
                        HttpHelper helper = new HttpHelper(getActivity());
                        helper.changeMaster(params, new HttpHelper.StateListener() {
                            @Override
                            public void onResponse(int flag) {
                                // The local list is updated without a reload: the chosen member is
                                // marked "T" and the logged-in user's row is marked "F". The menus
                                // are then hidden and the list redrawn.
                                if (flag == 1) {
                                    if (list != null) {
                                        if (list.get(choicePosition) != null) {
                                            ToastUtil.showToast(getActivity(), "操作成功");
                                            list.get(choicePosition).setIsmaster("T");
                                            list.get(adapter.getLoginUserPosition()).setIsmaster("F");
                                            hideChooseItem();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else if (flag == 0) {
                                    ToastUtil.showToast(getActivity(), "转让失败");
                                } else if (flag == 2) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                                } else {
                                    ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                                }
                            }
                        });
                    }
                });


            }
        });
    }

    /**
     * Loads the current family's members for the logged-in user and installs a new adapter over
     * them. The adapter's photo listener opens the tapped member's profile.
     */
    public void initData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
        HttpHelper helper = new HttpHelper(getActivity());
        helper.findMemberByFamilyId(params, new HttpHelper.StateListener2() {
            @Override
            public void onResponse(int flag, String result) {
                if (flag == 1) {
                    try {
                        // If parsing throws, list keeps its previous value, which is null on the
                        // first load, so the null check below skips setting up the adapter.
                        list = JSONObject.parseArray(result, FamilyMember.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // listView can be null if the response arrives before init has run or after
                    // the view is gone; both must be set before the adapter is built.
                    if (listView != null && list != null) {
                        adapter = new FamilyMemberAdapter(getActivity(), listView, list);
                        listView.setAdapter(adapter);
                        adapter.setPhotoOnClickListener(new FamilyMemberAdapter.PhotoOnClickListener() {
                            @Override
                            public void photoClick(int position) {
                                int userId = list.get(position).getUserID();
                                Intent intent;
                                // Tapping another member's photo opens FriendInfoActivity with
                                // their ID as the "userId" extra; tapping your own photo opens
                                // PersonInfoActivity with no extra.
                                if (userId != setting.getLoginInfo().getId()) {
                                    intent = new Intent(getActivity(),FriendInfoActivity.class);
                                    intent.putExtra("userId",userId);
                                } else {
                                    intent = new Intent(getActivity(),PersonInfoActivity.class);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Saves a remark name that the logged-in user gives to the tapped member (choiceUserID, sent
     * as "seteduser"). On success it updates only the row at choicePosition in memory and redraws,
     * with no reload.
     */
    public void updateRemarkName(final String name){
        // The UTF-8 charset keeps non-ASCII nicknames intact in the request body.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("nickname", name);
        params.addBodyParameter("seteduser", String.valueOf(choiceUserID));
        HttpHelper helper = new HttpHelper(getActivity());
        helper.updateMemberRemarkName(params, new HttpHelper.StateListener() {
            @Override
            public void onResponse(int flag) {
                if (flag == 1){
                    if (list != null){
                        if (list.get(choicePosition) != null){
                            list.get(choicePosition).setSettedNickName(name);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    ToastUtil.showToast(getActivity(), "修改成功");
                }else if (flag == 0){
                    ToastUtil.showToast(getActivity(), "修改失败");
                }else if (flag == 2){
                    ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                }
            }
        });
    }


    /**
     * Clears the adapter's selection and hides the menus of the rows currently on screen.
     * choiceUserID, choicePosition and choiceUserName keep their values.
     */
    public  void hideChooseItem(){
        adapter.setChoiceItem(0);
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++){
            LinearLayout menu = (LinearLayout) listView.getChildAt(i).findViewById(R.id.family_member_memu);
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * 家庭成员有变化时，更新家庭成员列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one change on another screen causes exactly
        // one reload here.
        if (HomeFragment.isMembersChanged) {
            HomeFragment.isMembersChanged = false;
            refresh();
        }
    }
    /**
     * Unlike initData, this keeps the same list object and adapter and swaps their contents, so
     * the list view is redrawn rather than given a new adapter.
     */
    private void refresh() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
        HttpHelper helper = new HttpHelper(getActivity());
        helper.findMemberByFamilyId(params, new HttpHelper.StateListener2() {
            @Override
            public void onResponse(int flag, String result) {
                if (flag == 1) {
                    try {
                        // If parseArray throws, list_new is set to null, so the check below
                        // fails and the displayed list is kept.
                        list_new = new ArrayList<FamilyMember>();
                        list_new = JSONObject.parseArray(result, FamilyMember.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list_new = null;
                    }
                    // list must also be non-null, meaning initData has already loaded once and
                    // created the adapter that notifyDataSetChanged is called on.
                    if (listView != null && list_new != null && list != null) {
                        // removeAll with the list itself empties it. For example, 4 shown members
                        // and a response of 3 leave the list with exactly those 3.
                        list.removeAll(list);
                        list.addAll(list_new);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
