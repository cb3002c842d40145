/*
 * Stand-in for the analytics library's TrackAction (the library is not to be had here): an action
 * with a category and an action name, kept as the params "_category_" and "_action_".
 */
package com.xiaomi.analytics;

public class TrackAction extends Action {

    public TrackAction setCategory(String category) {
        addParam("_category_", category);
        return this;
    }

    public TrackAction setAction(String action) {
        addParam("_action_", action);
        return this;
    }
}
