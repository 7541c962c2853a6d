/*
 * Holds a flat table of named int constants, grouped by name prefix (abc_, controls_, tools_, plus
 * status_bar_notification_info_overflow and app_name), with no methods and no behaviour of its
 * own. Most fields get their value in the declaration; the rest are blank finals assigned once in
 * the static block at the bottom. Within each prefix group the values are mostly consecutive, but
 * declaration order does not follow numeric order, so a new entry must be checked against the
 * whole file for a free value rather than simply taking the next number after its neighbour.
 */
package com.dravanix;

/**
 * Declared final so it cannot be subclassed; it has no explicit constructor, so the implicit
 * public one exists, but an instance carries no state and every field is reached statically.
 */
public final class ResourceIds {
    /**
     * A static final int with a literal initializer is a compile-time constant: javac copies the
     * literal into every class that reads it and allows it as a switch case label. Changing such a
     * value here therefore has no effect on callers until they are recompiled.
     */
    public static final int abc_action_bar_home_description = 2131230720;
    public static final int abc_action_bar_home_description_format = 2131230721;
    public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
    public static final int abc_action_bar_up_description = 2131230723;
    public static final int abc_action_menu_overflow_description = 2131230724;
    public static final int abc_action_mode_done = 2131230725;
    public static final int abc_activity_chooser_view_see_all = 2131230726;
    public static final int abc_activitychooserview_choose_application = 2131230727;
    /**
     * The run jumps from 2131230727 to 2131230731; 2131230730 is taken by abc_search_hint further
     * down, while 2131230728 and 2131230729 belong to no field in this class.
     */
    public static final int abc_searchview_description_clear = 2131230731;
    public static final int abc_searchview_description_query = 2131230732;
    public static final int abc_searchview_description_search = 2131230733;
    public static final int abc_searchview_description_submit = 2131230734;
    public static final int abc_searchview_description_voice = 2131230735;
    public static final int abc_shareactionprovider_share_with = 2131230736;
    public static final int abc_shareactionprovider_share_with_application = 2131230737;
    public static final int abc_toolbar_collapse_description = 2131230738;
    /**
     * Declared after 2131230738 but holds 2131230730, which shows that field order carries no
     * meaning; sorting or regrouping these lines changes nothing at runtime.
     */
    public static final int abc_search_hint = 2131230730;
    /**
     * Isolated value: nothing else in this class falls between 2131230739 and 2131230770, or
     * between this one and app_name's 2131230996.
     */
    public static final int status_bar_notification_info_overflow = 2131230771;
    public static final int app_name = 2131230996;
    /**
     * A blank final: with no initializer Java requires exactly one assignment before class
     * initialization finishes, which happens in the static block. Removing that assignment, or
     * adding a second one, is a compile error. Because it is not a compile-time constant, readers
     * load the current value at runtime, first reading triggers class initialization, and the
     * field cannot be used as a switch case label.
     */
    public static final int controls_annotation_dialog_author;
    public static final int controls_annotation_dialog_empty;
    /**
     * The controls_ group fills 2131231001 through 2131231046 with no holes, mixing inline values
     * such as this 2131231003 with static-block values such as author at 2131231001 and empty at
     * 2131231002.
     */
    public static final int controls_annotation_dialog_listview_imageview_icon_description = 2131231003;
    public static final int controls_annotation_dialog_loading = 2131231004;
    public static final int controls_annotation_dialog_page;
    public static final int controls_annotation_toolbar_btn_cancel = 2131231006;
    public static final int controls_annotation_toolbar_btn_description_close = 2131231007;
    public static final int controls_annotation_toolbar_btn_description_redo = 2131231008;
    public static final int controls_annotation_toolbar_btn_description_undo = 2131231009;
    public static final int controls_annotation_toolbar_btn_save = 2131231010;
    public static final int controls_annotation_toolbar_tool_description_arrow = 2131231011;
    public static final int controls_annotation_toolbar_tool_description_eraser = 2131231012;
    public static final int controls_annotation_toolbar_tool_description_freehand = 2131231013;
    public static final int controls_annotation_toolbar_tool_description_freetext = 2131231014;
    public static final int controls_annotation_toolbar_tool_description_line = 2131231015;
    public static final int controls_annotation_toolbar_tool_description_oval = 2131231016;
    public static final int controls_annotation_toolbar_tool_description_pan = 2131231017;
    public static final int controls_annotation_toolbar_tool_description_rectangle = 2131231018;
    public static final int controls_annotation_toolbar_tool_description_signature = 2131231019;
    public static final int controls_annotation_toolbar_tool_description_stickynote = 2131231020;
    public static final int controls_annotation_toolbar_tool_description_text_highlight = 2131231021;
    public static final int controls_annotation_toolbar_tool_description_text_squiggly = 2131231022;
    public static final int controls_annotation_toolbar_tool_description_text_strikeout = 2131231023;
    public static final int controls_annotation_toolbar_tool_description_text_underline = 2131231024;
    public static final int controls_bookmark_dialog_add = 2131231025;
    /**
     * These four bookmark entries take 2131231026 to 2131231029 in the static block, between
     * controls_bookmark_dialog_add at 2131231025 and controls_bookmark_dialog_empty at 2131231030.
     */
    public static final int controls_bookmark_dialog_default_empty_title;
    public static final int controls_bookmark_dialog_default_title;
    public static final int controls_bookmark_dialog_delete_all_message;
    public static final int controls_bookmark_dialog_delete_all_title;
    public static final int controls_bookmark_dialog_empty = 2131231030;
    public static final int controls_misc_cancel;
    public static final int controls_misc_delete;
    public static final int controls_outline_dialog_empty = 2131231033;
    public static final int controls_outline_dialog_imageview_back_description = 2131231034;
    public static final int controls_outline_dialog_imageview_forward_description = 2131231035;
    public static final int controls_simplecolorpicker_dialog_title;
    public static final int controls_thumbnail_slider_thumbview_thumb_description = 2131231037;
    public static final int controls_thumbnails_view_confirm_delete_hint;
    public static final int controls_thumbnails_view_confirm_delete_msg;
    public static final int controls_thumbnails_view_description = 2131231040;
    public static final int controls_thumbnails_view_option_close = 2131231041;
    public static final int controls_thumbnails_view_option_delete = 2131231042;
    public static final int controls_thumbnails_view_option_done = 2131231043;
    public static final int controls_thumbnails_view_option_edit = 2131231044;
    public static final int controls_thumbnails_view_selected_count = 2131231045;
    public static final int controls_thumbnails_view_selected_hint;
    /**
     * The tools_annotation_property_ entries run from 2131231073 to 2131231094; no field holds
     * 2131231047 through 2131231072.
     */
    public static final int tools_annotation_property_description_Cancel = 2131231073;
    public static final int tools_annotation_property_description_Save = 2131231074;
    /**
     * The font, opacity and thickness entries come in sets of four numbered 1 to 4, each set on
     * consecutive values assigned in the static block: fonts 2131231075 to 2131231078, opacity
     * 2131231079 to 2131231082, thickness 2131231090 to 2131231093.
     */
    public static final int tools_annotation_property_font1;
    public static final int tools_annotation_property_font2;
    public static final int tools_annotation_property_font3;
    public static final int tools_annotation_property_font4;
    public static final int tools_annotation_property_opacity1;
    public static final int tools_annotation_property_opacity2;
    public static final int tools_annotation_property_opacity3;
    public static final int tools_annotation_property_opacity4;
    public static final int tools_annotation_property_opacity_group_image_description = 2131231083;
    public static final int tools_annotation_property_restore_warning_message;
    public static final int tools_annotation_property_restore_warning_title;
    public static final int tools_annotation_property_tab_custom = 2131231086;
    public static final int tools_annotation_property_tab_fill = 2131231087;
    public static final int tools_annotation_property_tab_presets = 2131231088;
    public static final int tools_annotation_property_tab_stroke = 2131231089;
    public static final int tools_annotation_property_thickness1;
    public static final int tools_annotation_property_thickness2;
    public static final int tools_annotation_property_thickness3;
    public static final int tools_annotation_property_thickness4;
    public static final int tools_annotation_property_thickness_group_image_description = 2131231094;
    /**
     * The tools_dialog_ names are split across two numeric ranges: this pair and the floating_sig,
     * open_web_page and simple_color_picker entries sit in 2131231095 to 2131231115, while
     * colorpicker, formfilltext, textsearch and thicknesspicker sit in 2131230920 to 2131230929.
     */
    public static final int tools_dialog_author_name_message = 2131231095;
    public static final int tools_dialog_author_name_title = 2131231096;
    public static final int tools_dialog_colorpicker_title;
    public static final int tools_dialog_floating_sig_button_add = 2131231097;
    public static final int tools_dialog_floating_sig_button_cancel = 2131231098;
    public static final int tools_dialog_floating_sig_button_clear = 2131231099;
    public static final int tools_dialog_floating_sig_checkbox_default = 2131231100;
    public static final int tools_dialog_floating_sig_msg_delete_signature = 2131231101;
    public static final int tools_dialog_floating_sig_msg_overwrite_signature = 2131231102;
    public static final int tools_dialog_floating_sig_sign_here = 2131231103;
    public static final int tools_dialog_formfilltext_title;
    public static final int tools_dialog_open_web_page_message;
    public static final int tools_dialog_open_web_page_title;
    public static final int tools_dialog_simple_color_picker_btn_description_black = 2131231106;
    public static final int tools_dialog_simple_color_picker_btn_description_blue = 2131231107;
    public static final int tools_dialog_simple_color_picker_btn_description_gray = 2131231108;
    public static final int tools_dialog_simple_color_picker_btn_description_green = 2131231109;
    public static final int tools_dialog_simple_color_picker_btn_description_orange = 2131231110;
    public static final int tools_dialog_simple_color_picker_btn_description_red = 2131231111;
    public static final int tools_dialog_simple_color_picker_btn_description_teal = 2131231112;
    public static final int tools_dialog_simple_color_picker_btn_description_transparent = 2131231113;
    public static final int tools_dialog_simple_color_picker_btn_description_violet = 2131231114;
    public static final int tools_dialog_simple_color_picker_btn_description_yellow = 2131231115;
    /**
     * Together with the static-block values 2131230920, 2131230921, 2131230923, 2131230924,
     * 2131230926 and 2131230927, the textsearch entries help make 2131230920 to 2131230929
     * unbroken.
     */
    public static final int tools_dialog_textsearch_case_sensitive = 2131230922;
    public static final int tools_dialog_textsearch_invalid_string;
    public static final int tools_dialog_textsearch_nothing_found;
    public static final int tools_dialog_textsearch_regexp = 2131230925;
    public static final int tools_dialog_textsearch_search_canceled;
    public static final int tools_dialog_textsearch_title;
    public static final int tools_dialog_textsearch_wholeword = 2131230928;
    public static final int tools_dialog_thicknesspicker_title = 2131230929;
    /**
     * The digitalsignature entries continue straight on from tools_dialog_thicknesspicker_title,
     * covering 2131230930 to 2131230946 with no gaps.
     */
    public static final int tools_digitalsignature_adding_signature = 2131230930;
    public static final int tools_digitalsignature_choose_image = 2131230931;
    public static final int tools_digitalsignature_erase = 2131230932;
    public static final int tools_digitalsignature_error_appearance = 2131230933;
    public static final int tools_digitalsignature_error_invalid_image_path = 2131230934;
    public static final int tools_digitalsignature_field_already_signed = 2131230935;
    public static final int tools_digitalsignature_location = 2131230936;
    public static final int tools_digitalsignature_msg_failed_to_save = 2131230937;
    public static final int tools_digitalsignature_msg_file_locked = 2131230938;
    public static final int tools_digitalsignature_msg_saved = 2131230939;
    public static final int tools_digitalsignature_name = 2131230940;
    public static final int tools_digitalsignature_pick_image = 2131230941;
    public static final int tools_digitalsignature_reason = 2131230942;
    public static final int tools_digitalsignature_signature_info = 2131230943;
    public static final int tools_digitalsignature_text_1 = 2131230944;
    public static final int tools_digitalsignature_text_2 = 2131230945;
    public static final int tools_digitalsignature_use_appearance = 2131230946;
    /**
     * Holds 2131231116, the value between the last simple_color_picker entry at 2131231115 and
     * tools_misc_no at 2131231117.
     */
    public static final int tools_grid_color_btn_description = 2131231116;
    /**
     * The tools_misc_ names span two ranges: cancel, longpressforoptions, nofilename, ok,
     * openwith, pagerange and sendemail take 2131230947 to 2131230953, while no, open, save, skip,
     * thickness and yes take 2131231117 to 2131231122.
     */
    public static final int tools_misc_cancel;
    public static final int tools_misc_longpressforoptions;
    public static final int tools_misc_no = 2131231117;
    public static final int tools_misc_nofilename;
    public static final int tools_misc_ok;
    public static final int tools_misc_open;
    public static final int tools_misc_openwith;
    public static final int tools_misc_pagerange;
    public static final int tools_misc_sendemail;
    public static final int tools_misc_skip = 2131231120;
    public static final int tools_misc_save;
    public static final int tools_misc_thickness;
    public static final int tools_misc_yes;
    /**
     * The tools_qm_ names also span two ranges: 2131230954 to 2131230976 (appearance through
     * underline) and 2131231123 to 2131231132 (ellipse through use_saved_sig), each unbroken once
     * the static-block values are counted.
     */
    public static final int tools_qm_appearance;
    public static final int tools_qm_arrow;
    public static final int tools_qm_color = 2131230956;
    public static final int tools_qm_crossout = 2131230959;
    public static final int tools_qm_field_signed = 2131230961;
    public static final int tools_qm_free_text;
    public static final int tools_qm_freehand;
    public static final int tools_qm_highlight = 2131230964;
    public static final int tools_qm_copy;
    public static final int tools_qm_copy_to_clipboard;
    public static final int tools_qm_delete;
    public static final int tools_qm_ellipse;
    public static final int tools_qm_eraser;
    public static final int tools_qm_fill_color;
    public static final int tools_qm_line;
    public static final int tools_qm_new_signature;
    public static final int tools_qm_note;
    public static final int tools_qm_oval = 2131230967;
    /**
     * Holds 2131231127, in the upper tools_qm range, even though it is declared among entries from
     * the lower range.
     */
    public static final int tools_qm_opacity = 2131231127;
    public static final int tools_qm_rectangle;
    public static final int tools_qm_sign_and_save = 2131230969;
    public static final int tools_qm_squiggly = 2131230970;
    public static final int tools_qm_signature;
    public static final int tools_qm_sticky_note;
    public static final int tools_qm_strikeout = 2131231129;
    public static final int tools_qm_stroke_color;
    public static final int tools_qm_text;
    public static final int tools_qm_text_color = 2131230973;
    public static final int tools_qm_text_size = 2131230974;
    public static final int tools_qm_textmarkup_type = 2131231131;
    public static final int tools_qm_thickness;
    public static final int tools_qm_underline = 2131230976;
    public static final int tools_qm_use_saved_sig;
    /**
     * The four tools_richmedia_ entries take 2131230977 to 2131230980 in the static block,
     * directly after tools_qm_underline at 2131230976.
     */
    public static final int tools_richmedia_error_extracting_media;
    public static final int tools_richmedia_playback_end;
    public static final int tools_richmedia_please_wait_loading;
    public static final int tools_richmedia_unsupported_format;

