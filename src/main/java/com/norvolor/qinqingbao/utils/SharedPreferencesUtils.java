/*
 * Reads and writes app data in several SharedPreferences files. setting holds the first-launch
 * flag, and userlist maps each phone number to a JSON login record. lastuser holds the single most
 * recent user, tempdata holds loose values, and a per-login shake file holds shake data.
 * login_info, family_info and other_info hold the current session, and user_remind caches
 * reminders. Objects are stored as fastjson strings and parsed back into LoginInfo, FamilyInfo or
 * Remind. Each method that touches storage reopens its file into the shared sp and editor fields
 * before using them and writes with commit, so data is on disk when it returns.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Remind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:SharedPreferences工具类
 */
public class SharedPreferencesUtils {
    private Context context;
    /**
     * Point at whichever file the last method opened; callers should not rely on them between
     * calls.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context) {
        this.context = context;
    }

    /**
     * sp用于判断是否第一次登陆
     * 
     */
    public boolean isFirstLogin() {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = context.getSharedPreferences("setting", 0);
        boolean isFirst = sp.getBoolean("isFirst", true);
        // A missing key means first run: the first call returns true and stores false, so every
        // later call returns false.
        if (isFirst) {
            editor = sp.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        }
        return isFirst;

    }

    /**
     * sp用于判断用户以前是否登陆
     * 
     */
    public boolean isLoginBefore(String phoneNum) {
        sp = context.getSharedPreferences("userlist", 0);
        // An absent phone number reads as the default no, so a stored value equal to no would also
        // count as not logged in.
        return !sp.getString(phoneNum, "no").equals("no");
    }

    /**
     * sp登陆成功时 添加用户登陆信息
     * 
     */
    public void addLoginInfo(String phoneNum, String jsonObject) {
        sp = context.getSharedPreferences("userlist", Context.MODE_APPEND);
        editor = sp.edit();
        // Writing an existing phone number replaces its record, so each number keeps one entry.
        editor.putString(phoneNum, jsonObject);
        editor.commit();
    }

    /**
     * sp删除登陆信息
     * 
     * @param phoneNum 手机号码
     */
    public void deleteLoginInfo(String phoneNum) {
        // isLoginBefore itself reassigns sp, which is why sp is reopened before editing.
        if (isLoginBefore(phoneNum)) {
            sp = context.getSharedPreferences("userlist", 0);

            editor = sp.edit();
            editor.remove(phoneNum);
            editor.commit();
        }
    }

    /**
     * sp更新用户信息
     * 
     * @param phoneNum 手机号码
     * @param userInfo 用户信息
     */
    public void updateUserInfo(String phoneNum, String userInfo) {
        // The put below runs either way, so afterwards the number maps to userInfo whether or not
        // it had an entry before.
        deleteLoginInfo(phoneNum);
        sp = context.getSharedPreferences("userlist", 0);

        editor = sp.edit();
        editor.putString(phoneNum, userInfo);
        editor.commit();
    }

    /**
     * 根据手机号码获取登录信息
     */
    public LoginInfo getInfoByKey(String key) {
        sp = context.getSharedPreferences("userlist", 0);
        String jsonstr = sp.getString(key, null);
        return JSONObject.parseObject(jsonstr, LoginInfo.class);

    }

    /**
     * sp获取所有登陆用户数据
     * 
     */
    public List<LoginInfo> getAllLoginUser() {
        List<LoginInfo> users = new ArrayList<LoginInfo>();
        sp = context.getSharedPreferences("userlist", 0);
        // Every entry in userlist is written as a JSON string by this class, which the String cast
        // and the parse loop rely on; the list follows the map's order and is not sorted.
        Map<String, String> map = (Map<String, String>) sp.getAll();
        if (map != null) {

            for (String jsonstr : map.values()) {
                LoginInfo info = JSONObject.parseObject(jsonstr, LoginInfo.class);
                users.add(info);
            }
            Log.i("info", "allUser:" + JSON.toJSONString(users));
            return users;
        } else {
            return null;
        }
    }

    /**
     * sp 标记最后登录用户
     * 
     */
    public void signLastUser(String phoneNum, String jsonUser) {
        sp = context.getSharedPreferences("lastuser", 0);
        editor = sp.edit();
        // Clearing first keeps at most one user in lastuser, which getLastUser relies on.
        editor.clear();
        editor.putString(phoneNum, jsonUser);
        editor.commit();

    }

