package com.dornetia.mojodroid.sg;

/**
 * Menu resource id. It must equal the packaged menu of the same name.
 */
public final class R$menu {
    public static final int sysmenu = 2131361792;
}
