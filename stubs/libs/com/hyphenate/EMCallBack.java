package com.hyphenate;

/**
 * Stand-in for the chat SDK's EMCallBack: told when a chat call has succeeded.
 */
public interface EMCallBack {
    void onSuccess();
}
