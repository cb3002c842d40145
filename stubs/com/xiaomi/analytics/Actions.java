/*
 * Stand-in for the analytics library's Actions factory (the library is not to be had here).
 */
package com.xiaomi.analytics;

public final class Actions {

    private Actions() {
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }

    public static AdAction newAdAction(String action) {
        return new AdAction(action);
    }

    /**
     * The uuid (the ad slot) is sent as the param "_uuid_".
     */
    public static AdAction newAdAction(String uuid, String action) {
        AdAction adAction = new AdAction(action);
        adAction.addParam("_uuid_", uuid);
        return adAction;
    }

    public static EventAction newEventAction(String event) {
        return new EventAction(event);
    }
}
