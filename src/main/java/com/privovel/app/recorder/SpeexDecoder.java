package com.privovel.app.recorder;

/**
 * 语音播放回调（播放由 SpeexPlayer 完成）
 */
public class SpeexDecoder {

	public interface IonPlay {
		/** 播放结束 */
		void OnFinish(String callback);

		/** 已播放的毫秒数 */
		void OnPlayTime(long current_time);
	}
}
