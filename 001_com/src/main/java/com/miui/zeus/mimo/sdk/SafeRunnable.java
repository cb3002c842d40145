/*
 * Base for background tasks: run() calls the subclass's execute() and catches any Throwable,
 * logging it with the tag and task name, so a failing task never throws into the thread that runs
 * it.
 */
package com.miui.zeus.mimo.sdk;

public abstract class SafeRunnable implements Runnable {

    private String tag;
    private String taskName;
    private boolean reportErrors;

    public SafeRunnable(String tag, String name){
        this(tag, name, false);
    }
    public SafeRunnable(String tag, String name, boolean reportErrors) {
        this.tag = StringUtils.nullToEmpty(tag);
        this.taskName = StringUtils.nullToEmpty(name);
        this.reportErrors = reportErrors;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable throwable) {
            String msg = String.format("Zeus-ThrowableCaughtRunnable message: %s", taskName);
            Logger.e(tag, msg, throwable);
        }
    }

    protected abstract void execute() throws Exception;
}
