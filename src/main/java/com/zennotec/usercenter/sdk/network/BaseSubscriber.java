/*
 * RxJava base subscriber whose onCompleted does nothing, leaving onNext and onError to subclasses.
 */
package com.zennotec.usercenter.sdk.network;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
	@Override
	public void onCompleted() {


	}

}
