package com.zalrevio.superapplib;

public final class R {
    private R() {}

    public static final class anim {
        public static final int activity_alpha_action_in = 2130771980;
        public static final int superapp_aty_enter_anim = 2130772031;
        public static final int superapp_aty_exit_anim = 2130772032;
        public static final int superapp_aty_right_in_anim = 2130772033;
        public static final int superapp_aty_right_out_anim = 2130772034;
        public static final int translate_down = 2130772035;
        public static final int translate_down_current = 2130772036;
        public static final int translate_up = 2130772037;
        public static final int translate_up_current = 2130772038;
        public static final int web_menu_dialog_in_anim = 2130772047;
        public static final int web_menu_dialog_out_anim = 2130772048;

        private anim() {}
    }

    public static final class attr {
        public static final int clearMarginRight = 2130968864;
        public static final int clearVisibility = 2130968865;
        public static final int etBackground = 2130969035;
        public static final int etDrawableLeft = 2130969036;
        public static final int etDrawablePadding = 2130969037;
        public static final int etHeight = 2130969038;
        public static final int etHint = 2130969039;
        public static final int etImeOptions = 2130969040;
        public static final int etInputType = 2130969041;
        public static final int etMaxLength = 2130969042;
        public static final int etPaddingLeft = 2130969043;
        public static final int etPaddingRight = 2130969044;
        public static final int etSingleLine = 2130969045;
        public static final int etTextColor = 2130969046;
        public static final int etTextColorHint = 2130969047;
        public static final int etTextSize = 2130969048;
        public static final int etWidth = 2130969049;
        public static final int micMarginRight = 2130969367;
        public static final int micVisibility = 2130969368;
        public static final int progress_reached_bar_height = 2130969490;
        public static final int progress_reached_color = 2130969491;
        public static final int progress_text_color = 2130969492;
        public static final int progress_text_offset = 2130969493;
        public static final int progress_text_size = 2130969494;
        public static final int progress_text_visibility = 2130969495;
        public static final int progress_unreached_bar_height = 2130969496;
        public static final int progress_unreached_color = 2130969497;
        public static final int rightIconMode = 2130969951;
        public static final int round_radius = 2130969960;

        private attr() {}
    }

    public static final class color {
        public static final int White = 2131099648;
        public static final int btn_press = 2131099709;
        public static final int btn_white = 2131099710;
        public static final int default_divider = 2131099722;
        public static final int default_navigator_bg = 2131099723;
        public static final int default_navigator_text_color = 2131099724;
        public static final int gray_normal = 2131099817;
        public static final int main_text_color = 2131099846;
        public static final int main_text_right_color = 2131099847;
        public static final int message_list_item_click = 2131099883;
        public static final int transparent = 2131100021;
        public static final int yzs_default_divider = 2131100027;
        public static final int yzs_item_left_color = 2131100028;
        public static final int yzs_item_right_color = 2131100029;
        public static final int yzs_list_item_click_mine = 2131100030;
        public static final int yzs_nav_btn_color = 2131100031;
        public static final int yzs_nav_title_color = 2131100032;
        public static final int yzs_primary_color = 2131100033;

        private color() {}
    }

