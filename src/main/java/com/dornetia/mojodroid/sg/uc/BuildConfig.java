package com.dornetia.mojodroid.sg.uc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
