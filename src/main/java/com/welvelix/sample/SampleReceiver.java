package com.welvelix.sample;

import android.content.Context;
import android.content.Intent;

import com.welvelix.context.XmppReceiver;
import com.welvelix.service.RosterListener;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 基础接收器<br>
 * 接收到数据包类型可分为消息包<code>Message</code>、声明包<code>Presence</code>、推送包<code>PushPacket</code><br>
 * 基础接收器能够处理添加联系人、删除联系人、更新联系人；消息发送状态响应；消息包的响应；声明包的响应<br>
 * <br>
 * <table border=1>
 * <tr>
 * <td>Archive中的方法名</td>
 * <td>回调函数名</td>
 * <td>处理方法</td>
 * </tr>
 * <tr>
 * <td>addRoster</td>
 * <td>beforeRosterArchive、afterRosterArchive</td>
 * <td>处理添加联系人前后的动作</td>
 * </tr>
 * <tr>
 * <td>updateRoster</td>
 * <td>beforeRosterArchive、afterRosterArchive</td>
 * <td>处理更新联系人前后的动作</td>
 * </tr>
 * <tr>
 * <td>deleteRoster</td>
 * <td>beforeRosterArchive、afterRosterArchive</td>
 * <td>处理删除联系人前后的动作</td>
 * </tr>
 * <tr>
 * <td>handleAckedMessage</td>
 * <td>无</td>
 * <td>处理消息发送后的结果，是成功还是失败</td>
 * </tr>
 * <tr>
 * <td>handleChatMessage</td>
 * <td>receivedNormaMessage、receivedRoomMessage、receivedErrorMessage</td>
 * <td>处理收到的消息包</td>
 * </tr>
 * <tr>
 * <td>isPushPacket</td>
 * <td>receivedPushPacket</td>
 * <td>处理收到的推送包</td>
 * </tr>
 * </table>
 */
public abstract class SampleReceiver extends XmppReceiver {

	/**
	 * 消息处理方法的回调接口
	 */
	public static interface Archive {
		/**
		 * Add a list of contacts to Roster list
		 * 
		 * @param user
		 * @param rosterList
		 * @param clearOld
		 *            Whether it is required to clear old contacts
		 */
		public void addRoster(Context context, String user,
				Collection<RosterListener.RosterUser> rosterList, boolean clearOld);

		/**
		 * Delete a list of contacts out of a user's Roster list
		 * 
		 * @param context
		 * @param user
		 *            the Roster list owner
		 * @param deleteList
		 *            A list of contacts to delete
		 */
		public void deleteRoster(Context context, String user,
				Collection<String> deleteList);

		/**
		 * modify the info of contact
		 * 
		 * @param context
		 * @param user
		 *            the Roster list owner
		 * @param rostersUpdated
		 *            A list of contacts to update
		 */
		public void updateRoster(Context context, String user,
				Collection<RosterListener.RosterUser> rostersUpdated);

		/**
		 *  处理消息发送后的结果，是成功还是失败
		 */
		public void handleAckedMessage(Context context, String user,
				String packetId, boolean result);

		/**
		 * Receives every Message that isPushPacket rejected; the caller broadcasts chat_changed
		 * afterwards whether or not anything was stored.
		 */
		public void handleChatMessage(Context context, String user,
				Message packet);

		/**
		 * Checked before the packet type, so a true result takes precedence over Message and
		 * Presence handling.
		 */
		public boolean isPushPacket(Packet packet);
	}

	@Override
	// 处理联系人的添加、删除、更新
	protected void receivedRosterAction(Context context, Intent intent, String user) {
		// Extras: integer is the action (1 add, 2 delete, 3 update), boolean is clearOld,
		// string_list holds the entries. A missing list or an unknown action does nothing.
		int actionType = intent.getIntExtra("integer", 0);
		boolean clearOld = intent.getBooleanExtra("boolean", false);
		ArrayList<String> rosterStrings = intent.getStringArrayListExtra("string_list");
		if (rosterStrings != null) {
			switch (actionType) {
			case 1:
			case 3: {
				ArrayList<RosterListener.RosterUser> rosterList = new ArrayList<RosterListener.RosterUser>();
				for (String rosterString : rosterStrings) {
					// Strings that fail to parse come back null and are dropped, so the archive
					// may receive fewer entries than were sent.
					RosterListener.RosterUser entry = RosterListener.fromString(rosterString);
					if (entry != null)
						rosterList.add(entry);
				}
				// Actions 1 and 3 share the parsing above; only add honours clearOld.
				if (actionType == 1) {
					getArchive().addRoster(context, user, rosterList, clearOld);
					break;
				}
				getArchive().updateRoster(context, user, rosterList);
				break;
			}
			case 2:
				// Deletion passes the raw strings as addresses without parsing them.
				getArchive().deleteRoster(context, user, rosterStrings);
				break;
			default:
				break;
			}
		}
	}

	@Override
	// 发送消息后的处理逻辑
	protected void handlePacketSendStatus(Context context, String user,
			String packetId, boolean success) {
		getArchive().handleAckedMessage(context, user, packetId, success);
		// Broadcast after the archive update, so listeners read the new delivery status.
		context.sendBroadcast(new Intent("com.welvelix.broadcast.chat_changed"));
	}

	@Override
	// 接收消息之后的处理逻辑
	protected void handleReceivedPacket(Context context, String user, Packet packet) {
		// Push detection runs first; only packets it rejects are treated as chat or presence.
		if (getArchive().isPushPacket(packet)) {
			// 收到推送包后，调用相应的回调函数解析并处理其中的内容
			receivedPushPacket(context, user, packet);
		} else if (packet instanceof Message) {
			// 将收到的 Message 返回给底层处理并保存至数据库
            getArchive().handleChatMessage(context, user, (Message) packet);
            // 通知UI层收到新的消息
            context.sendBroadcast(
                    new Intent("com.welvelix.broadcast.chat_changed"));
        } else if (packet instanceof Presence) {
            // 收到声明包后，调用相应的回调函数解析其中的内容
			receivedPresenceRequest(context, user, (Presence) packet);
        }
	}

	/**
	 * Do what you want to do when you receive a {@link Packet}
	 * 
	 * @param context
	 * @param user
	 * @param packet
	 */
	protected abstract void receivedPushPacket(Context context, String user,
                                               Packet packet);

	/**
	 * Resolve the presence packet received, get the content of it and do
	 * something about it.
	 * 
	 * @param context
	 * @param user
	 * @param packet
	 */
	protected abstract void receivedPresenceRequest(Context context, String user,
                                                    Presence packet);

	protected abstract Archive getArchive();

}
