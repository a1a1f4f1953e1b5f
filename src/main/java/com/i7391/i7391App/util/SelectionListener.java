package com.i7391.i7391App.util;

import java.util.List;

/**
 * Callbacks carry the current list of selected ids after each change.
 */
public interface SelectionListener {
	
	void onReset();
	
    void onSelected(List<String> selectedIds);
    
    void onDeselected(List<String> selectedIds);

}
