/*
 * Lists ad lifecycle events with the numeric codes they are reported under, grouped by range: 1 to
 * 6 for general ad actions, 73 on its own, the 100s for video playback, the 200s for app download
 * and install, the 300s for app launch, and 400 for the reward event.
 */
package com.miui.zeus.mimo.sdk.utils.analytics;

public enum AdEvent {
    /** 未知事件 */
    UNKNOWN(-1),

    /** 广告曝光事件 */
    VIEW(1),

    /** 广告点击事件 */
    CLICK(2),

    /** 广告关闭 */
    CLOSE(3),

    IMPRESS(4),

    OTHER(5),

    /** 广告视频被跳过 */
    SKIP(6),

    TYPE_DOWNLOAD_SOURCE_MIMO_SDK_NATIVE(73),

    // 视频相关

    /** 视图创建 */
    VIDEO_CREATE_VIEW(100),

    /** 视频开始播放 */
    VIDEO_START(101),

    /** 视频播放到1/4时上报 */
    VIDEO_Q1(102),

    /** 视频播放到1/2时上报 */
    VIDEO_Q2(103),

    /** 视频播放到3/4时上报 */
    VIDEO_Q3(104),

    /** 视频播放完毕 */
    VIDEO_FINISH(105),

    /** 视频有效展现 */
    VIDEO_SHOW_TIME(106),

    /** 视频播放失败 */
    VIDEO_FAIL(107),

    /** 视频播放计时 */
    VIDEO_TIMER(108),

    /** 视频播放暂停 */
    VIDEO_PAUSE(109),
    VIDEO_SWITCH_FULL_SCREEN(110),
    /** 图片或视频封面开始播放 */
    PIC_START(111),

    /** 图片或视频封面播放完毕 */
    PIC_FINISH(112),

    /** 视频播放恢复 */
    VIDEO_RESUME(113),

    // 应用下载相关

    /** 应用下载完成 */
    APP_DOWNLOAD_SUCCESS(200),

    /** 应用下载失败 */
    APP_DOWNLOAD_FAIL(201),

    /** 开始应用下载 */
    APP_START_DOWNLOAD(202),

    /** 应用下载取消 */
    APP_DOWNLOAD_CANCEL(203),

    /** 应用安装开始 */
    APP_INSTALL_START(204),

    /** 应用安装成功 */
    APP_INSTALL_SUCCESS(205),

    /** 应用安装失败 */
    APP_INSTALL_FAIL(206),

    /** 应用下载开始 */
    APP_DOWNLOAD_START(207),

    // 应用启动相关

    /** 应用开始拉起（开始启动应用），packageName */
    APP_LAUNCH_START_PACKAGENAME(300),

    /** 应用拉起成功，packageName */
    APP_LAUNCH_SUCCESS_PACKAGENAME(301),

    /** 应用拉起失败，packageName */
    APP_LAUNCH_FAIL_PACKAGENAME(302),

    /** 应用开始拉起（开始启动应用），deeplink */
    APP_LAUNCH_START_DEEPLINK(303),

    /** 应用拉起成功，deeplink */
    APP_LAUNCH_SUCCESS_DEEPLINK(304),

    /** 应用拉起失败，deeplink */
    APP_LAUNCH_FAIL_DEEPLINK(305),

    /**
     * The H5 launch codes take 306 to 308, directly after the deeplink launch codes.
     */
    APP_H5_LAUNCH_START(306),
    APP_H5_LAUNCH_SUCCESS(307),
    APP_H5_LAUNCH_FAIL(308),

    REWARD_SUCCESS(400),

    ;

    /**
     * Set only in the constructor. valueOf depends on each code being unique, since it returns the
     * first constant whose code matches.
     */
    private int mValue;

    AdEvent(int value){
        mValue = value;
    }

    /** 按数值查找事件，找不到时返回 UNKNOWN */
    public static AdEvent valueOf(int value) {
        for (AdEvent event : values()) {
            if (value == event.mValue) {
                return event;
            }
        }
        return UNKNOWN;
    }

    public int value(){
        return mValue;
    }
}
