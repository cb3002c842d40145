/*
 * Stand-in for the analytics library's EventAction (the library is not to be had here): a page
 * event, with the page kept as the param "_event_".
 */
package com.xiaomi.analytics;

public class EventAction extends Action {

    EventAction(String event) {
        addParam("_event_", event);
    }
}
