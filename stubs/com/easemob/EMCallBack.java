// Stand-in for the Easemob chat SDK 2.x callback (com.easemob.EMCallBack), which is not served:
// only the methods SettingActivity's logout callback overrides.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
