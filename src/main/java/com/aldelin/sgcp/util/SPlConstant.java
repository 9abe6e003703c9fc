/*
 * String keys and store names, plus three integer request codes, all compile-time constants;
 * callers compile the values in, so a changed value takes effect only after they are rebuilt.
 */
package com.aldelin.sgcp.util;

/**
 * sp常量
 */
public class SPlConstant {

	public static final String SGCP_SP_NAME = "sgcp_sp_name"; // sp名
	public static final String LOGIN_SP_NAME = "LoginActivity";
	public static final String IS_NO_SHOW = "isNoShow";

	public static final String LOCATION_INFO = "location_info"; // 定位经度维度
	public static final String LOCATION_LIST = "location_list"; // 定位地址

	public static final String LOCK_KEY = "lockKey"; // 设置密码锁存储Key
	public static final String CHECKBOXSTATE_KEY = "checkBoxState"; // 记住密码
	public static final String IS_FIRST_LOAD_KEY = "isFirstLoad"; // 用来记录是否首次登录
	public static final String ACCOUNTS_KEY = "accounts"; // 登录用户名
	public static final String ACCOUNTS_KEY_ALWAYS = "accountsAlways"; // 无条件保存用户名
	public static final String HOST_KEY = "host"; // 服务器地址
	public static final String PORT_KEY = "port"; // 端口号
	public static final String PUSH_PORT_KEY = "push_port"; // 消息推送/音视频通话服务端口

	public static final String ACTION = "action";
	public static final String IS_HAVE_HOME_BUTTON = "isHaveHomeButton"; // 是否有首页按钮
	public static final String IS_HAVE_ADD_BUTTON = "isHaveAddButton"; // 是否有新增按钮
	public static final String HAVE_LOCK_KEY = "haveLock"; // 设置手势密码
	public static final String FRAGMENT_STATE = "fragment_state"; // 选择显示frgment
	public static final String ISSUE_FRAGMENT_STATE = "issue_fragment_state"; // 事件中心展示的fragment
	public static final String PASSWORD_ENCODED = "pwd_encoded"; // 是否对保存的密码加密
	public static final String HOMEPAGE_PICTURE = "homepage_pictures";// 首页广告

	/**
	 * The three image keys differ only in their digit, 1 to 3.
	 */
	public static final String HOMEPAGE_IMAGE1_NAME = "homepage_image1";
	public static final String HOMEPAGE_IMAGE2_NAME = "homepage_image2";
	public static final String HOMEPAGE_IMAGE3_NAME = "homepage_image3";

	public static final String BUILDDATA = "builddata";
	public static final String BIND_TYPE = "bind_type";

	/**
	 * The distinct values 33, 34 and 35 let a caller comparing an incoming code tell the three
	 * sources apart, so a new code must not reuse them.
	 */
	public static final int REQUESTCODE_FROM_BUILDING_ADD = 33;
	public static final int REQUESTCODE_FROM_BIND_LIST = 34;
	public static final int REQUESTCODE_FROM_BUILDING_LIST = 35;

}
