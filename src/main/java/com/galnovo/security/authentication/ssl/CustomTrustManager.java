/*
 * Implements the JSSE X509TrustManager callbacks with empty bodies, so neither check ever throws,
 * and reports no accepted issuers to the handshake.
 */
package com.galnovo.security.authentication.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of CustomSSLSocketFactory: trusts the directory server's certificate whoever
 * signed it.
 */
public class CustomTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
