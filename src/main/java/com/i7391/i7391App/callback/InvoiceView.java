/*
 * Callback that hands the view an invoice text together with an enabled flag.
 */
package com.i7391.i7391App.callback;

public interface InvoiceView extends ApiCallback {

    void onLastInvoiceLoaded(String text, boolean enabled);

}
