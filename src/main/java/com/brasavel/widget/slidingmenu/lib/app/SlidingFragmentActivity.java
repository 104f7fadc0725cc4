package com.brasavel.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of screens with a sliding menu. No screen attaches a menu, so this is a plain
 * FragmentActivity whose onCreate is public, as its subclass calls it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
