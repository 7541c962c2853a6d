/*
 * Maps each name to a fixed int identifier. Every value lies between 0x7f090000 and 0x7f0900b9,
 * and no two fields share a value. There are no methods, no shared state and no call order: other
 * code reads the fields directly. Because each field is a compile-time constant, the Java compiler
 * copies its value into every class that reads it, so changing a value here only takes effect in
 * those classes once they are recompiled. The hex comment before each literal repeats that
 * literal; only the literal after it counts.
 */
package com.dravanix;

/**
 * Declaring the class final stops subclassing. Since no constructor is declared, the compiler
 * still supplies a public no-argument one, so instances can be made, but they hold no instance
 * state and every field is reached through the class name.
 */
public final class Dimens {
	/**
	 * From here down to tools_thickness_opacity_group_indicator_size the fields are ordered by
	 * name, not by value. This one is 0x7f090011 and the next is 0x7f090001, so a field's position
	 * in the file says nothing about the size of its value.
	 */
	public static final int abc_action_bar_content_inset_material = /* 0x7f090011 */ 0x7f090011;
	public static final int abc_action_bar_default_height_material = /* 0x7f090001 */ 0x7f090001;
	public static final int abc_action_bar_icon_vertical_padding_material = /* 0x7f090022 */ 0x7f090022;
	public static final int abc_action_bar_overflow_padding_end_material = /* 0x7f090023 */ 0x7f090023;
	public static final int abc_action_bar_overflow_padding_start_material = /* 0x7f090024 */ 0x7f090024;
	public static final int abc_action_bar_stacked_max_height = /* 0x7f090025 */ 0x7f090025;
	public static final int abc_action_bar_stacked_tab_max_width = /* 0x7f090026 */ 0x7f090026;
	public static final int abc_action_bar_subtitle_bottom_margin_material = /* 0x7f090027 */ 0x7f090027;
	public static final int abc_action_bar_subtitle_top_margin_material = /* 0x7f090028 */ 0x7f090028;
	public static final int abc_action_button_min_height_material = /* 0x7f090029 */ 0x7f090029;
	public static final int abc_action_button_min_width_material = /* 0x7f09002a */ 0x7f09002a;
	public static final int abc_action_button_min_width_overflow_material = /* 0x7f09002b */ 0x7f09002b;
	/**
	 * This is the lowest value in the class. Every other field is larger and shares its upper
	 * sixteen bits, 0x7f09.
	 */
	public static final int abc_alert_dialog_button_bar_height = /* 0x7f090000 */ 0x7f090000;
	public static final int abc_button_inset_horizontal_material = /* 0x7f09002c */ 0x7f09002c;
	public static final int abc_button_inset_vertical_material = /* 0x7f09002d */ 0x7f09002d;
	public static final int abc_button_padding_horizontal_material = /* 0x7f09002e */ 0x7f09002e;
	public static final int abc_button_padding_vertical_material = /* 0x7f09002f */ 0x7f09002f;
	public static final int abc_config_prefDialogWidth = /* 0x7f090005 */ 0x7f090005;
	public static final int abc_control_corner_material = /* 0x7f090031 */ 0x7f090031;
	public static final int abc_control_inset_material = /* 0x7f090032 */ 0x7f090032;
	public static final int abc_control_padding_material = /* 0x7f090033 */ 0x7f090033;
	public static final int abc_dialog_list_padding_vertical_material = /* 0x7f090034 */ 0x7f090034;
	public static final int abc_dialog_min_width_major = /* 0x7f09000a */ 0x7f09000a;
	public static final int abc_dialog_min_width_minor = /* 0x7f09000b */ 0x7f09000b;
	public static final int abc_dialog_padding_material = /* 0x7f090035 */ 0x7f090035;
	public static final int abc_dialog_padding_top_material = /* 0x7f090036 */ 0x7f090036;
	/**
	 * This field and disabled_alpha_material_dark further down are separate constants with
	 * different values, 0x7f090037 here and 0x7f090087 there. Code reading one cannot use the
	 * other in its place.
	 */
	public static final int abc_disabled_alpha_material_dark = /* 0x7f090037 */ 0x7f090037;
	public static final int abc_disabled_alpha_material_light = /* 0x7f090038 */ 0x7f090038;
	public static final int abc_dropdownitem_icon_width = /* 0x7f090039 */ 0x7f090039;
	public static final int abc_dropdownitem_text_padding_left = /* 0x7f09003a */ 0x7f09003a;
	public static final int abc_dropdownitem_text_padding_right = /* 0x7f09003b */ 0x7f09003b;
	public static final int abc_edit_text_inset_bottom_material = /* 0x7f09003c */ 0x7f09003c;
	public static final int abc_edit_text_inset_horizontal_material = /* 0x7f09003d */ 0x7f09003d;
	public static final int abc_edit_text_inset_top_material = /* 0x7f09003e */ 0x7f09003e;
	public static final int abc_floating_window_z = /* 0x7f09003f */ 0x7f09003f;
	public static final int abc_list_item_padding_horizontal_material = /* 0x7f090040 */ 0x7f090040;
	public static final int abc_panel_menu_list_width = /* 0x7f090041 */ 0x7f090041;
	public static final int abc_search_view_preferred_width = /* 0x7f090044 */ 0x7f090044;
	public static final int abc_switch_padding = /* 0x7f09001f */ 0x7f09001f;
	/**
	 * The abc_text_size_ names hold 0x7f090048 through 0x7f090057 in name order, with 0x7f090053
	 * used by no field. The two _toolbar names sit far lower, at 0x7f090003 and 0x7f090004, so a
	 * range test on 0x7f090048..0x7f090057 does not catch every abc_text_size_ field.
	 */
	public static final int abc_text_size_body_1_material = /* 0x7f090048 */ 0x7f090048;
	public static final int abc_text_size_body_2_material = /* 0x7f090049 */ 0x7f090049;
	public static final int abc_text_size_button_material = /* 0x7f09004a */ 0x7f09004a;
	public static final int abc_text_size_caption_material = /* 0x7f09004b */ 0x7f09004b;
	public static final int abc_text_size_display_1_material = /* 0x7f09004c */ 0x7f09004c;
	public static final int abc_text_size_display_2_material = /* 0x7f09004d */ 0x7f09004d;
	public static final int abc_text_size_display_3_material = /* 0x7f09004e */ 0x7f09004e;
	public static final int abc_text_size_display_4_material = /* 0x7f09004f */ 0x7f09004f;
	public static final int abc_text_size_headline_material = /* 0x7f090050 */ 0x7f090050;
	public static final int abc_text_size_large_material = /* 0x7f090051 */ 0x7f090051;
	public static final int abc_text_size_medium_material = /* 0x7f090052 */ 0x7f090052;
	public static final int abc_text_size_menu_material = /* 0x7f090054 */ 0x7f090054;
	public static final int abc_text_size_small_material = /* 0x7f090055 */ 0x7f090055;
	public static final int abc_text_size_subhead_material = /* 0x7f090056 */ 0x7f090056;
	public static final int abc_text_size_subtitle_material_toolbar = /* 0x7f090003 */ 0x7f090003;
	public static final int abc_text_size_title_material = /* 0x7f090057 */ 0x7f090057;
	public static final int abc_text_size_title_material_toolbar = /* 0x7f090004 */ 0x7f090004;
	public static final int action_button_min_icon_spacing = /* 0x7f090058 */ 0x7f090058;
	public static final int action_button_min_width = /* 0x7f09005a */ 0x7f09005a;
	/**
	 * The five controls_dialog_simple_color_picker_btn_ fields take the consecutive values
	 * 0x7f09005d through 0x7f090061, in name order.
	 */
	public static final int controls_dialog_simple_color_picker_btn_margin = /* 0x7f09005d */ 0x7f09005d;
	public static final int controls_dialog_simple_color_picker_btn_max_height = /* 0x7f09005e */ 0x7f09005e;
	public static final int controls_dialog_simple_color_picker_btn_max_width = /* 0x7f09005f */ 0x7f09005f;
	public static final int controls_dialog_simple_color_picker_btn_min_height = /* 0x7f090060 */ 0x7f090060;
	public static final int controls_dialog_simple_color_picker_btn_min_width = /* 0x7f090061 */ 0x7f090061;
	public static final int controls_outline_image_view_padding = /* 0x7f090062 */ 0x7f090062;
	public static final int controls_thumbnail_slider_scrubber_height = /* 0x7f090063 */ 0x7f090063;
	public static final int controls_thumbnail_slider_scrubber_width = /* 0x7f090064 */ 0x7f090064;
	/**
	 * The controls_thumbnails_view_ fields are spread over two value areas. This one and the three
	 * page_indicator fields use 0x7f09000c, 0x7f09000e, 0x7f09000f and 0x7f090010, while the
	 * scrollbar and toolbar fields use 0x7f090066 and 0x7f090067. Two more of the same prefix
	 * appear among the unsorted fields at the end.
	 */
	public static final int controls_thumbnails_view_button_text_size = /* 0x7f09000c */ 0x7f09000c;
	public static final int controls_thumbnails_view_page_indicator_bottom_padding = /* 0x7f09000e */ 0x7f09000e;
	public static final int controls_thumbnails_view_page_indicator_height_padding = /* 0x7f09000f */ 0x7f09000f;
	public static final int controls_thumbnails_view_page_indicator_width_padding = /* 0x7f090010 */ 0x7f090010;
	public static final int controls_thumbnails_view_scrollbar_width = /* 0x7f090066 */ 0x7f090066;
	public static final int controls_thumbnails_view_toolbar_height = /* 0x7f090067 */ 0x7f090067;
	/**
	 * This constant is 0x50 above its abc_ counterpart: 0x7f090087 minus 0x7f090037. Each name
	 * therefore resolves to its own identifier.
	 */
	public static final int disabled_alpha_material_dark = /* 0x7f090087 */ 0x7f090087;
	public static final int disabled_alpha_material_light = /* 0x7f090088 */ 0x7f090088;
	public static final int elevation_high = /* 0x7f090089 */ 0x7f090089;
	public static final int elevation_low = /* 0x7f09008a */ 0x7f09008a;
	public static final int fab_button_diameter = /* 0x7f09008b */ 0x7f09008b;
	public static final int fab_button_margin = /* 0x7f090020 */ 0x7f090020;
	public static final int icon_min_padding = /* 0x7f090090 */ 0x7f090090;
	public static final int notification_large_icon_height = /* 0x7f090095 */ 0x7f090095;
	public static final int notification_large_icon_width = /* 0x7f090096 */ 0x7f090096;
	public static final int notification_subtext_size = /* 0x7f090097 */ 0x7f090097;
	/**
	 * The padding_ values rise in name order, not in the order of their size words. large is
	 * 0x7f090098, medium 0x7f090099, small 0x7f09009a, xlarge 0x7f09009b, so comparing identifiers
	 * does not rank the paddings.
	 */
	public static final int padding_large = /* 0x7f090098 */ 0x7f090098;
	public static final int padding_medium = /* 0x7f090099 */ 0x7f090099;
	public static final int padding_small = /* 0x7f09009a */ 0x7f09009a;
	public static final int padding_xlarge = /* 0x7f09009b */ 0x7f09009b;
	public static final int padding_xsmall = /* 0x7f09009c */ 0x7f09009c;
	public static final int padding_xxlarge = /* 0x7f09009d */ 0x7f09009d;
	public static final int padding_xxsmall = /* 0x7f09009e */ 0x7f09009e;
	public static final int radio_button_conner_radius = /* 0x7f0900a2 */ 0x7f0900a2;
	public static final int tools_annotation_property_preview_presets_size = /* 0x7f0900a7 */ 0x7f0900a7;
	public static final int tools_annotation_property_preview_size = /* 0x7f0900a8 */ 0x7f0900a8;
	public static final int tools_annotation_property_slider_textview_size = /* 0x7f0900a9 */ 0x7f0900a9;
	public static final int tools_annotation_property_stroke_fill_color_width = /* 0x7f0900aa */ 0x7f0900aa;
	public static final int tools_dialog_author_name_margin = /* 0x7f0900ac */ 0x7f0900ac;
	/**
	 * The tools_dialog_floating_sig_ fields from here take the consecutive values 0x7f0900ad
	 * through 0x7f0900b4, one per line.
	 */
	public static final int tools_dialog_floating_sig_signature_view_margin_bottom = /* 0x7f0900ad */ 0x7f0900ad;
	public static final int tools_dialog_floating_sig_signature_view_margin_left = /* 0x7f0900ae */ 0x7f0900ae;
	public static final int tools_dialog_floating_sig_signature_view_margin_right = /* 0x7f0900af */ 0x7f0900af;
	public static final int tools_dialog_floating_sig_signature_view_margin_top = /* 0x7f0900b0 */ 0x7f0900b0;
	public static final int tools_dialog_floating_sig_signhere_margin_bottom = /* 0x7f0900b1 */ 0x7f0900b1;
	public static final int tools_dialog_floating_sig_signhere_margin_left = /* 0x7f0900b2 */ 0x7f0900b2;
	public static final int tools_dialog_floating_sig_signhere_margin_right = /* 0x7f0900b3 */ 0x7f0900b3;
	public static final int tools_dialog_floating_sig_signhere_shape_padding_top = /* 0x7f0900b4 */ 0x7f0900b4;
	public static final int tools_grid_color_picker_button_height = /* 0x7f0900b5 */ 0x7f0900b5;
	public static final int tools_grid_color_picker_selection_star_size = /* 0x7f0900b6 */ 0x7f0900b6;
	public static final int tools_thickness_opacity_group_button_width = /* 0x7f0900b8 */ 0x7f0900b8;
	public static final int tools_thickness_opacity_group_indicator_size = /* 0x7f0900b9 */ 0x7f0900b9;
	/**
	 * From here to the end of the class the fields are out of name order and aligned with tabs.
	 * Their values still fall inside 0x7f090000..0x7f0900b9 and repeat none above. For example,
	 * 0x7f090002 here lies between abc_action_bar_default_height_material at 0x7f090001 and
	 * abc_text_size_subtitle_material_toolbar at 0x7f090003.
	 */
	public static final int abc_action_bar_progress_bar_size			= /* 0x7f090002 */ 0x7f090002;
	public static final int default_text_size							= /* 0x7f09006a */ 0x7f09006a;
	public static final int action_button_min_padding					= /* 0x7f090059 */ 0x7f090059;
	public static final int controls_thumbnails_view_grid_spacing		= /* 0x7f090065 */ 0x7f090065;
	/**
	 * 0x7f09000d lies between controls_thumbnails_view_button_text_size at 0x7f09000c and
	 * controls_thumbnails_view_page_indicator_bottom_padding at 0x7f09000e.
	 */
	public static final int controls_thumbnails_view_image_width		= /* 0x7f09000d */ 0x7f09000d;
	public static final int tools_annotation_property_width				= /* 0x7f0900ab */ 0x7f0900ab;
	public static final int tools_annotation_property_large_width		= /* 0x7f0900a6 */ 0x7f0900a6;
	/**
	 * 0x7f0900b7 lies between tools_grid_color_picker_selection_star_size at 0x7f0900b6 and
	 * tools_thickness_opacity_group_button_width at 0x7f0900b8.
	 */
	public static final int tools_grid_custom_color_picker_button_height= /* 0x7f0900b7 */ 0x7f0900b7;
	/**
	 * This is the last field. Since every value here is distinct, all of them can serve together
	 * as case labels in one switch statement. A new field whose value repeats an existing one
	 * would make such a switch fail to compile, and it would make two names indistinguishable.
	 */
	public static final int screen_margin                               = /* 0x7f0900a3 */ 0x7f0900a3;
}
