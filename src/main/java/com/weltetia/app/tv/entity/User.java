package com.weltetia.app.tv.entity;

import android.text.TextUtils;

import com.weltetia.app.tv.utils.Log;

/**
 * <p>
 * 用户实体类
 * </p>
 * 
 */
public class User {

    /** 用户名 */
    private String username;

    /** 密码 */
    private String password;

    /**
     * Held apart from password. Setting either one leaves the other unchanged.
     */
    private String md5Password;

    /** 是否保存用户名 */
    private boolean keepUsername;

    /** 是否保存密码 */
    private boolean keepPassword;

    /** 是否自动登录 */
    private boolean autoLogin;

    /** PIN码 */
    private String pin;

    /** 京豆数目 */
    private String score;
    
    /** 钱包数目 */
    private String balance;

    /** 会员等级 */
    private String level;

    /** 用户图标URL */
    private String iconUrl;
    
    
    private final static String TAG = "User";

    /**
     * This is the only constructor. All strings start null and all flags false until a setter
     * runs.
     */
    @Deprecated
    public User() {

    }

    /**
     * @return the balance
     */
    public String getBalance() {
    
        // Null and empty both come back as "", so callers never get null here. getIconUrl,
        // getLevel, getPin and getUsername may return null.
        return TextUtils.isEmpty(balance)?"":balance;
    }
    
    /**
     * @return the iconUrl
     */
    public String getIconUrl() {
    
        return iconUrl;
    }

    /**
     * @return the level
     */
    public String getLevel() {
    
        return level;
    }

    /**
     * @return the md5Password
     */
    public String getMd5Password() {
        // Only the method name is logged, never the value.
        if (Log.D)
            Log.d(TAG, "getMd5Password() -->> ");

        return md5Password;
    }

    /**
     * @return the password
     */
    public String getPassword() {

        // A null password is returned as "", so callers can use the result without a null check.
        return password == null ? "" : password;
    }

    /**
     * @return the pin
     */
    public String getPin() {

        return pin;
    }

    /**
     * @return the score
     */
    public String getScore() {

        return TextUtils.isEmpty(score)?"":score;
    }

    /**
     * @return the username
     */
    public String getUsername() {

        return username;
    }

    /**
     * @return the autoLogin
     */
    public boolean isAutoLogin() {

        return autoLogin;
    }

    /**
     * @return the keepPassword
     */
    public boolean isKeepPassword() {

        return keepPassword;
    }

    /**
     * @return the keepUsername
     */
    public boolean isKeepUsername() {

        return keepUsername;
    }

    /**
     * @param autoLogin
     *            the autoLogin to set
     */
    public void setAutoLogin(boolean autoLogin) {

        this.autoLogin = autoLogin;
    }
    
    /**
     * @param balanc
     *            the balance to set
     */
    public void setBalance(String balanc) {
        // The value is stored as given. The "" substitution happens only in getBalance.
        this.balance = balanc;
    }

    /**
     * @param iconUrl
     *            the iconUrl to set
     */
    public void setIconUrl(String iconUrl) {
    
        this.iconUrl = iconUrl;
    }

    /**
     * @param keepPassword
     *            the keepPassword to set
     */
    public void setKeepPassword(boolean keepPassword) {

        this.keepPassword = keepPassword;
    }

    /**
     * @param keepUsername
     *            the keepUsername to set
     */
    public void setKeepUsername(boolean keepUsername) {

        this.keepUsername = keepUsername;
    }

    /**
     * @param level
     *            the level to set
     */
    public void setLevel(String level) {
    
        this.level = level;
    }

    /**
     * @param md5Password
     *            the md5Password to set
     */
    public void setMd5Password(String md5Password) {
        if (Log.D)
            Log.d(TAG, "setMd5Password() -->> ");

        this.md5Password = md5Password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {

        this.password = password;
    }

    /**
     * @param pin
     *            the pin to set
     */
    public void setPin(String pin) {

        this.pin = pin;
    }

    /**
     * @param score
     *            the score to set
     */
    public void setScore(String score) {

        this.score = score;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {

        this.username = username;
    }

}
