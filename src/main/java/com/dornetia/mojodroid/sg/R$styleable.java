package com.dornetia.mojodroid.sg;

/**
 * Each PageCurlView_* constant is an index into the PageCurlView array.
 */
public final class R$styleable {
    public static final int PageCurlView_curlMode = 4;
    public static final int PageCurlView_curlSpeed = 1;
    public static final int PageCurlView_enableDebugMode = 0;
    public static final int PageCurlView_initialEdgeOffset = 3;
    public static final int PageCurlView_updateRate = 2;
    /**
     * Example: PageCurlView_curlMode is 4, which selects 2130771972, equal to R$attr.curlMode.
     */
    public static final int[] PageCurlView = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };
}
