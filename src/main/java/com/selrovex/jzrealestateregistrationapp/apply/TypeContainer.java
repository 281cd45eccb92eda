/*
 * Groups the app's fixed enumerations, many of which pair each constant with a string code and
 * sometimes a display label. Each getValueByCode and getModuleByType scans values() in declaration
 * order and returns the first entry whose code equals the argument, or null when none does.
 * Because they call equals on the argument, a null argument throws NullPointerException. The code
 * and label fields have public setters, and enum constants are single shared instances. Calling a
 * setter therefore changes that constant for every caller and changes what later lookups match.
 */
package com.selrovex.jzrealestateregistrationapp.apply;

public interface TypeContainer {

    /**
     * 用户类型
     */
    enum RoleType {
        PERSONAL("125101"),  //个人
        AGENT_PERSONAL("125102"),  //代理人员
        STORE("125104"),  //门店
        ENTERPRISE("125103");  //企业

        private String code;

        RoleType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Mutates the shared constant. After setCode, getCode returns the new value everywhere in
         * the process for the rest of its life.
         */
        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * 企业类型
     */
    enum EnterpriseType {
        GENERAL_ENTERPRISE("125201"),  //一般企业
        INTERMEDIARY_ENTERPRISE("125202");  //中介企业

        private String code;

        EnterpriseType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * 登录方式
     */
    enum LoginType {
        PWD,  //密码登录
        SMS,  //短信登录
    }

    /**
     * 指纹登录类型
     */
    enum FingerprintLoginType {
        VALIDATE,  //指纹登录验证
        LOGIN,  //指纹录入和登录
    }

    enum ResetPwdType {
        PHONE,  //手机号重置密码
        IDCARD  //身份证重置密码
    }

    enum ResetPwdFrom {
        REGISTER,  //注册处
        SMS_LOGINED,  //短信登录处
        FORGET_PWD_FROM,  //忘记密码处
        OTHER_FROM  //其他地方
    }

    enum EnterpriseRegisterFrom {
        ENTERPRISE_REGISTER,  //企业注册
        ACCOUNT_MANAGE  //账户管理
    }

    enum SelectedStoreFrom {
        ENTRUSTED_INTERMEDIARY,  //委托出售处
        ADD_ENTRUST  //新增委托处
    }

    enum StoreDetailsFrom {
        HOUSING_RES_DETAILS,  //房源详情处
        INTERMEDIARY_INDEX, //中介门店首页
        STORE_MANAGE,  //门店管理
        OTHER  //其他地方
    }

    enum EntrustType {
        ENTRUST_SELL,  //委托出售
        ENTRUST_LEASE  //委托出租
    }

    enum SelectedEstateType {
        SELF_SELL,  //自有出售
        SELF_LEASE,  //自有出租
        ENTRUST_SELL,  //委托出售
        ENTRUST_LEASE  //委托出租
    }

    enum ContractType {
        LEASE,  //租赁住房合同
        BUSINESS,  //商业店面租赁合同
        SUPERVISION  //监管协议
    }

    enum AgreementType {
        Register,  //注册协议
        Register_NoBtn,  //注册协议(无按钮)
        Secret,  //隐私声明
        Secret_NoBtn,  //隐私声明(无按钮)
        Entrust,  //委托协议
        Entrust_NoBtn  //委托协议(无按钮)
    }

    enum CertificationType {
        LegalPerson,  //法人认证
        Update_Info,
        On_Line,  //线上认证
        Under_Line  //线下认证
    }

    enum CertificateType {
        SFZ("001", "身份证"),
        GATSFZ("002", "港澳台身份证"),
        HZ("003", "护照"),
        HKB("004", "户口簿"),
        SGZ_SBZ("005", "军官证[士兵证]"),
        ZZJGDM("006", "组织机构代码"),
        YYZZ("007", "营业执照"),
        /**
         * Codes are not in order here: TYSHXYDM uses "100" and QT uses "099", so a lookup for "99"
         * finds nothing.
         */
        TYSHXYDM("100", "统一社会信用代码"),
        QT("099", "其他");

