// Stand-in for the Baidu statistics SDK (a vendor's analytics service; none here): when logs are sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
