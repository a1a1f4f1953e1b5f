package com.i7391.i7391App.uilibrary.convenientbanner;

/**
 * Makes the holder of one banner page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
