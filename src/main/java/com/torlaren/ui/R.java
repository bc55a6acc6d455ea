package com.torlaren.ui;

public final class R {

	/**
	 * attr resource
	 */
	public static final class attr {

		public static final int content_bkg = 0x7f010060;
		public static final int empty_layout = 0x7f010074;

		public static final int footer_layout = 0x7f010089;

		public static final int font = 0x7f01007f;
		public static final int fontProviderAuthority = 0x7f010081;
		public static final int fontProviderCerts = 0x7f010082;
		public static final int fontProviderFetchStrategy = 0x7f010083;
		public static final int fontProviderFetchTimeout = 0x7f010084;
		public static final int fontProviderPackage = 0x7f010085;
		public static final int fontProviderQuery = 0x7f010086;
		public static final int fontStyle = 0x7f010087;
		public static final int fontWeight = 0x7f010088;

		public static final int indicator_height = 0x7f010096;
		public static final int indicator_margin_left = 0x7f010097;
		public static final int indicator_margin_top = 0x7f010098;
		public static final int indicator_normal_bkg = 0x7f010099;
		public static final int indicator_selected_bkg = 0x7f01009a;
		public static final int indicator_width = 0x7f01009b;

		public static final int dividerWidth = 0x7f01006b;

        public static final int border_color = 0x7f010037;
        public static final int border_overlay = 0x7f010038;
        public static final int border_width = 0x7f010039;
        
        public static final int et_txt_color = 0x7f010075;
        public static final int et_txt_digits = 0x7f010076;
        public static final int et_txt_hint = 0x7f010077;
        public static final int et_txt_hint_color = 0x7f010078;
        public static final int et_txt_marginleft = 0x7f010079;
        public static final int et_txt_max_length = 0x7f01007a;
        public static final int et_txt_pwd = 0x7f01007b;
        public static final int et_txt_single_line = 0x7f01007c;
        public static final int et_txt_size = 0x7f01007d;
        public static final int iv_btn_clear_background = 0x7f01009f;
        public static final int iv_btn_clear_height = 0x7f0100a0;
        public static final int iv_btn_clear_width = 0x7f0100a1;
        public static final int iv_left_background = 0x7f0100a2;
        public static final int iv_left_height = 0x7f0100a3;
        public static final int iv_left_width = 0x7f0100a4;
        public static final int tv_left_color = 0x7f010145;
        public static final int tv_left_marginleft = 0x7f010146;
        public static final int tv_left_size = 0x7f010147;
        public static final int tv_left_txt = 0x7f010148;

        public static final int ptr_content = 0x7f0100f3;
        public static final int ptr_duration_to_close = 0x7f0100f4;
        public static final int ptr_duration_to_close_header = 0x7f0100f5;
        public static final int ptr_header = 0x7f0100f6;
        public static final int ptr_keep_header_when_refresh = 0x7f0100f7;
        public static final int ptr_pull_to_fresh = 0x7f0100f8;
        public static final int ptr_ratio_of_header_height_to_refresh = 0x7f0100f9;
        public static final int ptr_resistance = 0x7f0100fa;
        public static final int ptr_rotate_ani_time = 0x7f0100fb;

	}

	/**
	 * dimen resources
	 */
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f05004e;
		public static final int compat_button_inset_vertical_material = 0x7f05004f;
		public static final int compat_button_padding_horizontal_material = 0x7f050050;
		public static final int compat_button_padding_vertical_material = 0x7f050051;
		public static final int compat_control_corner_material = 0x7f050052;
		public static final int notification_action_icon_size = 0x7f05006f;
		public static final int notification_action_text_size = 0x7f050070;
		public static final int notification_big_circle_margin = 0x7f050071;
		public static final int notification_content_margin_start = 0x7f050072;
		public static final int notification_large_icon_height = 0x7f050073;
		public static final int notification_large_icon_width = 0x7f050074;
		public static final int notification_main_column_padding_top = 0x7f050075;
		public static final int notification_media_narrow_margin = 0x7f050076;
		public static final int notification_right_icon_size = 0x7f050077;
		public static final int notification_right_side_padding_top = 0x7f050078;
		public static final int notification_small_icon_background_padding = 0x7f050079;
		public static final int notification_small_icon_size_as_large = 0x7f05007a;
		public static final int notification_subtext_size = 0x7f05007b;
		public static final int notification_top_pad = 0x7f05007c;
		public static final int notification_top_pad_large_text = 0x7f05007d;

