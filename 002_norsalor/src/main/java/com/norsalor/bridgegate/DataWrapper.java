package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.Serializable;

/**
 * Carries an adapter call or a chunk of a file between the server and a proxy: the adapter, the
 * file name, the bytes read or to write with the offset reached, and any error met.
 */
public class DataWrapper implements Serializable {
	/**
	 * Both sides must hold the same value, or reading a wrapper fails.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Adapter and session are transient: they do not cross serialization and arrive null, so the
	 * receiving side must set them again.
	 */
	private transient IAdapter adapter;
	private transient WFSession dataSession;
	private String fileName;
	private long offset;
	private byte[] proxyBytes;
	private int proxyBytesLength;
	/**
	 * Exception is Serializable, so an error met on one side travels back in the wrapper.
	 */
	private Exception exception;

	public DataWrapper() {
	}

	public DataWrapper(IAdapter adapter, WFSession dataSession) {
		this.adapter = adapter;
		this.dataSession = dataSession;
	}

	public IAdapter getAdapter() { return adapter; }
	public void setAdapter(IAdapter adapter) { this.adapter = adapter; }
	public WFSession getDataSession() { return dataSession; }
	public void setDataSession(WFSession dataSession) { this.dataSession = dataSession; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public long getOffset() { return offset; }
	public void setOffset(long offset) { this.offset = offset; }
	public byte[] getProxyBytes() { return proxyBytes; }
	public void setProxyBytes(byte[] proxyBytes) { this.proxyBytes = proxyBytes; }
	public int getProxyBytesLength() { return proxyBytesLength; }
	public void setProxyBytesLength(int proxyBytesLength) { this.proxyBytesLength = proxyBytesLength; }
	public Exception getException() { return exception; }
	public void setException(Exception exception) { this.exception = exception; }

	@Override
	public String toString() {
		return "DataWrapper[" + fileName + ", offset=" + offset + "]";
	}
}
