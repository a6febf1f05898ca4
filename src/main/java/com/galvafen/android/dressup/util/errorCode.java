/*
 * Maps numeric server error codes to Chinese messages for display.
 */
package com.galvafen.android.dressup.util;

public class errorCode {
    private static String systemError = "系统错误";
    private static String logout = "未登录";
    private static String paramError = "参数错误";


    public static String getCodeString(int code){
        String string = "";
        // Only 10000, 10001 and 10002 are mapped; any other code returns an empty string, never
        // null.
        switch (code){
            case 10000:
               string =  systemError;
                break;
            case 10001:
                string = logout;
                break;
            case 10002:
                string = paramError;
                break;
        }
        return string;
    }
}