    public static final class dimen {
        public static final int default_divider = 2131165282;
        public static final int dp_6 = 2131165333;
        public static final int dp_7 = 2131165334;
        public static final int dp_8 = 2131165335;
        public static final int softhead_view_height = 2131165649;
        public static final int sticky_item_horizontalSpacing = 2131165650;
        public static final int sticky_item_verticalSpacing = 2131165651;
        public static final int text_small = 2131165668;
        public static final int text_verysmall = 2131165669;
        public static final int yzs_default_divider = 2131165679;
        public static final int yzs_text_smaller = 2131165680;
        public static final int yzs_text_verytiny = 2131165681;

        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_album_border = 2131230814;
        public static final int bg_btn_pressed = 2131230815;
        public static final int bg_dark = 2131230817;
        public static final int bg_dark_selector = 2131230818;
        public static final int bg_dark_translucent = 2131230819;
        public static final int bg_enterprise_shape = 2131230820;
        public static final int bg_grey_dark = 2131230822;
        public static final int bg_liner_bottom_top_gradient = 2131230823;
        public static final int bg_main_more_menu_bottom = 2131230824;
        public static final int bg_main_more_menu_bottom_click = 2131230825;
        public static final int bg_main_more_menu_top = 2131230826;
        public static final int bg_main_more_menu_top_click = 2131230827;
        public static final int bg_mark_oval = 2131230828;
        public static final int bg_mark_rectange = 2131230829;
        public static final int bg_modal = 2131230830;
        public static final int bg_modal_dian_blur = 2131230831;
        public static final int bg_modal_dian_focus = 2131230832;
        public static final int bg_person_info_img = 2131230833;
        public static final int bg_pop_left_btn = 2131230834;
        public static final int bg_pop_left_btn_click = 2131230835;
        public static final int bg_pop_right_btn = 2131230836;
        public static final int bg_pop_right_btn_click = 2131230837;
        public static final int bg_pop_single_btn = 2131230838;
        public static final int bg_pop_single_btn_click = 2131230839;
        public static final int bg_scan_result = 2131230840;
        public static final int bg_search_edit = 2131230841;
        public static final int bg_top_rectangle_image = 2131230843;
        public static final int btn_black_textcolor_selector = 2131230847;
        public static final int btn_camera_selector = 2131230848;
        public static final int btn_checkbox_selector = 2131230851;
        public static final int headview_left_click_bg = 2131230944;
        public static final int ic_back_arrow_white_normal = 2131230946;
        public static final int ic_camera_normal = 2131230947;
        public static final int ic_camera_pressed = 2131230948;
        public static final int ic_checkbox_normal = 2131230950;
        public static final int ic_checkbox_pressed = 2131230951;
        public static final int ic_choice_green = 2131230952;
        public static final int ic_launcher_foreground = 2131230958;
        public static final int ic_picture_preview_loadfailed = 2131230964;
        public static final int ic_spinner_white = 2131230968;
        public static final int ic_svg_back_x = 2131230969;
        public static final int ic_svg_btn_record = 2131230970;
        public static final int ic_svg_img_del = 2131230971;
        public static final int ic_svg_right_checked = 2131230972;
        public static final int ic_svg_right_uncheck = 2131230973;
        public static final int icon_actionbar_back = 2131230977;
        public static final int icon_album_video = 2131230978;
        public static final int icon_pre_choose_original_normal = 2131230986;
        public static final int icon_search_panel = 2131230987;
        public static final int img_placeholder_top_radius = 2131231051;
        public static final int list_addressbook_bg = 2131231066;
        public static final int loading_dialog_bg = 2131231099;
        public static final int no_pcik_img = 2131231137;
        public static final int photo_select_ok_bg_selector = 2131231150;
        public static final int shap_progressbar_bg = 2131231428;
        public static final int text_color_choose_ok = 2131231435;
        public static final int yzs_bg_default_divider = 2131231514;
        public static final int yzs_bg_feedback_result = 2131231515;
        public static final int yzs_bg_feedback_submit_btn = 2131231516;
        public static final int yzs_bg_horizontal_line = 2131231517;
        public static final int yzs_btn_reload_bg = 2131231518;
        public static final int yzs_icon_arrow = 2131231519;
        public static final int yzs_icon_back = 2131231520;
        public static final int yzs_icon_close = 2131231521;
        public static final int yzs_icon_feedback_back = 2131231522;
        public static final int yzs_icon_feedback_camera = 2131231523;
        public static final int yzs_icon_feedback_del_image = 2131231524;
        public static final int yzs_icon_feedback_log_file = 2131231525;
        public static final int yzs_icon_feedback_result = 2131231526;
        public static final int yzs_icon_font_switch_btn = 2131231527;
        public static final int yzs_icon_load_error = 2131231528;
        public static final int yzs_icon_menu = 2131231529;
        public static final int yzs_icon_page_error = 2131231530;
        public static final int yzs_icon_share_copy = 2131231531;
        public static final int yzs_icon_share_feedback = 2131231532;
        public static final int yzs_icon_share_font_size = 2131231533;
        public static final int yzs_icon_share_qq = 2131231534;
        public static final int yzs_icon_share_refresh = 2131231535;
        public static final int yzs_icon_share_sina = 2131231536;
        public static final int yzs_icon_share_wechat = 2131231537;
        public static final int yzs_icon_share_wechat_moments = 2131231538;
        public static final int yzs_list_mine_bg = 2131231539;
        public static final int yzs_menu_dialog_bg = 2131231540;

        private drawable() {}
    }

