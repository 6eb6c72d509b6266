/*
 * Builds channel-prefixed ids from an IP: generatorId(WEB_TAG, "a.b.c.d") gives "3001_a_b_c_d",
 * and a null or empty IP gives null.
 */
package com.ibm.xiaoM.utils;

public class MarkUtils {

	public static final String WEB_TAG = "3001_";
	public static final String WECHAT_TAG = "3002_";
	
	/**
	 * 根据渠道（WEB_TAG&WECHAT_TAG）和ip生成id的规则
	 */
	public static String generatorId(String type, String ip) {
		if (ip == null || ip.length() == 0) {
			return null;
		}
		ip = ip.replaceAll("\\.", "_");
		return type + ip;
	}

}
