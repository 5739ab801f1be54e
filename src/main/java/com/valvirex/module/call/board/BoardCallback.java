/*
 * Connection seam for the board: the owner sends JSON, closes with a code and opens a URL, and
 * BoardListener reports failure, open and incoming messages.
 */
package com.valvirex.module.call.board;

public interface BoardCallback {
    void setListener(BoardListener boardListener);

    void sendMessage(String json);

    void notifyClosed(int reason, String message);

    void openUrl(String url);

    interface BoardListener {
        void onFailure(Throwable throwable);

        void onOpen();

        void onMessage(String json);
    }
}
