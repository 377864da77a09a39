// Stand-in for the Alibaichuan protocol's login callback (Java, so callers may override with nullable or non-null String).
package com.alibaba.alibcprotocol.callback;

public interface AlibcLoginCallback {
    void onSuccess(String openId, String nickName);

    void onFailure(int code, String msg);
}
