package com.alvovia.fe.rechain.websocket;

import com.alvovia.fe.rechain.protos.Peer;

public interface ObservableEvent {

    /**
     * 注册添加观察者
     *
     * @param obs : 观察者
     */
    void registerObserver(Observer obs);

    /**
     * 删除观察者
     *
     * @param obs : 观察者
     */
    void removeObserver(Observer obs);

    /**
     * 通知观察者
     *
     */
    void notifyObserver(Peer.Event clientEvent);
}
