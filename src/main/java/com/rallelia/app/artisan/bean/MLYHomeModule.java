package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class MLYHomeModule implements Serializable{

    public int is_service;//		是否可评论，1可，0不可
	/**
	 * state and its param are created eagerly, so state.param is non-null on a new instance.
	 */
	public State state = new State();//		美甲师状态
	public String tips;//		首页倒计时下面的文案
	public String msg;//		二维码上的文案

    /**
     * Non-static inner classes, so serializing one also serializes the enclosing instance.
     */
    public class State implements Serializable {
        public int style;//		状态码,0-未知异常，1-确认支付，2-付款成功，3-美甲中,4-待评价,
		// 5-已评价，6-已退款，7-订单关闭，8-等待资源，9-申请退款
        public String tips;//		状态
        public Param param = new Param();//		参数
    }

    public class Param implements Serializable{
        public String order_id;//		订单ID, 支付页需要传此参数
		public int sec;//		距离做指甲时间, 支付页需要传此参数 单位秒
	}
}
