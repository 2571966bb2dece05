/*
 * Both values are long, so sizes beyond the int range fit.
 */
package com.privovel.app.interfaces;

/**
 * 上传进度：先告知总字节数，再报告已发送的字节数
 */
public interface IHttpPostProgressHandler {
	void setPostDataSize(long postsize);

	void postStatusReport(long newcount);
}