    public static final class id {
        public static final int about_version_code = 2131296272;
        public static final int account = 2131296307;
        public static final int auto_focus = 2131296358;
        public static final int btn_back = 2131296389;
        public static final int btn_back_app = 2131296390;
        public static final int btn_bottom = 2131296393;
        public static final int btn_close = 2131296398;
        public static final int btn_confirm = 2131296401;
        public static final int btn_left = 2131296412;
        public static final int btn_refresh = 2131296426;
        public static final int btn_right = 2131296428;
        public static final int btn_submit = 2131296432;
        public static final int button_copy = 2131296450;
        public static final int cb_photo_lpsi = 2131296470;
        public static final int child_holder = 2131296485;
        public static final int choose_count = 2131296491;
        public static final int choose_ok = 2131296492;
        public static final int choose_ok_layout = 2131296493;
        public static final int clearIcon = 2131296497;
        public static final int container = 2131296517;
        public static final int content = 2131296519;
        public static final int contentWrap = 2131296521;
        public static final int content_layout = 2131296522;
        public static final int contact_detail_mail = 2131296514;
        public static final int contact_detail_message = 2131296515;
        public static final int contact_detail_phone = 2131296516;
        public static final int decode = 2131296546;
        public static final int decode_failed = 2131296547;
        public static final int decode_succeeded = 2131296548;
        public static final int dgv_wobble_tag = 2131296560;
        public static final int divider = 2131296571;
        public static final int divider_blue = 2131296572;
        public static final int dotRoot = 2131296575;
        public static final int editText = 2131296594;
        public static final int edit_phone = 2131296595;
        public static final int edit_question = 2131296597;
        public static final int encode_failed = 2131296606;
        public static final int encode_succeeded = 2131296607;
        public static final int ent_code = 2131296612;
        public static final int error_desc = 2131296616;
        public static final int error_page = 2131296617;
        public static final int et_pw = 2131296621;
        public static final int et_search = 2131296622;
        public static final int et_search_ce = 2131296623;
        public static final int exomedia_controls_current_time = 2131296647;
        public static final int exomedia_controls_description = 2131296648;
        public static final int exomedia_controls_end_time = 2131296649;
        public static final int exomedia_controls_extra_container = 2131296650;
        public static final int exomedia_controls_interactive_container = 2131296652;
        public static final int exomedia_controls_next_btn = 2131296654;
        public static final int exomedia_controls_play_pause_btn = 2131296656;
        public static final int exomedia_controls_previous_btn = 2131296657;
        public static final int exomedia_controls_sub_title = 2131296659;
        public static final int exomedia_controls_text_container = 2131296660;
        public static final int exomedia_controls_title = 2131296661;
        public static final int exomedia_controls_video_loading = 2131296662;
        public static final int exomedia_controls_video_seek = 2131296664;
        public static final int fgelv_tag_changed_visibility = 2131296674;
        public static final int folder_choose = 2131296703;
        public static final int gridview = 2131296725;
        public static final int group_holder = 2131296727;
        public static final int gv_photos_ar = 2131296738;
        public static final int head_view = 2131296743;
        public static final int horizontalLine = 2131296751;
        public static final int im_right_two = 2131296758;
        public static final int image = 2131296759;
        public static final int imgMode = 2131296767;
        public static final int img_group = 2131296772;
        public static final int invisible = 2131296785;
        public static final int itemLabel = 2131296792;
        public static final int itemList = 2131296793;
        public static final int item_log = 2131296794;
        public static final int item_module = 2131296795;
        public static final int iv = 2131296797;
        public static final int iv_album_la = 2131296798;
        public static final int iv_btn_more = 2131296803;
        public static final int iv_content_vpp = 2131296809;
        public static final int iv_index_la = 2131296813;
        public static final int iv_photo_lpsi = 2131296819;
        public static final int iv_right_two = 2131296822;
        public static final int launch_product_query = 2131296843;
        public static final int layout = 2131296844;
        public static final int layout_album_ar = 2131296845;
        public static final int layout_left_la = 2131296849;
        public static final int layout_right_two = 2131296851;
        public static final int layout_top_app = 2131296853;
        public static final int layout_toolbar_ar = 2131296852;
        public static final int leftBtn = 2131296855;
        public static final int leftCircularImg = 2131296856;
        public static final int left_btn = 2131296858;
        public static final int levelBtn = 2131296861;
        public static final int load_progress = 2131296888;
        public static final int load_text = 2131296889;
        public static final int localPreOption = 2131296891;
        public static final int lv_ablum_ar = 2131296892;
        public static final int ly_left = 2131296893;
        public static final int ly_right = 2131296894;
        public static final int mdActiveViewPosition = 2131296923;
        public static final int mdContent = 2131296924;
        public static final int mdMenu = 2131296925;
        public static final int md__content = 2131296926;
        public static final int md__drawer = 2131296927;
        public static final int md__menu = 2131296928;
        public static final int md__translationX = 2131296929;
        public static final int md__translationY = 2131296930;
        public static final int menu_container = 2131296934;
        public static final int micIcon = 2131296936;
        public static final int msg_notice_detail_switch = 2131296960;
        public static final int msg_notice_freed_switch = 2131296961;
        public static final int msg_notice_receive_switch = 2131296962;
        public static final int one_btn_group = 2131297010;
        public static final int original = 2131297013;
        public static final int originalImg = 2131297014;
        public static final int originalLabel = 2131297015;
        public static final int pager = 2131297024;
        public static final int panelRoot = 2131297025;
        public static final int pb_loading_vpp = 2131297035;
        public static final int phone_number = 2131297038;
        public static final int pre_choose_count = 2131297055;
        public static final int pre_choose_ok = 2131297056;
        public static final int preview_item = 2131297058;
        public static final int progress = 2131297059;
        public static final int quit = 2131297094;
        public static final int ralativelayout_header = 2131297096;
        public static final int restart_preview = 2131297115;
        public static final int return_scan_result = 2131297118;
        public static final int rightBtn = 2131297121;
        public static final int right_btn = 2131297123;
        public static final int rl_title = 2131297130;
        public static final int rootView = 2131297132;
        public static final int search_book_contents_failed = 2131297161;
        public static final int search_book_contents_succeeded = 2131297162;
        public static final int share_container = 2131297185;
        public static final int single_btn = 2131297195;
        public static final int split = 2131297213;
        public static final int status_bar_view = 2131297230;
        public static final int string_content = 2131297234;
        public static final int summary = 2131297240;
        public static final int tag_key_holder = 2131297257;
        public static final int tipText01 = 2131297305;
        public static final int tipText02 = 2131297306;
        public static final int tipText03 = 2131297307;
        public static final int tipText04 = 2131297308;
        public static final int tipText05 = 2131297309;
        public static final int title = 2131297310;
        public static final int title_bar = 2131297312;
        public static final int tv = 2131297331;
        public static final int tv_album_ar = 2131297335;
        public static final int tv_btn_more = 2131297340;
        public static final int tv_camera_vc = 2131297341;
        public static final int tv_count_la = 2131297350;
        public static final int tv_left_three = 2131297361;
        public static final int tv_left_two = 2131297362;
        public static final int tv_log = 2131297364;
        public static final int tv_module = 2131297367;
        public static final int tv_name_la = 2131297368;
        public static final int tv_percent_app = 2131297371;
        public static final int tv_preview_ar = 2131297372;
        public static final int tv_title = 2131297382;
        public static final int two_btn_group = 2131297385;
        public static final int value = 2131297400;
        public static final int verticalLine01 = 2131297402;
        public static final int verticalLine02 = 2131297403;
        public static final int verticalLine03 = 2131297404;
        public static final int verticalLine04 = 2131297405;
        public static final int verticalLine05 = 2131297406;
        public static final int videoMode = 2131297409;
        public static final int videoTime = 2131297411;
        public static final int visible = 2131297434;
        public static final int vp_base_app = 2131297436;
        public static final int webview = 2131297444;

