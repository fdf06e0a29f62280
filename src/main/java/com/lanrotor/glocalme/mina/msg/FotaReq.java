package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Base of the FOTA requests: the body starts with the 4-byte command code, and subclasses append
 * their fields after calling super.write. The encoder adds the length before and after.
 */
public class FotaReq implements ProtocolPackReq {
	/**
	 * Zero until setCmd is called, and zero is then written as the command.
	 */
	private int cmd;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void write(IoBuffer buf) {
		// IoBuffer writes big-endian by default, so the code goes out most significant byte first.
		buf.putInt(cmd);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [cmd=" + cmd + "]";
	}
}
