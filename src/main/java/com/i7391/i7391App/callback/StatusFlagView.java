package com.i7391.i7391App.callback;

/**
 * A true flag means success.
 */
public interface StatusFlagView extends ApiCallback {
    /**
     * 但状态为 true 时为成功
     *
     * @param flag boolean
     */
    void showStatusFlag(boolean flag, String s);
}