        private id() {}
    }

    public static final class layout {
        public static final int activity_photopreview = 2131492920;
        public static final int activity_photoselector = 2131492921;
        public static final int bg_modal_image = 2131492932;
        public static final int dialog_progress = 2131492957;
        public static final int layout_album = 2131492995;
        public static final int layout_head = 2131493000;
        public static final int layout_photoitem = 2131493007;
        public static final int layout_qrscan_result = 2131493017;
        public static final int view_camera = 2131493151;
        public static final int view_clear_edit = 2131493152;
        public static final int view_photopreview = 2131493153;
        public static final int view_plugin_action_sheet = 2131493154;
        public static final int view_plugin_action_sheet_list_item = 2131493155;
        public static final int view_plugin_alert = 2131493156;
        public static final int view_plugin_confirm = 2131493157;
        public static final int view_plugin_prompt = 2131493158;
        public static final int view_select_camera_mode = 2131493159;
        public static final int view_two_btn_xpopup = 2131493160;
        public static final int view_video_preview_controls = 2131493161;
        public static final int yzs_activity_feedback = 2131493164;
        public static final int yzs_activity_feedback_result = 2131493165;
        public static final int yzs_activity_webview = 2131493166;
        public static final int yzs_layout_web_menu_dialog = 2131493167;
        public static final int yzs_layout_web_menu_dialog_item = 2131493168;
        public static final int yzs_view_change_font_panel = 2131493169;
        public static final int yzs_view_modal = 2131493170;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623939;

