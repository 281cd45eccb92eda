/*
 * Mutable session and settings state held in public fields: login flag, device, company and site
 * identifiers, home page layout, timeouts, account-switch flags and two user records. save, load
 * and clear pass the whole object and the Context given at construction to PreferencesUtil. The
 * put and get helpers store single long and boolean values by key, passing 0 and false as the
 * defaults for reads.
 */
package com.selrovex.frame.data;

import android.content.Context;

import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.PreferencesUtil;

public class UserInfoSave {
    public HomePageInfo homePageInfo = new HomePageInfo();
    public ObjectBean objectBean = new ObjectBean();

    public boolean isLogin;

    public String deviceId;
    //主页显示情况设置
    public String homeLinkDisplaySetting;
    //主页登录框样式编码
    public String loutTemplateCode = "101";
    //是否切换主页模式
    public boolean loutTemplateChange;

    //权限类型
    public int h5PermissionsType;

    //是否不使用默认动画
    public boolean noDefaultAnimation;

    //当前登录用户的公司CompanyID
    public String currentCompanyID;

    //当前登录用户的站点编码
    public String currentSiteCode;

    //服务器地址
    public String serviceUrl;

    //最佳分辨率图片
    public String bestImage;

    // 前台留驻时间
    public long frontDeskStayTime = 5 * 60;

    // 后台留驻时间
    public long backstageResidenceTime = 5 * 60;

    // 文档查看地址
    public String docViewUrl;

    //从后台恢复时是否校验
    public boolean isBackgroundResumeValidate;


    /**
     * A second UserInfo, kept apart from user so the two can hold different records.
     */
    public  UserInfo userTemp = new UserInfo();

    public UserInfo user = new UserInfo();

    public boolean isJump2Browser = false;


    //超时未操作退出
    public long timeOut = 30;
    //超时退出提示语提示
    public boolean isTimeMsg = false;
    //超时退出验证
    public boolean isTimeValidate = false;
    //是否是第一次启动APP
    public boolean isFirstStartApp = true;

    // 是否已经进入帐号切换
    public boolean isAccountChangePrepare;
    // 是否已经切换成功
    public boolean isAccountChangeSuccess;

    //是否自动校验
    public boolean isAutoValidateCode = false;

    /**
     * Used by every PreferencesUtil call below, so this object keeps that Context reachable for as
     * long as it lives.
     */
    private Context ctx;
    public UserInfoSave(Context ctx) {
        this.ctx = ctx;
    }

    public void save() {
        PreferencesUtil.save(this, ctx);
    }

    /**
     * Reads the stored values back through the same PreferencesUtil path that save writes.
     */
    public void load() {
        PreferencesUtil.loadData(this, ctx);
    }

    public void clear() {
        PreferencesUtil.clear(this, ctx);
    }

    public void putLong(String key, long value) {
        PreferencesUtil.putLong(this, ctx, key, value);
    }

    public long getLong(String key) {
        // A key that was never stored is read with the default 0.
        return PreferencesUtil.getLong(this, ctx, key, 0);
    }

    public void putBoolean(String key, boolean value) {
        PreferencesUtil.putBoolean(this, ctx, key, value);
    }

    public boolean  getBoolean(String key) {
        // A key that was never stored is read with the default false.
        return PreferencesUtil.getBoolean(this, ctx, key, false);
    }
}
