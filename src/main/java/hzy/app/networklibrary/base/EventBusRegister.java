/*
 * Both calls check isRegistered first, so calling either one twice does no harm. A screen with no
 * @Subscribe method is never passed to EventBus.
 */
package hzy.app.networklibrary.base;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/** Registers a screen with EventBus only when its class has @Subscribe methods (EventBus throws otherwise). */
final class EventBusRegister {
    private EventBusRegister() {
    }

    static void register(Object subscriber) {
        if (hasSubscribe(subscriber.getClass()) && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static boolean hasSubscribe(Class<?> type) {
        // getDeclaredMethods sees only a class's own methods, so the loop climbs through the
        // superclasses and stops at the first class whose name starts with android., so framework
        // classes are never scanned.
        for (Class<?> c = type; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
