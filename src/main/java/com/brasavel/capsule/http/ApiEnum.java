/*
 * Maps each endpoint constant to what a request needs: getUrl gives the address, getMethod the
 * HTTP verb, and getTypeToken the Gson type the answer is parsed into. The payload type is fixed
 * once per constant by its constructor. Addresses are built at call time from App.REAL_API_HOST,
 * so they follow whatever App.onCreate set; called before that, the string starts with "null".
 */
package com.brasavel.capsule.http;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.CallDataBean;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.FamilyMemberBean;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.K3BindBean;
import com.brasavel.capsule.bean.MapLocationBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SMSBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.SportDataBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.bean.UpdateBean;
import com.brasavel.capsule.bean.UpdateUserInfoBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

/**
 * The server's endpoints, in the order SWHttpApi first uses them.
 * Each is POSTed to App.REAL_API_HOST + "api/" + its name in lower case and answers a ReturnBean
 * whose object has the type given here (Object where no caller reads it).
 * QUERY_LOCATION_FROM_GOOGLE is a GET template answered in the reverse-geocoding shape, read as
 * text; DOWNLOAD_FILE only names FileApi's downloads of absolute URLs.
 */
public enum ApiEnum {
	/**
	 * Constants given a type fix the payload's type; the rest fall back to Object, so Gson parses
	 * their object into generic maps, lists, strings or numbers.
	 */
	LOGIN(User.class),
	INIT_TOKEN,
	REGISTER,
	GET_CHECK_CODE,
	GET_GOOGLECHECK_CODE,
	/**
	 * listOf makes the object parse as List<HolderBean> instead of a list of maps.
	 */
	GET_HOLDER_LIST(listOf(HolderBean.class)),
	GET_HOLDER_POSITION(listOf(HolderPositionDto.class)),
	GET_URL,
	MODIFY_PASSWORD,
	GET_FOLLOW_MEMBER_FOR_BABY2(listOf(FamilyMemberBean.class)),
	ADD_FOLLOW_MEMBER_FOR_BABY2,
	DELETE_FOLLOW_MEMBER_FOR_BABY2,
	UPDATE_FOLLOW_MEMBER_FOR_BABY2,
	GET_WATCH_FRIEND_LIST(listOf(WatchFriendBean.class)),
	UPDATE_WATCH_FRIEND,
	DETELE_WATCH_FRIEND,
	BOUND_DEVICE,
	ADD_HOLDER_INFO,
	SET_HOLDER_INFO,
	SOS_SET,
	GET_CARE_LOG,
	DELETE_RECORD,
	GET_ALERT_MSG(listOf(PushMessageData.class)),
	DEL_SYSMSG,
	DEL_PUSH_MESSAGE,
	GET_PUSH_MESSAGE,
	GET_PUSH_MESSAGE_NEW(listOf(PushMessageData.class)),
	GET_PUSH_SMS_NEW(listOf(SMSBean.class)),
	DELETE_SMS_MESSAGE,
	GET_SECURITY_ZONE(listOf(SecurityZoneBean.class)),
	SET_SECURITY_ZONE,
	EDITOR_SECURITY_ZONE,
	CHECK_UPDATE(UpdateBean.class),
	LOCATION_FREQ,
	HAS_ADMIN,
	APPLY_FOLLOW,
	AGREE_APPLY,
	PASS_APPLY,
	AGREE_REFUSE,
	SOS_LIST,
	OPERATE_SECURITY_ZONE,
	DELETE_SECURITY_ZONE,
	CANCEL_FOLLOW,
	INVITE_FOLLOW,
	GET_LOCATION_CODE,
	GET_REGIST_CODE,
	UNBOUND_DEVICE,
	FEEDBACK,
	DEL_ATTENTION,
	ADD_SOSNUMBER,
	DEL_SOSNUMBER,
	SET_SOSNUMBERINDEX,
	GET_SOSNUMBERLIST,
	SET_MOVE_REMIND,
	SET_STATIC_OPEN,
	SET_AUDIO_TYPE,
	EDITOR_SOS_ADMIN,
	SET_TIME_ZONE,
	GET_HOLDER_DETAIL(HolderDetailBean.class),
	GET_DISCOVER_LIST,
	QUERY_LOCATION_FROM_GOOGLE,
	BIND_K3_OR_DOKI(K3BindBean.class),
	UPDATE_SIM,
	GET_QR_CODE_2,
	SEND_CHAT_MSG(ChatMsgBean.class),
	GET_CHAT_LIST(listOf(ChatMsgBean.class)),
	HOLDERALARM_CREATE(AlarmId.class),
	HOLDERALARM_UPDATE,
	HOLDERALARM_GET(listOf(AlarmInfoBean.class)),
	HOLDERALARM_DELETE,
	HOLDERALARM_UPDATESTATUS,
	SEND_VIDEO_REQUEST,
	SEND_VIDEO_RECORD,
	GET_CALL_RECORDS(CallDataBean.class),
	GET_SPORT_DATA(SportDataBean.class),
	GET_SPORT_GOAL(SportDataBean.class),
	UPDATE_SPORT_GOAL,
	GET_USER_INFO,
	UPDATE_USER_INFO(UpdateUserInfoBean.class),
	GET_ATTENTION_CODE,
	SET_DISABLE_IN_CLASS,
	GET_DISABLE_IN_CLASS(TimeRangeSetting.class),
	SET_CARE_TIME_RANGE,
	GET_CARE_TIME_RANGE,
	GET_DEVICE_PARAMS(HolderSetting.class),
	GET_TIMEZONE_LIST,
	SET_DEVICE_PARAM,
	BABY2_GET_MAIN,
	GET_MAIN_LOCATION(MapLocationBean.class),
	GET_CURRENT_LOC,
	GET_All_HOLDERS_LOC,
	BABY2_GET_LAST_LOC,
	CALL_PHONE_BACK,
	OAUTH2_LOGIN(String.class),
	GET_QINIU_TOKEN(String.class),
	SEND_CHAT_FILE,
	INVITE_JOIN_VOICECHANNLE,
	SPORT_COUNT,
	LOOK_WATCH,
	SHUTDOWN_WATCH,
	POST_fCM_REGISTID,
	GET_FOLLOWERS_NUMBER(listOf(FollowersNumberBean.class)),
	CHANG_MANAGMENT(listOf(FollowersNumberBean.class)),
	DOWNLOAD_FILE;

