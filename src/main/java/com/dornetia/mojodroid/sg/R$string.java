package com.dornetia.mojodroid.sg;

/**
 * String resource ids passed to getString, for example invite_success in MessageHandler's invite
 * toast. Each value must equal the packaged string of the same name. A mismatch shows different
 * text or throws Resources.NotFoundException.
 */
public final class R$string {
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
