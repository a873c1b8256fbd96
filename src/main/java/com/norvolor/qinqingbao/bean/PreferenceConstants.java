/*
 * Gathers the string keys used for user settings, plus one server value, as static constants that
 * need no setup before use.
 */
package com.norvolor.qinqingbao.bean;

//包含于Setting类类似 但不需要初始化数值

public class PreferenceConstants {
    /**
     * Copied once from Setting.SERVER_IP when this class is initialized. Because that field is not
     * final, later assignments to Setting.SERVER_IP are not seen here.
     */
    public static final String GMAIL_SERVER = Setting.SERVER_IP;

    /**
     * These keys are compile-time constants, so Java copies them into every class that uses them;
     * changing one means recompiling those classes too.
     */
    public static final String NIGHT_REMIND = "night_remind";
    public static final String FAMILY_REMIND = "family_remind";
    public static final String SHOCK = "shock";
    public static final String NEW_MESSAGE_REMIND = "new_message_remind";
    public static final String SEARCH_WAY = "search_way";
    public static final String ENTER_SETTING = "enter_setting";
    public static final String VOICE_SOUND = "voice_sound";
    public static final String SCLIENTNOTIFY = "ringtone";
    public static final String VIBRATIONNOTIFY = "vibration_list";
    public static final String LEDNOTIFY = "led";

    public static final String AUTO_RECONNECT = "reconnect";
    public static final String AUTO_START = "auto_start";
    public static final String Server = "server";
    public static final String TICKER = "ticker";
    public static final String NOTIFACTION = "notifaction";
    public static final String NOTIFACTION_DETAIL = "notifaction_detail";
    public static final String FOREGROUND = "foregroundService";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String USERID = "login_user_Id";
    public static final String USERFRIENDSLIST = "user_friends_list";
}
