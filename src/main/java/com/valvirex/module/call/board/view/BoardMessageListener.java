/*
 * Declares the two callbacks through which a receiver is handed line messages and sharing
 * messages.
 */
package com.valvirex.module.call.board.view;

import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.SharingMessage;

public interface  BoardMessageListener {

    void onLineMessage(LineMessage lineMessage);

    void onSharingMessage(SharingMessage sharingMessage);
}
