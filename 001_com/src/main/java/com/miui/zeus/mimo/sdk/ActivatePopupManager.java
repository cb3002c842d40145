package com.miui.zeus.mimo.sdk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The queue of activation popups waiting to be shown, oldest first, and the time of the last one
 * shown. Both are kept in preferences (the queue as Gson JSON), so they outlive the process; every
 * method is synchronized on the class.
 */
public final class ActivatePopupManager {
    private static final String TAG = "ActivatePopupManager";
    private static final String KEY_POPUPS = "popups";
    private static final String KEY_LAST_POPUP_TIME = "last_popup_time";
    private static final PrefsStore PREFS = new PrefsStore("mimo_activate_popup");
    private static final Gson GSON = new Gson();

    private static List<AdPopupInfo> sPopups;

    private ActivatePopupManager() {
    }

    private static List<AdPopupInfo> popups() {
        if (sPopups == null) {
            try {
                sPopups = GSON.fromJson(PREFS.getString(KEY_POPUPS, "[]"), new TypeToken<List<AdPopupInfo>>() {
                }.getType());
            } catch (Exception e) {
                Logger.error(TAG, "popups", e);
            }
            if (sPopups == null) {
                sPopups = new ArrayList<>();
            }
        }
        return sPopups;
    }

    private static void save() {
        PREFS.putString(KEY_POPUPS, GSON.toJson(popups()));
    }

    /**
     * Appends the popups; with replaceSameAd, a queued popup of the same ad is dropped first.
     */
    public static synchronized void addPopups(List<AdPopupInfo> added, boolean replaceSameAd) {
        for (AdPopupInfo popup : added) {
            if (replaceSameAd) {
                removeAd(popup.getAdId());
            }
            popups().add(popup);
        }
        save();
    }

    private static void removeAd(long adId) {
        for (Iterator<AdPopupInfo> it = popups().iterator(); it.hasNext(); ) {
            if (it.next().getAdId() == adId) {
                it.remove();
            }
        }
    }

    public static synchronized void clearPopups() {
        popups().clear();
        save();
    }

    public static synchronized AdPopupInfo getFirstPopup() {
        return popups().isEmpty() ? null : popups().get(0);
    }

    public static synchronized boolean isPopupEmpty() {
        return popups().isEmpty();
    }

    /**
     * Removes the queued popup of the same ad (entries read back from preferences are copies).
     */
    public static synchronized void removePopup(AdPopupInfo popup) {
        if (popup != null) {
            removeAd(popup.getAdId());
            save();
        }
    }

    public static synchronized long getLastPopupTime() {
        return Long.parseLong(PREFS.getString(KEY_LAST_POPUP_TIME, "0"));
    }

    public static synchronized void saveLastPopupTime(long time) {
        PREFS.putString(KEY_LAST_POPUP_TIME, String.valueOf(time));
    }
}
