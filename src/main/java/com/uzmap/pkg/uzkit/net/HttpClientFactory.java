package com.uzmap.pkg.uzkit.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * One-request clients for the engine's HTTP tasks. They neither follow redirects, keep cookies nor
 * unzip bodies: the tasks do that themselves. TLS goes through createSslSocketFactory rather than
 * httpclient's SSLConnectionSocketFactory, whose hostname verifiers the Android framework's own
 * org.apache.http.conn.ssl classes shadow.
 */
public class HttpClientFactory {

	/** An http:// client; timeout is the connect and read timeout in milliseconds. */
	public static HttpClient createHttpClient(int timeout) {
		return build(timeout, null);
	}

	/** A client for https:// (and http://) URLs; null if TLS is unavailable. */
	public static HttpClient createHttpsClient(int timeout) {
		try {
			return build(timeout, createSslSocketFactory(null, null));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * TLS with the platform's trusted certificates, presenting the key store's client certificate
	 * when one is given.
	 */
	public static SSLSocketFactory createSslSocketFactory(KeyStore clientKeys, String password)
			throws GeneralSecurityException {
		KeyManager[] keyManagers = null;
		if (clientKeys != null) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(clientKeys, password.toCharArray());
			keyManagers = kmf.getKeyManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, null, null);
		return context.getSocketFactory();
	}

	private static HttpClient build(int timeout, final SSLSocketFactory tls) {
		RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		if (tls != null) {
			schemes.register("https", new LayeredConnectionSocketFactory() {
				public Socket createSocket(HttpContext context) {
					return new Socket();
				}

				public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remote,
						InetSocketAddress local, HttpContext context) throws IOException {
					if (local != null) {
						sock.bind(local);
					}
					sock.connect(remote, connectTimeout);
					return createLayeredSocket(sock, host.getHostName(), remote.getPort(), context);
				}

				/** Checks the certificate's host name against the URL's during the handshake. */
				public Socket createLayeredSocket(Socket sock, String target, int port, HttpContext context)
						throws IOException {
					SSLSocket ssl = (SSLSocket) tls.createSocket(sock, target, port, true);
					SSLParameters params = ssl.getSSLParameters();
					params.setEndpointIdentificationAlgorithm("HTTPS");
					ssl.setSSLParameters(params);
					ssl.startHandshake();
					return ssl;
				}
			});
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
		return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(schemes.build()))
				.setDefaultRequestConfig(config).disableRedirectHandling().disableCookieManagement()
				.disableContentCompression().build();
	}
}
