package com.dornetia.mojodroid.sg;

public final class R {
    /**
     * Animation resource ids. Each value must equal the id of the packaged animation with the same
     * name, or lookups load another resource or throw Resources.NotFoundException.
     */
    public static final class anim {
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
    /**
     * Attribute ids for PageCurlView. R$styleable.PageCurlView lists these same values.
     */
    public static final class attr {
        public static final int curlMode = 2130771972;
        public static final int curlSpeed = 2130771969;
        public static final int enableDebugMode = 2130771968;
        public static final int initialEdgeOffset = 2130771971;
        public static final int updateRate = 2130771970;
    }
    /**
     * Color resource ids. Each value must equal the id of the packaged color or selector with the same
     * name, or lookups resolve to the wrong resource or throw Resources.NotFoundException.
     */
    public static final class color {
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
    /**
     * Dimension resource id. It must equal the packaged dimension of the same name.
     */
    public static final class dimen {
        public static final int badge_text_size = 2131296256;
    }
    /**
     * Drawable resource ids passed to calls such as setImageResource. MessageHandler.hideMallNewIcon
     * sets menu_item_6 in place of the "_new" variants to clear the new-item badge. Each value must
     * match the packaged drawable of the same name.
     */
    public static final class drawable {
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
    /**
     * View ids used to find views in inflated layouts and menus. Each value must equal the id assigned
     * in the packaged layouts. A wrong value makes findViewById return null or a different view, which
     * then fails on cast or on use.
     */
    public static final class id {
        public static final int Dynamic = 2131427328;
        public static final int Simple = 2131427329;
        public static final int apCancelBtn = 2131427332;
        public static final int apSaveBtn = 2131427331;
        public static final int appName = 2131427341;
        public static final int appProgressBar = 2131427342;
        public static final int appSize = 2131427344;
        public static final int btnLogin = 2131427356;
        public static final int center = 2131427370;
        public static final int closeBanner = 2131427371;
        public static final int country = 2131427330;
        public static final int country_name = 2131427333;
        public static final int custom_dialog_cancel = 2131427339;
        public static final int custom_dialog_ok = 2131427338;
        public static final int custom_dialog_progressBar = 2131427336;
        public static final int dialog_content = 2131427337;
        public static final int dialog_title = 2131427335;
        public static final int download_progressbar = 2131427345;
        public static final int exit_dialog_background = 2131427334;
        public static final int feedback = 2131427373;
        public static final int getappversion = 2131427374;
        public static final int getbloginfo = 2131427375;
        public static final int launchMainUI = 2131427357;
        public static final int launcher_contentview = 2131427346;
        public static final int launcher_cover = 2131427352;
        public static final int launcher_cover_all = 2131427353;
        public static final int launcher_menu = 2131427349;
        public static final int launcher_progressbar = 2131427354;
        public static final int launcher_tips = 2131427348;
        public static final int launcher_viewswitcher = 2131427350;
        public static final int launcher_webview = 2131427351;
        public static final int layout = 2131427355;
        public static final int logout = 2131427358;
        public static final int newsCenter = 2131427372;
        public static final int percentage = 2131427343;
        public static final int selfNotification = 2131427340;
        public static final int start_app = 2131427359;
        public static final int start_honor = 2131427363;
        public static final int start_invite = 2131427361;
        public static final int start_main_bokeAdd = 2131427368;
        public static final int start_main_bokeListen = 2131427369;
        public static final int start_main_bokeNoshare = 2131427367;
        public static final int start_main_bokeshare = 2131427366;
        public static final int start_main_honor = 2131427365;
        public static final int start_main_invite = 2131427362;
        public static final int start_main_rank = 2131427364;
        public static final int start_rank = 2131427360;
        public static final int sysmenu_exit = 2131427376;
        public static final int video_view = 2131427347;
    }
    /**
     * Layout resource ids. Each must equal the packaged layout of the same name, or inflation loads
     * the wrong layout or fails.
     */
    public static final class layout {
        public static final int cities_layout = 2130903040;
        public static final int country_layout = 2130903041;
        public static final int custom_alertdialog = 2130903042;
        public static final int custom_notification = 2130903043;
        public static final int download_progressbar = 2130903044;
        public static final int launcher = 2130903045;
        public static final int start = 2130903047;
    }
    /**
     * Menu resource id. It must equal the packaged menu of the same name.
     */
    public static final class menu {
        public static final int sysmenu = 2131361792;
    }
    /**
     * Raw audio and video resource ids. Each must equal the packaged raw file of the same name, or
     * playback opens the wrong file or fails to find one.
     */
    public static final class raw {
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
    /**
     * String resource ids passed to getString, for example invite_success in MessageHandler's invite
     * toast. Each value must equal the packaged string of the same name. A mismatch shows different
     * text or throws Resources.NotFoundException.
     */
    public static final class string {
        public static final int ERR_PROXY_CONNECT_PORT = 2131165198;
        public static final int about_version = 2131165195;
        public static final int app_id = 2131165186;
        public static final int app_name = 2131165184;
        public static final int app_unit = 2131165185;
        public static final int cancle = 2131165191;
        public static final int confliction_applicaton_message = 2131165230;
        public static final int connect_fail_message = 2131165223;
        public static final int connect_message = 2131165224;
        public static final int download = 2131165214;
        public static final int download_error = 2131165216;
        public static final int downloading = 2131165215;
        public static final int entrance_tips = 2131165194;
        public static final int exit = 2131165190;
        public static final int exit_confirm = 2131165193;
        public static final int google_play_not_support = 2131165231;
        public static final int goon = 2131165192;
        public static final int invite_success = 2131165227;
        public static final int later = 2131165212;
        public static final int login_fail_message = 2131165222;
        public static final int network_conn_fail_message = 2131165219;
        public static final int network_conn_fail_title = 2131165218;
        public static final int network_dialog_setting = 2131165232;
        public static final int no = 2131165189;
        public static final int no_sdcard = 2131165225;
        public static final int no_wifi_notification_msg = 2131165217;
        public static final int ok = 2131165187;
        public static final int retry = 2131165211;
        public static final int server_conn_fail_message = 2131165221;
        public static final int server_conn_fail_title = 2131165220;
        public static final int shortcut_tips = 2131165197;
        public static final int sys_menu_exit = 2131165196;
        public static final int update = 2131165213;
        public static final int upgrade_down_again = 2131165204;
        public static final int upgrade_down_message = 2131165206;
        public static final int upgrade_down_title = 2131165205;
        public static final int upgrade_error_failed = 2131165208;
        public static final int upgrade_error_incomplete = 2131165207;
        public static final int upgrade_error_notexist = 2131165209;
        public static final int upgrade_failed = 2131165210;
        public static final int upgrade_install = 2131165201;
        public static final int upgrade_install_message = 2131165203;
        public static final int upgrade_install_title = 2131165202;
        public static final int upgrade_must_message = 2131165200;
        public static final int upgrade_need_message = 2131165229;
        public static final int upgrade_no_sdcard = 2131165228;
        public static final int upgrade_title = 2131165199;
        public static final int warm_prompt = 2131165226;
        public static final int yes = 2131165188;
    }
    /**
     * Style and theme resource ids. Each must match the packaged style of the same name.
     */
    public static final class style {
        public static final int Animation = 2131230722;
        public static final int MyTheme = 2131230721;
        public static final int Transparent = 2131230720;
    }
    /**
     * Each PageCurlView_* constant is an index into the PageCurlView array.
     */
    public static final class styleable {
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
}
