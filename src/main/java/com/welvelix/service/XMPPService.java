/*
 * Runs a long-lived Android service that keeps one XMPP connection alive through SmackConnection
 * and exposes it to other components through two AIDL binders: one for connection, roster, status
 * and packet calls, one for chat rooms and private chats. Most binder calls are posted to mHandler
 * so the work runs in order on the service's handler thread, while control intents (disconnect,
 * reconnect, ping, check, shutdown) arrive through onStartCommand. Connection state, received
 * packets, roster changes and failures go out as broadcasts, guarded by the permission saved in
 * XmppSetting when one is set. After a dropped connection a reconnect alarm is scheduled with a
 * delay that doubles up to ten minutes, and outgoing packets that carry an id are tracked until a
 * success, failure or timeout is reported.
 */
package com.welvelix.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.welvelix.aidl.IROOM;
import com.welvelix.aidl.IXMPP;
import com.welvelix.aidl.ParcelWrapper;
import com.welvelix.util.FileLogger;
import com.welvelix.util.XmppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XMPPService extends Service {

	/**
	 * Upper bound in seconds for the reconnect delay: 600 s, ten minutes.
	 */
	protected static final int RECONNECT_MAXIMUM = 10 * 60;
	/**
	 * Initial reconnect delay in seconds, restored after a successful connection or a reconnect
	 * intent whose boolean extra is true or absent.
	 */
	protected static final int RECONNECT_AFTER = 5;
	/**
	 * Milliseconds after registerPacketSending before a still-pending packet is reported as
	 * failed.
	 */
	protected static final int PACKET_TIMEOUT = 90 * 1000;
	public static final String ACTION_DISCONNECT = "com.welvelix.service.disconnect";
	public static final String ACTION_RECONNECT = "com.welvelix.service.reconnect";
	public static final String ACTION_PING = "com.welvelix.service.ping";
	public static final String ACTION_SHUTDOWN = "com.welvelix.service.shutdown";
	/**
	 * Read by ACTION_RECONNECT: true or absent resets the backoff, while the screen-on receiver
	 * and the reconnect alarm send false so the growing delay is kept.
	 */
	private static final String EXTRA_BOOLEAN = "boolean";
	/**
	 * The set and cancel paths of updateReconnectAlarm both use this request code, so they address
	 * the same PendingIntent.
	 */
	private static final int ALARM_CODE = 124;
	private static final int FOREGROUND_CODE = -1213;

	/**
	 * Current backoff in seconds, doubled after each scheduled reconnect: 5, 10, 20, 40, 80, 160,
	 * 320, then 640 is clamped to 600.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
	private PowerManager.WakeLock mWakeLock;
	private SmackAndroid mSmackAndroid;
	private Handler mHandler;
	/**
	 * Maps a packet id to the type from XmppHelper.getPacketClassType while its send result is
	 * pending; the first success, failure or timeout removes the entry.
	 */
	private HashMap<String, Integer> mSendingPacketMap;
	/**
	 * Null until the first connectSmack creates it, then reused for later connects, so every
	 * caller checks it for null.
	 */
	private SmackConnection mSmackConnection;
	private XmppBinder mXmppBinder;
	private RoomBinder mRoomBinder;
	/**
	 * Non-null only while registered, which lets registerScreenOn and unregisterScreenOn be called
	 * repeatedly.
	 */
	private BroadcastReceiver mReceiver;
	private static final int ALARM_CHECK = 125;
	static final String ACTION_CHECK_ALARM = "android.xmpp.service.check";

	@Override
	public void onCreate() {
		super.onCreate();
		// On releases before Jelly Bean MR2 the service runs in the foreground with an empty
		// notification; onDestroy uses the same version check to undo it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(FOREGROUND_CODE, new Notification());
		}
		// The handle returned here is released in onDestroy.
		mSmackAndroid = SmackAndroid.init(this);
		mSendingPacketMap = new HashMap<String, Integer>();
		mHandler = new Handler();
		PowerManager pwm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Partial wake lock that keeps the CPU awake while onStartCommand handles an intent.
		mWakeLock = pwm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getSimpleName());
		BootReceiver.initNetworkStatus(getApplicationContext());
		// Starting, not only creating, keeps the service running after all clients unbind.
		startSelf();
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			stopForeground(true);
		}
		// Disconnects but keeps the saved settings, so a later start can reconnect with them.
		disconnectSmack(false);
		if (mSmackConnection != null) {
			mSmackConnection.unregisterReceivers();
		}
		unregisterScreenOn();
		// Cancels any pending reconnect alarm so it cannot restart the service after teardown.
		updateReconnectAlarm(false);
		mSmackAndroid.onDestroy();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
		// Ends the whole process once cleanup is done.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With auto-connect off every intent is ignored, and START_NOT_STICKY keeps the system
		// from restarting the service.
		if (!isAutoConnect()) {
			return START_NOT_STICKY;
		}
		// Released at the end of this method; the shutdown branch returns before that and leaves
		// the release to onDestroy, which frees the lock if held.
		mWakeLock.acquire();
		// A null intent is what the system passes when it restarts a sticky service; with no
		// action the service connects with its saved settings if it is not already connected.
		if (intent == null || intent.getAction() == null) {
			if (!isConnected()) {
				connectSmack(XmppSetting.readSetting(this), false);
			}
		} else {
			if (ACTION_DISCONNECT.equals(intent.getAction())) {
				// Reported as state 4 with "no_network"; isNeedReconnect accepts that text, so the
				// reconnect branch of handleConnectionStateInternal runs.
				handleConnectionState(4, "no_network");
			} else if (ACTION_RECONNECT.equals(intent.getAction())) {
				if (intent.getBooleanExtra(EXTRA_BOOLEAN, true)) {
					FileLogger.i("Reset mReconnectTimeout");
					mReconnectTimeout = RECONNECT_AFTER;
				}
				// Reconnects with the saved settings only when auto-connect is on, there is no
				// live connection and the network is up; an existing connection just re-sends its
				// configured status.
				if (isAutoConnect() && !isConnected()
						&& XmppHelper.isNetworkConnected(this)) {
					FileLogger.i("Reconnect");
					connectSmack(null, false);
				} else if (isConnected()) {
					mSmackConnection.setStatusFromConfig();
				}
			} else if (ACTION_PING.equals(intent.getAction())) {
				if (isConnected()) {
					mSmackConnection.setStatusFromConfig();
					try {
						// Ping errors are printed and ignored so the wake lock is still released
						// below.
						mSmackConnection.sendServerPing();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (ACTION_CHECK_ALARM.equals(intent.getAction())) {
				// The check alarm is one-shot, so handling it re-arms the next one.
				updateCheckAlarm();
				if (isConnected()) {
					mSmackConnection.setStatusFromConfig();
				}
			} else if (ACTION_SHUTDOWN.equals(intent.getAction())) {
				disconnectSmack(false);
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		mWakeLock.release();
		return START_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		startSelf();
		// The room_binder action, in any letter case, returns RoomBinder; every other action
		// returns XmppBinder. Each binder is created once and reused.
		if ("com.welvelix.service.room_binder".equalsIgnoreCase(intent.getAction())) {
			if (mRoomBinder == null) {
				mRoomBinder = new RoomBinder();
			}
			return mRoomBinder;
		}
		if (mXmppBinder == null) {
			mXmppBinder = new XmppBinder();
		}
		return mXmppBinder;
	}

	@Override
	public final void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		FileLogger.i("onUnbind:" + intent);
		// Returning true makes the system call onRebind for later binds.
		return true;
	}

	/**
	 * 启动本服务
	 */
	public void startSelf() {
		// The explicit intent has no action, so onStartCommand takes the connect-if-needed path.
		startService(new Intent(this, getClass()));
	}

	/**
	 * 获取配置
	 * 
	 * @return 配置
	 */
	public XmppSetting getSetting() {
		return XmppSetting.readSetting(this);
	}

	/**
	 * xmpp service binder
	 * 
	 */
	private class XmppBinder extends IXMPP.Stub {
		@Override
		public void connect(final ParcelWrapper xmppSetting,
				final boolean createAccount) throws RemoteException {
			// Binder calls arrive on binder threads; posting runs the work in order on the thread
			// that owns mHandler, and the call returns before the connect starts.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (xmppSetting == null) {
						connectSmack(null, false);
					} else {
						// Only a wrapper of type 2 is cast to XmppSetting; other types are ignored
						// with no report.
						if (xmppSetting.getType() == 2) {
							XmppSetting setting = (XmppSetting) xmppSetting
									.getParcel();
							connectSmack(setting, createAccount);
						}
					}
				}
			});
		}

		@Override
		public void disconnect(final boolean clearSetting)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					disconnectSmack(clearSetting);
				}
			});
		}

		@Override
		public int getConnectionState() throws RemoteException {
			// Read directly on the calling thread; 0 means no connection object exists yet.
			if (mSmackConnection != null) {
				return mSmackConnection.getConnectionState();
			}
			return 0;
		}

		@Override
		public void addRosterItem(final String user, final String alias,
				final String group, final String statusMessage)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Roster edits are dropped without any report when no connection object
					// exists.
					if (mSmackConnection != null)
						mSmackConnection.addRosterItem(user, alias, group,
								statusMessage);
				}
			});
		}

		@Override
		public void addRosterGroup(final String group) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.addRosterGroup(group);
				}
			});
		}

		@Override
		public void renameRosterGroup(final String group, final String newGroup)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.renameRosterGroup(group, newGroup);
				}
			});
		}

		@Override
		public void removeRosterItem(final String user) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.removeRosterItem(user);
				}
			});

		}

		@Override
		public void renameRosterItem(final String user, final String newName)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.renameRosterItem(user, newName);
				}
			});
		}

		@Override
		public void moveRosterItemToGroup(final String user, final String group)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.moveRosterItemToGroup(user, group);
				}
			});
		}

		@Override
		public void setStatus(final int status, final String statusMessage,
				final int priority) throws RemoteException {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSmackConnection != null)
						mSmackConnection.setStatus(status, statusMessage, priority);
					// The new status is saved even when there is no connection, so later
					// setStatusFromConfig calls and reconnects reuse it.
					XmppSetting setting = getSetting();
					if (setting != null) {
						setting.setStatusMode(status);
						setting.setStatusMessage(statusMessage);
						setting.setPriorty(priority);
						XmppSetting.saveSetting(getBaseContext(), setting);
					}
				}
			});
		}

		@Override
		public void sendPacket(final int packetType, final String packet)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The outer method takes its arguments in reverse order: XML first, then type.
					XMPPService.this.sendPacket(packet, packetType);
				}
			});
		}

	}

	void registerPacketSending(Packet packet) {
		// Packets without an id are not tracked and never get a status broadcast.
		if (packet.getPacketID() != null) {
			final String packetId = packet.getPacketID();
			mSendingPacketMap.put(packetId,
					XmppHelper.getPacketClassType(packet));
			// After 90 s the packet is reported failed if still pending; if already resolved,
			// handlePacketStatus finds no key and does nothing.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handlePacketStatus(packetId, false);
				}
			}, PACKET_TIMEOUT);
		}
	}

	void handlePacketStatus(String packetId, boolean success) {
		// The first report for an id wins: removing the entry turns later reports, such as the
		// timeout, into no-ops.
		if (mSendingPacketMap.containsKey(packetId)) {
			int type = mSendingPacketMap.remove(packetId);
			// For tracked type 1 the result is also broadcast as a received packet of type 0,
			// formatted as "id:1" for success or "id:0" for failure, e.g. "abc:1".
			if (1 == type) {
				handleReceivedPacket(
						0,
						String.format(Locale.getDefault(), "%s:%d", packetId,
								success ? 1 : 0));
			}
			sendPacketSendStatus(packetId, success);
		}

	}

	/**
	 * 各种操作失败反馈
	 * 
	 * @param operation
	 *            操作类型
	 * @param ex
	 *            异常
	 * @param args
	 *            参数
	 */
	public void handleOperationFailed(int operation, Exception ex,
			Object... args) {
		// Operation 108 is the packet send result: args[0] must be the packet id, and the failure
		// goes through the packet status path instead of the generic broadcast.
		if (operation == 108) {
			String packetId = (String) args[0];
			handlePacketStatus(packetId, false);

		} else {
			Intent intent = new Intent(
					"com.welvelix.broadcast.operation");
			intent.putExtra("short_jid", getSettingJid());
			intent.putExtra("integer", operation);
			if (args != null && args.length != 0) {
				ArrayList<String> strList = new ArrayList<String>();
				// Arguments are converted with String.valueOf, so a null argument arrives as the
				// text "null".
				for (Object obj : args) {
					strList.add(String.valueOf(obj));
				}
				intent.putStringArrayListExtra("string_list",
						strList);
			}
			// Sent as the exception class name, a dash, and the cause text from
			// XmppHelper.getErrorCause.
			intent.putExtra("str", ex.getClass()
					.getSimpleName()
					+ "-" + XmppHelper.getErrorCause(ex));
			sendPermissionBroadcast(intent);
		}
	}

	/**
	 * 反馈当前连接状态
	 * 
	 * @param state
	 *            连接状态
	 * @param extra
	 *            额外信息
	 */
	public void handleConnectionState(int state, String extra) {
		// Backoff state is updated first so the broadcast can carry its result in "long": seconds
		// until the reconnect alarm, -1 while there is no network, otherwise 0.
		long next = handleConnectionStateInternal(state, extra);
		Intent intent = new Intent(
				"com.welvelix.broadcast.connection");
		intent.putExtra("short_jid", getSettingJid());
		intent.putExtra("integer", state);
		intent.putExtra("str", extra);
		intent.putExtra("long", next);
		sendPermissionBroadcast(intent);
	}

	protected long handleConnectionStateInternal(int state, String extra) {
		// Start a timer to reconnect to the server
		boolean needReconnect = isNeedReconnect(extra);
		long next = 0;
		// A state 4 reason that contains "conflict" or "not-authorized" turns auto-connect off, so
		// later start intents do nothing until it is turned on again.
		if (state == 4 && !needReconnect) {
			XmppSetting.setAutoConnect(this, false);
		} else if (state == 4 && isAutoConnect()) {
			boolean reconnect = isNeedReconnect(extra);
			// Without network, any pending alarm is cancelled and -1 is reported instead of
			// scheduling a reconnect.
			if (!XmppHelper.isNetworkConnected(this) && mSmackConnection!=null) {
				FileLogger.i("当前无网络连接，待网络恢复时重新连接。");
				updateReconnectAlarm(false);
				next = -1;
			} else if (mSmackConnection != null && reconnect) {
				FileLogger.i("连接失败，将会在" + mReconnectTimeout + "s后重新连接");
				next = mReconnectTimeout;
				updateReconnectAlarm(true);
				mReconnectTimeout *= 2;
				if (mReconnectTimeout > RECONNECT_MAXIMUM) {
					mReconnectTimeout = RECONNECT_MAXIMUM;
				}
			} else if (reconnect) {
				Intent intent = new Intent(this, getClass());
				intent.setAction(ACTION_RECONNECT);
				startService(intent);
				FileLogger.i("网络正常，连接已关闭,发送重连命令");
			}
		} else if (state == 2) {
			// State 2, which isConnected treats as connected, resets the backoff to 5 seconds.
			mReconnectTimeout = RECONNECT_AFTER;
		}
		return next;
	}

	/**
	 * 接收到的xmpp packet
	 * 
	 * @param packetType
	 * @param packet
	 */
	public void handleReceivedPacket(int packetType, String packet) {
		Intent intent = new Intent(
				"com.welvelix.broadcast.packet");
		intent.putExtra("short_jid", getSettingJid());
		intent.putExtra("str", packet);
		intent.putExtra("integer", packetType);
		sendPermissionBroadcast(intent);
	}

	/**
	 * roster更改
	 * 
	 * @param jids
	 * @param changeType
	 * @param messaged
	 */
	public void handleRosterChanaged(ArrayList<String> jids, int changeType,
			boolean messaged) {
		Intent intent = new Intent(
				"com.welvelix.broadcast.roster");
		intent.putExtra("short_jid", getSettingJid());
		intent.putStringArrayListExtra("string_list", jids);
		intent.putExtra("integer", changeType);
		intent.putExtra("boolean", messaged);
		sendPermissionBroadcast(intent);
	}

	private void sendPermissionBroadcast(Intent intent) {
		XmppSetting setting = getSetting();
		// With a permission set, only receivers holding it get the broadcast; without one,
		// setPackage limits delivery to this app's package.
		if (setting != null && setting.getPermission() != null) {
			sendBroadcast(intent, setting.getPermission());
		} else {
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * 后台连接smack
	 * 
	 * @param setting
	 * @param isNewUser
	 */
	private void connectSmack(XmppSetting setting, boolean isNewUser) {
		// Both early returns skip reconnecting and only report state 2 again to the caller.
		if (setting == null && isConnected()) {
			handleConnectionState(2, null);
			return;
		}
		if (setting != null && setting.isSameUser(getSetting())
				&& isConnected()) {
			handleConnectionState(2, null);
			return;
		}
		// A new setting is saved before it is read back, so the settings below are the ones just
		// passed; with null, the earlier saved settings are used.
		if (setting != null) {
			XmppSetting.saveSetting(this, setting);
		}
		XmppSetting settings = getSetting();
		// The screen-on listener follows the current setting on every connect.
		if (settings.isListenScreenOn()) {
			registerScreenOn();
		} else {
			unregisterScreenOn();
		}
		if (mSmackConnection == null) {
			mSmackConnection = new SmackConnection(this, mHandler);
		}
		mSmackConnection.connectAsync(settings, isNewUser);
	}

	/**
	 * 后台断开smack 连接
	 * 
	 * @param cleanSetting
	 */
	private void disconnectSmack(boolean cleanSetting) {
		if (mSmackConnection != null)
			mSmackConnection.disconnectAsync();
		// Settings are cleared after the asynchronous disconnect is requested, so a later
		// reconnect with null settings has nothing saved to use.
		if (cleanSetting) {
			XmppSetting.clear(this);
		}
	}

	/**
	 * 注册屏幕上线监听
	 */
	private void registerScreenOn() {
		if (mReceiver == null) {
			mReceiver = new ScreenOnReceiver();
			registerReceiver(mReceiver,
					new IntentFilter(Intent.ACTION_SCREEN_ON));
		}
	}

	/**
	 * 取消注册屏幕上线监听
	 */
	private void unregisterScreenOn() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * 是否自动重连
	 */
	private boolean isAutoConnect() {
		return XmppSetting.isAutoConnect(this);
	}

	private boolean isConnected() {
		return mSmackConnection != null
				&& mSmackConnection.getConnectionState() == 2;
	}

	/**
	 * 发送packet发送状态反馈
	 * 
	 * @param packetId
	 * @param success
	 */
	private void sendPacketSendStatus(String packetId, boolean success) {
		Intent intent = new Intent(
				"com.welvelix.broadcast.operation");
		intent.putExtra("short_jid", getSettingJid());
		intent.putExtra("integer",
				108);
		intent.putExtra("str", packetId);
		intent.putExtra("boolean", success);
		sendPermissionBroadcast(intent);
	}

	/**
	 * 屏幕上线重连
	 */
	private class ScreenOnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent serviceIntent = new Intent(context, XMPPService.class);
			serviceIntent.setAction(ACTION_RECONNECT);
			// False keeps the current backoff, so waking the screen does not reset the reconnect
			// delay.
			serviceIntent.putExtra(EXTRA_BOOLEAN, false);
			context.startService(serviceIntent);
		}
	}

	/**
	 * 指定时间后重连
	 * 
	 * @param enable
	 */
	private void updateReconnectAlarm(boolean enable) {
		Intent alarmIntent = new Intent(this, getClass());
		alarmIntent.setAction(ACTION_RECONNECT);
		alarmIntent.putExtra(EXTRA_BOOLEAN, false);
		AlarmManager alarmMgr = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		if (enable) {
			// FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code, and setting it
			// again replaces the earlier alarm, so at most one reconnect alarm is pending.
			PendingIntent operation = PendingIntent.getService(
					getApplicationContext(), ALARM_CODE, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Seconds to milliseconds: a delay of 10 gives 10000 ms. RTC_WAKEUP wakes the device
			// when the alarm fires.
			long rltime = mReconnectTimeout * 1000;
			FileLogger.i("alarm delay time:" + rltime);
			alarmMgr.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + rltime, operation);
		} else {
			// An intent that matches the scheduled one cancels the alarm; PendingIntent matching
			// ignores extras.
			PendingIntent operation = PendingIntent.getService(
					getApplicationContext(), ALARM_CODE, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr.cancel(operation);
		}

	}

	/**
	 * 指定时间后checkAlarm
	 */
	private void updateCheckAlarm() {
		// An implicit broadcast with no target component; the alarm fires once, and onStartCommand
		// re-arms it each time it handles ACTION_CHECK_ALARM.
		Intent alarmIntent = new Intent(ACTION_CHECK_ALARM);
		AlarmManager alarmMgr = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM_CHECK, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 每小时
		alarmMgr.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000L * 60L * 60L, operation);

	}

	private String getSettingJid() {
		// Every broadcast carries this as "short_jid".
		return getSetting().getJid();
	}

	/**
	 * 创建聊天室相关
	 * 
	 * @return {@link MucManager}
	 */
	private MucManager createMuc() {
		// Builds a new manager from the connection on each call; null when no connection exists.
		if (mSmackConnection != null) {
			return mSmackConnection.createMuc();
		}
		return null;
	}

	/**
	 * 是否需要重连
	 * 
	 * @param extra
	 */
	private boolean isNeedReconnect(String extra) {
		// Null counts as reconnectable, as does "no_network"; any text that contains "conflict" or
		// "not-authorized" does not.
		if (extra == null) {
			return true;
		}
		if (extra.contains("conflict")) {
			return false;
		} else if (extra.contains("not-authorized")) {
			return false;
		}
		return true;
	}

	/**
	 * 发送packet
	 * 
	 * @param packetXml
	 * @param packetType
	 */
	private void sendPacket(String packetXml, int packetType) {
		Packet packet = prasePacket(packetXml, packetType);
		// Packet types other than 1 and 2 parse to null and are dropped with no status report.
		if (packet == null) {
			return;
		}
		if (isConnected()) {
			mSmackConnection.sendPacket(packet);
		} else {
			// The packet is registered first so that the 108 failure right after finds it, removes
			// it and reports it; the later timeout then finds nothing.
			registerPacketSending(packet);
			handleOperationFailed(108,
					new SmackException.NotConnectedException(), packet.getPacketID());
		}
	}

	/**
	 * 解析packet
	 * 
	 * @param packetXml
	 * @param packetType
	 * @return Packet
	 */
	private Packet prasePacket(String packetXml, int packetType) {
		Packet packet = null;
		// Type 1 parses a message and type 2 a presence; any other type yields null.
		if (packetType == 1) {
			packet = XmppHelper.praseMessage(packetXml);
		} else if (packetType == 2) {
			packet = XmppHelper.prasePresence(packetXml);
		}
		return packet;
	}

	/**
	 * 聊天室相关
	 */
	private class RoomBinder extends IROOM.Stub implements MessageListener {

		/**
		 * Keyed by "roomJid-nick" built with Locale.ENGLISH, e.g. "room@conf-alice";
		 * createPrivateChat, sendPacket and releasePrivateChat must build the key from the same
		 * roomJid and nick.
		 */
		private HashMap<String, Chat> mChatMap;

		public RoomBinder() {
			mChatMap = new HashMap<String, Chat>();
		}

		private Chat getChat(String key) {
			return mChatMap.get(key);
		}

		@Override
		public void joinRoom(final String roomJid) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					// Room operations run only while connected and a manager could be built;
					// otherwise they are dropped without a report.
					if (isConnected() && manager != null) {
						manager.joinRoom(roomJid);
					}

				}
			});

		}

		@Override
		public void leaveRoom(final String roomJid) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.leaveRoom(roomJid);
					}

				}
			});
		}

		@Override
		public void changeRoomSubject(final String roomJid,
				final String subject) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.changeRoomSubject(roomJid, subject);
					}

				}
			});

		}

		@Override
		public void changeNickInRoom(final String roomJid,
				final String newNickName) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.changeNickInRoom(roomJid, newNickName);
					}

				}
			});
		}

		@Override
		public void createRoom(final String room, final String nick)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.createRoom(room, nick);
					}

				}
			});
		}

		@Override
		public void kickUserFromRoom(final String nickName,
				final String roomJid, final String reason)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.kickUserFromRoom(nickName, roomJid, reason);
					}
				}
			});
		}

		@Override
		public void inviteUserToJionRoom(final String userJid,
				final String roomJid, final String meessage)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.inviteUserToJionRoom(userJid, roomJid, meessage);
					}
				}
			});
		}

		@Override
		public void banUserFromRoom(final String userJid,
				final String roomJid, final String reason)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.banUserFromRoom(userJid, roomJid, reason);
					}
				}
			});
		}

		@Override
		public void getRoomMembersAsync(final String roomJid)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.getRoomMembers(roomJid);
					}
				}
			});

		}

		@Override
		public boolean isAuthenticated() throws RemoteException {
			// Same test as isConnected: true only when a connection exists and is in state 2.
			if (mSmackConnection == null
					|| mSmackConnection.getConnectionState() != 2) {
				return false;
			}
			return true;
		}

		@Override
		public void getRoomOccouptsAsync(final String roomJid)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					if (isConnected() && manager != null) {
						manager.getRoomOccoupts(roomJid);
					}
				}
			});

		}

		@Override
		public void sendPacket(final String roomJid, final String nick,
				final int type, final String xml) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String key = String.format(Locale.ENGLISH, "%s-%s", roomJid,
							nick);
					Chat chat = getChat(key);
					if (chat != null) {
						// The cast requires the XML to parse as a message, so type must be 1 here.
						Message msg = (Message) prasePacket(xml, type);
						if (msg != null && isConnected()) {
							try {
								chat.sendMessage(msg);
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}

		@Override
		public boolean isPrivateChatAble(String key) {
			return getChat(key) != null;
		}

		@Override
		public String createPrivateChat(String roomJid, String nick) {
			// Runs on the calling binder thread so it can return the thread id directly; an
			// existing chat for the key returns its thread id.
			String key = String.format(Locale.ENGLISH, "%s-%s", roomJid, nick);
			Chat chat = getChat(key);
			if (chat != null) {
				return chat.getThreadID();
			} else {
				MucManager manager = createMuc();
				if (manager != null) {
					// A bare nick becomes "roomJid/nick" for the chat, but the map key keeps the
					// nick as the caller passed it.
					if (!nick.contains("/")) {
						nick = roomJid + "/" + nick;
					}
					chat = manager.createPrivateChat(roomJid, nick, this);
					mChatMap.put(key, chat);
					return chat.getThreadID();
				}
			}
			// Null when there is no connection to build a manager from.
			return null;
		}

		@Override
		public void releasePrivateChat(final String roomJid, final String nick)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String key = String.format(Locale.ENGLISH, "%s-%s", roomJid,
							nick);
					Chat chat = getChat(key);
					if (chat != null) {
						// The listener is detached before closing so no further messages reach
						// this binder.
						chat.removeMessageListener(RoomBinder.this);
						chat.close();
					}
				}
			});
		}

		@Override
		public void processMessage(Chat chat, Message message) {
			// Incoming private chat messages are only written to the log.
			FileLogger.e("msg:" + message.toXML());
		}

		@Override
		public void queryRoomsAsync() throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MucManager manager = createMuc();
					// Unlike the other room calls this one does not check isConnected; it needs
					// only a connection object.
					if (manager != null) {
						manager.refreshRooms();
					}
				}
			});

		}

	}
}
