/*
 * Shared protocol constants: session identifiers, command codes, ports and G2 message codes, plus
 * three helpers that sort reply command codes into handling groups. Each request in the 90000 and
 * 10000 ranges has its reply code one above it, e.g. request 0x2712 (10002) and reply 0x2713
 * (10003).
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaMsg {
	public static final String SID_HUME = "G1_TE_HAME";
	public static final String SID_FOTA = "U1PRO_TE_6290_FOTA";
	public static final String EFC_FSID = "U1PRO_TE_6290_EFS";
	
	public final static int CMD_REQ_GET_VERSION_INFO_HUME = 0x15F90;  // 90000 
	public final static int CMD_RSP_GET_VERSION_INFO_HUME = 0x15F91;  // 90001 

	public final static int CMD_REQ_WIFI_MODIFY = 0x15F92;			  // 90002 
	public final static int CMD_RSP_WIFI_MODIFY = 0x15F93;			  // 90003 

	public final static int CMD_REQ_HALT_DEVICE = 0x15F94;			  // 90004 
	public final static int CMD_RSP_HALT_DEVICE = 0x15F95;			  // 90005 

	public final static int CMD_REQ_GET_BATTERY = 0x15F96;			  // 90006 
	public final static int CMD_RSP_GET_BATTERY = 0x15F97;			  // 90007 

	public final static int CMD_REQ_CONNECTED_NUM = 0x15F98;		  // 90008 
	public final static int CMD_RSP_CONNECTED_NUM = 0x15F99;		  // 90009 
	
	
	public final static int CMD_REQ_LOCATION_INFO = 0x520D;			  // 21005 
	public final static int CMD_REQ_DEVICE_STATUS = 0x520E;			  // 21006
	
	public final static int CMD_REQ_GET_VERSION_INFO_FOTA = 0x2710;	  // 10000 
	public final static int CMD_RSP_GET_VERSION_INFO_FOTA = 0x2711;   // 10001 

	public final static int CMD_REQ_PACK_UPLOAD_BEG = 0x2712;		  // 10002 
	public final static int CMD_RSP_PACK_UPLOAD_BEG = 0x2713;		  // 10003 

	public final static int CMD_REQ_PACK_UPLOAD_DAT = 0x2714;		  // 10004 
	public final static int CMD_RSP_PACK_UPLOAD_DAT = 0x2715;		  // 10005 

	public final static int CMD_REQ_PACK_UPLOAD_END = 0x2716;		  // 10006 
	public final static int CMD_RSP_PACK_UPLOAD_END = 0x2717;		  // 10007 

	public final static int CMD_REQ_UPDATE_PROGRESS = 0x2718;		  // 10008 
	public final static int CMD_RSP_UPDATE_PROGRESS = 0x2719;		  // 10009 
	
	public final static int CMD_REQ_NETWORK_STATUS = 0x5210;		  // 21008 
	public final static int CMD_REQ_SERVICE_STATUS = 0x520F;		  // 21007 
	public final static int CMD_REQ_SECOND_IMEI    = 0x5400;		  // 21504 

	public final static int PORT = 8001;
	public final static int PORT_G2 = 8012;
	
	/**
	 * G2 codes pair each odd request with the even reply that follows it.
	 */
	public final static int G2_REQ_DEVICE_INFO = 1;
	public final static int G2_RSP_DEVICE_INFO = 2;
	public final static int G2_REQ_AUTH = 3;
	public final static int G2_RSP_AUTH = 4;
	public final static int G2_REQ_LOGIN = 5;
	public final static int G2_RSP_LOGIN = 6;
	public final static int G2_REQ_LOGOUT = 7;
	public final static int G2_RSP_LOGOUT = 8;
	
	/**
	 * True only for 21004, which has no named constant; the diagnosis request codes such as 21005
	 * fail this test.
	 */
	public static boolean isDiagnosis(int cmd) {
		return 21004 == cmd;	
	}
	
	/**
	 * True for the six reply codes of the version, upload and progress exchanges, including both
	 * version variants; request codes return false.
	 */
	public static boolean isUpgrade(int cmd) {
		return CMD_RSP_GET_VERSION_INFO_FOTA == cmd
				|| CMD_RSP_GET_VERSION_INFO_HUME == cmd
				|| CMD_RSP_PACK_UPLOAD_BEG == cmd
				|| CMD_RSP_PACK_UPLOAD_DAT == cmd
				|| CMD_RSP_PACK_UPLOAD_END == cmd
				|| CMD_RSP_UPDATE_PROGRESS == cmd;
	}

	/**
	 * True for the four remaining 9000x reply codes; no code passes both this and isUpgrade, and
	 * 21004 passes neither, so a code falls into at most one of the three groups.
	 */
	public static boolean isOtherQuery(int cmd) {
		return CMD_RSP_WIFI_MODIFY == cmd
				|| CMD_RSP_HALT_DEVICE == cmd
				|| CMD_RSP_GET_BATTERY == cmd
				|| CMD_RSP_CONNECTED_NUM == cmd;
	}
}
