package com.torrono.ott.lib.animation;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7F010000;
        public static final int keylines = 0x7F0100B0;
        public static final int statusBarBackground = 0x7F0100B1;
        public static final int layout_behavior = 0x7F0100B2;
        public static final int layout_anchor = 0x7F0100B3;
        public static final int layout_keyline = 0x7F0100B4;
        public static final int layout_anchorGravity = 0x7F0100B5;
        public static final int layout_insetEdge = 0x7F0100B6;
        public static final int layout_dodgeInsetEdges = 0x7F0100B7;
        public static final int fontProviderAuthority = 0x7F0100C0;
        public static final int fontProviderPackage = 0x7F0100C1;
        public static final int fontProviderQuery = 0x7F0100C2;
        public static final int fontProviderCerts = 0x7F0100C3;
        public static final int fontProviderFetchStrategy = 0x7F0100C4;
        public static final int fontProviderFetchTimeout = 0x7F0100C5;
        public static final int fontStyle = 0x7F0100C6;
        public static final int font = 0x7F0100C7;
        public static final int fontWeight = 0x7F0100C8;
        public static final int bar_num = 0x7F0100C9;
        public static final int duration = 0x7F0100CA;
        public static final int bar_color = 0x7F0100CB;
        public static final int step_num = 0x7F0100CC;
        public static final int primary_number = 0x7F0100DC;
        public static final int target_number = 0x7F0100DD;
        public static final int number_size = 0x7F0100DE;
    }

    public static final class id {
        public static final int tag_transition_group = 0x7f0c000a;
        public static final int line1 = 0x7f0c0005;
        public static final int line3 = 0x7f0c0006;
        public static final int text = 0x7f0c000b;
        public static final int text2 = 0x7f0c000c;
        public static final int title = 0x7f0c000d;
        public static final int top = 0x7f0c0035;
        public static final int all = 0x7f0c0036;
        public static final int async = 0x7f0c0037;
        public static final int blocking = 0x7f0c0038;
        public static final int forever = 0x7f0c0039;
        public static final int italic = 0x7f0c003a;
        public static final int left = 0x7f0c0032;
        public static final int right = 0x7f0c0033;
        public static final int start = 0x7f0c0034;
        public static final int bottom = 0x7f0c0028;
        public static final int center = 0x7f0c0029;
        public static final int center_horizontal = 0x7f0c002a;
        public static final int center_vertical = 0x7f0c002b;
        public static final int clip_horizontal = 0x7f0c002c;
        public static final int clip_vertical = 0x7f0c002d;
        public static final int end = 0x7f0c002e;
        public static final int fill = 0x7f0c002f;
        public static final int fill_horizontal = 0x7f0c0030;
        public static final int fill_vertical = 0x7f0c0031;
        public static final int none = 0x7f0c001b;
        public static final int normal = 0x7f0c0017;
        public static final int icon_group = 0x7f0c009b;
        public static final int action_container = 0x7f0c008a;
        public static final int action_divider = 0x7f0c0091;
        public static final int action_image = 0x7f0c008b;
        public static final int action_text = 0x7f0c008c;
        public static final int actions = 0x7f0c009a;
        public static final int media_actions = 0x7f0c0090;
        public static final int cancel_action = 0x7f0c008e;
        public static final int action0 = 0x7f0c008d;
        public static final int status_bar_latest_event_content = 0x7f0c008f;
        public static final int end_padder = 0x7f0c009c;
        public static final int notification_main_column = 0x7f0c0093;
        public static final int notification_main_column_container = 0x7f0c0092;
        public static final int right_side = 0x7f0c0094;
        public static final int time = 0x7f0c0095;
        public static final int chronometer = 0x7f0c0096;
        public static final int info = 0x7f0c0097;
        public static final int notification_background = 0x7f0c0098;
        public static final int right_icon = 0x7f0c0099;
        public static final int icon = 0x7f0c0053;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f080012;
        public static final int app_name = 0x7f080023;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070822;
        public static final int compat_button_inset_vertical_material = 0x7f070823;
        public static final int compat_button_padding_horizontal_material = 0x7f070824;
        public static final int compat_button_padding_vertical_material = 0x7f070825;
        public static final int compat_control_corner_material = 0x7f070826;
        public static final int notification_content_margin_start = 0x7f0707e2;
        public static final int notification_main_column_padding_top = 0x7f0707e3;
        public static final int notification_media_narrow_margin = 0x7f0707e4;
        public static final int notification_right_side_padding_top = 0x7f0707e0;
        public static final int notification_big_circle_margin = 0x7f070d33;
        public static final int notification_action_icon_size = 0x7f070d31;
        public static final int notification_action_text_size = 0x7f070d32;
        public static final int notification_large_icon_height = 0x7f070d34;
        public static final int notification_large_icon_width = 0x7f070d35;
        public static final int notification_right_icon_size = 0x7f070d36;
        public static final int notification_small_icon_background_padding = 0x7f070d37;
        public static final int notification_small_icon_size_as_large = 0x7f070d38;
        public static final int notification_subtext_size = 0x7f070d39;
        public static final int notification_top_pad = 0x7f070d3a;
        public static final int notification_top_pad_large_text = 0x7f070d3b;
    }

    public static final class color {
        public static final int red01 = 0x7f0b0078;
        public static final int red02 = 0x7f0b0079;
        public static final int red03 = 0x7f0b007a;
        public static final int red04 = 0x7f0b007b;
        public static final int red05 = 0x7f0b007c;
        public static final int red06 = 0x7f0b007d;
        public static final int red07 = 0x7f0b007e;
        public static final int red08 = 0x7f0b007f;
        public static final int red09 = 0x7f0b0080;
        public static final int red10 = 0x7f0b0081;
        public static final int red11 = 0x7f0b0082;
        public static final int red12 = 0x7f0b0083;
        public static final int red13 = 0x7f0b0084;
        public static final int red14 = 0x7f0b0085;
        public static final int ripple_material_light = 0x7f0b0087;
        public static final int orange01 = 0x7f0b0052;
        public static final int orange02 = 0x7f0b0053;
        public static final int orange03 = 0x7f0b0054;
        public static final int orange04 = 0x7f0b0055;
        public static final int orange05 = 0x7f0b0056;
        public static final int orange06 = 0x7f0b0057;
        public static final int orange07 = 0x7f0b0058;
        public static final int orange08 = 0x7f0b0059;
        public static final int orange09 = 0x7f0b005a;
        public static final int orange10 = 0x7f0b005b;
        public static final int orange11 = 0x7f0b005c;
        public static final int orange12 = 0x7f0b005d;
        public static final int orange13 = 0x7f0b005e;
        public static final int orange14 = 0x7f0b005f;
        public static final int purple01 = 0x7f0b0069;
        public static final int purple02 = 0x7f0b006a;
        public static final int purple03 = 0x7f0b006b;
        public static final int purple04 = 0x7f0b006c;
        public static final int purple05 = 0x7f0b006d;
        public static final int purple06 = 0x7f0b006e;
        public static final int purple07 = 0x7f0b006f;
        public static final int purple08 = 0x7f0b0070;
        public static final int purple09 = 0x7f0b0071;
        public static final int purple10 = 0x7f0b0072;
        public static final int purple11 = 0x7f0b0073;
        public static final int purple12 = 0x7f0b0074;
        public static final int purple13 = 0x7f0b0075;
        public static final int purple14 = 0x7f0b0076;
        public static final int green01 = 0x7f0b0034;
        public static final int green02 = 0x7f0b0035;
        public static final int green03 = 0x7f0b0036;
        public static final int green04 = 0x7f0b0037;
        public static final int green05 = 0x7f0b0038;
        public static final int green06 = 0x7f0b0039;
        public static final int green07 = 0x7f0b003a;
        public static final int green08 = 0x7f0b003b;
        public static final int green09 = 0x7f0b003c;
        public static final int green10 = 0x7f0b003d;
        public static final int green11 = 0x7f0b003e;
        public static final int green12 = 0x7f0b003f;
        public static final int green13 = 0x7f0b0040;
        public static final int green14 = 0x7f0b0041;
        public static final int blue01 = 0x7f0b000c;
        public static final int blue02 = 0x7f0b000d;
        public static final int blue03 = 0x7f0b000e;
        public static final int blue04 = 0x7f0b000f;
        public static final int blue05 = 0x7f0b0010;
        public static final int blue06 = 0x7f0b0011;
        public static final int blue07 = 0x7f0b0012;
        public static final int blue08 = 0x7f0b0013;
        public static final int blue09 = 0x7f0b0014;
        public static final int blue10 = 0x7f0b0015;
        public static final int blue11 = 0x7f0b0016;
        public static final int blue12 = 0x7f0b0017;
        public static final int blue13 = 0x7f0b0018;
        public static final int blue14 = 0x7f0b0019;
        public static final int notification_action_color_filter = 0x7f0b0000;
        public static final int secondary_text_default_material_dark = 0x7f0b0088;
        public static final int primary_text_default_material_dark = 0x7f0b0065;
        public static final int notification_material_background_media_default_color = 0x7f0b0051;
        public static final int notification_icon_bg_color = 0x7f0b0050;
        public static final int yellow = 0x7f0b0095;
        public static final int secondary_text_default_material_light = 0x7f0b0089;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0a0000;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0d0004;
        public static final int cancel_button_image_alpha = 0x7f0d0002;
    }

    public static final class layout {
        public static final int notification_template_icon_group = 0x7f040028;
        public static final int notification_media_action = 0x7f040021;
        public static final int notification_media_cancel_action = 0x7f040022;
        public static final int notification_template_big_media = 0x7f040023;
        public static final int notification_template_big_media_narrow = 0x7f040025;
        public static final int notification_template_big_media_narrow_custom = 0x7f040026;
        public static final int notification_template_big_media_custom = 0x7f040024;
        public static final int notification_template_lines_media = 0x7f040029;
        public static final int notification_template_media = 0x7f04002a;
        public static final int notification_template_media_custom = 0x7f04002b;
        public static final int notification_action_tombstone = 0x7f040020;
        public static final int notification_action = 0x7f04001f;
        public static final int notification_template_custom_big = 0x7f040027;
        public static final int notification_template_part_chronometer = 0x7f04002c;
        public static final int notification_template_part_time = 0x7f04002d;
    }

    public static final class drawable {
        public static final int a1 = 0x7f020000;
        public static final int a2 = 0x7f020001;
        public static final int a3 = 0x7f020002;
        public static final int bg_circle_big = 0x7f020056;
        public static final int bg_grade = 0x7f020057;
        public static final int circle_small = 0x7f020058;
        public static final int d1 = 0x7f020059;
        public static final int d2 = 0x7f02005a;
        public static final int d3 = 0x7f02005b;
        public static final int front_grade = 0x7f02005c;
        public static final int line_green = 0x7f020069;
        public static final int line_red = 0x7f02006a;
        public static final int line_yellow = 0x7f02006b;
        public static final int m1 = 0x7f02007a;
        public static final int m2 = 0x7f02007b;
        public static final int m3 = 0x7f02007c;
        public static final int m4 = 0x7f02007d;
        public static final int m5 = 0x7f02007e;
        public static final int m6 = 0x7f02007f;
        public static final int m7 = 0x7f020080;
        public static final int music_disc_bg = 0x7f020082;
        public static final int notification_action_background = 0x7f020084;
        public static final int notification_bg = 0x7f020085;
        public static final int notification_bg_low = 0x7f020086;
        public static final int notification_bg_low_normal = 0x7f020087;
        public static final int notification_bg_low_pressed = 0x7f020088;
        public static final int notification_bg_normal = 0x7f020089;
        public static final int notification_bg_normal_pressed = 0x7f02008a;
        public static final int notification_icon_background = 0x7f02008b;
        public static final int notification_template_icon_bg = 0x7f020099;
        public static final int notification_template_icon_low_bg = 0x7f02009a;
        public static final int notification_tile_bg = 0x7f02008c;
        public static final int notify_panel_notification_icon_bg = 0x7f02008d;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {0x7f0100b0,
                0x7f0100b1};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0100b2,
                0x7f0100b3, 0x7f0100b4,
                0x7f0100b5, 0x7f0100b6,
                0x7f0100b7};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int[] FontFamily = {
                0x7f0100c0, 0x7f0100c1,
                0x7f0100c2, 0x7f0100c3,
                0x7f0100c4, 0x7f0100c5};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533,
                0x0101053f, 0x7f0100c6,
                0x7f0100c7, 0x7f0100c8};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] Indicator = {0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc};
        public static final int Indicator_bar_num = 0;
        public static final int Indicator_duration = 1;
        public static final int Indicator_bar_color = 2;
        public static final int Indicator_step_num = 3;
        public static final int[] MultiScrollNumber = {
                0x7f0100dc, 0x7f0100dd,
                0x7f0100de};
        public static final int MultiScrollNumber_primary_number = 0;
        public static final int MultiScrollNumber_target_number = 1;
        public static final int MultiScrollNumber_number_size = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f090075;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f090076;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0900fd;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f090079;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f09007b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f09007d;
        public static final int Widget_Compat_NotificationActionText = 0x7f09007e;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f090078;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f090077;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0900fe;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f09007a;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f09007c;
        public static final int Widget_Support_CoordinatorLayout = 0x7f090160;
    }
}
