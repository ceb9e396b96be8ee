package com.torrilia.imagevideoresizer;

/**
 * Wrapper class for accessing resources in the apk, libraries or modules that
 * are part of the build.
 */
@SuppressWarnings("ConstantConditions")
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 0x7f050021;

        public static final int purple_200 = 0x7f050270;
        public static final int purple_500 = 0x7f050271;
        public static final int purple_700 = 0x7f050272;

        public static final int teal_200 = 0x7f05027f;
        public static final int teal_700 = 0x7f050280;

        public static final int white = 0x7f050283;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 0x7f060051;

        public static final int activity_vertical_margin = 0x7f060052;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 0x7f07008b;

        public static final int ic_launcher_foreground = 0x7f07008c;
    }

    public static final class id {
        private id() {
        }

        public static final int action_settings = 0x7f080040;

        public static final int adView1 = 0x7f080044;
        public static final int adView2 = 0x7f080045;
        public static final int adView3 = 0x7f080046;
        public static final int adView4 = 0x7f080047;
        public static final int adView5 = 0x7f080048;
        public static final int adView6 = 0x7f080049;
        public static final int adView7 = 0x7f08004a;

        public static final int choose = 0x7f08006b;

        public static final int height = 0x7f0800be;

        public static final int image = 0x7f0800c8;

        public static final int imageView = 0x7f0800c9;

        public static final int save = 0x7f080143;

        public static final int ss = 0x7f08017e;

        public static final int to = 0x7f0801ac;

        public static final int video = 0x7f0801be;

        public static final int warn = 0x7f0801c6;

        public static final int width = 0x7f0801c7;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7f0b001c;

        public static final int home = 0x7f0b002d;
    }

    public static final class menu {
        private menu() {
        }

        public static final int menu_main = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0e0000;

        public static final int ic_launcher_foreground = 0x7f0e0001;

        public static final int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {
        }

        public static final int Converting_file_in_background_DO_NOT_CLOSE_THE_APPLICATION = 0x7f110000;

        public static final int action_settings = 0x7f11001c;

        public static final int app_name = 0x7f11001e;

        public static final int choose_file = 0x7f110029;

        public static final int height = 0x7f110031;

        public static final int interstitial_ad_sample = 0x7f110034;

        public static final int interstitial_ad_unit_id = 0x7f110035;

        public static final int next_level = 0x7f110096;

        public static final int original_size = 0x7f110097;

        public static final int px = 0x7f11009d;

        public static final int resize_image = 0x7f11009e;

        public static final int resize_video = 0x7f11009f;

        public static final int save = 0x7f1100a0;

        public static final int start_level = 0x7f1100a7;

        public static final int width = 0x7f1100a9;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_ImageVideoResizer = 0x7f120218;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 0x7f140000;

        public static final int data_extraction_rules = 0x7f140001;
    }
}
