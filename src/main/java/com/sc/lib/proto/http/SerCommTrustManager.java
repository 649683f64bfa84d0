/*
 * Accepts any certificate chain: both checks return without throwing, and no issuer is listed, so
 * a TLS connection built on it takes whatever chain the server sends.
 */
package com.sc.lib.proto.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate chain.
 */
public class SerCommTrustManager implements X509TrustManager {

	public SerCommTrustManager() {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