    static {
        // Runs once during class initialization. Compile-time constant fields above never depend
        // on it, and since no assignment here reads another field, the order of these lines does
        // not matter.
        controls_annotation_dialog_author = 2131231001;
        controls_annotation_dialog_empty = 2131231002;
        controls_annotation_dialog_page = 2131231005;
        // Keeps the bookmark numbering unbroken: default_empty_title 2131231026, default_title
        // 2131231027, delete_all_message 2131231028, delete_all_title 2131231029.
        controls_bookmark_dialog_default_empty_title = 2131231026;
        controls_bookmark_dialog_default_title = 2131231027;
        controls_bookmark_dialog_delete_all_message = 2131231028;
        controls_bookmark_dialog_delete_all_title = 2131231029;
        controls_misc_cancel = 2131231031;
        controls_misc_delete = 2131231032;
        controls_simplecolorpicker_dialog_title = 2131231036;
        controls_thumbnails_view_confirm_delete_hint = 2131231038;
        controls_thumbnails_view_confirm_delete_msg = 2131231039;
        controls_thumbnails_view_selected_hint = 2131231046;
        // Fonts 1 to 4 take 2131231075 to 2131231078, right after
        // tools_annotation_property_description_Save at 2131231074.
        tools_annotation_property_font1 = 2131231075;
        tools_annotation_property_font2 = 2131231076;
        tools_annotation_property_font3 = 2131231077;
        tools_annotation_property_font4 = 2131231078;
        tools_annotation_property_opacity1 = 2131231079;
        tools_annotation_property_opacity2 = 2131231080;
        tools_annotation_property_opacity3 = 2131231081;
        tools_annotation_property_opacity4 = 2131231082;
        // This pair takes 2131231084 and 2131231085, between the opacity group image description
        // at 2131231083 and the custom tab at 2131231086.
        tools_annotation_property_restore_warning_message = 2131231084;
        tools_annotation_property_restore_warning_title = 2131231085;
        tools_annotation_property_thickness1 = 2131231090;
        tools_annotation_property_thickness2 = 2131231091;
        tools_annotation_property_thickness3 = 2131231092;
        tools_annotation_property_thickness4 = 2131231093;
        // Lowest value in the tools_ prefix; colorpicker and formfilltext at 2131230920 and
        // 2131230921 come just before the case-sensitive text search entry at 2131230922.
        tools_dialog_colorpicker_title = 2131230920;
        tools_dialog_formfilltext_title = 2131230921;
        tools_dialog_open_web_page_message = 2131231104;
        tools_dialog_open_web_page_title = 2131231105;
        tools_dialog_textsearch_invalid_string = 2131230923;
        tools_dialog_textsearch_nothing_found = 2131230924;
        tools_dialog_textsearch_search_canceled = 2131230926;
        tools_dialog_textsearch_title = 2131230927;
        // Picks up at 2131230947, one past tools_digitalsignature_use_appearance at 2131230946.
        tools_misc_cancel = 2131230947;
        tools_misc_longpressforoptions = 2131230948;
        tools_misc_nofilename = 2131230949;
        tools_misc_ok = 2131230950;
        // 2131231118 sits between tools_misc_no at 2131231117 and tools_misc_save at 2131231119,
        // so the upper tools_misc range stays consecutive.
        tools_misc_open = 2131231118;
        tools_misc_openwith = 2131230951;
        tools_misc_pagerange = 2131230952;
        tools_misc_save = 2131231119;
        tools_misc_sendemail = 2131230953;
        tools_misc_thickness = 2131231121;
        tools_misc_yes = 2131231122;
        // Appearance and arrow at 2131230954 and 2131230955 open the lower tools_qm range, one
        // past tools_misc_sendemail at 2131230953.
        tools_qm_appearance = 2131230954;
        tools_qm_arrow = 2131230955;
        tools_qm_copy = 2131230957;
        tools_qm_copy_to_clipboard = 2131230958;
        tools_qm_delete = 2131230960;
        // Ellipse, eraser and fill_color at 2131231123 to 2131231125 continue directly from
        // tools_misc_yes at 2131231122.
        tools_qm_ellipse = 2131231123;
        tools_qm_eraser = 2131231124;
        tools_qm_fill_color = 2131231125;
        tools_qm_free_text = 2131230962;
        tools_qm_freehand = 2131230963;
        tools_qm_line = 2131230965;
        tools_qm_new_signature = 2131231126;
        tools_qm_note = 2131230966;
        tools_qm_rectangle = 2131230968;
        // 2131231128 lies between tools_qm_opacity at 2131231127 and tools_qm_strikeout at
        // 2131231129, both set inline above.
        tools_qm_signature = 2131231128;
        tools_qm_sticky_note = 2131230971;
        tools_qm_stroke_color = 2131231130;
        tools_qm_text = 2131230972;
        tools_qm_thickness = 2131230975;
        // 2131231132 is the highest value in the class, one past tools_qm_textmarkup_type at
        // 2131231131.
        tools_qm_use_saved_sig = 2131231132;
        // The richmedia values 2131230977 to 2131230980 end the lower tools_ run that began at
        // 2131230920; the next value in use is app_name at 2131230996.
        tools_richmedia_error_extracting_media = 2131230977;
        tools_richmedia_playback_end = 2131230978;
        tools_richmedia_please_wait_loading = 2131230979;
        tools_richmedia_unsupported_format = 2131230980;
    }
}
