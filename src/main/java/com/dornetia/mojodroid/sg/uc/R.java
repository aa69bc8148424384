package com.dornetia.mojodroid.sg.uc;

public final class R {
    public static final class anim {
        public static final int alpha_animation=0x7f040000;
        public static final int fling_in=0x7f040001;
        public static final int fling_out=0x7f040002;
        public static final int left_in=0x7f040003;
        public static final int left_out=0x7f040004;
        public static final int menu_in=0x7f040005;
        public static final int menu_out=0x7f040006;
        public static final int menu_popup_animation_in=0x7f040007;
        public static final int menu_popup_animation_out=0x7f040008;
        public static final int push_down_in=0x7f040009;
        public static final int push_down_out=0x7f04000a;
        public static final int push_left_in=0x7f04000b;
        public static final int push_left_out=0x7f04000c;
        public static final int push_right_in=0x7f04000d;
        public static final int push_right_out=0x7f04000e;
        public static final int push_up_in=0x7f04000f;
        public static final int push_up_out=0x7f040010;
        public static final int right_in=0x7f040011;
        public static final int right_out=0x7f040012;
        public static final int slide_left_in=0x7f040013;
        public static final int slide_left_out=0x7f040014;
        public static final int slide_right_in=0x7f040015;
        public static final int slide_right_out=0x7f040016;
    }
    public static final class attr {
        public static final int enableDebugMode=0x7f010000;
        public static final int curlSpeed=0x7f010001;
        public static final int updateRate=0x7f010002;
        public static final int initialEdgeOffset=0x7f010003;
        public static final int curlMode=0x7f010004;
    }
    public static final class color {
        public static final int black=0x7f060001;
        public static final int white=0x7f060000;
        public static final int greenStart=0x7f060002;
        public static final int greenMid=0x7f060003;
        public static final int greenEnd=0x7f060004;
        public static final int levelTextColor=0x7f060005;
        public static final int commonCoffeeColor=0x7f060006;
        public static final int gamePetXpTextColor=0x7f060007;
        public static final int transparent=0x7f060008;
        public static final int aj_cell_color_selector=0x7f060009;
        public static final int aj_cell_detail_color_selector=0x7f06000a;
        public static final int aj_game_item_text_color_selector=0x7f06000b;
        public static final int aj_list_item_honor_des_selector=0x7f06000c;
        public static final int aj_list_item_main_title_selector=0x7f06000d;
        public static final int aj_list_item_sub_title_selector=0x7f06000e;
        public static final int aj_login_cancel_color_list=0x7f06000f;
        public static final int aj_login_ok_color_list=0x7f060010;
        public static final int aj_text_color_selector=0x7f060011;
        public static final int aj_titlebar_button_text_selector=0x7f060012;
    }
    public static final class dimen {
        public static final int badge_text_size=0x7f090000;
    }
    public static final class drawable {
        public static final int badge_ifaux=0x7f020000;
        public static final int badge_ifaux_bak=0x7f020001;
        public static final int enter=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int logo=0x7f020004;
        public static final int menu_bg=0x7f020005;
        public static final int menu_item_1=0x7f020006;
        public static final int menu_item_1_1=0x7f020007;
        public static final int menu_item_1_2=0x7f020008;
        public static final int menu_item_2=0x7f020009;
        public static final int menu_item_2_1=0x7f02000a;
        public static final int menu_item_2_2=0x7f02000b;
        public static final int menu_item_3=0x7f02000c;
        public static final int menu_item_3_1=0x7f02000d;
        public static final int menu_item_3_2=0x7f02000e;
        public static final int menu_item_3_lock=0x7f02000f;
        public static final int menu_item_4=0x7f020010;
        public static final int menu_item_4_1=0x7f020011;
        public static final int menu_item_4_2=0x7f020012;
        public static final int menu_item_4_lock=0x7f020013;
        public static final int menu_item_5=0x7f020014;
        public static final int menu_item_5_1=0x7f020015;
        public static final int menu_item_5_2=0x7f020016;
        public static final int menu_item_6=0x7f020017;
        public static final int menu_item_6_1=0x7f020018;
        public static final int menu_item_6_1_new=0x7f020019;
        public static final int menu_item_6_2=0x7f02001a;
        public static final int menu_item_6_2_new=0x7f02001b;
        public static final int menu_item_6_new=0x7f02001c;
        public static final int splash=0x7f02001d;
        public static final int switch_user=0x7f02001e;
        public static final int uc_logo=0x7f02001f;
        public static final int wheel_bg=0x7f020020;
        public static final int wheel_val=0x7f020021;
    }
    public static final class id {
        public static final int Dynamic=0x7f0b0000;
        public static final int Simple=0x7f0b0001;
        public static final int apCancelBtn=0x7f0b0004;
        public static final int apSaveBtn=0x7f0b0003;
        public static final int country=0x7f0b0002;
        public static final int country_name=0x7f0b0005;
        public static final int exit_dialog_background=0x7f0b0006;
        public static final int dialog_title=0x7f0b0007;
        public static final int custom_dialog_progressBar=0x7f0b0008;
        public static final int dialog_content=0x7f0b0009;
        public static final int custom_dialog_ok=0x7f0b000a;
        public static final int custom_dialog_cancel=0x7f0b000b;
        public static final int selfNotification=0x7f0b000c;
        public static final int appName=0x7f0b000d;
        public static final int appProgressBar=0x7f0b000e;
        public static final int appSize=0x7f0b0010;
        public static final int download_progressbar=0x7f0b0011;
        public static final int percentage=0x7f0b000f;
        public static final int launcher_contentview=0x7f0b0012;
        public static final int video_view=0x7f0b0013;
        public static final int launcher_tips=0x7f0b0014;
        public static final int launcher_menu=0x7f0b0015;
        public static final int launcher_viewswitcher=0x7f0b0016;
        public static final int launcher_webview=0x7f0b0017;
        public static final int launcher_cover=0x7f0b0018;
        public static final int launcher_cover_all=0x7f0b0019;
        public static final int launcher_progressbar=0x7f0b001a;
        public static final int layout=0x7f0b001b;
        public static final int btnLogin=0x7f0b001c;
        public static final int launchMainUI=0x7f0b001d;
        public static final int logout=0x7f0b001e;
        public static final int start_app=0x7f0b001f;
        public static final int start_rank=0x7f0b0020;
        public static final int start_invite=0x7f0b0021;
        public static final int start_main_invite=0x7f0b0022;
        public static final int start_main_rank=0x7f0b0024;
        public static final int start_honor=0x7f0b0023;
        public static final int start_main_honor=0x7f0b0025;
        public static final int start_main_bokeNoshare=0x7f0b0027;
        public static final int start_main_bokeshare=0x7f0b0026;
        public static final int start_main_bokeAdd=0x7f0b0028;
        public static final int start_main_bokeListen=0x7f0b0029;
        public static final int center=0x7f0b002a;
        public static final int closeBanner=0x7f0b002b;
        public static final int newsCenter=0x7f0b002c;
        public static final int feedback=0x7f0b002d;
        public static final int getappversion=0x7f0b002e;
        public static final int getbloginfo=0x7f0b002f;
        public static final int sysmenu_exit=0x7f0b0030;
    }
    public static final class layout {
        public static final int cities_layout=0x7f030000;
        public static final int country_layout=0x7f030001;
        public static final int custom_alertdialog=0x7f030002;
        public static final int custom_notification=0x7f030003;
        public static final int download_progressbar=0x7f030004;
        public static final int launcher=0x7f030005;
        public static final int main_uc=0x7f030006;
        public static final int start=0x7f030007;
    }
    public static final class menu {
        public static final int sysmenu=0x7f0a0000;
    }
    public static final class raw {
        public static final int a_00_splash=0x7f050000;
        public static final int v_01_niudan_1=0x7f05000f;
        public static final int v_01_niudan_2=0x7f050010;
        public static final int v_01_niudan_3=0x7f050011;
        public static final int v_01_niudan_4=0x7f050012;
        public static final int v_01_niudan_5=0x7f050013;
        public static final int v_02_composite=0x7f050014;
        public static final int v_03_intensify=0x7f050015;
        public static final int v_04_rob=0x7f050016;
        public static final int s_00_background=0x7f050001;
        public static final int s_03_male_voice=0x7f050002;
        public static final int s_04_female_voice=0x7f050003;
        public static final int s_05_equip_weapon=0x7f050004;
        public static final int s_06_equip_armor=0x7f050005;
        public static final int s_07_equip_mount=0x7f050006;
        public static final int s_08_equip_treasure=0x7f050007;
        public static final int s_11_level_up=0x7f050008;
        public static final int s_12_action_do=0x7f050009;
        public static final int s_13_action_attack=0x7f05000a;
        public static final int s_17_slotmachine=0x7f05000b;
        public static final int s_18_new_card=0x7f05000c;
        public static final int s_19_battle_win=0x7f05000d;
        public static final int s_20_battle_lose=0x7f05000e;
    }
    public static final class string {
        /** 升级 
         */
        public static final int upgrade_must_message=0x7f070010;
        public static final int upgrade_title=0x7f07000f;
        /** 游戏名称 
         */
        public static final int app_name=0x7f070000;
        /** 应用组 
         */
        public static final int app_unit=0x7f070001;
        /** 应用ID 
         */
        public static final int app_id=0x7f070002;
        /** 退出 
         */
        public static final int exit=0x7f070006;
        public static final int exit_confirm=0x7f070009;
        /** Yes 
         */
        public static final int yes=0x7f070004;
        /** About 
         */
        public static final int about_version=0x7f07000b;
        public static final int shortcut_tips=0x7f07000d;
        public static final int server_conn_fail_title=0x7f070024;
        public static final int server_conn_fail_message=0x7f070025;
        public static final int connect_fail_message=0x7f070027;
        public static final int no_sdcard=0x7f070029;
        public static final int warm_prompt=0x7f07002a;
        public static final int google_play_not_support=0x7f07002f;
        public static final int confliction_applicaton_message=0x7f07002e;
        public static final int ok=0x7f070003;
        public static final int no=0x7f070005;
        public static final int cancle=0x7f070007;
        public static final int upgrade_install=0x7f070011;
        public static final int upgrade_install_title=0x7f070012;
        public static final int upgrade_install_message=0x7f070013;
        public static final int upgrade_down_again=0x7f070014;
        public static final int upgrade_down_title=0x7f070015;
        public static final int upgrade_down_message=0x7f070016;
        public static final int upgrade_error_incomplete=0x7f070017;
        public static final int upgrade_error_failed=0x7f070018;
        public static final int upgrade_error_notexist=0x7f070019;
        public static final int goon=0x7f070008;
        public static final int entrance_tips=0x7f07000a;
        public static final int sys_menu_exit=0x7f07000c;
        public static final int ERR_PROXY_CONNECT_PORT=0x7f07000e;
        public static final int connect_message=0x7f070028;
        /** for download & installation
         */
        public static final int download=0x7f07001e;
        public static final int downloading=0x7f07001f;
        public static final int update=0x7f07001d;
        public static final int later=0x7f07001c;
        public static final int retry=0x7f07001b;
        public static final int upgrade_failed=0x7f07001a;
        public static final int download_error=0x7f070020;
        public static final int invite_success=0x7f07002b;
        public static final int network_conn_fail_title=0x7f070022;
        public static final int no_wifi_notification_msg=0x7f070021;
        public static final int network_conn_fail_message=0x7f070023;
        public static final int upgrade_no_sdcard=0x7f07002c;
        public static final int upgrade_need_message=0x7f07002d;
        public static final int login_fail_message=0x7f070026;
    }
    public static final class style {
        /** 透明风格 
         */
        public static final int Transparent=0x7f080000;
        public static final int MyTheme=0x7f080001;
        public static final int Animation=0x7f080002;
    }
    public static final class styleable {
        public static final int[] PageCurlView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int PageCurlView_enableDebugMode = 0;
        public static final int PageCurlView_curlSpeed = 1;
        public static final int PageCurlView_updateRate = 2;
        public static final int PageCurlView_initialEdgeOffset = 3;
        public static final int PageCurlView_curlMode = 4;
    };
}
