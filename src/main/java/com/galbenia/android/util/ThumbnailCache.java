package com.galbenia.android.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Process-wide drawable cache that is emptied completely once its estimated size reaches the
 * limit.
 */
public class ThumbnailCache {
    
    
    private static final int KB = 1024;
    
    /**
     * 2 * 1000 * 1024 = 2,048,000 bytes.
     */
    private static final int MAX_SIZE = 2 * 1000 * KB;
    
    private static HashMap<String, Drawable> thumbnailMap = new HashMap<String, Drawable>();
    
    private static int size = 0;
    
    public static void put(String key, Drawable value) {
        
        // estimated bytes: 4 per pixel; a replaced entry's bytes are taken off first
        Drawable old = thumbnailMap.get(key);
        if( old != null) {
            size -= old.getIntrinsicHeight() * old.getIntrinsicWidth() * 4;
        }
        size += value.getIntrinsicHeight() * value.getIntrinsicWidth() * 4;
        
        // A 100x100 drawable adds 40,000. On reaching the limit, every entry is dropped and the
        // new value is stored alone, with only its size counted.
        if( size >= MAX_SIZE) {
            ThumbnailCache.clear();
            size = value.getIntrinsicHeight() * value.getIntrinsicWidth() * 4;
        }
        
        thumbnailMap.put(key, value);
    }
    
    public static void clear() {
        
        Drawable temp;
        for( String key : thumbnailMap.keySet()) {
            temp = thumbnailMap.get(key);
            // Detaches each drawable's callback so cleared drawables stop referring to their
            // views.
            temp.setCallback(null);
        }
        
        thumbnailMap.clear();
    }
    
    public static Drawable get(String key) {
        return thumbnailMap.get(key);
    }
}
