/*
 * Builds the login request, with the account name and password in its data and the token given by
 * the caller.
 */
package com.lanrotor.glocalme.mina.msg;

public class G2LoginReq extends G2Req {

    public G2LoginReq(String username,String password,String token) {
        super(FotaMsg.G2_REQ_LOGIN, token);
        putDataField("accountName", username);
        putDataField("password", password);
    }

}
