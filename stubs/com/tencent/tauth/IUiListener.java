// stubs/: plain stand-in for the QQ open SDK: the listener of a login or a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
