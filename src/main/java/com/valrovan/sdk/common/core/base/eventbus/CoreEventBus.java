/*
 * Finds each subscriber's annotated one-parameter methods once, at subscribe time. On publish it
 * walks every subscriber and calls each method whose parameter type accepts the event. A MAIN
 * method is posted to the main looper when the event is published from another thread; any other
 * method is called inline on the publishing thread. The map is concurrent, so subscribe and
 * unsubscribe may run while publish iterates.
 */
package com.valrovan.sdk.common.core.base.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An EventBus that calls each subscriber's @Subscribe methods whose parameter type takes the
 * published event, on the thread its ThreadMode names.
 */
public class CoreEventBus implements EventBus {

    private static final String TAG = "CoreEventBus";

    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void subscribe(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getDeclaredMethods sees only the subscriber's own class, so annotated methods inherited
        // from a superclass are not found.
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            // An annotated method with any other parameter count is skipped without a message.
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                // Lets private subscriber methods be invoked.
                method.setAccessible(true);
                methods.add(method);
            }
        }
        // Subscribing the same object again keeps its first list, so each method still gets an
        // event once.
        subscribers.putIfAbsent(subscriber, methods);
    }

    @Override
    public void unsubscribe(Object subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void publish(Object event) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (Method method : entry.getValue()) {
                // Matches subclasses too: a method taking Object gets every event, while a null
                // event matches none.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Object subscriber = entry.getKey();
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN
                        && Looper.myLooper() != Looper.getMainLooper()) {
                    // Skipped if the subscriber leaves before the main looper runs it.
                    mainHandler.post(() -> {
                        if (subscribers.containsKey(subscriber)) {
                            deliver(subscriber, method, event);
                        }
                    });
                } else {
                    deliver(subscriber, method, event);
                }
            }
        }
    }

    private void deliver(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (ReflectiveOperationException e) {
            // A failure, including an exception thrown inside the subscriber, is only logged, and
            // the other methods still receive the event.
            Log.e(TAG, "delivering " + event + " to " + method + " failed", e);
        }
    }
}
