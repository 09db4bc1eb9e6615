// Stand-in for the AliPlayer SDK's InfoCode, with the two codes the app checks; not the real SDK.
package com.aliyun.player.bean;

public enum InfoCode {
    /** Circle play went back to the start. */
    LoopingStart,
    /** Autoplay started playback after prepare. */
    AutoPlayStart
}
