/*
 * Process-wide singleton that holds reward-video interaction listeners and a small bitmap cache,
 * both keyed by a string id. Listeners live in a map. Bitmaps live in a list that is searched
 * linearly and trimmed by dropping its oldest half. removeListener clears both the listener and
 * any bitmap under the same key.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoCache {

    private static volatile RewardVideoCache instance;

    private List<BitmapEntry> bitmaps;
    private Map<String, RewardVideoAd.RewardVideoInteractionListener> listeners;

    private RewardVideoCache() {
        bitmaps = new ArrayList<BitmapEntry>();
        listeners = new HashMap<String, RewardVideoAd.RewardVideoInteractionListener>();
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once it is assigned.
     */
    public static RewardVideoCache getInstance() {
        if (instance == null) {
            synchronized (RewardVideoCache.class) {
                if (instance == null) {
                    instance = new RewardVideoCache();
                }
            }
        }
        return instance;
    }

    /**
     * A linear scan that returns the first index whose key equals the argument, where two nulls
     * also count as equal, or -1 when none does.
     */
    private int indexOfBitmap(String localPath) {

        for (int i = 0; i < bitmaps.size(); i++) {
            BitmapEntry item = bitmaps.get(i);
            if (item != null && TextUtils.equals(item.key, localPath)) {
                return i;
            }
        }
        return -1;
    }

    private void removeBitmap(String localPath) {

        int index = indexOfBitmap(localPath);
        if (index >= 0) {
            bitmaps.remove(index);
        }
    }

    public void putListener(String ritId, RewardVideoAd.RewardVideoInteractionListener listener) {
        listeners.put(ritId, listener);
    }

    public RewardVideoAd.RewardVideoInteractionListener getListener(String ritId) {
        return listeners.get(ritId);
    }

    public void removeListener(String ritId) {
        listeners.remove(ritId);
        removeBitmap(ritId);
    }

    public void cacheBitmap(String key, Bitmap bitmap) {

        // Removing first keeps one entry per key and moves a re-cached key to the newest end.
        removeBitmap(key);

        bitmaps.add(new BitmapEntry(key, bitmap));

        // Once the list reaches 20 entries the oldest 10 are dropped; the 20th add keeps entries
        // 10 to 19, leaving 10.
        if (bitmaps.size() >= 20) {
            bitmaps = new ArrayList<BitmapEntry>(bitmaps.subList(10, bitmaps.size()));
        }
    }

    /**
     * Returns null when the key is absent; a stored entry may also hold a null bitmap.
     */
    public Bitmap getBitmap(String ritId) {
        int index = indexOfBitmap(ritId);
        if (index < 0) {
            return null;
        }
        return bitmaps.get(index).bitmap;
    }

    public class BitmapEntry {
        public String key;
        public Bitmap bitmap;

        public BitmapEntry(String localPath, Bitmap bmp) {
            this.key = localPath;
            this.bitmap = bmp;
        }
    }

}
