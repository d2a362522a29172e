package com.evtevel.android.appupdater;

public final class R {

    public static final class color {
        public static final int notification_default_background = 2131099648;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837652;
    }

    public static final class id {
        public static final int notif_icon = 2131427573;
        public static final int notif_text = 2131427575;
        public static final int notif_title = 2131427574;
        public static final int notification_container = 2131427572;
        public static final int txt_notif_message = 2131427410;
    }

    public static final class integer {
        public static final int NOTIFICATION_ID = 2131034112;
    }

    public static final class layout {
        public static final int activity_notification_result = 2130903065;
        public static final int notification_layout_ltr = 2130903083;
        public static final int notification_layout_rtl = 2130903084;
    }

    public static final class string {
        public static final int APP_URL_KEY = 2131230723;
        public static final int APP_VERSION_KEY = 2131230722;
        public static final int SETTING_VALUE_DELIMITER = 2131230721;
        public static final int app_name = 2131230720;
        public static final int message_downloading_update = 2131230724;
        public static final int update_downloader_default_title = 2131230727;
        public static final int update_notif_default_text = 2131230726;
        public static final int update_notif_default_title = 2131230725;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
    }
}
