/*
 * Declares a push channel that sends typed text frames upward and publishes two streams, parsed
 * messages of the service's own message type and connection state changes whose detail rides on
 * the enum constant.
 */
package com.jalrovik.push.api;

import rx.Observable;

/**
 * A push channel to the access server: started and stopped by its owner, it sends typed messages
 * up and publishes the parsed incoming messages and the state of the connection.
 */
public interface PushService<T extends PushMessage> {

    void start();

    void stop();

    /**
     * Returns false when no connection is open.
     */
    boolean sendMessage(int type, String msg);

    Observable<T> messages();

    Observable<ConnectionState> connectionStates();

    /**
     * The state carries the detail of its last change in data: the InetAddress the server was
     * reached at for connected, the close code (0 for a failure) for disconnected.
     */
    enum ConnectionState {
        connecting,
        connected,
        disconnected,
        reconnect_waiting;

        /**
         * Enum constants are single shared instances, so setData on one overwrites the detail for
         * every earlier emission of that state; read it when the state arrives.
         */
        private Object data;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
