package com.i7391.i7391App.uilibrary.backhandler;

/**
 * A fragment that wants the back key before its activity does.
 */
public interface FragmentBackHandler {

    /** @return true when the fragment used the back press */
    boolean onBackPressed();
}
