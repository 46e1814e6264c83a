/*
 * Formats an API call as "[api]method(..)" followed by one tab-indented "key = value" line per
 * parameter, and prints it to standard error.
 */
package com.jalnoren.util;

import java.util.Map;

/**
 * API 打印出来的Log接口
 *
 */
public class LogUtil {
	public static void printLog(String api, String method, Map<String, String> params)
	{
		System.err.println(buildLogMessage(api, method, params));
	}
	
	
	public static String buildLogMessage(String api, String method, Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(api).append("]");
		
		sb.append(method).append("(..)");
		
		// params must be non-null; an empty map yields only the header line with no trailing
		// newline.
		if(!params.isEmpty())
		{
			sb.append("\n");
			for (String key : params.keySet()) {
				String value = params.get(key);
				sb.append("\t").append(key).append(" = ").append(value).append("\n");
			}
		}
		
		return sb.toString();
	}
}