        public static final int common_input_margin_left =  0x7f05004d;
        public static final int h0 = 0x7f050059;
        public static final int h1 = 0x7f05005a;
        public static final int h2 = 0x7f05005b;
        public static final int h3 = 0x7f05005c;
        public static final int h4 = 0x7f05005d;
        public static final int h5 = 0x7f05005e;
        public static final int h6 = 0x7f05005f;

        public static final int vp_indicator_point_marginleft = 0x7f050088;
        public static final int vp_indicator_point_size = 0x7f050089;
		
	}

	/**
	 * string resource
	 */
	public static final class string {
		public static final int status_bar_notification_info_overflow = 0x7f0b003e;

		public static final int cube_ptr_hours_ago = 0x7f0b0022;
		public static final int cube_ptr_last_update = 0x7f0b0023;
		public static final int cube_ptr_minutes_ago = 0x7f0b0024;
		public static final int cube_ptr_pull_down = 0x7f0b0025;
		public static final int cube_ptr_pull_down_to_refresh = 0x7f0b0026;
		public static final int cube_ptr_refresh_complete = 0x7f0b0027;
		public static final int cube_ptr_refreshing = 0x7f0b0028;
		public static final int cube_ptr_release_to_refresh = 0x7f0b0029;
		public static final int cube_ptr_seconds_ago = 0x7f0b002a;
		public static final int last_update = 0x7f0b0030;
		public static final int app_name = 0x7f0b0020;
	}

	/**
	 * integer resources
	 */
	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f080002;
		public static final int status_bar_notification_info_maxnum = 0x7f080004;
	}

	/**
	 * id resources
	 */
	public static final class id {
		public static final int action_container = 0x7f07000e;
		public static final int action_divider = 0x7f070010;
		public static final int action_image = 0x7f070011;
		public static final int action_text = 0x7f070017;
		public static final int actions = 0x7f070018;
		public static final int async = 0x7f07001e;
		public static final int blocking = 0x7f070022;
		public static final int cancel_action = 0x7f070028;
		public static final int chronometer = 0x7f07002b;
		public static final int end_padder = 0x7f070039;
		public static final int forever = 0x7f07003f;
		public static final int icon = 0x7f070043;
		public static final int icon_group = 0x7f070044;
		public static final int info = 0x7f070048;
		public static final int italic = 0x7f070049;
		public static final int line1 = 0x7f07004d;
		public static final int line3 = 0x7f07004e;
		public static final int media_actions = 0x7f070057;
		public static final int normal = 0x7f07005d;
		public static final int notification_background = 0x7f07005e;
		public static final int notification_main_column = 0x7f07005f;
		public static final int notification_main_column_container = 0x7f070060;
		public static final int right_icon = 0x7f070072;
		public static final int right_side = 0x7f070073;
		public static final int status_bar_latest_event_content = 0x7f070092;
		public static final int text = 0x7f070096;
		public static final int text2 = 0x7f070097;
		public static final int time = 0x7f07009a;
		public static final int title = 0x7f07009b;
		
        public static final int ptr_classic_header_rotate_view = 0x7f070068;
        public static final int ptr_classic_header_rotate_view_header_last_update = 0x7f070069;
        public static final int ptr_classic_header_rotate_view_header_text = 0x7f07006a;
        public static final int ptr_classic_header_rotate_view_header_title = 0x7f07006b;
        public static final int ptr_classic_header_rotate_view_progressbar = 0x7f07006c;
        
        public static final int et_input = 0x7f07003b;
        public static final int iv_clear = 0x7f07004a;
        public static final int iv_left = 0x7f07004c;
        public static final int ll_indicaror = 0x7f070053;
        public static final int pull_to_refresh_progress = 0x7f07006e;
        public static final int ptr_frame = 0x7f07006d;
        public static final int tv_left = 0x7f0700a5;
        public static final int vp_content = 0x7f0700ac;
        public static final int tv_name = 0x7f0700a7;
        public static final int rl_content = 0x7f070074;
        public static final int rl_empty_container = 0x7f070075;
        public static final int lv_content = 0x7f070056;
        public static final int ll_content = 0x7f070051;
        public static final int iv_empty = 0x7f07004b;
        public static final int gv_content = 0x7f070040;
        public static final int flv_content = 0x7f07003e;
        public static final int eplv_content = 0x7f07003a;

        public static final int action0 = 0x7f070006;
	}

	/**
	 * layout resources
	 */
	public static final class layout {
		public static final int notification_action = 0x7f090023;
		public static final int notification_action_tombstone = 0x7f090024;
		public static final int notification_media_action = 0x7f090025;
		public static final int notification_media_cancel_action = 0x7f090026;
		public static final int notification_template_big_media = 0x7f090027;
		public static final int notification_template_big_media_custom = 0x7f090028;
		public static final int notification_template_big_media_narrow = 0x7f090029;
		public static final int notification_template_big_media_narrow_custom = 0x7f09002a;
		public static final int notification_template_custom_big = 0x7f09002b;
		public static final int notification_template_icon_group = 0x7f09002c;
		public static final int notification_template_lines_media = 0x7f09002d;
		public static final int notification_template_media = 0x7f09002e;
		public static final int notification_template_media_custom = 0x7f09002f;
		public static final int notification_template_part_chronometer = 0x7f090030;
		public static final int notification_template_part_time = 0x7f090031;
		public static final int main = 0x7f090022;

		public static final int cube_ptr_classic_default_header = 0x7f09001d;
		public static final int cube_ptr_simple_loading = 0x7f09001e;

		public static final int ptr_base = 0x7f090034;
		public static final int ptr_default_header = 0x7f090035;
		public static final int ptr_expnd_listview = 0x7f090036;
		public static final int ptr_flexi_l_listview = 0x7f090037;
		public static final int ptr_gridview = 0x7f090038;
		public static final int ptr_gv_headerfooter = 0x7f090039;
		public static final int ptr_listview = 0x7f09003a;
		public static final int ptr_listview_empty = 0x7f09003c;
		public static final int ptr_load_more_listview_footer = 0x7f09003d;
		public static final int ptr_listview1 = 0x7f09003b;

        public static final int view_common_input = 0x7f090045;
        public static final int viewpager_point_indicator = 0x7f090047;
	}

	/**
	 * drawable resources
	 */
	public static final class drawable {
		public static final int notification_action_background = 0x7f06006a;
		public static final int notification_bg = 0x7f06006b;
		public static final int notification_bg_low = 0x7f06006c;
		public static final int notification_bg_low_normal = 0x7f06006d;
		public static final int notification_bg_low_pressed = 0x7f06006e;
		public static final int notification_bg_normal = 0x7f06006f;
		public static final int notification_bg_normal_pressed = 0x7f060070;
		public static final int notification_icon_background = 0x7f060071;
		public static final int notification_template_icon_bg = 0x7f060072;
		public static final int notification_template_icon_low_bg = 0x7f060073;
		public static final int notification_tile_bg = 0x7f060074;
		public static final int notify_panel_notification_icon_bg = 0x7f060075;

        public static final int  common_white_bkg_selector =  0x7f060058;
        public static final int  common_white_bkg_nor =  0x7f060056;
        public static final int  common_white_bkg_press =  0x7f060057;
        public static final int  btn_clear_selector =  0x7f060053;
        public static final int  common_et_bkg =  0x7f060055;
        public static final int  ic_search =  0x7f060068;
        public static final int  ic_clear_pressed =  0x7f060061;
        public static final int  ic_clear_normal =  0x7f060060;
        public static final int  empty_content =  0x7f06005c;
        public static final int  progressbar_img_bkg =  0x7f060079;
        public static final int  ptr_rotate_arrow =  0x7f06007a;
        public static final int  ic_loading =  0x7f060063;
        public static final int ic_launcher =  0x7f060062;
        public static final int  point_nor =  0x7f060076;
        public static final int  point_selected =  0x7f060077;
	}

	/**
	 * anim resources
	 */
	public static final class anim {
		public static final int slide_in = 0x7f010015;
		public static final int slide_out = 0x7f010016;

		public static final int dialog_enter_anim = 0x7f01000a;
		public static final int dialog_exit_anim = 0x7f01000b;
		public static final int slide_back = 0x7f010013;
		public static final int slide_close = 0x7f010014;
	}
	
	/**
	 * color resources
	 */
	public static final class color {
		public static final int notification_action_color_filter = 0x7f04005c;
		public static final int notification_icon_bg_color = 0x7f04005d;
		public static final int notification_material_background_media_default_color = 0x7f04005e;
		public static final int primary_text_default_material_dark = 0x7f040063;
		public static final int ripple_material_light = 0x7f04006b;
		public static final int secondary_text_default_material_dark = 0x7f04006c;
		public static final int secondary_text_default_material_light = 0x7f04006d;

		public static final int color_transparent = 0x7f040037;

		public static final int black_292929 = 0x7f04001f;
		public static final int black_333333 = 0x7f040020;
		public static final int color_black = 0x7f04002b;
		public static final int color_blue = 0x7f04002c;
		public static final int color_gold = 0x7f04002d;
		public static final int color_gray = 0x7f04002e;
		public static final int color_green = 0x7f04002f;
		public static final int color_maroon = 0x7f040030;
		public static final int color_olive = 0x7f040031;
		public static final int color_orange = 0x7f040032;
		public static final int color_pink = 0x7f040033;
		public static final int color_purple = 0x7f040034;
		public static final int color_red = 0x7f040035;
		public static final int color_silver = 0x7f040036;
		public static final int color_white = 0x7f040038;
		public static final int color_yellow = 0x7f040039;
		public static final int green_19caad = 0x7f040049;
		public static final int transparent = 0x7f04007a;
		public static final int white_e9e9e9 = 0x7f04007c;
	}

	/**
	 * style
	 */
	public static final class style {

		public static final int TextAppearance_Compat_Notification = 0x7f0c00ff;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0100;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0101;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0102;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0103;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0104;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0105;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0106;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0c0107;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c0108;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0170;
		public static final int Widget_Compat_NotificationActionText = 0x7f0c0171;

		public static final int CustomerApp = 0x7f0c00a7;
		public static final int Animation = 0x7f0c0003;
		public static final int ActTheme = 0x7f0c0000;

		public static final int AppBaseTheme = 0x7f0c0007;

		public static final int bottomDlgAnim = 0x7f0c0172;
		public static final int bottom_animation_dlg = 0x7f0c0173;
		public static final int commonDlgAnim = 0x7f0c0174;
		public static final int common_dlg = 0x7f0c0175;
		public static final int common_gridview = 0x7f0c0176;
		public static final int common_listview = 0x7f0c0177;
	}

	public static final class bool {

		public static final int abc_action_bar_embed_tabs = 0x7f030000;

	}

    /**
     * R.styleable 的数组
     */
    public static final class styleable {

    	public static final int FontFamilyFont_font = 0;
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int FontFamily_fontProviderAuthority = 0;

		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;

		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		public static final int HorizontalListView_android_requiresFadingEdge = 2;

		public static final int HorizontalListView_dividerWidth = 3;

		public static final int[] FontFamilyFont = { R.attr.font,
				R.attr.fontStyle, R.attr.fontWeight };
		public static final int[] FontFamily = {
				R.attr.fontProviderAuthority,
				R.attr.fontProviderCerts,
				R.attr.fontProviderFetchStrategy,
				R.attr.fontProviderFetchTimeout,
				R.attr.fontProviderPackage,
				R.attr.fontProviderQuery };
		public static final int[] HorizontalListView = { android.R.attr.fadingEdgeLength,
				android.R.attr.divider, android.R.attr.requiresFadingEdge,
				R.attr.dividerWidth };


		public static final int[] CircleImageView = { R.attr.border_color, R.attr.border_overlay,
				R.attr.border_width };

        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_overlay = 1;
        public static final int CircleImageView_border_width = 2;

        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
		public static final int PtrFrameLayout_ptr_content = 0;
		public static final int PtrFrameLayout_ptr_duration_to_close = 1;

		public static final int PtrFrameLayout_ptr_duration_to_close_header = 2;
		public static final int PtrFrameLayout_ptr_header = 3;
		public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 4;

		public static final int PtrFrameLayout_ptr_pull_to_fresh = 5;
		public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 6;
		public static final int PtrFrameLayout_ptr_resistance = 7;

		public static final int[] PtrClassicHeader = { R.attr.ptr_rotate_ani_time };

        public static final int[] PtrFrameLayout = { R.attr.ptr_content, R.attr.ptr_duration_to_close,
                R.attr.ptr_duration_to_close_header, R.attr.ptr_header, R.attr.ptr_keep_header_when_refresh,
                R.attr.ptr_pull_to_fresh, R.attr.ptr_ratio_of_header_height_to_refresh, R.attr.ptr_resistance };

        public static final int[] common_input = { R.attr.et_txt_color, R.attr.et_txt_digits, R.attr.et_txt_hint, R.attr.et_txt_hint_color, R.attr.et_txt_marginleft,
                R.attr.et_txt_max_length, R.attr.et_txt_pwd, R.attr.et_txt_single_line, R.attr.et_txt_size, R.attr.iv_btn_clear_background,
                R.attr.iv_btn_clear_height, R.attr.iv_btn_clear_width, R.attr.iv_left_background, R.attr.iv_left_height, R.attr.iv_left_width,
                R.attr.tv_left_color, R.attr.tv_left_marginleft, R.attr.tv_left_size, R.attr.tv_left_txt };

		public static final int common_input_et_txt_color = 0;
		public static final int common_input_et_txt_digits = 1;
		public static final int common_input_et_txt_hint = 2;
		public static final int common_input_et_txt_hint_color = 3;
		public static final int common_input_et_txt_marginleft = 4;
		public static final int common_input_et_txt_max_length = 5;
		public static final int common_input_et_txt_pwd = 6;
		public static final int common_input_et_txt_single_line = 7;
		public static final int common_input_et_txt_size = 8;
		public static final int common_input_iv_btn_clear_background = 9;
		public static final int common_input_iv_btn_clear_height = 10;
		public static final int common_input_iv_btn_clear_width = 11;
		public static final int common_input_iv_left_background = 12;
		public static final int common_input_iv_left_height = 13;
		public static final int common_input_iv_left_width = 14;
		public static final int common_input_tv_left_color = 15;
		public static final int common_input_tv_left_marginleft = 16;
		public static final int common_input_tv_left_size = 17;
		public static final int common_input_tv_left_txt = 18;
        public static final int[] ptr = { R.attr.content_bkg, R.attr.empty_layout, R.attr.footer_layout };

        public static final int ptr_content_bkg = 0;
        public static final int ptr_empty_layout = 1;
        public static final int ptr_footer_layout = 2;
        public static final int[] viewpager_point = { R.attr.indicator_height, R.attr.indicator_margin_left, R.attr.indicator_margin_top,
                R.attr.indicator_normal_bkg, R.attr.indicator_selected_bkg, R.attr.indicator_width };

        public static final int viewpager_point_indicator_height = 0;
        public static final int viewpager_point_indicator_margin_left = 1;
        public static final int viewpager_point_indicator_margin_top = 2;
        public static final int viewpager_point_indicator_normal_bkg = 3;
        public static final int viewpager_point_indicator_selected_bkg = 4;
        public static final int viewpager_point_indicator_width = 5;
    }
    
}
