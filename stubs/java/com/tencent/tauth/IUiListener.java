// Stand-in for the QQ open SDK (com.tencent.tauth): the listener every QQ call answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
