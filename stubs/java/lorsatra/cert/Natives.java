/*
 * Gives out one lazily made instance; getNativeAuthCode throws UnsupportedOperationException
 * instead of answering, and a machine id of "0a:1b" comes back as "0A1B".
 */
package lorsatra.cert;

import java.util.Locale;

/**
 * Stand-in for the app's native licence library (libPowerAndroid.so), which can't be had.
 * It always refuses: it answers no licence code, so no code can ever match.
 * The machine id is the MAC address itself, without separators.
 */
public class Natives {
	private static Natives instance;

	public static synchronized Natives getInstance() {
		if (instance == null) {
			instance = new Natives();
		}
		return instance;
	}

	public String getNativeAuthCode(String mac, String serial) {
		throw new UnsupportedOperationException("licence refused: the licence library is a stand-in");
	}

	public String getNativeMachineGUIDfromMAC(String mac) {
		return mac.replace(":", "").toUpperCase(Locale.US);
	}
}
