/*
 * Stand-in for AdMob's AdRequest (an ad service, not rebuilt here): it keeps the test devices
 * and keywords it is given.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "emulator";

	private final Set<String> testDevices = new LinkedHashSet<String>();
	private final Set<String> keywords = new LinkedHashSet<String>();

	public AdRequest addTestDevice(String device) {
		testDevices.add(device);
		return this;
	}

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}

	public Set<String> getTestDevices() {
		return testDevices;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
