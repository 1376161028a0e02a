package com.valrovan.sdk.common.core.base.eventbus;

/** Where a @Subscribe method is called. */
public enum ThreadMode {
    /** On the thread that publishes the event. */
    POSTING,
    /** On the main thread: at once when published there, else posted to the main looper. */
    MAIN
}
