/*
 * Process-wide event bus. send wraps a code in a UCEvents and pushes it into a serialized
 * PublishSubject, so calls from several threads are delivered one at a time and only current
 * subscribers see each event.
 */
package com.zennotec.usercenter.sdk.rxbus;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus of the user center: posts UCEvents with the codes UCEvents names.
 */
public class UCRxBus {

    private static volatile UCRxBus rxBus;

    private final Subject<UCEvents<?>, UCEvents<?>> _bus;

    private UCRxBus() {
        _bus = new SerializedSubject<>(PublishSubject.<UCEvents<?>>create());
    }

    public static UCRxBus getInstance() {
        if (rxBus == null) synchronized (UCRxBus.class) {
            if (rxBus == null) rxBus = new UCRxBus();
        }
        return rxBus;
    }

    public void send(@UCEvents.EventCode int code) {
        UCEvents<Object> events = new UCEvents<>();
        events.code = code;
        _bus.onNext(events);
    }
}