        private String code;
        private String value;

        CertificateType(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Example: "001" returns the SFZ label and "008" returns null. The match is exact string
         * equality, so "1" does not match "001".
         */
        public static String getValueByCode(String code) {
            for (CertificateType s : CertificateType.values()) {
                if (code.equals(s.getCode())) {
                    return s.getValue();
                }
            }
            return null;
        }
    }

    /**
     * In every entry, code is parentCode followed by three digits, e.g. WT_WTCS is "125601" +
     * "001". Nothing in the code checks this, so new entries have to keep it by hand. Labels
     * repeat across parents (MM_HTQY and ZL_HTQY share one label), so only the code identifies an
     * entry.
     */
    enum BizTypeCode {
        WT_WTCS("125601001", "委托出售", "125601"),
        WT_WTCZ("125601002", "委托出租", "125601"),
        MM_HTQY("125602001", "合同签约", "125602"),
        MM_HTBG("125602002", "合同变更", "125602"),
        MM_HTCQ("125602003", "合同重签", "125602"),
        MM_HTCX("125602004", "合同撤销", "125602"),
        ZL_HTQY("125603001", "合同签约", "125603"),
        ZL_HTXQ("125603002", "合同续签", "125603"),
        ZL_HTBG("125603003", "合同变更", "125603"),
        ZL_HTCQ("125603004", "合同重签", "125603"),
        ZL_HTCX("125603005", "合同撤销", "125603"),
        JG_XYQD("125604001", "协议签订", "125604"),
        JG_XYBG("125604002", "协议变更", "125604"),
        JG_XYCX("125604003", "协议撤销", "125604"),
        FBFY_CS("125605001", "发布出售房源", "125605"),
        FBFY_CZ("125605002", "发布出租房源", "125605");

        private String code;
        private String value;
        private String parentCode;

