/*
 * Declares a pager widget contract that takes a PagerAdapter, offers startScorll and endScorll,
 * and updates an indicator from an int.
 */
package com.dornenex.hetai_bleapi.wigdet.slip;

import android.support.v4.view.PagerAdapter;

public interface AutoInterface {

    void setAdapter(PagerAdapter adapter);
    void startScorll();
    void endScorll();
    void updateIndicatorView(int cur);
}
