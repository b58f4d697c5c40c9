/*
 * Keeps the signed-in user's session and profile in SecurePrefs under keys prefixed "session_".
 * The login flag, the update data and the four choice strings are also cached in fields. The
 * constructor runs its steps in a fixed order: restore the token, derive the login flag from it,
 * then load the choices. Writing null through put deletes a key instead of storing it.
 */
package com.teltavik.rtd.lngh.user;

import android.text.TextUtils;

import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.model.CheckAppUpdateResponseBean;
import com.teltavik.rtd.util.SecurePrefs;

/**
 * The signed-in user's session and settings, kept in SecurePrefs. Creating the store restores a
 * saved token into AppSession, so a log-in survives a restart.
 */
public class SessionStore {
    /**
     * Compared with the stored "version" in checkVersionChanged; a new value here makes the next
     * start report a change exactly once.
     */
    private static final String VERSION = "0.6.8";

    private static SessionStore instance;

    private boolean loggedIn;
    private boolean hasUpdate;
    private CheckAppUpdateResponseBean updateResponse;
    private String choiceAll;
    private String choiceOne;
    private String choiceTwo;
    private String choiceThree;

    /**
     * Synchronized so two threads cannot both see null and each build a store that restores the
     * token.
     */
    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    private SessionStore() {
        String token = get("token");
        // A missing or empty saved token leaves AppSession.token as it was rather than clearing
        // it.
        if (!TextUtils.isEmpty(token)) {
            AppSession.token = token;
        }
        // Must follow the token restore: loggedIn is derived from AppSession.token, so calling it
        // first would report logged out after every restart.
        checkSession();
        restoreChoices();
    }

    private static String get(String key) {
        // Every key is namespaced, e.g. get("token") reads "session_token".
        return SecurePrefs.getInstance().getValue("session_" + key);
    }

    private static void put(String key, String value) {
        // A null value removes the key instead of storing null; clearAccount relies on this to
        // wipe each entry.
        if (value == null) {
            SecurePrefs.getInstance().remove("session_" + key);
        } else {
            SecurePrefs.getInstance().putValue("session_" + key, value);
        }
    }

    /** True on the first start of this version; the version is then remembered. */
    public boolean checkVersionChanged() {
        // A first install has no stored version, so equals fails and true is returned, the same as
        // after an upgrade from any other stored version.
        if (VERSION.equals(get("version"))) {
            return false;
        }
        put("version", VERSION);
        return true;
    }

    public void checkSession() {
        // Reflects AppSession.token only at call time; code that changes the token elsewhere must
        // call this again for isLoggedIn to follow.
        loggedIn = !TextUtils.isEmpty(AppSession.token);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void saveSession() {
        // Saves the current AppSession.token; when it is null, the stored token is removed.
        put("token", AppSession.token);
    }

    /** Forgets the session and the user's details; the account id stays for the next log-in. */
    public void clearAccount() {
        AppSession.token = null;
        loggedIn = false;
        // account_id and the choice keys are not listed, so they survive this call, and the cached
        // choice fields are left unchanged too.
        for (String key : new String[]{"token", "phone_num", "pin_code", "verify_state", "user_name", "org_name", "avatar"}) {
            put(key, null);
        }
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setAccountId(String accountId) {
        put("account_id", accountId);
    }

    public String getAccountId() {
        return get("account_id");
    }

    public void setPhoneNum(String phoneNum) {
        put("phone_num", phoneNum);
    }

    public String getPhoneNum() {
        return get("phone_num");
    }

    public void setPinCode(String pinCode) {
        put("pin_code", pinCode);
    }

    /** The push tag of this user: the identification the log-in gave. */
    public String getPinCode() {
        return get("pin_code");
    }

    /** The verify state. */
    public void setVerifyState(String verifyState) {
        put("verify_state", verifyState);
    }

    /** The user's name. */
    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public String getUserName() {
        return get("user_name");
    }

    /** The user's organisation. */
    public void setOrgName(String orgName) {
        put("org_name", orgName);
    }

    public String getOrgName() {
        return get("org_name");
    }

    /** The user's avatar (not the device id of AppSession). */
    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public String getAvatar() {
        return get("avatar");
    }

    public CheckAppUpdateResponseBean getUpdateResponse() {
        return updateResponse;
    }

    public void setUpdateResponse(CheckAppUpdateResponseBean updateResponse) {
        this.updateResponse = updateResponse;
    }

    /**
     * The setters below write both the field and storage, so the two stay equal unless storage is
     * changed some other way.
     */
    public void restoreChoices() {
        choiceAll = get("choice_all");
        choiceOne = get("choice_one");
        choiceTwo = get("choice_two");
        choiceThree = get("choice_three");
    }

    public String getChoiceAll() {
        return choiceAll;
    }

    public void setChoiceAll(String choice) {
        choiceAll = choice;
        put("choice_all", choice);
    }

    public String getChoiceOne() {
        return choiceOne;
    }

    public void setChoiceOne(String choice) {
        choiceOne = choice;
        put("choice_one", choice);
    }

    public String getChoiceTwo() {
        return choiceTwo;
    }

    public void setChoiceTwo(String choice) {
        choiceTwo = choice;
        put("choice_two", choice);
    }

    public String getChoiceThree() {
        return choiceThree;
    }

    public void setChoiceThree(String choice) {
        choiceThree = choice;
        put("choice_three", choice);
    }
}
