package com.netease.h48hmt;

public final class R {
    public static final class attr {
        public static final int cropImageStyle = 0x7f010000;
        public static final int highlightColor = 0x7f010001;
        public static final int showHandles = 0x7f010003;
        public static final int showThirds = 0x7f010002;
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 0x7f0b0000;
    }

    public static final class color {
        public static final int crop__button_bar = 0x7f070000;
        public static final int crop__button_text = 0x7f070001;
        public static final int crop__selector_focused = 0x7f070002;
        public static final int crop__selector_pressed = 0x7f070003;
        public static final int unisdk_protocol_color_dark_green = 0x7f070006;
        public static final int unisdk_protocol_color_dark_red = 0x7f070008;
        public static final int unisdk_protocol_color_light_green = 0x7f070005;
        public static final int unisdk_protocol_color_light_red = 0x7f070007;
        public static final int unisdk_protocol_color_white = 0x7f070004;
    }

    public static final class dimen {
        public static final int crop__bar_height = 0x7f080000;
        public static final int unisdk_protocol_view_bottom_height = 0x7f080002;
        public static final int unisdk_protocol_view_btn_width = 0x7f080003;
        public static final int unisdk_protocol_view_top_height = 0x7f080001;
    }

    public static final class drawable {
        public static final int black = 0x7f020000;
        public static final int crop__divider = 0x7f020001;
        public static final int crop__ic_cancel = 0x7f020002;
        public static final int crop__ic_done = 0x7f020003;
        public static final int crop__selectable_background = 0x7f020004;
        public static final int crop__texture = 0x7f020005;
        public static final int crop__tile = 0x7f020006;
        public static final int ic_launcher = 0x7f020007;
        public static final int ic_launcher_background = 0x7f020008;
        public static final int init = 0x7f020009;
        public static final int notification = 0x7f02000a;
        public static final int notify_panel_notification_icon_bg = 0x7f02000b;
        public static final int patch_bg = 0x7f02000c;
        public static final int unisdk_protocol_green_btn_selector = 0x7f02000d;
        public static final int unisdk_protocol_left = 0x7f02000e;
        public static final int unisdk_protocol_left_white = 0x7f02000f;
        public static final int unisdk_protocol_line = 0x7f020010;
        public static final int unisdk_protocol_logo = 0x7f020011;
        public static final int unisdk_protocol_logo_long = 0x7f020012;
        public static final int unisdk_protocol_red_btn_selector = 0x7f020013;
        public static final int unisdk_protocol_right = 0x7f020014;
        public static final int unisdk_protocol_right_white = 0x7f020015;
        public static final int unisdk_webview_close = 0x7f020016;
    }

    public static final class id {
        public static final int ButtonCancel = 0x7f0c0009;
        public static final int ButtonComfirm = 0x7f0c0008;
        public static final int ButtonRsyncAll = 0x7f0c0031;
        public static final int always = 0x7f0c0000;
        public static final int appIcon = 0x7f0c0017;
        public static final int btn_cancel = 0x7f0c0005;
        public static final int btn_done = 0x7f0c0006;
        public static final int buttonRsyncScript = 0x7f0c0032;
        public static final int buttonStartEngine = 0x7f0c0030;
        public static final int cancel_button = 0x7f0c000c;
        public static final int changing = 0x7f0c0001;
        public static final int crop_image = 0x7f0c0004;
        public static final int description = 0x7f0c001d;
        public static final int done_cancel_bar = 0x7f0c0003;
        public static final int edit_text = 0x7f0c000a;
        public static final int labelConnectServer = 0x7f0c0033;
        public static final int labelDumpText = 0x7f0c0007;
        public static final int labelUpdateStatus = 0x7f0c0034;
        public static final int never = 0x7f0c0002;
        public static final int notificationLayout = 0x7f0c0016;
        public static final int ok_button = 0x7f0c000b;
        public static final int patch_bg = 0x7f0c000d;
        public static final int textDownloadingObb = 0x7f0c000e;
        public static final int textObbProgress = 0x7f0c000f;
        public static final int permission_center_flag = 0x7f0c0013;
        public static final int permission_func = 0x7f0c0012;
        public static final int permission_go_next = 0x7f0c0015;
        public static final int permission_notification = 0x7f0c0011;
        public static final int permission_setting = 0x7f0c0014;
        public static final int permission_title = 0x7f0c0010;
        public static final int progressBar1 = 0x7f0c002e;
        public static final int progress_bar = 0x7f0c001c;
        public static final int progress_bar_frame = 0x7f0c001b;
        public static final int progress_text = 0x7f0c0018;
        public static final int protocol_agree_tv = 0x7f0c0029;
        public static final int protocol_center_layout = 0x7f0c002a;
        public static final int surfaceView1 = 0x7f0c002f;
        public static final int time_remaining = 0x7f0c001a;
        public static final int title = 0x7f0c0019;
        public static final int unisdk_protocol_accept_btn = 0x7f0c0028;
        public static final int unisdk_protocol_accept_ll = 0x7f0c0027;
        public static final int unisdk_protocol_botttom_layout = 0x7f0c0022;
        public static final int unisdk_protocol_confirm_btn = 0x7f0c0024;
        public static final int unisdk_protocol_confirm_ll = 0x7f0c0023;
        public static final int unisdk_protocol_left_btn = 0x7f0c002b;
        public static final int unisdk_protocol_logo_iv = 0x7f0c001f;
        public static final int unisdk_protocol_page_tv = 0x7f0c0021;
        public static final int unisdk_protocol_reject_btn = 0x7f0c0026;
        public static final int unisdk_protocol_reject_ll = 0x7f0c0025;
        public static final int unisdk_protocol_right_btn = 0x7f0c002c;
        public static final int unisdk_protocol_title_tv = 0x7f0c0020;
        public static final int unisdk_protocol_top_layout = 0x7f0c001e;
        public static final int unisdk_protocol_tv = 0x7f0c002d;
    }

