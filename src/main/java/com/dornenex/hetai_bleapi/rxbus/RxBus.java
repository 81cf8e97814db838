/*
 * Provides a process-wide event bus: senders push Events into one shared subject, and each
 * subscriber built with SubscriberBuilder receives only events whose code matches its chosen one.
 * Those events arrive on the Android main thread until a lifecycle event of its activity or
 * fragment ends the subscription. Callers chain setEvent, onNext and optionally onError, then call
 * one create variant; the builder reads its fields only at that moment. Events sent before a
 * subscription exists are not replayed to it.
 */
package com.dornenex.hetai_bleapi.rxbus;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {


    private static RxBus rxBus;

    /**
     * A PublishSubject wrapped so that concurrent onNext calls are serialized; it delivers each
     * event only to the subscribers present at that moment.
     */
    private final Subject<Events<?>, Events<?>> _bus;


    private RxBus() {
        _bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        // Double-checked lock: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (rxBus == null) synchronized (RxBus.class) {
            if (rxBus == null) rxBus = new RxBus();
        }
        return rxBus;
    }


    public static SubscriberBuilder with(LifecycleProvider<?> provider) {
        return new SubscriberBuilder(provider);
    }


    public void send(int code) {
        final Events events = new Events();
        events.code = code;
        send(events);
    }


    public void send(int event, Object content) {
        final Events events = new Events();
        events.code = event;
        events.content = content;
        send(events);
    }


    public void send(Events<?> events) {
        _bus.onNext(events);
    }


    public Observable<Events<?>> toObservable() {
        return _bus;
    }


    public static class SubscriberBuilder {

        /**
         * The code to match; it stays 0 unless setEvent is called, and no constant in Events is 0.
         */
        int event;

        private Action1<? super Events<?>> onNext;
        private Action1<Throwable> onError;

        private ActivityEvent mActivityEndEvent;
        private FragmentEvent mFragmentEndEvent;

        private LifecycleProvider<ActivityEvent> mActivityProvider;

        private LifecycleProvider<FragmentEvent> mFragmentProvider;


        /**
         * Only RxAppCompatActivity or RxFragment providers are kept; any other provider leaves
         * both fields null, so _create subscribes nothing and returns null.
         */
        public SubscriberBuilder(LifecycleProvider<?> provider) {
            if (provider instanceof RxAppCompatActivity) {
                this.mActivityProvider = (LifecycleProvider<ActivityEvent>) provider;
            } else if (provider instanceof RxFragment) {
                this.mFragmentProvider = (LifecycleProvider<FragmentEvent>) provider;
            }
        }


        /**
         * Every create method discards the returned Subscription, so a subscription ends through
         * its lifecycle binding or a terminating error; without an onError handler, errors are
         * only printed.
         */
        private Subscription _create() {
            if (mActivityProvider != null) {
                // With no end event, bindToLifecycle unsubscribes at the lifecycle event opposite
                // the one current at subscription; otherwise the subscription ends at the given
                // event.
                return RxBus.getInstance()
                        .toObservable()
                        .compose(mActivityEndEvent == null ? mActivityProvider.bindToLifecycle() : mActivityProvider.bindUntilEvent(mActivityEndEvent))
                        .filter(new Func1<Events<?>, Boolean>() {
                            @Override
                            public Boolean call(Events<?> e) {
                                return e.code == event;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNext, onError == null ? new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } : onError);
            }

            if (mFragmentProvider != null) {
                return RxBus.getInstance()
                        .toObservable()
                        .compose(mFragmentEndEvent == null ? mFragmentProvider.bindToLifecycle() : mFragmentProvider.bindUntilEvent(mFragmentEndEvent))
                        .filter(new Func1<Events<?>, Boolean>() {
                            @Override
                            public Boolean call(Events<?> e) {
                                return e.code == event;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNext, onError == null ? new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } : onError);
            }

            return null;
        }


        public void create() {
            // Sets both end events so the same call works for either provider type; only the one
            // matching the provider is used.
            mActivityEndEvent = ActivityEvent.DESTROY;
            mFragmentEndEvent = FragmentEvent.DESTROY;
            _create();
        }


        public void create(ActivityEvent endEvent) {
            // Leaves mFragmentEndEvent untouched, so with a fragment provider this behaves like
            // whichever end event was set before, or like bindToLifecycle if none was set.
            this.mActivityEndEvent = endEvent;
            _create();
        }


        public void create(FragmentEvent endEvent) {
            this.mFragmentEndEvent = endEvent;
            _create();
        }


        public void createBindLC() {
            mActivityEndEvent = null;
            mFragmentEndEvent = null;
            _create();
        }


        public SubscriberBuilder onError(Action1<Throwable> onError) {
            this.onError = onError;
            return this;
        }


        public SubscriberBuilder onNext(Action1<? super Events<?>> onNext) {
            this.onNext = onNext;
            return this;
        }


        public SubscriberBuilder setEvent(int event) {
            this.event = event;
            return this;
        }
    }
}
