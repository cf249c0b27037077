// Stand-in for Alibaba Cloud Mobile Push's callback (alicloud-android-push is served by no registry here).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
