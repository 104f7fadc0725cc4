/*
 * Holds one user's XMPP connection settings and saves them to a private SharedPreferences file by
 * reflection, storing each private instance field of type String, int or boolean under a key equal
 * to its field name. readSetting loads the file once into a shared cached instance and returns
 * that same object on later calls. saveSetting replaces both the cache and the file, and both
 * methods lock the same constant, so a load and a save cannot run at the same time. setAutoConnect
 * and clear edit single keys in the file and update the cached instance if one is loaded.
 * Instances can also be passed between components as a Parcel or through Java serialization.
 */
package com.welvelix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvelix.util.FileLogger;
import com.welvelix.util.XmppHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 用户配置信息
 */
public class XmppSetting implements Parcelable, Serializable {
	
	/**
	 * Filled by the first readSetting or by any saveSetting. While it is null, the next
	 * readSetting reloads from the file; saveSetting(ctx, null) leaves it null in this way.
	 */
	private static XmppSetting mInstance = null;
	
	/**
	 * Once the cache is loaded, ctx is ignored and the cached object is returned, so keys written
	 * to the file by other code are not seen until saveSetting resets the cache. Keys missing from
	 * the file load as null, 0 or false, so a missing connectTimeout later reads as 60 through
	 * getConnectTimeout.
	 */
	static XmppSetting readSetting(Context ctx){
		
		// Locks the same monitor as saveSetting.
		synchronized (SETTING_FILE) {
			if(mInstance == null){
				SharedPreferences sp = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
				
				Field[] fields = XmppSetting.class.getDeclaredFields();
				XmppSetting config = new XmppSetting();
				
				for (Field field : fields) {
					
					// Exact equality with PRIVATE keeps only fields whose only modifier is
					// private. mInstance (private static) and SETTING_FILE (private static final)
					// are therefore skipped. A setting field that gains a second modifier, such as
					// transient, would no longer be loaded or saved.
					if(field.getModifiers() == Modifier.PRIVATE ){
						// setAccessible lets the reflective get and set reach private fields. Only
						// String, int and boolean types are handled below; a field of any other
						// type keeps its Java default.
						field.setAccessible(true);
						//判断类型
						if("String".equals(field.getType().getSimpleName())){
							try {
								String vt = sp.getString(field.getName(), null);
								field.set(config, vt);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else if("int".equals(field.getType().getSimpleName())){
							try {
								int vt = sp.getInt(field.getName(), 0);
								field.set(config, vt);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else if("boolean".equals(field.getType().getSimpleName())){
							try {
								boolean vt = sp.getBoolean(field.getName(), false);
								field.set(config, vt);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
						
					}
				}
				
				FileLogger.i("readSetting:"+config);
				
				mInstance = config;
			}
			return mInstance;
		}
		
	}
	
	/**
	 * The cache is replaced before anything is written, so readSetting returns this exact object
	 * afterwards. Fields are read directly, not through getters, so computed values such as the 60
	 * second timeout or the host name fallback are not stored. A null config empties the whole
	 * file, so the next readSetting builds an instance with every field at its default.
	 */
	static void saveSetting(Context ctx,XmppSetting config){
		synchronized (SETTING_FILE) {
			mInstance = config;
			FileLogger.i("saveSetting:"+config);
			SharedPreferences sp = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if(config == null){
				editor.clear().commit();
			}else{
				Field[] fields = XmppSetting.class.getDeclaredFields();
				
				for (Field field : fields) {
					// Uses the same filter and type mapping as readSetting. The two loops must
					// stay in step: a field written here under one type and key must be read there
					// under the same type and key.
					if(field.getModifiers() == Modifier.PRIVATE ){
						field.setAccessible(true);
						//判断类型
						if("String".equals(field.getType().getSimpleName())){
							try {
								editor.putString(field.getName(), (String)field.get(config));
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else if("int".equals(field.getType().getSimpleName())){
							try {
								editor.putInt(field.getName(), field.getInt(config));
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else if("boolean".equals(field.getType().getSimpleName())){
							try {
								editor.putBoolean(field.getName(), field.getBoolean(config));
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
						
					}
				}
				
				// commit writes synchronously, so the file is up to date when this method returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the file, not the cache. The literal key must match the autoConnect field name, which
	 * the reflective save uses as its key.
	 */
	public static boolean isAutoConnect(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean("autoConnect", false);
	}
	
	/**
	 * Writes only this one key and updates the cached instance if one is loaded, so isAutoConnect
	 * and readSetting agree without a full save.
	 */
	static void setAutoConnect(Context ctx,boolean isAuto){
		SharedPreferences sp = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
		sp.edit().putBoolean("autoConnect", isAuto).commit();
		if(mInstance != null){
			mInstance.setAutoConnect(isAuto);
		}
	}
	/**
	 * Forgets the account without wiping everything: auto connect is turned off and the jid key is
	 * removed, while the password, server and other keys stay in the file. The cached jid becomes
	 * null, so isSameUser on the cached instance then returns false.
	 */
	static void clear(Context ctx){
		setAutoConnect(ctx, false);
		SharedPreferences sp = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
		sp.edit().remove("jid").commit();
		if(mInstance != null){
			mInstance.setJid(null);
		}
	}
	
	/**
	 * 比对是否相同用户
	 * @param setting
	 * @return
	 */
	public boolean isSameUser(XmppSetting setting){
		// A setting without a jid or password never matches anything, not even another setting
		// that also lacks them.
		if(this.getJid() == null || this.getPassword() == null){
			return false;
		}
		if(setting == null){
			return false;
		}
		
		// The jid and password must be equal strings and every server field must match. Nulls are
		// not treated symmetrically: a null on this side returns false early, while a null on the
		// other side only makes equals fail.
		return 	this.getJid().equals(setting.getJid()) &&
			this.getPassword().equals(setting.getPassword()) &&
			this.isSameServer(setting);
	}
	
	/**
	 * 比对是否服务器配置相同
	 * @param setting
	 * @return
	 */
	public boolean isSameServer(XmppSetting setting){
		if(this.getHostAddress() == null || this.getHostName() == null){
			return false;
			}
		if(setting == null){
			return false;
		}
		
		// Compares through the getters. A null hostAddress therefore equals an empty one, a
		// hostName that XmppHelper.isEmpty accepts is replaced by the address, and two null
		// resources match as the default name.
		return 	this.getHostAddress().equals(setting.getHostAddress()) &&
			this.getHostName().equals(setting.getHostName())&&
			this.getPort() == setting.getPort() &&
			this.isSSL == setting.isSSL &&
			this.getResource().equals(setting.getResource());
	}
	
	//=========================================================================实例域
	private static final String SETTING_FILE = "xmpp.prefs";//配置文件名
	
	/**
	 * Each private instance field from here on is a preference key under its own name. Renaming a
	 * field moves its value to a new key, and files saved earlier lose that value.
	 */
	private String jid;
	private String password;
	private String hostAddress;
	private String hostName;
	private int port;
	/**
	 * 是否为ssl
	 */
	private boolean isSSL;
	/**
	 * 是否自动连接
	 */
    private boolean autoConnect;
    /**
     * 是同步消息
     */
    private boolean syncMessage;
    /**
     * 资源名
     */
    private String resource;
    /**
     * 优先级
     */
    private int priorty;
    /**
     * 状态模式
     */
    private int statusMode;
    /**
     * 状态消息
     */
    private String statusMessage;
    /**
     * 超时时间
     */
    private int connectTimeout;
    private String permission;
    /**
     * 是否监听屏幕开关状态
     */
    private boolean listenScreenOn;
	
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getHostAddress() {
		// Never returns null; an unset address reads as an empty string.
		return hostAddress == null ? "" : hostAddress;
	}
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	public String getHostName() {
		// Returns the host address when no separate host name is set.
		return XmppHelper.isEmpty(hostName) ? getHostAddress(): hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isSSL() {
		return isSSL;
	}
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	public boolean isAutoConnect() {
		return autoConnect;
	}
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}
	public boolean isSyncMessage() {
		return syncMessage;
	}
	public void setSyncMessage(boolean syncMessage) {
		this.syncMessage = syncMessage;
	}
	public String getResource() {
		// An unset resource reads as xmpp_context, while the field itself stays null.
		return resource == null ? "xmpp_context" : resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public int getPriorty() {
		return priorty;
	}
	public void setPriorty(int priorty) {
		this.priorty = priorty;
	}
	public int getStatusMode() {
		return statusMode;
	}
	public void setStatusMode(int statusMode) {
		this.statusMode = statusMode;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public int getConnectTimeout() {
		// Zero, the value of an unset field, means 60. Other values below 15, including negative
		// ones, are raised to 15 and stored back, so this read changes the object. For example, 5
		// returns 15 and the field becomes 15, while 20 returns 20.
		if(connectTimeout == 0)return 60;
		if(connectTimeout < 15)connectTimeout = 15;
		return connectTimeout;
	}
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public boolean isListenScreenOn() {
		return listenScreenOn;
	}

	public void setListenScreenOn(boolean listenScreenOn) {
		this.listenScreenOn = listenScreenOn;
	}

	@Override
	public String toString() {
		// When a password is set it is printed as six asterisks, so the settings logged by
		// readSetting and saveSetting never contain the password text.
		return "XmppSetting{" +
				"jid='" + jid + '\'' +
				", password='" + (password == null ? null : "******") + '\'' +
				", hostAddress='" + hostAddress + '\'' +
				", hostName='" + hostName + '\'' +
				", port='" + port + '\'' +
				", isSSL=" + isSSL +
				", autoConnect=" + autoConnect +
				", syncMessage=" + syncMessage +
				", resource='" + resource + '\'' +
				", priorty=" + priorty +
				", statusMode=" + statusMode +
				", statusMessage='" + statusMessage + '\'' +
				", connectTimeout=" + connectTimeout +
				", listenScreenOn=" + listenScreenOn +
				'}';
	}

	@Override
	public int describeContents() {
		return 14;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order of these 15 values is the parcel layout, and createFromParcel reads them back
		// in exactly this order. Adding, removing or moving a field therefore means changing both
		// methods. Booleans are written as 1 or 0.
		parcel.writeString(jid);
		parcel.writeString(password);
		parcel.writeString(hostAddress);
		parcel.writeString(hostName);
		parcel.writeInt(port);
		parcel.writeInt(isSSL?1:0);
		parcel.writeInt(autoConnect?1:0);
		parcel.writeInt(syncMessage?1:0);
		parcel.writeString(resource);
		parcel.writeInt(priorty);
		parcel.writeInt(statusMode);
		parcel.writeString(statusMessage);
		parcel.writeInt(connectTimeout);
		parcel.writeString(permission);
		parcel.writeInt(listenScreenOn?1:0);
	}
	
	public static final Creator<XmppSetting> CREATOR = new Creator<XmppSetting>() {
		
		@Override
		public XmppSetting[] newArray(int size) {
			return new XmppSetting[size];
		}
		
		@Override
		public XmppSetting createFromParcel(Parcel parcel) {
			// Fields are assigned directly, not through setters or getters, so null strings and a
			// zero timeout arrive unchanged.
			XmppSetting setting = new XmppSetting();
			setting.jid = parcel.readString();
			setting.password = parcel.readString();
			setting.hostAddress = parcel.readString();
			setting.hostName = parcel.readString();
			setting.port = parcel.readInt();
			// Any positive int reads as true, which matches the 1 or 0 written by writeToParcel.
			setting.isSSL = parcel.readInt() > 0;
			setting.autoConnect = parcel.readInt() > 0;
			setting.syncMessage = parcel.readInt() > 0;
			setting.resource = parcel.readString();
			setting.priorty = parcel.readInt();
			setting.statusMode = parcel.readInt();
			setting.statusMessage = parcel.readString();
			setting.connectTimeout = parcel.readInt();
			setting.permission = parcel.readString();
			setting.listenScreenOn = parcel.readInt() > 0;
			return setting;
		}
	};
}
