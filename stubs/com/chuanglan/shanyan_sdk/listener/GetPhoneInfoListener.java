// Stand-in for the Shanyan one-key login SDK's GetPhoneInfoListener (sign-in service, not available here).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
