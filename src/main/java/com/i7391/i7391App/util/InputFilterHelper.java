/*
 * A lazily created singleton that installs input filters on an EditText: a length cap, then a
 * filter that strips spaces from each typed or pasted chunk.
 */
package com.i7391.i7391App.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputFilterHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish the fully built instance to
     * other threads.
     */
    private static volatile InputFilterHelper instance = null;

    public static InputFilterHelper getInstance() {
        if (instance == null) {
            synchronized (InputFilterHelper.class) {
                if (instance == null) {
                    instance = new InputFilterHelper();
                }
            }
        }
        return instance;
    }

    public void limitInput(EditText editText, int maxLength) {
        installFilter(editText, maxLength, true, true);
    }

    private void installFilter(EditText editText, int maxLength, final boolean replaceSpace, final boolean replaceOther) {
        // setFilters replaces any filters the EditText already had; the filters run in array
        // order, so the length cap applies before spaces are stripped.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength),
                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Returning null tells Android to accept the source unchanged; returning
                        // the stripped text replaces it, so pasting "a b" inserts "ab".
                        if (source.length() < 1)
                            return null;
                        String text = new String(source.toString());
                        if (replaceOther) {
                            text = text.replaceAll("", "");
                        }
                        if (replaceSpace) {
                            text = text.replaceAll(" ", "");
                        }
                        return text;
                    }
                }
        });
    }

}