    /**
     * 获得最后一个登陆用户
     * 
     */
    public LoginInfo getLastUser() {
        List<LoginInfo> users = new ArrayList<LoginInfo>();
        sp = context.getSharedPreferences("lastuser", 0);
        Map<String, String> map = (Map<String, String>) sp.getAll();
        if (map != null) {
            for (String jsonstr : map.values()) {
                LoginInfo info = JSONObject.parseObject(jsonstr, LoginInfo.class);
                users.add(info);
            }

            // Because signLastUser keeps one entry, the first parsed user is the last one signed;
            // an empty file gives null.
            return users.size() == 0 ? null : users.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * 存储临时字符串数据
     * 
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        sp = context.getSharedPreferences("tempdata", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取临时字符串数据
     */
    public String getString(String key) {
        sp = context.getSharedPreferences("tempdata", 0);
        return sp.getString(key, null);
    }

    /**
     * 存储摇一摇需要的临时数据
     * 
     * @param key 键
     * @param value 值
     */
    public void putShake(String key, String value) {
        // The file name is the current LoginInfo's string form followed by shake; with no saved
        // login, string concatenation gives nullshake. getLoginInfo also reassigns sp, so sp is
        // reopened on the next line.
        String tag = getLoginInfo() + "shake";
        sp = context.getSharedPreferences(tag, Context.MODE_APPEND);
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取摇一摇需要的临时数据
     * 
     */
    public String getShake(String key) {
        // Must build the same name as putShake, so it reads only what was stored under the same
        // login's string form.
        String tag = getLoginInfo() + "shake";
        sp = context.getSharedPreferences(tag, 0);
        return sp.getString(key, null);
    }

    /**
     * 存储整型数据
     * 
     * @param key
     * @param value
     */
    public void putInt(String key, int value) {
        sp = context.getSharedPreferences("tempdata", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取整型数据
     * 
     */
    public int getInt(String key) {
        sp = context.getSharedPreferences("tempdata", 0);
        // An absent key returns 0, the same as a stored 0.
        return sp.getInt(key, 0);
    }

    /**
     * 清除临时数据
     * 
     */
    public void clearTempData(String info) {
        // Removes one key from tempdata; clearTemp below empties the whole file.
        sp = context.getSharedPreferences("tempdata", 0);
        editor = sp.edit();
        editor.remove(info);
        editor.commit();
    }

    public void clearTemp() {
        sp = context.getSharedPreferences("tempdata", 0);
        editor = sp.edit();
        editor.clear();
        editor.commit();
    }



    /**
     * 删除旧数据
     */
    public void cleanAllOldData() {
        // The nested loop adds fileNames[i] only when i equals j. So preList ends up as
        // login_info, family_info and other_info, each once and in order, and all three files are
        // emptied.
        String[] fileNames = { "login_info", "family_info", "other_info" };
        List<String> preList = new ArrayList<String>();
        for (int i = 0, size = fileNames.length; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (i == j) {
                    preList.add(fileNames[i]);
                }
            }
        }

        for (String preName : preList) {
            sp = context.getSharedPreferences(preName, 0);
            editor = sp.edit();
            editor.clear();
            editor.commit();
        }
    }

    /* ---------- login_info start --------- */
    /**
     * 设置LoginInfo数据
     * @param loginInfo the data of loginInfo
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The whole object is stored as one JSON string under a key named like the file.
        editor.putString("login_info", JSON.toJSONString(loginInfo));
        editor.commit();
    }

    /**
     * 获取LoginInfo数据
     * 
     * @return the data of loginInfo
     */
    public LoginInfo getLoginInfo() {
        sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String o = sp.getString("login_info", null);
        // Null when nothing was saved, or after cleanAllOldData has emptied login_info.
        if (o != null) {
            return  JSONObject.parseObject(o, LoginInfo.class);
        } else {
            return null;
        }
    }

    /* ---------- family_info start --------- */
    /**
     * 设置家庭信息列表数据
     * 
     * @param familyInfos the data of familyInfos
     */
    public void setFamilyInfos(List<FamilyInfo> familyInfos) {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        editor = sp.edit();
        // Stored as a JSON array that getFamilyInfos parses back with JSONArray.parseArray.
        editor.putString("family_info", JSON.toJSONString(familyInfos));
        editor.commit();

    }

    /**
     * 获取家庭信息列表数据 
     * 
     * @return the data of familyInfos
     */
    public List<FamilyInfo> getFamilyInfos() {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        String o = sp.getString("family_info", null);
        if (o != null) {
            return  JSONArray.parseArray(o, FamilyInfo.class);
        } else {
            return null;
        }

    }

    /**
     * 保存所选家庭信息在列表中的位置
     * 
     * @param currentFamily the data of currentFamily
     */
    public void setCurrentFamily(int currentFamily) {
        // An index into the list saved by setFamilyInfos; getCurrentFamily returns 0 when it is
        // unset, which is the first item.
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putInt("currentFamily", currentFamily);
        editor.commit();

    }

    /**
     * 获取所选家庭信息在列表中的位置
     * 
     * @return currentFamily
     */
    public int getCurrentFamily() {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        return sp.getInt("currentFamily", 0);

    }

    /**
     * 设置当前选中家庭ID
     * @param currentFamilyId 当前选中家庭ID
     */
    public void setCurrentFamilyId(int currentFamilyId) {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putInt("currentFamilyId", currentFamilyId);
        editor.commit();

    }

    /**
     * 获得当前选中家庭ID
     * @return currentFamilyId 当前选中家庭ID
     */
    public int getCurrentFamilyId() {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        // 0 when no family ID was saved.
        return sp.getInt("currentFamilyId", 0);

    }

    /**
     * 设置当前选中家庭名称
     * @param currentFamilyName 当前选中家庭名称
     */
    public void setCurrentFamilyName(String currentFamilyName) {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putString("currentFamilyName", currentFamilyName);
        editor.commit();

    }

    /**
     * 获得当前选中家庭名称
     * @return currentFamilyName 当前选中家庭名称
     */
    public String getCurrentFamilyName() {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        return sp.getString("currentFamilyName", null);

    }
    /**
     * 设置临时选择的家庭名称
     * @param tempFamilyName 临时选择的家庭名称
     */
    public void setTempFamilyName(String tempFamilyName) {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putString("tempFamilyName", tempFamilyName);
        editor.commit();

    }

    /**
     * 获取临时选择的家庭名称
     * @return tempFamilyName 临时选择的家庭名称
     */
    public String getTempFamilyName() {
        sp = context.getSharedPreferences("family_info", Context.MODE_APPEND);
        return sp.getString("tempFamilyName", null);

    }

    /* ---------- other_info start --------- */
    /**
     * 用于存储用户信息是否显示的SP值
     * 
     * @param isShowed the data of isShowed
     */
    public void setIsShowed(boolean isShowed) {
        sp = context.getSharedPreferences("other_info", Context.MODE_APPEND);
        editor = sp.edit();
        editor.putBoolean("isShowed", isShowed);
        editor.commit();
    }

    /**
     * 获取用户信息是否显示的SP值
     * 
     * @return isShowed
     */
    public boolean getIsShowed() {
        sp = context.getSharedPreferences("other_info", Context.MODE_APPEND);
        // False until setIsShowed stores true.
        return sp.getBoolean("isShowed", false);
    }

    /* ---------- user_remind data start --------- */
    /**
     * 删除用户提醒数据
     */
    public void cleanRemindData() {
        sp = context.getSharedPreferences("user_remind", 0);
        editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 没有数据处理
     */
    public void putNullSign() {
        // Clearing drops any saved remind_list, so getRemindList sees only the isNull flag and
        // returns null.
        sp = context.getSharedPreferences("user_remind", Context.MODE_APPEND);
        editor = sp.edit();
        editor.clear();
        editor.putBoolean("isNull", true);
        editor.commit();
    }

    /**
     * 保存用户提醒信息列表
     * 
     * @param result 用户提醒信息列表
     */
    public void putRemindList(String result) {
        sp = context.getSharedPreferences("user_remind", Context.MODE_APPEND);
        editor = sp.edit();
        // Clearing also removes an earlier isNull flag; otherwise getRemindList would keep
        // returning null after a real list is saved.
        editor.clear();
        editor.putString("remind_list", result);
        editor.commit();
    }

    /**
     * 获取用户提醒信息列表
     * 
     */
    public List<Remind> getRemindList() {
        sp = context.getSharedPreferences("user_remind", 0);
        // Returns null in three cases: the isNull flag set by putNullSign, no remind_list, or an
        // empty string. Otherwise the JSON array is parsed into Remind objects.
        if (sp.getBoolean("isNull", false)) {
            return null;
        } else {
            String remindList = sp.getString("remind_list", "");
            if ("".equals(remindList)) {
                return null;
            } else {
                List<Remind> reminds =  JSONArray.parseArray(remindList, Remind.class);
                return reminds;
            }
        }
    }

}
