/*
 * Captures microphone audio as 16-bit PCM at 8000 Hz and streams raw buffers to a listener on a
 * background thread. StartRecord builds a fresh AudioRecord, starts it, sets isRecording and
 * launches RecordThread, which reads one minimum-size buffer per pass and hands it to the
 * AudioRecordResult callback. StopRecord clears the flag, waits for that thread to finish, then
 * stops and releases the recorder. releaseRecord stops and releases without waiting for the
 * thread.
 */
package com.velribex.voice;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class CustomAudioRecorder {
	private static int frequency = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_IN_DEFAULT;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	
	public interface AudioRecordResult {
		public void AudioRecordData(byte[] data, int readsize);
	}
	
	private AudioRecordResult audioResult = null;
	/**
	 * Volatile so that RecordThread's loop sees the change made by StopRecord or releaseRecord and
	 * exits.
	 */
	private volatile boolean isRecording = false;// 录音线程控制标记
	private int bufSize = 0;// 录音字节数
	private AudioRecord audioRecord = null;
	private Thread recordingThread = null;

	
	public CustomAudioRecorder(AudioRecordResult resultListener) {
		audioResult = resultListener;
	}
	
	public void createAudioRecord()
	{
		// 获得缓冲区字节大小
		bufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, EncodingBitRate);
		// 创建AudioRecord对象
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				AudioFormat.CHANNEL_IN_DEFAULT, EncodingBitRate,
				bufSize);
	}
	
	public void StartRecord()
	{
		createAudioRecord();
		if (audioRecord!=null)
		{
			audioRecord.startRecording();
			isRecording = true;
			recordingThread = new Thread(new RecordThread());
			recordingThread.start();
		}
	}

	@SuppressLint("NewApi")
	public void StopRecord()
	{
		isRecording = false;
		// The join is skipped when called from the recording thread itself, which would otherwise
		// wait on itself. Joining first lets the last read finish before stop and release.
		if (recordingThread != null && recordingThread != Thread.currentThread()) {
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (audioRecord != null) {
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();//释放资源
            audioRecord = null;
            recordingThread = null;
		}
	}
	
	@SuppressLint("NewApi")
	public void releaseRecord()//释放设备
	{
		Log.d("tag", "releaseRecord");
		isRecording = false;
		try{
			if(audioRecord != null){
				audioRecord.stop();
				audioRecord.release();//释放资源
				audioRecord = null;
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**录音线程*/
	@SuppressLint("NewApi")
	class RecordThread implements Runnable {
		public void run() {
			Log.i("info", "-----------startRecording-------------" + "bufSize = "+ bufSize);
			// One array is reused for every read, so the listener's data is overwritten by the
			// next read; readsize tells how many bytes are valid.
			byte[] audiodata = new byte[bufSize];// 音频缓冲区
			while (isRecording) {
				int readsize = 0;
				readsize = audioRecord.read(audiodata, 0, bufSize);
				if(AudioRecord.ERROR_INVALID_OPERATION != readsize)
				{
					audioResult.AudioRecordData(audiodata, readsize);
					Log.i("info", "-------手机向摄像头写入音频中------");
				}
			}
		}
	}
	
    /**
     * Shifts each byte in lin from off up to off+len right by two bits in place, keeping the sign;
     * for example 64 becomes 16 and -8 becomes -2.
     */
    void calc1(byte[] lin, int off,int len) {  
        int i;  
        len+=off;  
        for (i=off; i<len; i++) { 
            lin[i] = (byte)(lin[i] >> 2);
        } 
        return ;  
    }  
}
