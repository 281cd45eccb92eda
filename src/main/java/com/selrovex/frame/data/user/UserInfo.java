/*
 * Models a logged-in user and records, by name in UpdateColumns, which properties have been set
 * since tracking began. Tracking is off while that list is null; clearUpdateColumns or
 * setUpdateColumns turns it on. After that, each setter appends its property name once, whatever
 * value it receives. Getters route fields through StringUtil.toString or StringUtil.toInt, equals
 * and hashCode rest on the user ID alone, and clone shares the tracking list with the original.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户基本信息类
 * UpdateColumns 记录通过set方法修改过的属性名称（仅在其不为null时记录）
 */
public class UserInfo implements Serializable,Cloneable {


    //真实姓名
    private String RealName;
    //用户ID
    private String UserID;

    //电话号码
    private String Phone;

    //实名认证状态
    private Integer RealNameAuthStatus;

    //登录账号
    private String LoginId;

    //登录密码
    private String LoginPwd;

    //APP标识
    private String APPKey;

    //证件名称或类型名称
    private String IDCardTypeName;

    //证件编号
    private String IDNo;

    //登录设备
    private String LoginDevice;

    //是否指纹登陆
    private Integer IsFingerprintLogin;

    //是否使用手势登陆
    private Integer CanGestureLogin;

    //手势密码
    private String GesturesPwd;

    //更新的列名称
    private List<String> UpdateColumns;

    /**
     * 克隆方法（浅拷贝）
     */
    @Override
    public UserInfo clone() {
        // Object.clone copies field references, so the clone and the original share one
        // UpdateColumns list. A setter called on either appends to it, and clearUpdateColumns on
        // either empties it for both.
        UserInfo bean = null;
        try {
            bean = (UserInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            // If super.clone throws, the trace is printed and the method returns null, so callers
            // get no exception to catch.
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Equality depends only on UserID as read through getUserID, so two users with different other
     * fields are equal if their IDs match. hashCode uses the same value, so hashed collections
     * honor this equality.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        UserInfo newObj = (UserInfo) obj;

        // Compares the values from getUserID rather than the raw fields, so both sides go through
        // StringUtil.toString before equals is called.
        if (!getUserID().equals(newObj.getUserID())) {
            return false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getUserID().hashCode();
    }


    public void setPhone(String Phone) {
        // The contains check keeps each name at most once: clearUpdateColumns(), setPhone("a"),
        // setPhone("b"), setLoginId("x") leaves ["Phone", "LoginId"]. The name is added even when
        // the new value equals the old one or is null.
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("Phone")) {
            this.UpdateColumns.add("Phone");
        }
        this.Phone = Phone;
    }

    public String getPhone() {
        return StringUtil.toString(Phone);
    }

    public void setRealName(String RealName) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("RealName")) {
            this.UpdateColumns.add("RealName");
        }
        this.RealName = RealName;
    }

    public String getRealName() {
        return StringUtil.toString(RealName);
    }

    public void setRealNameAuthStatus(Integer RealNameAuthStatus) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("RealNameAuthStatus")) {
            this.UpdateColumns.add("RealNameAuthStatus");
        }
        this.RealNameAuthStatus = RealNameAuthStatus;
    }

    public Integer getRealNameAuthStatus() {
        // Returns StringUtil.toInt of the stored Integer rather than the field itself, so what an
        // unset status yields depends on that helper.
        return StringUtil.toInt(RealNameAuthStatus);
    }

    public void setLoginId(String LoginId) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("LoginId")) {
            this.UpdateColumns.add("LoginId");
        }
        this.LoginId = LoginId;
    }

    public String getLoginId() {
        return StringUtil.toString(LoginId);
    }

    public void setLoginPwd(String LoginPwd) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("LoginPwd")) {
            this.UpdateColumns.add("LoginPwd");
        }
        this.LoginPwd = LoginPwd;
    }

    public String getLoginPwd() {
        return StringUtil.toString(LoginPwd);
    }

    public void setIsFingerprintLogin(Integer isFingerprintLogin) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("IsFingerprintLogin")) {
            this.UpdateColumns.add("IsFingerprintLogin");
        }
        this.IsFingerprintLogin = isFingerprintLogin;
    }

    public Integer getIsFingerprintLogin() {
        return StringUtil.toInt(IsFingerprintLogin);
    }

    /**
     * 用户是否使用手势登陆
     */
    public void setCanGestureLogin(Integer CanGestureLogin) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("CanGestureLogin")) {
            this.UpdateColumns.add("CanGestureLogin");
        }
        this.CanGestureLogin = CanGestureLogin;
    }

    public Integer getCanGestureLogin() {
        return StringUtil.toInt(CanGestureLogin);
    }

    /**
     * 手势登录密码字符串
     */
    public void setGesturesPwd(String GesturesPwd) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("GesturesPwd")) {
            this.UpdateColumns.add("GesturesPwd");
        }
        this.GesturesPwd = GesturesPwd;
    }

    public String getGesturesPwd() {
        return StringUtil.toString(GesturesPwd);
    }


    public void setUserID(String UserID) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("UserID")) {
            // Changing UserID changes equals and hashCode, so an instance already stored in a
            // hash-based set or map would afterwards sit in a bucket that no longer matches its
            // hash.
            this.UpdateColumns.add("UserID");
        }
        this.UserID = UserID;
    }

    public String getUserID() {
        return StringUtil.toString(UserID);
    }

    /**
     * 证件名称或类型名称
     */
    public void setIDCardTypeName(String IDCardTypeName) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("IDCardTypeName")) {
            this.UpdateColumns.add("IDCardTypeName");
        }
        this.IDCardTypeName = IDCardTypeName;
    }

    public String getIDCardTypeName() {
        return StringUtil.toString(IDCardTypeName);
    }

    public void setIDNo(String IDNo) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("IDNo")) {
            this.UpdateColumns.add("IDNo");
        }
        this.IDNo = IDNo;
    }

    public String getIDNo() {
        return StringUtil.toString(IDNo);
    }

    /**
     * 登录的设备
     */
    public void setLoginDevice(String LoginDevice) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("LoginDevice")) {
            this.UpdateColumns.add("LoginDevice");
        }
        this.LoginDevice = LoginDevice;
    }

    public String getLoginDevice() {
        return StringUtil.toString(LoginDevice);
    }

    /**
     * APP标识
     */
    public void setAPPKey(String APPKey) {
        if (this.UpdateColumns != null && !this.UpdateColumns.contains("APPKey")) {
            this.UpdateColumns.add("APPKey");
        }
        this.APPKey = APPKey;
    }

    public String getAPPKey() {
        return StringUtil.toString(APPKey);
    }

    /**
     * Adopts the caller's list as the tracking list, so later setters append into that same list;
     * passing null turns tracking off.
     */
    public void setUpdateColumns(List<String> UpdateColumns) {
        this.UpdateColumns = UpdateColumns;
    }

    /**
     * Returns the live list, or null when tracking has not been started; changes made to it are
     * changes to the tracking state.
     */
    public List<String> getUpdateColumns() {
        return UpdateColumns;
    }

    /**
     * When a list exists it is cleared in place, so references obtained earlier from
     * getUpdateColumns, and any clone sharing the list, see it empty too. Otherwise tracking
     * starts with a new list.
     */
    public void clearUpdateColumns() {
        if (this.UpdateColumns == null) {
            this.UpdateColumns = new ArrayList<String>();
        } else {
            this.UpdateColumns.clear();
        }
    }
}
