/*
 * Empty on purpose: neither the app's own code nor its own pages (assets/nowifi.html) call any
 * method of the android_obj object that MarketFragment and WebArticleActivity inject, so this
 * class exposes none. A public static method added here becomes callable from the page as
 * android_obj.name(...) through jsscope.util.InjectedChromeClient.
 */
package com.dornenex.hetai_bleapi.jsscope;

public final class MarketJsScope {
}
