package com.dornetia.mojodroid.sg;

/**
 * Raw audio and video resource ids. Each must equal the packaged raw file of the same name, or
 * playback opens the wrong file or fails to find one.
 */
public final class R$raw {
    public static final int a_00_splash = 2131034112;
    public static final int s_00_background = 2131034113;
    public static final int s_03_male_voice = 2131034114;
    public static final int s_04_female_voice = 2131034115;
    public static final int s_05_equip_weapon = 2131034116;
    public static final int s_06_equip_armor = 2131034117;
    public static final int s_07_equip_mount = 2131034118;
    public static final int s_08_equip_treasure = 2131034119;
    public static final int s_11_level_up = 2131034120;
    public static final int s_12_action_do = 2131034121;
    public static final int s_13_action_attack = 2131034122;
    public static final int s_17_slotmachine = 2131034123;
    public static final int s_18_new_card = 2131034124;
    public static final int s_19_battle_win = 2131034125;
    public static final int s_20_battle_lose = 2131034126;
    public static final int v_01_niudan_1 = 2131034127;
    public static final int v_01_niudan_2 = 2131034128;
    public static final int v_01_niudan_3 = 2131034129;
    public static final int v_01_niudan_4 = 2131034130;
    public static final int v_01_niudan_5 = 2131034131;
    public static final int v_02_composite = 2131034132;
    public static final int v_03_intensify = 2131034133;
    public static final int v_04_rob = 2131034134;
}
