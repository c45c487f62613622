package com.zcw.togglebutton;

public final class R {

    public static final class attr {
        public static final int animate = 2130903081;
        public static final int borderWidth = 2130903123;
        public static final int font = 2130903247;
        public static final int fontProviderAuthority = 2130903249;
        public static final int fontProviderCerts = 2130903250;
        public static final int fontProviderFetchStrategy = 2130903251;
        public static final int fontProviderFetchTimeout = 2130903252;
        public static final int fontProviderPackage = 2130903253;
        public static final int fontProviderQuery = 2130903254;
        public static final int fontStyle = 2130903255;
        public static final int fontWeight = 2130903256;
        public static final int offBorderColor = 2130903357;
        public static final int offColor = 2130903358;
        public static final int onColor = 2130903359;
        public static final int spotColor = 2130903426;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034209;
        public static final int notification_icon_bg_color = 2131034210;
        public static final int notification_material_background_media_default_color = 2131034211;
        public static final int primary_text_default_material_dark = 2131034217;
        public static final int ripple_material_light = 2131034231;
        public static final int secondary_text_default_material_dark = 2131034235;
        public static final int secondary_text_default_material_light = 2131034236;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099799;
        public static final int compat_button_inset_vertical_material = 2131099800;
        public static final int compat_button_padding_horizontal_material = 2131099801;
        public static final int compat_button_padding_vertical_material = 2131099802;
        public static final int compat_control_corner_material = 2131099803;
        public static final int notification_action_icon_size = 2131100107;
        public static final int notification_action_text_size = 2131100108;
        public static final int notification_big_circle_margin = 2131100109;
        public static final int notification_content_margin_start = 2131100110;
        public static final int notification_large_icon_height = 2131100111;
        public static final int notification_large_icon_width = 2131100112;
        public static final int notification_main_column_padding_top = 2131100113;
        public static final int notification_media_narrow_margin = 2131100114;
        public static final int notification_right_icon_size = 2131100115;
        public static final int notification_right_side_padding_top = 2131100116;
        public static final int notification_small_icon_background_padding = 2131100117;
        public static final int notification_small_icon_size_as_large = 2131100118;
        public static final int notification_subtext_size = 2131100119;
        public static final int notification_top_pad = 2131100120;
        public static final int notification_top_pad_large_text = 2131100121;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165544;
        public static final int notification_bg = 2131165545;
        public static final int notification_bg_low = 2131165546;
        public static final int notification_bg_low_normal = 2131165547;
        public static final int notification_bg_low_pressed = 2131165548;
        public static final int notification_bg_normal = 2131165549;
        public static final int notification_bg_normal_pressed = 2131165550;
        public static final int notification_icon_background = 2131165551;
        public static final int notification_template_icon_bg = 2131165552;
        public static final int notification_template_icon_low_bg = 2131165553;
        public static final int notification_tile_bg = 2131165554;
        public static final int notify_panel_notification_icon_bg = 2131165555;
    }

    public static final class id {
        public static final int action0 = 2131230729;
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230763;
        public static final int blocking = 2131230771;
        public static final int cancel_action = 2131230814;
        public static final int chronometer = 2131230822;
        public static final int end_padder = 2131230848;
        public static final int forever = 2131230866;
        public static final int icon = 2131230877;
        public static final int icon_group = 2131230878;
        public static final int info = 2131230882;
        public static final int italic = 2131230883;
        public static final int line1 = 2131230962;
        public static final int line3 = 2131230963;
        public static final int media_actions = 2131230983;
        public static final int normal = 2131230992;
        public static final int notification_background = 2131230993;
        public static final int notification_main_column = 2131230994;
        public static final int notification_main_column_container = 2131230995;
        public static final int right_icon = 2131231050;
        public static final int right_side = 2131231051;
        public static final int status_bar_latest_event_content = 2131231088;
        public static final int tag_transition_group = 2131231093;
        public static final int text = 2131231094;
        public static final int text2 = 2131231095;
        public static final int time = 2131231100;
        public static final int title = 2131231101;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296269;
    }

    public static final class layout {
        public static final int notification_action = 2131361898;
        public static final int notification_action_tombstone = 2131361899;
        public static final int notification_media_action = 2131361900;
        public static final int notification_media_cancel_action = 2131361901;
        public static final int notification_template_big_media = 2131361902;
        public static final int notification_template_big_media_custom = 2131361903;
        public static final int notification_template_big_media_narrow = 2131361904;
        public static final int notification_template_big_media_narrow_custom = 2131361905;
        public static final int notification_template_custom_big = 2131361906;
        public static final int notification_template_icon_group = 2131361907;
        public static final int notification_template_lines_media = 2131361908;
        public static final int notification_template_media = 2131361909;
        public static final int notification_template_media_custom = 2131361910;
        public static final int notification_template_part_chronometer = 2131361911;
        public static final int notification_template_part_time = 2131361912;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493250;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558642;
        public static final int TextAppearance_Compat_Notification_Info = 2131558643;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558644;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558645;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558646;
        public static final int TextAppearance_Compat_Notification_Media = 2131558647;
        public static final int TextAppearance_Compat_Notification_Time = 2131558648;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558649;
        public static final int TextAppearance_Compat_Notification_Title = 2131558650;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558651;
        public static final int Widget_Compat_NotificationActionContainer = 2131558764;
        public static final int Widget_Compat_NotificationActionText = 2131558765;
    }

    public static final class styleable {
        public static final int ToggleButton_animate = 0;
        public static final int ToggleButton_borderWidth = 1;
        public static final int ToggleButton_offBorderColor = 2;
        public static final int ToggleButton_offColor = 3;
        public static final int ToggleButton_onColor = 4;
        public static final int ToggleButton_spotColor = 5;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] ToggleButton = {R.attr.animate, R.attr.borderWidth, R.attr.offBorderColor, R.attr.offColor, R.attr.onColor, R.attr.spotColor};
    }
}
