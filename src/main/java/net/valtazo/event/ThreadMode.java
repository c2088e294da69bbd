package net.valtazo.event;

/** Registration option. */
public enum ThreadMode {
    /** 和事件发送事件同一个线程*/
    PostThread,

    /** Event will be received in main thread—for UI or Android changes. */
    MainThread, //主线程，在此处更新UI

    /** Event will be received in a background thread. */
    BackgroundThread, //后台线程

    /** Event will be received in an async thread. */
    Async
}
