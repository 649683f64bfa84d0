package com.sc.lib.proto.http;

import java.io.ByteArrayOutputStream;

/**
 * Receives a response body piece by piece from ProtoHTTP.rcvResponse: each part of a multipart
 * stream, and each maxPackSize bytes of a long body. The buffer is reset after the call.
 */
public interface ProtoHttpDataIntf {
	/**
	 * Copy the bytes out before returning; the buffer is reset once this call is over.
	 */
	public void rcvData(ByteArrayOutputStream baos);
};
