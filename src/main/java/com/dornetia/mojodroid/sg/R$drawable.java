package com.dornetia.mojodroid.sg;

/**
 * Drawable resource ids passed to calls such as setImageResource. MessageHandler.hideMallNewIcon
 * sets menu_item_6 in place of the "_new" variants to clear the new-item badge. Each value must
 * match the packaged drawable of the same name.
 */
public final class R$drawable {
    public static final int badge_ifaux = 2130837504;
    public static final int badge_ifaux_bak = 2130837505;
    public static final int enter = 2130837506;
    public static final int icon = 2130837507;
    public static final int logo = 2130837508;
    public static final int menu_bg = 2130837509;
    public static final int menu_item_1 = 2130837510;
    public static final int menu_item_1_1 = 2130837511;
    public static final int menu_item_1_2 = 2130837512;
    public static final int menu_item_2 = 2130837513;
    public static final int menu_item_2_1 = 2130837514;
    public static final int menu_item_2_2 = 2130837515;
    public static final int menu_item_3 = 2130837516;
    public static final int menu_item_3_1 = 2130837517;
    public static final int menu_item_3_2 = 2130837518;
    public static final int menu_item_3_lock = 2130837519;
    public static final int menu_item_4 = 2130837520;
    public static final int menu_item_4_1 = 2130837521;
    public static final int menu_item_4_2 = 2130837522;
    public static final int menu_item_4_lock = 2130837523;
    public static final int menu_item_5 = 2130837524;
    public static final int menu_item_5_1 = 2130837525;
    public static final int menu_item_5_2 = 2130837526;
    public static final int menu_item_6 = 2130837527;
    public static final int menu_item_6_1 = 2130837528;
    public static final int menu_item_6_1_new = 2130837529;
    public static final int menu_item_6_2 = 2130837530;
    public static final int menu_item_6_2_new = 2130837531;
    public static final int menu_item_6_new = 2130837532;
    public static final int splash = 2130837533;
    public static final int switch_user = 2130837534;
    public static final int wheel_bg = 2130837536;
    public static final int wheel_val = 2130837537;
}
