/*
 * Callback contract through which an observable hands each Peer.Event to a subscriber.
 */
package com.alvovia.fe.rechain.websocket;

import com.alvovia.fe.rechain.protos.Peer;

public interface Observer {

    /**
     * 通知接口
     *
     */
    void notify(Peer.Event clientEvent);
}
