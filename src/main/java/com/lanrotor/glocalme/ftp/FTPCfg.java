/*
 * FTP connection settings: an address is required, while the port, read buffer size and anonymous
 * credentials have defaults.
 */
package com.lanrotor.glocalme.ftp;

public class FTPCfg {
    public FTPCfg(String address) {
        this.address = address;
    }
    
    public String address;
    public int port = 21;
    public int bufferSize = 1024;

    public String user = "anonymous";
    public String pass = "";
}
