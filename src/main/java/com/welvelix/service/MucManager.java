/*
 * Manages multi-user chat rooms over one XMPP connection for XMPPService, and registers itself for
 * room invitations on that connection. Rooms joined through joinRoom are kept in a map keyed by
 * the room string passed in. Every per-room operation looks the room up there: subject, nickname,
 * kick, ban, invite, members, occupants, private chat and leave. Each returns false or null when
 * the room is not in the map. createRoom builds a room under the server's conference subdomain and
 * submits its configuration, but does not add it to the map. Each joined room gets one MucListener
 * that turns participant and subject events into log lines. Checked Smack exceptions never leave
 * these methods; they are caught and reported as false, null or a stack trace.
 */
package com.welvelix.service;

import android.content.ContentResolver;
import android.util.Log;

import com.welvelix.util.FileLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class MucManager implements InvitationListener {

	/**
	 * Set once at construction with no setter, so a new connection needs a new manager.
	 */
	private XMPPConnection mXMPPConnection;
	private XMPPService mContext;
	/**
	 * Joined rooms keyed by the exact string given to joinRoom; lookups in the other methods must
	 * use the same string.
	 */
	private HashMap<String, MultiUserChat> mRoomMaps;
	/**
	 * Read by insertRoomStatusMsgIntoChatDB; false by default and changed only through
	 * setRecordRoomStatus.
	 */
	private boolean recordRoomStatus;

	public MucManager(XMPPConnection xmppConnection, XMPPService context) {
		this.mXMPPConnection = xmppConnection;
		this.mContext = context;
		mRoomMaps = new HashMap<String, MultiUserChat>();
		MultiUserChat.addInvitationListener(xmppConnection, this);
	}

	private ContentResolver getContentResolver() {
		return mContext.getContentResolver();
	}

	private void insertRoomStatusMsgIntoChatDB(String room, String msg) {
		if (!recordRoomStatus) {
			return;
		}
	}

	private String getParticipantNick(String participant) {
		String[] s = participant.split("/");
		if (s.length == 2) {
			return s[1];
		}
		return participant;
	}

	public boolean joinRoom(String room) {
		try {
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
			// The nickname used is the account JID from the setting, so getSetting() must be
			// non-null here.
			muc.join(mContext.getSetting().getJid());
			// The room enters the map only after join succeeds, so a failed join leaves nothing
			// for later lookups.
			mRoomMaps.put(room, muc);
			// One listener object serves all six registrations, and every callback knows its room
			// through that object's field.
			MucListener mucListener = new MucListener(room);
			muc.addInvitationRejectionListener(mucListener);
			muc.addParticipantListener(mucListener);
			muc.addParticipantStatusListener(mucListener);
			muc.addPresenceInterceptor(mucListener);
			muc.addSubjectUpdatedListener(mucListener);
			muc.addUserStatusListener(mucListener);
			return true;
		} catch (XMPPException e) {
			// Any join failure returns false, but only an XMPPException is written to the file
			// log; the other two only print a stack trace.
			FileLogger.e("加入房间:" + room + "发生错误", e);
			return false;
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean changeRoomSubject(String room, String subject) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				muc.changeSubject(subject);
				return true;
			} catch (XMPPException e) {
				FileLogger.e("改变房间:" + room + "的主题发生错误", e);
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean changeNickInRoom(String room, String nick) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				muc.changeNickname(nick);
				return true;
			} catch (XMPPException e) {
				FileLogger.e("改变在房间:" + room + "的昵称发生错误", e);
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void refreshRooms() {
		try {
			// Only reports to the log: each hosted room on the conference subdomain, with whether
			// its JID appears in the joined list. mRoomMaps is not touched.
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(mXMPPConnection,
					"conference." + mXMPPConnection.getServiceName());
			List<String> jionedRooms = MultiUserChat.getJoinedRooms(mXMPPConnection, "conference."
					+ mXMPPConnection.getServiceName());
			if (rooms != null) {
				FileLogger.i("RoomSize:" + rooms.size() + ",Joined:" + jionedRooms.size()
						);
				for (HostedRoom room : rooms) {
					FileLogger.v("Room name:" + room.getName() + ",Jid:" + room.getJid()
							+ ",joined:" + jionedRooms.contains(room.getJid()));
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	public boolean createRoom(String room, String nick) {
		try {
			String jid = room + "@conference." + mXMPPConnection.getServiceName();
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, jid);
			// Entering a room that does not exist creates it. create() also checks for status 201,
			// but Smack 4.0.2 keeps one status code of prosody's two (201 and 110).
			muc.join(nick);
			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();
			// Hidden fields and fields without a variable are skipped. Every other field is seeded
			// with the server's default value, so options not set below keep those defaults
			// instead of going out blank.
			for (FormField formField : form.getFields()) {
				if (!"hidden".equals(formField.getType())
						&& formField.getVariable() != null) {
					submitForm.setDefaultAnswer(formField.getVariable());
				}
			}
			// Each is answered only if the server's form has it (setAnswer throws otherwise).
			setAnswer(submitForm, "muc#roomconfig_persistentroom", true);
			setAnswer(submitForm, "muc#roomconfig_membersonly", false);
			setAnswer(submitForm, "muc#roomconfig_allowinvites", true);
			setAnswer(submitForm, "muc#roomconfig_enablelogging", true);
			setAnswer(submitForm, "x-muc#roomconfig_reservednick", true);
			setAnswer(submitForm, "x-muc#roomconfig_canchangenick", false);
			setAnswer(submitForm, "x-muc#roomconfig_registration", false);
			muc.sendConfigurationForm(submitForm);
			// The new room is not put into mRoomMaps, so the per-room methods here do not see it
			// until joinRoom is called with its JID.
			return true;
		} catch (XMPPException e) {
			FileLogger.e("CreateRoomError" , e);
			return false;

		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		}catch (SmackException e) {
			// Catches the remaining Smack failures, not-connected among them; all of them end in
			// false.
			e.printStackTrace();
		}
		return false;
	}

	private static void setAnswer(Form form, String variable, boolean value) {
		if (form.getField(variable) != null) {
			form.setAnswer(variable, value);
		}
	}

	public boolean kickUserFromRoom(String occoupant, String room, String reason) {
		MultiUserChat muc;
		try {
			// A room not in the map returns false without contacting the server. In Smack,
			// kickParticipant takes the occupant's room nickname.
			muc = mRoomMaps.get(room);
			if (muc != null) {
				muc.kickParticipant(occoupant, reason);
				return true;
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean inviteUserToJionRoom(String occoupant, String room, String reason) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				// invite declares only a not-connected failure, and true is returned whether or
				// not it was thrown.
				muc.invite(occoupant, reason);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public boolean leaveRoom(String room) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				// The room is removed from the map even if sending the leave fails, so later calls
				// for it return false.
				muc.leave();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			mRoomMaps.remove(room);
			return true;
		}
		return false;
	}

	public boolean banUserFromRoom(String occoupant, String room, String reason) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				// In Smack, banUser takes the user's JID rather than a room nickname.
				muc.banUser(occoupant, reason);
				return true;
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public List<String> getRoomMembers(String room) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			try {
				// An empty list means the server returned no members. null means the room is not
				// in the map or the request failed.
				Collection<Affiliate> members = muc.getMembers();
				List<String> jids = new ArrayList<String>();
				if(members == null)
					return jids;
				for (Affiliate a : members) {
					jids.add(a.getJid());
				}
				return jids;
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public List<String> getRoomOccoupts(String room) {
		MultiUserChat muc = mRoomMaps.get(room);
		if (muc != null) {
			// getOccupants declares no checked exceptions, so nothing is caught here. null means
			// the room is not in the map.
			return muc.getOccupants();
		}
		return null;
	}

	public void setRecordRoomStatus(boolean b) {
		// One flag is shared by every joined room's listener, so the change applies to all rooms
		// at once.
		recordRoomStatus = b;
	}

	public Chat createPrivateChat(String room, String occoupant, org.jivesoftware.smack.MessageListener listiner) {
		MultiUserChat muc = mRoomMaps.get(room);
		Chat chat = null;
		if (muc != null) {
			// Stays null when the room is not in the map.
			chat = muc.createPrivateChat(occoupant, listiner);
		}
		return chat;
	}

	/**
	 * One instance per joined room, bound to its room string. Each callback that receives a
	 * participant builds a status line from that participant's nickname, logs it under TAG and
	 * hands it to insertRoomStatusMsgIntoChatDB with the room.
	 */
	class MucListener implements InvitationRejectionListener, PacketListener, PacketInterceptor,
			SubjectUpdatedListener, ParticipantStatusListener, UserStatusListener {

		private String room, TAG = "MyParticipantStatusListener";

		public MucListener(String room) {
			this.room = room;
		}

		public void adminGranted(String participant) {
			String msg = getParticipantNick(participant) + "被授予授予管理员权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void adminRevoked(String participant) {
			String msg = getParticipantNick(participant) + "被移除管理员权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void banned(String participant, String actor, String reason) {
			String msg = getParticipantNick(participant) + "设置禁止 " + actor + "加入房间，原因：" + reason;
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void joined(String participant) {
			String msg = getParticipantNick(participant) + "加入了房间";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void kicked(String participant, String actor, String reason) {
			// reason is left out of this status line; only the nickname and the actor appear.
			String msg = getParticipantNick(participant) + " 被 " + actor + " 踢出房间";

			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void left(String participant) {
			String msg = getParticipantNick(participant) + " 离开了房间";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void membershipGranted(String participant) {
			String msg = getParticipantNick(participant) + " 被授予成员权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void membershipRevoked(String participant) {
			String msg = getParticipantNick(participant) + " 被移出成员权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void moderatorGranted(String participant) {
			String msg = getParticipantNick(participant) + " 被授予主持人权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void moderatorRevoked(String participant) {
			String msg = getParticipantNick(participant) + " 被移出主持人权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void nicknameChanged(String participant, String newNickname) {
			// participant is the old address; only its nickname part goes into the line, followed
			// by the new nickname as given.
			String msg = getParticipantNick(participant) + "改变了他的昵称：" + newNickname;
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void ownershipGranted(String participant) {
			String msg = getParticipantNick(participant) + " 被授予所有者权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void ownershipRevoked(String participant) {
			String msg = getParticipantNick(participant) + " 被移除所有者权限";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void voiceGranted(String participant) {
			String msg = getParticipantNick(participant) + " 被授权发言";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		public void voiceRevoked(String participant) {
			String msg = getParticipantNick(participant) + " 被禁止发言";
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		@Override
		public void adminGranted() {

		}

		@Override
		public void adminRevoked() {

		}

		@Override
		public void banned(String actor, String reason) {

		}

		@Override
		public void interceptPacket(Packet packet) {

		}

		@Override
		public void invitationDeclined(String invitee, String reason) {

		}

		@Override
		public void kicked(String actor, String reason) {

		}

		@Override
		public void membershipGranted() {

		}

		@Override
		public void membershipRevoked() {

		}

		@Override
		public void moderatorGranted() {

		}

		@Override
		public void moderatorRevoked() {

		}

		@Override
		public void ownershipGranted() {

		}

		@Override
		public void ownershipRevoked() {

		}

		@Override
		public void processPacket(Packet packet) {

		}

		@Override
		public void subjectUpdated(String subject, String from) {
			// from is reduced to its nickname part only when it contains exactly one slash;
			// otherwise the whole string is used.
			String msg = "房间 "+"主题被 "+getParticipantNick(from) + " 更改为 " + subject;
			Log.i(TAG, msg);
			insertRoomStatusMsgIntoChatDB(room, msg);
		}

		@Override
		public void voiceGranted() {
			
		}

		@Override
		public void voiceRevoked() {
			
		}

	}

	@Override
	public void invitationReceived(XMPPConnection conn, String room, String inviter,
			String reason, String password, Message message) {
		
	}

}