        private mipmap() {}
    }

    public static final class string {
        public static final int action_back = 2131820587;
        public static final int app_name = 2131820650;
        public static final int audio_permission = 2131820652;
        public static final int camera_permission = 2131820675;
        public static final int cancel = 2131820705;
        public static final int copy_success = 2131820712;
        public static final int ok = 2131820907;
        public static final int p_camera = 2131820909;
        public static final int p_cancel = 2131820910;
        public static final int p_locate = 2131820911;
        public static final int p_media_ext_tip = 2131820912;
        public static final int p_permission_grant = 2131820913;
        public static final int p_record = 2131820914;
        public static final int p_to_setting = 2131820915;
        public static final int p_write_ext_tip = 2131820916;
        public static final int plugin_create_audio_fail = 2131820923;
        public static final int plugin_export_offline_data = 2131820924;
        public static final int plugin_export_offline_data_to_look = 2131820925;
        public static final int plugin_locate_fail = 2131820926;
        public static final int plugin_locate_no_permission = 2131820927;
        public static final int plugin_net_unused = 2131820928;
        public static final int plugin_no_record = 2131820929;
        public static final int plugin_not_find_wav = 2131820930;
        public static final int plugin_param_err = 2131820931;
        public static final int plugin_play_fail = 2131820951;
        public static final int plugin_please_install_qq = 2131820952;
        public static final int plugin_recording_no_retry = 2131820953;
        public static final int preview = 2131820954;
        public static final int preview_all_photo = 2131820955;
        public static final int preview_all_photo_and_video = 2131820956;
        public static final int preview_all_video = 2131820957;
        public static final int preview_camera_mode_img = 2131820958;
        public static final int preview_camera_mode_video = 2131820959;
        public static final int preview_finish = 2131820960;
        public static final int preview_image_preview = 2131820961;
        public static final int preview_image_select = 2131820962;
        public static final int preview_original = 2131820963;
        public static final int preview_page = 2131820964;
        public static final int preview_select_image = 2131820965;
        public static final int preview_too_much_tip = 2131820966;
        public static final int save_ablum_permission = 2131820973;
        public static final int scan_camera_failed = 2131820974;
        public static final int scan_copy_content = 2131820975;
        public static final int scan_result_tip = 2131820976;
        public static final int scan_result_title = 2131820977;
        public static final int search = 2131820978;
        public static final int super_appkit_add_image = 2131820987;
        public static final int super_appkit_adjust_font = 2131820988;
        public static final int super_appkit_cannot_find_camera_app = 2131820989;
        public static final int super_appkit_cannot_find_crop_photo_app = 2131820990;
        public static final int super_appkit_cannot_find_photo = 2131820991;
        public static final int super_appkit_cannot_system_browser = 2131820992;
        public static final int super_appkit_click_refresh = 2131820993;
        public static final int super_appkit_close = 2131820994;
        public static final int super_appkit_commit = 2131820995;
        public static final int super_appkit_commit_feedback = 2131820996;
        public static final int super_appkit_commit_success = 2131820997;
        public static final int super_appkit_copy_link = 2131820998;
        public static final int super_appkit_dealing_photo = 2131820999;
        public static final int super_appkit_describe_problem = 2131821000;
        public static final int super_appkit_file = 2131821001;
        public static final int super_appkit_help = 2131821002;
        public static final int super_appkit_identify_qr_code = 2131821003;
        public static final int super_appkit_input_phone = 2131821004;
        public static final int super_appkit_load_failed = 2131821005;
        public static final int super_appkit_loading = 2131821006;
        public static final int super_appkit_module = 2131821007;
        public static final int super_appkit_moments = 2131821008;
        public static final int super_appkit_open_failed_reason = 2131821009;
        public static final int super_appkit_open_permission = 2131821010;
        public static final int super_appkit_phone = 2131821011;
        public static final int super_appkit_photo_caption = 2131821012;
        public static final int super_appkit_photo_limit = 2131821013;
        public static final int super_appkit_provide_feedback = 2131821014;
        public static final int super_appkit_qq = 2131821015;
        public static final int super_appkit_reason = 2131821016;
        public static final int super_appkit_reasons = 2131821017;
        public static final int super_appkit_refresh = 2131821018;
        public static final int super_appkit_save_failed = 2131821019;
        public static final int super_appkit_save_photo = 2131821020;
        public static final int super_appkit_save_photo_failed = 2131821021;
        public static final int super_appkit_save_success = 2131821022;
        public static final int super_appkit_scan = 2131821023;
        public static final int super_appkit_scan_tip = 2131821024;
        public static final int super_appkit_sel_app_module = 2131821025;
        public static final int super_appkit_sel_module = 2131821026;
        public static final int super_appkit_sel_photo = 2131821027;
        public static final int super_appkit_share_failed = 2131821028;
        public static final int super_appkit_standard = 2131821029;
        public static final int super_appkit_submission_failed = 2131821030;
        public static final int super_appkit_submitting = 2131821031;
        public static final int super_appkit_suggestion = 2131821032;
        public static final int super_appkit_take_photo = 2131821033;
        public static final int super_appkit_test = 2131821034;
        public static final int super_appkit_thank_feedback = 2131821035;
        public static final int super_appkit_unknown_err = 2131821036;
        public static final int super_appkit_valid_number = 2131821037;
        public static final int super_appkit_view_big_photo = 2131821038;
        public static final int super_appkit_view_image = 2131821039;
        public static final int super_appkit_webpage_provide = 2131821040;
        public static final int super_appkit_wechat = 2131821041;
        public static final int super_appkit_weibo = 2131821042;
        public static final int super_appkit_yzs_app = 2131821043;
        public static final int superapp_extract_qr_code = 2131821044;
        public static final int superapp_qrcode_recognition_failure = 2131821045;
        public static final int superapp_save_failed = 2131821046;
        public static final int superapp_save_image = 2131821047;
        public static final int superapp_save_successfully = 2131821048;
        public static final int superapp_view_larger_image = 2131821049;

