package com.welvelix.util;

import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * On Android 4.1 to 4.3 the default SecureRandom may be badly seeded. apply() puts a SecureRandom
 * that reads the kernel's /dev/urandom first among the providers there; elsewhere it does nothing.
 */
public final class PRNGFixes {
	private static boolean applied;

	public static synchronized void apply() {
		if (applied || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		Provider provider = new Provider("LinuxPRNG", 1.0, "SecureRandom reading /dev/urandom") {
		};
		provider.put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
		Security.insertProviderAt(provider, 1);
		applied = true;
	}

	public static class UrandomSpi extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;

		@Override
		protected void engineSetSeed(byte[] seed) {
			// the kernel mixes its own entropy; an extra seed is not needed
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			try (InputStream in = new FileInputStream("/dev/urandom")) {
				int n = 0;
				while (n < bytes.length) {
					int r = in.read(bytes, n, bytes.length - n);
					if (r < 0)
						throw new IOException("end of /dev/urandom");
					n += r;
				}
			} catch (IOException e) {
				throw new SecurityException("Failed to read /dev/urandom", e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int size) {
			byte[] seed = new byte[size];
			engineNextBytes(seed);
			return seed;
		}
	}
}
