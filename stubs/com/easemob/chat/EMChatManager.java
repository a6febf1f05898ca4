// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatManager), which is not served.
// The app holds no chat connection here, so logout ends the local session at once and reports success.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void logout(EMCallBack callback) {
        callback.onSuccess();
    }
}
