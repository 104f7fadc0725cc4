/*
 * Builds the parameter map for each server call of the app and hands it to doRequest, which is
 * inherited from BaseApi, along with an ApiEnum constant naming the endpoint and the caller's
 * Callback. Every method is static and keeps no state: it creates a fresh HashMap, puts values
 * under the server's key names, and makes at most one request call. Values are mostly turned into
 * decimal or boolean text, with File objects for uploads. Results reach the caller only through
 * the Callback, or through the returned HttpHandler where one is returned. The fourth doRequest
 * argument is an extra object that some methods fill with an id, a flag or a message bean. Two
 * methods skip doRequest: getRecord delegates to FileApi.downloadFile, and queryAddressFromGoogle
 * sends a GET through getHttp() with a StringCallback.
 */
package com.brasavel.capsule.http;

import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.PushMessageData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求接口类
 * 
 */
public class SWHttpApi extends BaseApi {

	/**
	 * {mobile, password}
	 * 
	 * @param mobile
	 * @param password
	 */
	public static void login(Callback callback, String mobile, String password) {
		// Both credentials go into the map exactly as given, with no trimming or encoding here.
		// doRequest receives them under the keys mobile and password, and passes null as its extra
		// argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		doRequest(ApiEnum.LOGIN, params, callback, null);
	}

	/**
	 * {memberId, appId, token}
	 * 
	 * @param memberId
	 */
	public static void initToken(Callback callback, long memberId) {
		// memberId is sent as its decimal text, so 1024L becomes "1024". appId and token are
		// always put as empty strings, so those keys are present but carry no value from this
		// side.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("appId", "");
		params.put("token", "");
		doRequest(ApiEnum.INIT_TOKEN, params, callback, null);
	}

	/**
	 * {mobile, tel, password, code, nickName}
	 * 
	 * @param callback
	 * @param mobile
	 * @param tel
	 * @param password
	 * @param code
	 * @param nickName
	 */
	public static void register(Callback callback, String mobile, String tel,
			String password, String code, String nickName) {
		// All five values are forwarded unchanged under keys of the same name. HashMap accepts
		// null values, so a null argument is stored as a null entry, and how it is then encoded is
		// left to doRequest.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("tel", tel);
		params.put("password", password);
		params.put("code", code);
		params.put("nickName", nickName);
		doRequest(ApiEnum.REGISTER, params, callback, null);
	}

	/**
	 * {mobile, type}
	 * 
	 * @param callback
	 * @param mobile
	 * @param type
	 */
	public static void getCheckCode(Callback callback, String mobile, int type) {
		// type goes through String.valueOf, so a type of 2 is sent as "2"; the mobile number is
		// forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("type", String.valueOf(type));
		doRequest(ApiEnum.GET_CHECK_CODE, params, callback, null);
	}

	/**
	 * Same shape as getCheckCode, but the identifier is sent under the key email and the request
	 * goes to GET_GOOGLECHECK_CODE, so callers choose the variant by the identifier they hold.
	 */
	public static void getGoogleCheckCode(Callback callback, String email, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("type", String.valueOf(type));
		doRequest(ApiEnum.GET_GOOGLECHECK_CODE, params, callback, null);
	}

	/**
	 * {memberId, currentDate}
	 * 
	 * @param callback
	 */
	public static void getHolderList(Callback callback, long memberId,
			String currentDate) {
		// Passes null as the extra doRequest argument. The overload below builds the same map and
		// differs only in that argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("currentDate", currentDate);
		doRequest(ApiEnum.GET_HOLDER_LIST, params, callback, null);
	}

	/**
	 * Identical to the three-argument form except that status is forwarded as the extra doRequest
	 * argument. Because status is a boxed Boolean, it may itself be null, and it is never put into
	 * the request map.
	 */
	public static void getHolderList(Callback callback, long memberId,
			String currentDate, Boolean status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("currentDate", currentDate);
		doRequest(ApiEnum.GET_HOLDER_LIST, params, callback, status);
	}

	/**
	 * Returns the HttpHandler from doRequest so the caller keeps a handle on the request.
	 * holderList is an opaque object passed through as the extra argument and is not read here;
	 * dept and dest are forwarded as given.
	 */
	public static HttpHandler<Object> getHolderPositionList(Callback callback,
			long holderId, String dept, String dest, Object holderList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("dept", dept);
		params.put("dest", dest);
		return doRequest(ApiEnum.GET_HOLDER_POSITION, params, callback,
				holderList);
	}

	/**
	 * {imei}
	 * 
	 * @param callback
	 * @param imei
	 */
	public static void getUrl(Callback callback, String imei) {
		// The only key is imei, forwarded unchanged, with null as the extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.GET_URL, params, callback, null);
	}

	/**
	 * {mobile, newpass, code}
	 * 
	 * @param callback
	 * @param mobile
	 * @param newPass
	 * @param code
	 */
	public static void modifyPassword(Callback callback, String mobile,
			String newPass, String code) {
		// The map key is the lowercase newpass even though the parameter is newPass. mobile and
		// code travel alongside it unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("newpass", newPass);
		params.put("code", code);
		doRequest(ApiEnum.MODIFY_PASSWORD, params, callback, null);
	}

	/**
	 * {holderId}
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getFollowMemberForBaby2(Callback callback, long holderId) {
		// The only key is holderId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_FOLLOW_MEMBER_FOR_BABY2, params, callback, null);
	}

	/**
	 * {holderId, mobile, name, photoFlag, type, email, file}
	 * 
	 * @param callback
	 * @param holderId
	 * @param mobile
	 * @param name
	 * @param photoFlag
	 * @param type
	 * @param email
	 * @param filePath
	 */
	public static void addFollowMemberForBaby2(Callback callback,
			long holderId, String mobile, String name, int photoFlag,
			int type, String email, String filePath) {
		// Ids and flags become decimal strings, so photoFlag 1 is sent as "1". mobile, name and
		// email are forwarded as given, including nulls.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("mobile", mobile);
		params.put("name", name);
		params.put("photoFlag", String.valueOf(photoFlag));
		params.put("type", String.valueOf(type));
		params.put("email", email);
		// TextUtils.isEmpty is true for null and for "", so both cases leave the file key out
		// entirely. Otherwise the path is wrapped in a File exactly as given.
		if (!TextUtils.isEmpty(filePath)) {
			params.put("file", new File(filePath));
		}
		doRequest(ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2, params, callback, null);
	}

	/**
	 * {familyNumberId}
	 * 
	 * @param callback
	 * @param familyNumberId
	 */
	public static void deleteFollowMemberForBaby2(Callback callback,
			long familyNumberId) {
		// The entry to remove is named only by familyNumberId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("familyNumberId", String.valueOf(familyNumberId));
		doRequest(ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2, params, callback,
				null);
	}

