/*
 * Collects the string keys shared between components, such as the intent extra names NOTICE_ID,
 * URL, TITLE and DETAILTAG that NewsListFragment puts on the intent for NoticeNewsDetailActivity.
 * Sender and receiver must use the same constant for a value to arrive.
 */
package com.pelvera.xiangli.utils;

public class ConstantValues {
    public static final String USERNAME = "username";//用户名
    public static final String ISLOGIN = "islogin";//是否登录
    public static final String USERINFO = "userinfo";//个人信息
    public static final String NOTICE_ID = "notice_id";//公告id
    public static final String MEETING_ID = "meeting_id";//用意向信件中获取公告id
    public static final String URL = "url";//用在intent携带url
    public static final String WEBURL = "weburl";//用在sp中
    public static final String DETAILTAG = "detailtag";//用在文章详情中
    public static final String TITLE = "title";//用在忘记密码中
    public static final String ISALREADYENTER = "isalreadyenter";//是否第一次打开此界面
    public static final String ISFIRSTINTO = "isfirstinto";//是否第一次进入app
    public static final String ISSTORE = "isstore";//是否已经收藏？
    public static final String NODEID = "nodeid";//节点ID
    public static final String DB_NAME = "note";
    public static final String VERSION = "version";//版本号
    public static final String PASSWORD = "password";//密码
    /**
     * Its string differs from ISALREADYENTER's value, so the two constants name separate entries.
     */
    public static final String ISTUISONG = "isaleradyenter";//是否已经开始推送
    public static final String ISALREADYENTERSETTING = "isalreadyentersetting";//是否进入设置界面
}
