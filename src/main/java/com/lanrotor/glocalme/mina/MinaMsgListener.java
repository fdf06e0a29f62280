/*
 * Callback contract that hands a received message object to its implementer.
 */
package com.lanrotor.glocalme.mina;

public interface MinaMsgListener {

    public void doMessageCallback(Object o);
}
