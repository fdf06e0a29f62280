/*
 * Message codes and service identifiers for exchanges with the device. Each response code is its
 * request code plus one: 90000 and 90001 for the HUME version query, and 10000 through 10009 in
 * pairs for the FOTA version query, upload start, upload data, upload end and progress.
 */
package com.lanrotor.glocalme.constant;

public class DeviceContants {
    public static final String EFC_FSID = "U1PRO_TE_6290_EFS";
    /**
     * 获取版本信息
     */
    public static final int GET_VERSION_INFO_REQ_HUME = 90000;
    public static final int GET_VERSION_INFO_RES_HUME = 90001;
    public static final int GET_VERSION_INFO_REQ_FOTA = 10000;
    public static final int GET_VERSION_INFO_RES_FOTA = 10001;
    // 请求上传文件包开始
    public static final int PACK_UPLOADBEG_REQ_FOTA = 10002;
    // 返回上传文件包开始
    public static final int PACK_UPLOADBEG_RES_FOTA = 10003;
    // 请求上传文件数据
    public static final int PACK_UPLOAD_DAT_REQ_FOTA = 10004;
    // 返回上传文件数据
    public static final int PACK_UPLOAD_DAT_RES_FOTA = 10005;
    // 通知上传数据结束
    public static final int PACK_UPLOAD_END_REQ_FOTA = 10006;
    // 返回上传数据结束
    public static final int PACK_UPLOAD_END_RES_FOTA = 10007;
    // 发送升级进度
    public static final int UPDATE_PROGRESS_REQ_FOTA = 10008;
    public static final int UPDATE_PROGRESS_RES_FOTA = 10009;

    /**
     * Same value, 8001, as Constants.DEVICE_PORT.
     */
    public static final int PORT = 8001;
    public static final String HUME_SID = "G1_TE_HAME";
    public static final String FOTA_SID = "U1PRO_TE_6290_FOTA";

}
