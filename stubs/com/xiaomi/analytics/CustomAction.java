/*
 * Stand-in for the analytics library's CustomAction (the library is not to be had here): an action
 * with free params only.
 */
package com.xiaomi.analytics;

public class CustomAction extends Action {
}
