/*
 * Normalizes text for speech and hands it to one shared PlayerHelper, whose player thread starts
 * when the class loads.
 */
package com.velribex.voice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SoundUtils {
	
	public static String dir = "catering/";
	private static PlayerHelper player = new PlayerHelper();
	private static Map<String, String> map = new HashMap<String, String>();
	
	static {
		
		//替换一些特殊的词
		map.put( "号", "浩");
		
		map.put( "x1", "1份");
		map.put( "x2", "2份");
		map.put( "x3", "3份");
		map.put( "x4", "4份");
		map.put( "x5", "5份");
		map.put( "x6", "6份");
		map.put( "x7", "7份");
		map.put( "x8", "8份");
		map.put( "x9", "9份");
		
		map.put( "\n", "");
		
		// 初始化播放器
		player.start();
	}
	
	public static void play(final Context context, String argText) {
		String text = replace(argText);
		player.play(text);
	}
	
	public static void setPlayEnabled(boolean playEnabled) {
		player.setPlayEnabled(playEnabled);
	}

	/**
	 * 进行替换
	 * 
	 * @param name
	 */
	public static String replace(String name) {
		// Spaces are removed and letters lower-cased before the map replacements, so " A号 x2 "
		// becomes "a浩2份".
		name = name.replace(" ", "").toLowerCase().trim();
		for ( String key : map.keySet() ) {
			name = name.replace(key, map.get(key));
		}
		return name;
	}
}
