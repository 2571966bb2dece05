/*
 * Keeps AnimatedGifDrawable objects behind soft references keyed by resource id and size. The
 * collector can reclaim them under memory pressure, while repeated requests reuse drawables still
 * alive. Collected references arrive on the queue q, and cleanCache drains it and drops their map
 * entries before each insert. getInstance returns one shared object; stopGif and hmFrame are
 * public state that other code may read or write.
 */
package com.privovel.app.util;

import android.content.Context;

import com.privovel.app.view.giftext.AnimatedGifDrawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;

//AnimatedGifDrawable 的软引用缓存
public class GifCache {

    private static GifCache cache = null;
    public static boolean stopGif = false;//标识是否停止所有gif动画，外部可强制设为停止
    /**
     * Public map of integers that clearCache empties; nothing else in this class reads or writes
     * it.
     */
    public HashMap<Integer, Integer> hmFrame = new HashMap<Integer, Integer>(); 

    /**
     * Soft reference that remembers its map key, so when the collector queues it the matching
     * entry can be removed from hashRefs.
     */
    private class MySoftRef extends SoftReference<AnimatedGifDrawable> {
        private String _key = "";

        public MySoftRef(AnimatedGifDrawable bmp, ReferenceQueue<AnimatedGifDrawable> q, String key) {
            super(bmp, q);
            _key = key;
        }
    }

    private Hashtable<String, MySoftRef> hashRefs;

    private ReferenceQueue<AnimatedGifDrawable> q;

    public static GifCache getInstance() {
        if (cache == null) {
            cache = new GifCache();
        }
        return cache;
    }

    private GifCache() {
        hashRefs = new Hashtable<String, MySoftRef>();
        q = new ReferenceQueue<AnimatedGifDrawable>();
    }


    private void addCacheGifDrawable(AnimatedGifDrawable bmp, Integer key, int size) {
        cleanCache();// 清除垃圾引用
        String keyReal =  key + "_" + size;
        MySoftRef ref = new MySoftRef(bmp, q, keyReal);
        hashRefs.put(keyReal, ref);
    }

    @SuppressWarnings("rawtypes")
    private void cleanCache() {
        MySoftRef ref = null;
        // poll does not block, so the loop ends as soon as the queue is empty.
        while ((ref = (MySoftRef) q.poll()) != null) {
            hashRefs.remove(ref._key);
        }
    }

    /**
     * Drops all entries and frame data, then asks the runtime for a collection and finalization;
     * both calls are only requests.
     */
    public void clearCache() {
        cleanCache();
        hashRefs.clear();
        hmFrame.clear();
        System.gc();
        System.runFinalization();
    }
  
    public  AnimatedGifDrawable getGifDrawable(int key,Context context){
    	return getGifDrawable(key,context,0);
    }

    /**
     * A size of 0 comes from the two-argument overload, and key 5 with size 0 gives "5_0". If the
     * entry exists but its drawable was collected, get() returns null, so a new drawable is built
     * and replaces the entry.
     */
    public AnimatedGifDrawable getGifDrawable(int key,Context context,int size) {
        AnimatedGifDrawable bmp = null;
        String keyReal =  key + "_" + size;
        if (hashRefs.containsKey(keyReal)) {
            MySoftRef ref = hashRefs.get(keyReal);
            bmp = ref.get();
        }
        if (bmp == null) {
        	bmp = new AnimatedGifDrawable(size,context,key);
            addCacheGifDrawable(bmp,key,size);
        }
        return bmp;
    }

}
