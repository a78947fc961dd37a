package com.zaltavio.base;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int util_code_provider_paths = 2131951630;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamily = new int[]{2130968763,
                2130968764,
                2130968765,
                2130968766,
                2130968767,
                2130968768};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082,
                16844083,
                16844095,
                2130968761,
                2130968769,
                2130968770};

        private styleable() {
        }
    }

    public static final class style {
        public static final int ActivityTranslucent = 2131820545;
        public static final int TextAppearance_Compat_Notification = 2131820882;
        public static final int TextAppearance_Compat_Notification_Info = 2131820883;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820884;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820885;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820886;
        public static final int TextAppearance_Compat_Notification_Media = 2131820887;
        public static final int TextAppearance_Compat_Notification_Time = 2131820888;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820889;
        public static final int TextAppearance_Compat_Notification_Title = 2131820890;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820891;
        public static final int Widget_Compat_NotificationActionContainer = 2131821018;
        public static final int Widget_Compat_NotificationActionText = 2131821019;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755416;
        public static final int status_bar_notification_info_overflow = 2131756499;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427895;
        public static final int notification_action_tombstone = 2131427896;
        public static final int notification_media_action = 2131427897;
        public static final int notification_media_cancel_action = 2131427898;
        public static final int notification_template_big_media = 2131427899;
        public static final int notification_template_big_media_custom = 2131427900;
        public static final int notification_template_big_media_narrow = 2131427901;
        public static final int notification_template_big_media_narrow_custom = 2131427902;
        public static final int notification_template_custom_big = 2131427903;
        public static final int notification_template_icon_group = 2131427904;
        public static final int notification_template_lines_media = 2131427905;
        public static final int notification_template_media = 2131427906;
        public static final int notification_template_media_custom = 2131427907;
        public static final int notification_template_part_chronometer = 2131427908;
        public static final int notification_template_part_time = 2131427909;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361803;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296340;
        public static final int action_container = 2131296365;
        public static final int action_divider = 2131296370;
        public static final int action_image = 2131296373;
        public static final int action_text = 2131296390;
        public static final int actions = 2131296395;
        public static final int async = 2131296481;
        public static final int blocking = 2131296574;
        public static final int cancel_action = 2131296665;
        public static final int chronometer = 2131296723;
        public static final int end_padder = 2131297082;
        public static final int forever = 2131297183;
        public static final int icon = 2131297305;
        public static final int icon_group = 2131297307;
        public static final int info = 2131297362;
        public static final int italic = 2131297375;
        public static final int line1 = 2131297531;
        public static final int line3 = 2131297534;
        public static final int media_actions = 2131297633;
        public static final int normal = 2131297786;
        public static final int notification_background = 2131297798;
        public static final int notification_main_column = 2131297799;
        public static final int notification_main_column_container = 2131297800;
        public static final int right_icon = 2131298047;
        public static final int right_side = 2131298056;
        public static final int status_bar_latest_event_content = 2131298265;
        public static final int tag_transition_group = 2131298295;
        public static final int text = 2131298303;
        public static final int text2 = 2131298308;
        public static final int time = 2131298339;
        public static final int title = 2131298344;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232022;
        public static final int notification_bg = 2131232023;
        public static final int notification_bg_low = 2131232024;
        public static final int notification_bg_low_normal = 2131232025;
        public static final int notification_bg_low_pressed = 2131232026;
        public static final int notification_bg_normal = 2131232027;
        public static final int notification_bg_normal_pressed = 2131232028;
        public static final int notification_icon_background = 2131232029;
        public static final int notification_template_icon_bg = 2131232030;
        public static final int notification_template_icon_low_bg = 2131232031;
        public static final int notification_tile_bg = 2131232032;
        public static final int notify_panel_notification_icon_bg = 2131232034;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165282;
        public static final int compat_button_inset_vertical_material = 2131165283;
        public static final int compat_button_padding_horizontal_material = 2131165284;
        public static final int compat_button_padding_vertical_material = 2131165285;
        public static final int compat_control_corner_material = 2131165286;
        public static final int notification_action_icon_size = 2131165409;
        public static final int notification_action_text_size = 2131165410;
        public static final int notification_big_circle_margin = 2131165411;
        public static final int notification_content_margin_start = 2131165412;
        public static final int notification_large_icon_height = 2131165413;
        public static final int notification_large_icon_width = 2131165414;
        public static final int notification_main_column_padding_top = 2131165415;
        public static final int notification_media_narrow_margin = 2131165416;
        public static final int notification_right_icon_size = 2131165417;
        public static final int notification_right_side_padding_top = 2131165418;
        public static final int notification_small_icon_background_padding = 2131165419;
        public static final int notification_small_icon_size_as_large = 2131165420;
        public static final int notification_subtext_size = 2131165421;
        public static final int notification_top_pad = 2131165422;
        public static final int notification_top_pad_large_text = 2131165423;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099911;
        public static final int notification_icon_bg_color = 2131099912;
        public static final int notification_material_background_media_default_color = 2131099913;
        public static final int primary_text_default_material_dark = 2131099931;
        public static final int ripple_material_light = 2131099940;
        public static final int secondary_text_default_material_dark = 2131099941;
        public static final int secondary_text_default_material_light = 2131099942;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968761;
        public static final int fontProviderAuthority = 2130968763;
        public static final int fontProviderCerts = 2130968764;
        public static final int fontProviderFetchStrategy = 2130968765;
        public static final int fontProviderFetchTimeout = 2130968766;
        public static final int fontProviderPackage = 2130968767;
        public static final int fontProviderQuery = 2130968768;
        public static final int fontStyle = 2130968769;
        public static final int fontWeight = 2130968770;

        private attr() {
        }
    }
}
