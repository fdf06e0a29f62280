/*
 * Mutable holder for one device's block-upload progress, with a getter and setter per field and no
 * other logic; nothing here checks relations such as blockIndex staying below blockQuantity or
 * uploadedSize matching the blocks sent.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaPackUploadDatParams {
	/**
	 * Fields start at null or 0 until set; there is no synchronisation, so an instance shared
	 * across threads needs outside locking.
	 */
	private String deviceMac;
	private int blockIndex;
	private int blockLength;
	private int blockQuantity;
	private int uploadedSize;
	private int lastBlockSize;
	private int uploadedBlockQuantity;// 已传包数量

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getBlockIndex() {
		return blockIndex;
	}

	public void setBlockIndex(int blockIndex) {
		this.blockIndex = blockIndex;
	}

	public int getBlockLength() {
		return blockLength;
	}

	public void setBlockLength(int blockLength) {
		this.blockLength = blockLength;
	}

	public int getBlockQuantity() {
		return blockQuantity;
	}

	public void setBlockQuantity(int blockQuantity) {
		this.blockQuantity = blockQuantity;
	}

	public int getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(int uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public int getLastBlockSize() {
		return lastBlockSize;
	}

	public void setLastBlockSize(int lastBlockSize) {
		this.lastBlockSize = lastBlockSize;
	}

	public int getUploadedBlockQuantity() {
		return uploadedBlockQuantity;
	}

	public void setUploadedBlockQuantity(int uploadedBlockQuantity) {
		this.uploadedBlockQuantity = uploadedBlockQuantity;
	}
}
