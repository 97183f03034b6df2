package com.ralbetec.jalnoren.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: an event posted under a tag reaches every observer of that tag.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(String tag, Object event) {
        bus.onNext(new Object[]{tag, event});
    }

    public Observable<Object> toObservable(String tag) {
        return bus.filter(pair -> tag.equals(pair[0])).map(pair -> pair[1]);
    }
}
