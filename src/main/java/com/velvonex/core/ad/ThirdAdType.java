/*
 * Lists the supported ad platforms, each with a log name and the fully qualified adapter class
 * that JhAdManager tries to load; declaration order sets the lookup priority.
 */
package com.velvonex.core.ad;

public enum ThirdAdType {

    HUAWEIAD("huaweiAd", "com.velvonex.huawei.HuaWeiAd"),

    OPPOAD("oppoAd", "com.velvonex.oppo.OppoAd"),

    XIAOMIAD("xiaomi", "com.velvonex.xiaomi.XiaomiAd"),

    JIUYOUAD("jiuyouAd", "com.velvonex.jiuyou.JiuyouAd"),

    VIVOAD("vivoAd", "com.velvonex.vivo.VivoAd"),

    YSDKAD("ysdkAd", "com.velvonex.ysdk.YsdkAd"),

    TOPONAD("toponAd", "com.velvonex.topon.ToponAd"),

    BYTEDANCEAD("bytedancead", "com.velvonex.bytedance.BytedanceAd");


    private String name;

    /**
     * Must match the adapter's real class name exactly, or Class.forName fails and the platform is
     * skipped.
     */
    private String className;

    ThirdAdType(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

}
