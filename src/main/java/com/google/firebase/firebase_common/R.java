package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034418;
        public static final int notification_icon_bg_color = 2131034419;
        public static final int notification_material_background_media_default_color = 2131034420;
        public static final int primary_text_default_material_dark = 2131034429;
        public static final int ripple_material_light = 2131034445;
        public static final int secondary_text_default_material_dark = 2131034446;
        public static final int secondary_text_default_material_light = 2131034447;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099748;
        public static final int compat_button_inset_vertical_material = 2131099749;
        public static final int compat_button_padding_horizontal_material = 2131099750;
        public static final int compat_button_padding_vertical_material = 2131099751;
        public static final int compat_control_corner_material = 2131099752;
        public static final int notification_action_icon_size = 2131099960;
        public static final int notification_action_text_size = 2131099961;
        public static final int notification_big_circle_margin = 2131099962;
        public static final int notification_content_margin_start = 2131099963;
        public static final int notification_large_icon_height = 2131099964;
        public static final int notification_large_icon_width = 2131099965;
        public static final int notification_main_column_padding_top = 2131099966;
        public static final int notification_media_narrow_margin = 2131099967;
        public static final int notification_right_icon_size = 2131099968;
        public static final int notification_right_side_padding_top = 2131099969;
        public static final int notification_small_icon_background_padding = 2131099970;
        public static final int notification_small_icon_size_as_large = 2131099971;
        public static final int notification_subtext_size = 2131099972;
        public static final int notification_top_pad = 2131099973;
        public static final int notification_top_pad_large_text = 2131099974;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165687;
        public static final int notification_bg = 2131165688;
        public static final int notification_bg_low = 2131165689;
        public static final int notification_bg_low_normal = 2131165690;
        public static final int notification_bg_low_pressed = 2131165691;
        public static final int notification_bg_normal = 2131165692;
        public static final int notification_bg_normal_pressed = 2131165693;
        public static final int notification_icon_background = 2131165695;
        public static final int notification_template_icon_bg = 2131165697;
        public static final int notification_template_icon_low_bg = 2131165698;
        public static final int notification_tile_bg = 2131165699;
        public static final int notify_panel_notification_icon_bg = 2131165703;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230739;
        public static final int action_container = 2131230748;
        public static final int action_divider = 2131230750;
        public static final int action_image = 2131230751;
        public static final int action_text = 2131230758;
        public static final int actions = 2131230759;
        public static final int async = 2131230805;
        public static final int blocking = 2131230848;
        public static final int cancel_action = 2131230872;
        public static final int chronometer = 2131230936;
        public static final int end_padder = 2131231141;
        public static final int forever = 2131231238;
        public static final int icon = 2131231334;
        public static final int icon_group = 2131231335;
        public static final int info = 2131231363;
        public static final int italic = 2131231426;
        public static final int line1 = 2131231522;
        public static final int line3 = 2131231523;
        public static final int media_actions = 2131231576;
        public static final int normal = 2131231641;
        public static final int notification_background = 2131231648;
        public static final int notification_main_column = 2131231651;
        public static final int notification_main_column_container = 2131231652;
        public static final int right_icon = 2131231816;
        public static final int right_side = 2131231817;
        public static final int status_bar_latest_event_content = 2131231953;
        public static final int text = 2131232026;
        public static final int text2 = 2131232027;
        public static final int time = 2131232052;
        public static final int title = 2131232058;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296273;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427617;
        public static final int notification_action_tombstone = 2131427618;
        public static final int notification_media_action = 2131427619;
        public static final int notification_media_cancel_action = 2131427620;
        public static final int notification_template_big_media = 2131427621;
        public static final int notification_template_big_media_custom = 2131427622;
        public static final int notification_template_big_media_narrow = 2131427623;
        public static final int notification_template_big_media_narrow_custom = 2131427624;
        public static final int notification_template_custom_big = 2131427625;
        public static final int notification_template_icon_group = 2131427626;
        public static final int notification_template_lines_media = 2131427627;
        public static final int notification_template_media = 2131427628;
        public static final int notification_template_media_custom = 2131427629;
        public static final int notification_template_part_chronometer = 2131427630;
        public static final int notification_template_part_time = 2131427631;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689715;
        public static final int status_bar_notification_info_overflow = 2131690340;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755325;
        public static final int TextAppearance_Compat_Notification_Info = 2131755326;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755327;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755328;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755329;
        public static final int TextAppearance_Compat_Notification_Media = 2131755330;
        public static final int TextAppearance_Compat_Notification_Time = 2131755331;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755332;
        public static final int TextAppearance_Compat_Notification_Title = 2131755333;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755334;
        public static final int Widget_Compat_NotificationActionContainer = 2131755503;
        public static final int Widget_Compat_NotificationActionText = 2131755504;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903355, 2130903364, 2130903365, 2130903366, 2130903813};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130903355;
        public static final int fontProviderAuthority = 2130903358;
        public static final int fontProviderCerts = 2130903359;
        public static final int fontProviderFetchStrategy = 2130903360;
        public static final int fontProviderFetchTimeout = 2130903361;
        public static final int fontProviderPackage = 2130903362;
        public static final int fontProviderQuery = 2130903363;
        public static final int fontStyle = 2130903364;
        public static final int fontWeight = 2130903366;

        private attr() {
        }
    }
}
