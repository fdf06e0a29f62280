/*
 * Builds the logout request, which has no data fields and carries only the given token.
 */
package com.lanrotor.glocalme.mina.msg;

public class G2LogoutReq extends G2Req {

    public G2LogoutReq(String token) {
        super(FotaMsg.G2_REQ_LOGOUT, token);
    }
}
