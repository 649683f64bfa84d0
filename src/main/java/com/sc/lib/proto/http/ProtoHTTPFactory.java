package com.sc.lib.proto.http;

public class ProtoHTTPFactory {

	/** ProtoHTTPS for https, else plain ProtoHTTP; both on host:port for the given URI. */
	public static ProtoHTTP getInstance(boolean isHttps, String host, int port, String uri) {
		// The port goes to the constructor as given; no default port is chosen from the scheme
		// here.
		if (isHttps) {
			return new ProtoHTTPS(host, port, uri);
		}
		return new ProtoHTTP(host, port, uri);
	}
}
