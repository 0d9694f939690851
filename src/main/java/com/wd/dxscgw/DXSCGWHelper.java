package com.wd.dxscgw;

import android.os.Environment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.BufferStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the chat session: who is signed in and their chat profile.
 */
public class DXSCGWHelper {
    private static final DXSCGWHelper INSTANCE = new DXSCGWHelper();
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private String currentUserName;

    public static DXSCGWHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * Keeps the signed-in user's chat profile in the BufferStore folder that UserProfileActivity
     * uses, under "<userid>_name" and "<userid>_avatar".
     */
    public class UserProfileManager {
        private final String dir = Environment.getExternalStorageDirectory().getPath() + "/DXSCGW/cache/";

        /**
         * Returns where the avatar was stored, or null when there is nothing to store.
         */
        public String uploadUserAvatar(byte[] data) {
            if (data == null) {
                return null;
            }
            BufferStore store = store();
            File file = new File(dir, currentUserName + "_avatar.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                return null;
            }
            store.write(currentUserName + "_avatar", file.getPath());
            return file.getPath();
        }

        public boolean updateCurrentUserNickName(String nickName) {
            store().write(currentUserName + "_name", nickName);
            return true;
        }

        private BufferStore store() {
            BufferStore store = new BufferStore(dir);
            store.read();
            return store;
        }
    }
}
