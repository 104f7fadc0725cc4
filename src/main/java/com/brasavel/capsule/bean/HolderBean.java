/*
 * Describes one monitored holder and the device bound to it, carrying profile, device, audio and
 * location settings. These are filled by JSON mapping in fromJson or by setters, and stored
 * through the ORM annotations on id and select. Besides plain accessors, it derives two things:
 * isBoy reads gender to pick a fallback avatar, and both admin getters turn a null flag into
 * false. showHeadOnImageView either sets a local drawable or hands the avatar string to
 * ImageUtils, and toJson writes a subset of fields under the F_ key constants.
 */
package com.brasavel.capsule.bean;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.brasavel.capsule.R;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class HolderBean implements Serializable {

    private static final long serialVersionUID = 5599126479062783752L;

    /**
     * The F_ constants name keys in the holder's JSON and stored columns. F_IMEI's text is
     * bindCode, not imei, and F_CHOOSE matches the column name given to select.
     */
    public static final String F_ID = "_id";

    public static final String F_HOLDER_ID = "holderId";
    
    public static final String F_IMEI= "bindCode";

    public static final String F_MONITOR_ID = "monitorId";

    public static final String F_NAME = "name";

    public static final String F_AVATAR = "avatar";

    public static final String F_SIM = "sim";

    public static final String F_FREQUENCY = "frequency";

    public static final int IS_ADMIN = 1;

    public static final String F_ADMIN = "admin";
    
    public static final String F_TIME_ZONE = "timeZone";
    
    public static final String F_LATITUDE = "latitude";
    
    public static final String F_LONGITUDE = "longitude";
    
    public static final String F_ADDRESS = "address";
    
    public static final String F_CHOOSE = "choose";
    
    public static final String F_GENDER="gender";
    public static final String SEX_MALE = "male";
    public static final String SEX_FEMALE = "woman";
    
    public static final String F_HEIGHT="height";
    public static final String F_WEIGHT="weight";
    public static final String F_BIRTHAY="birthday";
    
    public static final String F_LASTaCTIVITYDATE="lastActivityDate";
    
    /**
     * Audio mode codes are strings, so a matching audioTypes value has to be compared with equals,
     * not as a number.
     */
    public static final String AUDIO_TYPES_NORMAL="1";
    public static final String AUDIO_TYPES_VIBRATE="2";
    public static final String AUDIO_TYPES_SILENCE="3";
    
    public static final String F_STATICOPEN="staticopen";
    public static final String F_STARTHOURS="starthours";
    public static final String F_EDNHOURS="endhours";
    
    public static final String F_reportTime="reportTime";
    public static final String F_radius="radius";
    
    public static final String F_LOCATIONMODE="locationMode";

    public static final String REFRESH_HOLDER = "refresh_holder";
    
    /**
     * Device type codes are also strings: a watch is 2 and a capsule is 1.
     */
    public static final String DEVICE_TYPE_WATCH="2";
    public static final String DEVICE_TYPE_CAPSULE="1";
    /**
     * This is the local row key. Being transient keeps it out of Java serialization, so a
     * deserialized copy reads id 0 until setId is called.
     */
    @Id
    private transient long id;

    private long holderId;

    private int frequency;

    private String name;

    private String avatar;

    private long monitorId;

    private String sim;

    /**
     * Boxed so that a missing value stays null; both admin getters map null to false.
     */
    private Boolean isAdmin;
    
    private String birthday;
    
    private String height;
    
    private String weight;
    
    private String gender;
    
    private String imei;
    
    private long lastActivityDate;
    
    private String timeZone;
    
    /**
     * Boxed coordinates stay null when no position is known, and unboxing them into a double would
     * then throw.
     */
    private Double latitude;
    
    private Double  longitude;
    
    private String address;
    
    private int locationMode;
    
    private int radius;

    /**
     * Stored under the column named choose instead of the field name, which matches F_CHOOSE.
     */
    @Column(column = "choose")
    private int select;

    private String audioTypes;

    private String staticOpen;

    private String endHours;

    private String startHours;
    
    private int electricity;
    
    private long reportTime;
    
    private String bindCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastActivityDate(long lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Male is the default. A null gender, the male constant or the Chinese word for male all give
     * true, and any other text, including SEX_FEMALE, gives false. For example, gender "woman"
     * returns false and the girl drawable is used.
     */
    public boolean isBoy() {
        return gender == null || gender.equals(SEX_MALE) || gender.equals("男");
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * The accessors for audioTypes use the spelling Aduiotype, and HolderDetailBean calls them by
     * that name.
     */
    public String getAduiotype() {
        return audioTypes;
    }

    public void setAduiotype(String audioTypes) {
        this.audioTypes = audioTypes;
    }

    public String getStaticOpen() {
        return staticOpen;
    }

    public void setStaticOpen(String staticOpen) {
        this.staticOpen = staticOpen;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Never returns null even though the return type is boxed: a null flag becomes false, so
     * unboxing the result, as HolderDetailBean.from does, cannot throw.
     */
    public Boolean getIsAdmin() {
        return isAdmin != null && isAdmin;
    }

    public boolean isAdmin() {
        return isAdmin != null && isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    /**
     * Any exception thrown while mapping the text is swallowed and returns null, so callers must
     * check the result.
     */
    public static HolderBean fromJson(String json) {
        try {
            return JsonUtil.toBean(json, HolderBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When CommonUtils.imageUrlIsNull judges the avatar missing, the gendered local drawable from
     * isBoy is shown. Otherwise the stored avatar string is passed unchanged to ImageUtils for
     * loading.
     */
    public void showHeadOnImageView(Context context,ImageView imageView) {
        if (CommonUtils.imageUrlIsNull(getAvatar())) {
            if (!isBoy()) {
                imageView.setImageResource(R.drawable.girl);
            } else {
                imageView.setImageResource(R.drawable.boy);
            }
        } else {
            ImageUtils.displayImage(context,imageView,getAvatar());
        }
    }

    /**
     * Makes the same choice as the two-argument form. In the no-avatar branch, though, the
     * callback's onLoadFailed is invoked directly with the view and two nulls, so a caller waiting
     * for an outcome is told even though no load was attempted. The callback must not be null in
     * that branch.
     */
    public void showHeadOnImageView(Context context,ImageView imageView,ImageUtils.ImageLoadCallback<ImageView> imageLoadCallback) {
        if (CommonUtils.imageUrlIsNull(getAvatar())) {
            if (!isBoy()) {
                imageView.setImageResource(R.drawable.girl);
            } else {
                imageView.setImageResource(R.drawable.boy);
            }
            imageLoadCallback.onLoadFailed(imageView, null, null);
        } else {
            ImageUtils.displayImage(context,imageView,getAvatar(),imageLoadCallback);
        }
    }

    /**
     * Writes fifteen fields under the F_ keys; the imei value goes under F_IMEI, whose text is
     * bindCode. The admin entry uses getIsAdmin, so it is false rather than absent when unset.
     */
    private String toJson() {
        JSONObject jsonObject = new JSONObject();
        // A null String value makes JSONObject.put remove the key, so unset text fields are simply
        // left out of the result.
        try {
            jsonObject.put(HolderBean.F_HOLDER_ID, getHolderId());
            jsonObject.put(HolderBean.F_FREQUENCY, getFrequency());
            jsonObject.put(HolderBean.F_NAME, getName());
            jsonObject.put(HolderBean.F_AVATAR, getAvatar());
            jsonObject.put(HolderBean.F_MONITOR_ID, getMonitorId());
            jsonObject.put(HolderBean.F_CHOOSE, getSelect());
            jsonObject.put(HolderBean.F_SIM, getSim());
            jsonObject.put(HolderBean.F_ADMIN, getIsAdmin());
            jsonObject.put(HolderBean.F_IMEI, getImei());
            jsonObject.put(HolderBean.F_HEIGHT, getHeight());
            jsonObject.put(HolderBean.F_WEIGHT, getWeight());
            jsonObject.put(HolderBean.F_BIRTHAY, getBirthday());
            jsonObject.put(HolderBean.F_STATICOPEN, getStaticOpen());
            jsonObject.put(HolderBean.F_STARTHOURS, getStartHours());
            jsonObject.put(HolderBean.F_EDNHOURS, getEndHours());
        } catch (Exception e) {
            // A failed put is only logged and the object built so far is still returned, so the
            // result may hold just the keys written before the failure.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String toString() {
        // Lists the local id, identifiers, profile, audio, schedule switch and position fields for
        // logging. timeZone, address, radius, the schedule hours, electricity and the report and
        // activity times are not included.
        return "HolderBean{" +
                "id=" + id +
                ", holderId=" + holderId +
                ", frequency=" + frequency +
                ", holderName='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", monitorId=" + monitorId +
                ", select=" + select +
                ", sim='" + sim + '\'' +
                ", isAdmin=" + isAdmin +
                ", imei='" + imei + '\'' +
                ", bindCode='" + bindCode + '\'' +
                "'," +
                " gender='" + gender + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", birthday='" + birthday + '\'' +
                "'," +
                " audioTypes='" + audioTypes + '\'' +
                ", staticOpen='" + staticOpen + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                "'}";
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
