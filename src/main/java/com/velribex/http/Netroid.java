package com.velribex.http;

import android.content.Context;

import com.duowan.mobile.netroid.RequestQueue;

/**
 * Builds the request queue the camera and smart-home screens send their HTTP calls through.
 */
public class Netroid {

	public static RequestQueue newDefaultRequestQueue(Context context) {
		return new RequestQueue();
	}
}
