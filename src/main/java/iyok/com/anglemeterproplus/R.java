package iyok.com.anglemeterproplus;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2130968610;
        public static int ic_launcher_background = 2130968648;
        public static int purple_200 = 2130968671;
        public static int purple_500 = 2130968672;
        public static int purple_700 = 2130968673;
        public static int teal_200 = 2130968686;
        public static int teal_700 = 2130968687;
        public static int white = 2130968692;

        private color() {
        }
    }

    public static final class string {
        public static int angle_header = 2131492894;
        public static int app_name = 2131492895;
        public static int calibrate = 2131492896;
        public static int calibrate_desc = 2131492897;
        public static int calibrate_horizontal = 2131492898;
        public static int calibrate_step_1 = 2131492899;
        public static int calibrate_step_2 = 2131492900;
        public static int calibrate_step_3 = 2131492901;
        public static int calibrate_title = 2131492902;
        public static int camera_hold_upright = 2131492910;
        public static int camera_horizon = 2131492911;
        public static int camera_permission_denied = 2131492912;
        public static int cancel = 2131492913;
        public static int failed_to_capture = 2131492939;
        public static int image_import_hint = 2131492943;
        public static int image_measure_header = 2131492944;
        public static int image_measure_sub = 2131492945;
        public static int import_camera = 2131492946;
        public static int import_gallery = 2131492947;
        public static int import_title = 2131492948;
        public static int lang_de = 2131492951;
        public static int lang_de_sub = 2131492952;
        public static int lang_en = 2131492953;
        public static int lang_en_sub = 2131492954;
        public static int lang_es = 2131492955;
        public static int lang_es_sub = 2131492956;
        public static int lang_fr = 2131492957;
        public static int lang_fr_sub = 2131492958;
        public static int lang_it = 2131492959;
        public static int lang_it_sub = 2131492960;
        public static int lang_ja = 2131492961;
        public static int lang_ja_sub = 2131492962;
        public static int lang_ko = 2131492963;
        public static int lang_ko_sub = 2131492964;
        public static int lang_pt = 2131492965;
        public static int lang_pt_sub = 2131492966;
        public static int lang_ru = 2131492967;
        public static int lang_ru_sub = 2131492968;
        public static int lang_system_sub = 2131492969;
        public static int lang_th = 2131492970;
        public static int lang_th_sub = 2131492971;
        public static int lang_vi = 2131492972;
        public static int lang_vi_sub = 2131492973;
        public static int lang_zh = 2131492974;
        public static int lang_zh_sub = 2131492975;
        public static int level_meter_header = 2131492976;
        public static int level_meter_sub = 2131492977;
        public static int level_mode_2d = 2131492978;
        public static int level_mode_2d_sub = 2131492979;
        public static int level_mode_tube = 2131492980;
        public static int level_mode_tube_sub = 2131492981;
        public static int mode_horizontal = 2131493048;
        public static int mode_horizontal_sub = 2131493049;
        public static int mode_vertical = 2131493050;
        public static int mode_vertical_sub = 2131493051;
        public static int nav_angle = 2131493055;
        public static int nav_camera = 2131493056;
        public static int nav_level = 2131493057;
        public static int nav_measure = 2131493058;
        public static int nav_settings = 2131493059;
        public static int saved_to_gallery = 2131493082;
        public static int settings_header = 2131493085;
        public static int settings_lang_header = 2131493086;
        public static int settings_lang_sub = 2131493087;
        public static int settings_theme_header = 2131493088;
        public static int settings_theme_sub = 2131493089;
        public static int theme_dark = 2131493098;
        public static int theme_dark_sub = 2131493099;
        public static int theme_light = 2131493100;
        public static int theme_light_sub = 2131493101;
        public static int theme_system = 2131493102;
        public static int theme_system_sub = 2131493103;
        public static int tilt_detected = 2131493104;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131099773;
        public static int ic_launcher_foreground = 2131099774;
        public static int icon = 2131099775;
        public static int iphone_sideview = 2131099776;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_foreground = 2131427329;
        public static int ic_launcher_round = 2131427330;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_AngleMeterProPlus = 2131558648;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131689472;
        public static int data_extraction_rules = 2131689473;
        public static int file_paths = 2131689474;
        public static int locales_config = 2131689476;

        private xml() {
        }
    }
}
