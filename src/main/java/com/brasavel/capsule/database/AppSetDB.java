/*
 * Keeps app-wide settings in Hawk storage under fixed keys: the do-not-disturb switch and its time
 * range, forced ring, a remark and the isLine flag. saveAppSet writes a whole AppSetBean at once,
 * or removes every key when given null. The single getters and setters read or change one key, and
 * the getters fall back to defaults when a key is absent. The Context parameters go unused, and
 * Hawk must be initialised before any call.
 */
package com.brasavel.capsule.database;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

public class AppSetDB {

    static final String ISDISTURB = "app_isdisturb";

    static final String DISTURB_TIME = "app_disturb_time";

    static final String FORCED_RING = "forced_ring";

    static final String REMARK = "remark";
    
    static final String HIS_LINE = "isLine";

    public static void saveAppSet(Context context, AppSetBean appSet) {
        // A null bean clears all five keys, so each getter afterwards returns its default: false,
        // "22:00-06:00" or "".
        if (appSet == null) {
            Hawk.delete(ISDISTURB);
            Hawk.delete(DISTURB_TIME);
            Hawk.delete(FORCED_RING);
            Hawk.delete(REMARK);
            Hawk.delete(HIS_LINE);
        } else {
            // Only the exact string "1" counts as on; "0", null or any other text stores false.
            // The flag is stored as a Boolean, which is what isAppDisturb and isForeRing read
            // back.
            Hawk.put(ISDISTURB, "1".equals(appSet.getApp_isdisturb()));
            Hawk.put(DISTURB_TIME, appSet.getApp_disturb_time());
            Hawk.put(FORCED_RING, "1".equals(appSet.getForced_ring()));
            Hawk.put(REMARK, appSet.getRemark());
            Hawk.put(HIS_LINE, appSet.isHisLine());
        }
    }

    public static boolean isAppDisturb(Context context) {
        return Hawk.get(ISDISTURB, false);
    }

    public static void setAppDisturb(Context context, boolean isAppDisturb) {
        Hawk.put(ISDISTURB, isAppDisturb);
    }

    public static String getDisturbTime(Context context) {
        // With nothing saved, do-not-disturb defaults to the range 22:00 to 06:00, which crosses
        // midnight.
        return Hawk.get(DISTURB_TIME, "22:00-06:00");
    }

    public static void setDisturbTime(Context context, String disturbTime) {
        Hawk.put(DISTURB_TIME, disturbTime);
    }

    public static boolean isForeRing(Context context) {
        return Hawk.get(FORCED_RING, false);
    }

    public static void setForeRing(Context context, boolean isForeRing) {
        Hawk.put(FORCED_RING, isForeRing);
    }
    
    public static boolean isHisLine(Context context) {
        return Hawk.get(HIS_LINE, false);
    }

    public static void setHisLine(Context context, boolean isHisLine) {
        Hawk.put(HIS_LINE, isHisLine);
    }

    public static String getRemark(Context context) {
        return Hawk.get(REMARK, "");
    }

    public static void setRemark(Context context, String remark) {
        // Unlike the other setters, a null remark removes the key instead of being stored, so
        // getRemark then returns "".
        if (remark != null) {
            Hawk.put(REMARK, remark);
        } else {
            Hawk.delete(REMARK);
        }
    }

    /**
     * Holds the settings in raw form, with the disturb and ring flags as strings that saveAppSet
     * converts to booleans; only isHisLine is already a boolean.
     */
    public static class AppSetBean {

        private String app_isdisturb;

        private String app_disturb_time;

        private String forced_ring;

        private String remark;
        
        private boolean isHisLine;

        public String getApp_isdisturb() {
            return app_isdisturb;
        }

        public void setApp_isdisturb(String app_isdisturb) {
            this.app_isdisturb = app_isdisturb;
        }

        public String getApp_disturb_time() {
            return app_disturb_time;
        }

        public void setApp_disturb_time(String app_disturb_time) {
            this.app_disturb_time = app_disturb_time;
        }

        public String getForced_ring() {
            return forced_ring;
        }

        public void setForced_ring(String forced_ring) {
            this.forced_ring = forced_ring;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public boolean isHisLine() {
            return isHisLine;
        }

        public void setIsHisLine(boolean isHisLine) {
            this.isHisLine = isHisLine;
        }
    }

}
