/*
 * System and order message lists; through ServerResultView it also gets tagged delete and
 * mark-read results.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.mainmessage.OrderMessagesModel;
import com.i7391.i7391App.model.mainmessage.SystemMessagesModel;

public interface MessagesView extends ServerResultView {
    void showSystemMessages(SystemMessagesModel model);

    void showOrderMessages(OrderMessagesModel model);
}
