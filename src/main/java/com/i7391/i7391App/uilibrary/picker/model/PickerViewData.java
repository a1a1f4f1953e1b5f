package com.i7391.i7391App.uilibrary.picker.model;

/**
 * Another name of a picker row; shown like PickerViewItem.
 */
public interface PickerViewData extends PickerViewItem {

}
