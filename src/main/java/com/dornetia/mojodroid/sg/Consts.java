package com.dornetia.mojodroid.sg;

public final class Consts {
	/** A debug build logs and polls debug commands; it follows the build's own flag. */
	public static final boolean DEBUG = com.dornetia.mojodroid.sg.uc.BuildConfig.DEBUG;
}
