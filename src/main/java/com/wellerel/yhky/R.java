package com.wellerel.yhky;

public final class R {
    public static final class color {
        public static final int bgcolor = 2131099654;
        public static final int black = 2131099649;
        public static final int friend_add_item_color = 2131099656;
        public static final int gray2 = 2131099651;
        public static final int gray5 = 2131099652;
        public static final int huise_color = 2131099655;
        public static final int title_text = 2131099653;
        public static final int transparent = 2131099650;
        public static final int white = 2131099648;
    }

    public static final class drawable {
        public static final int download_ic = 2130837516;
        public static final int ic_launcher = 2130837559;
    }

    public static final class id {
        public static final int image = 2131362014;
        public static final int progress_install = 2131362015;
        public static final int text_install = 2131362016;
    }

    public static final class layout {
        public static final int progress_horizontal_dialog = 2130903075;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
