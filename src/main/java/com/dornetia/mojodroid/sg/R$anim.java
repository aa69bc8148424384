package com.dornetia.mojodroid.sg;

/**
 * Animation resource ids. Each value must equal the id of the packaged animation with the same
 * name, or lookups load another resource or throw Resources.NotFoundException.
 */
public final class R$anim {
    public static final int alpha_animation = 2130968576;
    public static final int fling_in = 2130968577;
    public static final int fling_out = 2130968578;
    public static final int left_in = 2130968579;
    public static final int left_out = 2130968580;
    public static final int menu_in = 2130968581;
    public static final int menu_out = 2130968582;
    public static final int menu_popup_animation_in = 2130968583;
    public static final int menu_popup_animation_out = 2130968584;
    public static final int push_down_in = 2130968585;
    public static final int push_down_out = 2130968586;
    public static final int push_left_in = 2130968587;
    public static final int push_left_out = 2130968588;
    public static final int push_right_in = 2130968589;
    public static final int push_right_out = 2130968590;
    public static final int push_up_in = 2130968591;
    public static final int push_up_out = 2130968592;
    public static final int right_in = 2130968593;
    public static final int right_out = 2130968594;
    public static final int slide_left_in = 2130968595;
    public static final int slide_left_out = 2130968596;
    public static final int slide_right_in = 2130968597;
    public static final int slide_right_out = 2130968598;
}
