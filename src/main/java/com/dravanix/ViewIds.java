/*
 * A flat table of named int constants with no methods or instance state, meant to be read by other
 * classes as ViewIds.name. Some fields get their value where they are declared. The rest are blank
 * finals that stay unassigned until the static block at the end of the class runs. The split
 * matters to callers. Only the first kind are compile-time constants that javac copies into the
 * classes using them and that can serve as switch case labels. The second kind are read from this
 * class at run time, after it has been initialized.
 */
package com.dravanix;

/**
 * Every field is public static final int, so callers only read values here and nothing can change
 * them at run time. Editing a value means editing this source; for inline-initialized fields,
 * every dependent class must also be recompiled.
 */
public final class ViewIds {
    /**
     * A final int with a constant initializer is a constant variable. Other classes that reference
     * it get the literal 2131689759 compiled into their own bytecode, and reading it never
     * triggers initialization of this class.
     */
    public static final int action0 = 2131689759;
    public static final int action_bar = 2131689579;
    public static final int action_bar_activity_content = 2131689472;
    public static final int action_bar_container = 2131689578;
    public static final int action_bar_root = 2131689574;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_bar_subtitle = 2131689547;
    public static final int action_bar_title = 2131689546;
    public static final int action_context_bar = 2131689580;
    public static final int action_divider = 2131689763;
    public static final int action_menu_divider = 2131689474;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_mode_bar = 2131689576;
    public static final int action_mode_bar_stub = 2131689575;
    public static final int action_mode_close_button = 2131689548;
    public static final int activity_chooser_view_content = 2131689549;
    public static final int alertTitle = 2131689561;
    public static final int always = 2131689533;
    public static final int beginning = 2131689529;
    /**
     * From here on, a field declared without an initializer is a blank final. The compiler
     * requires exactly one assignment to it in the static block, so adding such a field without
     * that assignment, or assigning it twice, fails to compile.
     */
    public static final int btn_cancel;
    public static final int btn_custom;
    public static final int btn_dismiss;
    public static final int btn_opacity1;
    public static final int btn_opacity2;
    public static final int btn_opacity3;
    public static final int btn_opacity4;
    public static final int btn_presets;
    public static final int btn_thickness1;
    public static final int btn_thickness2;
    public static final int btn_thickness3;
    public static final int btn_thickness4;
    /**
     * Inline-initialized fields like this one can appear in a switch case label, for example case
     * ViewIds.buttonPanel. Writing case ViewIds.btn_cancel is rejected, because a blank final is
     * not a constant expression even though its value is fixed once the class is loaded.
     */
    public static final int buttonPanel = 2131689556;
    public static final int cancel_action = 2131689760;
    /**
     * The value is assigned in the static block as 2131689878. This sits in the same run as the
     * three color_* item fields there (2131689879 to 2131689881), though nothing in the class
     * requires such runs to stay contiguous.
     */
    public static final int cell_layout;
    public static final int checkbox = 2131689570;
    public static final int chronometer = 2131689766;
    public static final int collapseActionView = 2131689534;
    /**
     * Unlike most fields, this one is assigned a value below those of its color_* neighbours:
     * 2131689476 in the static block, between home (2131689478) and the other low values such as
     * action_bar_activity_content (2131689472). Alphabetical placement here says nothing about
     * numeric order.
     */
    public static final int colorPickerView;
    public static final int color_fill_grid;
    public static final int color_grid;
    public static final int color_image_view;
    public static final int color_remove;
    public static final int color_selected;
    public static final int color_stroke_grid;
    public static final int color_tab1;
    public static final int color_tab2;
    public static final int color_tab_host;
    public static final int contentPanel = 2131689562;
    /**
     * The control_annotation_* group is assigned 2131689658 to 2131689662 in the static block. The
     * bookmark and outline groups continue right after it, up to 2131689674.
     */
    public static final int control_annotation_listview;
    public static final int control_annotation_listview_item_imageview;
    public static final int control_annotation_listview_item_separator;
    public static final int control_annotation_listview_item_textview1;
    public static final int control_annotation_textview_empty;
    public static final int control_bookmark_add;
    public static final int control_bookmark_listview;
    public static final int control_bookmark_listview_item_edittext;
    public static final int control_bookmark_listview_item_textview;
    public static final int control_bookmark_textview_empty;
    public static final int control_outline_layout_navigation;
    /**
     * This is the one member of the control_outline group initialized inline. Its value 2131689669
     * falls between control_outline_layout_navigation (2131689668) and
     * control_outline_layout_navigation_title (2131689670), which are both assigned in the static
     * block. Switch labels can therefore use this field but not its siblings.
     */
    public static final int control_outline_layout_navigation_back = 2131689669;
    public static final int control_outline_layout_navigation_title;
    public static final int control_outline_listview;
    public static final int control_outline_listview_item_imageview;
    public static final int control_outline_listview_item_textview;
    public static final int control_outline_textview_empty;
    /**
     * The controls_annotation_toolbar_* block spans 2131689634 to 2131689657 across its btn_,
     * state_ and tool_ fields. Within it, numeric order does not follow the names; for example
     * btn_undo is 2131689657 while btn_redo is 2131689656.
     */
    public static final int controls_annotation_toolbar_btn_cancel;
    public static final int controls_annotation_toolbar_btn_close;
    public static final int controls_annotation_toolbar_btn_redo;
    public static final int controls_annotation_toolbar_btn_save;
    public static final int controls_annotation_toolbar_btn_undo;
    public static final int controls_annotation_toolbar_state_freehand;
    public static final int controls_annotation_toolbar_state_normal;
    public static final int controls_annotation_toolbar_tool_arrow;
    public static final int controls_annotation_toolbar_tool_eraser;
    public static final int controls_annotation_toolbar_tool_freehand;
    public static final int controls_annotation_toolbar_tool_freehand1;
    public static final int controls_annotation_toolbar_tool_freehand2;
    public static final int controls_annotation_toolbar_tool_freehand3;
    public static final int controls_annotation_toolbar_tool_freetext;
    public static final int controls_annotation_toolbar_tool_line;
    public static final int controls_annotation_toolbar_tool_oval;
    public static final int controls_annotation_toolbar_tool_pan;
    public static final int controls_annotation_toolbar_tool_rectangle;
    public static final int controls_annotation_toolbar_tool_signature;
    public static final int controls_annotation_toolbar_tool_stickynote;
    public static final int controls_annotation_toolbar_tool_text_highlight;
    public static final int controls_annotation_toolbar_tool_text_squiggly;
    public static final int controls_annotation_toolbar_tool_text_strikeout;
    public static final int controls_annotation_toolbar_tool_text_underline;
    /**
     * The eleven simple-color-picker button fields are assigned 2131689688 to 2131689698 in the
     * static block, in an order unrelated to the colour names. Red gets 2131689688 and gray
     * 2131689698. Any mapping from these fields to colours has to name each field rather than rely
     * on arithmetic over the values.
     */
    public static final int controls_simple_color_picker_dialog_btn_black;
    public static final int controls_simple_color_picker_dialog_btn_blue;
    public static final int controls_simple_color_picker_dialog_btn_brown;
    public static final int controls_simple_color_picker_dialog_btn_gray;
    public static final int controls_simple_color_picker_dialog_btn_green;
    public static final int controls_simple_color_picker_dialog_btn_nocolor;
    public static final int controls_simple_color_picker_dialog_btn_orange;
    public static final int controls_simple_color_picker_dialog_btn_red;
    public static final int controls_simple_color_picker_dialog_btn_teal;
    public static final int controls_simple_color_picker_dialog_btn_violet;
    public static final int controls_simple_color_picker_dialog_btn_yellow;
    /**
     * Inline value 2131689702, while the related seekbar field is a blank final assigned
     * 2131689703 in the static block. The two adjacent ids differ in whether callers inline them.
     */
    public static final int controls_thumbnail_slider_scrubberview = 2131689702;
    /**
     * The thumbnail slider thumbview fields take 2131689699 to 2131689701, just before the inline
     * scrubberview value above.
     */
    public static final int controls_thumbnail_slider_scrubberview_seekbar;
    public static final int controls_thumbnail_slider_thumbview;
    public static final int controls_thumbnail_slider_thumbview_pagenumber;
    public static final int controls_thumbnail_slider_thumbview_thumb;
    public static final int controls_thumbnails_view_button_close;
    public static final int controls_thumbnails_view_button_done;
    public static final int controls_thumbnails_view_button_edit;
    public static final int controls_thumbnails_view_delete_button;
    public static final int controls_thumbnails_view_main_toolbar;
    public static final int controls_thumbnails_view_secondary_toolbar;
    public static final int controls_thumbnails_view_text_selected;
    public static final int controls_thumbnails_view_thumb_layout;
    public static final int custom = 2131689568;
    public static final int customPanel = 2131689567;
    /**
     * The custom_color_* fields (2131689809 to 2131689814) mirror the color_* names (2131689820 to
     * 2131689825) but hold distinct values. Swapping one prefix for the other refers to a
     * different id.
     */
    public static final int custom_color_fill_grid;
    public static final int custom_color_grid;
    public static final int custom_color_stroke_grid;
    public static final int custom_color_tab1;
    public static final int custom_color_tab2;
    public static final int custom_color_tab_host;
    public static final int decor_content_parent = 2131689577;
    public static final int default_activity_button = 2131689552;
    public static final int disableHome = 2131689491;
    /**
     * Assigned 2131689477 in the static block, so it sits among the low values next to
     * colorPickerView (2131689476) and home (2131689478) rather than near the other edit-text or
     * search fields.
     */
    public static final int editTextSearch;
    public static final int edit_query = 2131689581;
    public static final int end = 2131689515;
    public static final int end_padder = 2131689771;
    public static final int expand_activities_button = 2131689550;
    public static final int expanded_menu = 2131689569;
    public static final int home = 2131689478;
    public static final int homeAsUp = 2131689492;
    public static final int icon = 2131689554;
    public static final int ifRoom = 2131689535;
    public static final int image = 2131689551;
    /**
     * Both preview fields are blank finals: image_view_preview is 2131689816 and
     * image_view_preview_preset is 2131689826. Despite the shared prefix, they are ten apart.
     */
    public static final int image_view_preview;
    public static final int image_view_preview_preset;
    public static final int info = 2131689770;
    public static final int item_checkbox;
    public static final int item_image;
    public static final int item_text;
    public static final int layout_custom;
    public static final int layout_custom_sliders;
    public static final int layout_group;
    /**
     * Initialized inline to 2131689840, directly after opacity_group_label (2131689839) and before
     * btn_cancel (2131689841), both of which are assigned in the static block.
     */
    public static final int layout_options_tab = 2131689840;
    public static final int layout_presets;
    /**
     * Inline value 2131689882, whereas progress_label, the next value 2131689883, is a blank
     * final. The similarly named progress_bar is 2131689785, far from both.
     */
    public static final int layout_progress_label = 2131689882;
    public static final int layout_thickness_group;
    public static final int line1 = 2131689764;
    public static final int line3 = 2131689768;
    public static final int listMode = 2131689488;
    public static final int list_item = 2131689553;
    public static final int media_actions = 2131689762;
    public static final int middle = 2131689530;
    public static final int multiply = 2131689504;
    public static final int never = 2131689536;
    public static final int none = 2131689493;
    public static final int normal = 2131689489;
    public static final int opacity_group;
    public static final int opacity_group_label;
    public static final int parentPanel = 2131689558;
    /**
     * Assigned 2131689679 in the static block. The tab_pdfviewctrl_* fields bracket it from
     * 2131689676 to 2131689678, with only tab_pdfviewctrl_content initialized inline.
     */
    public static final int pdfviewctrl;
    public static final int progress_bar;
    public static final int progress_circular = 2131689480;
    public static final int progress_horizontal = 2131689481;
    public static final int progress_label;
    public static final int radio = 2131689572;
    public static final int realtabcontent;
    public static final int rightPanelLinearLayout;
    public static final int screen = 2131689505;
    public static final int scrollView = 2131689564;
    public static final int search_badge = 2131689583;
    public static final int search_bar = 2131689582;
    public static final int search_button = 2131689584;
    public static final int search_close_btn = 2131689589;
    public static final int search_edit_frame = 2131689585;
    public static final int search_go_btn = 2131689591;
    public static final int search_mag_icon = 2131689586;
    public static final int search_plate = 2131689587;
    public static final int search_src_text = 2131689588;
    public static final int search_voice_btn = 2131689592;
    public static final int select_dialog_listview = 2131689593;
    public static final int shortcut = 2131689571;
    public static final int showCustom = 2131689494;
    public static final int showHome = 2131689495;
    public static final int showTitle = 2131689496;
    public static final int split_action_bar = 2131689483;
    public static final int src_atop = 2131689506;
    public static final int src_in = 2131689507;
    public static final int src_over = 2131689508;
    public static final int status_bar_latest_event_content = 2131689761;
    public static final int submit_area = 2131689590;
    public static final int tabMode = 2131689490;
    /**
     * The close button and text fields (2131689676, 2131689677) are blank finals, while
     * tab_pdfviewctrl_content (2131689678) on the next line is a constant variable.
     */
    public static final int tab_pdfviewctrl_close_button;
    public static final int tab_pdfviewctrl_content = 2131689678;
    public static final int tab_pdfviewctrl_text;
    public static final int text = 2131689769;
    public static final int text2 = 2131689767;
    public static final int textSpacerNoButtons = 2131689565;
    public static final int thickness_group;
    public static final int thickness_group_label;
    public static final int thumbnails_view;
    public static final int time = 2131689765;
    public static final int title = 2131689555;
    public static final int title_template = 2131689560;
    /**
     * The tools_dialog_* fields alternate between the two styles. The author name field
     * (2131689846) and the floating-signature controls view (2131689847) are inline, while the
     * floating-signature buttons, checkbox and signature view that follow numerically (2131689848
     * to 2131689852) are assigned in the static block.
     */
    public static final int tools_dialog_author_name_edittext = 2131689846;
    public static final int tools_dialog_floating_sig_button_add;
    public static final int tools_dialog_floating_sig_button_cancel;
    public static final int tools_dialog_floating_sig_button_clear;
    public static final int tools_dialog_floating_sig_checkbox_default;
    public static final int tools_dialog_floating_sig_controls_view = 2131689847;
    public static final int tools_dialog_floating_sig_signature_view;
    public static final int tools_dialog_formfillchoice_layout;
    public static final int tools_dialog_formfilltext_edit_text;
    /**
     * The three imagefilepicker fields are inline constants 2131689856 to 2131689858. The
     * numberpicker fields continuing the sequence at 2131689859 and 2131689860 are blank finals.
     */
    public static final int tools_dialog_imagefilepicker_listview = 2131689856;
    public static final int tools_dialog_imagefilepicker_row_filename = 2131689857;
    public static final int tools_dialog_imagefilepicker_row_filesize = 2131689858;
    public static final int tools_dialog_numberpicker_decimal;
    public static final int tools_dialog_numberpicker_integer;
    /**
     * From here through tools_dialog_signatureinfo_reason, every field is inline, covering
     * 2131689861 to 2131689874. Numeric order again differs from name order, for example btn_pick
     * 2131689863 before btn_erase 2131689864.
     */
    public static final int tools_dialog_signatureappearance_picker_headerinfo = 2131689861;
    public static final int tools_dialog_signatureappearancepicker_btn_container = 2131689862;
    public static final int tools_dialog_signatureappearancepicker_btn_erase = 2131689864;
    public static final int tools_dialog_signatureappearancepicker_btn_pick = 2131689863;
    public static final int tools_dialog_signatureappearancepicker_drawcontainer = 2131689866;
    public static final int tools_dialog_signatureappearancepicker_footerinfo = 2131689865;
    public static final int tools_dialog_signatureinfo_infotext = 2131689867;
    public static final int tools_dialog_signatureinfo_label_location = 2131689869;
    public static final int tools_dialog_signatureinfo_label_name = 2131689871;
    public static final int tools_dialog_signatureinfo_label_reason = 2131689870;
    public static final int tools_dialog_signatureinfo_labels = 2131689868;
    public static final int tools_dialog_signatureinfo_location = 2131689872;
    public static final int tools_dialog_signatureinfo_name = 2131689874;
    public static final int tools_dialog_signatureinfo_reason = 2131689873;
    /**
     * These three text-search option fields are blank finals assigned 2131689875 to 2131689877.
     * Whole-word (2131689876) sits between case-sensitive and regex.
     */
    public static final int tools_dialog_textsearch_case_sensitive;
    public static final int tools_dialog_textsearch_regex;
    public static final int tools_dialog_textsearch_wholeword;
    public static final int tools_formfillchoice_scrollview;
    public static final int topPanel = 2131689559;
    public static final int up = 2131689486;
    public static final int useLogo = 2131689497;
    /**
     * Both slider fields are assigned in the static block: view_opacity 2131689818 and
     * view_thickness 2131689817, one below it.
     */
    public static final int view_opacity;
    public static final int view_thickness;
    public static final int withText = 2131689537;
    public static final int wrap_content = 2131689509;

