/*
 * Stand-in for a camera QR-code scanner (the ZXing-style capture screen the app once had), not the
 * real library and none of its code: there is no camera here, so the "scanned" text is whatever the
 * system property lic.scan.result holds. Written for ScanCodeActivity only.
 */
package com.google.zxing.client.android;

/**
 * Hands over the text a scan would have decoded.
 */
public final class CaptureStandIn {

	/** The system property holding the text to hand over as scanned. */
	public static final String RESULT_PROPERTY = "lic.scan.result";

	private CaptureStandIn() {
	}

	/**
	 * @return the scanned text, or null when nothing can be scanned (the property is unset or
	 *         empty)
	 */
	public static String scan() {
		String text = System.getProperty(RESULT_PROPERTY);
		if (text == null || text.length() == 0) {
			return null;
		}
		return text;
	}
}
