// Stand-in for the AliPlayer SDK's InfoBean, which the app's info listeners read (getCode);
// not the real SDK.
package com.aliyun.player.bean;

public class InfoBean {

    private final InfoCode code;

    public InfoBean(InfoCode code) {
        this.code = code;
    }

    public InfoCode getCode() {
        return code;
    }
}
