/*
 * Holds the server addresses the app calls, one public static string per action, each formed by
 * appending a path to a shared base address. The strings are built once, when the class is
 * initialized.
 */
package com.wd.dxscgw.utils;

public class Url {
    //最新版本apk的下载地址
    public static String uploadapk = "http://www.village-portal.example/app/dxscg.apk";

    /**
     * Must be declared before the fields that use it, because static initializers run in textual
     * order and a later declaration would leave them concatenating null. Reassigning it at runtime
     * does not change the addresses already built.
     */
    private static String publicString = "http://m.village-portal.example/index.php/";
    //注册
    public static String register = publicString + "Person/register";
    //登录
    public static String login = publicString + "Person/login";
    //注册验证码
    public static String sendCode1 = publicString + "Person/sendregverifycode";
    //找回密码验证码
    public static String sendCode2 = publicString + "Person/sendfgdverifycode";
    //找回密码接口
    public static String forGotPwd = publicString + "Person/forgotpwd";
    //个人首页数据
    public static String mydata = publicString + "Person/index";
    //用户头像
    public static String uploadface = publicString + "Person/uploadface";
    //编辑个人信息
    public static String modify = publicString + "Person/modify";
    //政策法规列表
    public static String policy = publicString + "/News/lists";
    //政策法规详情
    public static String policyDetails = publicString + "News/detailurl";
    //政策法规评论
    public static String comment = publicString + "News/comment";
    //政策法规点赞
    public static String zan = publicString + "News/zan";
    //政策法规搜索
    public static String query = publicString + "News/searcharticle";
    //查找好友
    public static String findFriend = publicString + "Person/searchfriend";
    //读取好友信息
    public static String friendsInfo = publicString + "Person/talkuserinfo";
    //发表动态
    public static String sendfabu = publicString + "Dynamic/publishdynamic";
    //动态列表
    public static String freshthinglists = publicString + "Dynamic/lists";
    //动态点赞
    public static String freshthingzan = publicString + "Dynamic/zan";
    //动态评论
    public static String freshthingcomment = publicString + "Dynamic/comment";
    //动态评论详情
    public static String commentmore = publicString + "Dynamic/commentmore";
    //版本信息
    public static String getversion = publicString + "Person/version";

}
