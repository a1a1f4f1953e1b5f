package com.i7391.i7391App.uilibrary.picker.model;

/**
 * A row of an options picker: the picker shows getPickerViewText() for each item.
 */
public interface PickerViewItem {

	String getPickerViewText();

}
