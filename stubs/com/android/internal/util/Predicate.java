// Stand-in for the platform's hidden interface com.android.internal.util.Predicate: Fresco 1.3.0
// refers to it, and the SDK 35 android-all jar no longer has it.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
