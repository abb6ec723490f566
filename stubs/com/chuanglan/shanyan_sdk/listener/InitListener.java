// Stand-in for the Shanyan one-key login SDK's InitListener (sign-in service, not available here).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
