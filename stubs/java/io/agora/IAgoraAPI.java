// Stand-in for Agora signalling's IAgoraAPI: only its callback interface, with the events the app's SignalManager
// takes (AgoraAPIOnlySignal and Device call them on the main thread).
package io.agora;

public interface IAgoraAPI {

	interface ICallBack {
		void onLoginSuccess(int uid, int fd);

		void onLoginFailed(int ecode);

		void onLogout(int ecode);

		void onReconnecting(int nretry);

		void onReconnected(int fd);

		void onChannelJoined(String channelID);

		void onChannelJoinFailed(String channelID, int ecode);

		void onChannelLeaved(String channelID, int ecode);

		void onChannelUserJoined(String account, int uid);

		void onChannelUserLeaved(String account, int uid);

		void onChannelUserList(String[] accounts, int[] uids);

		void onChannelQueryUserNumResult(String channelID, int ecode, int num);

		void onChannelAttrUpdated(String channelID, String name, String value, String type);

		void onInviteReceived(String channelID, String account, int uid, String extra);

		void onInviteReceivedByPeer(String channelID, String account, int uid);

		void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);

		void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);

		void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);

		void onInviteEndByPeer(String channelID, String account, int uid, String extra);

		void onInviteEndByMyself(String channelID, String account, int uid);

		void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);

		void onMessageSendError(String messageID, int ecode);

		void onMessageSendSuccess(String messageID);

		void onMessageSendProgress(String messageID, String account, String type, String msg);

		void onMessageAppReceived(String msg);

		void onMessageInstantReceive(String account, int uid, String msg);

		void onMessageChannelReceive(String channelID, String account, int uid, String msg);

		void onLog(String txt);

		void onInvokeRet(String name, int ofu, String reason, String resp);

		void onMsg(String from, String t, String msg);

		void onUserAttrResult(String account, String name, String value);

		void onUserAttrAllResult(String account, String value);

		void onError(String name, int ecode, String desc);

		void onQueryUserStatusResult(String name, String status);

		void onDbg(String name, String value);

		void onBCCall_result(String reason, String json, String callID);
	}
}
