/*
 * Keeps contacts in an in-memory map keyed by username; building it also registers it as the
 * shared HXSDKHelper instance through the base constructor.
 */
package com.galvafen.android.dressup;

import com.galvafen.android.dressup.controller.HXSDKHelper;
import com.galvafen.android.dressup.domin.User;

import java.util.HashMap;
import java.util.Map;

// 联系人保存在内存里: username -> User
public class DemoHXSDKHelper extends HXSDKHelper {
	/**
	 * getContactList hands out this live map, so callers' changes alter it directly.
	 */
	private Map<String, User> contactList = new HashMap<>();

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void saveContact(User user) {
		// A second user with the same username replaces the first.
		contactList.put(user.getUsername(), user);
	}
}
