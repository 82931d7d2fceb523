package com.ralrorix.ad;

import android.content.Context;

/**
 * 广告推送服务
 * <p/>
 * 应用集成后直接调用{@link #receivePushMessage(Context context, boolean isDebug)}方法即可。
 * <p/>如需停止接收推送消息可以调用{@link #stopPushMessage(Context)}方法
 */
public class PushAdsManager {
    /**
     * 开发者ID，默认为NULL。
     */
    static String cooId = null;

    //静态实例
    private static PushAdsManager manager;

    /**
     * 私有构造函数
     */
    private PushAdsManager() {
    }

    /**
     * 获取单例
     *
     * @return 返回{@link PushAdsManager}实例
     */
    public static PushAdsManager getInstance() {
        if (manager == null) {
            manager = new PushAdsManager();
        }
        return manager;
    }


    /**
     * 设置开发者ID信息
     *
     * @param cooId 开发者ID
     * @param ctx   调用者上下文环境
     */
    public void setCooId(Context ctx, String cooId) {
        PushConfig.setCooId(ctx, cooId);
    }


    /**
     * 接收推送广告信息。
     *
     * @param ctx     调用者上下文环境
     * @param isDebug true时传入1，false时传入0
     */
    public void receivePushMessage(Context ctx, boolean isDebug) {
        MainService.startPush(ctx, isDebug ? 1 : 0);
    }

    /**
     * 停止接收广告信息
     *
     * @param ctx 调用者上下文环境
     */
    public void stopPushMessage(Context ctx) {
        MainService.stopPush(ctx);
    }
}
