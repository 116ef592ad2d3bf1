package com.zenralix.lic;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
