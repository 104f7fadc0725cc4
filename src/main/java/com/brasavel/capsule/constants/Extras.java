/*
 * Gathers shared string names in one place: extra names, action names, key names, plus a few fixed
 * values. Most entries are short lowercase words. A few entries, such as the package-name value
 * and the channel code, are values rather than names. A constant's name does not always match its
 * string, so use the value when matching.
 */
package com.brasavel.capsule.constants;

public class Extras {

    public static final String EXTRA_LOGOUT = "isLogout";

    public static final String EXTRA_USERNAME = "username";

    public static final String EXTRA_PASSWORD = "password";

    public static final String EXTRAS_HOLDER = "current_holder";

    public static final String EXTRAS_USER = "current_user";

    public static final String EXTRAS_FAMILY_MEMBER = "holder_family_member";

    public static final String EXTRAS_WATCH_FRIEND = "holder_friend";

    public static final String EXTRAS_ALARM = "holder_alarm";

    public static final String EXTRAS_CMD = "cmd";

    public static final String EXTRAS_ISLOC = "isLocation";

    public static final String EXTRAS_RELAION = "relaion";

    public static final String EXTRAS_POSITION = "position";

    public static final String EXTRAS_ADD_FLAG = "flag_add";

    public static final String EXTRAS_CURRICULUM = "curriculum";

    public static final String KEY_RECOMMEND_PIC_LIST = "recommend_pic_list";

    /**
     * The value is the app package name itself, the same prefix ACTION_REFRESH_DEVICE_LIST uses.
     */
    public static final String MAIN_CATEGORY = "com.brasavel.capsule";

    public static final String HMS_PUSH_TOKEN = "hms_token";

    public static final String MIHUAWEI = "PushRigisterOk";

    public static final String MI_HUA_STATE = "state";

    /**
     * This is a fixed channel value, not a key name; EXTRA_CHANNEL just below is the key name
     * "channel".
     */
    public static final String CHANNLE = "20012";

    public static final String EXTRA_CHANNEL = "channel";

    public final static String EXTRA_IMEI = "imei";

    /**
     * This is the only action whose value carries the package prefix; the other ACTION_ values are
     * bare words such as "refresh_record".
     */
    public static final String ACTION_REFRESH_DEVICE_LIST = "com.brasavel.capsule.REFRESH_DEVICE_LIST";

    public static final String ACTION_REFRESH_RECORD = "refresh_record";

    public static final String ACTION_REFRESH_POSITION = "refresh_position";

    public static final String ACTION_REFRESH_HOLDER = "refresh_holder";

    public static final String ACTION_DELETE_PAIPAI_FRIST = "delete_paipai_frist";

    public static final String KEY_STEP_VALUE = "today_step_value";

    public static final String KEY_STEP_RANK = "step_rank";

    /**
     * These three flag constants differ from their strings (KEY_LOAC_SENDED is "loca_cmd_sended"),
     * so search by the string value, not the constant name, when matching them.
     */
    public static final String KEY_LOAC_SENDED = "loca_cmd_sended";

    public static final String KEY_RMON_SENDED = "rmon_cmd_sended";

    public static final String KEY_TAKEPIC_SENDED = "take_pic_cmd_sended";

    public static final String ACTION_CANCEL_VOICE = "cancel_voice";

    public static final String ACTION_CANCEL_VIDEO = "cancel_video";

    public static final String KEY_LAST_VIEW_TIME = "last_view_time";

    public static final String KEY_LAST_LOCA_TIME = "last_location_time";

    public static final String KEY_HOLDER_CACHE = "key_cache";

    public static final String KEY_FILE_UPLOAD_NUM = "file_update_num";
    
    public static final String KEY_PREF_ACCOUNT = "pref_account";
    
    public static final String KEY_USER_DATA = "user_data";
}
