/*
 * Empty marker class; only its type carries the logout signal.
 */
package com.lanrotor.glocalme;

//注销事件
public class EventLogout {
    public EventLogout(){
    }
}
