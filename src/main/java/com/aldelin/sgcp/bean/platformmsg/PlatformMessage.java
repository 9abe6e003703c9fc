/*
 * Getter-only message used for list rows and details. The sender appears both as a User and as a
 * plain senderName. hasAttachFiles is a flag kept apart from the pmAttachFiles list. The sendDate
 * string uses the pattern that Utils.getCurrentTime produces.
 */
package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.User;

import java.io.Serializable;
import java.util.List;

/**
 * 平台消息（收件箱、发件箱的列表行和消息详情）
 */
public class PlatformMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    /**
     * Full User object; senderName below is a separate string.
     */
    private User sender;
    private String senderName;
    private String receiverNames;
    /** 接收者类型：role岗位、org部门、user个人 */
    private String receiverType;
    /** yyyy-MM-dd HH:mm:ss */
    private String sendDate;
    /** 为1时不能回复 */
    private Integer sendType;
    /**
     * Separate from pmAttachFiles; this class does not check that the flag matches the list.
     */
    private boolean hasAttachFiles;
    /** 0未读 */
    private int readState;
    private List<PlatformMessagesAttachFile> pmAttachFiles;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public User getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public String getSendDate() {
        return sendDate;
    }

    /**
     * Boxed Integer, so compare it with 1 without unboxing; a null value does not block replies
     * under the rule on the field.
     */
    public Integer getSendType() {
        return sendType;
    }

    public boolean getHasAttachFiles() {
        return hasAttachFiles;
    }

    public int getReadState() {
        return readState;
    }

    public List<PlatformMessagesAttachFile> getPmAttachFiles() {
        return pmAttachFiles;
    }
}
