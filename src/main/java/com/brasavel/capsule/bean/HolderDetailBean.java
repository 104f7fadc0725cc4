/*
 * Holds the full detail record for one holder, a wider field set than HolderBean that adds device
 * id, full avatar URL, grade, QR code, relation, and reminder and channel settings. from builds a
 * detail record from a HolderBean and copyTo writes detail values back into one; each copies
 * thirteen fields. getDatils and getDatils1 flatten fields into a single comma-separated string.
 * isBoy and showHeadOnImageView pick the avatar image the way HolderBean does, except that a
 * stored avatar is loaded through GlideUtil with a gendered placeholder.
 */
package com.brasavel.capsule.bean;

import android.content.Context;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;

import java.io.Serializable;

public class HolderDetailBean implements Serializable {
    /**
     * Has the same key text as HolderBean.F_HOLDER_ID.
     */
    public static final String HOLDER_ID = "holderId";

	private static final long serialVersionUID = -1142397586358580661L;
	private long deviceId;
	private String fullAvatar;
	private String timeZone;

	private long holderId;
	private long monitorId;
	private String avatar;
	private String birthday;
	private String grade;
	private String imei;
	/**
	 * Primitive, so unlike in HolderBean it cannot be null and it defaults to false.
	 */
	private boolean isAdmin;
	private String name;
	private String qrcode;
	private int frequency;
	private String sim;
	private String deviceType;
	private String audioTypes;
	private String relation;
	private String gender;
	private String height;
	private String weight;
	private int isPlayswitch;
	private String isMoveRemind;
	private String channelSms;

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getChannelSms() {
		return channelSms;
	}

	public void setChannelSms(String channelSms) {
		this.channelSms = channelSms;
	}

	public String getAduiotype() {
		return audioTypes;
	}

