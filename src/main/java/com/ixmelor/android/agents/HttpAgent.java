/*
 * Builds one process-wide Apache HttpClient and sets up its scheme registry, pooled connection
 * manager, timeouts, cookie store, keep-alive rule and auth scheme once, in the private
 * constructor, from the app configuration. getInstance creates that singleton lazily under a class
 * lock, using the application context. Callers then reach the shared client, connection manager
 * and cookie store through getters. The two static credential setters look up the same singleton
 * and store credentials in its provider under the host-and-port scope chosen during configuration.
 * The base, secure, backup and fallback URLs are derived at the same time from one protocol, host
 * and port.
 */
package com.ixmelor.android.agents;

import android.content.Context;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AppConfig2;
import com.ixmelor.android.SslRegistrar;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpAgent {
	private DefaultHttpClient httpClient;
	private ClientConnectionManager connectionManager;
	/**
	 * Scope that credentials are filed under; configure sets it to the configured host and port
	 * only for basic or digest auth, so it stays null under form auth.
	 */
	private AuthScope authScope;
	private HttpParams httpParams;
	private static HttpAgent instance;
	private CookieStore cookieStore;
	
	/**
	 * Package-visible URLs filled by configure; all four share protocol, host and port and differ
	 * only in the path given to buildUrl, with baseUrl getting a null path.
	 */
	String baseUrl, secureUrl, backupUrl, fallbackUrl; 

	private HttpAgent(Context context) {
		Assert.notNull(context);
		
		configure(context);
	}
	
	/**
	 * The class lock stops two threads from each building an instance. Later calls ignore their
	 * context argument, and storing the application context means the singleton keeps no reference
	 * to the caller's own component.
	 */
	public static HttpAgent getInstance(Context context) {
		synchronized (HttpAgent.class) {
			if (instance == null) {
				instance = new HttpAgent(context.getApplicationContext());
			}
		}
		
		return instance;
	}

	// Trusts the server certificate bundled in the assets
	private Scheme createSslScheme(Context context) {
		// Loads the single certificate from the asset stream into a fresh key store under the
		// alias trust. The resulting socket factory then accepts servers whose chain validates
		// against that certificate. Any checked failure is printed and the method returns null.
		try {
			InputStream sslCert = context.getAssets().open("tomcat.cer");
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			Certificate cer = certFactory.generateCertificate(sslCert);
			KeyStore trusted =  KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password initialises an empty store;
			// setCertificateEntry throws KeyStoreException on a store that was never loaded.
			trusted.load(null, null);
			trusted.setCertificateEntry("trust", cer);
			
			SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trusted);
			Scheme httpsScheme = new Scheme("https",  sslSocketFactory, 443);
			
			return httpsScheme;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void configure(Context context) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        
		AppConfig2 config = AppConfig2.getInstance(context);
        baseUrl = StringUtils.buildUrl(config.protocol, config.host, config.port, null);
		secureUrl = StringUtils.buildUrl(config.protocol, config.host, config.port, config.securePath);
		backupUrl = StringUtils.buildUrl(config.protocol, config.host, config.port, config.backupPath);
		fallbackUrl = StringUtils.buildUrl(config.protocol, config.host, config.port, config.fallbackPath);
		
        // Plain http is registered on the configured port rather than a fixed 80.
        schemeRegistry.register(new Scheme("http",
        		PlainSocketFactory.getSocketFactory(), config.port));
		
        // Depending on AppConfig, https comes either from SslRegistrar or from the
        // bundled-certificate scheme on port 443.
        if (AppConfig.isSslRegistrarEnabled()) {
        	SslRegistrar.register(schemeRegistry);
        } else {
			Scheme httpsScheme = createSslScheme(context);
	        schemeRegistry.register(httpsScheme);
        }
		
        httpParams = new BasicHttpParams();
        // Pool limits are 10 connections per route and 30 in total. A request waits up to 60 s to
        // lease a pooled connection, then gets 30 s to connect and 30 s of socket inactivity
        // before timing out.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(httpParams, 30);
        ConnManagerParams.setTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BEST_MATCH);
        
        // The thread-safe manager lets the one shared client serve requests from several threads
        // at once.
        connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, httpParams);
        
        // Cookies live in this in-memory store, exposed by getCookieStore, so session cookies
        // carry across every request made through the shared client.
        cookieStore = new BasicCookieStore();
        httpClient.setCookieStore(cookieStore);

        final long DEFAULT_KEEP_ALIVE = 25 * 1000;
        // Uses the server's Keep-Alive timeout (seconds) when given
        httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				// Scans the Keep-Alive header elements for a timeout parameter; for example,
				// timeout=5 yields 5000 ms. A non-numeric value is skipped and the scan continues,
				// and with no usable value the 25 000 ms default applies.
				HeaderElementIterator iter = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
				while (iter.hasNext()) {
					HeaderElement elem = iter.nextElement();
					String param = elem.getName();
					String value = elem.getValue();
					if (value != null && param.equalsIgnoreCase("timeout")) {
						try {
							return Long.parseLong(value) * 1000;
						} catch(NumberFormatException ignore) {
						}
					}
				}
				
				return DEFAULT_KEEP_ALIVE;
			}
		});

        // Under basic or digest auth the scope is set and the matching scheme factory is
        // registered, using the configured protocol string as its name. Form auth registers
        // nothing here.
        if (config.authType != AgentAuthType.FORM_AUTH) {
	        this.authScope = new AuthScope(config.host, config.port);
	        if (config.authType == AgentAuthType.BASIC_AUTH) {
	        	httpClient.getAuthSchemes().register(config.protocol, new BasicSchemeFactory());
	        } else {
	        	httpClient.getAuthSchemes().register(config.protocol, new DigestSchemeFactory());
	        }
        }
	}

	public final ClientConnectionManager getConnectionManager() {
		return connectionManager;
	}
	
	/**
	 * Stores credentials in the singleton client's provider under the scope from configure, so
	 * later requests to that host and port can answer a basic or digest challenge with them.
	 */
	static void setCredentials2(Context context, Credentials credentials) {
		Assert.notNull(context);
		
		HttpAgent instance = HttpAgent.getInstance(context);
		instance.httpClient.getCredentialsProvider().setCredentials(instance.authScope, credentials);
	}
	
	/**
	 * Files its credentials under the same scope as setCredentials2, so a call to either replaces
	 * what the other stored.
	 */
	static void setSessionCredentials(Context context, Credentials credentials) {
		Assert.notNull(context);
		
		HttpAgent instance = HttpAgent.getInstance(context);
		instance.httpClient.getCredentialsProvider().setCredentials(instance.authScope, credentials);
	}


	/**
	 * Every caller gets the same client, so settings changed through it affect all users of the
	 * singleton.
	 */
	public final HttpClient getHttpClient() {
		return httpClient;
	}

	public final CookieStore getCookieStore() {
		return cookieStore;
	}

}
