package com.valrovan.sdk.common.core.base.eventbus;

/** Hands published events to the subscribers' @Subscribe methods. */
public interface EventBus {

    void publish(Object event);

    void subscribe(Object subscriber);

    void unsubscribe(Object subscriber);
}
