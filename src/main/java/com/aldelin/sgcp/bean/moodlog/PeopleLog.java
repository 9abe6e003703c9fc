/*
 * Mood-log entry. belonger, publishDate, address, contents and organization have setters, while
 * id, title, summary, attachments and comments can only be read. Unlike CommentLog and
 * PeopleLogAttachFiles, this class is not Serializable. Each of the three attachment lists and the
 * comments list is null until assigned.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.Organization;

import java.util.Date;
import java.util.List;

/**
 * 心情日志：内容和总结各有录音附件，另有图片等附件；查看时带有点评
 */
public class PeopleLog {
    private String id;
    private String title;
    /**
     * Plain string naming the owner; it can be set, unlike title.
     */
    private String belonger;
    private Date publishDate;
    private String address;
    private String contents;
    private String summary;
    private Organization organization;
    /**
     * Content recordings, summary recordings and other attachments are three separate lists of the
     * same type, so a file appears under whichever list holds it.
     */
    private List<PeopleLogAttachFiles> peopleLogContentFiles;
    private List<PeopleLogAttachFiles> peopleLogSummaryFiles;
    private List<PeopleLogAttachFiles> peopleLogFiles;
    /**
     * CommentLog entries; each one carries its own logTitle.
     */
    private List<CommentLog> comments;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBelonger() {
        return belonger;
    }

    public void setBelonger(String belonger) {
        this.belonger = belonger;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getSummary() {
        return summary;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /** 内容的录音 */
    public List<PeopleLogAttachFiles> getPeopleLogContentFiles() {
        return peopleLogContentFiles;
    }

    /** 总结的录音 */
    public List<PeopleLogAttachFiles> getPeopleLogSummaryFiles() {
        return peopleLogSummaryFiles;
    }

    public List<PeopleLogAttachFiles> getPeopleLogFiles() {
        return peopleLogFiles;
    }

    public List<CommentLog> getComments() {
        return comments;
    }
}
