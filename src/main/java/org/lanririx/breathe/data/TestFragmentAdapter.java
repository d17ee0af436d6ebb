/*
 * CirclePageIndicator subclass that only passes the context to its parent constructor.
 */
package org.lanririx.breathe.data;

import android.content.Context;

import com.viewpagerindicator.CirclePageIndicator;

class TestFragmentAdapter extends CirclePageIndicator {

    public TestFragmentAdapter(Context context) {
        super(context);
    }
}
