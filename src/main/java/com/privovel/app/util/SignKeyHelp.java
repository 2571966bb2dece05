/*
 * Builds a signed query string: the parameters plus user number and timestamp, followed by sign,
 * an MD5 of the filtered, lowercased and sorted parameters with the key added.
 */
package com.privovel.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 服务器签名生成算法
 */
public class SignKeyHelp {

	/**
	 * Adds entries to the caller's list; null starts an empty one. E.g. [a=1, b=] returns
	 * a=1&b=&signun=U&signtime=T&sign= and the MD5 of a=1&signkey=k&signtime=t&signun=u. Here the
	 * empty b= is left out of the hash, as are callback, _ and sign entries.
	 */
	public static String createSign(List<String> params, String key) {
		if (params == null) {
			params = new ArrayList<String>();
		}
		params.add("signun=" +AccountUtil.getUser().getNumber()); // 用户
		params.add("signtime=" + System.currentTimeMillis()); // 时间戳
		StringBuffer stringBuffer = new StringBuffer(join(params).toString()); //最前面拼接时间戳、用户等 xxxx&signtime=5456&sign=xxxxxxxxxx
		
		// The key is added after the visible query was copied, so it enters only the hashed text,
		// never the returned string.
		params.add("signkey=" + key); // 秘钥
		List<String> newp = new ArrayList<String>();
		Iterator<String> iterator = params.iterator();
		while (iterator.hasNext()) {
			String kv = iterator.next();
			String k1 = kv.split("=")[0];
			if(!(kv.startsWith("callback=")||kv.startsWith("_=")||kv.startsWith("sign=")||kv.equals(k1 + "="))){
				newp.add(kv.toLowerCase());
			}
		}
		Collections.sort(newp); // sort
		StringBuffer bf = join(newp);
		String sign = MD5Util.getMD5Str(bf.toString().toLowerCase());
		
		return stringBuffer.append("&sign=").append(sign).toString();
	}

	private static StringBuffer join(List<String> params) {
		StringBuffer bf = new StringBuffer();
		Iterator<String> iterator = params.iterator();
		while (iterator.hasNext()) {
			String kv = iterator.next();
			bf.append(kv);
			if (iterator.hasNext()) {
				bf.append("&");
			}
		}
		return bf;
	}

}
