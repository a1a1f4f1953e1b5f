package com.i7391.i7391App.uilibrary.picker.listener;

/**
 * Another name of CustomLayoutListener.
 */
public interface CustomListener extends CustomLayoutListener {

}