    public static final class layout {
        public static final int crop__activity_crop = 0x7f040000;
        public static final int crop__layout_done_cancel = 0x7f040001;
        public static final int dumpview = 0x7f040002;
        public static final int inputview = 0x7f040003;
        public static final int inputview2 = 0x7f040004;
        public static final int main = 0x7f040005;
        public static final int obbdownloadview = 0x7f040006;
        public static final int permission_notification = 0x7f040007;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f040008;
        public static final int unisdk_protocol_view = 0x7f040009;
        public static final int unisdk_webview_progressdialog = 0x7f04000a;
        public static final int videoview = 0x7f04000b;
        public static final int welcomeview = 0x7f04000c;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_background = 0x7f030001;
        public static final int ic_launcher_foreground = 0x7f030002;
        public static final int ic_launcher_round = 0x7f030003;
        public static final int ic_notification = 0x7f030004;
        public static final int init = 0x7f030005;
    }

    public static final class raw {
        public static final int pushconfig = 0x7f060000;
    }

    public static final class string {
        public static final int app_name = 0x7f09001f;
        public static final int crop__cancel = 0x7f090000;
        public static final int crop__done = 0x7f090001;
        public static final int crop__pick_error = 0x7f090002;
        public static final int crop__saving = 0x7f090003;
        public static final int crop__wait = 0x7f090004;
        public static final int kilobytes_per_second = 0x7f09001b;
        public static final int neox_abort = 0x7f090028;
        public static final int neox_available = 0x7f09002c;
        public static final int neox_back = 0x7f09002a;
        public static final int neox_cancel = 0x7f090024;
        public static final int neox_close = 0x7f09002b;
        public static final int neox_confirm = 0x7f090023;
        public static final int neox_dumpview_cancel = 0x7f090034;
        public static final int neox_dumpview_confirm = 0x7f090033;
        public static final int neox_dumpview_label = 0x7f090035;
        public static final int neox_hello = 0x7f09001e;
        public static final int neox_ignore = 0x7f090029;
        public static final int neox_launcher_adjust_res = 0x7f09003b;
        public static final int neox_launcher_asset_size_to_copy = 0x7f090042;
        public static final int neox_launcher_auto_res = 0x7f09003a;
        public static final int neox_launcher_check_update = 0x7f09004c;
        public static final int neox_launcher_continue = 0x7f090045;
        public static final int neox_launcher_copy_data = 0x7f090038;
        public static final int neox_launcher_copying = 0x7f090039;
        public static final int neox_launcher_data_dir = 0x7f090037;
        public static final int neox_launcher_data_sd = 0x7f090040;
        public static final int neox_launcher_device_test = 0x7f090041;
        public static final int neox_launcher_download_obb = 0x7f090050;
        public static final int neox_launcher_external_sd = 0x7f09003f;
        public static final int neox_launcher_failure = 0x7f090049;
        public static final int neox_launcher_failure_checkupdate = 0x7f09004b;
        public static final int neox_launcher_failure_engine = 0x7f09004a;
        public static final int neox_launcher_internal_sd = 0x7f09003e;
        public static final int neox_launcher_multithread_gpures = 0x7f09003d;
        public static final int neox_launcher_multithread_render = 0x7f09003c;
        public static final int neox_launcher_no_enough_space = 0x7f090043;
        public static final int neox_launcher_not_wifi = 0x7f090047;
        public static final int neox_launcher_start_game = 0x7f090036;
        public static final int neox_launcher_stop = 0x7f090044;
        public static final int neox_launcher_updating = 0x7f090048;
        public static final int neox_launcher_warn = 0x7f090046;
        public static final int neox_no = 0x7f090026;
        public static final int neox_obb_download_failure = 0x7f090051;
        public static final int neox_obb_mkdir_failure = 0x7f090053;
        public static final int neox_obb_sdcard_failure = 0x7f090052;
        public static final int neox_permission_audio_desc = 0x7f090056;
        public static final int neox_permission_camera_desc = 0x7f090057;
        public static final int neox_permission_desc = 0x7f09005b;
        public static final int neox_permission_location_desc = 0x7f090058;
        public static final int neox_permission_normal_desc = 0x7f090055;
        public static final int neox_permission_setdesc = 0x7f090059;
        public static final int neox_permission_storage_desc = 0x7f09005a;
        public static final int neox_permission_storage_setdesc = 0x7f09005c;
        public static final int neox_pick_from_camera = 0x7f09004e;
        public static final int neox_pick_from_library = 0x7f09004f;
        public static final int neox_pick_image = 0x7f09004d;
        public static final int neox_retry = 0x7f090027;
        public static final int neox_root = 0x7f090020;
        public static final int neox_set = 0x7f090022;
        public static final int neox_unavailable = 0x7f09002d;
        public static final int neox_version_name = 0x7f090021;
        public static final int neox_welcomeview_rsync_all = 0x7f09002f;
        public static final int neox_welcomeview_rsync_script = 0x7f090030;
        public static final int neox_welcomeview_start_engine = 0x7f09002e;
        public static final int neox_welcomeview_total_update_file_num = 0x7f090032;
        public static final int neox_welcomeview_updated_file_num = 0x7f090031;
        public static final int neox_yes = 0x7f090025;
        public static final int notification_download_complete = 0x7f090007;
        public static final int notification_download_failed = 0x7f090008;
        public static final int notification_error_ssl_cert_invalid = 0x7f090054;
        public static final int nxcrashhunter_appkey = 0x7f090006;
        public static final int nxcrashhunter_project = 0x7f090005;
        public static final int state_completed = 0x7f09000e;
        public static final int state_connecting = 0x7f09000c;
        public static final int state_downloading = 0x7f09000d;
        public static final int state_failed = 0x7f09001a;
        public static final int state_failed_cancelled = 0x7f090019;
        public static final int state_failed_fetching_url = 0x7f090017;
        public static final int state_failed_sdcard_full = 0x7f090018;
        public static final int state_failed_unlicensed = 0x7f090016;
        public static final int state_fetching_url = 0x7f09000b;
        public static final int state_idle = 0x7f09000a;
        public static final int state_paused_by_request = 0x7f090011;
        public static final int state_paused_network_setup_failure = 0x7f090010;
        public static final int state_paused_network_unavailable = 0x7f09000f;
        public static final int state_paused_roaming = 0x7f090014;
        public static final int state_paused_sdcard_unavailable = 0x7f090015;
        public static final int state_paused_wifi_disabled = 0x7f090013;
        public static final int state_paused_wifi_unavailable = 0x7f090012;
        public static final int state_unknown = 0x7f090009;
        public static final int time_remaining = 0x7f09001c;
        public static final int time_remaining_notification = 0x7f09001d;
        public static final int unisdk_protocol_accept = 0x7f09005f;
        public static final int unisdk_protocol_confirm = 0x7f09005e;
        public static final int unisdk_protocol_reject = 0x7f090060;
        public static final int unisdk_protocol_title = 0x7f09005d;
    }

    public static final class style {
        public static final int ButtonBackground = 0x7f0a0009;
        public static final int Crop = 0x7f0a0000;
        public static final int Crop_ActionButton = 0x7f0a0001;
        public static final int Crop_ActionButtonText = 0x7f0a0002;
        public static final int Crop_ActionButtonText_Cancel = 0x7f0a0003;
        public static final int Crop_ActionButtonText_Done = 0x7f0a0004;
        public static final int Crop_DoneCancelBar = 0x7f0a0005;
        public static final int NotificationText = 0x7f0a0006;
        public static final int NotificationTextSecondary = 0x7f0a000a;
        public static final int NotificationTextShadow = 0x7f0a0007;
        public static final int NotificationTitle = 0x7f0a0008;
        public static final int unisdk_protocol_dialog = 0x7f0a000b;
        public static final int unisdk_webview_dialog = 0x7f0a000c;
    }

    public static final class styleable {
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showThirds = 1;
        public static final int CropImageView_showHandles = 2;

        public static final int[] CropImageView = {
            0x7f010001, 0x7f010002, 0x7f010003
        };
    }

    public static final class xml {
        public static final int network_security_config = 0x7f050000;
    }
}
