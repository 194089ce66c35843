package com.callalin.pub.bar;

public final class R {
    private R() {}

    public static final class layout {
        public static int nxpatcher_move_to_market_alert_view = 2131558728;

        private layout() {}
    }

    public static final class string {
        public static int check_build_cancel = 2131951912;
        public static int check_build_message = 2131951913;
        public static int check_build_ok = 2131951914;
        public static int check_build_title = 2131951915;
        public static int download_completed_message = 2131953707;
        public static int download_continue_message = 2131953708;
        public static int download_paused_message = 2131953709;
        public static int download_progress_message = 2131953710;
        public static int error_already_updated = 2131953716;
        public static int error_background_update_disabled = 2131953717;
        public static int error_connection = 2131953718;
        public static int error_create_patch_data_failed = 2131953719;
        public static int error_download_fail = 2131953720;
        public static int error_downloader_busy = 2131953721;
        public static int error_foreground_service_timeout = 2131953722;
        public static int error_http_url_connection_error = 2131953723;
        public static int error_inappropriate_build_status = 2131953725;
        public static int error_inappropriate_patch_status = 2131953726;
        public static int error_inappropriate_sdk_init = 2131953727;
        public static int error_insufficient_system_resources = 2131953728;
        public static int error_large_to_download = 2131953729;
        public static int error_need_patch_recovery = 2131953731;
        public static int error_no_such_file_or_directory = 2131953732;
        public static int error_not_enough_space = 2131953733;
        public static int error_sdk_init_first = 2131953734;
        public static int error_server_failed = 2131953735;
        public static int error_unexpected_network_response = 2131953736;
        public static int error_unregistered_build_version = 2131953737;
        public static int error_unregistered_patch_resource = 2131953738;
        public static int error_unregistered_patch_version = 2131953739;
        public static int error_unsupported_market = 2131953740;
        public static int error_usable_space_zero = 2131953741;
        public static int error_user_cancelled = 2131953742;
        public static int error_wrong_config_setting = 2131953743;
        public static int error_wrong_format = 2131953744;
        public static int error_wrong_group_name = 2131953745;

        private string() {}
    }
}
