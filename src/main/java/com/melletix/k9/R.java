package com.melletix.k9;

public final class R {

    private R() {}


    public static final class xml {

        private xml() {}


        public static final int account_settings_preferences = 2131951617;

        public static final int folder_settings_preferences = 2131951621;

        public static final int font_preferences = 2131951622;

        public static final int global_preferences = 2131951623;

        public static final int providers = 2131951627;

        public static final int searchable = 2131951628;

        public static final int unread_widget_info = 2131951629;

        public static final int util_code_provider_paths = 2131951630;
    }


    public static final class styleable {

        private styleable() {}


        public static final int[] FontFamily = {
            2130968763, 2130968764, 2130968765, 2130968766,
            2130968767, 2130968768
        };

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 2130968761,
            2130968769, 2130968770
        };


        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;
    }


    public static final class style {

        private style() {}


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

        public static final int Theme_K9Dialog = 2131820937;

        public static final int Theme_K9_Dark = 2131820935;

        public static final int Theme_K9_Light = 2131820936;

        public static final int Widget_Compat_NotificationActionContainer = 2131821018;

        public static final int Widget_Compat_NotificationActionText = 2131821019;

        public static final int Widget_K9_AutoCompleteTextView = 2131821031;
    }


    public static final class string {

        private string() {}


        public static final int abbrev_bytes = 2131755026;

        public static final int abbrev_gigabytes = 2131755027;

        public static final int abbrev_kilobytes = 2131755028;

        public static final int abbrev_megabytes = 2131755029;

        public static final int about_action = 2131755060;

        public static final int about_header = 2131755061;

        public static final int about_title_fmt = 2131755062;

        public static final int about_version = 2131755063;

        public static final int account_clear_dlg_instructions_fmt = 2131755066;

        public static final int account_clear_dlg_title = 2131755067;

        public static final int account_delete_dlg_instructions_fmt = 2131755068;

        public static final int account_delete_dlg_title = 2131755069;

        public static final int account_recreate_dlg_instructions_fmt = 2131755070;

        public static final int account_recreate_dlg_title = 2131755071;

        public static final int account_settings_action = 2131755072;

        public static final int account_settings_add_account_label = 2131755073;

        public static final int account_settings_always_bcc_label = 2131755074;

        public static final int account_settings_always_bcc_summary = 2131755075;

        public static final int account_settings_autodownload_message_size_1 = 2131755076;

        public static final int account_settings_autodownload_message_size_1024 = 2131755077;

        public static final int account_settings_autodownload_message_size_10240 = 2131755078;

        public static final int account_settings_autodownload_message_size_128 = 2131755079;

        public static final int account_settings_autodownload_message_size_16 = 2131755080;

        public static final int account_settings_autodownload_message_size_2 = 2131755081;

        public static final int account_settings_autodownload_message_size_2048 = 2131755082;

        public static final int account_settings_autodownload_message_size_256 = 2131755083;

        public static final int account_settings_autodownload_message_size_32 = 2131755084;

        public static final int account_settings_autodownload_message_size_4 = 2131755085;

        public static final int account_settings_autodownload_message_size_512 = 2131755086;

        public static final int account_settings_autodownload_message_size_5120 = 2131755087;

        public static final int account_settings_autodownload_message_size_64 = 2131755088;

        public static final int account_settings_autodownload_message_size_8 = 2131755089;

        public static final int account_settings_autodownload_message_size_any = 2131755090;

        public static final int account_settings_autodownload_message_size_label = 2131755091;

        public static final int account_settings_color_label = 2131755092;

        public static final int account_settings_color_summary = 2131755093;

        public static final int account_settings_composition = 2131755094;

        public static final int account_settings_composition_label = 2131755095;

        public static final int account_settings_composition_summary = 2131755096;

        public static final int account_settings_composition_title = 2131755097;

        public static final int account_settings_crypto = 2131755098;

        public static final int account_settings_crypto_app = 2131755099;

        public static final int account_settings_crypto_app_none = 2131755100;

        public static final int account_settings_crypto_app_not_available = 2131755101;

        public static final int account_settings_crypto_auto_encrypt = 2131755102;

        public static final int account_settings_crypto_auto_encrypt_summary = 2131755103;

        public static final int account_settings_crypto_auto_signature = 2131755104;

        public static final int account_settings_crypto_auto_signature_summary = 2131755105;

        public static final int account_settings_default = 2131755106;

        public static final int account_settings_default_label = 2131755107;

        public static final int account_settings_default_quoted_text_shown_label = 2131755108;

        public static final int account_settings_default_quoted_text_shown_summary = 2131755109;

        public static final int account_settings_default_summary = 2131755110;

        public static final int account_settings_description_label = 2131755111;

        public static final int account_settings_display_prefs_title = 2131755112;

        public static final int account_settings_email_label = 2131755113;

        public static final int account_settings_enable_move_buttons_label = 2131755114;

        public static final int account_settings_enable_move_buttons_summary = 2131755115;

        public static final int account_settings_folder_display_mode_all = 2131755116;

        public static final int account_settings_folder_display_mode_first_and_second_class = 2131755117;

        public static final int account_settings_folder_display_mode_first_class = 2131755118;

        public static final int account_settings_folder_display_mode_label = 2131755119;

        public static final int account_settings_folder_display_mode_not_second_class = 2131755120;

        public static final int account_settings_folder_push_mode_all = 2131755121;

        public static final int account_settings_folder_push_mode_first_and_second_class = 2131755122;

        public static final int account_settings_folder_push_mode_first_class = 2131755123;

        public static final int account_settings_folder_push_mode_label = 2131755124;

        public static final int account_settings_folder_push_mode_none = 2131755125;

        public static final int account_settings_folder_push_mode_not_second_class = 2131755126;

        public static final int account_settings_folder_sync_mode_all = 2131755127;

        public static final int account_settings_folder_sync_mode_first_and_second_class = 2131755128;

        public static final int account_settings_folder_sync_mode_first_class = 2131755129;

        public static final int account_settings_folder_sync_mode_label = 2131755130;

        public static final int account_settings_folder_sync_mode_none = 2131755131;

        public static final int account_settings_folder_sync_mode_not_second_class = 2131755132;

        public static final int account_settings_folder_target_mode_all = 2131755133;

        public static final int account_settings_folder_target_mode_first_and_second_class = 2131755134;

        public static final int account_settings_folder_target_mode_first_class = 2131755135;

        public static final int account_settings_folder_target_mode_label = 2131755136;

        public static final int account_settings_folder_target_mode_not_second_class = 2131755137;

        public static final int account_settings_folders = 2131755138;

        public static final int account_settings_general_title = 2131755139;

        public static final int account_settings_identities_label = 2131755140;

        public static final int account_settings_identities_summary = 2131755141;

        public static final int account_settings_incoming_label = 2131755142;

        public static final int account_settings_incoming_summary = 2131755143;

        public static final int account_settings_led_color_label = 2131755144;

        public static final int account_settings_led_color_summary = 2131755145;

        public static final int account_settings_led_label = 2131755146;

        public static final int account_settings_led_summary = 2131755147;

        public static final int account_settings_mail_check_frequency_label = 2131755148;

        public static final int account_settings_mail_display_count_label = 2131755149;

        public static final int account_settings_mark_message_as_read_on_view_label = 2131755150;

        public static final int account_settings_mark_message_as_read_on_view_summary = 2131755151;

        public static final int account_settings_message_age_0 = 2131755152;

        public static final int account_settings_message_age_1 = 2131755153;

        public static final int account_settings_message_age_14 = 2131755154;

        public static final int account_settings_message_age_1_month = 2131755155;

        public static final int account_settings_message_age_1_year = 2131755156;

        public static final int account_settings_message_age_2 = 2131755157;

        public static final int account_settings_message_age_21 = 2131755158;

        public static final int account_settings_message_age_2_months = 2131755159;

        public static final int account_settings_message_age_3_months = 2131755160;

        public static final int account_settings_message_age_6_months = 2131755161;

        public static final int account_settings_message_age_7 = 2131755162;

        public static final int account_settings_message_age_any = 2131755163;

        public static final int account_settings_message_age_label = 2131755164;

        public static final int account_settings_message_format_auto = 2131755165;

        public static final int account_settings_message_format_html = 2131755166;

        public static final int account_settings_message_format_label = 2131755167;

        public static final int account_settings_message_format_text = 2131755168;

        public static final int account_settings_message_lists = 2131755169;

        public static final int account_settings_message_read_receipt_label = 2131755170;

        public static final int account_settings_message_read_receipt_summary = 2131755171;

        public static final int account_settings_message_view = 2131755172;

        public static final int account_settings_name_label = 2131755173;

        public static final int account_settings_notification_opens_unread_label = 2131755174;

        public static final int account_settings_notification_opens_unread_summary = 2131755175;

        public static final int account_settings_notification_unread_count_label = 2131755176;

        public static final int account_settings_notification_unread_count_summary = 2131755177;

        public static final int account_settings_notify_label = 2131755178;

        public static final int account_settings_notify_self_label = 2131755179;

        public static final int account_settings_notify_self_summary = 2131755180;

        public static final int account_settings_notify_summary = 2131755181;

        public static final int account_settings_notify_sync_label = 2131755182;

        public static final int account_settings_notify_sync_summary = 2131755183;

        public static final int account_settings_outgoing_label = 2131755184;

        public static final int account_settings_outgoing_summary = 2131755185;

        public static final int account_settings_push_advanced_title = 2131755186;

        public static final int account_settings_quote_prefix_label = 2131755187;

        public static final int account_settings_quote_style_header = 2131755188;

        public static final int account_settings_quote_style_label = 2131755189;

        public static final int account_settings_quote_style_prefix = 2131755190;

        public static final int account_settings_reply_after_quote_label = 2131755191;

        public static final int account_settings_reply_after_quote_summary = 2131755192;

        public static final int account_settings_ring_summary = 2131755193;

        public static final int account_settings_ringtone = 2131755194;

        public static final int account_settings_searchable_all = 2131755195;

        public static final int account_settings_searchable_displayable = 2131755196;

        public static final int account_settings_searchable_label = 2131755197;

        public static final int account_settings_searchable_none = 2131755198;

        public static final int account_settings_second_class_check_frequency_label = 2131755199;

        public static final int account_settings_servers = 2131755200;

        public static final int account_settings_show_combined_label = 2131755201;

        public static final int account_settings_show_pictures_always = 2131755202;

        public static final int account_settings_show_pictures_label = 2131755203;

        public static final int account_settings_show_pictures_never = 2131755204;

        public static final int account_settings_show_pictures_only_from_contacts = 2131755205;

        public static final int account_settings_signature__location_after_quoted_text = 2131755206;

        public static final int account_settings_signature__location_before_quoted_text = 2131755207;

        public static final int account_settings_signature__location_label = 2131755208;

        public static final int account_settings_signature_label = 2131755209;

        public static final int account_settings_signature_summary = 2131755210;

        public static final int account_settings_signature_use_label = 2131755211;

        public static final int account_settings_storage_title = 2131755212;

        public static final int account_settings_strip_signature_label = 2131755213;

        public static final int account_settings_strip_signature_summary = 2131755214;

        public static final int account_settings_sync = 2131755215;

        public static final int account_settings_sync_remote_deletetions_label = 2131755216;

        public static final int account_settings_sync_remote_deletetions_summary = 2131755217;

        public static final int account_settings_title_fmt = 2131755218;

        public static final int account_settings_vibrate_enable = 2131755219;

        public static final int account_settings_vibrate_pattern_1 = 2131755220;

        public static final int account_settings_vibrate_pattern_2 = 2131755221;

        public static final int account_settings_vibrate_pattern_3 = 2131755222;

        public static final int account_settings_vibrate_pattern_4 = 2131755223;

        public static final int account_settings_vibrate_pattern_5 = 2131755224;

        public static final int account_settings_vibrate_pattern_default = 2131755225;

        public static final int account_settings_vibrate_pattern_label = 2131755226;

        public static final int account_settings_vibrate_summary = 2131755227;

        public static final int account_settings_vibrate_times = 2131755228;

        public static final int account_setup_account_type_imap_action = 2131755229;

        public static final int account_setup_account_type_instructions = 2131755230;

        public static final int account_setup_account_type_pop_action = 2131755231;

        public static final int account_setup_account_type_title = 2131755232;

        public static final int account_setup_account_type_webdav_action = 2131755233;

        public static final int account_setup_auto_expand_folder = 2131755234;

        public static final int account_setup_bad_uri = 2131755235;

        public static final int account_setup_basics_default_label = 2131755236;

        public static final int account_setup_basics_email_error_duplicate_fmt = 2131755237;

        public static final int account_setup_basics_email_error_invalid_fmt = 2131755238;

        public static final int account_setup_basics_email_hint = 2131755239;

        public static final int account_setup_basics_instructions = 2131755240;

        public static final int account_setup_basics_instructions2_fmt = 2131755241;

        public static final int account_setup_basics_manual_setup_action = 2131755242;

        public static final int account_setup_basics_password_hint = 2131755243;

        public static final int account_setup_basics_title = 2131755244;

        public static final int account_setup_check_settings_authenticate = 2131755245;

        public static final int account_setup_check_settings_canceling_msg = 2131755246;

        public static final int account_setup_check_settings_check_incoming_msg = 2131755247;

        public static final int account_setup_check_settings_check_outgoing_msg = 2131755248;

        public static final int account_setup_check_settings_fetch = 2131755249;

        public static final int account_setup_check_settings_finishing_msg = 2131755250;

        public static final int account_setup_check_settings_retr_info_msg = 2131755251;

        public static final int account_setup_check_settings_title = 2131755252;

        public static final int account_setup_expunge_policy_immediately = 2131755253;

        public static final int account_setup_expunge_policy_label = 2131755254;

        public static final int account_setup_expunge_policy_manual = 2131755255;

        public static final int account_setup_expunge_policy_on_poll = 2131755256;

        public static final int account_setup_failed_dlg_auth_message_fmt = 2131755257;

        public static final int account_setup_failed_dlg_certificate_message_fmt = 2131755258;

        public static final int account_setup_failed_dlg_continue_action = 2131755259;

        public static final int account_setup_failed_dlg_edit_details_action = 2131755260;

        public static final int account_setup_failed_dlg_invalid_certificate_accept = 2131755261;

        public static final int account_setup_failed_dlg_invalid_certificate_reject = 2131755262;

        public static final int account_setup_failed_dlg_invalid_certificate_title = 2131755263;

        public static final int account_setup_failed_dlg_server_message_fmt = 2131755264;

        public static final int account_setup_failed_dlg_title = 2131755265;

        public static final int account_setup_finished_toast = 2131755266;

        public static final int account_setup_incoming_auth_type_label = 2131755267;

        public static final int account_setup_incoming_autodetect_namespace_label = 2131755268;

        public static final int account_setup_incoming_compression_label = 2131755269;

        public static final int account_setup_incoming_delete_policy_7days_label = 2131755270;

        public static final int account_setup_incoming_delete_policy_delete_label = 2131755271;

        public static final int account_setup_incoming_delete_policy_label = 2131755272;

        public static final int account_setup_incoming_delete_policy_markread_label = 2131755273;

        public static final int account_setup_incoming_delete_policy_never_label = 2131755274;

        public static final int account_setup_incoming_imap_path_prefix_label = 2131755275;

        public static final int account_setup_incoming_imap_server_label = 2131755276;

        public static final int account_setup_incoming_mobile_label = 2131755277;

        public static final int account_setup_incoming_other_label = 2131755278;

        public static final int account_setup_incoming_password_label = 2131755279;

        public static final int account_setup_incoming_pop_server_label = 2131755280;

        public static final int account_setup_incoming_port_label = 2131755281;

        public static final int account_setup_incoming_save_all_headers_label = 2131755282;

        public static final int account_setup_incoming_save_all_headers_title = 2131755283;

        public static final int account_setup_incoming_security_label = 2131755284;

        public static final int account_setup_incoming_security_none_label = 2131755285;

        public static final int account_setup_incoming_security_ssl_label = 2131755286;

        public static final int account_setup_incoming_security_ssl_optional_label = 2131755287;

        public static final int account_setup_incoming_security_tls_label = 2131755288;

        public static final int account_setup_incoming_security_tls_optional_label = 2131755289;

        public static final int account_setup_incoming_subscribed_folders_only_label = 2131755290;

        public static final int account_setup_incoming_title = 2131755291;

        public static final int account_setup_incoming_username_label = 2131755292;

        public static final int account_setup_incoming_webdav_auth_path_hint = 2131755293;

        public static final int account_setup_incoming_webdav_auth_path_label = 2131755294;

        public static final int account_setup_incoming_webdav_mailbox_path_hint = 2131755295;

        public static final int account_setup_incoming_webdav_mailbox_path_label = 2131755296;

        public static final int account_setup_incoming_webdav_path_prefix_hint = 2131755297;

        public static final int account_setup_incoming_webdav_path_prefix_label = 2131755298;

        public static final int account_setup_incoming_webdav_server_label = 2131755299;

        public static final int account_setup_incoming_wifi_label = 2131755300;

        public static final int account_setup_names_account_name_label = 2131755301;

        public static final int account_setup_names_instructions = 2131755302;

        public static final int account_setup_names_title = 2131755303;

        public static final int account_setup_names_user_name_label = 2131755304;

        public static final int account_setup_options_default_label = 2131755305;

        public static final int account_setup_options_enable_push_label = 2131755306;

        public static final int account_setup_options_enable_push_summary = 2131755307;

        public static final int account_setup_options_mail_check_frequency_10min = 2131755308;

        public static final int account_setup_options_mail_check_frequency_12hour = 2131755309;

        public static final int account_setup_options_mail_check_frequency_15min = 2131755310;

        public static final int account_setup_options_mail_check_frequency_1hour = 2131755311;

        public static final int account_setup_options_mail_check_frequency_1min = 2131755312;

        public static final int account_setup_options_mail_check_frequency_24hour = 2131755313;

        public static final int account_setup_options_mail_check_frequency_2hour = 2131755314;

        public static final int account_setup_options_mail_check_frequency_30min = 2131755315;

        public static final int account_setup_options_mail_check_frequency_3hour = 2131755316;

        public static final int account_setup_options_mail_check_frequency_5min = 2131755317;

        public static final int account_setup_options_mail_check_frequency_6hour = 2131755318;

        public static final int account_setup_options_mail_check_frequency_label = 2131755319;

        public static final int account_setup_options_mail_check_frequency_never = 2131755320;

        public static final int account_setup_options_mail_display_count_10 = 2131755321;

        public static final int account_setup_options_mail_display_count_100 = 2131755322;

        public static final int account_setup_options_mail_display_count_1000 = 2131755323;

        public static final int account_setup_options_mail_display_count_25 = 2131755324;

        public static final int account_setup_options_mail_display_count_250 = 2131755325;

        public static final int account_setup_options_mail_display_count_50 = 2131755326;

        public static final int account_setup_options_mail_display_count_500 = 2131755327;

        public static final int account_setup_options_mail_display_count_all = 2131755328;

        public static final int account_setup_options_mail_display_count_label = 2131755329;

        public static final int account_setup_options_notify_label = 2131755330;

        public static final int account_setup_options_notify_sync_label = 2131755331;

        public static final int account_setup_options_title = 2131755332;

        public static final int account_setup_outgoing_authentication_basic_label = 2131755333;

        public static final int account_setup_outgoing_authentication_basic_password_label = 2131755334;

        public static final int account_setup_outgoing_authentication_basic_username_label = 2131755335;

        public static final int account_setup_outgoing_authentication_imap_before_smtp_label = 2131755336;

        public static final int account_setup_outgoing_authentication_label = 2131755337;

        public static final int account_setup_outgoing_authentication_pop_before_smtp_label = 2131755338;

        public static final int account_setup_outgoing_authentication_webdav_before_smtp_label = 2131755339;

        public static final int account_setup_outgoing_password_label = 2131755340;

        public static final int account_setup_outgoing_port_label = 2131755341;

        public static final int account_setup_outgoing_require_login_label = 2131755342;

        public static final int account_setup_outgoing_security_label = 2131755343;

        public static final int account_setup_outgoing_security_none_label = 2131755344;

        public static final int account_setup_outgoing_security_ssl_label = 2131755345;

        public static final int account_setup_outgoing_security_tls_label = 2131755346;

        public static final int account_setup_outgoing_security_tls_optional_label = 2131755347;

        public static final int account_setup_outgoing_smtp_server_label = 2131755348;

        public static final int account_setup_outgoing_title = 2131755349;

        public static final int account_setup_outgoing_username_label = 2131755350;

        public static final int account_setup_push_limit_10 = 2131755351;

        public static final int account_setup_push_limit_100 = 2131755352;

        public static final int account_setup_push_limit_1000 = 2131755353;

        public static final int account_setup_push_limit_25 = 2131755354;

        public static final int account_setup_push_limit_250 = 2131755355;

        public static final int account_setup_push_limit_50 = 2131755356;

        public static final int account_setup_push_limit_500 = 2131755357;

        public static final int account_setup_push_limit_label = 2131755358;

        public static final int account_size_changed = 2131755359;

        public static final int account_unavailable = 2131755360;

        public static final int accountlist_preferences = 2131755361;

        public static final int accounts_action = 2131755362;

        public static final int accounts_context_menu_title = 2131755363;

        public static final int accounts_title = 2131755364;

        public static final int accounts_welcome = 2131755365;

        public static final int activate_account_action = 2131755380;

        public static final int activity_header_format = 2131755381;

        public static final int activity_unread_count = 2131755382;

        public static final int add_account_action = 2131755384;

        public static final int add_attachment_action = 2131755385;

        public static final int add_attachment_action_image = 2131755386;

        public static final int add_attachment_action_video = 2131755387;

        public static final int add_cc_bcc_action = 2131755388;

        public static final int advanced = 2131755389;

        public static final int alert_header = 2131755405;

        public static final int animations_summary = 2131755406;

        public static final int animations_title = 2131755407;

        public static final int app_authors = 2131755409;

        public static final int app_authors_fmt = 2131755410;

        public static final int app_copyright_fmt = 2131755411;

        public static final int app_emoji_icons = 2131755412;

        public static final int app_htmlcleaner_license = 2131755413;

        public static final int app_libraries = 2131755414;

        public static final int app_license = 2131755415;

        public static final int app_name = 2131755416;

        public static final int app_revision_fmt = 2131755417;

        public static final int app_revision_url = 2131755418;

        public static final int app_webpage_url = 2131755423;

        public static final int archive_action = 2131755426;

        public static final int archive_folder_label = 2131755427;

        public static final int attachment_encryption_unsupported = 2131755431;

        public static final int attachment_save_desc = 2131755432;

        public static final int attachment_save_title = 2131755433;

        public static final int back_action = 2131755434;

        public static final int back_to_accounts_action = 2131755435;

        public static final int back_to_folder_list_action = 2131755436;

        public static final int background_ops_always = 2131755437;

        public static final int background_ops_auto_sync = 2131755438;

        public static final int background_ops_auto_sync_only = 2131755439;

        public static final int background_ops_enabled = 2131755440;

        public static final int background_ops_label = 2131755441;

        public static final int background_ops_never = 2131755442;

        public static final int batch_archive_op = 2131755443;

        public static final int batch_copy_op = 2131755444;

        public static final int batch_delete_op = 2131755445;

        public static final int batch_deselect_all = 2131755446;

        public static final int batch_flag_mode = 2131755447;

        public static final int batch_flag_op = 2131755448;

        public static final int batch_mark_read_op = 2131755449;

        public static final int batch_mark_unread_op = 2131755450;

        public static final int batch_move_op = 2131755451;

        public static final int batch_ops = 2131755452;

        public static final int batch_plain_mode = 2131755453;

        public static final int batch_select_all = 2131755454;

        public static final int batch_select_mode = 2131755455;

        public static final int batch_spam_op = 2131755456;

        public static final int batch_unflag_op = 2131755457;

        public static final int beta_app_name = 2131755458;

        public static final int btn_crypto_sign = 2131755462;

        public static final int btn_decrypt = 2131755463;

        public static final int btn_encrypt = 2131755465;

        public static final int btn_verify = 2131755469;

        public static final int cancel_action = 2131755472;

        public static final int charset_not_found = 2131755474;

        public static final int check_mail_action = 2131755475;

        public static final int choose_account_title = 2131755476;

        public static final int choose_color_title = 2131755477;

        public static final int choose_folder_title = 2131755478;

        public static final int choose_identity = 2131755479;

        public static final int choose_identity_title = 2131755480;

        public static final int clear_action = 2131755482;

        public static final int clear_local_folder_action = 2131755483;

        public static final int clear_pending_action = 2131755484;

        public static final int clearall_action = 2131755485;

        public static final int clearing_account = 2131755486;

        public static final int close = 2131755489;

        public static final int combined_inbox_label = 2131755495;

        public static final int combined_inbox_list_title = 2131755496;

        public static final int combined_inbox_title = 2131755497;

        public static final int compact_action = 2131755498;

        public static final int compact_layouts_summary = 2131755499;

        public static final int compact_layouts_title = 2131755500;

        public static final int compacting_account = 2131755501;

        public static final int compose_action = 2131755502;

        public static final int compose_title = 2131755503;

        public static final int confirm_discard_draft_message = 2131755504;

        public static final int confirm_discard_draft_message_title = 2131755505;

        public static final int continue_action = 2131755519;

        public static final int continue_without_public_key_dlg_title = 2131755520;

        public static final int continue_without_public_key_instructions_fmt = 2131755521;

        public static final int copy_action = 2131755522;

        public static final int count_search_summary = 2131755523;

        public static final int count_search_title = 2131755524;

        public static final int date_format_common = 2131755543;

        public static final int date_format_iso8601 = 2131755544;

        public static final int date_format_label = 2131755545;

        public static final int date_format_medium = 2131755546;

        public static final int date_format_short = 2131755547;

        public static final int debug_enable_debug_logging_summary = 2131755549;

        public static final int debug_enable_debug_logging_title = 2131755550;

        public static final int debug_enable_sensitive_logging_summary = 2131755551;

        public static final int debug_enable_sensitive_logging_title = 2131755552;

        public static final int debug_logging_enabled = 2131755553;

        public static final int debug_preferences = 2131755554;

        public static final int debug_title = 2131755555;

        public static final int debug_version_fmt = 2131755556;

        public static final int default_identity_description = 2131755557;

        public static final int default_signature = 2131755558;

        public static final int delete_action = 2131755564;

        public static final int delete_all_action = 2131755565;

        public static final int delete_messages_desc = 2131755566;

        public static final int delete_messages_label = 2131755567;

        public static final int deselect_action = 2131755570;

        public static final int dialog_attachment_progress_title = 2131755581;

        public static final int dialog_confirm_delete_cancel_button = 2131755582;

        public static final int dialog_confirm_delete_confirm_button = 2131755583;

        public static final int dialog_confirm_delete_message = 2131755584;

        public static final int dialog_confirm_delete_title = 2131755585;

        public static final int dialog_confirm_shift_delete_message = 2131755586;

        public static final int dialog_confirm_spam_cancel_button = 2131755587;

        public static final int dialog_confirm_spam_confirm_button = 2131755588;

        public static final int dialog_confirm_spam_title = 2131755589;

        public static final int discard_action = 2131755597;

        public static final int display_preferences = 2131755601;

        public static final int done_action = 2131755611;

        public static final int drafts_folder_label = 2131755612;

        public static final int dump_settings_action = 2131755613;

        public static final int edit_identity_description_hint = 2131755614;

        public static final int edit_identity_description_label = 2131755615;

        public static final int edit_identity_email_hint = 2131755616;

        public static final int edit_identity_email_label = 2131755617;

        public static final int edit_identity_name_hint = 2131755618;

        public static final int edit_identity_name_label = 2131755619;

        public static final int edit_identity_reply_to_hint = 2131755620;

        public static final int edit_identity_reply_to_label = 2131755621;

        public static final int edit_identity_signature_hint = 2131755622;

        public static final int edit_identity_signature_label = 2131755623;

        public static final int edit_identity_title = 2131755624;

        public static final int edit_subject_action = 2131755625;

        public static final int empty_trash_action = 2131755631;

        public static final int end_of_folder = 2131755633;

        public static final int error_activity_not_found = 2131755634;

        public static final int error_apg_version_not_supported = 2131755635;

        public static final int error_contact_address_not_found = 2131755636;

        public static final int error_unable_to_connect = 2131755638;

        public static final int expunge_action = 2131755639;

        public static final int filter_folders_action = 2131755668;

        public static final int flag_action = 2131755669;

        public static final int flagged_modifier = 2131755670;

        public static final int folder_context_menu_title = 2131755671;

        public static final int folder_list_display_mode_all = 2131755672;

        public static final int folder_list_display_mode_first_and_second_class = 2131755673;

        public static final int folder_list_display_mode_first_class = 2131755674;

        public static final int folder_list_display_mode_label = 2131755675;

        public static final int folder_list_display_mode_not_second_class = 2131755676;

        public static final int folder_list_filter_hint = 2131755677;

        public static final int folder_list_help_key = 2131755678;

        public static final int folder_list_title = 2131755679;

        public static final int folder_progress = 2131755680;

        public static final int folder_push_active_symbol = 2131755681;

        public static final int folder_settings_action = 2131755682;

        public static final int folder_settings_folder_display_mode_first_class = 2131755683;

        public static final int folder_settings_folder_display_mode_label = 2131755684;

        public static final int folder_settings_folder_display_mode_normal = 2131755685;

        public static final int folder_settings_folder_display_mode_second_class = 2131755686;

        public static final int folder_settings_folder_push_mode_first_class = 2131755687;

        public static final int folder_settings_folder_push_mode_inherited = 2131755688;

        public static final int folder_settings_folder_push_mode_label = 2131755689;

        public static final int folder_settings_folder_push_mode_normal = 2131755690;

        public static final int folder_settings_folder_push_mode_second_class = 2131755691;

        public static final int folder_settings_folder_sync_mode_first_class = 2131755692;

        public static final int folder_settings_folder_sync_mode_inherited = 2131755693;

        public static final int folder_settings_folder_sync_mode_label = 2131755694;

        public static final int folder_settings_folder_sync_mode_normal = 2131755695;

        public static final int folder_settings_folder_sync_mode_second_class = 2131755696;

        public static final int folder_settings_in_top_group_label = 2131755697;

        public static final int folder_settings_in_top_group_summary = 2131755698;

        public static final int folder_settings_include_in_integrated_inbox_label = 2131755699;

        public static final int folder_settings_include_in_integrated_inbox_summary = 2131755700;

        public static final int folder_settings_title = 2131755701;

        public static final int folders_action = 2131755702;

        public static final int font_size_account_description = 2131755703;

        public static final int font_size_account_list = 2131755704;

        public static final int font_size_account_name = 2131755705;

        public static final int font_size_folder_list = 2131755706;

        public static final int font_size_folder_name = 2131755707;

        public static final int font_size_folder_status = 2131755708;

        public static final int font_size_large = 2131755709;

        public static final int font_size_larger = 2131755710;

        public static final int font_size_medium = 2131755711;

        public static final int font_size_message_compose = 2131755712;

        public static final int font_size_message_compose_input = 2131755713;

        public static final int font_size_message_list = 2131755714;

        public static final int font_size_message_list_date = 2131755715;

        public static final int font_size_message_list_preview = 2131755716;

        public static final int font_size_message_list_sender = 2131755717;

        public static final int font_size_message_list_subject = 2131755718;

        public static final int font_size_message_view = 2131755719;

        public static final int font_size_message_view_additional_headers = 2131755720;

        public static final int font_size_message_view_cc = 2131755721;

        public static final int font_size_message_view_content = 2131755722;

        public static final int font_size_message_view_date = 2131755723;

        public static final int font_size_message_view_sender = 2131755724;

        public static final int font_size_message_view_subject = 2131755725;

        public static final int font_size_message_view_time = 2131755726;

        public static final int font_size_message_view_to = 2131755727;

        public static final int font_size_settings_description = 2131755728;

        public static final int font_size_settings_title = 2131755729;

        public static final int font_size_small = 2131755730;

        public static final int font_size_smaller = 2131755731;

        public static final int font_size_tiniest = 2131755732;

        public static final int font_size_tiny = 2131755733;

        public static final int font_size_webview_large = 2131755734;

        public static final int font_size_webview_larger = 2131755735;

        public static final int font_size_webview_normal = 2131755736;

        public static final int font_size_webview_small = 2131755737;

        public static final int font_size_webview_smaller = 2131755738;

        public static final int forward_action = 2131755742;

        public static final int from_same_sender = 2131755743;

        public static final int general_no_date = 2131755745;

        public static final int general_no_sender = 2131755746;

        public static final int general_no_subject = 2131755747;

        public static final int gestures_summary = 2131755748;

        public static final int gestures_title = 2131755749;

        public static final int global_preferences = 2131755750;

        public static final int global_settings_action = 2131755751;

        public static final int global_settings_archive = 2131755752;

        public static final int global_settings_archive_disabled_reason = 2131755753;

        public static final int global_settings_batch_buttons = 2131755754;

        public static final int global_settings_batch_buttons_summary = 2131755755;

        public static final int global_settings_checkbox_label = 2131755756;

        public static final int global_settings_checkbox_summary = 2131755757;

        public static final int global_settings_confirm_action_archive = 2131755758;

        public static final int global_settings_confirm_action_delete = 2131755759;

        public static final int global_settings_confirm_action_delete_starred = 2131755760;

        public static final int global_settings_confirm_action_mark_all_as_read = 2131755761;

        public static final int global_settings_confirm_action_send = 2131755762;

        public static final int global_settings_confirm_action_spam = 2131755763;

        public static final int global_settings_confirm_actions_summary = 2131755764;

        public static final int global_settings_confirm_actions_title = 2131755765;

        public static final int global_settings_delete = 2131755766;

        public static final int global_settings_flag = 2131755767;

        public static final int global_settings_flag_label = 2131755768;

        public static final int global_settings_flag_summary = 2131755769;

        public static final int global_settings_mark_read = 2131755770;

        public static final int global_settings_messageview_fixedwidth_label = 2131755771;

        public static final int global_settings_messageview_fixedwidth_summary = 2131755772;

        public static final int global_settings_messageview_return_to_list_label = 2131755773;

        public static final int global_settings_messageview_return_to_list_summary = 2131755774;

        public static final int global_settings_messageview_show_next_label = 2131755775;

        public static final int global_settings_messageview_show_next_summary = 2131755776;

        public static final int global_settings_move = 2131755777;

        public static final int global_settings_preview_lines_label = 2131755778;

        public static final int global_settings_privacy_mode_summary = 2131755779;

        public static final int global_settings_privacy_mode_title = 2131755780;

        public static final int global_settings_registered_name_color_changed = 2131755781;

        public static final int global_settings_registered_name_color_default = 2131755782;

        public static final int global_settings_registered_name_color_label = 2131755783;

        public static final int global_settings_show_contact_name_label = 2131755784;

        public static final int global_settings_show_contact_name_summary = 2131755785;

        public static final int global_settings_show_correspondent_names_label = 2131755786;

        public static final int global_settings_show_correspondent_names_summary = 2131755787;

        public static final int global_settings_touchable_label = 2131755788;

        public static final int global_settings_touchable_summary = 2131755789;

        public static final int global_settings_unselect = 2131755790;

        public static final int hide_full_header_action = 2131755804;

        public static final int hide_special_accounts_summary = 2131755805;

        public static final int hide_special_accounts_title = 2131755806;

        public static final int identity_has_no_email = 2131755830;

        public static final int identity_will_not_be_saved = 2131755831;

        public static final int idle_refresh_period_12min = 2131755832;

        public static final int idle_refresh_period_1min = 2131755833;

        public static final int idle_refresh_period_24min = 2131755834;

        public static final int idle_refresh_period_2min = 2131755835;

        public static final int idle_refresh_period_36min = 2131755836;

        public static final int idle_refresh_period_3min = 2131755837;

        public static final int idle_refresh_period_48min = 2131755838;

        public static final int idle_refresh_period_60min = 2131755839;

        public static final int idle_refresh_period_6min = 2131755840;

        public static final int idle_refresh_period_label = 2131755841;

        public static final int image_saved_as = 2131755844;

        public static final int image_saving_failed = 2131755845;

        public static final int import_dialog_error_message = 2131755852;

        public static final int import_dialog_error_title = 2131755853;

        public static final int import_export_action = 2131755854;

        public static final int insufficient_apg_permissions = 2131755856;

        public static final int integrated_inbox_detail = 2131755857;

        public static final int integrated_inbox_title = 2131755858;

        public static final int interaction_preferences = 2131755859;

        public static final int key_id = 2131755862;

        public static final int list_folders_action = 2131755896;

        public static final int load_more_messages_fmt = 2131755903;

        public static final int local_storage_provider_external_label = 2131755904;

        public static final int local_storage_provider_internal_label = 2131755905;

        public static final int local_storage_provider_label = 2131755906;

        public static final int local_storage_provider_samsunggalaxy_label = 2131755907;

        public static final int mailbox_select_dlg_new_mailbox_action = 2131755964;

        public static final int mailbox_select_dlg_title = 2131755965;

        public static final int manage_accounts_move_down_action = 2131755967;

        public static final int manage_accounts_move_up_action = 2131755968;

        public static final int manage_accounts_moving_message = 2131755969;

        public static final int manage_back_summary = 2131755970;

        public static final int manage_back_title = 2131755971;

        public static final int manage_identities_context_menu_title = 2131755972;

        public static final int manage_identities_edit_action = 2131755973;

        public static final int manage_identities_move_down_action = 2131755974;

        public static final int manage_identities_move_top_action = 2131755975;

        public static final int manage_identities_move_up_action = 2131755976;

        public static final int manage_identities_remove_action = 2131755977;

        public static final int manage_identities_title = 2131755978;

        public static final int mark_all_as_read_action = 2131755981;

        public static final int mark_all_as_read_dlg_instructions_fmt = 2131755982;

        public static final int mark_all_as_read_dlg_title = 2131755983;

        public static final int mark_as_read_action = 2131755984;

        public static final int mark_as_unread_action = 2131755985;

        public static final int measure_accounts_summary = 2131755994;

        public static final int measure_accounts_title = 2131755995;

        public static final int message_additional_headers_not_downloaded = 2131756001;

        public static final int message_additional_headers_retrieval_failed = 2131756002;

        public static final int message_compose_attachments_skipped_toast = 2131756003;

        public static final int message_compose_bcc_hint = 2131756004;

        public static final int message_compose_buggy_gallery = 2131756005;

        public static final int message_compose_cc_hint = 2131756006;

        public static final int message_compose_content_hint = 2131756007;

        public static final int message_compose_description_add_bcc = 2131756008;

        public static final int message_compose_description_add_cc = 2131756009;

        public static final int message_compose_description_add_to = 2131756010;

        public static final int message_compose_description_delete_quoted_text = 2131756011;

        public static final int message_compose_description_edit_quoted_text = 2131756012;

        public static final int message_compose_downloading_attachments_toast = 2131756013;

        public static final int message_compose_error_no_recipients = 2131756014;

        public static final int message_compose_quote_header_cc = 2131756015;

        public static final int message_compose_quote_header_from = 2131756016;

        public static final int message_compose_quote_header_send_date = 2131756017;

        public static final int message_compose_quote_header_separator = 2131756018;

        public static final int message_compose_quote_header_subject = 2131756019;

        public static final int message_compose_quote_header_to = 2131756020;

        public static final int message_compose_quoted_text_label = 2131756021;

        public static final int message_compose_reply_header_fmt = 2131756022;

        public static final int message_compose_show_quoted_text_action = 2131756023;

        public static final int message_compose_signature_hint = 2131756024;

        public static final int message_compose_subject_hint = 2131756025;

        public static final int message_compose_to_hint = 2131756026;

        public static final int message_compose_use_workaround = 2131756027;

        public static final int message_copied_toast = 2131756028;

        public static final int message_delete_failed = 2131756029;

        public static final int message_deleted_toast = 2131756030;

        public static final int message_discarded_toast = 2131756031;

        public static final int message_header_mua = 2131756032;

        public static final int message_help_key = 2131756033;

        public static final int message_list_delete_action = 2131756034;

        public static final int message_list_flag_action = 2131756035;

        public static final int message_list_help_key = 2131756036;

        public static final int message_list_load_more_messages_action = 2131756037;

        public static final int message_list_mark_read_action = 2131756038;

        public static final int message_list_mark_unread_action = 2131756039;

        public static final int message_list_title = 2131756040;

        public static final int message_list_title_fmt = 2131756041;

        public static final int message_list_unflag_action = 2131756042;

        public static final int message_moved_toast = 2131756043;

        public static final int message_no_additional_headers_available = 2131756044;

        public static final int message_saved_toast = 2131756045;

        public static final int message_to_fmt = 2131756046;

        public static final int message_to_label = 2131756047;

        public static final int message_view_archive_action = 2131756048;

        public static final int message_view_attachment_download_action = 2131756049;

        public static final int message_view_attachment_view_action = 2131756050;

        public static final int message_view_cc_label = 2131756051;

        public static final int message_view_datetime_fmt = 2131756052;

        public static final int message_view_download_remainder = 2131756053;

        public static final int message_view_downloading = 2131756054;

        public static final int message_view_fetching_attachment_toast = 2131756055;

        public static final int message_view_from_format = 2131756056;

        public static final int message_view_move_action = 2131756057;

        public static final int message_view_next_action = 2131756058;

        public static final int message_view_no_viewer = 2131756059;

        public static final int message_view_prev_action = 2131756060;

        public static final int message_view_show_attachments_action = 2131756061;

        public static final int message_view_show_message_action = 2131756062;

        public static final int message_view_show_more_attachments_action = 2131756063;

        public static final int message_view_show_pictures_action = 2131756064;

        public static final int message_view_show_pictures_instructions = 2131756065;

        public static final int message_view_spam_action = 2131756066;

        public static final int message_view_status_attachment_not_saved = 2131756067;

        public static final int message_view_status_attachment_saved = 2131756068;

        public static final int message_web_view_error = 2131756069;

        public static final int messagelist_preferences = 2131756070;

        public static final int messagelist_sent_cc_me_sigil = 2131756071;

        public static final int messagelist_sent_to_me_sigil = 2131756072;

        public static final int messageview_preferences = 2131756073;

        public static final int misc_preferences_attachment_description = 2131756074;

        public static final int misc_preferences_attachment_title = 2131756075;

        public static final int miscellaneous_preferences = 2131756076;

        public static final int move_action = 2131756097;

        public static final int move_copy_cannot_copy_unsynced_message = 2131756098;

        public static final int move_to_action = 2131756099;

        public static final int network_preferences = 2131756111;

        public static final int new_identity_action = 2131756116;

        public static final int new_mailbox_dlg_title = 2131756117;

        public static final int next_action = 2131756120;

        public static final int no_connection_alert = 2131756121;

        public static final int no_identities = 2131756122;

        public static final int no_message_seletected_toast = 2131756123;

        public static final int no_removable_identity = 2131756128;

        public static final int notification_bg_send_ticker = 2131756133;

        public static final int notification_bg_send_title = 2131756134;

        public static final int notification_bg_sync_ticker = 2131756135;

        public static final int notification_bg_sync_title = 2131756136;

        public static final int notification_bg_title_separator = 2131756137;

        public static final int notification_new_multi_account_fmt = 2131756138;

        public static final int notification_new_one_account_fmt = 2131756139;

        public static final int notification_new_one_account_unknown_unread_count_fmt = 2131756140;

        public static final int notification_new_scrolling = 2131756141;

        public static final int notification_new_title = 2131756142;

        public static final int notification_unsent_title = 2131756145;

        public static final int notifications_title = 2131756146;

        public static final int okay_action = 2131756157;

        public static final int open_action = 2131756158;

        public static final int open_market = 2131756159;

        public static final int pgp_mime_unsupported = 2131756190;

        public static final int preferences_action = 2131756201;

        public static final int prefs_title = 2131756202;

        public static final int previous_action = 2131756203;

        public static final int privacy_preferences = 2131756206;

        public static final int provider_note_auonejp = 2131756224;

        public static final int provider_note_hanmail = 2131756225;

        public static final int provider_note_live = 2131756226;

        public static final int provider_note_nate = 2131756227;

        public static final int provider_note_naver = 2131756228;

        public static final int provider_note_paran = 2131756229;

        public static final int provider_note_yahoojp = 2131756230;

        public static final int push_poll_on_connect_label = 2131756241;

        public static final int quiet_time = 2131756254;

        public static final int quiet_time_description = 2131756255;

        public static final int quiet_time_ends = 2131756256;

        public static final int quiet_time_starts = 2131756257;

        public static final int read_action = 2131756259;

        public static final int read_attachment_desc = 2131756260;

        public static final int read_attachment_label = 2131756261;

        public static final int read_messages_desc = 2131756262;

        public static final int read_messages_label = 2131756263;

        public static final int read_receipt = 2131756264;

        public static final int read_receipt_disabled = 2131756265;

        public static final int read_receipt_enabled = 2131756266;

        public static final int recover_action = 2131756267;

        public static final int recreate_action = 2131756268;

        public static final int recreating_account = 2131756269;

        public static final int refresh_action = 2131756270;

        public static final int refresh_folders_action = 2131756271;

        public static final int refuse_to_save_draft_marked_encrypted_dlg_title = 2131756272;

        public static final int refuse_to_save_draft_marked_encrypted_instructions_fmt = 2131756273;

        public static final int remote_control_desc = 2131756275;

        public static final int remote_control_label = 2131756276;

        public static final int remove_account_action = 2131756278;

        public static final int remove_action = 2131756279;

        public static final int reply_action = 2131756280;

        public static final int reply_all_action = 2131756281;

        public static final int retry_action = 2131756283;

        public static final int reverse_sort_action = 2131756284;

        public static final int save_draft_action = 2131756291;

        public static final int save_or_discard_draft_message_dlg_title = 2131756292;

        public static final int save_or_discard_draft_message_instructions_fmt = 2131756293;

        public static final int search_action = 2131756299;

        public static final int search_all_messages_detail = 2131756300;

        public static final int search_all_messages_title = 2131756301;

        public static final int search_results = 2131756303;

        public static final int search_title = 2131756304;

        public static final int select_action = 2131756307;

        public static final int select_text_action = 2131756308;

        public static final int select_text_now = 2131756309;

        public static final int send_aborted = 2131756311;

        public static final int send_action = 2131756312;

        public static final int send_again_action = 2131756313;

        public static final int send_alternate_action = 2131756314;

        public static final int send_alternate_chooser_title = 2131756315;

        public static final int send_as = 2131756316;

        public static final int send_failure_body_abbrev = 2131756317;

        public static final int send_failure_body_fmt = 2131756318;

        public static final int send_failure_subject = 2131756319;

        public static final int send_messages_action = 2131756320;

        public static final int sent_folder_label = 2131756321;

        public static final int set_sort_action = 2131756328;

        public static final int setting_language_system = 2131756331;

        public static final int setting_theme_dark = 2131756333;

        public static final int setting_theme_light = 2131756334;

        public static final int settings_attachment_default_path = 2131756335;

        public static final int settings_export_account = 2131756336;

        public static final int settings_export_all = 2131756337;

        public static final int settings_export_dialog_title = 2131756338;

        public static final int settings_export_failed_header = 2131756339;

        public static final int settings_export_failure = 2131756340;

        public static final int settings_export_success = 2131756341;

        public static final int settings_export_success_header = 2131756342;

        public static final int settings_exporting = 2131756343;

        public static final int settings_import = 2131756344;

        public static final int settings_import_activate_account_header = 2131756345;

        public static final int settings_import_activate_account_intro = 2131756346;

        public static final int settings_import_dialog_title = 2131756347;

        public static final int settings_import_failed_header = 2131756348;

        public static final int settings_import_failure = 2131756349;

        public static final int settings_import_global_settings = 2131756350;

        public static final int settings_import_global_settings_success = 2131756351;

        public static final int settings_import_incoming_server = 2131756352;

        public static final int settings_import_outgoing_server = 2131756353;

        public static final int settings_import_scanning_file = 2131756354;

        public static final int settings_import_selection = 2131756355;

        public static final int settings_import_success = 2131756356;

        public static final int settings_import_success_header = 2131756357;

        public static final int settings_import_use_incoming_server_password = 2131756358;

        public static final int settings_importing = 2131756359;

        public static final int settings_language_label = 2131756360;

        public static final int settings_messageview_mobile_layout_label = 2131756361;

        public static final int settings_messageview_mobile_layout_summary = 2131756362;

        public static final int settings_messageview_zoom_controls_label = 2131756363;

        public static final int settings_messageview_zoom_controls_summary = 2131756364;

        public static final int settings_theme_label = 2131756365;

        public static final int settings_unknown_version = 2131756366;

        public static final int shift_delete_action = 2131756367;

        public static final int shortcuts_title = 2131756369;

        public static final int show_full_header_action = 2131756370;

        public static final int sort_attach_first = 2131756372;

        public static final int sort_by = 2131756373;

        public static final int sort_by_arrival = 2131756374;

        public static final int sort_by_attach = 2131756375;

        public static final int sort_by_date = 2131756376;

        public static final int sort_by_flag = 2131756377;

        public static final int sort_by_sender = 2131756378;

        public static final int sort_by_subject = 2131756379;

        public static final int sort_by_unread = 2131756380;

        public static final int sort_earliest_first = 2131756381;

        public static final int sort_flagged_first = 2131756382;

        public static final int sort_flagged_last = 2131756383;

        public static final int sort_latest_first = 2131756384;

        public static final int sort_sender_alpha = 2131756385;

        public static final int sort_sender_re_alpha = 2131756386;

        public static final int sort_subject_alpha = 2131756387;

        public static final int sort_subject_re_alpha = 2131756388;

        public static final int sort_unattached_first = 2131756389;

        public static final int sort_unread_first = 2131756390;

        public static final int sort_unread_last = 2131756391;

        public static final int spam_action = 2131756392;

        public static final int spam_folder_label = 2131756393;

        public static final int special_mailbox_name_archive = 2131756394;

        public static final int special_mailbox_name_archive_fmt = 2131756395;

        public static final int special_mailbox_name_drafts = 2131756396;

        public static final int special_mailbox_name_drafts_fmt = 2131756397;

        public static final int special_mailbox_name_inbox = 2131756398;

        public static final int special_mailbox_name_outbox = 2131756399;

        public static final int special_mailbox_name_sent = 2131756400;

        public static final int special_mailbox_name_sent_fmt = 2131756401;

        public static final int special_mailbox_name_spam = 2131756402;

        public static final int special_mailbox_name_spam_fmt = 2131756403;

        public static final int special_mailbox_name_trash = 2131756404;

        public static final int special_mailbox_name_trash_fmt = 2131756405;

        public static final int start_integrated_inbox_summary = 2131756497;

        public static final int start_integrated_inbox_title = 2131756498;

        public static final int status_bar_notification_info_overflow = 2131756499;

        public static final int status_error = 2131756500;

        public static final int status_invalid_id_error = 2131756501;

        public static final int status_loading = 2131756502;

        public static final int status_loading_account_folder = 2131756503;

        public static final int status_loading_account_folder_headers = 2131756504;

        public static final int status_loading_folder = 2131756505;

        public static final int status_loading_more = 2131756506;

        public static final int status_loading_more_failed = 2131756507;

        public static final int status_network_error = 2131756508;

        public static final int status_next_poll = 2131756509;

        public static final int status_processing_account = 2131756510;

        public static final int status_sending = 2131756511;

        public static final int status_sending_account = 2131756512;

        public static final int status_syncing_off = 2131756513;

        public static final int tap_hint = 2131756516;

        public static final int trash_folder_label = 2131756563;

        public static final int unflag_action = 2131756568;

        public static final int unknown_crypto_signature_user_id = 2131756569;

        public static final int unread_modifier = 2131756573;

        public static final int unread_widget_label = 2131756574;

        public static final int unread_widget_select_account = 2131756575;

        public static final int view_hide_details_action = 2131756578;

        public static final int volume_navigation_list = 2131756590;

        public static final int volume_navigation_message = 2131756591;

        public static final int volume_navigation_summary = 2131756592;

        public static final int volume_navigation_title = 2131756593;

        public static final int webview_contextmenu_email_clipboard_label = 2131756594;

        public static final int webview_contextmenu_email_copy_action = 2131756595;

        public static final int webview_contextmenu_email_save_action = 2131756596;

        public static final int webview_contextmenu_email_send_action = 2131756597;

        public static final int webview_contextmenu_image_clipboard_label = 2131756598;

        public static final int webview_contextmenu_image_copy_action = 2131756599;

        public static final int webview_contextmenu_image_download_action = 2131756600;

        public static final int webview_contextmenu_image_save_action = 2131756601;

        public static final int webview_contextmenu_image_title = 2131756602;

        public static final int webview_contextmenu_image_view_action = 2131756603;

        public static final int webview_contextmenu_link_clipboard_label = 2131756604;

        public static final int webview_contextmenu_link_copy_action = 2131756605;

        public static final int webview_contextmenu_link_share_action = 2131756606;

        public static final int webview_contextmenu_link_view_action = 2131756607;

        public static final int webview_contextmenu_phone_call_action = 2131756608;

        public static final int webview_contextmenu_phone_clipboard_label = 2131756609;

        public static final int webview_contextmenu_phone_copy_action = 2131756610;

        public static final int webview_contextmenu_phone_save_action = 2131756611;

        public static final int webview_empty_message = 2131756612;
    }


    public static final class plurals {

        private plurals() {}


        public static final int dialog_confirm_spam_message = 2131623936;

        public static final int settings_import_server_passwords = 2131623937;

        public static final int settings_import_setting_passwords = 2131623938;

        public static final int settings_import_success = 2131623939;
    }


    public static final class menu {

        private menu() {}


        public static final int accounts_context = 2131492866;

        public static final int accounts_option = 2131492867;

        public static final int disabled_accounts_context = 2131492869;

        public static final int folder_context = 2131492870;

        public static final int folder_list_option = 2131492871;

        public static final int folder_select_option = 2131492872;

        public static final int manage_identities_context = 2131492875;

        public static final int manage_identities_option = 2131492876;

        public static final int message_compose_option = 2131492878;

        public static final int message_list_context = 2131492879;

        public static final int message_list_option = 2131492880;

        public static final int message_view_option = 2131492881;
    }


    public static final class layout {

        private layout() {}


        public static final int accessible_email_content = 2131427365;

        public static final int account_list = 2131427366;

        public static final int account_setup_account_type = 2131427367;

        public static final int account_setup_basics = 2131427368;

        public static final int account_setup_check_settings = 2131427369;

        public static final int account_setup_composition = 2131427370;

        public static final int account_setup_incoming = 2131427371;

        public static final int account_setup_names = 2131427372;

        public static final int account_setup_options = 2131427373;

        public static final int account_setup_outgoing = 2131427374;

        public static final int accounts = 2131427375;

        public static final int accounts_item = 2131427376;

        public static final int accounts_password_prompt = 2131427377;

        public static final int choose_account_item = 2131427523;

        public static final int choose_identity_item = 2131427524;

        public static final int colorpicker_chooser = 2131427535;

        public static final int colorpicker_dialog = 2131427536;

        public static final int edit_identity = 2131427609;

        public static final int email_address_list = 2131427612;

        public static final int email_address_list_item = 2131427613;

        public static final int folder_list = 2131427656;

        public static final int folder_list_item = 2131427657;

        public static final int k9mail_message_compose = 2131427744;

        public static final int k9mail_message_compose_attachment = 2131427745;

        public static final int k9mail_message_view_attachment = 2131427746;

        public static final int k9mail_message_view_bottom_buttons = 2131427747;

        public static final int k9mail_message_view_header = 2131427748;

        public static final int k9mail_recipient_dropdown_item = 2131427749;

        public static final int message = 2131427822;

        public static final int message_list = 2131427826;

        public static final int message_list_batch_buttons = 2131427827;

        public static final int message_list_header = 2131427828;

        public static final int message_list_item = 2131427829;

        public static final int message_list_item_footer = 2131427830;

        public static final int message_list_item_touchable = 2131427831;

        public static final int message_search = 2131427832;

        public static final int message_view = 2131427833;

        public static final int message_view_crypto_layout = 2131427836;

        public static final int message_view_move_buttons = 2131427838;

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

        public static final int query_view = 2131427942;

        public static final int unread_widget_layout = 2131427993;

        public static final int wizard_cancel = 2131428011;

        public static final int wizard_next = 2131428012;
    }


    public static final class integer {

        private integer() {}


        public static final int cancel_button_image_alpha = 2131361796;

        public static final int status_bar_notification_info_maxnum = 2131361803;
    }


    public static final class id {

        private id() {}


        public static final int about = 2131296302;

        public static final int accessible_message_content = 2131296306;

        public static final int account_always_bcc = 2131296308;

        public static final int account_auth_type = 2131296309;

        public static final int account_auth_type_label = 2131296310;

        public static final int account_check_frequency = 2131296311;

        public static final int account_default = 2131296312;

        public static final int account_description = 2131296313;

        public static final int account_display_count = 2131296314;

        public static final int account_email = 2131296315;

        public static final int account_enable_push = 2131296316;

        public static final int account_name = 2131296317;

        public static final int account_notify = 2131296318;

        public static final int account_notify_sync = 2131296319;

        public static final int account_password = 2131296320;

        public static final int account_port = 2131296321;

        public static final int account_require_login = 2131296322;

        public static final int account_require_login_settings = 2131296323;

        public static final int account_security_type = 2131296324;

        public static final int account_server = 2131296325;

        public static final int account_server_label = 2131296326;

        public static final int account_settings = 2131296327;

        public static final int account_signature = 2131296328;

        public static final int account_signature_layout = 2131296329;

        public static final int account_signature_location = 2131296330;

        public static final int account_signature_location_after_quoted_text = 2131296331;

        public static final int account_signature_location_before_quoted_text = 2131296332;

        public static final int account_signature_use = 2131296333;

        public static final int account_username = 2131296334;

        public static final int accounts = 2131296335;

        public static final int accounts_item_layout = 2131296336;

        public static final int action0 = 2131296340;

        public static final int action_container = 2131296365;

        public static final int action_divider = 2131296370;

        public static final int action_image = 2131296373;

        public static final int action_text = 2131296390;

        public static final int actions = 2131296395;

        public static final int activate = 2131296396;

        public static final int active_icons = 2131296397;

        public static final int add_attachment = 2131296400;

        public static final int add_bcc = 2131296401;

        public static final int add_cc = 2131296402;

        public static final int add_cc_bcc = 2131296403;

        public static final int add_new_account = 2131296410;

        public static final int add_to = 2131296412;

        public static final int additional_headers_row = 2131296415;

        public static final int additional_headers_view = 2131296416;

        public static final int advanced = 2131296425;

        public static final int answered = 2131296437;

        public static final int app_settings = 2131296443;

        public static final int archive = 2131296467;

        public static final int async = 2131296481;

        public static final int attachment_delete = 2131296490;

        public static final int attachment_icon = 2131296493;

        public static final int attachment_info = 2131296494;

        public static final int attachment_name = 2131296496;

        public static final int attachments = 2131296498;

        public static final int attachments_container = 2131296499;

        public static final int batch_archive_button = 2131296556;

        public static final int batch_button_area = 2131296557;

        public static final int batch_delete_button = 2131296558;

        public static final int batch_done_button = 2131296559;

        public static final int batch_flag_button = 2131296560;

        public static final int batch_move_button = 2131296561;

        public static final int batch_read_button = 2131296562;

        public static final int bcc = 2131296563;

        public static final int bcc_wrapper = 2131296567;

        public static final int blocking = 2131296574;

        public static final int bottom_buttons = 2131296589;

        public static final int btn_decrypt = 2131296618;

        public static final int cancel = 2131296664;

        public static final int cancel_action = 2131296665;

        public static final int cb_crypto_signature = 2131296680;

        public static final int cb_encrypt = 2131296681;

        public static final int cc = 2131296686;

        public static final int cc_container = 2131296690;

        public static final int cc_label = 2131296691;

        public static final int cc_wrapper = 2131296693;

        public static final int check_mail = 2131296712;

        public static final int chip = 2131296718;

        public static final int chip2 = 2131296719;

        public static final int chip3 = 2131296720;

        public static final int chronometer = 2131296723;

        public static final int clear = 2131296730;

        public static final int clearView = 2131296732;

        public static final int clear_local_folder = 2131296733;

        public static final int clear_pending = 2131296734;

        public static final int colorpicker_arrow = 2131296774;

        public static final int colorpicker_colorNew = 2131296775;

        public static final int colorpicker_colorOld = 2131296776;

        public static final int colorpicker_includeChooser = 2131296777;

        public static final int colorpicker_spyglass = 2131296778;

        public static final int colorpicker_viewBox = 2131296779;

        public static final int colorpicker_viewHue = 2131296780;

        public static final int compact = 2131296785;

        public static final int compose = 2131296786;

        public static final int compression_label = 2131296787;

        public static final int compression_mobile = 2131296788;

        public static final int compression_other = 2131296789;

        public static final int compression_section = 2131296790;

        public static final int compression_wifi = 2131296791;

        public static final int crypto_signature = 2131296886;

        public static final int date = 2131296915;

        public static final int delete = 2131296943;

        public static final int delete_account = 2131296944;

        public static final int description = 2131296955;

        public static final int dialog_attachment_progress = 2131296981;

        public static final int dialog_confirm_delete = 2131296982;

        public static final int dialog_confirm_spam = 2131296983;

        public static final int discard = 2131296996;

        public static final int display_1st_and_2nd_class = 2131296998;

        public static final int display_1st_class = 2131296999;

        public static final int display_all = 2131297000;

        public static final int display_not_second_class = 2131297001;

        public static final int done = 2131297008;

        public static final int down = 2131297011;

        public static final int download = 2131297013;

        public static final int download_remainder = 2131297020;

        public static final int edit = 2131297038;

        public static final int edit_account = 2131297040;

        public static final int edit_prefs = 2131297044;

        public static final int email = 2131297047;

        public static final int empty = 2131297073;

        public static final int empty_trash = 2131297075;

        public static final int end_padder = 2131297082;

        public static final int export = 2131297102;

        public static final int export_all = 2131297103;

        public static final int expunge = 2131297104;

        public static final int filter_folders = 2131297149;

        public static final int flagged = 2131297165;

        public static final int flagged_message_count = 2131297166;

        public static final int folder_flagged_message_count = 2131297171;

        public static final int folder_list = 2131297172;

        public static final int folder_list_item_layout = 2131297173;

        public static final int folder_name = 2131297174;

        public static final int folder_settings = 2131297175;

        public static final int folder_status = 2131297176;

        public static final int folder_unread_message_count = 2131297177;

        public static final int folders = 2131297178;

        public static final int forever = 2131297183;

        public static final int forward = 2131297185;

        public static final int from = 2131297217;

        public static final int from_container = 2131297222;

        public static final int header_container = 2131297265;

        public static final int hidden_attachments = 2131297272;

        public static final int ic_crypto_signature = 2131297303;

        public static final int ic_crypto_signature_status = 2131297304;

        public static final int icon = 2131297305;

        public static final int icon_group = 2131297307;

        public static final int icons_container = 2131297309;

        public static final int identity = 2131297326;

        public static final int imap = 2131297345;

        public static final int imap_autodetect_namespace = 2131297346;

        public static final int imap_folder_setup_section = 2131297347;

        public static final int imap_path_prefix = 2131297348;

        public static final int imap_path_prefix_section = 2131297349;

        public static final int import_export = 2131297354;

        public static final int import_settings = 2131297355;

        public static final int incoming_server_password = 2131297359;

        public static final int info = 2131297362;

        public static final int inside_attachments_container = 2131297371;

        public static final int italic = 2131297375;

        public static final int layout_decrypt = 2131297416;

        public static final int layout_encrypt = 2131297417;

        public static final int line1 = 2131297531;

        public static final int line3 = 2131297534;

        public static final int list_folders = 2131297551;

        public static final int lower_signature = 2131297594;

        public static final int main_text = 2131297609;

        public static final int manual_setup = 2131297611;

        public static final int mark_all_as_read = 2131297612;

        public static final int media_actions = 2131297633;

        public static final int message = 2131297643;

        public static final int message_content = 2131297645;

        public static final int message_list = 2131297646;

        public static final int message_list_progress = 2131297647;

        public static final int message_view = 2131297648;

        public static final int message_view_header_container = 2131297649;

        public static final int move = 2131297669;

        public static final int move_buttons = 2131297670;

        public static final int move_down = 2131297671;

        public static final int move_up = 2131297672;

        public static final int name = 2131297700;

        public static final int newMessage = 2131297742;

        public static final int new_identity = 2131297747;

        public static final int new_message_count = 2131297750;

        public static final int next = 2131297777;

        public static final int normal = 2131297786;

        public static final int notification_background = 2131297798;

        public static final int notification_main_column = 2131297799;

        public static final int notification_main_column_container = 2131297800;

        public static final int open = 2131297840;

        public static final int open_folder = 2131297841;

        public static final int outgoing_server_password = 2131297855;

        public static final int outgoing_server_prompt = 2131297856;

        public static final int password_prompt_incoming_server = 2131297871;

        public static final int password_prompt_intro = 2131297872;

        public static final int password_prompt_outgoing_server = 2131297873;

        public static final int pop = 2131297902;

        public static final int preview = 2131297909;

        public static final int previous = 2131297911;

        public static final int progress = 2131297919;

        public static final int queryView = 2131297961;

        public static final int query_condition = 2131297963;

        public static final int query_submit = 2131297965;

        public static final int quoted_html = 2131297967;

        public static final int quoted_text = 2131297968;

        public static final int quoted_text_bar = 2131297969;

        public static final int quoted_text_buttons = 2131297970;

        public static final int quoted_text_delete = 2131297971;

        public static final int quoted_text_edit = 2131297972;

        public static final int quoted_text_show = 2131297973;

        public static final int read_receipt = 2131297999;

        public static final int recreate = 2131298011;

        public static final int remove = 2131298031;

        public static final int reply = 2131298032;

        public static final int reply_all = 2131298033;

        public static final int reply_to = 2131298034;

        public static final int right_icon = 2131298047;

        public static final int right_side = 2131298056;

        public static final int search = 2131298103;

        public static final int select = 2131298134;

        public static final int select_all = 2131298138;

        public static final int selected_checkbox = 2131298142;

        public static final int send = 2131298144;

        public static final int send_again = 2131298148;

        public static final int send_messages = 2131298150;

        public static final int set_sort = 2131298154;

        public static final int set_sort_attach = 2131298155;

        public static final int set_sort_date = 2131298156;

        public static final int set_sort_sender = 2131298157;

        public static final int set_sort_subject = 2131298158;

        public static final int set_sort_unread = 2131298159;

        public static final int settings = 2131298160;

        public static final int show_additional_headers_area = 2131298188;

        public static final int show_additional_headers_icon = 2131298189;

        public static final int show_attachments = 2131298190;

        public static final int show_hidden_attachments = 2131298194;

        public static final int show_message = 2131298197;

        public static final int show_pictures = 2131298203;

        public static final int signature = 2131298214;

        public static final int signature_layout = 2131298215;

        public static final int signature_use = 2131298216;

        public static final int spam = 2131298239;

        public static final int status_bar_latest_event_content = 2131298265;

        public static final int subject = 2131298267;

        public static final int subscribed_folders_only = 2131298270;

        public static final int tag_transition_group = 2131298295;

        public static final int text = 2131298303;

        public static final int text1 = 2131298307;

        public static final int text2 = 2131298308;

        public static final int time = 2131298339;

        public static final int title = 2131298344;

        public static final int to = 2131298362;

        public static final int to_container = 2131298366;

        public static final int to_label = 2131298367;

        public static final int to_wrapper = 2131298369;

        public static final int top = 2131298374;

        public static final int top_container = 2131298382;

        public static final int topright_container = 2131298384;

        public static final int unread_count = 2131298457;

        public static final int unread_widget_layout = 2131298459;

        public static final int up = 2131298464;

        public static final int upper_signature = 2131298471;

        public static final int use_incoming_server_password = 2131298476;

        public static final int userId = 2131298478;

        public static final int userIdRest = 2131298479;

        public static final int view = 2131298490;

        public static final int webdav = 2131298512;

        public static final int webdav_advanced_header = 2131298513;

        public static final int webdav_auth_path = 2131298514;

        public static final int webdav_auth_path_section = 2131298515;

        public static final int webdav_mailbox_alias_section = 2131298516;

        public static final int webdav_mailbox_path = 2131298517;

        public static final int webdav_owa_path_section = 2131298518;

        public static final int webdav_path_prefix = 2131298519;
    }


    public static final class drawable {

        private drawable() {}


        public static final int attached_image_placeholder = 2131230865;

        public static final int btn_check_buttonless_off = 2131230928;

        public static final int btn_check_buttonless_on = 2131230929;

        public static final int btn_check_small_off = 2131230934;

        public static final int btn_check_small_on = 2131230935;

        public static final int btn_dialog = 2131230960;

        public static final int btn_dialog_disable = 2131230961;

        public static final int btn_dialog_normal = 2131230966;

        public static final int btn_dialog_pressed = 2131230967;

        public static final int btn_dialog_selected = 2131230968;

        public static final int btn_edit = 2131230979;

        public static final int btn_edit_disable = 2131230980;

        public static final int btn_edit_normal = 2131230981;

        public static final int btn_edit_pressed = 2131230982;

        public static final int btn_edit_selected = 2131230983;

        public static final int btn_star_big_buttonless_off = 2131231096;

        public static final int btn_star_big_buttonless_on = 2131231097;

        public static final int button_indicator_next = 2131231119;

        public static final int button_indicator_prev = 2131231120;

        public static final int checkbox = 2131231185;

        public static final int checkbox_small = 2131231189;

        public static final int colorpicker_arrow = 2131231207;

        public static final int colorpicker_hue = 2131231208;

        public static final int colorpicker_menjadi = 2131231209;

        public static final int colorpicker_spyglass = 2131231210;

        public static final int divider_horizontal_email = 2131231314;

        public static final int email_quoted_bar = 2131231354;

        public static final int envelope = 2131231361;

        public static final int ic_button_archive = 2131231616;

        public static final int ic_button_close_clear_cancel = 2131231617;

        public static final int ic_button_contacts = 2131231618;

        public static final int ic_button_delete = 2131231619;

        public static final int ic_button_flag = 2131231620;

        public static final int ic_button_mark_read = 2131231621;

        public static final int ic_button_mark_unread = 2131231622;

        public static final int ic_button_move = 2131231623;

        public static final int ic_button_unflag = 2131231624;

        public static final int ic_delete = 2131231628;

        public static final int ic_email_answered_small = 2131231630;

        public static final int ic_email_attachment = 2131231631;

        public static final int ic_email_attachment_small = 2131231632;

        public static final int ic_email_thread_open_bottom_default = 2131231633;

        public static final int ic_menu_account_list = 2131231637;

        public static final int ic_menu_add = 2131231638;

        public static final int ic_menu_attachment = 2131231639;

        public static final int ic_menu_batch = 2131231640;

        public static final int ic_menu_cc = 2131231641;

        public static final int ic_menu_clear = 2131231642;

        public static final int ic_menu_close_clear_cancel = 2131231643;

        public static final int ic_menu_compact = 2131231644;

        public static final int ic_menu_compose = 2131231645;

        public static final int ic_menu_delete = 2131231646;

        public static final int ic_menu_edit = 2131231647;

        public static final int ic_menu_forward_mail = 2131231648;

        public static final int ic_menu_identity = 2131231649;

        public static final int ic_menu_inbox = 2131231650;

        public static final int ic_menu_mark = 2131231651;

        public static final int ic_menu_move = 2131231652;

        public static final int ic_menu_navigate = 2131231653;

        public static final int ic_menu_preferences = 2131231654;

        public static final int ic_menu_refresh = 2131231655;

        public static final int ic_menu_reply = 2131231656;

        public static final int ic_menu_reply_all = 2131231657;

        public static final int ic_menu_reply_receipt = 2131231658;

        public static final int ic_menu_reverse_sort = 2131231659;

        public static final int ic_menu_save_draft = 2131231660;

        public static final int ic_menu_search = 2131231661;

        public static final int ic_menu_select_all = 2131231662;

        public static final int ic_menu_send = 2131231663;

        public static final int ic_menu_set_sort = 2131231664;

        public static final int ic_show_folders = 2131231668;

        public static final int icon = 2131231670;

        public static final int message_list_item_footer_background = 2131231885;

        public static final int message_view_header_background = 2131231886;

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

        public static final int overlay_error = 2131232070;

        public static final int overlay_ok = 2131232071;

        public static final int panel_separator = 2131232073;

        public static final int popup_background = 2131232093;

        public static final int rounded_corners = 2131232156;

        public static final int search = 2131232167;

        public static final int search_background_selector = 2131232168;

        public static final int search_delete = 2131232176;

        public static final int search_delete_background_selector = 2131232177;

        public static final int search_delete_pressed = 2131232178;

        public static final int search_edit = 2131232179;

        public static final int search_pressed = 2131232180;

        public static final int show_less = 2131232249;

        public static final int show_more = 2131232250;

        public static final int signed_large = 2131232256;

        public static final int star = 2131232448;

        public static final int stat_notify_email_generic = 2131232449;

        public static final int stat_notify_email_yellow = 2131232450;

        public static final int text_box = 2131232468;

        public static final int unread_count_background = 2131232517;

        public static final int unread_widget_background = 2131232518;
    }


    public static final class dimen {

        private dimen() {}


        public static final int button_minWidth = 2131165276;

        public static final int colorpicker_onedp = 2131165281;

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
    }


    public static final class color {

        private color() {}


        public static final int message_list_item_footer_background = 2131099892;

        public static final int message_view_header_background = 2131099893;

        public static final int notification_action_color_filter = 2131099911;

        public static final int notification_icon_bg_color = 2131099912;

        public static final int notification_material_background_media_default_color = 2131099913;

        public static final int primary_text_default_material_dark = 2131099931;

        public static final int ripple_material_light = 2131099940;

        public static final int secondary_text_default_material_dark = 2131099941;

        public static final int secondary_text_default_material_light = 2131099942;
    }


    public static final class bool {

        private bool() {}


        public static final int abc_action_bar_embed_tabs = 2131034112;
    }


    public static final class attr {

        private attr() {}


        public static final int font = 2130968761;

        public static final int fontProviderAuthority = 2130968763;

        public static final int fontProviderCerts = 2130968764;

        public static final int fontProviderFetchStrategy = 2130968765;

        public static final int fontProviderFetchTimeout = 2130968766;

        public static final int fontProviderPackage = 2130968767;

        public static final int fontProviderQuery = 2130968768;

        public static final int fontStyle = 2130968769;

        public static final int fontWeight = 2130968770;
    }


    public static final class array {

        private array() {}


        public static final int account_settings_autodownload_message_size_entries = 2130903041;

        public static final int account_settings_autodownload_message_size_values = 2130903042;

        public static final int account_settings_check_frequency_entries = 2130903043;

        public static final int account_settings_check_frequency_values = 2130903044;

        public static final int account_settings_crypto_app_entries = 2130903045;

        public static final int account_settings_crypto_app_values = 2130903046;

        public static final int account_settings_display_count_entries = 2130903047;

        public static final int account_settings_display_count_values = 2130903048;

        public static final int account_settings_folder_display_mode_entries = 2130903049;

        public static final int account_settings_folder_display_mode_values = 2130903050;

        public static final int account_settings_folder_push_mode_entries = 2130903051;

        public static final int account_settings_folder_push_mode_values = 2130903052;

        public static final int account_settings_folder_sync_mode_entries = 2130903053;

        public static final int account_settings_folder_sync_mode_values = 2130903054;

        public static final int account_settings_folder_target_mode_entries = 2130903055;

        public static final int account_settings_folder_target_mode_values = 2130903056;

        public static final int account_settings_message_age_entries = 2130903057;

        public static final int account_settings_message_age_values = 2130903058;

        public static final int account_settings_message_format_entries = 2130903059;

        public static final int account_settings_message_format_values = 2130903060;

        public static final int account_settings_push_limit_entries = 2130903061;

        public static final int account_settings_push_limit_values = 2130903062;

        public static final int account_settings_quote_style_entries = 2130903063;

        public static final int account_settings_quote_style_values = 2130903064;

        public static final int account_settings_searchable_entries = 2130903065;

        public static final int account_settings_searchable_values = 2130903066;

        public static final int account_settings_show_pictures_entries = 2130903067;

        public static final int account_settings_show_pictures_values = 2130903068;

        public static final int account_settings_vibrate_pattern_entries = 2130903069;

        public static final int account_settings_vibrate_pattern_values = 2130903070;

        public static final int account_settings_vibrate_times_label = 2130903071;

        public static final int account_setup_delete_policy_entries = 2130903072;

        public static final int account_setup_delete_policy_values = 2130903073;

        public static final int account_setup_expunge_policy_entries = 2130903074;

        public static final int account_setup_expunge_policy_values = 2130903075;

        public static final int background_ops_entries = 2130903076;

        public static final int background_ops_values = 2130903077;

        public static final int date_formats = 2130903080;

        public static final int folder_settings_folder_display_mode_entries = 2130903086;

        public static final int folder_settings_folder_display_mode_values = 2130903087;

        public static final int folder_settings_folder_push_mode_entries = 2130903088;

        public static final int folder_settings_folder_push_mode_values = 2130903089;

        public static final int folder_settings_folder_sync_mode_entries = 2130903090;

        public static final int folder_settings_folder_sync_mode_values = 2130903091;

        public static final int font_entries = 2130903092;

        public static final int font_entries_webview = 2130903093;

        public static final int font_values = 2130903094;

        public static final int font_values_webview = 2130903095;

        public static final int idle_refresh_period_entries = 2130903097;

        public static final int idle_refresh_period_values = 2130903098;

        public static final int settings_language_entries = 2130903102;

        public static final int settings_language_values = 2130903103;

        public static final int settings_preview_lines_entries = 2130903104;

        public static final int settings_preview_lines_values = 2130903105;

        public static final int settings_theme_entries = 2130903106;

        public static final int settings_theme_values = 2130903107;

        public static final int supported_languages = 2130903110;
    }


    public static final class anim {

        private anim() {}


        public static final int footer_appear = 2130771987;

        public static final int footer_disappear = 2130771988;
    }
}
