package com.aldelin.sgcp.bean;

import com.aldelin.sgcp.bean.moodlog.PeopleLogAttachFiles;

/**
 * 服务记录的一个已上传附件（id、fileName、fileActualUrl，同心情日志的附件）
 */
public class ServiceRecordAttachment extends PeopleLogAttachFiles {
}