	public void setAduiotype(String audioTypes) {
		this.audioTypes = audioTypes;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getIsMoveRemind() {
		return isMoveRemind;
	}

	public void setIsMoveRemind(String isMoveRemind) {
		this.isMoveRemind = isMoveRemind;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public int getIsPlayswitch() {
		return isPlayswitch;
	}

	public void setIsPlayswitch(int isPlayswitch) {
		this.isPlayswitch = isPlayswitch;
	}

	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getFullAvatar() {
		return fullAvatar;
	}
	public void setFullAvatar(String fullAvatar) {
		this.fullAvatar = fullAvatar;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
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
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public String getSim() {
		return sim;
	}
	public void setSim(String sim) {
		this.sim = sim;
	}

	/**
	 * The stored avatar is a path appended to App.IMAGE_HOST. The placeholder chosen by isBoy() is
	 * passed so it shows while the image loads.
	 */
	public void showHeadOnImageView(Context context, ImageView imageView) {
		// When CommonUtils.imageUrlIsNull judges the avatar missing, the gendered drawable is set
		// directly and nothing is loaded.
		if (CommonUtils.imageUrlIsNull(getAvatar())) {
			if (!isBoy()) {
				imageView.setImageResource(R.drawable.girl);
			} else {
				imageView.setImageResource(R.drawable.boy);
			}
		} else {
			GlideUtil.showImage(context, com.brasavel.capsule.base.App.IMAGE_HOST + getAvatar(),imageView,isBoy()?R.drawable.boy:R.drawable.girl);
		}
	}

    /**
     * Follows the same rule as HolderBean.isBoy: a null gender, the male constant or the Chinese
     * word for male count as male, and everything else counts as female.
     */
    public boolean isBoy() {
            return gender == null || gender.equals(HolderBean.SEX_MALE) || gender.equals("男");
    }
	/**
	 * Joins fourteen values with commas and no escaping, in this order: avatar, name, birthday,
	 * sim, admin flag, frequency, play switch, monitor id, imei, gender, height, weight, grade,
	 * relation. Null fields print as null, and splitting on commas gets the fields back only when
	 * no value itself contains a comma.
	 */
	public String getDatils(){
		
		return getAvatar()+","+getName()+","+getBirthday()+","+getSim()+","+this.isAdmin+","+getFrequency()+","+getIsPlayswitch()+","+getMonitorId()+","
				+getImei()+","+getGender()+","+getHeight()+","+getWeight()+","+getGrade()+","+getRelation();
	}

	/**
	 * Gives seventeen values: the getDatils order with isMoveRemind inserted before relation, then
	 * audioTypes and channelSms appended. So index 13 holds isMoveRemind here but relation in
	 * getDatils.
	 */
	public String getDatils1(){

		return getAvatar()+","+getName()+","+getBirthday()+","+getSim()+","+this.isAdmin+","+getFrequency()+","+getIsPlayswitch()+","+getMonitorId()+","
				+getImei()+","+getGender()+","+getHeight()+","+getWeight()+","+getGrade()+","+getIsMoveRemind()+","+getRelation()+
				","+getAduiotype()+","+getChannelSms();
	}
	/**
	 * The source must not be null. Admin is copied through getIsAdmin, which maps null to false,
	 * so unboxing into the primitive field cannot throw. timeZone is not copied, and fields
	 * HolderBean lacks, such as fullAvatar, grade and relation, stay at their defaults.
	 */
	public  static HolderDetailBean from(HolderBean bean){
		HolderDetailBean detailBean = new HolderDetailBean();
		detailBean.setAvatar(bean.getAvatar());
		detailBean.setBirthday(bean.getBirthday());
		detailBean.setWeight(bean.getWeight());
		detailBean.setHeight(bean.getHeight());
		detailBean.setHolderId(bean.getHolderId());
		detailBean.setMonitorId(bean.getMonitorId());
		detailBean.setImei(bean.getImei());
		detailBean.setAdmin(bean.getIsAdmin());
		detailBean.setName(bean.getName());
		detailBean.setSim(bean.getSim());
		detailBean.setFrequency(bean.getFrequency());
		detailBean.setGender(bean.getGender());
		detailBean.setAduiotype(bean.getAduiotype());
		return detailBean;
	}

	/**
	 * Overwrites thirteen fields of the given HolderBean and leaves the rest, such as timeZone,
	 * position and select, untouched. The target's avatar receives fullAvatar rather than avatar,
	 * so a record built by from(), which sets only avatar, writes a null avatar.
	 */
	public void copyTo(HolderBean detailBean){
		detailBean.setBirthday(this.getBirthday());
        detailBean.setWeight(this.getWeight());
        detailBean.setHeight(this.getHeight());
        detailBean.setHolderId(this.getHolderId());
        detailBean.setMonitorId(this.getMonitorId());
        detailBean.setImei(this.getImei());
        detailBean.setIsAdmin(this.isAdmin());
        detailBean.setGender(this.getGender());
        detailBean.setName(this.getName());
        detailBean.setSim(this.getSim());
		detailBean.setAvatar(this.getFullAvatar());
        detailBean.setFrequency(this.getFrequency());
		detailBean.setAduiotype(this.getAduiotype());
	}

	@Override
	public String toString() {
		// channelSms and fullAvatar are not printed.
		return "HolderDetailBean [deviceId=" + deviceId + ", holderId=" + holderId + ", "
				+ "monitorId=" + monitorId + ", avatar=" + avatar + ", birthday=" + birthday + ", "
				+ "grade=" + grade + ", imei=" + imei + ", isAdmin=" + isAdmin + ", name=" + name + ", "
				+ "qrcode=" + qrcode + ", frequency=" + frequency + ", timeZone=" + timeZone + ", "
				+ "sim=" + sim + ", deviceType=" + deviceType + ", audioTypes=" + audioTypes + ", "
				+ "relation=" + relation + ", isPlayswitch=" + isPlayswitch + ", gender=" + gender + ", "
				+ "height=" + height + ", weight=" + weight + ", isMoveRemind=" + isMoveRemind + "]";
	}
}
