package com.welvelix.util;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts what the system trusts and asks its listener about any other
 * server certificate: ALWAYS accepts it and remembers it for the life of the process; any other
 * answer (null) refuses it.
 */
public class SSLTrustManager implements X509TrustManager {

	public enum Decision {
		ALWAYS
	}

	public interface OnTrustListener {
		/**
		 * @param host the subject of the server certificate
		 * @param type the key exchange type of the handshake
		 */
		Decision onTrustDecision(String host, String type);
	}

	private static final Set<X509Certificate> sAccepted = new HashSet<X509Certificate>();
	private final X509TrustManager mSystem;
	private final OnTrustListener mListener;

	private SSLTrustManager(X509TrustManager system, OnTrustListener listener) {
		mSystem = system;
		mListener = listener;
	}

	public static TrustManager[] getInstanceList(Context context, OnTrustListener listener)
			throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager)
				return new TrustManager[] { new SSLTrustManager((X509TrustManager) tm, listener) };
		}
		throw new GeneralSecurityException("No X509 trust manager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mSystem.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			mSystem.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			synchronized (sAccepted) {
				if (sAccepted.contains(chain[0]))
					return;
				String host = chain[0].getSubjectX500Principal().getName();
				if (mListener == null || mListener.onTrustDecision(host, authType) != Decision.ALWAYS)
					throw e;
				sAccepted.add(chain[0]);
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mSystem.getAcceptedIssuers();
	}
}