        BizTypeCode(String code, String value, String parentCode) {
            this.code = code;
            this.value = value;
            this.parentCode = parentCode;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getParentCode() {
            return parentCode;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

        /**
         * Codes are unique, so at most one entry matches. The label returned does not tell which
         * parent group the code came from.
         */
        public static String getValueByCode(String code) {
            for (BizTypeCode s : BizTypeCode.values()) {
                if (code.equals(s.getCode())) {
                    return s.getValue();
                }
            }
            return null;
        }
    }

    enum Sort {
        /**
         * Codes run "0" to "9" in declaration order, so each constant's code equals its ordinal
         * written as a string. Lookups still go through the code, not the ordinal.
         */
        DEFOULT("0", "默认排序"), ZXFB("1", "最新发布"), ZJD2G("2", "总价低到高"), ZJG2D("3", "总价高到低"), DJD2G("4", "单价低到高"), DJG2D("5", "单价高到低"), JMX2D("6", "建面小到大"), JMD2X("7", "建面大到小"), TNX2D("8", "套内小到大"), TND2X("9", "套内大到小");
        private String code;
        private String value;

        Sort(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public static String getValueByCode(String code) {
            for (Sort s : Sort.values()) {
                if (code.equals(s.getCode())) {
                    return s.getValue();
                }
            }
            return null;
        }
    }

    enum MsgJumpType {
        Store("Store", "中介门店详情"),
        ERecordInfo("ERecordInfo", "企业备案详情"),
        Rent("Rent", "出租房房源详情"),
        Sign("Sign", "签约管理"),
        MyTrade("MyTrade", "我的交易"),
        Url("Url", "Web页"),
        Sale("Sale", "二手房房源详情"),
        /**
         * The code string differs from the constant name, and lookup matches only the code.
         * getValueByCode("DeveInfo") finds this entry, but "DevelopInfo" returns null.
         */
        DevelopInfo("DeveInfo", "开发商详情"),
        SetSystem("SetSystem", "系统设置"),
        Verify("Verify", "个人实名认证"),
        /**
         * As above, the lookup key is "Preject", so getValueByCode("Project") returns null.
         */
        Project("Preject", "项目详情"),
        Content("Content", "公开信息详情"),
        AuditHouse("AuditHouse", "房源审核");

        private String code;
        private String value;

        MsgJumpType(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns the label, not the constant. A caller that needs the MsgJumpType itself has to
         * scan values() on its own.
         */
        public static String getValueByCode(String code) {
            for (MsgJumpType s : MsgJumpType.values()) {
                if (code.equals(s.getCode())) {
                    return s.getValue();
                }
            }
            return null;
        }
    }


    /**
     * Every code has twelve digits in four three-digit groups, e.g. "001001001001" and
     * "003002003001". Labels repeat (two entries share the 发起委托 label), so the label cannot be
     * used to find a unique entry.
     */
    enum LimitAccessCode {
        ZL_WT_FQWT_GR("001001001001", "发起委托"),
        ZL_WT_QXWT_GR("001001001002", "取消委托"),
        ZL_FBFY_FBFY_GR("001001002001", "发布房源"),
        ZL_FBFY_QXFB_GR("001001002004", "取消发布"),
        ZL_HTQY_GETCODE_GR("001001003001", "获取签约验证码"),
        ZL_HTQY_FQQY_GR("001001003002", "发起签约"),
        MM_WTCS_FQWT_GR("001002001001", "发起委托"),
        MM_WTCS_QXWT_GR("001002001002", "取消委托"),
        MM_FBFY_FBFY_GR("001002002001", "发布房源"),
        MM_FBFY_QXFB_GR("001002002002", "取消发布"),
        MM_HTQY_FQQY_GR("001002003001", "发起签约"),
        ZL_WTCZ_JSWT_JJ("003001001001", "接受委托"),
        ZL_WTCZ_QXWT_JJ("003001001002", "取消委托"),
        ZL_FBFY_FBCZFY_JJ("003001002001", "发布出租房源"),
        ZL_FBFY_QXFB_JJ("003001002004", "取消发布"),
        ZL_HTQY_XCQY_JJ("003001003001", "现场签约"),
        MM_WTCS_JSWT_JJ("003002001001", "接受委托"),
        MM_WTCS_QXWT_JJ("003002001002", "取消委托"),
        MM_FBFY_FBCSFY_JJ("003002002001", "发布出售房源"),
        MM_FBFY_QXFB_JJ("003002002002", "取消发布"),
        MM_HTQY_XCQY_JJ("003002003001", "现场签约");

        private String code;
        private String value;

        LimitAccessCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public static String getValueByCode(String code) {
            for (LimitAccessCode s : LimitAccessCode.values()) {
                if (code.equals(s.getCode())) {
                    return s.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Codes "0" to "9" in declaration order.
     */
    enum ModuleType {
        Index("0"),
        NewHouse("1"),
        SecondHouse("2"),
        RentingHouse("3"),
        Intermediary("4"),
        Developer("5"),
        InfoOpen("6"),
        MyHousingRes("7"),
        MyEntrust("8"),
        MapFindingHouse("9");
        private String type;

        ModuleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Unlike the label lookups above, this returns the constant itself. For example, "3" gives
         * RentingHouse, while "10" or "03" gives null.
         */
        public static ModuleType getModuleByType(String type) {
            for (ModuleType s : ModuleType.values()) {
                if (type.equals(s.getType())) {
                    return s;
                }
            }
            return null;
        }
    }

    enum ChildModuleType {
        SecondHouse_PersonalHousingRes,
        SecondHouse_IntermediaryHousingRes,
        RentingHouse_WholeRent,
        RentingHouse_Sublease,
        NewHouse_OnSale
    }

    enum LayoutUI {
        OldUI("101"),
        NewUI("102"),
        New2UI("103");
        private String code;

        LayoutUI(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Matches the three UI codes "101" to "103" and returns the constant; any other string
         * returns null.
         */
        public static LayoutUI getModuleByType(String code) {
            for (LayoutUI s : LayoutUI.values()) {
                if (code.equals(s.getCode())) {
                    return s;
                }
            }
            return null;
        }
    }

}
