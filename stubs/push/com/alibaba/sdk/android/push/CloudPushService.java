// Stand-in for Alibaba Cloud Mobile Push's service: registration is done on the device alone, giving
// the app a device id of 32 hex characters kept in its SharedPreferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {

    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("cloudpush", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        // Answers at once and never calls onFailed, unlike Alibaba's service, which registers with
        // its servers and answers later.
        callback.onSuccess(id);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
