/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.EventBus (Cloudant sync isn't served):
 * publish and subscribe. register() takes an object whose public @Subscribe methods with one
 * argument are then called, synchronously on the posting thread, with each posted event that
 * is of that argument's type.
 */
package com.cloudant.sync.event;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.e("EventBus", "Subscriber " + method + " failed on " + event, e);
                    }
                }
            }
        }
    }
}
