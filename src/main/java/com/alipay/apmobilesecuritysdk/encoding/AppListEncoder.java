/*
 * Turns a comma-separated list of app codes into a bitmap that marks which codes appear as keys in
 * a map of installed apps. It returns the type, a colon, then the Base64 of the bitmap. An empty
 * type gives an empty string, while empty codes or an empty map give just the type and colon.
 */
package com.alipay.apmobilesecuritysdk.encoding;

import com.alipay.security.mobile.module.commonutils.crypto.Base64Util;

import java.util.Map;
import java.util.Set;

/**
 * 压缩applist，输出形如 type:base64编码的安装位图
 */
public final class AppListEncoder {
	public static String encodeAppList(Map installAppNames, String appCodes, String type) {
		if (type == null || type.length() <= 0)
			return "";

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(type + ":");

		if (appCodes == null || appCodes.length() <= 0)
			return stringBuilder.toString();

		String[] appCodeArray = appCodes.split(",");
		if (appCodeArray == null || appCodeArray.length <= 0)
			return stringBuilder.toString();

		if (installAppNames == null || installAppNames.size() <= 0)
			return stringBuilder.toString();

		Set installedAppNameSet = installAppNames.keySet();
		if (installedAppNameSet == null || installedAppNameSet.size() <= 0)//没有app,返回type
			return stringBuilder.toString();

		try {
			// One bit per code, plus a spare byte: 10 codes need 10/8+1 = 2 bytes, and 8 codes
			// also get 2 bytes, with the second one left zero.
			byte[] bitBuffer = new byte[appCodeArray.length / 8 + 1];

			for (int i = 0; i < bitBuffer.length; i++) {
				bitBuffer[i] = 0; //初始化每位都为0，0为未安装
			}

			int wrapped = 0;
			for (int i = 0, len = appCodeArray.length; i < len; i++) {
				String appCode = appCodeArray[i];
				byte tempBitHolder = bitBuffer[wrapped / 8];
				if (installedAppNameSet.contains(appCode)) {//如果app被安装，设置标识位为1
					// The first code takes the highest bit, since wrapped always equals i. For
					// example, the code at index 10 lands in byte 10/8 = 1 with mask 128 >> 2 =
					// 0x20.
					tempBitHolder |= (byte) (128 >> (wrapped % 8)); //高位最先，每8个app占一个字节
				}

				bitBuffer[wrapped / 8] = (byte) (tempBitHolder & 0xFF);
				wrapped++;
			}

			stringBuilder.append(Base64Util.encode(bitBuffer));
		} catch (Throwable t) {
		}

		// If anything above throws, the result is only the type and colon.
		return stringBuilder.toString();
	}
}
