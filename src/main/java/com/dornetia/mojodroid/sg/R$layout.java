package com.dornetia.mojodroid.sg;

/**
 * Layout resource ids. Each must equal the packaged layout of the same name, or inflation loads
 * the wrong layout or fails.
 */
public final class R$layout {
    public static final int cities_layout = 2130903040;
    public static final int country_layout = 2130903041;
    public static final int custom_alertdialog = 2130903042;
    public static final int custom_notification = 2130903043;
    public static final int download_progressbar = 2130903044;
    public static final int launcher = 2130903045;
    public static final int start = 2130903047;
}
