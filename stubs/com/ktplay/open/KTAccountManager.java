// Stand-in for the KTPlay account service: logs a game user in by id, with no server.
package com.ktplay.open;

import android.text.TextUtils;
import android.util.Log;

public class KTAccountManager {
    static KTUser currentUser;

    public interface KTGameUserLoginListener {
        void onLoginResult(boolean success, String msg, KTUser user, KTError error);
    }

    public interface OnUpdateProfileListener {
        void onUpdateProfileResult(boolean success, KTUser user, KTError error);
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
        Log.i(KTPlay.TAG, "loginWithGameUser:" + gameUserId);
        if (TextUtils.isEmpty(gameUserId)) {
            listener.onLoginResult(false, "empty game user id", null, new KTError("empty game user id"));
            return;
        }
        currentUser = new KTUser();
        listener.onLoginResult(true, null, currentUser, null);
    }

    public static void setUserProfileLocks(int locks) {
    }

    /**
     * avatarPath and gender are ignored here and only the nickname is kept, unlike KTPlay, which
     * applies them to the profile.
     */
    public static void updateProfile(String nickname, String avatarPath, int gender, OnUpdateProfileListener listener) {
        Log.i(KTPlay.TAG, "updateProfile:" + nickname);
        if (currentUser == null) {
            listener.onUpdateProfileResult(false, null, new KTError("not logged in"));
            return;
        }
        currentUser.nickname = nickname;
        listener.onUpdateProfileResult(true, currentUser, null);
    }

    public static void logout() {
        Log.i(KTPlay.TAG, "logout");
        currentUser = null;
    }
}