	/**
	 * {holderId, memberId, familyNumberId, name, photoFlag, mobile, file}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param familyNumberId
	 * @param name
	 * @param photoFlag
	 * @param mobile
	 * @param filePath
	 */
	public static void updateFollowMemberForBaby2(Callback callback,
			long holderId, long memberId, long familyNumberId, String name,
			int photoFlag, String mobile, String filePath) {
		// Uses the same conversions and the same optional photo rule as addFollowMemberForBaby2.
		// It adds memberId and familyNumberId to identify the entry and sends no type or email
		// keys.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("familyNumberId", String.valueOf(familyNumberId));
		params.put("name", name);
		params.put("photoFlag", String.valueOf(photoFlag));
		params.put("mobile", mobile);
		if (!TextUtils.isEmpty(filePath)) {
			params.put("file", new File(filePath));
		}
		doRequest(ApiEnum.UPDATE_FOLLOW_MEMBER_FOR_BABY2, params, callback, null);
	}

	/**
	 * {holderId, memberId, friendType}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param friendType
	 */
	public static void getWatchFriendList(Callback callback, long holderId,
			long memberId, int friendType) {
		// All three numbers are converted to decimal text, so friendType 0 is sent as "0".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("friendType", String.valueOf(friendType));
		doRequest(ApiEnum.GET_WATCH_FRIEND_LIST, params, callback, null);
	}

	/**
	 * {imUserID, imFriendID, nick, photoFlag}
	 * 
	 * @param callback
	 * @param imUserID
	 * @param imFriendID
	 * @param nick
	 * @param photoFlag
	 */
	public static void updateWatchFriend(Callback callback, String imUserID,
			String imFriendID, String nick, int photoFlag) {
		// imUserID and imFriendID arrive as strings and are forwarded without conversion, unlike
		// most ids in this class, which arrive as long. photoFlag becomes decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imUserID", imUserID);
		params.put("imFriendID", imFriendID);
		params.put("nick", nick);
		params.put("photoFlag", String.valueOf(photoFlag));
		doRequest(ApiEnum.UPDATE_WATCH_FRIEND, params, callback, null);
	}

	/**
	 * {imUserID, imFriendID}
	 * 
	 * @param callback
	 * @param imUserID
	 * @param imFriendID
	 */
	public static void deleteWatchFriend(Callback callback, String imUserID,
			String imFriendID) {
		// Sends the pair of string ids that identify the friend link, with nothing else.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imUserID", imUserID);
		params.put("imFriendID", imFriendID);
		doRequest(ApiEnum.DETELE_WATCH_FRIEND, params, callback, null);
	}

	/**
	 * {memberId, imei, code, command, sim}
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 * @param code
	 * @param command
	 * @param sim
	 */
	public static void boundDevice(Callback callback, String memberId,
			String imei, String code, String command, String sim) {
		// All five values already arrive as strings and are forwarded with no conversion or
		// checks, including memberId.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		params.put("code", code);
		params.put("command", command);
		params.put("sim", sim);
		doRequest(ApiEnum.BOUND_DEVICE, params, callback, null);
	}

	/**
	 * {holderId, name, gender, birthday, sim}
	 * 
	 * @param callback
	 * @param monitorId
	 * @param holderInfo
	 */
	public static void addHolderInfo(Callback callback,
			HolderDetailBean holderInfo, long monitorId, File file) {
		// A null holderInfo returns before any map is built or request is made. The callback is
		// therefore never invoked in that case, and callers must not wait on it.
		if (holderInfo == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// holderId is read from the bean, while the caller's monitorId is sent under the key
		// memberId.
		params.put("holderId", String.valueOf(holderInfo.getHolderId()));
		params.put("memberId", String.valueOf(monitorId));

		// Name, gender, birthday and sim are skipped only when null, so an empty string is still
		// sent. Height and weight below use TextUtils.isEmpty and are skipped when empty as well.
		if (holderInfo.getName() != null) {
			params.put("name", holderInfo.getName());
		}
		if (holderInfo.getGender() != null) {
			params.put("gender", holderInfo.getGender());
		}
		if (holderInfo.getBirthday() != null) {
			params.put("birthday", holderInfo.getBirthday());
		}
		if (holderInfo.getSim() != null) {
			params.put("sim", holderInfo.getSim());
		}
		if (!TextUtils.isEmpty(holderInfo.getHeight())) {
			params.put("height", holderInfo.getHeight());
		}
		if (!TextUtils.isEmpty(holderInfo.getWeight())) {
			params.put("weight", holderInfo.getWeight());
		}
		// The photo is optional. When file is null, no file key is put and only text fields go
		// out.
		if (file != null) {
			params.put("file", file);
		}
		// addHolderInfo and setHolderInfo build identical maps and differ only in this endpoint
		// constant.
		doRequest(ApiEnum.ADD_HOLDER_INFO, params, callback, null);
	}

	/**
	 * {holderId, name, gender, birthday, sim}
	 * 
	 * @param callback
	 * @param monitorId
	 * @param holderInfo
	 */
	public static void setHolderInfo(Callback callback,
			HolderDetailBean holderInfo, long monitorId, File file) {
		// Same null guard as addHolderInfo: with a null bean, no request is made and the callback
		// is never called.
		if (holderInfo == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderInfo.getHolderId()));
		params.put("memberId", String.valueOf(monitorId));

		if (holderInfo.getName() != null) {
			params.put("name", holderInfo.getName());
		}
		if (holderInfo.getGender() != null) {
			params.put("gender", holderInfo.getGender());
		}
		if (holderInfo.getBirthday() != null) {
			params.put("birthday", holderInfo.getBirthday());
		}
		if (holderInfo.getSim() != null) {
			params.put("sim", holderInfo.getSim());
		}
		if (!TextUtils.isEmpty(holderInfo.getHeight())) {
			params.put("height", holderInfo.getHeight());
		}
		if (!TextUtils.isEmpty(holderInfo.getWeight())) {
			params.put("weight", holderInfo.getWeight());
		}
		if (file != null) {
			params.put("file", file);
		}
		// SET_HOLDER_INFO is also used by updateHolderDetail, which builds its map differently: it
		// sends every field and reads the photo from the bean's avatar path.
		doRequest(ApiEnum.SET_HOLDER_INFO, params, callback, null);
	}

