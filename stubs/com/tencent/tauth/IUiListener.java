// Stand-in for the QQ SDK's share callback interface (sign-in and share service, not available here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
