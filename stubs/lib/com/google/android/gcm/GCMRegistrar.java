/*
 * Stand-in for GCMRegistrar of Google's GCM client library (push registration): plain, not the
 * real one. It never contacts any push service, so no registration id ever arrives.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Accepts every device. */
	public static void checkDevice(Context context) {
	}

	/** Accepts every manifest. */
	public static void checkManifest(Context context) {
	}

	/** "" means not registered, which is always the case here. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Does nothing: there is no push service to register with. */
	public static void register(Context context, String... senderIds) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		// Always false, unlike the real registrar, which reads a stored flag.
		return false;
	}

	/** Does nothing: nothing was registered. */
	public static void unregister(Context context) {
	}
}
