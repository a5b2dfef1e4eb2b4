/*
 * Holds the server endpoint URLs as string constants for the request code. COMMON_LIST has two
 * roles: it is the GET target for content lists, and with a channel number appended it is the
 * preferences key under which the news fragments cache the last list response. Changing its value
 * therefore also orphans any data already cached under the old key.
 */
package com.pelvera.xiangli.utils;

/**
 * All fields are public static final String constants, so the compiler inlines their values into
 * the classes that use them.
 */
public class Connect {

    //登录链接
    public static final String LOGIN = "http://203.0.113.10/involvenong/memberLogin.jhtml";

    //内容列表链接
    public static final String COMMON_LIST = "http://203.0.113.10/involvenong/listContent.jhtml";

    public static final String COMMON_CONTENT = "http://203.0.113.10/involvenong/getContent.jhtml";

    //更新链接
    public static final String UPDATE_URL = "http://203.0.113.10/involvenong/version.jhtml";

    public static final String REGIST_URL = "http://203.0.113.10/involvenong/register.jhtml";

    //注册时的获取验证码链接
    public static final String REGIST_GETCODE_URL = "http://203.0.113.10/involvenong/disPassword.jhtml";

    //反馈链接
    public static final String FEEDBACK_URL = "http://203.0.113.10/involvenong/feedback.jhtml";

    //获取密码的链接
    public static final String GET_PW = "http://203.0.113.10/checkMobile.ce";

    //调查问卷链接
    public static final String QUESTIONNAIRE_URL = "http://203.0.113.10/involvenong/quest.jhtml";

    public static final String REQUEST_URL = "http://203.0.113.10/involvenong/qsInfo.jhtml";

    //提交收藏的链接
    public static final String SUBMIT_STORE_URL = "http://203.0.113.10/involvenong/favorite.jhtml";

    //收藏列表的链接
    public static final String STORE_LIST_URL = "http://203.0.113.10/involvenong/favoriteList.jhtml";

    //取消收藏的链接
    public static final String SUBMIT_STORE_CANCEL = "http://203.0.113.10/involvenong/delFavorite.jhtml";

    //市场报告赞的链接
    public static final String submit_zan_url = "http://cif.mofcom.gov.cn/cif/updateOrSaveContentCount.fhtml";

    //市场报告资源的链接
    public static final String marketreport_contury_url = "http://cif.mofcom.gov.cn/cif/getReportListByNodeId.fhtml";


}
