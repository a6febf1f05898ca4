/*
 * Holds string constants that other classes read by name; each is a compile-time literal, so Java
 * inlines it into the classes that use it, and a changed value needs those classes rebuilt.
 */
package com.galvafen.android.dressup.task;

/**
 * 常量基类，包括全局常量和部分业务常量
 */
public class Constant {

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String GROUP_USERNAME = "item_groups";

    public static final String CHAT_ROOM = "item_chatroom";

    public static final String CHAT_ROBOT = "item_robots";

    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static final String HUANJIAO_ZHISHI = "huanjiao_zhishi";
    public static final String SURVEY_WENJUAN = "survey_wenjuan";
    public static final String SUIFANG = "suifang";
}
