/*
 * X509 trust manager that hands client and server chain checks to the platform's default trust
 * manager over the system certificate store. A new TrustManagerFactory is built and initialised on
 * every check, and the first X509TrustManager it yields does the check; errors while building it
 * arrive as CertificateException.
 */
package ru.weldenor.intellicidmobile;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/* Проверяет SSL-сертификаты стандартным менеджером доверия системы.
*/

public class SystemTrustManager implements X509TrustManager {
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	// Менеджер доверия по умолчанию с системным хранилищем сертификатов
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached only when the factory yields no X509TrustManager; the exception rejects the
		// chain.
		throw new CertificateException("No default X509TrustManager");
	}

}
