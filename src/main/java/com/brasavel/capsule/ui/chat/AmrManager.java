/*
 * Keeps each chat conversation's local database in step with the chat server. Fetched messages are
 * stored as rows, and file messages are downloaded by DownloadTask jobs on a thread pool. Outgoing
 * voice files are POSTed to a file server, and the returned file reference is then sent as a chat
 * message. Rows are written first with an initial state and later updated in place when a
 * download, upload or send result arrives, matched by msg_id, path or time. One shared instance
 * comes from getManager; the context, listener and token are static, and the listener is told
 * after stored or updated messages.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public class AmrManager {
	/**
	 * Cached pool that runs DownloadTask jobs, so several files can download at once.
	 */
	private ExecutorService mExecutor;
	/**
	 * Handed to every DownloadTask; both constructor branches bind it to the main looper.
	 */
	private Handler mHandler;
	/**
	 * Local status of a received message: no row with its msg_id, a row but no usable file, or a
	 * row whose stored path exists on disk (reported only for file types).
	 */
	enum MsgState {
		NotExist, DbNoFile, DbAndFile
	}
	private static AmrManager sManager;
	/**
	 * Static, so the last listener set is the one every later callback reaches.
	 */
	private static SendMessageListener sml;
	/**
	 * One task per file URL; download consults it so a second task for the same URL is not
	 * started, and removeDownloadTask drops the entry.
	 */
	private HashMap<String,DownloadTask> mTaskMap = new HashMap<String,DownloadTask>();
	/**
	 * Set only when the singleton is first built, so context arguments to later getManager calls
	 * are ignored.
	 */
	private static Context mContext;
	public static final int MSG_TYPE_TEXT = 0;
	public static final int MSG_TYPE_AMR = 1;
	public static final int MSG_TYPE_EXPRE = 2;
	/**
	 * Replaced with a fresh instance on each sendFilePost so parameters of an earlier upload are
	 * not carried over.
	 */
	RequestParams params = new RequestParams();
	HttpUtils http = new HttpUtils();
	/**
	 * Last token received from the token request; the upload itself reads the copy stored in Hawk
	 * under "uptoken".
	 */
	private static String token = "";

	private AmrManager(Context context) {
		mContext = context;
		mExecutor = Executors.newCachedThreadPool();
		// On the main thread a plain Handler also binds to the main looper, so either way work
		// posted through mHandler runs on the main thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			mHandler = new Handler();
		} else {
			mHandler = new Handler(Looper.getMainLooper());
		}
	}
	public void setSendMessageListener(SendMessageListener listener){
		sml = listener;
	}
	/**
	 * Double-checked creation: only the first call builds the instance, and its context is the one
	 * kept.
	 */
	public static AmrManager getManager(Context context) {
		if (sManager == null) {
			synchronized (AmrManager.class) {
				if (sManager == null) {
					sManager = new AmrManager(context);
				}
			}
		}

		return sManager;
	}

	/**
	 * 获取聊天列表
	 */
	public void getChatMsgList(String friendId) {
		User user = App.getUser(mContext);
		// No request is made without a logged-in user or when the friend id is "0".
		if (user == null|| "0".equals(friendId)) {
			return;
		}
		// The newest stored msg_id for this conversation, or an empty string if there is none, is
		// sent with the request.
		String lastMsgId = queryFriendLastMsgId(String.valueOf(user.getId()),
				String.valueOf(friendId));
		SWHttpApi.getChatList(new GetChatListCallback(this, String.valueOf(user.getId()), friendId),
				user.getId(), StringUtil.toLong(friendId, 0), lastMsgId);
	}
	
	/**
	 * Turns a fetched message list into download calls with noResume false, so each new message is
	 * stored before any file download. The manager reference is dropped after the first result, so
	 * a repeated callback does nothing.
	 */
	public static class GetChatListCallback extends BaseApi.SampleCallback{
		private AmrManager manager;
		private String user;
		private String friend;
		public GetChatListCallback(AmrManager manager,String user,String friend) {
			this.manager = manager;
			this.user = user;
			this.friend = friend;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onApiResult(boolean success, String msg, ApiEnum ae,
				ReturnBean<?> rb, Object callbackPara) {
			if(manager == null){
				return;
			}
			AmrManager manager = this.manager;
			if (success) {
				List<ChatMsgBean> cmbList = (List<ChatMsgBean>) rb.getObject();
				if(cmbList != null && cmbList.size() > 0){
					for (ChatMsgBean cmb : cmbList) {
						// Messages of type 14 are neither stored nor downloaded here.
						if(cmb.getMsgType() == 14){
							continue;
						}else {
							manager.download(user, friend, cmb, false);							
						}
					}
				}
			}
			if(this.manager != null){
				this.manager = null;
			}
		}
	}
	/**
	 * Reads the msg_id of the row with the highest _id, the last one inserted; an empty table or a
	 * null column gives "".
	 */
	private String queryFriendLastMsgId(String user,String friend) {
		String lastMsgId = "";
		Cursor cursor = ChatDbFactory.createDbWrapper(mContext, user,
				friend).query(new String[] { "msg_id" }, null,
				null, "_id DESC", null);
		if (cursor.moveToNext()) {
			lastMsgId = cursor.getString(cursor
					.getColumnIndex("msg_id"));
			Log.i("test", "msgId:"+lastMsgId);
		}
		cursor.close();
		return lastMsgId == null ? "" : lastMsgId;
	}

	/**
	 * Decides from the local state what to do with one received message. A non-file message not
	 * yet stored is inserted and the listener told, unless noResume is set. A file message with no
	 * existing file starts a DownloadTask when its URL is non-empty and no task for that URL
	 * exists; with noResume false the row is inserted first and the task starts only if that
	 * succeeds. Example: a type 0 message already stored gives DbNoFile and nothing happens.
	 */
	public void download(String user, String friend, ChatMsgBean cmb,
			boolean noResume) {
		String msgId = String.valueOf(cmb.getMessageId());
		String url = cmb.getUrl();
		long time = cmb.getMsgTime();
		int type = cmb.getMsgType();
		// Types 1, 6 and 3 carry a file to download; every other type is stored from its text
		// alone.
		boolean isAmr = (type == MSG_TYPE_AMR || type == 6 || type == 3);
		AmrManager.MsgState state = checkIncomeMsgState(user, friend, msgId,
				isAmr);
		if (state == MsgState.NotExist && !isAmr
				&& !noResume) {
			if (saveInMessageToDb(user, friend, cmb)) {
				if (sml != null)
					sml.onGetMessage();
			}
		} else if(state != MsgState.DbAndFile && isAmr){
			if(!TextUtils.isEmpty(url)){
				DownloadTask task = mTaskMap.get(url);
				if (task == null) {
					task = new DownloadTask(user, friend, url, msgId, time,
							type, mHandler, sManager);
					if (!noResume) {
						if (saveInMessageToDb(user, friend, cmb)) {
							mExecutor.submit(task);
							mTaskMap.put(url, task);
						}
					} else {
						mExecutor.submit(task);
						mTaskMap.put(url, task);
					}
				}
			}else {
				Log.i("test", "走到这一步");
			}
		}
	}

	/**
	 * A found row gives DbNoFile unless the message is a file type and its path column names an
	 * existing file, which gives DbAndFile; a missing database or no matching row gives NotExist.
	 */
	private MsgState checkIncomeMsgState(String user,
			String s_id, String msgId, boolean isAmr) {
		MsgState state = MsgState.NotExist;
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null) {
			return state;
		}

		String[] projection = new String[] { "_id",
				"path" };
		String where = "msg_id = ?";
		String[] selectionArgs = new String[] { msgId };
		Cursor cursor = db.query(projection, where, selectionArgs, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				state = MsgState.DbNoFile;
				String filePath = cursor.getString(cursor
						.getColumnIndex("path"));
				if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()
						&& isAmr) {
					state = MsgState.DbAndFile;
				}
			}
			cursor.close();
		}
		LogUtils.d("" + state);
		return state;
	}

	/**
	 * With noResume false a new outgoing row is inserted before the POST, and later updates find
	 * it by its path. With noResume true only the POST is repeated, for a row that already exists.
	 */
	public void uploadAmr(String user, String friend, String fileName,long time,
			String uploadMsg, int RecordTime, boolean noResume) {
		if(!noResume){
			if (saveOutMessageToDb(user, friend, fileName, time,RecordTime,uploadMsg)) {
				sendFilePost(user, friend, time,fileName);
				if (sml != null)
					sml.onSendMessage(false);
			}			
		}else {
			sendFilePost(user, friend, time,fileName);			
		}
	}
	
	/**
	 * Stores and sends a non-file message; its row is later updated by the send result, matched by
	 * time. An empty message returns before anything is stored.
	 */
	public void uploadExpre(String user,String friend,long time, String uploadMsg,int type,boolean noResume){
		String msg = "";
		if(StringUtil.isEmpty(uploadMsg)){
			return;
		}
		// For type 7 bracketed items become a comma list, e.g. "[a][b]" turns into "[a,b]" after
		// the first replace and "a,b" after the other two.
		if(type == 7){
			msg = uploadMsg.replace("][", ",");
			msg = msg.replace("]", "");
			msg = msg.replace("[", "");
		}else {
			msg = uploadMsg;
		}
		if(!noResume){
			if (saveOutExpreToDb(user, friend, msg, time, type)) {
				if (sml != null)
					sml.onSendMessage(false);
				SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, user, friend, "",type, time, msg),
						user,friend, type,msg, time);
				}			
		}else {
			Log.i("test", "发送消息:"+msg);
			SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, user, friend, "",type, time, msg),
					user,friend, type,msg, time);
		}
	}

	/**
	 * Inserts the outgoing voice row with direction 1, state 4 and no msg_id; the path stored here
	 * is what the static handleUploadResult matches on. Returns false only when the database
	 * wrapper is null.
	 */
	private boolean saveOutMessageToDb(String user, String friend,
			String fName, long time,int RecordTime,String uploadMsg) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user,
				friend);
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("direction", 1);
		values.put("time", time);
		values.put("path", fName);
		values.put("state", 4);
		values.put("length", RecordTime);
		values.put("type", MSG_TYPE_AMR);
		values.put("msg", uploadMsg);
		db.insert(values);
		return true;
	}
	/**
	 * Same outgoing row shape as saveOutMessageToDb but without path or length, so only its time
	 * identifies it for the later update.
	 */
	private boolean saveOutExpreToDb(String user, String friend,
			String msg, long time,int type) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user,
				friend);
		if (db == null) {
			Log.i("test", "db为空");
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("direction", 1);
		values.put("time", time);
		values.put("msg", msg);
		values.put("state", 4);
		values.put("type", type);
		db.insert(values);
		Log.i("test", "放置入数据库里参数,user:"+user+"****friend:"+friend+"*****msg:"+msg);
		return true;
	}
	/**
	 * Inserts a received message with direction 0. When the message text parses as JSON, its
	 * location and text fields are copied into their own columns, and target becomes 1 only for
	 * the string "true".
	 */
	private boolean saveInMessageToDb(String user,
			String s_id, ChatMsgBean cmb) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null) {
			return false;
		}
		String msgContent = cmb.getMsg();
		Map<String, String> map = new HashMap<String, String>();
		map = JsonUtil.json2Object(msgContent);
		ContentValues values = new ContentValues();
		values.put("msg_id", cmb.getMessageId());
		values.put("direction", 0);
		values.put("time", cmb.getMsgTime());
		values.put("msg", cmb.getMsg());
		if(map != null){
			values.put("latitude", map.get("latitude"));
			values.put("longitude", map.get("longitude"));
			values.put("report_time", map.get("report_time"));
			values.put("address", map.get("address"));
			values.put("title", map.get("title"));
			values.put("content", map.get("content"));
			if("true".equals(map.get("target"))){
				values.put("target", 1);
			}else {
				values.put("target", 0);
			}
		}
		values.put("type", cmb.getMsgType());
		values.put("url", cmb.getUrl());
		values.put("state", 0);
		// Types 1 and 6 start in state 0 until handleDownloadFinish updates them; every other
		// type, type 3 included, is stored in state 2.
		if (cmb.getMsgType() != MSG_TYPE_AMR && cmb.getMsgType() != 6) {
			values.put("state", 2);
		}
		db.insert(values);
		Log.i("test", "接收到的文件存入数据库++msgId="+cmb.getMessageId());
		return true;
	}

	/**
	 * Applies a download result to the row with this msg_id. A null file name sets state 1.
	 * Otherwise the row gets read 1, state 2, its path and a length of len/1000, e.g. 4500 becomes
	 * 4.
	 */
	void handleDownloadFinish(String user, String s_id, String msgId,
			String fName, int type, int len) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		if (fName == null) {
			values.put("state", 1);
		} else {
			values.put("read", 1);
			values.put("state", 2);
			values.put("path", fName);
			values.put("length", len / 1000);
		}
		String where = "msg_id = ?";
		String[] selectionArgs = new String[] { msgId };
		db.update(values, where, selectionArgs);
		// Exceptions from the listener are swallowed, so the caller is not affected once the row
		// is updated.
		try {
			if (sml != null)
				sml.onGetMessage();
		} catch (Exception e) {
		}
	}
	/**
	 * Sets read back to 0 for the row with this _id.
	 */
	public static void handleAmrRead(String user,String s_id,int _id){
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		values.put("read", 0);
		String where = "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(_id) };
		db.update(values, where, selectionArgs);
	}
	/**
	 * Updates every row stored with this path: success stores the server msg_id and state 5,
	 * failure state 6. cmb is read only on success, so null is accepted for failures.
	 */
	public static void handleUploadResult(String user,String s_id,String fileName,boolean isSuccess,ChatMsgBean cmb){
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		if(isSuccess){
			values.put("msg_id", String.valueOf(cmb.getMessageId()));
			values.put("state", 5);
			Log.i("test", "发送语音状态更新至数据库");
		}else {
			values.put("state", 6);
		}
		String where = "path = ?";
		String[] selectionArgs = new String[] { fileName };
		db.update(values, where, selectionArgs);
		if (sml != null){
			sml.onSendMessage(true);
		}
	}
	/**
	 * True only when at least one row was deleted; a missing database gives false.
	 */
	public static boolean deleteMessage(String user, String s_id,
			long _id) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user,
				s_id);
		int rst = -1;
		if (db != null) {
			String where = "_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(_id) };
			rst = db.delete(where, selectionArgs);
		}
		return rst > 0;
	}

	/**
	 * Same as deleteMessage but on the SMS database for this address.
	 */
	public static boolean deleteSMS(String user, String address, long _id) {
		int rst = -1;
		ChatDatabase db = ChatDbFactory.createSMSDbWrapper(
				mContext, user, address);
		if (db != null) {
			String where = "_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(_id) };
			rst = db.delete(where, selectionArgs);
		}
		return rst > 0;
	}

	public static void deleteTable(String user, String s_id) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db != null) {
			db.deleteAllMessage();
		}
	}

	/**
	 * Matches rows by their time column, so every row with that exact time is updated; success
	 * stores msgId and state 5, failure state 6.
	 */
	public void handleUploadResult(String user, String s_id,
			String fileName, long time, boolean isSuccess, long msgId) {
		ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, s_id);
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		if(isSuccess){
			values.put("msg_id", String.valueOf(msgId));
			values.put("state", 5);
		}else {
			values.put("state", 6);			
		}
		Log.i("test", "语聊发送成功,存入数据库");
		String where = "time = ? ";
		String[] selectionArgs = new String[] {""+time};
		db.update(values, where, selectionArgs);
		sml.onSendMessage(true);
	}
	
	interface SendMessageListener{
		public void onSendMessage(boolean noBroadcast);
		public void onGetMessage();
	}
	
	/**
	 * Builds "<phoneNo>_<time-based name>" with .jpg for type 6 and .amr for any other type, using
	 * the recorder's default name pattern.
	 */
	static String createFilePath(String phoneNo, long time, int type) {
		if ( type == 6) {
			return String.format("%s_%s.jpg", phoneNo,
					new AmrRecorder.DefaultAmrNameGenerator().generateName(time));
		} else {
			return String.format("%s_%s.amr", phoneNo,
					new AmrRecorder.DefaultAmrNameGenerator().generateName(time));
		}
	}
	public void removeDownloadTask(String url){
		mTaskMap.remove(url);
	}	
	
	/**
	 * Handles both the chat send result and the token request that a 401 upload failure triggers,
	 * carrying what is needed to update the row or retry the upload.
	 */
	public static class SendChatMsgCallback extends BaseApi.SampleCallback{
		private AmrManager manager;
		private String user;
		private String friend;
		private String path;
		private long time;
		private String msg;
		private int currentMsgType;
		public SendChatMsgCallback(AmrManager manager,String user, String friend,String path,int msgType,long time,String msg) {
			this.manager = manager;
			this.user = user;
			this.friend = friend;
			this.path = path;
			this.currentMsgType = msgType;
			this.time = time;
			this.msg = msg;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onApiResult(boolean success, String msgs, ApiEnum ae,
				ReturnBean<?> rb, Object callbackPara) {
			if(manager == null){
				return;
			}
			AmrManager manager = this.manager;
			switch (ae) {
			case SEND_CHAT_MSG:
				// The server message id is read only on success; a failure passes 0.
				long msgId = success?((ChatMsgBean)(rb.getObject())).getMessageId():0;
				// msg fills the fileName parameter, but this overload matches rows by time.
				manager.handleUploadResult(user, friend, msg, time, success, msgId);
				if(this.manager != null){
					this.manager = null;
				}
				break;
			// A new token is kept in Hawk under "uptoken" and the file is sent again with it. A
			// failed token request marks the upload as failed, matched by path.
			case GET_QINIU_TOKEN:
				if(success){
					token = (String) rb.getObject();
					Hawk.put("uptoken", token);
					manager.sendFilePost(user, friend, time, path);
				}else {
					// success is false in this branch, so cmb is null and the row at path is set
					// to state 6.
					manager.handleUploadResult(user, friend, path, success, success ? ((ChatMsgBean)rb.getObject()) : null);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Uploads the file at path with the token stored in Hawk. The response's "file" value becomes
	 * the content of a MSG_TYPE_AMR chat message, and that send's result then updates the row by
	 * time.
	 */
	public void sendFilePost(final String user, final String friend, final long time, final String path) {
		params = new RequestParams();
		params.addBodyParameter("token", Hawk.get("uptoken", "UPLOAD_TOKEN_PLACEHOLDER"));
		params.addBodyParameter("file", new File(path));
		String url = Hawk.get("fileurl", "http://203.0.113.10:7878");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(",result:" + responseInfo.result);
				@SuppressWarnings("unchecked")
				Map<String,String> retMap = JsonUtil.json2Object(responseInfo.result);
				String file = "";
				// A response that does not parse leaves file as "", and that empty string is still
				// sent.
				if(retMap != null ){
					file = retMap.get("file");
				}
				LogUtils.e("file:" + file);
				SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, user, friend, path,MSG_TYPE_AMR, time,file),
						user,friend, MSG_TYPE_AMR,file, time);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A 401 triggers a token request whose success calls sendFilePost again. Any other
				// failure marks the row at path as state 6.
				if(error.getExceptionCode() == 401){
					SWHttpApi.getQiNiuToken(new SendChatMsgCallback(sManager,user, friend,path,MSG_TYPE_AMR, time, ""));
				}else {
					handleUploadResult(user, friend, path, false, null);					
				}
			}
		});
	}
}
