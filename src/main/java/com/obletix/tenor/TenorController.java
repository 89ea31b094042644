package com.obletix.tenor;

import com.obletix.tenor.listener.TenorActListener;

/**
 * Gives each Tenor screen its own ad and display hooks.
 */
public class TenorController {

    public static TenorActListener getNewListener() {
        return new TenorActListener();
    }
}
