/*
 * Holds a push notification's sender, recipient, type, payload text and a string-to-string
 * property map, and can be passed between components as a Parcelable. fromBundle builds one from
 * JPush intent extras: the alert text becomes data and each key of the JSON extra becomes a
 * property. Subject and thread are kept as properties under fixed keys, not as fields. The map is
 * created lazily by getPropertys, so the accessors never see it null; writeToParcel and toString
 * read the field directly.
 */
package com.brasavel.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jpush.android.api.JPushInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushPacket implements Parcelable {

	private String from;
	private String to;
	private int type;
	private static final String Subject = "Subject";
	private static final String Thread = "Thread";
    /**
     * message and title are not written to the parcel, so an unparcelled packet has them null.
     */
    private String message;
    private String title;
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Constants for type; setType accepts any int.
	 */
	public static final int PACKET_MESSAGE = 0;
	public static final int PACKET_PRESENCE = 1;
	private String data;
	/**
	 * Parcelable requires this static CREATOR to rebuild instances, which it does through the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<PushPacket> CREATOR = new Parcelable.Creator<PushPacket>() {
		public PushPacket createFromParcel(Parcel in) {
			return new PushPacket(in);
		}

		public PushPacket[] newArray(int size) {
			return new PushPacket[size];
		}
	};

	public PushPacket() {
	}

	public PushPacket(Parcel source) {
		this.readFromParcel(source);
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubject() {
		return getProperty(Subject);
	}

	public String getThread() {
		return getProperty(Thread);
	}

	/**
	 * Returns the value previously stored under the key, or null, as HashMap.put does; the same
	 * holds for setThread.
	 */
	public String setSubject(String subject) {
		return getPropertys().put(Subject, subject);
	}

	public String setThread(String threadID) {
		return getPropertys().put(Thread, threadID);
	}

	public Collection<String> getPropertyNames() {
		return getPropertys().keySet();
	}

	public String getProperty(String key) {
		return getPropertys().get(key);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	private HashMap<String, String> propertys;

	protected HashMap<String, String> getPropertys() {
		if (propertys == null) {
			propertys = new HashMap<String, String>();
		}
		return propertys;
	}

	public void setPropertys(HashMap<String, String> extension) {
		this.propertys = extension;
	}

	/**
	 * The value is stored as its toString, so a null value throws NullPointerException and a JSON
	 * number 3 is stored as "3".
	 */
	public void setProperty(String key, Object value) {
		getPropertys().put(key, value.toString());
	}

	public int describeContents() {
		return 5;
	}

	/**
	 * The write order from, to, type, data, propertys must match readFromParcel exactly; a null
	 * map is written and read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		dest.writeInt(type);
		dest.writeString(data);
		dest.writeSerializable(propertys);
	}

	@Override
	public String toString() {
		return "ParcelPacket [from=" + from + ", to=" + to + ", type=" + type
				+ ", data=" + data + ", propertys=" + propertys + "]";
	}

	public void readFromParcel(Parcel in) {
		from = in.readString();
		to = in.readString();
		type = in.readInt();
		data = in.readString();
		propertys = (HashMap<String, String>) in.readSerializable();
	}

	public static PushPacket fromBundle(Bundle extras) {
		PushPacket packet = new PushPacket();
		// A missing alert leaves data null; the cast requires the extra to be a String.
		String data = (String) extras.get(JPushInterface.EXTRA_ALERT);
		packet.setData(data);
		String propertys = (String) extras.get(JPushInterface.EXTRA_EXTRA);
		// With a missing or empty extra, no properties are set and the map stays unallocated until
		// an accessor touches it.
		if (propertys != null && !propertys.equals("")) {
			Map<String, Object> propertysMap = CommonUtils
					.getMapForJson(propertys);
			Set<String> keySet = propertysMap.keySet();
			for (String key : keySet) {
				packet.setProperty(key, propertysMap.get(key));
			}
		}
		return packet;
	}
}
