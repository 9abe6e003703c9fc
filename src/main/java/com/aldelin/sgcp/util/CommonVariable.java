/*
 * Mutable static fields holding process-wide state such as the logged-in user and the last known
 * position; object fields start null, and nothing here resets them.
 */
package com.aldelin.sgcp.util;

import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.List;

public class CommonVariable {
	/*** 当前登录用户对象 */
	public static User currentUser;
	public static OrganizationList CURRENTORGLIST;
	/** 手机屏幕密度 */
	public static float DENSITY;
	/** 获取消息个数 */
	public static GetMsgNum msgNum;

	// 用来判断当前组织的层级：true为镇、街道；false非镇、街道
	public static boolean ISLMITORG = false;
	public static boolean ISLOADFUNCTION = false;
	/** 地址列表 */
	public static List<ContactMobileManage> CONTACTLIST;
	public static String address;
	/**
	 * These are separate from LocalUtil's own static coordinates, so updating one does not update
	 * the other.
	 */
	public static double latitude;
	public static double longitude;
	public static String versionType = "cmcc";

	public static long delayTime = 60 * 1000;

}