	/** type of ReturnBean.getObject() */
	private final Type objectType;

	/**
	 * Used by every constant declared without a payload type.
	 */
	ApiEnum() {
		this(Object.class);
	}

	ApiEnum(Type objectType) {
		this.objectType = objectType;
	}

	/**
	 * Builds List<type> at run time, keeping the element type that List.class alone would lose. It
	 * reads no static field, which matters because it runs while the enum constants themselves are
	 * still being created.
	 */
	private static Type listOf(Class<?> type) {
		return TypeToken.getParameterized(List.class, type).getType();
	}

	public String getUrl() {
		switch (this) {
		case QUERY_LOCATION_FROM_GOOGLE:
			// filled with latitude, longitude, language
			return App.REAL_API_HOST + "geocode?latlng=%s,%s&language=%s";
		case DOWNLOAD_FILE:
			return null;
		default:
			return App.REAL_API_HOST + "api/" + name().toLowerCase(Locale.US);
		}
	}

	/**
	 * Only the two constants outside the api/ path use GET; every other constant is POSTed.
	 */
	public HttpMethod getMethod() {
		return this == QUERY_LOCATION_FROM_GOOGLE || this == DOWNLOAD_FILE ? HttpMethod.GET : HttpMethod.POST;
	}

	/**
	 * For LOGIN this yields ReturnBean<User>, for GET_CHAT_LIST ReturnBean<List<ChatMsgBean>>; the
	 * two special constants skip the envelope, so the geocode answer arrives as raw text and a
	 * download as a File.
	 */
	public TypeToken<?> getTypeToken() {
		switch (this) {
		case QUERY_LOCATION_FROM_GOOGLE:
			return TypeToken.get(String.class);
		case DOWNLOAD_FILE:
			return TypeToken.get(File.class);
		default:
			return TypeToken.getParameterized(ReturnBean.class, objectType);
		}
	}
}
