/*
 * Holds values that other classes read as statics: chat list item keys and action names added to
 * those of EaseConstant, plus mutable state such as the screen size and the current user id.
 */
package com.wd.dxscgw;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    public static boolean islogout = true;//是否退出登陆
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    /**
     * MyAdapter sizes its image views from this when it inflates rows.
     */
    public static int width = 0 ;//屏幕宽度
    public static int height = 0;//屏幕高度
    /**
     * FreshThingsAdapter treats any non-empty value as a logged-in user and sends it as userid.
     */
    public static String userid = "";//用户id

    public static String APP_ID = "YOUR_APP_ID";
    public static String Installation_id = "";

}
