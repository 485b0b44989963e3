/*
 * Declares one flat table of named int constants in a single final class, with no methods and no
 * state beyond the constants themselves. Values begin at 2131361792 and each later declaration is
 * exactly one greater, ending at 2131362336, so all 545 constants are distinct and fill that range
 * with no gaps. Declarations are ordered by comparing the characters of their names by character
 * code, which puts the upper-case names first and sorts digit suffixes as text rather than as
 * numbers. Each field is static, final and set from a literal, so it is a compile-time constant:
 * callers may use it as a switch case label, and Java copies its value into the caller's compiled
 * code.
 */
package app.res;

/**
 * The class is final and cannot be subclassed, but it declares no constructor, so Java supplies
 * the default public one; no member needs an instance, and each constant is read through the class
 * name, as in ViewIds.title. Changing a value here does not reach callers that are already
 * compiled, because the literal was copied into them, so every class that reads a constant must be
 * rebuilt with this one. No two fields share a value, so a switch over any mix of these constants
 * never has duplicate case labels.
 */
public final class ViewIds {
    /**
     * The six upper-case names come first because capital letters have lower character codes than
     * lower-case letters. ALT holds the lowest value in the table, and SHIFT, the fifth name,
     * holds 2131361796, which is ALT plus four.
     */
    public static final int ALT = 2131361792;
    public static final int CTRL = 2131361793;
    public static final int FUNCTION = 2131361794;
    public static final int META = 2131361795;
    public static final int SHIFT = 2131361796;
    public static final int SYM = 2131361797;
    /**
     * The run continues from SYM without a gap, so this value is SYM plus one, 2131361798. It
     * sorts ahead of the accessibility_custom_action_ names because the letter a has a lower code
     * than c at the first position where the names differ.
     */
    public static final int accessibility_action_clickable_span = 2131361798;
    /**
     * The thirty-two numbered names in this run are sorted as text, not as numbers, so the value
     * does not step with the suffix: _0 is 2131361799, _1 is 2131361800, _10 is 2131361801, and _2
     * appears only at 2131361811, after _10 through _19. To get the value for index n, read the
     * named field; adding n to the value of _0 gives a different constant for every n above 1.
     */
    public static final int accessibility_custom_action_0 = 2131361799;
    public static final int accessibility_custom_action_1 = 2131361800;
    public static final int accessibility_custom_action_10 = 2131361801;
    public static final int accessibility_custom_action_11 = 2131361802;
    public static final int accessibility_custom_action_12 = 2131361803;
    public static final int accessibility_custom_action_13 = 2131361804;
    public static final int accessibility_custom_action_14 = 2131361805;
    public static final int accessibility_custom_action_15 = 2131361806;
    public static final int accessibility_custom_action_16 = 2131361807;
    public static final int accessibility_custom_action_17 = 2131361808;
    public static final int accessibility_custom_action_18 = 2131361809;
    public static final int accessibility_custom_action_19 = 2131361810;
    /**
     * This name follows _19 because the character 2 sorts after 1 at the first differing position.
     * Its value 2131361811 is twelve above _0, although its suffix is only two greater.
     */
    public static final int accessibility_custom_action_2 = 2131361811;
    public static final int accessibility_custom_action_20 = 2131361812;
    public static final int accessibility_custom_action_21 = 2131361813;
    public static final int accessibility_custom_action_22 = 2131361814;
    public static final int accessibility_custom_action_23 = 2131361815;
    public static final int accessibility_custom_action_24 = 2131361816;
    public static final int accessibility_custom_action_25 = 2131361817;
    public static final int accessibility_custom_action_26 = 2131361818;
    public static final int accessibility_custom_action_27 = 2131361819;
    public static final int accessibility_custom_action_28 = 2131361820;
    public static final int accessibility_custom_action_29 = 2131361821;
    /**
     * This name sorts after _29 for the same reason, so its value 2131361822 is twenty-three above
     * _0 while its suffix is three.
     */
    public static final int accessibility_custom_action_3 = 2131361822;
    public static final int accessibility_custom_action_30 = 2131361823;
    public static final int accessibility_custom_action_31 = 2131361824;
    public static final int accessibility_custom_action_4 = 2131361825;
    public static final int accessibility_custom_action_5 = 2131361826;
    public static final int accessibility_custom_action_6 = 2131361827;
    public static final int accessibility_custom_action_7 = 2131361828;
    public static final int accessibility_custom_action_8 = 2131361829;
    /**
     * Last of the numbered run: 2131361830 is thirty-one above _0, so the thirty-two names take up
     * exactly the consecutive values 2131361799 through 2131361830, even though their order inside
     * that block does not follow their suffixes.
     */
    public static final int accessibility_custom_action_9 = 2131361830;
    /**
     * This name sorts before action_bar because the digit 0 has code 48 and the underscore has
     * code 95. Its value 2131361831 follows directly after the last numbered accessibility name.
     */
    public static final int action0 = 2131361831;
    public static final int action_bar = 2131361832;
    public static final int action_bar_activity_content = 2131361833;
    public static final int action_bar_container = 2131361834;
    public static final int action_bar_root = 2131361835;
    public static final int action_bar_spinner = 2131361836;
    public static final int action_bar_subtitle = 2131361837;
    public static final int action_bar_title = 2131361838;
    public static final int action_container = 2131361839;
    public static final int action_context_bar = 2131361840;
    public static final int action_divider = 2131361841;
    public static final int action_image = 2131361842;
    public static final int action_menu_divider = 2131361843;
    public static final int action_menu_presenter = 2131361844;
    public static final int action_mode_bar = 2131361845;
    public static final int action_mode_bar_stub = 2131361846;
    public static final int action_mode_close_button = 2131361847;
    public static final int action_text = 2131361848;
    public static final int actions = 2131361849;
    public static final int activity_chooser_view_content = 2131361850;
    public static final int ad_controls_view = 2131361851;
    public static final int add = 2131361852;
    public static final int adjust_height = 2131361853;
    public static final int adjust_width = 2131361854;
    public static final int afl_preview = 2131361855;
    public static final int alertTitle = 2131361856;
    public static final int all = 2131361857;
    public static final int always = 2131361858;
    public static final int async = 2131361859;
    public static final int auto = 2131361860;
    public static final int automatic = 2131361861;
    public static final int background = 2131361862;
    public static final int banner_ad_view = 2131361863;
    public static final int banner_control_button = 2131361864;
    public static final int banner_control_view = 2131361865;
    public static final int barrier = 2131361866;
    public static final int beginning = 2131361867;
    public static final int blocking = 2131361868;
    public static final int bottom = 2131361869;
    public static final int box_count = 2131361870;
    public static final int browser_actions_header_text = 2131361871;
    public static final int browser_actions_menu_item_icon = 2131361872;
    public static final int browser_actions_menu_item_text = 2131361873;
    public static final int browser_actions_menu_items = 2131361874;
    public static final int browser_actions_menu_view = 2131361875;
    public static final int brush_view = 2131361876;
    public static final int btn_ad_free = 2131361877;
    public static final int btn_camera = 2131361878;
    public static final int btn_continue = 2131361879;
    public static final int btn_delete = 2131361880;
    public static final int btn_download = 2131361881;
    public static final int btn_edit = 2131361882;
    public static final int btn_effect = 2131361883;
    public static final int btn_use = 2131361884;
    public static final int btn_vip = 2131361885;
    public static final int button = 2131361886;
    /**
     * A name that starts with another whole name sorts directly after it, so this one is button
     * plus one: 2131361887 against 2131361886. The same holds for content and contentPanel at
     * 2131361919 and 2131361920.
     */
    public static final int buttonPanel = 2131361887;
    public static final int cancel_action = 2131361888;
    public static final int cancel_button = 2131361889;
    public static final int canvas_view = 2131361890;
    /**
     * A _sub name directly follows its base name when no other name falls between them in text
     * order, as here, where this value is canvas_view plus one: 2131361891 against 2131361890. The
     * same plus-one step holds for effect_view, filter_view, font_view, music_view and
     * sticker_effect_view with their _sub partners.
     */
    public static final int canvas_view_sub = 2131361891;
    public static final int center = 2131361892;
    public static final int center_horizontal = 2131361893;
    public static final int center_vertical = 2131361894;
    public static final int chains = 2131361895;
    public static final int checkbox = 2131361896;
    public static final int checked = 2131361897;
    public static final int chronometer = 2131361898;
    public static final int cl_container = 2131361899;
    public static final int cl_music_type_container = 2131361900;
    public static final int cl_root = 2131361901;
    public static final int clip_horizontal = 2131361902;
    public static final int clip_vertical = 2131361903;
    public static final int collapseActionView = 2131361904;
    public static final int color_picker = 2131361905;
    public static final int color_view = 2131361906;
    /**
     * The ten names that share the com_ prefix take up one unbroken block, from 2131361907 here
     * through 2131361916, because every name with that prefix sorts between confirmation_code's
     * neighbours and no other name shares it.
     */
    public static final int com_facebook_body_frame = 2131361907;
    public static final int com_facebook_button_xout = 2131361908;
    public static final int com_facebook_device_auth_instructions = 2131361909;
    public static final int com_facebook_fragment_container = 2131361910;
    public static final int com_facebook_login_fragment_progress_bar = 2131361911;
    public static final int com_facebook_smart_instructions_0 = 2131361912;
    public static final int com_facebook_smart_instructions_or = 2131361913;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361914;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131361915;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361916;
    public static final int confirmation_code = 2131361917;
    public static final int container = 2131361918;
    public static final int content = 2131361919;
    public static final int contentPanel = 2131361920;
    public static final int coordinator = 2131361921;
    public static final int csl_bottom = 2131361922;
    public static final int csl_bottom_tool_container = 2131361923;
    public static final int csl_video_container = 2131361924;
    public static final int custom = 2131361925;
    public static final int customPanel = 2131361926;
    public static final int cv_bg = 2131361927;
    public static final int cv_cover = 2131361928;
    public static final int cv_root = 2131361929;
    public static final int dark = 2131361930;
    public static final int decor_content_parent = 2131361931;
    public static final int default_activity_button = 2131361932;
    public static final int design_bottom_sheet = 2131361933;
    public static final int design_menu_item_action_area = 2131361934;
    public static final int design_menu_item_action_area_stub = 2131361935;
    public static final int design_menu_item_text = 2131361936;
    public static final int design_navigation_view = 2131361937;
    public static final int detailImageView = 2131361938;
    public static final int details_label = 2131361939;
    public static final int dialog_button = 2131361940;
    public static final int dialog_effect_player_view = 2131361941;
    public static final int dimensions = 2131361942;
    public static final int direct = 2131361943;
    public static final int disableHome = 2131361944;
    public static final int display_always = 2131361945;
    public static final int edit_query = 2131361946;
    /**
     * This value is 2131361947 and effect_container_sub is 2131361948. After them come effect_tab
     * and then effect_view, because c sorts before t and t before v.
     */
    public static final int effect_container = 2131361947;
    public static final int effect_container_sub = 2131361948;
    public static final int effect_tab = 2131361949;
    public static final int effect_view = 2131361950;
    public static final int effect_view_sub = 2131361951;
    public static final int end = 2131361952;
    public static final int end_padder = 2131361953;
    public static final int enterAlways = 2131361954;
    public static final int enterAlwaysCollapsed = 2131361955;
    public static final int et_input = 2131361956;
    public static final int exitUntilCollapsed = 2131361957;
    /**
     * The twenty-four names that start with exo_ form one unbroken block, from 2131361958 here to
     * 2131361981 at exo_vr. A range check between those two values therefore picks out exactly
     * this group.
     */
    public static final int exo_ad_overlay = 2131361958;
    public static final int exo_artwork = 2131361959;
    public static final int exo_buffering = 2131361960;
    public static final int exo_content_frame = 2131361961;
    public static final int exo_controller = 2131361962;
    public static final int exo_controller_placeholder = 2131361963;
    public static final int exo_duration = 2131361964;
    public static final int exo_error_message = 2131361965;
    public static final int exo_ffwd = 2131361966;
    public static final int exo_next = 2131361967;
    public static final int exo_overlay = 2131361968;
    public static final int exo_pause = 2131361969;
    public static final int exo_play = 2131361970;
    public static final int exo_position = 2131361971;
    public static final int exo_prev = 2131361972;
    public static final int exo_progress = 2131361973;
    public static final int exo_progress_placeholder = 2131361974;
    public static final int exo_repeat_toggle = 2131361975;
    public static final int exo_rew = 2131361976;
    public static final int exo_shuffle = 2131361977;
    public static final int exo_shutter = 2131361978;
    public static final int exo_subtitles = 2131361979;
    public static final int exo_track_selection_view = 2131361980;
    public static final int exo_vr = 2131361981;
    public static final int expand_activities_button = 2131361982;
    public static final int expanded_menu = 2131361983;
    public static final int fill = 2131361984;
    public static final int fill_horizontal = 2131361985;
    public static final int fill_vertical = 2131361986;
    public static final int filled = 2131361987;
    public static final int filter_view = 2131361988;
    public static final int filter_view_sub = 2131361989;
    public static final int fit = 2131361990;
    public static final int fixed = 2131361991;
    public static final int fixed_height = 2131361992;
    public static final int fixed_width = 2131361993;
    public static final int fl_aspect = 2131361994;
    public static final int font_view = 2131361995;
    public static final int font_view_sub = 2131361996;
    public static final int forever = 2131361997;
    public static final int ghost_view = 2131361998;
    public static final int glide_custom_view_target_tag = 2131361999;
    /**
     * The value reaching 2131362000 here means nothing of its own; it is just
     * glide_custom_view_target_tag plus one, like every other step in the table.
     */
    public static final int glsv_point = 2131362000;
    public static final int glsv_video = 2131362001;
    public static final int gone = 2131362002;
    public static final int group_color = 2131362003;
    public static final int group_divider = 2131362004;
    public static final int group_font = 2131362005;
    public static final int group_input = 2131362006;
    public static final int group_size = 2131362007;
    public static final int groups = 2131362008;
    public static final int home = 2131362009;
    public static final int homeAsUp = 2131362010;
    public static final int horizontal = 2131362011;
    public static final int ib_add = 2131362012;
    public static final int ib_close = 2131362013;
    /**
     * The five star names have single-digit suffixes, so here text order matches numeric order and
     * ib_starN equals ib_star1 plus N minus one. For example, ib_star4 is 2131362014 plus 3, which
     * is 2131362017.
     */
    public static final int ib_star1 = 2131362014;
    public static final int ib_star2 = 2131362015;
    public static final int ib_star3 = 2131362016;
    public static final int ib_star4 = 2131362017;
    public static final int ib_star5 = 2131362018;
    public static final int icon = 2131362019;
    public static final int icon_group = 2131362020;
    public static final int icon_only = 2131362021;
    public static final int ifRoom = 2131362022;
    public static final int image = 2131362023;
    public static final int imageView = 2131362024;
    public static final int info = 2131362025;
    public static final int inline = 2131362026;
    public static final int interstitial_control_button = 2131362027;
    public static final int interstitial_control_view = 2131362028;
    public static final int invisible = 2131362029;
    public static final int invite_button = 2131362030;
    public static final int italic = 2131362031;
    public static final int item_touch_helper_previous_elevation = 2131362032;
    public static final int iv_action = 2131362033;
    public static final int iv_add = 2131362034;
    public static final int iv_back = 2131362035;
    public static final int iv_brush_color = 2131362036;
    public static final int iv_brush_size = 2131362037;
    public static final int iv_camera = 2131362038;
    public static final int iv_canvas = 2131362039;
    public static final int iv_choose = 2131362040;
    public static final int iv_close = 2131362041;
    public static final int iv_close_vip = 2131362042;
    public static final int iv_color = 2131362043;
    public static final int iv_color_add = 2131362044;
    public static final int iv_color_sub = 2131362045;
    public static final int iv_confirm = 2131362046;
    public static final int iv_cover = 2131362047;
    public static final int iv_delete = 2131362048;
    public static final int iv_download = 2131362049;
    public static final int iv_dynamic_effect = 2131362050;
    public static final int iv_edit = 2131362051;
    public static final int iv_effect = 2131362052;
    public static final int iv_effect_up = 2131362053;
    public static final int iv_filter = 2131362054;
    public static final int iv_font = 2131362055;
    public static final int iv_gif = 2131362056;
    public static final int iv_hide = 2131362057;
    public static final int iv_icon = 2131362058;
    public static final int iv_key_frame = 2131362059;
    public static final int iv_keyboard = 2131362060;
    public static final int iv_lock = 2131362061;
    public static final int iv_logo = 2131362062;
    public static final int iv_music = 2131362063;
    public static final int iv_music_play = 2131362064;
    public static final int iv_play = 2131362065;
    public static final int iv_redo = 2131362066;
    public static final int iv_right = 2131362067;
    public static final int iv_size_add = 2131362068;
    public static final int iv_size_sub = 2131362069;
    public static final int iv_sketch = 2131362070;
    public static final int iv_sticker = 2131362071;
    public static final int iv_sub = 2131362072;
    public static final int iv_text = 2131362073;
    public static final int iv_thumbnail = 2131362074;
    public static final int iv_undo = 2131362075;
    public static final int iv_video = 2131362076;
    public static final int iv_video_control = 2131362077;
    public static final int iv_vip = 2131362078;
    public static final int label = 2131362079;
    public static final int labeled = 2131362080;
    public static final int large = 2131362081;
    public static final int largeLabel = 2131362082;
    public static final int left = 2131362083;
    public static final int light = 2131362084;
    public static final int line1 = 2131362085;
    public static final int line3 = 2131362086;
    public static final int listMode = 2131362087;
    public static final int listView = 2131362088;
    public static final int list_item = 2131362089;
    public static final int ll_bottom_duration_container = 2131362090;
    public static final int ll_container = 2131362091;
    public static final int ll_music_type = 2131362092;
    public static final int loading_view = 2131362093;
    public static final int logo_img = 2131362094;
    public static final int masked = 2131362095;
    public static final int max_native_banner_template = 2131362096;
    public static final int max_native_leader_template = 2131362097;
    public static final int max_native_mrec_template = 2131362098;
    public static final int media_actions = 2131362099;
    public static final int message = 2131362100;
    public static final int messenger_send_button = 2131362101;
    public static final int middle = 2131362102;
    public static final int mini = 2131362103;
    public static final int mrec_ad_view = 2131362104;
    public static final int mrec_control_button = 2131362105;
    public static final int mrec_control_view = 2131362106;
    public static final int mtrl_child_content_container = 2131362107;
    public static final int mtrl_internal_children_alpha_tag = 2131362108;
    public static final int multiply = 2131362109;
    /**
     * Here the _sub name comes before its base name, because s sorts before v. That makes
     * music_category_sub one less than music_category_view: 2131362110 against 2131362111. The
     * same order and minus-one step hold for music_detail_sub and music_edit_sub, so code must not
     * assume a _sub value is always its base plus one.
     */
    public static final int music_category_sub = 2131362110;
    public static final int music_category_view = 2131362111;
    public static final int music_detail_sub = 2131362112;
    public static final int music_detail_view = 2131362113;
    public static final int music_duration_view = 2131362114;
    public static final int music_edit_sub = 2131362115;
    public static final int music_edit_view = 2131362116;
    public static final int music_view = 2131362117;
    public static final int music_view_sub = 2131362118;
    public static final int native_ad_text_linear_layout = 2131362119;
    public static final int native_body_text_view = 2131362120;
    public static final int native_cta_button = 2131362121;
    public static final int native_icon_and_text_layout = 2131362122;
    public static final int native_icon_image_view = 2131362123;
    public static final int native_media_content_view = 2131362124;
    public static final int native_title_text_view = 2131362125;
    public static final int nav_bar = 2131362126;
    public static final int navigation_header_container = 2131362127;
    public static final int never = 2131362128;
    public static final int never_display = 2131362129;
    public static final int none = 2131362130;
    public static final int normal = 2131362131;
    public static final int not_now_text = 2131362132;
    public static final int not_now_text_invite = 2131362133;
    public static final int notification_background = 2131362134;
    public static final int notification_main_column = 2131362135;
    public static final int notification_main_column_container = 2131362136;
    public static final int nsv_container = 2131362137;
    public static final int nsv_thumbs_container = 2131362138;
    public static final int off = 2131362139;
    public static final int on = 2131362140;
    public static final int one = 2131362141;
    public static final int open_graph = 2131362142;
    public static final int outline = 2131362143;
    public static final int packed = 2131362144;
    public static final int page = 2131362145;
    public static final int parallax = 2131362146;
    public static final int parent = 2131362147;
    public static final int parentPanel = 2131362148;
    public static final int parent_matrix = 2131362149;
    public static final int percent = 2131362150;
    public static final int pin = 2131362151;
    public static final int player_view = 2131362152;
    public static final int popuplayout = 2131362153;
    public static final int progress_bar = 2131362154;
    public static final int progress_circular = 2131362155;
    public static final int progress_horizontal = 2131362156;
    public static final int progress_view = 2131362157;
    /**
     * The three numbered pv_item_ names have single-digit suffixes, so their values step with the
     * suffix: 2131362158, 2131362159 and 2131362160.
     */
    public static final int pv_item_1 = 2131362158;
    public static final int pv_item_2 = 2131362159;
    public static final int pv_item_3 = 2131362160;
    public static final int radio = 2131362161;
    public static final int range_seek_bar = 2131362162;
    public static final int rate_button = 2131362163;
    public static final int rate_text = 2131362164;
    public static final int rate_text_invite = 2131362165;
    public static final int rewarded_control_button = 2131362166;
    public static final int rewarded_control_view = 2131362167;
    public static final int rewarded_interstitial_control_button = 2131362168;
    public static final int rewarded_interstitial_control_view = 2131362169;
    public static final int right = 2131362170;
    public static final int right_icon = 2131362171;
    public static final int right_side = 2131362172;
    public static final int rl_thumbnail_container = 2131362173;
    public static final int rv_colors = 2131362174;
    public static final int rv_filter = 2131362175;
    public static final int rv_fonts = 2131362176;
    public static final int rv_key_frame = 2131362177;
    public static final int rv_music = 2131362178;
    public static final int rv_thumbs = 2131362179;
    public static final int rv_videos = 2131362180;
    public static final int rv_works = 2131362181;
    public static final int save_image_matrix = 2131362182;
    public static final int save_non_transition_alpha = 2131362183;
    public static final int save_scale_type = 2131362184;
    public static final int screen = 2131362185;
    public static final int scroll = 2131362186;
    public static final int scrollIndicatorDown = 2131362187;
    public static final int scrollIndicatorUp = 2131362188;
    /**
     * This name comes before scrollable because the capital V has code 86 and the lower-case a has
     * code 97. Mixed-case names are therefore not in dictionary order: scrollIndicatorDown,
     * scrollIndicatorUp and scrollView all sit ahead of scrollable.
     */
    public static final int scrollView = 2131362189;
    public static final int scrollable = 2131362190;
    public static final int search_badge = 2131362191;
    public static final int search_bar = 2131362192;
    public static final int search_button = 2131362193;
    public static final int search_close_btn = 2131362194;
    public static final int search_edit_frame = 2131362195;
    public static final int search_go_btn = 2131362196;
    public static final int search_mag_icon = 2131362197;
    public static final int search_plate = 2131362198;
    public static final int search_src_text = 2131362199;
    public static final int search_voice_btn = 2131362200;
    public static final int seek_bar = 2131362201;
    public static final int select_dialog_listview = 2131362202;
    public static final int selected = 2131362203;
    public static final int sfv_line = 2131362204;
    public static final int shortcut = 2131362205;
    public static final int showCustom = 2131362206;
    public static final int showHome = 2131362207;
    public static final int showTitle = 2131362208;
    public static final int size_picker = 2131362209;
    public static final int sketch_color_view = 2131362210;
    public static final int sketch_size_view = 2131362211;
    public static final int small = 2131362212;
    public static final int smallLabel = 2131362213;
    public static final int snackbar_action = 2131362214;
    public static final int snackbar_text = 2131362215;
    public static final int snap = 2131362216;
    public static final int snapMargins = 2131362217;
    public static final int spacer = 2131362218;
    public static final int spherical_gl_surface_view = 2131362219;
    public static final int split_action_bar = 2131362220;
    public static final int spread = 2131362221;
    public static final int spread_inside = 2131362222;
    public static final int src_atop = 2131362223;
    public static final int src_in = 2131362224;
    public static final int src_over = 2131362225;
    public static final int standard = 2131362226;
    public static final int start = 2131362227;
    public static final int started = 2131362228;
    public static final int status_bar_latest_event_content = 2131362229;
    /**
     * The ordering here is sticker_effect_view at 2131362230, then its _sub partner at 2131362231,
     * then sticker_view at 2131362232, because at the first differing position e sorts before v.
     */
    public static final int sticker_effect_view = 2131362230;
    public static final int sticker_effect_view_sub = 2131362231;
    public static final int sticker_view = 2131362232;
    public static final int stopped = 2131362233;
    public static final int stretch = 2131362234;
    public static final int submenuarrow = 2131362235;
    public static final int submit_area = 2131362236;
    public static final int surface_view = 2131362237;
    public static final int tabMode = 2131362238;
    public static final int tag_accessibility_actions = 2131362239;
    public static final int tag_accessibility_clickable_spans = 2131362240;
    public static final int tag_accessibility_heading = 2131362241;
    public static final int tag_accessibility_pane_title = 2131362242;
    public static final int tag_screen_reader_focusable = 2131362243;
    public static final int tag_transition_group = 2131362244;
    public static final int tag_unhandled_key_event_manager = 2131362245;
    public static final int tag_unhandled_key_listeners = 2131362246;
    public static final int text = 2131362247;
    public static final int text2 = 2131362248;
    public static final int textSpacerNoButtons = 2131362249;
    public static final int textSpacerNoTitle = 2131362250;
    public static final int textStart = 2131362251;
    /**
     * The position follows from character codes at the fifth character: capital S in textSpacer
     * and textStart is 83, the underscore here is 95, and the lower-case i in textinput_ is 105.
     * So this value, 2131362252, falls between textStart and textinput_counter.
     */
    public static final int text_input_password_toggle = 2131362252;
    public static final int textinput_counter = 2131362253;
    public static final int textinput_error = 2131362254;
    public static final int textinput_helper_text = 2131362255;
    public static final int texture_view = 2131362256;
    public static final int time = 2131362257;
    public static final int title = 2131362258;
    public static final int titleDividerNoCustom = 2131362259;
    public static final int title_template = 2131362260;
    public static final int top = 2131362261;
    public static final int topPanel = 2131362262;
    public static final int touch_outside = 2131362263;
    public static final int transition_current_scene = 2131362264;
    public static final int transition_layout_save = 2131362265;
    public static final int transition_position = 2131362266;
    public static final int transition_scene_layoutid_cache = 2131362267;
    public static final int transition_transform = 2131362268;
    /**
     * This name sorts before tv_1_1 because the digit 6 has code 54 and the underscore has code
     * 95. As a result, the four ratio-style names take the values 2131362269 through 2131362272 in
     * the order 16_9, 1_1, 4_5, 9_16, not by the size of their numbers.
     */
    public static final int tv_16_9 = 2131362269;
    public static final int tv_1_1 = 2131362270;
    public static final int tv_4_5 = 2131362271;
    public static final int tv_9_16 = 2131362272;
    public static final int tv_camera = 2131362273;
    public static final int tv_canvas = 2131362274;
    public static final int tv_center_title = 2131362275;
    public static final int tv_color = 2131362276;
    public static final int tv_delete = 2131362277;
    public static final int tv_description = 2131362278;
    public static final int tv_duration = 2131362279;
    public static final int tv_edit = 2131362280;
    public static final int tv_effect = 2131362281;
    public static final int tv_effect_name = 2131362282;
    public static final int tv_effects_music_type = 2131362283;
    public static final int tv_empty_tips = 2131362284;
    public static final int tv_featured_type = 2131362285;
    public static final int tv_filter = 2131362286;
    public static final int tv_font = 2131362287;
    public static final int tv_keyboard = 2131362288;
    public static final int tv_music = 2131362289;
    public static final int tv_music_effect_name = 2131362290;
    public static final int tv_name = 2131362291;
    public static final int tv_no_ads = 2131362292;
    public static final int tv_origin = 2131362293;
    public static final int tv_policy = 2131362294;
    public static final int tv_restore = 2131362295;
    public static final int tv_selected_duration = 2131362296;
    public static final int tv_size = 2131362297;
    public static final int tv_sketch = 2131362298;
    public static final int tv_sticker = 2131362299;
    public static final int tv_sub_title = 2131362300;
    public static final int tv_terms = 2131362301;
    public static final int tv_text = 2131362302;
    public static final int tv_title = 2131362303;
    public static final int tv_unlock = 2131362304;
    public static final int tv_unlock_all = 2131362305;
    public static final int tv_unselected_title = 2131362306;
    public static final int tv_update = 2131362307;
    public static final int tv_used = 2131362308;
    public static final int tv_video_time = 2131362309;
    public static final int tv_works = 2131362310;
    public static final int unchecked = 2131362311;
    public static final int uniform = 2131362312;
    public static final int unknown = 2131362313;
    public static final int unlabeled = 2131362314;
    public static final int up = 2131362315;
    public static final int useLogo = 2131362316;
    public static final int vertical = 2131362317;
    public static final int video_decoder_gl_surface_view = 2131362318;
    public static final int video_view = 2131362319;
    public static final int video_vip = 2131362320;
    public static final int view_bg = 2131362321;
    public static final int view_container = 2131362322;
    public static final int view_control_bg = 2131362323;
    public static final int view_head = 2131362324;
    public static final int view_line = 2131362325;
    public static final int view_music_effect = 2131362326;
    public static final int view_offset_helper = 2131362327;
    public static final int view_text_bg = 2131362328;
    public static final int visible = 2131362329;
    public static final int vp_effect = 2131362330;
    public static final int when_playing = 2131362331;
    public static final int wide = 2131362332;
    public static final int withText = 2131362333;
    public static final int wrap = 2131362334;
    public static final int wrap_content = 2131362335;
    /**
     * This is the highest value, 2131362336, which is ALT plus 544. A value is one of this table's
     * constants exactly when it lies in the closed range from ALT to zoom, since every value in
     * between is used once.
     */
    public static final int zoom = 2131362336;
}
