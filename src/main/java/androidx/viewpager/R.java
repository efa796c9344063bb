package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alpha = 2130968622;
        public static final int font = 2130968831;
        public static final int fontProviderAuthority = 2130968833;
        public static final int fontProviderCerts = 2130968834;
        public static final int fontProviderFetchStrategy = 2130968836;
        public static final int fontProviderFetchTimeout = 2130968837;
        public static final int fontProviderPackage = 2130968838;
        public static final int fontProviderQuery = 2130968839;
        public static final int fontStyle = 2130968841;
        public static final int fontVariationSettings = 2130968842;
        public static final int fontWeight = 2130968843;
        public static final int ttcIndex = 2130969174;

        private attr() {}
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099785;
        public static final int notification_icon_bg_color = 2131099786;
        public static final int ripple_material_light = 2131099799;
        public static final int secondary_text_default_material_light = 2131099803;

        private color() {}
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165295;
        public static final int compat_button_inset_vertical_material = 2131165296;
        public static final int compat_button_padding_horizontal_material = 2131165297;
        public static final int compat_button_padding_vertical_material = 2131165298;
        public static final int compat_control_corner_material = 2131165299;
        public static final int compat_notification_large_icon_max_height = 2131165300;
        public static final int compat_notification_large_icon_max_width = 2131165301;
        public static final int notification_action_icon_size = 2131165330;
        public static final int notification_action_text_size = 2131165331;
        public static final int notification_big_circle_margin = 2131165332;
        public static final int notification_content_margin_start = 2131165333;
        public static final int notification_large_icon_height = 2131165334;
        public static final int notification_large_icon_width = 2131165335;
        public static final int notification_main_column_padding_top = 2131165336;
        public static final int notification_media_narrow_margin = 2131165337;
        public static final int notification_right_icon_size = 2131165338;
        public static final int notification_right_side_padding_top = 2131165339;
        public static final int notification_small_icon_background_padding = 2131165340;
        public static final int notification_small_icon_size_as_large = 2131165341;
        public static final int notification_subtext_size = 2131165342;
        public static final int notification_top_pad = 2131165343;
        public static final int notification_top_pad_large_text = 2131165344;

        private dimen() {}
    }
    public static final class drawable {
        public static final int notification_action_background = 2131231030;
        public static final int notification_bg = 2131231031;
        public static final int notification_bg_low = 2131231032;
        public static final int notification_bg_low_normal = 2131231033;
        public static final int notification_bg_low_pressed = 2131231034;
        public static final int notification_bg_normal = 2131231035;
        public static final int notification_bg_normal_pressed = 2131231036;
        public static final int notification_icon_background = 2131231037;
        public static final int notification_template_icon_bg = 2131231039;
        public static final int notification_template_icon_low_bg = 2131231040;
        public static final int notification_tile_bg = 2131231041;
        public static final int notify_panel_notification_icon_bg = 2131231042;

        private drawable() {}
    }
    public static final class id {
        public static final int action_container = 2131296315;
        public static final int action_divider = 2131296317;
        public static final int action_image = 2131296318;
        public static final int action_text = 2131296324;
        public static final int actions = 2131296325;
        public static final int async = 2131296342;
        public static final int blocking = 2131296371;
        public static final int chronometer = 2131296454;
        public static final int forever = 2131296570;
        public static final int icon = 2131296594;
        public static final int icon_group = 2131296595;
        public static final int info = 2131296604;
        public static final int italic = 2131296607;
        public static final int line1 = 2131296631;
        public static final int line3 = 2131296632;
        public static final int normal = 2131296687;
        public static final int notification_background = 2131296689;
        public static final int notification_main_column = 2131296690;
        public static final int notification_main_column_container = 2131296691;
        public static final int right_icon = 2131296734;
        public static final int right_side = 2131296735;
        public static final int tag_transition_group = 2131296816;
        public static final int tag_unhandled_key_event_manager = 2131296817;
        public static final int tag_unhandled_key_listeners = 2131296818;
        public static final int text = 2131296822;
        public static final int text2 = 2131296823;
        public static final int time = 2131296834;
        public static final int title = 2131296835;

        private id() {}
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361798;

        private integer() {}
    }
    public static final class layout {
        public static final int notification_action = 2131492972;
        public static final int notification_action_tombstone = 2131492973;
        public static final int notification_template_custom_big = 2131492980;
        public static final int notification_template_icon_group = 2131492981;
        public static final int notification_template_part_chronometer = 2131492985;
        public static final int notification_template_part_time = 2131492986;

        private layout() {}
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689683;

        private string() {}
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755272;
        public static final int TextAppearance_Compat_Notification_Info = 2131755273;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755275;
        public static final int TextAppearance_Compat_Notification_Time = 2131755278;
        public static final int TextAppearance_Compat_Notification_Title = 2131755280;
        public static final int Widget_Compat_NotificationActionContainer = 2131755393;
        public static final int Widget_Compat_NotificationActionText = 2131755394;

        private style() {}
    }
    public static final class styleable {
        private styleable() {}

        /**
         * 颜色状态列表项的属性
         */
        public static final int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130968622,
            2130968874
        };
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_lStar = 4;
        /**
         * FontFamily 的属性。
         */
        public static final int[] FontFamily = {
            2130968833, 2130968834, 2130968835, 2130968836,
            2130968837, 2130968838, 2130968839, 2130968840
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * 字体系列字体的属性。
         */
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130968831, 2130968841, 2130968842,
            2130968843, 2130969174
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * GradientColor 的属性。
         */
        public static final int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
        };
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * GradientColorItem 的属性。
         */
        public static final int[] GradientColorItem = {
            16843173, 16844052
        };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }
}