        private string() {}
    }

    public static final class style {
        public static final int ProgressBar_Mini = 2131886378;
        public static final int YZS_MenuDialog = 2131886920;
        public static final int YZS_MenuDialog_Anim = 2131886921;
        public static final int YZS_Theme = 2131886922;
        public static final int YzsDialogStyleModal = 2131886923;

        private style() {}
    }

    public static final class styleable {
        public static final int[] ClearEdit = { 2130968864,2130968865,2130969035,2130969036,2130969037,2130969038,2130969039,2130969040,2130969041,2130969042,2130969043,2130969044,2130969045,2130969046,2130969047,2130969048,2130969049,2130969367,2130969368,2130969951 };
        public static final int ClearEdit_clearMarginRight = 0;
        public static final int ClearEdit_clearVisibility = 1;
        public static final int ClearEdit_etBackground = 2;
        public static final int ClearEdit_etDrawableLeft = 3;
        public static final int ClearEdit_etDrawablePadding = 4;
        public static final int ClearEdit_etHeight = 5;
        public static final int ClearEdit_etHint = 6;
        public static final int ClearEdit_etImeOptions = 7;
        public static final int ClearEdit_etInputType = 8;
        public static final int ClearEdit_etMaxLength = 9;
        public static final int ClearEdit_etPaddingLeft = 10;
        public static final int ClearEdit_etPaddingRight = 11;
        public static final int ClearEdit_etSingleLine = 12;
        public static final int ClearEdit_etTextColor = 13;
        public static final int ClearEdit_etTextColorHint = 14;
        public static final int ClearEdit_etTextSize = 15;
        public static final int ClearEdit_etWidth = 16;
        public static final int ClearEdit_micMarginRight = 17;
        public static final int ClearEdit_micVisibility = 18;
        public static final int ClearEdit_rightIconMode = 19;
        public static final int[] HorizontalProgressBarWithNumber = { 2130969490,2130969491,2130969492,2130969493,2130969494,2130969495,2130969496,2130969497 };
        public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height = 0;
        public static final int HorizontalProgressBarWithNumber_progress_reached_color = 1;
        public static final int HorizontalProgressBarWithNumber_progress_text_color = 2;
        public static final int HorizontalProgressBarWithNumber_progress_text_offset = 3;
        public static final int HorizontalProgressBarWithNumber_progress_text_size = 4;
        public static final int HorizontalProgressBarWithNumber_progress_text_visibility = 5;
        public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height = 6;
        public static final int HorizontalProgressBarWithNumber_progress_unreached_color = 7;
        public static final int[] RoundProgressBarWidthNumber = { 2130969960 };
        public static final int RoundProgressBarWidthNumber_round_radius = 0;

        private styleable() {}
    }
}