	/**
	 * {monitorId, memberId, holderId, soses}
	 * 
	 * @param callback
	 * @param monitorId
	 * @param memberId
	 * @param holderId
	 * @param sos1
	 * @param sos2
	 * @param sos3
	 */
	public static void SOSSet(Callback callback, String monitorId,
			String memberId, String holderId, String sos1, String sos2,
			String sos3) {
		// The three ids arrive as strings and are forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("monitorId", monitorId);
		params.put("memberId", memberId);
		params.put("holderId", holderId);

		// phone collects the non-empty SOS numbers in order, separated by commas, so blank slots
		// leave no gap. For example, sos1 "", sos2 "111" and sos3 "222" give "111,222", and three
		// blanks give "".
		String phone = "";
		if (sos1 != null && !sos1.equals("")) {
			phone = sos1;
		}
		if (sos2 != null && !sos2.equals("")) {
			// A comma is added only when phone already holds a number. This keeps a leading comma
			// out when sos1 was skipped.
			if (!phone.equals("")) {
				phone = phone + "," + sos2;
			} else {
				phone = sos2;
			}
		}
		if (sos3 != null && !sos3.equals("")) {
			if (!phone.equals("")) {
				phone = phone + "," + sos3;
			} else {
				phone = sos3;
			}
		}
		// soses is always put, even when it ends up as an empty string.
		params.put("soses", phone);
		doRequest(ApiEnum.SOS_SET, params, callback, null);
	}

	/**
	 * {monitorId, memberId, holderId, soses}
	 * 
	 * @param callback
	 * @param monitorId
	 * @param memberId
	 * @param holderId
	 * @param sos1
	 * @param sos2
	 * @param sos3
	 */
	public static void GoogleSOSSet(Callback callback, String monitorId,
			String memberId, String holderId, String sos1, String sos2,
			String sos3) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("monitorId", monitorId);
		params.put("memberId", memberId);
		params.put("holderId", holderId);

