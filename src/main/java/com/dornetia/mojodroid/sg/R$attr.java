package com.dornetia.mojodroid.sg;

/**
 * Attribute ids for PageCurlView. R$styleable.PageCurlView lists these same values.
 */
public final class R$attr {
    public static final int curlMode = 2130771972;
    public static final int curlSpeed = 2130771969;
    public static final int enableDebugMode = 2130771968;
    public static final int initialEdgeOffset = 2130771971;
    public static final int updateRate = 2130771970;
}
