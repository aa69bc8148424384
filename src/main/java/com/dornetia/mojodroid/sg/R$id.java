package com.dornetia.mojodroid.sg;

/**
 * View ids used to find views in inflated layouts and menus. Each value must equal the id assigned
 * in the packaged layouts. A wrong value makes findViewById return null or a different view, which
 * then fails on cast or on use.
 */
public final class R$id {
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
