/*
 * Holds two base URLs, each read once from a system property with a fallback default.
 */
package com.galvafen.android.dressup;

public class Config {
    public static String url = System.getProperty("dressup.url", "http://localhost:8080");
    public static String weatherHost = System.getProperty("dressup.weather", "https://api.thinkpage.cn");
}
