// Stand-in for the Baidu update-check SDK (a vendor's service; none here): remembers test mode.
package com.baidu.kirin;

public class StatUpdateAgent {

	public static boolean sTestMode = false;

	public static void setTestMode() {
		sTestMode = true;
	}
}
