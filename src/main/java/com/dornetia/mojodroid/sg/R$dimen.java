package com.dornetia.mojodroid.sg;

/**
 * Dimension resource id. It must equal the packaged dimension of the same name.
 */
public final class R$dimen {
    public static final int badge_text_size = 2131296256;
}