    static {
        // The JVM runs this block once, when the class is first initialized, for example on the
        // first read of any blank-final field. Until then those fields are not readable by
        // callers, and each assignment here is the only one the field ever receives.
        btn_cancel = 2131689841;
        btn_custom = 2131689844;
        btn_dismiss = 2131689845;
        btn_opacity1 = 2131689835;
        btn_opacity2 = 2131689836;
        btn_opacity3 = 2131689837;
        btn_opacity4 = 2131689838;
        btn_presets = 2131689843;
        // The four thickness buttons get consecutive values 2131689829 to 2131689832, and the four
        // opacity buttons above get 2131689835 to 2131689838. Adding a field inside either run
        // means shifting values that other code may already hold.
        btn_thickness1 = 2131689829;
        btn_thickness2 = 2131689830;
        btn_thickness3 = 2131689831;
        btn_thickness4 = 2131689832;
        cell_layout = 2131689878;
        // The lowest value in the block, 2131689476. Assignments here are independent of one
        // another, so their order in the block does not affect the resulting values.
        colorPickerView = 2131689476;
        color_fill_grid = 2131689824;
        color_grid = 2131689825;
        color_image_view = 2131689879;
        color_remove = 2131689881;
        color_selected = 2131689880;
        color_stroke_grid = 2131689822;
        color_tab1 = 2131689821;
        color_tab2 = 2131689823;
        color_tab_host = 2131689820;
        // Covers the annotation, bookmark and outline list fields in one span from 2131689658 to
        // 2131689674. This span is interrupted only by the inline
        // control_outline_layout_navigation_back at 2131689669.
        control_annotation_listview = 2131689658;
        control_annotation_listview_item_imageview = 2131689661;
        control_annotation_listview_item_separator = 2131689660;
        control_annotation_listview_item_textview1 = 2131689662;
        control_annotation_textview_empty = 2131689659;
        control_bookmark_add = 2131689665;
        control_bookmark_listview = 2131689663;
        control_bookmark_listview_item_edittext = 2131689667;
        control_bookmark_listview_item_textview = 2131689666;
        control_bookmark_textview_empty = 2131689664;
        control_outline_layout_navigation = 2131689668;
        control_outline_layout_navigation_title = 2131689670;
        control_outline_listview = 2131689671;
        control_outline_listview_item_imageview = 2131689674;
        control_outline_listview_item_textview = 2131689673;
        control_outline_textview_empty = 2131689672;
        // The toolbar assignments follow alphabetical field order, not numeric order. Scanning
        // down the block therefore does not show the values ascending.
        controls_annotation_toolbar_btn_cancel = 2131689651;
        controls_annotation_toolbar_btn_close = 2131689649;
        controls_annotation_toolbar_btn_redo = 2131689656;
        controls_annotation_toolbar_btn_save = 2131689652;
        controls_annotation_toolbar_btn_undo = 2131689657;
        controls_annotation_toolbar_state_freehand = 2131689650;
        controls_annotation_toolbar_state_normal = 2131689634;
        controls_annotation_toolbar_tool_arrow = 2131689644;
        controls_annotation_toolbar_tool_eraser = 2131689642;
        controls_annotation_toolbar_tool_freehand = 2131689641;
        controls_annotation_toolbar_tool_freehand1 = 2131689653;
        controls_annotation_toolbar_tool_freehand2 = 2131689654;
        controls_annotation_toolbar_tool_freehand3 = 2131689655;
        controls_annotation_toolbar_tool_freetext = 2131689643;
        controls_annotation_toolbar_tool_line = 2131689645;
        controls_annotation_toolbar_tool_oval = 2131689647;
        controls_annotation_toolbar_tool_pan = 2131689648;
        controls_annotation_toolbar_tool_rectangle = 2131689646;
        controls_annotation_toolbar_tool_signature = 2131689640;
        controls_annotation_toolbar_tool_stickynote = 2131689635;
        controls_annotation_toolbar_tool_text_highlight = 2131689636;
        controls_annotation_toolbar_tool_text_squiggly = 2131689639;
        controls_annotation_toolbar_tool_text_strikeout = 2131689637;
        controls_annotation_toolbar_tool_text_underline = 2131689638;
        // As with the declarations, these colour-button values are not ordered by colour name. The
        // list runs red 2131689688, orange 2131689689, yellow 2131689690, green 2131689691, blue
        // 2131689692, violet 2131689693.
        controls_simple_color_picker_dialog_btn_black = 2131689694;
        controls_simple_color_picker_dialog_btn_blue = 2131689692;
        controls_simple_color_picker_dialog_btn_brown = 2131689696;
        controls_simple_color_picker_dialog_btn_gray = 2131689698;
        controls_simple_color_picker_dialog_btn_green = 2131689691;
        controls_simple_color_picker_dialog_btn_nocolor = 2131689695;
        controls_simple_color_picker_dialog_btn_orange = 2131689689;
        controls_simple_color_picker_dialog_btn_red = 2131689688;
        controls_simple_color_picker_dialog_btn_teal = 2131689697;
        controls_simple_color_picker_dialog_btn_violet = 2131689693;
        controls_simple_color_picker_dialog_btn_yellow = 2131689690;
        // One above the inline controls_thumbnail_slider_scrubberview value of 2131689702. The
        // thumbview fields that follow take 2131689699 to 2131689701.
        controls_thumbnail_slider_scrubberview_seekbar = 2131689703;
        controls_thumbnail_slider_thumbview = 2131689699;
        controls_thumbnail_slider_thumbview_pagenumber = 2131689700;
        controls_thumbnail_slider_thumbview_thumb = 2131689701;
        controls_thumbnails_view_button_close = 2131689682;
        controls_thumbnails_view_button_done = 2131689686;
        controls_thumbnails_view_button_edit = 2131689681;
        controls_thumbnails_view_delete_button = 2131689684;
        controls_thumbnails_view_main_toolbar = 2131689680;
        controls_thumbnails_view_secondary_toolbar = 2131689683;
        controls_thumbnails_view_text_selected = 2131689685;
        controls_thumbnails_view_thumb_layout = 2131689704;
        // The custom colour tab and grid fields occupy 2131689809 to 2131689814. The non-custom
        // counterparts are assigned 2131689820 to 2131689825 a few lines above.
        custom_color_fill_grid = 2131689813;
        custom_color_grid = 2131689814;
        custom_color_stroke_grid = 2131689811;
        custom_color_tab1 = 2131689810;
        custom_color_tab2 = 2131689812;
        custom_color_tab_host = 2131689809;
        // Together with rightPanelLinearLayout (2131689482) and colorPickerView, this is one of
        // only three static-block values below 2131689600.
        editTextSearch = 2131689477;
        image_view_preview = 2131689816;
        image_view_preview_preset = 2131689826;
        item_checkbox = 2131689707;
        item_image = 2131689705;
        item_text = 2131689706;
        layout_custom = 2131689808;
        layout_custom_sliders = 2131689815;
        layout_group = 2131689842;
        layout_presets = 2131689819;
        layout_thickness_group = 2131689827;
        opacity_group = 2131689834;
        opacity_group_label = 2131689839;
        // Only pdfviewctrl among the tab/pdf group is read through this class at run time. The
        // inline tab_pdfviewctrl_content beside it is copied into callers at compile time.
        pdfviewctrl = 2131689679;
        progress_bar = 2131689785;
        progress_label = 2131689883;
        realtabcontent = 2131689675;
        rightPanelLinearLayout = 2131689482;
        tab_pdfviewctrl_close_button = 2131689676;
        tab_pdfviewctrl_text = 2131689677;
        thickness_group = 2131689828;
        thickness_group_label = 2131689833;
        thumbnails_view = 2131689687;
        // The floating-signature fields use 2131689848 to 2131689852, with cancel (2131689848)
        // numbered before add (2131689849) and clear (2131689850).
        tools_dialog_floating_sig_button_add = 2131689849;
        tools_dialog_floating_sig_button_cancel = 2131689848;
        tools_dialog_floating_sig_button_clear = 2131689850;
        tools_dialog_floating_sig_checkbox_default = 2131689851;
        tools_dialog_floating_sig_signature_view = 2131689852;
        tools_dialog_formfillchoice_layout = 2131689854;
        tools_dialog_formfilltext_edit_text = 2131689855;
        tools_dialog_numberpicker_decimal = 2131689860;
        tools_dialog_numberpicker_integer = 2131689859;
        // These three values directly follow the inline signatureinfo range that ends at
        // 2131689874, continuing the tools_dialog numbering into the static block.
        tools_dialog_textsearch_case_sensitive = 2131689875;
        tools_dialog_textsearch_regex = 2131689877;
        tools_dialog_textsearch_wholeword = 2131689876;
        tools_formfillchoice_scrollview = 2131689853;
        // The last assignment. Once the block completes, every blank-final field in the class
        // holds its value and class initialization is finished.
        view_opacity = 2131689818;
        view_thickness = 2131689817;
    }
}
