package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Plain stand-in for the chat SDK's client. The real sign-in service needs a chat server and
 * native Android libraries and is not rebuilt: login always succeeds and is kept in memory, and
 * the groups and conversations it loads are empty.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private boolean loggedIn;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callBack) {
        loggedIn = true;
        callBack.onSuccess();
    }

    public void logout() {
        loggedIn = false;
    }

    public boolean isLoggedInBefore() {
        return loggedIn;
    }

    public Manager groupManager() {
        return new Manager();
    }

    public Manager chatManager() {
        return new Manager();
    }

    public Config getChatConfig() {
        return new Config();
    }

    public static class Manager {
        public void loadAllGroups() {
        }

        public void loadAllConversations() {
        }
    }

    public static class Config {
        public String getVersion() {
            return "stand-in 1.0";
        }
    }
}
