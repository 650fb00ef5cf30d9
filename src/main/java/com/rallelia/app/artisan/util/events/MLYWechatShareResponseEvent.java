package com.rallelia.app.artisan.util.events;

/**
 * Event of share to wechat response
 */
public class MLYWechatShareResponseEvent {

    /**
     * This defaults to success, so a sender must overwrite it to report any of the negative codes.
     */
    public int responseResult = WECHAT_SHARE_SUCCESS;
    public static final int WECHAT_SHARE_ERR_AUTH_DENIED = -3;  // 授权失败
    public static final int WECHAT_SHARE_ERR_USER_CANCEL = -2;  // 用户取消
    public static final int WECHAT_SHARE_UNKNOWN = -1;     // 未知原因
    public static final int WECHAT_SHARE_SUCCESS = 100;    // 分享成功

    public MLYWechatShareResponseEvent() {
    }

}
