/*
 * Maps names of icons, borders, backgrounds and selector entries to fixed int identifiers. Every
 * value lies between 0x7f020000 and 0x7f020174, and no two fields share a value. There is no
 * behaviour here: other code reads the fields directly, and as compile-time constants their values
 * are copied into each reading class when that class is compiled. Many base names come in threes,
 * a plain name plus _i and _w variants. All values carry the upper bits 0x7f02, while the Dimens
 * fields carry 0x7f09, so an int from one class never equals an int from the other.
 */
package com.dravanix;

/**
 * This is a final class with only static fields, so it is used purely through its class name.
 * Nothing links the fields to one another at run time; any pairing of names is up to the reading
 * code.
 */
public final class Drawables {
	/**
	 * From here through white_square the fields are ordered by name, and their values also rise
	 * with each line, from 0x7f020052 here to 0x7f020172 at white_square. Within this block,
	 * sorting by name and sorting by value give the same order.
	 */
	public static final int annotation_arrow = /* 0x7f020052 */ 0x7f020052;
	/**
	 * annotation_arrow, annotation_arrow_i and annotation_arrow_w take the consecutive values
	 * 0x7f020052, 0x7f020053 and 0x7f020054. The same plain, _i and _w pattern repeats for many
	 * names below, but the step between variants is not always one. Code should name each variant
	 * rather than add an offset to the base value.
	 */
	public static final int annotation_arrow_i = /* 0x7f020053 */ 0x7f020053;
	public static final int annotation_arrow_w = /* 0x7f020054 */ 0x7f020054;
	public static final int annotation_caret = /* 0x7f020055 */ 0x7f020055;
	public static final int annotation_caret_i = /* 0x7f020056 */ 0x7f020056;
	public static final int annotation_caret_w = /* 0x7f020057 */ 0x7f020057;
	public static final int annotation_circle = /* 0x7f020058 */ 0x7f020058;
	public static final int annotation_circle_i = /* 0x7f020059 */ 0x7f020059;
	public static final int annotation_circle_w = /* 0x7f02005a */ 0x7f02005a;
	public static final int annotation_eraser = /* 0x7f02005b */ 0x7f02005b;
	/**
	 * annotation_eraser has only an _i variant in this class. Code that forms an _w name for every
	 * annotation tool finds no field for this one.
	 */
	public static final int annotation_eraser_i = /* 0x7f02005c */ 0x7f02005c;
	public static final int annotation_free_hand = /* 0x7f02005d */ 0x7f02005d;
	public static final int annotation_free_hand_i = /* 0x7f02005e */ 0x7f02005e;
	public static final int annotation_free_hand_w = /* 0x7f02005f */ 0x7f02005f;
	public static final int annotation_free_text = /* 0x7f020060 */ 0x7f020060;
	public static final int annotation_free_text_i = /* 0x7f020061 */ 0x7f020061;
	public static final int annotation_free_text_w = /* 0x7f020062 */ 0x7f020062;
	public static final int annotation_highlight = /* 0x7f020063 */ 0x7f020063;
	public static final int annotation_highlight_i = /* 0x7f020064 */ 0x7f020064;
	public static final int annotation_highlight_w = /* 0x7f020065 */ 0x7f020065;
	/**
	 * Values jump from 0x7f020065 at annotation_highlight_w to 0x7f020068 here, so the sequence of
	 * values is not contiguous.
	 */
	public static final int annotation_line = /* 0x7f020068 */ 0x7f020068;
	public static final int annotation_line_i = /* 0x7f020069 */ 0x7f020069;
	public static final int annotation_line_w = /* 0x7f02006a */ 0x7f02006a;
	public static final int annotation_polygon = /* 0x7f02006b */ 0x7f02006b;
	public static final int annotation_polygon_i = /* 0x7f02006c */ 0x7f02006c;
	public static final int annotation_polygon_w = /* 0x7f02006d */ 0x7f02006d;
	public static final int annotation_polyline = /* 0x7f02006e */ 0x7f02006e;
	public static final int annotation_polyline_i = /* 0x7f02006f */ 0x7f02006f;
	public static final int annotation_polyline_w = /* 0x7f020070 */ 0x7f020070;
	public static final int annotation_redaction = /* 0x7f020071 */ 0x7f020071;
	public static final int annotation_redaction_i = /* 0x7f020072 */ 0x7f020072;
	public static final int annotation_redaction_w = /* 0x7f020073 */ 0x7f020073;
	public static final int annotation_rubber_stamp = /* 0x7f020074 */ 0x7f020074;
	public static final int annotation_rubber_stamp_i = /* 0x7f020075 */ 0x7f020075;
	public static final int annotation_rubber_stamp_w = /* 0x7f020076 */ 0x7f020076;
	public static final int annotation_signature = /* 0x7f020077 */ 0x7f020077;
	public static final int annotation_signature_i = /* 0x7f020078 */ 0x7f020078;
	public static final int annotation_signature_w = /* 0x7f020079 */ 0x7f020079;
	public static final int annotation_square = /* 0x7f02007a */ 0x7f02007a;
	public static final int annotation_square_i = /* 0x7f02007b */ 0x7f02007b;
	public static final int annotation_square_w = /* 0x7f02007c */ 0x7f02007c;
	public static final int annotation_squiggly = /* 0x7f02007d */ 0x7f02007d;
	public static final int annotation_squiggly_i = /* 0x7f02007e */ 0x7f02007e;
	public static final int annotation_squiggly_w = /* 0x7f02007f */ 0x7f02007f;
	public static final int annotation_sticky_note = /* 0x7f020080 */ 0x7f020080;
	public static final int annotation_sticky_note_i = /* 0x7f020081 */ 0x7f020081;
	public static final int annotation_sticky_note_w = /* 0x7f020082 */ 0x7f020082;
	public static final int annotation_strikeout = /* 0x7f020083 */ 0x7f020083;
	public static final int annotation_strikeout_i = /* 0x7f020084 */ 0x7f020084;
	public static final int annotation_strikeout_w = /* 0x7f020085 */ 0x7f020085;
	public static final int annotation_underline = /* 0x7f020086 */ 0x7f020086;
	public static final int annotation_underline_i = /* 0x7f020087 */ 0x7f020087;
	public static final int annotation_underline_w = /* 0x7f020088 */ 0x7f020088;
	public static final int arrow_next = /* 0x7f02008d */ 0x7f02008d;
	public static final int arrow_next_i = /* 0x7f02008e */ 0x7f02008e;
	public static final int arrow_next_w = /* 0x7f02008f */ 0x7f02008f;
	public static final int arrow_prev = /* 0x7f020090 */ 0x7f020090;
	public static final int arrow_prev_i = /* 0x7f020091 */ 0x7f020091;
	public static final int arrow_prev_w = /* 0x7f020092 */ 0x7f020092;
	/**
	 * black_square and white_square, further down at 0x7f020172, have no _i or _w variants.
	 */
	public static final int black_square = /* 0x7f020094 */ 0x7f020094;
	public static final int bookmark = /* 0x7f020095 */ 0x7f020095;
	public static final int bookmark_i = /* 0x7f020096 */ 0x7f020096;
	public static final int bookmark_w = /* 0x7f020097 */ 0x7f020097;
	/**
	 * border, border_selected, border_tab and border_tab_selected are four independent constants,
	 * 0x7f020098 through 0x7f02009b. Choosing the selected form for a view's state is up to the
	 * code that reads them.
	 */
	public static final int border = /* 0x7f020098 */ 0x7f020098;
	public static final int border_selected = /* 0x7f020099 */ 0x7f020099;
	public static final int border_tab = /* 0x7f02009a */ 0x7f02009a;
	public static final int border_tab_selected = /* 0x7f02009b */ 0x7f02009b;
	/**
	 * Although the name mentions a selector, the field is an int identifier like the rest.
	 */
	public static final int button_text_color_selector = /* 0x7f02009d */ 0x7f02009d;
	public static final int checker_pattern = /* 0x7f02009e */ 0x7f02009e;
	public static final int color_grid_selector = /* 0x7f0200a0 */ 0x7f0200a0;
	/**
	 * The controls_ fields from here through controls_thumbnails_view_scrollbar_bg form an
	 * unbroken run from 0x7f0200cb to 0x7f0200e9, each one above the previous.
	 */
	public static final int controls_annotation_dialog_listview_separator_selected_state = /* 0x7f0200cb */ 0x7f0200cb;
	public static final int controls_annotation_dialog_listview_separator_selector = /* 0x7f0200cc */ 0x7f0200cc;
	public static final int controls_annotation_toolbar_btn_cancel_bg = /* 0x7f0200cd */ 0x7f0200cd;
	public static final int controls_annotation_toolbar_btn_redo_bg = /* 0x7f0200ce */ 0x7f0200ce;
	/**
	 * The _disabled and _src redo entries, 0x7f0200cf and 0x7f0200d0, are separate identifiers, as
	 * are the matching undo entries at 0x7f0200d4 and 0x7f0200d5. Showing the disabled form means
	 * reading the other field.
	 */
	public static final int controls_annotation_toolbar_btn_redo_disabled = /* 0x7f0200cf */ 0x7f0200cf;
	public static final int controls_annotation_toolbar_btn_redo_src = /* 0x7f0200d0 */ 0x7f0200d0;
	public static final int controls_annotation_toolbar_btn_save_bg = /* 0x7f0200d1 */ 0x7f0200d1;
	public static final int controls_annotation_toolbar_btn_save_color = /* 0x7f0200d2 */ 0x7f0200d2;
	public static final int controls_annotation_toolbar_btn_undo_bg = /* 0x7f0200d3 */ 0x7f0200d3;
	public static final int controls_annotation_toolbar_btn_undo_disabled = /* 0x7f0200d4 */ 0x7f0200d4;
	public static final int controls_annotation_toolbar_btn_undo_src = /* 0x7f0200d5 */ 0x7f0200d5;
	public static final int controls_annotation_toolbar_tool_bg = /* 0x7f0200d6 */ 0x7f0200d6;
	public static final int controls_annotation_toolbar_tool_bg_selected = /* 0x7f0200d7 */ 0x7f0200d7;
	public static final int controls_annotation_toolbar_tool_spinner_bg = /* 0x7f0200d8 */ 0x7f0200d8;
	public static final int controls_annotation_toolbar_tool_spinner_bg2 = /* 0x7f0200d9 */ 0x7f0200d9;
	public static final int controls_annotation_toolbar_tool_spinner_bg_default = /* 0x7f0200da */ 0x7f0200da;
	public static final int controls_annotation_toolbar_tool_spinner_bg_selected = /* 0x7f0200db */ 0x7f0200db;
	public static final int controls_fab_oval_ripple = /* 0x7f0200dc */ 0x7f0200dc;
	public static final int controls_fab_shape = /* 0x7f0200dd */ 0x7f0200dd;
	public static final int controls_simple_color_picker_btn_bg = /* 0x7f0200de */ 0x7f0200de;
	public static final int controls_simple_color_picker_btn_checker_bg = /* 0x7f0200df */ 0x7f0200df;
	public static final int controls_thumbnail_slider_scrubberview_bg = /* 0x7f0200e0 */ 0x7f0200e0;
	public static final int controls_thumbnail_slider_scrubberview_seekbar_progress = /* 0x7f0200e1 */ 0x7f0200e1;
	/**
	 * thumb_n, thumb_s and thumb_selector are three distinct identifiers, 0x7f0200e2, 0x7f0200e3
	 * and 0x7f0200e4.
	 */
	public static final int controls_thumbnail_slider_scrubberview_seekbar_thumb_n = /* 0x7f0200e2 */ 0x7f0200e2;
	public static final int controls_thumbnail_slider_scrubberview_seekbar_thumb_s = /* 0x7f0200e3 */ 0x7f0200e3;
	public static final int controls_thumbnail_slider_scrubberview_seekbar_thumb_selector = /* 0x7f0200e4 */ 0x7f0200e4;
	public static final int controls_thumbnail_slider_thumbview_bg = /* 0x7f0200e5 */ 0x7f0200e5;
	public static final int controls_thumbnail_slider_thumbview_thumb_bg = /* 0x7f0200e6 */ 0x7f0200e6;
	public static final int controls_thumbnails_view_button = /* 0x7f0200e7 */ 0x7f0200e7;
	public static final int controls_thumbnails_view_rounded_edges = /* 0x7f0200e8 */ 0x7f0200e8;
	public static final int controls_thumbnails_view_scrollbar_bg = /* 0x7f0200e9 */ 0x7f0200e9;
	public static final int dismiss = /* 0x7f0200ee */ 0x7f0200ee;
	public static final int dismiss_i = /* 0x7f0200ef */ 0x7f0200ef;
	public static final int dismiss_w = /* 0x7f0200f0 */ 0x7f0200f0;
	public static final int edit_redo = /* 0x7f0200f8 */ 0x7f0200f8;
	public static final int edit_redo_i = /* 0x7f0200f9 */ 0x7f0200f9;
	public static final int edit_redo_w = /* 0x7f0200fa */ 0x7f0200fa;
	public static final int edit_undo = /* 0x7f0200fb */ 0x7f0200fb;
	public static final int edit_undo_i = /* 0x7f0200fc */ 0x7f0200fc;
	public static final int edit_undo_w = /* 0x7f0200fd */ 0x7f0200fd;
	public static final int file_generic = /* 0x7f020101 */ 0x7f020101;
	public static final int file_generic_i = /* 0x7f020102 */ 0x7f020102;
	public static final int file_generic_w = /* 0x7f020103 */ 0x7f020103;
	/**
	 * The folder names follow full-name order, not grouping by base name. folder is 0x7f020104,
	 * folder_i 0x7f020105, the three folder_up fields 0x7f020106 to 0x7f020108, and folder_w
	 * 0x7f020109. Adding one to folder's value gives folder_i, but adding two gives folder_up, not
	 * folder_w.
	 */
	public static final int folder = /* 0x7f020104 */ 0x7f020104;
	public static final int folder_i = /* 0x7f020105 */ 0x7f020105;
	public static final int folder_up = /* 0x7f020106 */ 0x7f020106;
	public static final int folder_up_i = /* 0x7f020107 */ 0x7f020107;
	public static final int folder_up_w = /* 0x7f020108 */ 0x7f020108;
	public static final int folder_w = /* 0x7f020109 */ 0x7f020109;
	public static final int home = /* 0x7f02010a */ 0x7f02010a;
	/**
	 * home is 0x7f02010a and home_i is 0x7f02010c, and 0x7f02010b matches no field here. This is
	 * another case where base plus one does not reach the _i variant.
	 */
	public static final int home_i = /* 0x7f02010c */ 0x7f02010c;
	public static final int home_w = /* 0x7f02010d */ 0x7f02010d;
	/**
	 * The ic_ fields mark colour in the name (black, white or grey600), as separate names rather
	 * than _i or _w suffixes. Their values run from 0x7f020111 to 0x7f020130 with breaks in
	 * between.
	 */
	public static final int ic_add_black_24dp = /* 0x7f020111 */ 0x7f020111;
	public static final int ic_add_white_24dp = /* 0x7f020112 */ 0x7f020112;
	public static final int ic_arrow_back_grey600_24dp = /* 0x7f020113 */ 0x7f020113;
	public static final int ic_arrow_forward_grey600_24dp = /* 0x7f020114 */ 0x7f020114;
	public static final int ic_border_color_black_24dp = /* 0x7f020115 */ 0x7f020115;
	public static final int ic_clear_black_24dp = /* 0x7f020116 */ 0x7f020116;
	public static final int ic_close_grey600_18dp = /* 0x7f020118 */ 0x7f020118;
	public static final int ic_close_white_18dp = /* 0x7f020119 */ 0x7f020119;
	public static final int ic_done_black_24dp = /* 0x7f02011a */ 0x7f02011a;
	public static final int ic_format_color_fill_black_24dp = /* 0x7f02011b */ 0x7f02011b;
	public static final int ic_format_color_text_black_24dp = /* 0x7f02011c */ 0x7f02011c;
	public static final int ic_remove_black_24dp = /* 0x7f02012d */ 0x7f02012d;
	public static final int ic_restore_black_24dp = /* 0x7f02012e */ 0x7f02012e;
	public static final int ic_text_format_black_24dp = /* 0x7f020130 */ 0x7f020130;
	public static final int info = /* 0x7f020134 */ 0x7f020134;
	public static final int info_i = /* 0x7f020135 */ 0x7f020135;
	public static final int info_w = /* 0x7f020136 */ 0x7f020136;
	/**
	 * minus_sign at 0x7f02013b and ok_sign at 0x7f02013f are single entries with no _i or _w
	 * variants.
	 */
	public static final int minus_sign = /* 0x7f02013b */ 0x7f02013b;
	public static final int ok_sign = /* 0x7f02013f */ 0x7f02013f;
	public static final int open = /* 0x7f020140 */ 0x7f020140;
	public static final int open_i = /* 0x7f020141 */ 0x7f020141;
	public static final int open_w = /* 0x7f020142 */ 0x7f020142;
	public static final int pan = /* 0x7f020144 */ 0x7f020144;
	public static final int pan_i = /* 0x7f020145 */ 0x7f020145;
	public static final int pan_w = /* 0x7f020146 */ 0x7f020146;
	/**
	 * The eight radio_ fields take the consecutive values 0x7f02014c through 0x7f020153. The
	 * checked entries come first, then the unchecked ones, each in default, left, middle, right
	 * order. Within this set, each unchecked value is four above the checked value for the same
	 * position, for example 0x7f02014d and 0x7f020151 for left.
	 */
	public static final int radio_checked_default = /* 0x7f02014c */ 0x7f02014c;
	public static final int radio_checked_left = /* 0x7f02014d */ 0x7f02014d;
	public static final int radio_checked_middle = /* 0x7f02014e */ 0x7f02014e;
	public static final int radio_checked_right = /* 0x7f02014f */ 0x7f02014f;
	public static final int radio_unchecked_default = /* 0x7f020150 */ 0x7f020150;
	public static final int radio_unchecked_left = /* 0x7f020151 */ 0x7f020151;
	public static final int radio_unchecked_middle = /* 0x7f020152 */ 0x7f020152;
	public static final int radio_unchecked_right = /* 0x7f020153 */ 0x7f020153;
	/**
	 * Name order interleaves save_as between save and its own variants. save is 0x7f020157, the
	 * save_as trio 0x7f020158 to 0x7f02015a, then save_i 0x7f02015b and save_w 0x7f02015c. So
	 * save_i is save plus four, not plus one.
	 */
	public static final int save = /* 0x7f020157 */ 0x7f020157;
	public static final int save_as = /* 0x7f020158 */ 0x7f020158;
	public static final int save_as_i = /* 0x7f020159 */ 0x7f020159;
	public static final int save_as_w = /* 0x7f02015a */ 0x7f02015a;
	public static final int save_i = /* 0x7f02015b */ 0x7f02015b;
	public static final int save_w = /* 0x7f02015c */ 0x7f02015c;
	public static final int search = /* 0x7f02015d */ 0x7f02015d;
	public static final int search_i = /* 0x7f02015e */ 0x7f02015e;
	public static final int search_w = /* 0x7f02015f */ 0x7f02015f;
	public static final int settings = /* 0x7f020160 */ 0x7f020160;
	public static final int settings_i = /* 0x7f020161 */ 0x7f020161;
	public static final int settings_w = /* 0x7f020162 */ 0x7f020162;
	public static final int thumbnails = /* 0x7f020167 */ 0x7f020167;
	public static final int tools_annotation_property_no_fill = /* 0x7f020169 */ 0x7f020169;
	public static final int tools_annotation_property_opacity = /* 0x7f02016a */ 0x7f02016a;
	public static final int tools_annotation_property_thickness = /* 0x7f02016b */ 0x7f02016b;
	public static final int tools_dialog_floating_sig_signhere_bg = /* 0x7f02016c */ 0x7f02016c;
	/**
	 * transparent_checker_pattern and its _round form are distinct from checker_pattern at
	 * 0x7f02009e. The three are independent identifiers.
	 */
	public static final int transparent_checker_pattern = /* 0x7f02016d */ 0x7f02016d;
	public static final int transparent_checker_pattern_round = /* 0x7f02016e */ 0x7f02016e;
	/**
	 * At 0x7f020172 this is the highest value in the name-sorted block. Only
	 * notification_template_icon_bg at the end of the class is higher.
	 */
	public static final int white_square = /* 0x7f020172 */ 0x7f020172;
	//abc
	public static final int abc_ab_share_pack_mtrl_alpha = /* 0x7f020000 */ 0x7f020000;
	/**
	 * The abc_ fields from here to the end of the class, together with the one just above at
	 * 0x7f020000, are listed after the block above. Their values are all below annotation_arrow's
	 * 0x7f020052, so ordering the whole class by value would put them first.
	 */
	public static final int abc_btn_borderless_material = /* 0x7f020002 */ 0x7f020002;
	public static final int abc_btn_check_material = /* 0x7f020003 */ 0x7f020003;
	public static final int abc_btn_check_to_on_mtrl_000 = /* 0x7f020004 */ 0x7f020004;
	public static final int abc_btn_check_to_on_mtrl_015 = /* 0x7f020005 */ 0x7f020005;
	public static final int abc_btn_default_mtrl_shape = /* 0x7f020007 */ 0x7f020007;
	public static final int abc_btn_radio_material = /* 0x7f020008 */ 0x7f020008;
	public static final int abc_btn_radio_to_on_mtrl_000 = /* 0x7f020009 */ 0x7f020009;
	public static final int abc_btn_radio_to_on_mtrl_015 = /* 0x7f02000a */ 0x7f02000a;
	public static final int abc_btn_switch_to_on_mtrl_00001 = /* 0x7f02000b */ 0x7f02000b;
	public static final int abc_btn_switch_to_on_mtrl_00012 = /* 0x7f02000c */ 0x7f02000c;
	public static final int abc_cab_background_internal_bg = /* 0x7f02000d */ 0x7f02000d;
	public static final int abc_cab_background_top_material = /* 0x7f02000e */ 0x7f02000e;
	public static final int abc_cab_background_top_mtrl_alpha = /* 0x7f02000f */ 0x7f02000f;
	public static final int abc_edit_text_material = /* 0x7f020012 */ 0x7f020012;
	public static final int abc_ic_commit_search_api_mtrl_alpha = /* 0x7f020016 */ 0x7f020016;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = /* 0x7f020018 */ 0x7f020018;
	public static final int abc_ic_menu_cut_mtrl_alpha = /* 0x7f020019 */ 0x7f020019;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = /* 0x7f02001b */ 0x7f02001b;
	public static final int abc_ic_menu_selectall_mtrl_alpha = /* 0x7f02001c */ 0x7f02001c;
	public static final int abc_ic_menu_share_mtrl_alpha = /* 0x7f02001d */ 0x7f02001d;
	/**
	 * The holo entries come in dark and light pairs, with dark first and light one value higher.
	 * For example, abc_item_background_holo_dark is 0x7f020026 and abc_item_background_holo_light
	 * is 0x7f020027.
	 */
	public static final int abc_item_background_holo_dark = /* 0x7f020026 */ 0x7f020026;
	public static final int abc_item_background_holo_light = /* 0x7f020027 */ 0x7f020027;
	public static final int abc_list_divider_mtrl_alpha = /* 0x7f020028 */ 0x7f020028;
	public static final int abc_list_focused_holo = /* 0x7f020029 */ 0x7f020029;
	public static final int abc_list_longpressed_holo = /* 0x7f02002a */ 0x7f02002a;
	public static final int abc_list_pressed_holo_dark = /* 0x7f02002b */ 0x7f02002b;
	public static final int abc_list_pressed_holo_light = /* 0x7f02002c */ 0x7f02002c;
	public static final int abc_list_selector_background_transition_holo_dark = /* 0x7f02002d */ 0x7f02002d;
	public static final int abc_list_selector_background_transition_holo_light = /* 0x7f02002e */ 0x7f02002e;
	public static final int abc_list_selector_disabled_holo_dark = /* 0x7f02002f */ 0x7f02002f;
	public static final int abc_list_selector_disabled_holo_light = /* 0x7f020030 */ 0x7f020030;
	public static final int abc_list_selector_holo_dark = /* 0x7f020031 */ 0x7f020031;
	public static final int abc_list_selector_holo_light = /* 0x7f020032 */ 0x7f020032;
	public static final int abc_menu_hardkey_panel_mtrl_mult = /* 0x7f020033 */ 0x7f020033;
	public static final int abc_popup_background_mtrl_mult = /* 0x7f020034 */ 0x7f020034;
	/**
	 * Values jump here from 0x7f020034 at abc_popup_background_mtrl_mult to 0x7f020040, another
	 * break in the sequence.
	 */
	public static final int abc_spinner_mtrl_am_alpha = /* 0x7f020040 */ 0x7f020040;
	public static final int abc_spinner_textfield_background_material = /* 0x7f020041 */ 0x7f020041;
	public static final int abc_switch_thumb_material = /* 0x7f020042 */ 0x7f020042;
	public static final int abc_switch_track_mtrl_alpha = /* 0x7f020043 */ 0x7f020043;
	public static final int abc_tab_indicator_material = /* 0x7f020044 */ 0x7f020044;
	public static final int abc_tab_indicator_mtrl_alpha = /* 0x7f020045 */ 0x7f020045;
	/**
	 * The abc_textfield_ fields take the consecutive values 0x7f02004a through 0x7f02004e, after a
	 * jump from 0x7f020045 at abc_tab_indicator_mtrl_alpha.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = /* 0x7f02004a */ 0x7f02004a;
	public static final int abc_textfield_default_mtrl_alpha = /* 0x7f02004b */ 0x7f02004b;
	public static final int abc_textfield_search_activated_mtrl_alpha = /* 0x7f02004c */ 0x7f02004c;
	public static final int abc_textfield_search_default_mtrl_alpha = /* 0x7f02004d */ 0x7f02004d;
	public static final int abc_textfield_search_material = /* 0x7f02004e */ 0x7f02004e;
	/**
	 * This tab-aligned last field stands outside name order. At 0x7f020174 it holds the highest
	 * value in the class, two above white_square's 0x7f020172. A new field must take a value that
	 * no field here uses.
	 */
	public static final int notification_template_icon_bg				= /* 0x7f020174 */ 0x7f020174;
}
