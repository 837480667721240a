/*
 * A WebSocket client that decodes binary frames into Peer.Event protobufs, queues them, and lets a
 * caller wait until a given transaction appears in a delivered block. The socket's own thread
 * calls onMessage(ByteBuffer), which appends to the shared eventsList. feedBack runs on the
 * caller's thread after the connection is made and drains that list from the front. When a block
 * holding the wanted transaction id is found, feedBack reports through wsCallBack.verifyBlock,
 * clears the queue and closes the connection, which ends its loop. Text frames, opening, closing
 * and errors are only printed.
 */
package com.alvovia.fe.rechain.websocket;

import com.alvovia.fe.rechain.protos.Peer;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 回调函数
 *
 */
public class wsCbClient extends WebSocketClient {

    /**
     * Vector, so that the socket thread's add and feedBack's get, remove and clear are each
     * synchronized.
     */
    private List<Peer.Event> eventsList = new Vector<>();

    public wsCbClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public wsCbClient(URI serverURI) {
        super(serverURI);
    }

    public wsCbClient(String host) {
        super(URI.create("ws://" + host + "/event"));
    }

    public wsCbClient(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("opened connection");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("Connection closed");
    }

    @Override
    public void onMessage(String message) {
        System.out.println("received message: " + message);
    }

    @Override
    public void onMessage(ByteBuffer message) {
        try {
            // Copies capacity() bytes of the buffer into an array that Peer.Event.parseFrom
            // decodes; on a parse failure the message is printed and the frame is dropped.
            int length = message.capacity();
            byte[] b = new byte[length];
            message.get(b, 0, b.length);

            Peer.Event event = Peer.Event.parseFrom(b);
            eventsList.add(event);

            System.out.println(System.currentTimeMillis());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    @Override
    public void onError(Exception ex) {
        System.err.println("an error occurred:" + ex);
    }

    /**
     * 检查交易上链情况
     *
     * @param callBack
     * @param tran
     */
    public void feedBack(wsCallBack callBack, Peer.Transaction tran) {
        // Spins while the socket stays open; closing the connection after a match is what ends the
        // loop.
        while (this.isOpen()) {
            while (!eventsList.isEmpty()) {
                if (eventsList.get(0).hasBlk()) {
                    Peer.Block block = eventsList.get(0).getBlk();
                    for (Peer.Transaction tran1 : block.getTransactionsList()) {
                        if (tran1.getId().equals(tran.getId())) {
                            System.out.println(tran.getId() + "&&" + eventsList.size());
                            callBack.verifyBlock(true, block, "确认出块");
                            eventsList.clear();//清空list
                            this.getConnection().close();
                        }
                    }
                }
                // This guard is needed because a match clears the list above, and remove(0) on an
                // empty Vector would throw.
                if (!eventsList.isEmpty())
                    eventsList.remove(0);
            }
        }
    }
}
