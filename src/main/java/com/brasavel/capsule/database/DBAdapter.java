/*
 * Keeps the app's holders, their positions, push messages, SMS and system messages in the xUtils
 * database returned by App.getDataBase, and moves data over once from a legacy SQLite file. On the
 * legacy path, convertOldDbToDbUtils opens that file through DatabaseHelper, reads each old table
 * into beans with the private read methods, and saves them into the new store; a Hawk flag stops
 * it from running again. The public methods are static wrappers around single queries or updates.
 * They catch DbException, log it through FileLogger, and report failure as 0 or -1, an empty list
 * or null instead of throwing. The holder "choose" column marks the current holder, and several
 * update methods first copy a stored row's id onto the caller's bean so that saveOrUpdate changes
 * that row rather than inserting another.
 */
package com.brasavel.capsule.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SMSBean;
import com.brasavel.capsule.bean.SystemPushMessageData;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.utils.AES;
import com.welvelix.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper: the private constructor blocks instances, and each method gets its database
 * from App.getDataBase(context) on every call instead of holding it in a field.
 */
public class DBAdapter {

    public static final String ALL_MESSAGE_TABLE_NAME = "message_list";
    public static final String APPSET_TABLE_NAME = "app_set";
    private static final String DATABASE_NAME = "com.brasavel.capsule.db";
    /**
     * Version passed to DatabaseHelper. When the legacy file on disk has a lower version,
     * SQLiteOpenHelper runs onUpgrade before the migration's first query runs.
     */
    private static final int DATABASE_VERSION = 16;
    private static final String CAPSULE_TABLE_NAME = "capsule";
    private static final String POSITION_TABLE_NAME = "position";
    private static final String MESSAGE_TABLE_NAME = "system_msg";
    public static final String SMSMESSAGE_NAME = "sms_message_list";
    /**
     * Legacy system message schema. readOldSystemMsgs reads it through an explicit projection, so
     * its cursor indices follow that projection and not the column order here.
     */
    private static final String TABLE_MESSAGE_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY,type INTEGER,remark TEXT,address TEXT,longitude TEXT,latitude TEXT,radius TEXT,barrierId TEXT,memberId TEXT,date TEXT,state INTEGER,imei TEXT,messageId TEXT,adminId TEXT,adminMobile TEXT,memberMobile TEXT);";
    /**
     * Legacy settings schema. readOldAppSet reads it with select * and looks up each value by
     * column name.
     */
    private static final String TABLE_APPSET_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + APPSET_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_isdisturb TEXT,app_disturb_time TEXT,forced_ring TEXT,remark TEXT);";
    /**
     * Legacy push message schema. readOldPushDatas projects its columns from holderId through
     * remark as indices 0 to 14, and onUpgrade drops and recreates this table on most paths.
     */
    private static final String TABLE_ALL_MESSAGE_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + ALL_MESSAGE_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);";
    /**
     * Created only by DatabaseHelper.onCreate. None of the migration readers query this table.
     */
    private static final String TABLE_SMS_MESSAGE_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + SMSMESSAGE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,messageId TEXT,phone TEXT,date TEXT,msg TEXT,messageId TEXT);";
    /**
     * Legacy holder schema. readAllHolderBean projects 16 of these columns and reads neither
     * latitude nor longitude.
     */
    private static final String TABLE_CAPSULE_CREATE =
            "CREATE TABLE IF NOT EXISTS "
            + CAPSULE_TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,frequency INTEGER,name TEXT,avatar TEXT,monitorId TEXT,choose INTEGER,sim TEXT,admin INTEGER,bindCode TEXT,gender TEXT,latitude TEXT,height TEXT,weight TEXT,longitude TEXT,birthday TEXT,staticopen TEXT,starthours TEXT,endhours TEXT);";
    /**
     * Legacy position schema. Here _id is TEXT with no primary key, and readAllPositions skips _id
     * and quantum.
     */
    private static final String TABLE_POSITION_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + POSITION_TABLE_NAME
                    + " (_id TEXT,holderId TEXT,longitude TEXT,latitude TEXT,date TEXT,station TEXT,electric INTEGER,outrange INTEGER,address TEXT,locationMode TEXT,nearPositionCount INTEGER,quantum TEXT);";




    private DBAdapter() {
    }

    /**
     * One-time copy of the legacy tables into the xUtils store, in this order: holders, positions,
     * push plus system messages, then settings. It runs only when the legacy file exists and the
     * Hawk flag is still set. Each saveAll has its own try, so a failed batch is logged and the
     * later batches still run.
     */
    public static void convertOldDbToDbUtils(Context context) {

        // getDatabasePath only resolves the file location and does not create or open the
        // database, so exists() reports whether a legacy file is already present.
        boolean isDbExit = context.getDatabasePath(DATABASE_NAME).exists();
        // The flag defaults to true when the key was never written. Together with the file check,
        // this means a device with a legacy file migrates on its first call.
        boolean isOldDb = Hawk.get("isOld", true);
        LogUtils.e("convertOldDbToDbUtils11 isDbExit == " + isDbExit + " isOldDb ==" + isOldDb);
        if (isDbExit && isOldDb) {
            LogUtils.e("convertOldDbToDbUtils22");
            // The flag is cleared before any reading. An unchecked exception thrown later, for
            // example from readAllHolderBean, therefore leaves the migration marked done and it is
            // not retried.
            Hawk.put("isOld", false);
            // Opening through this helper at DATABASE_VERSION lets onUpgrade add the capsule
            // columns that readAllHolderBean projects before the first query runs.
            DatabaseHelper helper = new DatabaseHelper(context.getApplicationContext());
            //capsule
            List<HolderBean> holders = readAllHolderBean(helper);
            // Empty tables skip the save call entirely, so nothing is written for them.
            if (holders.size() > 0) {
                try {
                    App.getDataBase(context).saveAll(holders);
                } catch (DbException e) {
                    FileLogger.e("convertOldDb->HolderBean",e);
                }
            }
            //position
            List<HolderPositionDto> position = readAllPositions(helper);
            if (position.size() > 0) {
                try {
                    App.getDataBase(context).saveAll(position);
                } catch (DbException e) {
                    FileLogger.e("convertOldDb->HolderPositionDto",e);
                }
            }
            //message_list + system_msg
            List<PushMessageData> pushData = readOldPushDatas(helper);
            // Rows from system_msg are mapped into the same PushMessageData type and appended to
            // the message_list rows, so both legacy tables end up in one store table through a
            // single saveAll.
            List<PushMessageData> systemMsgData = readOldSystemMsgs(helper);
            pushData.addAll(systemMsgData);
            if (pushData.size() > 0) {
                try {
                    App.getDataBase(context).saveAll(pushData);
                } catch (DbException e) {
                    FileLogger.e("convertOldDb->PushMessageData",e);
                }
            }
            //app_set
            AppSetDB.AppSetBean appSetBean = readOldAppSet(helper);
            // The history line flag is not in the legacy database. It comes from the "capsuleset"
            // SharedPreferences key "isline", defaulting to false, and is merged into the settings
            // bean before saving.
            boolean historyRange = context.getSharedPreferences("capsuleset", Context.MODE_PRIVATE)
                    .getBoolean("isline", false);
            appSetBean.setIsHisLine(historyRange);
            if (appSetBean != null) {
                AppSetDB.saveAppSet(context, appSetBean);
            }
            // The helper is closed before the file is scheduled for deletion, so no open
            // connection holds the legacy database.
            helper.close();
            //delete the old database file
            context.getDatabasePath(DATABASE_NAME).deleteOnExit();

        }
    }

    /**
     * Moves the stored user value from the separate preferences database into Hawk. It reads the
     * value column of one profile row with the AES helper's decrypt, then encrypts it again and
     * stores it under Extras.KEY_USER_DATA. A failure in the query or in decrypt is printed, and
     * user keeps the value it had last.
     */
    private static void convertUserToPrefs(Context context) {
        AES aes = new AES(context);
        PrefsHelper helper = new PrefsHelper(context);
        // Opening through PrefsHelper runs its onCreate on a new file, so the profile table exists
        // before the query.
        SQLiteDatabase prefs = helper.getReadableDatabase();
        String user = "";
        try {
            Cursor c = prefs.rawQuery("SELECT `value` FROM profile WHERE `key`='" + "jiod23" + "'", null);
            // Only the first matching row is read. With no row, user stays as the empty string it
            // started as.
            if (c.moveToFirst()) {
                user = c.getString(0);
                user = aes.decrypt(user);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user != null)
            Hawk.put(Extras.KEY_USER_DATA, aes.encrypt(user));
    }

    /**
     * Maps each message_list row by its position in the projection below. The flag column goes to
     * state, url to tapeurl and remark to msg. getInt on these TEXT columns returns SQLite's
     * numeric conversion of the text.
     */
    private static List<PushMessageData> readOldPushDatas(DatabaseHelper helper) {
        List<PushMessageData> datas = new ArrayList<PushMessageData>();
        Cursor cursor = helper.getReadableDatabase().query(ALL_MESSAGE_TABLE_NAME,
                new String[]{"holderId", "sim", "name", "longitude", "latitude",
                        "date", "timelong", "flag", "isRead", "address", "ispush", "url", "type", "messageId","remark"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PushMessageData bean = new PushMessageData();
                try {
                    // A NULL or non-numeric holderId throws inside parseLong. The exception is
                    // printed and the row is kept with the bean's default holderId.
                    bean.setHolderId(Long.parseLong(cursor.getString(0)));
                }catch (Exception e){e.printStackTrace();}
                bean.setSim(cursor.getString(1));
                bean.setName(cursor.getString(2));
                bean.setLongitude(cursor.getString(3));
                bean.setLatitude(cursor.getString(4));
                bean.setDate(cursor.getString(5));
                bean.setTimelong(cursor.getString(6));
                bean.setState(cursor.getInt(7));
                bean.setIsRead(cursor.getInt(8));
                bean.setAddress(cursor.getString(9));
                bean.setIspush(cursor.getInt(10));
                bean.setTapeurl(cursor.getString(11));
                bean.setType(cursor.getInt(12));
                try {
                    // Long.parseLong(null) also throws NumberFormatException, so a NULL messageId
                    // lands in this catch too and the row is still added without an id.
                    bean.setMessageId(Long.parseLong(cursor.getString(13)));
                } catch (NumberFormatException e) {
                    FileLogger.e("DB", e);
                }
                bean.setMsg(cursor.getString(14));
                datas.add(bean);
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Maps each system_msg row into a PushMessageData. Every numeric field is parsed inside its
     * own try, and the whole loop sits in an outer try: if the table is missing, the query throws,
     * the error is logged and an empty list is returned. A failure later in the loop returns only
     * the rows collected so far.
     */
    private static List<PushMessageData> readOldSystemMsgs(DatabaseHelper helper) {
        List<PushMessageData> messageDataList = new ArrayList<PushMessageData>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(MESSAGE_TABLE_NAME,
                    new String[]{"address", "barrierId", "date", "imei", "state",
                            "latitude", "longitude", "memberId", "radius", "remark", "type","messageId",
                            "adminId","adminMobile","memberMobile"},
                    null, null, null, null, null);

            while (cursor.moveToNext()) {
                PushMessageData messageData = new PushMessageData();

                messageData.setAddress(cursor.getString(0));
                try {
                    // The null check skips NULL columns quietly, so only text that does not parse
                    // as a number gets logged. The same pattern is repeated for memberId, radius,
                    // messageId and adminId.
                    if(cursor.getString(1) != null)
                    messageData.setBarrierId(Long.parseLong(cursor.getString(1)));
                } catch (Exception e) {
                    FileLogger.e("DB", e);
                }
                messageData.setDate(cursor.getString(2));
                messageData.setImei(cursor.getString(3));
                messageData.setState(cursor.getInt(4));
                messageData.setLatitude(cursor.getString(5));
                messageData.setLongitude(cursor.getString(6));
                try {
                    if(cursor.getString(7) != null)
                    messageData.setMemberId(Long.parseLong(cursor.getString(7)));
                } catch (Exception e) {
                    FileLogger.e("DB", e);
                }
                try {
                    if(cursor.getString(8) != null)
                    messageData.setRadius(Double.parseDouble(cursor.getString(8)));
                } catch (Exception e) {
                    FileLogger.e("DB", e);
                }
                messageData.setRemark(cursor.getString(9));
                messageData.setType(cursor.getInt(10));
                try {
                    if(cursor.getString(11) != null)
                    messageData.setMessageId(Long.parseLong(cursor.getString(11)));
                } catch (Exception e) {
                    FileLogger.e("DB", e);
                }
                try {
                    if(cursor.getString(12) != null)
                    messageData.setAdminId(Long.parseLong(cursor.getString(12)));
                } catch (Exception e) {
                    FileLogger.e("DB", e);
                }
                messageData.setAdminMobile(cursor.getString(13));
                messageData.setMemberMobile(cursor.getString(14));
                messageDataList.add(messageData);
            }
            cursor.close();
        } catch (Exception e) {
            FileLogger.e("DB", e);
        }

        return messageDataList;
    }

    /**
     * Reads only the first app_set row, looking up each column by name. An empty table yields a
     * new bean with default fields, so this method never returns null.
     */
    private static AppSetDB.AppSetBean readOldAppSet(DatabaseHelper helper) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + APPSET_TABLE_NAME, null);
        AppSetDB.AppSetBean bean = new AppSetDB.AppSetBean();
        if (cursor.moveToNext()) {
            bean.setApp_isdisturb(cursor.getString(cursor.getColumnIndex("app_isdisturb")));
            bean.setApp_disturb_time(cursor.getString(cursor.getColumnIndex("app_disturb_time")));
            bean.setForced_ring(cursor.getString(cursor.getColumnIndex("forced_ring")));
            bean.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        }
        cursor.close();

        return bean;
    }

    /**
     * Reads every position row in projection order. A row whose coordinates or holderId do not
     * parse is logged and skipped, so the rows after it are still migrated.
     */
    private static List<HolderPositionDto> readAllPositions(DatabaseHelper helper) {
        List<HolderPositionDto> positions = new ArrayList<HolderPositionDto>();
        Cursor cursor = helper.getReadableDatabase().query(POSITION_TABLE_NAME,
                new String[]{"longitude", "latitude", "date", "station", "electric", "outrange", "address",
                        "locationMode", "nearPositionCount", "holderId"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HolderPositionDto positionDto = new HolderPositionDto();
            try {
                positionDto.setLongitude(Double.parseDouble(cursor.getString(0)));
                positionDto.setLatitude(Double.parseDouble(cursor.getString(1)));
                // holderId sits last in the projection, at index 9. It is parsed together with the
                // coordinates so that a bad value in any of the three skips the row.
                positionDto.setHolderID(Long.parseLong(cursor.getString(9)));
            } catch (Exception e) {
                FileLogger.e("DB", e);
                continue;
            }
            positionDto.setDate(cursor.getString(2));
            positionDto.setStation(cursor.getString(3));
            positionDto.setElectric(cursor.getInt(4));
            positionDto.setOutrange(cursor.getInt(5));
            positionDto.setAddress(cursor.getString(6));
            positionDto.setLocationMode(cursor.getString(7));
            // The nearPositionCount column is stored through setNearbyPosition.
            positionDto.setNearbyPosition(cursor.getInt(8));
            positions.add(positionDto);
        }
        cursor.close();

        return positions;
    }

    /**
     * Maps each capsule row in projection order. There is no catch, so a NULL or non-numeric
     * holderId or monitorId throws NumberFormatException out to convertOldDbToDbUtils; the finally
     * block still closes the cursor first.
     */
    private static List<HolderBean> readAllHolderBean(DatabaseHelper helper) {
        List<HolderBean> capsuleBeans = new ArrayList<HolderBean>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(CAPSULE_TABLE_NAME, new String[]{"holderId", "frequency", "name", "avatar", "monitorId", "choose", "sim", "admin", "bindCode",
                            "gender", "height", "weight", "birthday","staticopen", "starthours", "endhours"},
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                HolderBean capsuleBean = new HolderBean();
                capsuleBean.setHolderId(Long.parseLong(cursor.getString(0)));
                capsuleBean.setFrequency(cursor.getInt(1));
                capsuleBean.setName(cursor.getString(2));
                capsuleBean.setAvatar(cursor.getString(3));
                capsuleBean.setMonitorId(Long.parseLong(cursor.getString(4)));
                capsuleBean.setSelect(cursor.getInt(5));
                capsuleBean.setSim(cursor.getString(6));
                // admin is stored as an integer: 1 maps to true and any other value maps to false.
                capsuleBean.setIsAdmin(cursor.getInt(7)==1);
                // The legacy bindCode column is stored as the bean's imei.
                capsuleBean.setImei(cursor.getString(8));
                // The counter starts at 9, gender's index in the projection, so the seven reads
                // below take indices 9 through 15: gender 9, height 10, weight 11, birthday 12,
                // staticopen 13, starthours 14, endhours 15.
                int column = 9;
                capsuleBean.setGender(cursor.getString(column++));
                capsuleBean.setHeight(cursor.getString(column++));
                capsuleBean.setWeight(cursor.getString(column++));
                capsuleBean.setBirthday(cursor.getString(column++));
                capsuleBean.setStaticOpen(cursor.getString(column++));
                capsuleBean.setStartHours(cursor.getString(column++));
                capsuleBean.setEndHours(cursor.getString(column++));
                capsuleBeans.add(capsuleBean);
            }
        } finally {
            if (cursor != null)
            cursor.close();
        }
        LogUtils.e("convertOldDbToDbUtils33");
        return capsuleBeans;
    }


    // 将消息标示为已读
    public static long updateIsRead(Context mContext, PushMessageData data) {
        // Marks the caller's bean as read too, then writes only the isRead column on rows matching
        // both its datatime and holderId. Failure returns 0 and success returns 1.
        try {
            data.setIsRead(1);
            App.getDataBase(mContext).update(data,
                    WhereBuilder.b("datatime", "=", data.getDatatime()).
                            and("holderId","=",data.getHolderId()),"isRead");
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }

    }
    /**
     * A fresh bean carries isRead = 1 into the update. Only the named isRead column is written, so
     * its other default fields never reach the matched rows. Returns 1 on success and 0 after a
     * logged failure.
     */
    public static long updateIsReadBy(Context mContext, String datetime,long holderId) {
        try {
            PushMessageData data = new PushMessageData();
            data.setIsRead(1);
            App.getDataBase(mContext).update(data,
                    WhereBuilder.b("datatime", "=", datetime).
                            and("holderId", "=", holderId),"isRead");
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }

    }

    //获取 某一个capsule 的信息
    public static List<PushMessageData> getPushMessageByType(Context mContext, long holderId, int type) {
        // orderBy with true sorts descending, newest first. date is compared as text, so this
        // order is chronological only when every stored date uses the same fixed-width format,
        // such as yyyy-MM-dd HH:mm:ss.
        try {
            return App.getDataBase(mContext).findAll(
                    Selector.from(PushMessageData.class).where("holderId", "=", holderId).
                            and("type", "=", type).
                            orderBy("date", true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return new ArrayList<PushMessageData>();
    }

    /**
     * Returns all messages for one holder, newest first. The null guard below turns a failed query
     * into an empty list, so callers can iterate without checking.
     */
    public static List<PushMessageData> getPushMessageDatas(Context mContext, long holderId) {
        List<PushMessageData> data = null;
        try {
            data = App.getDataBase(mContext).findAll(
                    Selector.from(PushMessageData.class).where("holderId", "=", holderId).
                            orderBy("date", true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (data != null)
            return data;

        return new ArrayList<PushMessageData>();
    }

    /**
     * findFirst with a descending date order returns the newest row that has ispush = 1 for this
     * holder. Returns null when there is none or after a logged error.
     */
    public static PushMessageData getLastestPushMessage(Context mContext, long holderId) {
        PushMessageData data = null;
        try {
            data = App.getDataBase(mContext).findFirst(
                    Selector.from(PushMessageData.class).where("holderId", "=", holderId).
                            and("ispush", "=", 1).
                            orderBy("date", true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return data;
    }

    /**
     * Checks for duplicates by messageId alone, across all holders. A database error returns
     * false, which reads the same as "not stored yet".
     */
    public static boolean isHasPushMessage(Context mContext,PushMessageData data) {
        try {
            long count = App.getDataBase(mContext).count(
                    Selector.from(PushMessageData.class).where("messageId","=",data.getMessageId()));
            return count > 0;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return false;
        }
    }
    /**
     * The caller's bean is changed before the update runs, so after a failed write the bean holds
     * the new address even though the row does not. Every row with this messageId gets the
     * address.
     */
    public static long updateMessageAdress(Context mContext, String address, PushMessageData data) {

        data.setAddress(address);
        try {
            App.getDataBase(mContext).update(data,
                    WhereBuilder.b("messageId", "=", data.getMessageId()),"address");
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;

        }
        return 1;
    }
    /**
     * Writes only remark and address, to every row that shares this messageId. Both values are set
     * on the caller's bean first, so the bean keeps them even when the update fails.
     */
    public static long updateMessageAdressRemark(Context mContext, String remark, String address,
                                          PushMessageData data) {
        try {
            data.setAddress(address);
            data.setRemark(remark);
            App.getDataBase(mContext).update(data,
                    WhereBuilder.b("messageId", "=", data.getMessageId()),"remark","address");
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }



    // 删除某条消息
    public static long delPushMessageDatas(Context mContext, PushMessageData data) {
        // Both messageId and holderId must match, so a message id shared by several holders is
        // removed only for this one. deletePushData, by contrast, matches messageId alone.
        try {
            App.getDataBase(mContext).delete(PushMessageData.class,
                    WhereBuilder.b("messageId", "=", data.getMessageId()).and("holderId","=",data.getHolderId()));
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    //获取所有的holders 的信息 不包括position message
    public static List<HolderBean> getHolders(Context mContext) {
        List<HolderBean> holderBeans = null;

        try {
            // No ordering is requested, so the rows come back in the database's default order.
            holderBeans = App.getDataBase(mContext).findAll(HolderBean.class);
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (holderBeans != null)
            return holderBeans;

        return new ArrayList<HolderBean>();
    }


    //获取所有的holder current的 排在第一位的信息
    public static List<HolderBean> getHoldersByFirstCurrent(final Context context) {
        List<HolderBean> holderBeans = null;

        try {
            // Sorting choose in descending order puts the selected holder first. For example,
            // stored choose values 0, 1, 0 come back as 1, 0, 0.
            holderBeans = App.getDataBase(context).findAll(
                    Selector.from(HolderBean.class).
                            orderBy("choose", true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (holderBeans != null)
            return holderBeans;

        return new ArrayList<HolderBean>();
    }

    //动态获取当前选中的capsule bean
    public static HolderBean getCurrentHolder(final Context context) {
        HolderBean bean = null;
        try {
            // First looks for a row with choose = 1. If there is none, the first stored row is
            // promoted and saved, so later calls find it through the first query. An empty table
            // or a logged error returns null.
            bean = App.getDataBase(context).findFirst(
                    Selector.from(HolderBean.class).
                            where("choose", "=", 1));
            if (bean == null) {
                bean = App.getDataBase(context).findFirst(HolderBean.class);
                if (bean != null) {
                    bean.setSelect(1);
                    App.getDataBase(context).saveOrUpdate(bean);
                }
            }

        } catch (DbException e) {
            FileLogger.e("DB",e);
        }


        return bean;
    }

    //更改current capsule的选择
    public static void setCurrentHolder(final Context context, HolderBean bean) {
        // A null bean is ignored and nothing is written.
        if(bean == null)
            return;
        // Set on the caller's bean so the second update below writes choose = 1 for this holder.
        bean.setSelect(1);
        try {
            // A fresh HolderBean supplies its default choose value to every other holder. This
            // runs before this holder's row is set, and if it throws, the second update is skipped
            // because both share one try.
            App.getDataBase(context).update(new HolderBean(), WhereBuilder.b("holderId", "!=",
                    bean.getHolderId()), "choose");
            App.getDataBase(context).update(bean, WhereBuilder.b("holderId", "=",
                    bean.getHolderId()), "choose");
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
    }

    /**
     * Returns null when no holder matches or after a logged error.
     */
    public static HolderBean getHolderById(final Context context, long holderId) {
        try {
            return App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderId));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return null;
    }

    /**
     * Writes the whole stored row back with only the avatar changed. It returns 1 even when no
     * holder matched, since in that case nothing is written, and 0 only on a database error.
     */
    public static long updateCurrentHolderAvatar(final Context context, String holderId, String avatar) {
        try {
            HolderBean bean = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderId));
            if(bean != null){
                bean.setAvatar(avatar);
                App.getDataBase(context).saveOrUpdate(bean);
            }
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    /**
     * Copying the stored row's id onto the caller's bean makes saveOrUpdate update that row
     * instead of inserting a duplicate holder. If the lookup fails or finds nothing, the bean's
     * own id decides. The whole bean is written, not just the three fields set here.
     */
    public static long updateCurrentHolderStaticOpen(Context context, String staticOpen, String startHours,
                                                     String endHours, HolderBean holderBean) {
        try {
            HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderBean.getHolderId()));
            if(temp != null){
                holderBean.setId(temp.getId());
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        holderBean.setStaticOpen(staticOpen);
        holderBean.setStartHours(startHours);
        holderBean.setEndHours(endHours);
        try {
            App.getDataBase(context).saveOrUpdate(holderBean);
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    /**
     * Same lookup-then-save pattern as updateCurrentHolderStaticOpen, with only the time zone
     * field set before the whole bean is saved.
     */
    public static long updateCurrentHolderTimeZone(Context context, String timeZone, HolderBean holderBean) {
        try {
            HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderBean.getHolderId()));
            if(temp != null){
                holderBean.setId(temp.getId());
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        holderBean.setTimeZone(timeZone);
        try {
            App.getDataBase(context).saveOrUpdate(holderBean);
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    /**
     * Same lookup-then-save pattern as updateCurrentHolderStaticOpen, with only the audio type
     * field set before the whole bean is saved.
     */
    public static long updateCurrentHolderAduioType(Context context, String aduioType, HolderBean holderBean) {
        try {
            HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderBean.getHolderId()));
            if(temp != null){
                holderBean.setId(temp.getId());
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        holderBean.setAduiotype(aduioType);
        try {
            App.getDataBase(context).saveOrUpdate(holderBean);
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    /**
     * Saves the whole bean using the same id-copy pattern. After a successful save it broadcasts
     * an Intent whose action is HolderBean's class name; a failed save sends nothing.
     */
    public static long updateHolder(final Context context, HolderBean bean) {
        try {
            HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", bean.getHolderId()));
            if(temp != null){
                bean.setId(temp.getId());
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        try {
            App.getDataBase(context).saveOrUpdate(bean);
            context.sendBroadcast(new Intent(HolderBean.class.getName()));
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }


    //更新某个capsule frequency
    public static long updateFreHolder(Context mContext, HolderBean holderBean, int fre) {
        // Only the frequency column is written, for every row with this holderId.
        holderBean.setFrequency(fre);
        try {
            App.getDataBase(mContext).update(holderBean, WhereBuilder.b("holderId", "="
                    , holderBean.getHolderId()), "frequency");
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    //更新多个capsule 信息
    public static long updateAllHolders(final Context context, List<HolderBean> list) {
        // Each bean first gets the id of its stored row so that saveOrUpdateAll updates existing
        // holders and inserts new ones. A failed lookup for one bean is logged and the loop
        // continues.
        for (HolderBean bean : list) {
            try {
                HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                        where("holderId", "=", bean.getHolderId()));
                if(temp != null){
                    bean.setId(temp.getId());
                }
            } catch (DbException e) {
                FileLogger.e("DB",e);
            }
        }
        try {
            App.getDataBase(context).saveOrUpdateAll(list);
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return 0;
        }
    }

    /**
     * Drops the holder, position and push message tables. The SMS and system message tables are
     * left untouched. If one drop throws, the drops after it are skipped, and the settings save
     * below still runs.
     */
    public static void delAllData(final Context context){
        try {
            App.getDataBase(context).dropTable(HolderBean.class);
            App.getDataBase(context).dropTable(HolderPositionDto.class);
            App.getDataBase(context).dropTable(PushMessageData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        AppSetDB.saveAppSet(context,null);
    }

    /**
     * Deletes by holderId. If the caller's copy says this holder was selected, the first remaining
     * row is promoted so one holder stays current. Unlike most methods here, a failure returns -1.
     */
    public static long delHolder(final Context context, HolderBean bean) {
        try {
            App.getDataBase(context).delete(HolderBean.class, WhereBuilder.b("holderId", "=", bean.getHolderId()));
            if (bean.getSelect() == 1) {
                HolderBean holderBean = App.getDataBase(context).
                        findFirst(HolderBean.class);
                if (holderBean != null) {
                    holderBean.setSelect(1);
                    App.getDataBase(context).saveOrUpdate(holderBean);
                }
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return -1;
        }
        return 1;
    }

    /**
     * Empties the holder table by dropping and recreating it, so the table exists even when empty.
     * Each step logs its own failure, and the method returns 1 in every case.
     */
    public static long deleteAllHolder(final Context context) {
        try {
            App.getDataBase(context).dropTable(HolderBean.class);
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        try {
            App.getDataBase(context).createTableIfNotExist(HolderBean.class);
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 1;
    }



    /**
     * No id lookup happens here, so each bean's own id decides whether saveOrUpdateAll inserts it
     * or updates it.
     */
    public static void saveHolders(final Context context, List<HolderBean> bean) {
        try {
            App.getDataBase(context).saveOrUpdateAll(bean);
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
    }

    /**
     * Inserts the given positions as a batch. Returns 1 on success and -1 after a logged failure.
     */
    public static long addPositions(final Context context, List<HolderPositionDto> positions) {
        try {
            App.getDataBase(context).saveAll(positions);
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return -1;
        }
        return 1;
    }
    /**
     * Inserts one position. Returns 1 on success and -1 after a logged failure.
     */
    public static long addHolderPosition(final Context context,HolderPositionDto position) {
        try {
            App.getDataBase(context).save(position);
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return -1;
        }
        return 1;
    }


    public static List<HolderPositionDto> getPositionsByDate(final Context context, long holderId, String start, String stop) {
        List<HolderPositionDto> dtos = null;
        try {
            // Both bounds are exclusive and are compared as text, so a row whose date equals start
            // or stop is left out. The results are ordered oldest first.
            dtos = App.getDataBase(context).findAll(
                    Selector.from(HolderPositionDto.class).
                            where("holderId", "=", holderId).
                            and("date", ">", start).
                            and("date", "<", stop).orderBy("date"));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (dtos != null)
            return dtos;

       return new ArrayList<HolderPositionDto>();
    }

    public static HolderPositionDto getLastPositionsByDate(final Context context, long holderId, String start) {
        HolderPositionDto dto = null;
        try {
            // start is a day string. Appending " 00:00:00" and " 24:00:00" brackets every time of
            // that day in text order, because "24" sorts after any "23:59:59". The descending
            // order then returns that day's latest position, or null.
            dto =  App.getDataBase(context).findFirst(
                    Selector.from(HolderPositionDto.class).
                            where("holderId", "=", holderId).
                            and("date", ">", start + " 00:00:00").
                            and("date", "<", start + " 24:00:00").
                            orderBy("date",true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }

        return dto;
    }

    /**
     * Returns the newest stored position for the holder. Returns null when the holder has no
     * positions or after a logged error.
     */
    public static HolderPositionDto getLastPosition(final Context context, long holderId) {
        HolderPositionDto dto = null;
        try {
            dto = App.getDataBase(context).findFirst(
                    Selector.from(HolderPositionDto.class).
                            where("holderId", "=", holderId).
                            orderBy("date", true));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return dto;
    }

    //添加一个holder bean
    public static long addHolder(final Context context, HolderBean holderBean) {
        // An existing holder short-circuits: its stored id is returned and the new data is not
        // written. A failed lookup returns -1 before any save is tried.
        try {
            HolderBean temp = App.getDataBase(context).findFirst(Selector.from(HolderBean.class).
                    where("holderId", "=", holderBean.getHolderId()));
            if (temp != null) {
                holderBean.setId(temp.getId());
                return temp.getId();
            }
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return -1;
        }

        try {
            // saveBindingId writes the generated row id back onto the bean, and that id is
            // returned.
            App.getDataBase(context).saveBindingId(holderBean);
            return holderBean.getId();
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }

        return -1;
    }

    /**
     * 更新 HolderPositionDto 的地址, 返回同一 date 的记录数
     */
    public static long updateHolderPositionDto(final Context context,
                                               HolderPositionDto dto) {

        try {
            // The count is taken before the update and matches on date alone, across all holders.
            // A result of 0 therefore means no row received the address.
            long count = App.getDataBase(context).count(
                    Selector.from(HolderPositionDto.class).
                            where("date", "=", dto.getDate()));
            App.getDataBase(context).update(dto, WhereBuilder.b("date", "=", dto.getDate()),"address");
            return count;
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }

        return 0;
    }

    public static boolean isHolderExits(final Context context, long holderId) {
        try {
            long count = App.getDataBase(context).count(Selector.from(HolderBean.class).where("holderId", "=", holderId));
            return count > 0;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return false;
        }
    }

    /**
     * Every filter is an exact equality, so a match needs the same stored doubles and the same
     * date text.
     */
    public static boolean isPositionExits(final Context context, String date, double longitude,
                                          double latitude, long holderId) {
        try {
            long count = App.getDataBase(context).count(Selector.from(HolderPositionDto.class).
                    where("longitude", "=", longitude).
                    and("latitude", "=", latitude).
                    and("holderId", "=", holderId).
                    and("date", "=", date));
            return count > 0;
        } catch (DbException e) {
            FileLogger.e("DB",e);
            return false;
        }
    }



    //统计未读的push message
    public static long countAllPushData(final Context context, long holderId) {
        // Counts push messages (ispush = 1) that are unread (isRead = 0) for one holder. An error
        // also yields 0.
        try {
            return App.getDataBase(context).count(Selector.from(PushMessageData.class).
                    where("ispush", "=", 1).
                    and("isRead", "=", 0).
                    and("holderId", "=", holderId));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 0;
    }

    //更新所有的pushdata 未阅读 到 已阅读
    public static long updatePushDataToRead(final Context context, long holderId) {
        // The count covers every message of the holder, read or not, and is taken before the
        // update. The return value is therefore the number of rows touched, not how many were
        // unread.
        try {
            PushMessageData data = new PushMessageData();
            data.setIsRead(1);
            long count = App.getDataBase(context).count(Selector.from(PushMessageData.class).
                    where("holderId", "=", holderId));
            App.getDataBase(context).update(data, WhereBuilder.b("holderId", "=", holderId), "isRead");
            return count;
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 0;
    }

    //读取全部的 message
    public static List<PushMessageData> readPushDatas(final Context context) {
        // Returns every stored push message, across all holders. A logged error yields an empty
        // list.
        try {
            return App.getDataBase(context).findAll(PushMessageData.class);
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return new ArrayList<PushMessageData>();
    }

    //保存单条push message
    public static long savePushData(final Context context, PushMessageData data) {
        // Returns 1 only when saveBindingId reports success. A false result and a logged error
        // both return 0.
        try {
            if (App.getDataBase(context).saveBindingId(data))
                return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 0;
    }

    // 存储消息数据
    public static long savePushDataList(Context context, List<PushMessageData> list, long holderId) {
        // Stamps holderId onto each caller bean and matches existing rows by type plus messageId.
        // The matched row's id makes saveOrUpdate replace it instead of adding a duplicate. Errors
        // are only printed, one bean at a time, and the method returns 0 in every case.
        for (PushMessageData data : list) {
            data.setHolderId(holderId);
            try {
                PushMessageData messageData = App.getDataBase(context).
                        findFirst(Selector.from(PushMessageData.class).
                                where("type", "=", data.getType()).
                                and("messageId", "=", data.getMessageId()));
                if (messageData != null) {
                    data.setId(messageData.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                App.getDataBase(context).saveOrUpdate(data);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    //根据 message id 进行 某一个message 的状态更新
    public static long updatePushDataState(final Context context, long id, int msgState) {
        // A fresh bean carries the new state, and only the state column is written to every row
        // with this messageId.
        PushMessageData data = new PushMessageData();
        data.setState(msgState);
        try {
            App.getDataBase(context).update(data, WhereBuilder.b("messageId", "="
                    , id), "state");
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 0;
    }


    //根据 message id 在数据库中删除某一条message
    public static long deletePushData(final Context context, long id) {
        // Deletes every row with this messageId, whichever holder it belongs to.
        try {
            App.getDataBase(context).delete(PushMessageData.class,
                    WhereBuilder.b("messageId", "=", id));
            return 1;
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        return 0;
    }
    //获取 某一个capsule 的信息, 按日期倒序并限制条数
    public static List<PushMessageData> getPushMessageDatas_limit(final Context context, long holderId,int limit) {
        List<PushMessageData> data = null;
        try {
            // limit caps the rows after the newest-first sort, so a limit of 20 yields the 20
            // latest messages for the holder.
            data = App.getDataBase(context).findAll(
                    Selector.from(PushMessageData.class).where("holderId", "=", holderId).
                            orderBy("date", true).limit(limit));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (data != null)
            return data;
        return new ArrayList<PushMessageData>();
    }

//***********************短信*********************

//存储短信消息
public static long setSMSDataList(Context context, List<SMSBean> list, long holderId) {
    // Each bean is looked up by msg plus messageId and then passed to saveOrUpdate, where the
    // bean's own id chooses between insert and update. Errors are printed one bean at a time so
    // the rest still save, and the method returns 0.
    for (SMSBean data : list) {
        try {
            SMSBean messageData = App.getDataBase(context).
                    findFirst(Selector.from(SMSBean.class).
                            where("msg", "=", data.getMsg()).
                            and("messageId", "=", data.getMessageId()));
            if (messageData != null) {
                data.setMessageId(messageData.getMessageId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            App.getDataBase(context).saveOrUpdate(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    return 0;
}
    //获取 某一个capsule 的短信, 按日期倒序并限制条数
    public static List<SMSBean> getSMSMessageDatas(final Context context, long holderId,int limit) {
        List<SMSBean> data = null;
        try {
            // Returns up to limit SMS rows for one holder, newest first. A logged error yields an
            // empty list.
            data = App.getDataBase(context).findAll(
                    Selector.from(SMSBean.class).where("holderId", "=", holderId).
                            orderBy("date", true).limit(limit));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (data != null)
            return data;
        return new ArrayList<SMSBean>();
    }


    //***********************短信end*********************

//----------------------系统消息--------------------
    public static List<SystemPushMessageData> getList_limit(final Context context,int limit) {
        List<SystemPushMessageData> data = null;
        try {
            // System messages have no holder filter. The newest limit rows by messageTime are
            // returned.
            data = App.getDataBase(context).findAll(
                    Selector.from(SystemPushMessageData.class).orderBy("messageTime ", true).limit(limit));
        } catch (DbException e) {
            FileLogger.e("DB",e);
        }
        if (data != null)
            return data;
        return new ArrayList<SystemPushMessageData>();
    }


    /**
     * Opens the legacy file at DATABASE_VERSION. The migration above is its only user, and it
     * creates the helper only when the file already exists.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Any failure is logged and swallowed, so the tables created before the failing
            // statement remain in place.
            try {
                db.execSQL(TABLE_CAPSULE_CREATE);

                db.execSQL(TABLE_POSITION_CREATE);

                db.execSQL(TABLE_MESSAGE_CREATE);

                db.execSQL(TABLE_APPSET_CREATE);

                db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                db.execSQL(TABLE_ALL_MESSAGE_CREATE);

                db.execSQL(TABLE_SMS_MESSAGE_CREATE);
                LogUtils.e("DatabaseHelper ------->onCreate ");
            } catch (Exception e) {
                FileLogger.e("DatabaseHelper", e);
            }
        }

        /**
         * Exactly one branch runs, chosen by the first condition from top to bottom that from
         * satisfies. For example, from = 8 reaches the "from <= 11" branch, which adds the nine
         * capsule columns and recreates message_list empty; from = 13 adds only the three schedule
         * columns. ALTER TABLE on a column that already exists makes SQLite throw, which the outer
         * catch logs, and the rest of that branch is skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
            try {
                if (from == 3) {
                    LogUtils.i("在capsule表中增加设备类型字段");
                    String addDB = "ALTER TABLE "
                            + CAPSULE_TABLE_NAME
                            + " ADD COLUMN deviceType text";
                    db.execSQL(addDB);

                    //采用删除表重新创建的模式，但这种方式将会丢失以下的表的内容
                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);

                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);
                } else if (from < 3) {
                    db.execSQL(TABLE_APPSET_CREATE);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);

                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);

                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                } else if (from == 4) {
                    db.execSQL(TABLE_APPSET_CREATE);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);

                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);

                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                } else if(from <= 5){
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);

                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);

                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                }else if(from <= 6){
                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);

                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                }else if(from <= 11){
                    //在表Capsule中增加gender、latitude、height、weight、longitude、birthday字段和staticOpen、startHours、endHours字段
                    addColume(db);

                    dropAllMessageTable(db);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                }else if(from <= 12){
                    //在表message_list中增加remark字段, 在表Capsule中增加staticOpen、startHours、endHours字段
                    addRemarkColume(db);
                    addColume12ToRefresh(db);
                }else if(from <= 13){
                    addColume12ToRefresh(db);
                }

            } catch (Exception e) {
                FileLogger.e("DB", e);
            }
        }
        /**
         * IF EXISTS keeps this from throwing when the table is absent. Any rows in message_list
         * are lost.
         */
        private void dropAllMessageTable(SQLiteDatabase db) {
            String deleteSql = "DROP TABLE IF EXISTS "
                    + ALL_MESSAGE_TABLE_NAME;
            db.execSQL(deleteSql);
        }

        /**
         * Adds nine columns to capsule, one statement at a time. The first statement that throws
         * stops the remaining ones, and the exception reaches onUpgrade's catch.
         */
        private void addColume(SQLiteDatabase db) {
            String addSql = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN gender text";
            db.execSQL(addSql);

            String addSqlLat = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN latitude text";
            db.execSQL(addSqlLat);

            String addSqlHeight = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN height text";
            db.execSQL(addSqlHeight);

            String addSqlWeight = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN weight text";
            db.execSQL(addSqlWeight);

            String addSqlLong = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN longitude text";
            db.execSQL(addSqlLong);

            String addSqlBirthday = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN birthday text";
            db.execSQL(addSqlBirthday);

            String addStaticOpen = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN staticopen text";
            db.execSQL(addStaticOpen);

            String addStartHours = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN starthours text";
            db.execSQL(addStartHours);

            String addEndHours = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN endhours text";
            db.execSQL(addEndHours);
        }
        /**
         * The same three schedule columns that addColume adds last, for files that only lack
         * these.
         */
        private void addColume12ToRefresh(SQLiteDatabase db) {
            String addStaticOpen = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN staticopen text";
            db.execSQL(addStaticOpen);

            String addStartHours = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN starthours text";
            db.execSQL(addStartHours);

            String addEndHours = "ALTER TABLE " + CAPSULE_TABLE_NAME
                    + " ADD COLUMN endhours text";
            db.execSQL(addEndHours);
        }

        /**
         * Adds the remark column, which readOldPushDatas projects at index 14.
         */
        private void addRemarkColume(SQLiteDatabase db) {
            String addSql = "ALTER TABLE " + ALL_MESSAGE_TABLE_NAME
                    + " ADD COLUMN remark text";
            db.execSQL(addSql);
        }
    }

    /**
     * Separate single-version database holding the profile table that convertUserToPrefs reads.
     * With only version 1, onUpgrade has no work to do.
     */
    private static class PrefsHelper extends SQLiteOpenHelper {
        PrefsHelper(Context context) {
            super(context, "com.brasavel.capsule.preferences.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // key is the primary key, so the table holds at most one value per key.
            String sql = "CREATE TABLE IF NOT EXISTS profile (`key` TEXT PRIMARY KEY,`value` TEXT)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