		// Unlike SOSSet, the three values are joined as given with two commas every time, so each
		// number stays in its slot. For example, "111", "" and "222" give "111,,222". The request
		// goes to the same SOS_SET endpoint.
		params.put("soses", sos1 + "," + sos2 + "," + sos3);
		doRequest(ApiEnum.SOS_SET, params, callback, null);
	}

	/**
	 * {memberId, holderId, date}
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param date
	 */
	public static void getRecordList(Callback callback, long memberId,
			long holderId, String date) {
		// The ids become decimal text and date is forwarded as given. The endpoint constant is
		// GET_CARE_LOG.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("date", date);
		doRequest(ApiEnum.GET_CARE_LOG, params, callback, null);
	}

	/**
	 * Skips doRequest. It logs the target path, then lets FileApi.downloadFile fetch url into
	 * path, and returns the HttpHandler<File> so the caller can follow the download.
	 */
	public static HttpHandler<File> getRecord(Callback callback,
			String url, String path) {
		LogUtils.e("getRecordFile" + path);
		return FileApi.downloadFile(callback, url, path);
	}

	/**
	 * {recordId}
	 * 
	 * @param callback
	 * @param recordId
	 */
	public static void deleteRecord(Callback callback, int recordId) {
		// "" + recordId gives the same text as String.valueOf, so 7 becomes "7".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recordId", "" + recordId);
		doRequest(ApiEnum.DELETE_RECORD, params, callback, null);
	}

	/**
	 * {memberId, holderId, day}
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param day
	 */
	public static HttpHandler getSystemMsgList(Callback callback,
			long memberId, long holderId, int day) {
		// Returns the raw HttpHandler. holderId is sent as text in the map and is also passed,
		// boxed as a Long, as the extra doRequest argument; day becomes decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("day", String.valueOf(day));
		return doRequest(ApiEnum.GET_ALERT_MSG, params, callback, holderId);
	}

	/**
	 * {messageId}
	 * 
	 * @param callback
	 * @param pushMsg
	 */
	public static void delSystemMsgList(Callback callback, PushMessageData pushMsg) {
		// pushMsg must be non-null, since its message id is read before the request. The whole
		// bean is then handed on as the extra doRequest argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("messageId", String.valueOf(pushMsg.getMessageId()));
		LogUtils.e("messageId ==  删除系统消息 " + pushMsg.getMessageId());
		doRequest(ApiEnum.DEL_SYSMSG, params, callback, pushMsg);
	}

	/**
	 * {messageId}
	 * 
	 * @param callback
	 * @param pushMsg
	 */
	public static void delPushMessage(Callback callback, PushMessageData pushMsg) {
		// Uses the same key and the same extra argument as delSystemMsgList but targets
		// DEL_PUSH_MESSAGE. The id is logged before it is put.
		Map<String, Object> params = new HashMap<String, Object>();
		LogUtils.e("messageId == 删除推送消息" + pushMsg.getMessageId());
		params.put("messageId", "" + pushMsg.getMessageId());
		doRequest(ApiEnum.DEL_PUSH_MESSAGE, params, callback, pushMsg);
	}

	/**
	 * {holderId,dept,dest,first,count,mobile}
	 * 
	 * @param callback
	 * 
	 */
	public static HttpHandler getPushMessageList(Callback callback,
			long holderId, String dept, String dest, int messageId, int count,
			String member) {
		// The messageId parameter is sent under the key first, not messageId, and member goes out
		// under mobile. holderId is both a map value and the boxed extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("dept", dept);
		params.put("dest", dest);
		params.put("first", String.valueOf(messageId));
		params.put("count", String.valueOf(count));
		params.put("mobile", member);
		return doRequest(ApiEnum.GET_PUSH_MESSAGE, params, callback, holderId);
	}

	/**
	 * {holderId,direction,size,count,mobile,messageId}
	 * 
	 * 
	 * @param callback
	 * 
	 */
	public static HttpHandler getPushMessageList(Callback callback,
			long holderId, boolean direction, long messageId, int count,
			String member) {
		// The one count value fills both the size and count keys, so count 20 sends "20" twice.
		// The boolean direction is sent as the text "true" or "false".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("direction", String.valueOf(direction));
		params.put("size", String.valueOf(count));
		params.put("count", String.valueOf(count));
		Log.e("获取所有的推送消息列表 == ", "messageId ==  " + messageId);
		params.put("mobile", member);
		params.put("messageId", String.valueOf(messageId));
		return doRequest(ApiEnum.GET_PUSH_MESSAGE_NEW, params, callback,
				holderId);
	}

	/**
	 * {holderId,messageId,direction,size}
	 * 
	 * 
	 * @param callback
	 * 
	 */
	public static HttpHandler getSMSMessageList(Callback callback,
			long holderId, boolean direction, long messageId, int count,
			String member, int messageType) {
		// count is sent under size, and direction as "true" or "false". holderId is both a map
		// value and the extra argument, and the HttpHandler is returned.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("messageId", String.valueOf(messageId));
		params.put("direction", String.valueOf(direction));
		params.put("size", String.valueOf(count));
		return doRequest(ApiEnum.GET_PUSH_SMS_NEW, params, callback, holderId);
	}

	/**
	 * {holderId,messageId}
	 * 
	 * 
	 * @param callback
	 * 
	 */
	public static HttpHandler deleteSMSMessage(Callback callback, long holderId,
			long messageId) {
		// Both ids are sent as decimal text. holderId is also the extra argument, and the handler
		// is returned to the caller.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("messageId", String.valueOf(messageId));
		return doRequest(ApiEnum.DELETE_SMS_MESSAGE, params, callback, holderId);
	}

	/**
	 * {holderId, memberId}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 */
	public static void getSecurityZone(Callback callback, long holderId,
			long memberId) {
		// holderId is passed, boxed, as the extra argument here, although this method returns
		// nothing.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_SECURITY_ZONE, params, callback, holderId);
	}

	/**
	 * {holderId, memberId, latitude, address, radius, longitude,
	 * railName, weekTime, startHours, endHours}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param latitude
	 * @param longitude
	 * @param address
	 * @param radius
	 * @param railName
	 * @param weekTime
	 * @param startHours
	 * @param endHours
	 */
	public static void setSecurityZone(Callback callback, long holderId,
			long memberId, double latitude, double longitude, String address,
			double radius, String railName, String weekTime,
			String startHours, String endHours) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The "" + value concatenations produce the same text as String.valueOf. Doubles keep
		// their decimal part, so a radius of 500 is sent as "500.0" and a latitude of 22.5 as
		// "22.5".
		params.put("holderId", "" + holderId);
		params.put("memberId", "" + memberId);
		params.put("latitude", "" + latitude);
		// address, railName, weekTime, startHours and endHours are forwarded as given. This call
		// carries no zone id; editorSecurityZone adds one.
		params.put("address", address);
		params.put("radius", "" + radius);
		params.put("longitude", "" + longitude);
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		params.put("startHours", startHours);
		params.put("endHours", endHours);
		doRequest(ApiEnum.SET_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * {holderId, memberId, latitude, address, radius, longitude,
	 * railName, weekTime, startHours, endHours, barrierId}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param latitude
	 * @param longitude
	 * @param address
	 * @param radius
	 * @param railName
	 * @param weekTime
	 * @param startHours
	 * @param endHours
	 * @param securityZoneId
	 */
	public static void editorSecurityZone(Callback callback, long holderId,
			long memberId, double latitude, double longitude, String address,
			double radius, String railName, String weekTime,
			String startHours, String endHours, long securityZoneId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The zone to edit is identified by securityZoneId, sent under the key barrierId. The
		// remaining keys and their conversions match setSecurityZone.
		params.put("barrierId", String.valueOf(securityZoneId));
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("latitude", String.valueOf(latitude));
		params.put("address", address);
		params.put("radius", String.valueOf(radius));
		params.put("longitude", String.valueOf(longitude));
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		params.put("startHours", startHours);
		params.put("endHours", endHours);
		doRequest(ApiEnum.EDITOR_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * {client_id, type, currentVersion}
	 * 
	 * @param callback
	 * @param version
	 */
	public static void checkUpdate(Callback callback, int version) {
		// client_id and type are fixed in code. Only currentVersion varies, sent as decimal text,
		// so 42 becomes "42".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("type", "1");
		params.put("currentVersion", String.valueOf(version));
		doRequest(ApiEnum.CHECK_UPDATE, params, callback, null);
	}

	/**
	 * {holderId, monitorId, frequency}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param frequency
	 */
	public static void setFrequency(Callback callback, String holderId,
			String memberId, int frequency) {
		// The memberId parameter is sent under the key monitorId. frequency becomes decimal text,
		// so 60 becomes "60".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		params.put("monitorId", memberId);
		params.put("frequency", String.valueOf(frequency));
		doRequest(ApiEnum.LOCATION_FREQ, params, callback, null);
	}

	/**
	 * {imei}
	 * 
	 * @param callback
	 * @param imei
	 */
	public static void hasAdmin(Callback callback, String imei) {
		// The only key is imei, forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.HAS_ADMIN, params, callback, null);
	}

	/**
	 * {memberId, imei}
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 */
	public static void applyFollow(Callback callback, String memberId,
			String imei) {
		// memberId and imei arrive as strings and are forwarded without conversion.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		doRequest(ApiEnum.APPLY_FOLLOW, params, callback, null);
	}

	/**
	 * {memberId, imei, messageId}
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 * @param messageID
	 */
	public static void agreeApply(Callback callback, String memberId,
			String imei, String messageID) {
		// The messageID parameter goes out under the key messageId, next to memberId and imei.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		params.put("messageId", messageID);
		doRequest(ApiEnum.AGREE_APPLY, params, callback, null);
	}

	public static void passApply(Callback callback, PushMessageData pushMsg) {
		// All three values come from pushMsg, which must be non-null. As in the message-delete
		// methods, the bean is also the extra doRequest argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(pushMsg.getMemberId()));
		params.put("imei", pushMsg.getImei());
		params.put("messageId", String.valueOf(pushMsg.getMessageId()));
		doRequest(ApiEnum.PASS_APPLY, params, callback, pushMsg);
	}

	/**
	 * {messageId}
	 * 
	 * @param callback
	 * @param pushMsg
	 */
	public static void refuseApply(Callback callback, PushMessageData pushMsg) {
		// Only messageId is sent, whereas passApply also sends memberId and imei. The endpoint
		// constant is AGREE_REFUSE, and pushMsg is passed as the extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("messageId", "" + pushMsg.getMessageId());
		doRequest(ApiEnum.AGREE_REFUSE, params, callback, pushMsg);
	}

	/**
	 * {holderId}
	 * 
	 * @param callback
	 */
	public static void sosList(Callback callback, String holderId) {
		// holderId already arrives as a string and is forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.SOS_LIST, params, callback, null);
	}

	/**
	 * {holderId, barrierId, open}
	 * 
	 * @param callback
	 * @param holderId
	 * @param barrierId
	 * @param open
	 */
	public static void operateSecurityZone(Callback callback, long holderId,
			long barrierId, int open) {
		Map<String, Object> params = new HashMap<String, Object>();
		// holderId and barrierId are put as boxed Long values rather than text, while open is
		// converted to a string. The map type allows both, and doRequest decides how each is
		// encoded.
		params.put("holderId", holderId);
		params.put("barrierId", barrierId);
		params.put("open", String.valueOf(open));
		doRequest(ApiEnum.OPERATE_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * {holderId, memberId, barrierId}
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param barrierId
	 */
	public static void delSecurityZone(Callback callback, long holderId,
			long memberId, long barrierId) {
		// holderId and memberId are converted to text, but barrierId is put as a boxed Long.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("barrierId", barrierId);
		doRequest(ApiEnum.DELETE_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * {memberId, holderId}
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void cancelFollow(Callback callback, String memberId,
			String holderId) {
		// Both ids arrive as strings and are forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		doRequest(ApiEnum.CANCEL_FOLLOW, params, callback, null);
	}

	/**
	 * {mobile, holderId, msg}
	 */
	public static void invitation(Callback callback, String phone, String hid,
			String msg) {
		// The phone and hid parameters are sent under the keys mobile and holderId; msg is
		// forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("holderId", hid);
		params.put("msg", msg);
		doRequest(ApiEnum.INVITE_FOLLOW, params, callback, null);
	}

	public static void getLocationCode(Callback callback, long memberId) {
		// The only key is memberId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_LOCATION_CODE, params, callback, null);
	}

	public static void getRegistCode(Callback callback, String imei) {
		// The only key is imei, forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.GET_REGIST_CODE, params, callback, null);
	}

	public static void unBoundDevice(Callback callback, long holderId,
			String imei) {
		// holderId becomes decimal text and imei is forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("imei", imei);
		doRequest(ApiEnum.UNBOUND_DEVICE, params, callback, null);
	}

	public static void sendFeedBack(Callback callback, String mobile,
			String imei, String type, String suggests, String systemType,
			String systemID, String ke) {
		// The parameter names differ from the keys: type goes out as suggestType, suggests as
		// suggestContext, systemType as phoneSystem, systemID as systemVersion, and ke as
		// phoneType.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("imei", imei);
		params.put("suggestType", type);
		params.put("suggestContext", suggests);
		params.put("phoneSystem", systemType);
		params.put("systemVersion", systemID);
		params.put("phoneType", ke);
		doRequest(ApiEnum.FEEDBACK, params, callback, null);
	}

	public static void admincancelAttention(Callback callback, long holderId,
			String mobile, long memberId) {
		// mobile is forwarded as given, and both ids are turned into text by concatenation.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("holderId", "" + holderId);
		params.put("memberId", "" + memberId);
		doRequest(ApiEnum.DEL_ATTENTION, params, callback, null);
	}

	public static void addSOSNumber(Callback callback, String holderId,
			String name, String phone) {
		// The phone parameter is sent under the key mobile, with name and holderId as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("holderId", holderId);
		params.put("mobile", phone);
		doRequest(ApiEnum.ADD_SOSNUMBER, params, callback, null);
	}

	/**
	 * sosId is sent under familyNumberId, the same key that deleteFollowMemberForBaby2 uses.
	 */
	public static void deleteSOSNumber(Callback callback, String sosId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("familyNumberId", sosId);
		doRequest(ApiEnum.DEL_SOSNUMBER, params, callback, null);
	}

	public static void setSOSNumberIndex(Callback callback, String sosId,
			int index) {
		// index is sent under the key sort as text, so 0 becomes "0".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("familyNumberId", sosId);
		params.put("sort", index + "");
		doRequest(ApiEnum.SET_SOSNUMBERINDEX, params, callback, null);
	}

	public static void getSOSNumberList(Callback callback, long holderId) {
		// The only key is holderId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_SOSNUMBERLIST, params, callback, null);
	}

	public static void setMoveRemind(Callback callback, long holderId,
			String moveRemind) {
		// holderId becomes text by concatenation, and moveRemind is forwarded as the caller's
		// string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId + "");
		params.put("moveRemind", moveRemind);
		doRequest(ApiEnum.SET_MOVE_REMIND, params, callback, null);

	}

	public static void setStaticOpen(Callback callback, long holderId,
			String staticOpen, String startHours, String endHours) {
		// staticOpen and both hour strings are forwarded unchanged. All four values are logged
		// before the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId + "");
		params.put("staticOpen", staticOpen);
		params.put("startHours", startHours);
		params.put("endHours", endHours);
		Log.i("test", "holderId:" + holderId + "---staticOpen:" + staticOpen
				+ "---startHours:" + startHours + "---endHours:" + endHours);
		doRequest(ApiEnum.SET_STATIC_OPEN, params, callback, null);
	}

	public static void setAudioType(Callback callback, String holderid,
			String audioType) {
		// The audio type goes out under the lowercase key audiotype.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderid);
		params.put("audiotype", audioType);
		doRequest(ApiEnum.SET_AUDIO_TYPE, params, callback, null);
	}

	public static void editorSOSAdmin(Callback callback, String holderId,
			String newName, String sosPhone, String newPhone) {
		// sosPhone identifies the existing entry and is sent as oldMobile. newName and newPhone
		// carry the replacement values.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		params.put("newName", newName);
		params.put("oldMobile", sosPhone);
		params.put("newMobile", newPhone);
		doRequest(ApiEnum.EDITOR_SOS_ADMIN, params, callback, null);
	}

	public static void setTimeZone(Callback callback, long holderId,
			long memberId, String timeZone) {
		// As in setFrequency, the memberId parameter is sent under the key monitorId; timeZone is
		// forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId + "");
		params.put("monitorId", memberId + "");
		params.put("timeZone", timeZone);
		doRequest(ApiEnum.SET_TIME_ZONE, params, callback, null);
	}

	public static void getHolderDetail(Callback callback, long monitorId,
			long holderId) {
		// Both ids are sent as decimal text, with monitorId under its own key.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("monitorId", String.valueOf(monitorId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_HOLDER_DETAIL, params, callback, null);
	}

	/**
	 * 更新持有人信息 "memberId","holderId","birthday","height","weight",
	 * "name","gender","sim","file"
	 */
	public static void updateHolderDetail(Callback callback,
			HolderDetailBean holderDetail, long monitorId) {
		// holderDetail must be non-null, since it is dereferenced directly. Every field is put
		// without a check, so null bean values become null entries instead of being skipped as in
		// setHolderInfo. gender goes through String.valueOf, which turns a null reference into the
		// text "null".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(monitorId));
		params.put("holderId", String.valueOf(holderDetail.getHolderId()));
		params.put("birthday", holderDetail.getBirthday());
		params.put("height", holderDetail.getHeight());
		params.put("weight", holderDetail.getWeight());
		params.put("name", holderDetail.getName());
		params.put("gender", String.valueOf(holderDetail.getGender()));
		params.put("sim", holderDetail.getSim());
		// The avatar path is attached only when it is non-empty and the file exists on disk at
		// this moment. A missing file is left out and the rest of the update still goes out.
		if (!TextUtils.isEmpty(holderDetail.getAvatar())) {
			File file = new File(holderDetail.getAvatar());
			if (file.exists()) {
				params.put("file", file);
			}
		}

		// The log line joins memberId, the monitorId and the bean's toString with no separator.
		Log.i("test", "memberId" + monitorId + holderDetail.toString());
		doRequest(ApiEnum.SET_HOLDER_INFO, params, callback, null);
	}

	public static void getDiscoverList(Callback callback, long holderId,
			long memberId) {
		// Both ids are sent as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_DISCOVER_LIST, params, callback, null);
	}

	public static void queryAddressFromGoogle(Callback callback,
			String language, double lat, double lng) {
		// String.format fills the enum's URL template with lat, lng and language, in that order.
		// The template's specifiers must match that order and those types, or format throws before
		// any request is sent.
		String url = String
				.format(ApiEnum.QUERY_LOCATION_FROM_GOOGLE.getUrl(),
						lat, lng, language);

		// No params map and no doRequest here. The formatted URL is sent as a plain GET through
		// getHttp(), and StringCallback wraps the caller's callback together with the enum
		// constant.
		getHttp().send(HttpRequest.HttpMethod.GET, url,
				new StringCallback(callback, ApiEnum.QUERY_LOCATION_FROM_GOOGLE));
	}

	public static void bindBabyW2(Callback callback, long monitorId,
			String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The code is sent under bindCode, and monitorId under memberId.
		params.put("memberId", String.valueOf(monitorId));
		params.put("bindCode", code);
		Log.i("test", "memberId---" + monitorId);
		doRequest(ApiEnum.BIND_K3_OR_DOKI, params, callback, null);
	}

	public static void updateSim(Callback callback, long holderId, String sim) {
		// holderId becomes text and the new sim string is forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("sim", sim);
		doRequest(ApiEnum.UPDATE_SIM, params, callback, null);
	}

	public static void getDeviceQRCodeInfo(Callback callback, long holderId) {
		// The only key is holderId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_QR_CODE_2, params, callback, null);
	}

	/*************************************** 聊天列表 *********************************************************/
	// 发送消息 "memberId":"","friendId":"","msgType":"","msg":"","type":"","msgTime":""
	public static HttpHandler sendChatMsg(Callback callback, String memberId,
			String friendId, int msgType, String msg, long time) {
		// msgType and time become decimal text, and type is always "0". The returned HttpHandler
		// lets the caller hold on to the send.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("friendId", friendId);
		params.put("msgType", String.valueOf(msgType));
		params.put("msg", msg);
		params.put("type", "0");
		params.put("msgTime", String.valueOf(time));
		Log.i("test", "memberId:" + memberId + "---friendId:" + friendId
				+ "---msgType:" + msgType + "---msg:" + msg + "---type:"
				+ "0" + "---msgTime:" + time);
		return doRequest(ApiEnum.SEND_CHAT_MSG, params, callback, null);
	}

	// 获取聊天信息列表 "friendId":"","memberId":"","messageId":"","type":""
	public static void getChatList(Callback callback, long memberId,
			long friendId, String messageId) {

		// type is put as the Integer 0, not the string "0" that sendChatMsg uses. messageId is a
		// caller-supplied string forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendId", String.valueOf(friendId));
		params.put("memberId", String.valueOf(memberId));
		params.put("type", 0);
		params.put("messageId", messageId);
		doRequest(ApiEnum.GET_CHAT_LIST, params, callback, null);
	}

	// 获取语聊信息列表 "friendId":"","memberId":"","messageId":"","type":""
	public static void getSMSList(Callback callback, long memberId,
			long friendId, String messageId) {
		// Builds the same four keys and targets the same GET_CHAT_LIST endpoint as getChatList.
		// The only difference is the log line.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendId", String.valueOf(friendId));
		params.put("memberId", String.valueOf(memberId));
		params.put("type", 0);
		params.put("messageId", messageId);
		Log.e("获取语聊列表", "friendId == " + String.valueOf(friendId)
				+ "  memberId ==" + String.valueOf(memberId) + " messageId == "
				+ messageId);
		doRequest(ApiEnum.GET_CHAT_LIST, params, callback, null);
	}

	/**
	 * 创建闹钟 memberId, holderId, alarmName, alarmTimeStr, repeatFlag,
	 * repeatExpression, status, ringType
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmName
	 * @param alarmTimeStr
	 * @param repeatFlag
	 * @param repeatExpression
	 * @param status
	 * @param ringType
	 */
	public static void holderalarmCreate(Callback callback, Long memberId,
			Long holderId, String alarmName, String alarmTimeStr,
			Integer repeatFlag, String repeatExpression, Boolean status,
			int ringType) {
		// memberId, holderId, repeatFlag and status are boxed types. String.valueOf therefore
		// sends a null argument as the text "null" rather than throwing; ringType is a primitive
		// and always converts.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("alarmName", alarmName);
		params.put("alarmTimeStr", alarmTimeStr);
		params.put("repeatFlag", String.valueOf(repeatFlag));
		params.put("repeatExpression", repeatExpression);
		params.put("status", String.valueOf(status));
		params.put("ringType", String.valueOf(ringType));
		doRequest(ApiEnum.HOLDERALARM_CREATE, params, callback, null);
	}

	/**
	 * 修改闹钟 memberId, holderId, alarmId, alarmName, alarmTimeStr,
	 * repeatFlag, repeatExpression, status, ringType
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmId
	 * @param alarmName
	 * @param alarmTimeStr
	 * @param repeatFlag
	 * @param repeatExpression
	 * @param status
	 * @param ringType
	 */
	public static void holderAlarmUpdate(Callback callback, Long memberId,
			Long holderId, Long alarmId, String alarmName, String alarmTimeStr,
			Integer repeatFlag, String repeatExpression, Boolean status,
			int ringType) {
		// Converts values the same way as holderalarmCreate and adds alarmId to name the alarm to
		// change.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("alarmId", String.valueOf(alarmId));
		params.put("alarmName", alarmName);
		params.put("alarmTimeStr", alarmTimeStr);
		params.put("repeatFlag", String.valueOf(repeatFlag));
		params.put("repeatExpression", repeatExpression);
		params.put("status", String.valueOf(status));
		params.put("ringType", String.valueOf(ringType));
		doRequest(ApiEnum.HOLDERALARM_UPDATE, params, callback, null);
	}

	/**
	 * 获取闹钟列表 memberId, holderId
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void holderAlarmGet(Callback callback, Long memberId,
			Long holderId) {
		// Both boxed ids go through String.valueOf, with holderId put first.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.HOLDERALARM_GET, params, callback, null);
	}

	/**
	 * 删除闹钟 memberId, holderId, alarmId
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmId
	 */
	public static void holderAlarmDelete(Callback callback, Long memberId,
			Long holderId, Long alarmId) {
		// The alarm is identified by the three ids, each converted with String.valueOf.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("alarmId", String.valueOf(alarmId));
		doRequest(ApiEnum.HOLDERALARM_DELETE, params, callback, null);
	}

	/**
	 * 更新闹钟状态 memberId, holderId, alarmId, status
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmId
	 * @param status
	 */
	public static void holderAlarmUpdateStatus(Callback callback,
			Long memberId, Long holderId, Long alarmId, Boolean status) {
		// status becomes "true" or "false", or "null" if the boxed Boolean is null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("alarmId", String.valueOf(alarmId));
		params.put("status", String.valueOf(status));
		doRequest(ApiEnum.HOLDERALARM_UPDATESTATUS, params, callback, null);
	}

	// **************************发送视频请求 holderId,memberId,version********************************//
	public static void sendVideoRequest(Callback callback, long holderId,
			long memberId, int version) {
		// version is put as an Integer, not converted to text, and each of the three values is
		// logged before the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("version", version);
		Log.e("向设备发送视频请求", "holderId === " + String.valueOf(holderId));
		Log.e("向设备发送视频请求", "memberId === " + String.valueOf(memberId));
		Log.e("向设备发送视频请求", "version === " + version);
		doRequest(ApiEnum.SEND_VIDEO_REQUEST, params, callback, null);
	}

	// **************************发送视频通话时长
	// holderId,memberId,startTime,endTime,type********************************//
	public static void sendVideoCallTime(Callback callback, long holderId,
			long memberId, long startTime, long endTime, int type) {
		// The start and end times are sent as the decimal text of the long values passed in; type
		// becomes text too.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("startTime", String.valueOf(startTime));
		params.put("endTime", String.valueOf(endTime));
		params.put("type", String.valueOf(type));
		doRequest(ApiEnum.SEND_VIDEO_RECORD, params, callback, null);
	}

	// **************************获取设备视频记录
	// holderId,size,page********************************//
	public static void getCallRecords(Callback callback, long holderId,
			int size, int page) {
		// size and page go out as text, so size 10 and page 2 send "10" and "2".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("size", String.valueOf(size));
		params.put("page", String.valueOf(page));
		doRequest(ApiEnum.GET_CALL_RECORDS, params, callback, null);
	}

	// **************************获取运动数据
	// holderId,currentDate********************************//
	public static void getSportData(Callback callback, long holderId,
			String currentDate) {
		// currentDate is forwarded as given, next to holderId.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("currentDate", currentDate);
		doRequest(ApiEnum.GET_SPORT_DATA, params, callback, null);
	}

	// **************************获取运动目标 holderId********************************//
	public static void getSportGoal(Callback callback, long holderId) {
		// The only key is holderId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_SPORT_GOAL, params, callback, null);
	}

	// **************************更新运动目标 holderId********************************//
	public static void updateSportGoal(Callback callback, long holderId,
			int planValue) {
		// planValue becomes text, and prize is always sent as an empty string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("planValue", String.valueOf(planValue));
		params.put("prize", "");
		doRequest(ApiEnum.UPDATE_SPORT_GOAL, params, callback, null);
	}

	// **************************获取用户信息 memberId********************************//
	public static void getUserInfo(Callback callback, long memberId) {
		// The only key is memberId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_USER_INFO, params, callback, null);
	}

	// **************************更新用户信息 memberId********************************//
	public static void updateUserInfo(Callback callback, long memberId,
			String filePath, String nickName, int gender, String tel) {
		// gender is put as an Integer rather than text. The photo is attached only when filePath
		// is non-null and non-empty, the same test TextUtils.isEmpty performs elsewhere.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("nickName", nickName);
		params.put("gender", gender);
		params.put("tel", tel);
		if (filePath != null && !filePath.equals("")) {
			params.put("file", new File(filePath));
		}
		doRequest(ApiEnum.UPDATE_USER_INFO, params, callback, null);
	}

	// **************************获取关注二维码 holderId********************************//
	public static void getAttentionCode(Callback callback, long holderId) {
		// The only key is holderId, as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_ATTENTION_CODE, params, callback, null);
	}

	public static HttpHandler setHolderDisbaleInClass(Callback callback,
			long memberId, long holderId, String amSec, String pmSec,
			String repeatExpression, boolean status, String nightSec) {
		// status is sent as "true" or "false" and is also passed, boxed, as the extra argument.
		// The three time strings and repeatExpression are forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", amSec);
		params.put("pmSec", pmSec);
		params.put("nightSec", nightSec);
		params.put("repeatExpression", repeatExpression);
		params.put("status", String.valueOf(status));
		return doRequest(ApiEnum.SET_DISABLE_IN_CLASS, params, callback, status);
	}

	public static HttpHandler getHodlerDisableInClass(Callback callback,
			long memberId, long holderId) {
		// Both ids are sent as text, and the handler is returned with no extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_DISABLE_IN_CLASS, params, callback, null);
	}

	public static HttpHandler setHolderCareTimeRange(Callback callback,
			long memberId, long holderId, String amSec, String pmSec,
			String repeatExpression, int frequency, boolean status) {
		// Follows the same pattern as setHolderDisbaleInClass, with frequency as decimal text and
		// status both sent in the map and passed as the extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", amSec);
		params.put("pmSec", pmSec);
		params.put("repeatExpression", repeatExpression);
		params.put("frequency", String.valueOf(frequency));
		params.put("status", String.valueOf(status));
		return doRequest(ApiEnum.SET_CARE_TIME_RANGE, params, callback, status);
	}

	public static HttpHandler getHodlerCareTimeRange(Callback callback,
			long memberId, long holderId) {
		// Both ids are sent as text, and the returned handler lets the caller keep the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_CARE_TIME_RANGE, params, callback, null);
	}

	public static HttpHandler getHolderParams(Callback callback, long memberId,
			long holderId) {
		// Both ids are sent as text, and the handler is returned.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_DEVICE_PARAMS, params, callback, null);
	}

	public static HttpHandler getTimeZoneList(Callback callback, long memberId,
			long holderId) {
		// Both ids are sent as text to GET_TIMEZONE_LIST, and the handler is returned.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_TIMEZONE_LIST, params, callback, null);
	}

	public static HttpHandler setHolderParam(Callback callback, long memberId,
			long holderId, int itemFlag, boolean itemVal, Object status) {
		// itemFlag and itemVal are sent as text, so 3 and true become "3" and "true". status is an
		// arbitrary caller object passed through as the extra argument, not as a request field.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("itemFlag", String.valueOf(itemFlag));
		params.put("itemVal", String.valueOf(itemVal));
		return doRequest(ApiEnum.SET_DEVICE_PARAM, params, callback, status);
	}

	public static HttpHandler getBaby2MainData(Callback callback,
			long memberId, long holderId, String currentDate) {
		// currentDate is forwarded as given, next to both ids in decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("currentDate", currentDate);
		// holderId is sent and also passed to doRequest as the last argument.
		return doRequest(ApiEnum.BABY2_GET_MAIN, params, callback, holderId);
	}

	public static HttpHandler getMainData(Callback callback, long memberId,
			long holderId, String currentDate) {
		// Builds the same three keys as getBaby2MainData but sends them to GET_MAIN_LOCATION.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		// As in getBaby2MainData, holderId is also passed to doRequest.
		params.put("currentDate", currentDate);
		return doRequest(ApiEnum.GET_MAIN_LOCATION, params, callback, holderId);
	}

	public static HttpHandler getCurrentLoc(Callback callback, long memberId,
			long holderId) {
		// Leaves out locationPriority. The overload below adds it and is otherwise identical.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_CURRENT_LOC, params, callback, holderId);
	}

	/**
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param gpsLocation
	 *            sent as locationPriority
	 */
	public static HttpHandler getCurrentLoc(Callback callback, long memberId,
			long holderId, int gpsLocation) {
		// gpsLocation is sent under the key locationPriority as decimal text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("locationPriority", String.valueOf(gpsLocation));
		return doRequest(ApiEnum.GET_CURRENT_LOC, params, callback, holderId);
	}

	public static void getAllHoldersLoc(Callback callback, long memberId,
			String holderIds) {
		// holderIds is one string passed through as is; this class neither builds nor splits it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderIds", holderIds);
		doRequest(ApiEnum.GET_All_HOLDERS_LOC, params, callback, null);
	}

	public static HttpHandler getBaby2LastLoc(Callback callback, long memberId,
			long holderId) {
		// Both ids are sent as text, and holderId is also the extra argument of the returned
		// request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.BABY2_GET_LAST_LOC, params, callback, holderId);
	}

	public static void callPhoneForBack(Callback callback, long holderId,
			long memberId, String phone) {
		// The three values are logged, then holderId is passed, boxed, as the extra argument,
		// although this method returns nothing.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("phone", phone);
		Log.e("callPhoneForBack2", "memberId " + String.valueOf(memberId));
		Log.e("callPhoneForBack2", "holderId " + String.valueOf(holderId));
		Log.e("callPhoneForBack2", "phone " + phone);
		doRequest(ApiEnum.CALL_PHONE_BACK, params, callback, holderId);
	}

	// for login ...
	public static void oauth2TokenLogin(Callback callback, String clientId,
			String secret, String username, String password, String version,
			String lang, String timezone, int pushMode) {
		// grant_type is fixed to "password". packageName is read from App.appContext, which must
		// be set before this call or getPackageName cannot run. pushMode is put as a boxed
		// Integer.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		params.put("version", version);
		params.put("lang", lang);
		params.put("timezone", timezone);
		params.put("packageName", App.appContext.getPackageName());
		params.put("pushMode", pushMode);
		// The log line includes the client id, username, version, lang and timezone, but leaves
		// out client_secret and password.
		Log.i("test", "client_id:" + clientId
				+ "---mUsername:" + username
				+ "---version:" + version + "---lang:" + lang + "---timezone:"
				+ timezone);
		doRequest(ApiEnum.OAUTH2_LOGIN, params, callback, null);
	}

	public static void getQiNiuToken(Callback callback) {
		// An empty map is passed, so the request carries no parameters. The map is declared as a
		// HashMap here rather than a Map.
		HashMap<String, Object> params = new HashMap<String, Object>();
		doRequest(ApiEnum.GET_QINIU_TOKEN, params, callback, null);
	}

	public static void sendFile(Callback callback, File file, String token) {
		// The caller's File and token go under the keys file and upToken, with no checks on
		// either.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("file", file);
		params.put("upToken", token);
		doRequest(ApiEnum.SEND_CHAT_FILE, params, callback, null);
	}

	public static void SendVoiceChannleInvite(Callback callback, long holderId,
			long memberId) {
		// version is always sent as "3", whereas sendVideoRequest takes its version from the
		// caller.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("version", "3");
		doRequest(ApiEnum.INVITE_JOIN_VOICECHANNLE, params, callback, null);
	}

	// 获取运动记录 memberId, holderId，type, fromDate, toDate
	public static void sportCount(Callback callback, long memberId,
			long holderId, int type, String fromDate, String toDate) {
		// type is sent as text and also passed, boxed, as the extra argument. The two dates are
		// forwarded unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("type", String.valueOf(type));
		params.put("fromDate", fromDate);
		params.put("toDate", toDate);
		doRequest(ApiEnum.SPORT_COUNT, params, callback, type);
	}

	public static void findWatch(Callback callback, long memberId, long holderId) {
		// Both ids are sent as decimal text, with no extra argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.LOOK_WATCH, params, callback, null);
	}

	public static void shutdownWatch(Callback callback, long memberId,
			long holderId, int type) {
		// type becomes decimal text next to both ids.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("type", String.valueOf(type));
		doRequest(ApiEnum.SHUTDOWN_WATCH, params, callback, null);

	}

	/**
	 * 发送FCM ID给服务器 memberId, packageName, regId, regType, appVersion,
	 * sysType, phoneVersion, phoneType
	 * 
	 * @param callback
	 * @param memberId
	 * @param packageName
	 * @param regId
	 * @param regType
	 * @param appVersion
	 * @param sysType
	 * @param phoneVersion
	 * @param phoneType
	 */
	public static void postFCMRegistId(Callback callback, long memberId,
			String packageName, String regId, int regType, String appVersion,
			int sysType, String phoneVersion, String phoneType) {
		// memberId, regType and sysType are put as boxed numbers rather than text; the string
		// values are forwarded as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("packageName", packageName);
		params.put("regId", regId);
		params.put("regType", regType);
		params.put("appVersion", appVersion);
		params.put("sysType", sysType);
		params.put("phoneVersion", phoneVersion);
		params.put("phoneType", phoneType);
		doRequest(ApiEnum.POST_fCM_REGISTID, params, callback, null);
	}

	/**
	 * 获取跟随者个数 holderId
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getFollowersNumber(Callback callback, Long holderId) {
		// holderId is put as the boxed Long itself, so a null argument is stored as a null entry.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.GET_FOLLOWERS_NUMBER, params, callback, null);
	}

	/**
	 * 修改管理员 memberId, holderId, mobile
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param mobile
	 */
	public static void changManager(Callback callback, String mobile,
			long memberId, Long holderId) {
		// mobile is the first parameter even though it is listed last in the key list. memberId
		// and holderId are put as boxed Long values.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("mobile", mobile);
		doRequest(ApiEnum.CHANG_MANAGMENT, params, callback, null);
	}
}
