/*
 * Process-wide registry that holds Dismissable listeners only through weak references and passes
 * an enabled flag to those still alive. register and notifyListeners each prune first, so
 * collected listeners do not pile up; registering one listener twice keeps both entries and it is
 * notified twice.
 */
package com.miui.zeus.mimo.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单例类，保存 Dismissable 弱引用列表
 * 当 enabled 状态变化时，通知列表中存活的监听者
 */
public final class WeakListenerRegistry {

    // 禁止外部实例化
    private WeakListenerRegistry() {}

    /**
     * 静态内部类，保证线程安全的延迟初始化
     */
    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is initialized on the first getInstance call; class
         * initialization makes this one-time without a lock.
         */
        private static final WeakListenerRegistry INSTANCE = new WeakListenerRegistry();

        private InstanceHolder() {}

        public static WeakListenerRegistry getInstance() {
            return INSTANCE;
        }
    }

    public static WeakListenerRegistry getInstance() {
        return InstanceHolder.getInstance();
    }

    private final List<WeakReference<Dismissable>> listeners = new ArrayList<>();

    /**
     * 清理已经失效的弱引用
     */
    private void pruneCleared() {
        List<WeakReference<Dismissable>> toRemove = new ArrayList<>();
        // 同时移除列表中的 null 元素
        toRemove.add(null);

        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<Dismissable> ref = listeners.get(i);
            Dismissable listener = (ref != null) ? ref.get() : null;
            if (listener == null) {
                toRemove.add(ref);
            }
        }
        // WeakReference keeps identity equals, so only the gathered references and null slots are
        // removed.
        listeners.removeAll(toRemove);
    }

    /**
     * 注册一个 Dismissable 监听者
     */
    public void register(Dismissable listener) {
        pruneCleared();
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * 通知所有存活的监听者 enabled 状态变化
     */
    public void notifyListeners(boolean enabled) {
        pruneCleared();
        // Size is re-read each pass; the null check covers referents collected since pruning.
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<Dismissable> ref = listeners.get(i);
            Dismissable listener = (ref != null) ? ref.get() : null;
            if (listener != null) {
                listener.onStateChanged(enabled);
            }
        }
    }
}
