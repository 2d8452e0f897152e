/*
 * An app-wide event bus: post pushes any object into one subject, and toObserverable gives each
 * subscriber a filtered stream of a single event type.
 */
package com.evrovex.library.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于 RxJava 的事件总线，全局单例
 */
public class RxBus {

    /**
     * volatile is needed by the double-checked locking in getInstance so another thread never sees
     * a half-built instance.
     */
    private static volatile RxBus mInstance;

    /**
     * Serialized so that posts from several threads reach subscribers one at a time. Events are not
     * kept: a subscriber only receives what is posted after it subscribes.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from making two instances.
     */
    public static RxBus getInstance() {
        if (mInstance == null) {
            synchronized (RxBus.class) {
                if (mInstance == null) {
                    mInstance = new RxBus();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送事件
     */
    public void post(Object event) {
        // With no subscriber for the type, the event is simply lost.
        mBus.onNext(event);
    }

    /**
     * 根据事件类型返回对应的 Observable，只接收该类型（及其子类）的事件
     */
    public <T> Observable<T> toObserverable(Class<T> eventType) {
        // ofType both filters and casts, e.g. a stream for NetWorkChangeEvent never sees a String.
        return mBus.ofType(eventType);
    }
}
