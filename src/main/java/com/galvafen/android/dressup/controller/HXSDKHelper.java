/*
 * Base class whose constructor stores each new instance in a static field; getInstance returns the
 * most recent one, or null before any.
 */
package com.galvafen.android.dressup.controller;

// 环信帮助类的基类,唯一实例由DressupApplication创建
public abstract class HXSDKHelper {
	private static HXSDKHelper me;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}
}
