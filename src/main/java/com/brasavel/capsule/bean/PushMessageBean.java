/*
 * Turns a received push notification Bundle into a bean. fromBundle reads the title, message and
 * message id from fixed bundle keys. When an extra JSON string is present, it parses that string
 * with CommonUtils.getMapForJson and copies each entry into chatMap as a String. chatMap is
 * created lazily by getChatMap, which getMapContent and setChatMap both go through.
 */
package com.brasavel.capsule.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.brasavel.utils.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 接受到的推送消息实体类
 *
 */
public class PushMessageBean implements Serializable {

    private String msgId;

    private String noticeTitle;//通知标题

    private String noticeContent;//通知文本内容

    private HashMap<String,String> chatMap;//通知数据内容

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public HashMap<String, String> getChatMap() {

        // The lazy creation means this getter never returns null, even on a bean built without
        // extras.
        if (chatMap == null) {
            chatMap = new HashMap<String, String>();
        }
        return chatMap;
    }

    public String getMapContent(String key) {
        return getChatMap().get(key);
    }

    /**
     * Stores msg.toString(), so values lose their type (a number 5 becomes "5"), and a null msg
     * throws.
     */
    public void setChatMap(String key, Object msg) {
        getChatMap().put(key, msg.toString());
    }

    public static PushMessageBean fromBundle(Bundle bundle) {

        PushMessageBean pushMessageBean = new PushMessageBean();
        // Each cast throws ClassCastException if its key holds a non-String value, and a missing
        // key leaves the field null.
        pushMessageBean.setNoticeTitle((String) bundle.get("cn.jpush.android.TITLE"));
        pushMessageBean.setNoticeContent((String) bundle.get("cn.jpush.android.MESSAGE"));
        pushMessageBean.setMsgId((String) bundle.get("cn.jpush.android.MSG_ID"));
        String extraStr = (String) bundle.get("cn.jpush.android.EXTRA");
        // Absent or empty extras skip parsing, which leaves chatMap uncreated until first
        // accessed.
        if (!TextUtils.isEmpty(extraStr)) {
            Map<String, Object> chatMap = CommonUtils.getMapForJson(extraStr);
            for (String key : chatMap.keySet()) {
                pushMessageBean.setChatMap(key, chatMap.get(key));
            }
        }
        return pushMessageBean;
    }
}
