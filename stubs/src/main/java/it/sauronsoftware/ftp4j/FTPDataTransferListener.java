// Stand-in for the ftp4j library's FTPDataTransferListener: told how one FTPClient.download goes.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	/** length bytes more have arrived. */
	void transferred(int length);

	void completed();

	/** Ended by FTPClient.abortCurrentDataTransfer. */
	void aborted();

	void failed();
}
