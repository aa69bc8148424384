package com.dornetia.mojodroid.sg;

/**
 * Color resource ids. Each value must equal the id of the packaged color or selector with the same
 * name, or lookups resolve to the wrong resource or throw Resources.NotFoundException.
 */
public final class R$color {
    public static final int aj_cell_color_selector = 2131099657;
    public static final int aj_cell_detail_color_selector = 2131099658;
    public static final int aj_game_item_text_color_selector = 2131099659;
    public static final int aj_list_item_honor_des_selector = 2131099660;
    public static final int aj_list_item_main_title_selector = 2131099661;
    public static final int aj_list_item_sub_title_selector = 2131099662;
    public static final int aj_login_cancel_color_list = 2131099663;
    public static final int aj_login_ok_color_list = 2131099664;
    public static final int aj_text_color_selector = 2131099665;
    public static final int aj_titlebar_button_text_selector = 2131099666;
    public static final int black = 2131099649;
    public static final int commonCoffeeColor = 2131099654;
    public static final int gamePetXpTextColor = 2131099655;
    public static final int greenEnd = 2131099652;
    public static final int greenMid = 2131099651;
    public static final int greenStart = 2131099650;
    public static final int levelTextColor = 2131099653;
    public static final int transparent = 2131099656;
    public static final int white = 2131099648;
}
