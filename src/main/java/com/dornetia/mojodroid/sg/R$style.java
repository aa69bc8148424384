package com.dornetia.mojodroid.sg;

/**
 * Style and theme resource ids. Each must match the packaged style of the same name.
 */
public final class R$style {
    public static final int Animation = 2131230722;
    public static final int MyTheme = 2131230721;
    public static final int Transparent = 2131230720;
}
