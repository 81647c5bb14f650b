package com.pk.atouch;

public final class R {
    public static final class array {
        public static final int protocol_array = 0x7f050000;
        public static final int unity_icons = 0x7f050001;
    }
    public static final class attr {
        /**  The button bar button style 
          */
        public static final int metaButtonBarButtonStyle = 0x7f010001;
        /**  The button bar style 
          */
        public static final int metaButtonBarStyle = 0x7f010000;
        public static final int riv_border_color = 0x7f010004;
        public static final int riv_border_width = 0x7f010003;
        public static final int riv_corner_radius = 0x7f010002;
        public static final int riv_mutate_background = 0x7f010005;
        public static final int riv_oval = 0x7f010006;
        public static final int riv_tile_mode = 0x7f010007;
        public static final int riv_tile_mode_x = 0x7f010008;
        public static final int riv_tile_mode_y = 0x7f010009;
    }
    public static final class color {
        public static final int black = 0x7f080001;
        public static final int black_overlay = 0x7f080002;
        public static final int blue_back = 0x7f080003;
        public static final int blue_dark = 0x7f080004;
        public static final int blue_header = 0x7f080005;
        public static final int blue_text = 0x7f080006;
        public static final int button_red = 0x7f080007;
        public static final int dark_grey = 0x7f080008;
        public static final int drawer_background = 0x7f080009;
        public static final int drawer_divider = 0x7f08000a;
        public static final int drawer_item_title = 0x7f08000b;
        public static final int gray = 0x7f080000;
        public static final int gray2 = 0x7f08000c;
        public static final int light_gray = 0x7f08000d;
        public static final int light_gray2 = 0x7f08000e;
        public static final int list_edit_back = 0x7f08000f;
        public static final int list_item_edit_back = 0x7f080010;
        public static final int opacity_gray = 0x7f080011;
        public static final int red = 0x7f080012;
        public static final int red_light = 0x7f080013;
        public static final int text_shadow = 0x7f080014;
        public static final int white = 0x7f080015;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060004;
        public static final int activity_vertical_margin = 0x7f060005;
        public static final int check_height = 0x7f060006;
        public static final int check_width = 0x7f060007;
        public static final int device_icon_marginLeft = 0x7f060008;
        public static final int divider_height = 0x7f060009;
        public static final int icon_menu_height = 0x7f06000a;
        public static final int icon_menu_width = 0x7f06000b;
        public static final int icon_rmargin = 0x7f060000;
        public static final int icon_unity_rmargin = 0x7f06000c;
        public static final int input_horizontal_margin = 0x7f06000d;
        public static final int seekbar_marginRight = 0x7f06000e;
        public static final int seekbar_width = 0x7f060001;
        public static final int ssbtn_height = 0x7f06000f;
        public static final int ssbtn_width = 0x7f060010;
        public static final int unit_icon_height = 0x7f060002;
        public static final int unit_icon_height2 = 0x7f060011;
        public static final int unit_icon_width = 0x7f060003;
        public static final int unit_icon_width2 = 0x7f060012;
    }
    public static final class drawable {
        public static final int audio_off = 0x7f020000;
        public static final int audio_on = 0x7f020001;
        public static final int btn_crop_operator = 0x7f020002;
        public static final int btn_crop_pressed = 0x7f020003;
        public static final int camera_crop_height = 0x7f020004;
        public static final int camera_crop_width = 0x7f020005;
        public static final int color_wheel_730 = 0x7f020006;
        public static final int gate_frame_01 = 0x7f020007;
        public static final int gate_frame_02 = 0x7f020008;
        public static final int gate_frame_03 = 0x7f020009;
        public static final int gate_frame_04 = 0x7f02000a;
        public static final int gate_frame_05 = 0x7f02000b;
        public static final int gate_frame_06 = 0x7f02000c;
        public static final int gate_frame_07 = 0x7f02000d;
        public static final int gate_frame_08 = 0x7f02000e;
        public static final int gate_frame_09 = 0x7f02000f;
        public static final int gate_frame_10 = 0x7f020010;
        public static final int harrow = 0x7f020011;
        public static final int house_number_bg = 0x7f020012;
        public static final int ic_action_help = 0x7f020013;
        public static final int ic_action_import_export = 0x7f020014;
        public static final int ic_action_new = 0x7f020015;
        public static final int ic_action_photo = 0x7f020016;
        public static final int ic_action_search = 0x7f020017;
        public static final int ic_action_secure = 0x7f020018;
        public static final int ic_action_upload = 0x7f020019;
        public static final int ic_action_view_as_grid = 0x7f02001a;
        public static final int ic_check = 0x7f02001b;
        public static final int ic_external_siren = 0x7f02001c;
        public static final int ic_gas_leak = 0x7f02001d;
        public static final int ic_gas_valve = 0x7f02001e;
        public static final int ic_home = 0x7f02001f;
        public static final int ic_input = 0x7f020020;
        public static final int ic_internal_siren = 0x7f020021;
        public static final int ic_intrusion = 0x7f020022;
        public static final int ic_launcher = 0x7f020023;
        public static final int ic_list_edit = 0x7f020024;
        public static final int ic_listbutton_edit = 0x7f020025;
        public static final int ic_menu_config = 0x7f020026;
        public static final int ic_menu_device_list = 0x7f020027;
        public static final int ic_menu_edit = 0x7f020028;
        public static final int ic_menu_erasing = 0x7f020029;
        public static final int ic_menu_prog = 0x7f02002a;
        public static final int ic_not_known = 0x7f02002b;
        public static final int ic_rotate_left = 0x7f02002c;
        public static final int ic_rotate_right = 0x7f02002d;
        public static final int ic_setting = 0x7f02002e;
        public static final int ic_smoke_fire = 0x7f02002f;
        public static final int ic_sos = 0x7f020030;
        public static final int ic_ss_disarm = 0x7f020031;
        public static final int ic_ss_garage = 0x7f020032;
        public static final int ic_ss_garage_active = 0x7f020033;
        public static final int ic_ss_garage_disarmed = 0x7f020034;
        public static final int ic_ss_house_disarmed = 0x7f020035;
        public static final int ic_ss_night = 0x7f020036;
        public static final int ic_ss_night_active = 0x7f020037;
        public static final int ic_ss_total = 0x7f020038;
        public static final int ic_ss_total_active = 0x7f020039;
        public static final int ic_water_leak = 0x7f02003a;
        public static final int ic_water_valve = 0x7f02003b;
        public static final int icon_external_siren = 0x7f02003c;
        public static final int icon_gas_leak = 0x7f02003d;
        public static final int icon_gas_valve = 0x7f02003e;
        public static final int icon_gate = 0x7f02003f;
        public static final int icon_input = 0x7f020040;
        public static final int icon_internal_siren = 0x7f020041;
        public static final int icon_lampada = 0x7f020042;
        public static final int icon_lock_garage = 0x7f020043;
        public static final int icon_lock_house = 0x7f020044;
        public static final int icon_lock_night = 0x7f020045;
        public static final int icon_mshutter = 0x7f020046;
        public static final int icon_musica = 0x7f020047;
        public static final int icon_screen = 0x7f020048;
        public static final int icon_smoke_fire = 0x7f020049;
        public static final int icon_sos = 0x7f02004a;
        public static final int icon_ss_night_disarmed = 0x7f02004b;
        public static final int icon_termo = 0x7f02004c;
        public static final int icon_unlock = 0x7f02004d;
        public static final int icon_water_leak = 0x7f02004e;
        public static final int icon_water_valve = 0x7f02004f;
        public static final int icon_zone = 0x7f020050;
        public static final int indicator_autocrop = 0x7f020051;
        public static final int keypad_button_border_bottom = 0x7f020052;
        public static final int keypad_button_border_bottom_right = 0x7f020053;
        public static final int keypad_button_border_right = 0x7f020054;
        public static final int light_frame01 = 0x7f020055;
        public static final int light_frame02 = 0x7f020056;
        public static final int light_frame03 = 0x7f020057;
        public static final int light_frame04 = 0x7f020058;
        public static final int light_frame05 = 0x7f020059;
        public static final int light_frame06 = 0x7f02005a;
        public static final int light_frame07 = 0x7f02005b;
        public static final int light_frame08 = 0x7f02005c;
        public static final int light_frame09 = 0x7f02005d;
        public static final int light_frame10 = 0x7f02005e;
        public static final int light_frame_off = 0x7f02005f;
        public static final int main_background = 0x7f020060;
        public static final int screen_frame_01 = 0x7f020061;
        public static final int screen_frame_02 = 0x7f020062;
        public static final int screen_frame_03 = 0x7f020063;
        public static final int screen_frame_04 = 0x7f020064;
        public static final int screen_frame_05 = 0x7f020065;
        public static final int screen_frame_06 = 0x7f020066;
        public static final int screen_frame_07 = 0x7f020067;
        public static final int screen_frame_08 = 0x7f020068;
        public static final int screen_frame_09 = 0x7f020069;
        public static final int screen_frame_10 = 0x7f02006a;
        public static final int seekbar_background_fill = 0x7f02006b;
        public static final int seekbar_progress = 0x7f02006c;
        public static final int seekbar_progress_fill = 0x7f02006d;
        public static final int selector_crop_button = 0x7f02006e;
        public static final int shutter_frame_01 = 0x7f02006f;
        public static final int shutter_frame_02 = 0x7f020070;
        public static final int shutter_frame_03 = 0x7f020071;
        public static final int shutter_frame_04 = 0x7f020072;
        public static final int shutter_frame_05 = 0x7f020073;
        public static final int shutter_frame_06 = 0x7f020074;
        public static final int shutter_frame_07 = 0x7f020075;
        public static final int shutter_frame_08 = 0x7f020076;
        public static final int shutter_frame_09 = 0x7f020077;
        public static final int shutter_frame_10 = 0x7f020078;
        public static final int shutter_frame_off = 0x7f020079;
        public static final int splash_background = 0x7f02007a;
        public static final int thermostat_off = 0x7f02007b;
        public static final int thermostat_on = 0x7f02007c;
        public static final int varrow = 0x7f02007d;
    }
    public static final class id {
        public static final int EmptyMainLayout = 0x7f0a008d;
        public static final int RoomListLayout = 0x7f0a00b2;
        public static final int action_add_camara = 0x7f0a00c9;
        public static final int action_add_floor = 0x7f0a00cb;
        public static final int action_add_house = 0x7f0a00cc;
        public static final int action_add_room = 0x7f0a00ca;
        public static final int action_scenario = 0x7f0a00d0;
        public static final int action_settings = 0x7f0a00cd;
        public static final int action_toggle_list_scroll = 0x7f0a00d1;
        public static final int action_toggle_unity_list = 0x7f0a00ce;
        public static final int alarm_box = 0x7f0a00b3;
        public static final int alarm_box_button_wrapper = 0x7f0a00b4;
        public static final int bar_alarm_text = 0x7f0a0064;
        public static final int button_add_camara = 0x7f0a007c;
        public static final int button_add_devices = 0x7f0a001a;
        public static final int button_add_floor = 0x7f0a0007;
        public static final int button_add_house = 0x7f0a0011;
        public static final int button_add_image = 0x7f0a0018;
        public static final int button_add_room = 0x7f0a001b;
        public static final int button_askname = 0x7f0a0089;
        public static final int button_box = 0x7f0a0099;
        public static final int button_connect = 0x7f0a00b1;
        public static final int button_delete_camara = 0x7f0a0084;
        public static final int button_delete_floor = 0x7f0a0008;
        public static final int button_delete_house = 0x7f0a008c;
        public static final int button_delete_room = 0x7f0a0034;
        public static final int button_edit_camara = 0x7f0a0083;
        public static final int button_edit_element = 0x7f0a008a;
        public static final int button_edit_floor = 0x7f0a008b;
        public static final int button_edit_house = 0x7f0a0033;
        public static final int button_function = 0x7f0a00c6;
        public static final int button_more_event = 0x7f0a00ba;
        public static final int button_return = 0x7f0a0042;
        public static final int button_save_rgb = 0x7f0a0046;
        public static final int button_security_room = 0x7f0a00b9;
        public static final int button_show_room = 0x7f0a00bf;
        public static final int button_ss_events = 0x7f0a0057;
        public static final int button_subfix = 0x7f0a0078;
        public static final int button_wrapper = 0x7f0a0093;
        public static final int camara_label = 0x7f0a0080;
        public static final int camara_pager = 0x7f0a001c;
        public static final int camara_view = 0x7f0a007f;
        public static final int clamp = 0x7f0a0000;
        public static final int color_picker = 0x7f0a0045;
        public static final int connect_label = 0x7f0a005a;
        public static final int content = 0x7f0a007e;
        public static final int content_frame = 0x7f0a0038;
        public static final int custom_action_bar = 0x7f0a0061;
        public static final int discard = 0x7f0a005d;
        public static final int drawer_button_bar = 0x7f0a0073;
        public static final int drawer_layout = 0x7f0a0037;
        public static final int edit_elem_title_wrapper = 0x7f0a001d;
        public static final int elem_icon = 0x7f0a001e;
        public static final int elemsList = 0x7f0a00bb;
        public static final int external_siren_box = 0x7f0a0048;
        public static final int external_siren_title = 0x7f0a0049;
        public static final int external_switch = 0x7f0a004a;
        public static final int fullscreen_content = 0x7f0a0058;
        public static final int fullscreen_content_controls = 0x7f0a005b;
        public static final int gascut_box = 0x7f0a004e;
        public static final int gascut_switch = 0x7f0a0050;
        public static final int gascut_title = 0x7f0a004f;
        public static final int house_number = 0x7f0a006e;
        public static final int hzscroll_unity = 0x7f0a0021;
        public static final int image = 0x7f0a005c;
        public static final int imageView = 0x7f0a006a;
        public static final int imageViewBottom = 0x7f0a00ab;
        public static final int imageViewLeft = 0x7f0a0096;
        public static final int imageViewRight = 0x7f0a00a7;
        public static final int input_camara_name = 0x7f0a0074;
        public static final int input_device_name = 0x7f0a001f;
        public static final int input_edit_room_name = 0x7f0a0035;
        public static final int input_floor_name = 0x7f0a0006;
        public static final int input_house_name = 0x7f0a000a;
        public static final int input_password = 0x7f0a007a;
        public static final int input_prm_port = 0x7f0a000d;
        public static final int input_prm_url = 0x7f0a000c;
        public static final int input_room_name = 0x7f0a0012;
        public static final int input_snd_port = 0x7f0a0010;
        public static final int input_snd_url = 0x7f0a000f;
        public static final int input_url_subfix = 0x7f0a0077;
        public static final int input_url_subfix_box = 0x7f0a0076;
        public static final int input_username = 0x7f0a0079;
        public static final int internal_siren_box = 0x7f0a004b;
        public static final int internal_siren_title = 0x7f0a004c;
        public static final int internal_switch = 0x7f0a004d;
        public static final int item_title = 0x7f0a0069;
        public static final int item_title2 = 0x7f0a006b;
        public static final int keypad = 0x7f0a008e;
        public static final int keypad_btn1 = 0x7f0a009b;
        public static final int keypad_btn1_time = 0x7f0a009c;
        public static final int keypad_btn1_wrapper = 0x7f0a009a;
        public static final int keypad_btn2 = 0x7f0a009e;
        public static final int keypad_btn2_time = 0x7f0a009f;
        public static final int keypad_btn2_wrapper = 0x7f0a009d;
        public static final int keypad_btn3 = 0x7f0a00a1;
        public static final int keypad_btn3_time = 0x7f0a00a2;
        public static final int keypad_btn3_wrapper = 0x7f0a00a0;
        public static final int keypad_btn4 = 0x7f0a00a4;
        public static final int keypad_btn4_time = 0x7f0a00a5;
        public static final int keypad_btn4_wrapper = 0x7f0a00a3;
        public static final int keypad_message = 0x7f0a008f;
        public static final int keypad_save_btn = 0x7f0a00ad;
        public static final int label_casas = 0x7f0a0039;
        public static final int label_dados = 0x7f0a0075;
        public static final int label_definicoes = 0x7f0a003b;
        public static final int label_list_floor = 0x7f0a0040;
        public static final int label_list_house = 0x7f0a003e;
        public static final int label_nome_piso = 0x7f0a0005;
        public static final int label_nomecasa = 0x7f0a0013;
        public static final int label_room_executing = 0x7f0a00be;
        public static final int label_room_name = 0x7f0a00bd;
        public static final int label_select_floor = 0x7f0a0014;
        public static final int label_select_house = 0x7f0a0003;
        public static final int label_select_image = 0x7f0a0016;
        public static final int label_select_unity = 0x7f0a0019;
        public static final int label_urp = 0x7f0a000b;
        public static final int label_urs = 0x7f0a000e;
        public static final int label_version = 0x7f0a003d;
        public static final int left_drawer = 0x7f0a003a;
        public static final int left_drawer_button = 0x7f0a0071;
        public static final int left_drawer_program = 0x7f0a003c;
        public static final int left_drawer_top_button = 0x7f0a0063;
        public static final int left_drawer_top_button2 = 0x7f0a0066;
        public static final int list_check = 0x7f0a006f;
        public static final int list_elemedit_button = 0x7f0a00c7;
        public static final int list_elemimage = 0x7f0a00c3;
        public static final int list_elemname = 0x7f0a00c4;
        public static final int list_elemseekBar = 0x7f0a00c5;
        public static final int list_elemstatus = 0x7f0a00c8;
        public static final int list_events = 0x7f0a0047;
        public static final int list_icon = 0x7f0a0067;
        public static final int list_text = 0x7f0a006d;
        public static final int list_timestamp = 0x7f0a006c;
        public static final int list_title = 0x7f0a0068;
        public static final int list_unity = 0x7f0a0043;
        public static final int ll_unity = 0x7f0a0022;
        public static final int mirror = 0x7f0a0001;
        public static final int no_keypad = 0x7f0a00ae;
        public static final int no_keypad_message = 0x7f0a00af;
        public static final int progressBar = 0x7f0a0059;
        public static final int protocol_spinner = 0x7f0a007b;
        public static final int repeat = 0x7f0a0002;
        public static final int rgb_background = 0x7f0a0044;
        public static final int right_drawer_button = 0x7f0a0072;
        public static final int right_drawer_top_button = 0x7f0a0062;
        public static final int right_drawer_top_button2 = 0x7f0a0065;
        public static final int right_list_floor = 0x7f0a0041;
        public static final int right_list_house = 0x7f0a003f;
        public static final int room_background_image = 0x7f0a00bc;
        public static final int room_edit_image = 0x7f0a0036;
        public static final int room_image = 0x7f0a0017;
        public static final int room_image_box = 0x7f0a007d;
        public static final int rotateLeft = 0x7f0a005e;
        public static final int rotateRight = 0x7f0a005f;
        public static final int save = 0x7f0a0060;
        public static final int search = 0x7f0a00cf;
        public static final int simulator_box = 0x7f0a0054;
        public static final int simulator_switch = 0x7f0a0056;
        public static final int simulator_title = 0x7f0a0055;
        public static final int slide_bottom_box = 0x7f0a00a9;
        public static final int slide_bottom_left = 0x7f0a00aa;
        public static final int slide_bottom_right = 0x7f0a00ac;
        public static final int slide_left_bottom = 0x7f0a0097;
        public static final int slide_left_box = 0x7f0a0094;
        public static final int slide_left_top = 0x7f0a0095;
        public static final int slide_right_bottom = 0x7f0a00a8;
        public static final int slide_right_box = 0x7f0a0098;
        public static final int slide_right_top = 0x7f0a00a6;
        public static final int slide_top_box = 0x7f0a0090;
        public static final int slide_top_left = 0x7f0a0091;
        public static final int slide_top_right = 0x7f0a0092;
        public static final int spinner_house_floor = 0x7f0a0015;
        public static final int spinner_house_name = 0x7f0a0004;
        public static final int ss_code = 0x7f0a00c2;
        public static final int ss_disarm_button = 0x7f0a00b8;
        public static final int ss_garage_button = 0x7f0a00b7;
        public static final int ss_item_switch = 0x7f0a00c1;
        public static final int ss_item_title = 0x7f0a00c0;
        public static final int ss_night_button = 0x7f0a00b6;
        public static final int ss_total_button = 0x7f0a00b5;
        public static final int switch_password = 0x7f0a0081;
        public static final int textView = 0x7f0a0009;
        public static final int textView_icon = 0x7f0a0020;
        public static final int text_app_nao_ligada = 0x7f0a00b0;
        public static final int text_pass = 0x7f0a0082;
        public static final int unity_checkbox = 0x7f0a0070;
        public static final int unity_external_siren = 0x7f0a002e;
        public static final int unity_gas_leak = 0x7f0a0031;
        public static final int unity_gas_valve = 0x7f0a002c;
        public static final int unity_gate = 0x7f0a0086;
        public static final int unity_input = 0x7f0a0087;
        public static final int unity_internal_siren = 0x7f0a002f;
        public static final int unity_lamp = 0x7f0a0023;
        public static final int unity_lock_garage = 0x7f0a002a;
        public static final int unity_lock_night = 0x7f0a0029;
        public static final int unity_lock_total = 0x7f0a0028;
        public static final int unity_music = 0x7f0a0025;
        public static final int unity_screen = 0x7f0a0085;
        public static final int unity_shutter = 0x7f0a0024;
        public static final int unity_smoke_fire = 0x7f0a0030;
        public static final int unity_sos = 0x7f0a002d;
        public static final int unity_thermo = 0x7f0a0026;
        public static final int unity_unlock = 0x7f0a0027;
        public static final int unity_water_leak = 0x7f0a0032;
        public static final int unity_water_valve = 0x7f0a002b;
        public static final int unity_zone = 0x7f0a0088;
        public static final int watercut_box = 0x7f0a0051;
        public static final int watercut_switch = 0x7f0a0053;
        public static final int watercut_title = 0x7f0a0052;
    }
    public static final class layout {
        public static final int activity_add_floor = 0x7f030000;
        public static final int activity_add_house = 0x7f030001;
        public static final int activity_add_room = 0x7f030002;
        public static final int activity_camara_list = 0x7f030003;
        public static final int activity_edit_element = 0x7f030004;
        public static final int activity_edit_house = 0x7f030005;
        public static final int activity_edit_room = 0x7f030006;
        public static final int activity_main = 0x7f030007;
        public static final int activity_pick_room_unity = 0x7f030008;
        public static final int activity_rgbcolor = 0x7f030009;
        public static final int activity_security_events_list = 0x7f03000a;
        public static final int activity_security_system = 0x7f03000b;
        public static final int activity_splash = 0x7f03000c;
        public static final int cropimage = 0x7f03000d;
        public static final int custom_actionbar = 0x7f03000e;
        public static final int custom_actionbar2 = 0x7f03000f;
        public static final int custom_image_title_item = 0x7f030010;
        public static final int custom_list_edit_item = 0x7f030011;
        public static final int custom_list_edit_item2 = 0x7f030012;
        public static final int custom_log_list_item = 0x7f030013;
        public static final int custom_spinner_dropdown_item = 0x7f030014;
        public static final int custom_spinner_item = 0x7f030015;
        public static final int custom_title_check_house_item = 0x7f030016;
        public static final int custom_title_check_item = 0x7f030017;
        public static final int custom_title_checkbox_item = 0x7f030018;
        public static final int custom_title_image_checkbox_item = 0x7f030019;
        public static final int custom_title_item = 0x7f03001a;
        public static final int drawer_buttons_bar = 0x7f03001b;
        public static final int fragment_add_camara = 0x7f03001c;
        public static final int fragment_add_floor = 0x7f03001d;
        public static final int fragment_add_house = 0x7f03001e;
        public static final int fragment_add_room = 0x7f03001f;
        public static final int fragment_camara_item = 0x7f030020;
        public static final int fragment_config_password = 0x7f030021;
        public static final int fragment_edit_camara = 0x7f030022;
        public static final int fragment_edit_element = 0x7f030023;
        public static final int fragment_edit_floor = 0x7f030024;
        public static final int fragment_edit_house = 0x7f030025;
        public static final int fragment_edit_room = 0x7f030026;
        public static final int fragment_empty = 0x7f030027;
        public static final int fragment_key_pad = 0x7f030028;
        public static final int fragment_loading = 0x7f030029;
        public static final int fragment_no_connection = 0x7f03002a;
        public static final int fragment_room_list = 0x7f03002b;
        public static final int fragment_securityeventslist = 0x7f03003a;
        public static final int fragment_securityeventslist_list = 0x7f03002c;
        public static final int fragment_unity_list = 0x7f03002d;
        public static final int main = 0x7f03002e;
        public static final int room_list_item = 0x7f03002f;
        public static final int security_list_item = 0x7f030030;
        public static final int ss_password_dialog = 0x7f030031;
        public static final int unity_list_c = 0x7f030032;
        public static final int unity_list_d = 0x7f030033;
        public static final int unity_list_d_edit = 0x7f030034;
        public static final int unity_list_m = 0x7f030035;
        public static final int unity_list_prog_d = 0x7f030036;
        public static final int unity_list_prog_t = 0x7f030037;
        public static final int unity_list_t = 0x7f030038;
        public static final int unity_list_t_edit = 0x7f030039;
    }
    public static final class menu {
        public static final int camara_list_menu = 0x7f090000;
        public static final int edit_room_list_menu = 0x7f090001;
        public static final int floor_list_menu = 0x7f090002;
        public static final int house_list_menu = 0x7f090003;
        public static final int main = 0x7f090004;
        public static final int pick_room_unity = 0x7f090005;
        public static final int rgbcolor = 0x7f090006;
        public static final int room_menu = 0x7f090007;
        public static final int security_events_list = 0x7f090008;
        public static final int unity_list_menu = 0x7f090009;
    }
    public static final class string {
        public static final int ATouch = 0x7f040006;
        public static final int AUX = 0x7f040007;
        public static final int Alteracoes_guardadas = 0x7f040008;
        public static final int Auto = 0x7f040009;
        public static final int BT = 0x7f04000a;
        public static final int Camera = 0x7f04000b;
        public static final int Cancelar = 0x7f04000c;
        public static final int Confirmar = 0x7f04000d;
        public static final int Cooling = 0x7f04000e;
        public static final int ERROAlarme = 0x7f04000f;
        public static final int ERROGravarAlteracoes = 0x7f040010;
        public static final int ERROLIGACAO = 0x7f040011;
        public static final int ERRONomeDispositivo = 0x7f040012;
        public static final int ERROPortaCasa = 0x7f040013;
        public static final int ERROTituloCasa = 0x7f040014;
        public static final int ERROTituloSala = 0x7f040015;
        public static final int ERROURLCasa = 0x7f040016;
        public static final int Editar_camara = 0x7f040017;
        public static final int Eliminar_camara = 0x7f040018;
        public static final int Eliminar_casa = 0x7f040019;
        public static final int Eliminar_piso = 0x7f04001a;
        public static final int Eliminar_sala = 0x7f04001b;
        public static final int FM = 0x7f04001c;
        public static final int Heating = 0x7f04001d;
        public static final int ImagemUnity = 0x7f04001e;
        public static final int Multitouch = 0x7f04001f;
        public static final int Normal = 0x7f040020;
        public static final int Off = 0x7f040021;
        public static final int Okay = 0x7f040022;
        public static final int On = 0x7f040023;
        public static final int Sim = 0x7f040024;
        public static final int URL_primario = 0x7f040025;
        public static final int URL_secundario = 0x7f040026;
        public static final int URL_subfix = 0x7f040027;
        public static final int a_conectar_a = 0x7f040028;
        public static final int a_minha_casa = 0x7f040029;
        public static final int action_settings = 0x7f04002a;
        public static final int adicionar = 0x7f04002b;
        public static final int adicionar_camara = 0x7f04002c;
        public static final int adicionar_casa = 0x7f04002d;
        public static final int adicionar_imagem = 0x7f04002e;
        public static final int adicionar_nova_camara = 0x7f04002f;
        public static final int adicionar_nova_casa = 0x7f040030;
        public static final int adicionar_novo_piso = 0x7f040031;
        public static final int adicionar_piso = 0x7f040032;
        public static final int adicionar_sala = 0x7f040033;
        public static final int alarme = 0x7f040034;
        public static final int alarme_agua = 0x7f040035;
        public static final int alarme_gas = 0x7f040036;
        public static final int alarme_incendio = 0x7f040037;
        public static final int alarme_intrusao = 0x7f040038;
        public static final int alarme_intrusao_confirmado = 0x7f040039;
        public static final int alarme_panico = 0x7f04003a;
        public static final int alarme_sabotagem = 0x7f04003b;
        public static final int alterar_imagem = 0x7f04003c;
        public static final int apagar = 0x7f04003d;
        public static final int apagar_piso = 0x7f04003e;
        public static final int app_name = 0x7f04003f;
        public static final int app_nao_ligada = 0x7f040040;
        public static final int armar_garage = 0x7f040041;
        public static final int armar_night = 0x7f040042;
        public static final int armar_total = 0x7f040043;
        public static final int associadas_ao_piso_continuar = 0x7f040044;
        public static final int atualizar_cenario = 0x7f040045;
        public static final int b123 = 0x7f040046;
        public static final int babc = 0x7f040047;
        public static final int camara = 0x7f040048;
        public static final int camara_adicionado = 0x7f040049;
        public static final int camara_conexao_nao_possivel = 0x7f04004a;
        public static final int camara_editada = 0x7f04004b;
        public static final int camara_removida = 0x7f04004c;
        public static final int cancel = 0x7f040000;
        public static final int cancelar = 0x7f04004d;
        public static final int carregar_dispositivos = 0x7f04004e;
        public static final int casa_adicionada = 0x7f04004f;
        public static final int casa_editada = 0x7f040050;
        public static final int casas = 0x7f040051;
        public static final int cenario = 0x7f040052;
        public static final int codigo = 0x7f040053;
        public static final int color = 0x7f040054;
        public static final int conectar = 0x7f040055;
        public static final int configurar_teclado = 0x7f040056;
        public static final int dados_configuracao = 0x7f040057;
        public static final int define_roundedimageview = 0x7f0400d1;
        public static final int definicoes = 0x7f040058;
        public static final int definir_casas = 0x7f040059;
        public static final int definir_palavra_passe = 0x7f04005a;
        public static final int definir_pisos = 0x7f04005b;
        public static final int definir_salas = 0x7f04005c;
        public static final int delete = 0x7f04005d;
        public static final int desarmar_sistema = 0x7f04005e;
        public static final int dispositivo_conectado = 0x7f04005f;
        public static final int editar_casa = 0x7f040060;
        public static final int editar_casas = 0x7f040061;
        public static final int editar_piso = 0x7f040062;
        public static final int erro_adicionar_casa = 0x7f040063;
        public static final int erro_adicionar_piso = 0x7f040064;
        public static final int erro_adicionar_sala = 0x7f040065;
        public static final int erro_editar_camara = 0x7f040066;
        public static final int erro_editar_casa = 0x7f040067;
        public static final int erro_ligacao = 0x7f040068;
        public static final int erro_ligacao_title = 0x7f040069;
        public static final int erro_memoria = 0x7f04006a;
        public static final int erro_memoria_title = 0x7f04006b;
        public static final int erro_password = 0x7f04006c;
        public static final int erro_password_title = 0x7f04006d;
        public static final int estabelecer_ligacao_url_primario = 0x7f04006e;
        public static final int estabelecer_ligacao_url_secondario = 0x7f04006f;
        public static final int estabeler_ligacao = 0x7f040070;
        public static final int eventos = 0x7f040071;
        public static final int executing = 0x7f040072;
        public static final int existem = 0x7f040073;
        public static final int external_siren = 0x7f040074;
        public static final int galeria = 0x7f040075;
        public static final int gas_cut = 0x7f040076;
        public static final int guardar = 0x7f040077;
        public static final int guardar_alteracoes = 0x7f040078;
        public static final int guardar_sala = 0x7f040079;
        public static final int hello_blank_fragment = 0x7f04007a;
        public static final int hello_world = 0x7f04007b;
        public static final int home = 0x7f04007c;
        public static final int icon_do_dispositivo = 0x7f04007d;
        public static final int insira_password = 0x7f04007e;
        public static final int internal_siren = 0x7f04007f;
        public static final int introduza_codigo_elemento_seguranca = 0x7f040080;
        public static final int introduza_password = 0x7f040081;
        public static final int introduza_password_confirmar = 0x7f040082;
        public static final int keypad_escolha_um_intervalo_tempo = 0x7f040083;
        public static final int keypad_escolha_uma_funcao = 0x7f040084;
        public static final int keypad_message = 0x7f040085;
        public static final int keypad_message_selecione = 0x7f040086;
        public static final int library_roundedimageview_author = 0x7f0400d2;
        public static final int library_roundedimageview_authorWebsite = 0x7f0400d3;
        public static final int library_roundedimageview_isOpenSource = 0x7f0400d4;
        public static final int library_roundedimageview_libraryDescription = 0x7f0400d5;
        public static final int library_roundedimageview_libraryName = 0x7f0400d6;
        public static final int library_roundedimageview_libraryVersion = 0x7f0400d7;
        public static final int library_roundedimageview_libraryWebsite = 0x7f0400d8;
        public static final int library_roundedimageview_licenseId = 0x7f0400d9;
        public static final int library_roundedimageview_repositoryLink = 0x7f0400da;
        public static final int lista_camaras = 0x7f040087;
        public static final int lista_casas = 0x7f040088;
        public static final int lista_dispositivos = 0x7f040089;
        public static final int lista_pisos = 0x7f04008a;
        public static final int lista_salas = 0x7f04008b;
        public static final int lista_unidades = 0x7f04008c;
        public static final int mais_eventos = 0x7f04008d;
        public static final int memoria_cheia = 0x7f04008e;
        public static final int mensagem_atualizar_cenario = 0x7f04008f;
        public static final int no_storage_card = 0x7f040001;
        public static final int nome = 0x7f040090;
        public static final int nome_da_camara = 0x7f040091;
        public static final int nome_da_casa = 0x7f040092;
        public static final int nome_da_sala = 0x7f040093;
        public static final int nome_do_dispositivo = 0x7f040094;
        public static final int nome_do_piso = 0x7f040095;
        public static final int nome_piso = 0x7f040096;
        public static final int nome_sala = 0x7f040097;
        public static final int normal = 0x7f040098;
        public static final int not_enough_space = 0x7f040002;
        public static final int numero_porta = 0x7f040099;
        public static final int obter_estados_dispositivos = 0x7f04009a;
        public static final int opcoes = 0x7f04009b;
        public static final int password = 0x7f04009c;
        public static final int pedir_nome = 0x7f04009d;
        public static final int pesquisar = 0x7f04009e;
        public static final int piso_adicionado = 0x7f04009f;
        public static final int piso_editado = 0x7f0400a0;
        public static final int piso_removido = 0x7f0400a1;
        public static final int pisos = 0x7f0400a2;
        public static final int porta_secondaria = 0x7f0400a3;
        public static final int preparing_card = 0x7f040003;
        public static final int primary_port = 0x7f0400a4;
        public static final int primary_url = 0x7f0400a5;
        public static final int programar = 0x7f0400a6;
        public static final int res_do_chao = 0x7f0400a7;
        public static final int sair_da_app = 0x7f0400a8;
        public static final int sala_criada = 0x7f0400a9;
        public static final int sala_editada = 0x7f0400aa;
        public static final int sala_eliminada = 0x7f0400ab;
        public static final int sala_seguranca = 0x7f0400ac;
        public static final int salas = 0x7f0400ad;
        public static final int save = 0x7f040004;
        public static final int saving_image = 0x7f040005;
        public static final int selecionar = 0x7f0400ae;
        public static final int selecionar_dispositivos = 0x7f0400af;
        public static final int selecione_dispositivos = 0x7f0400b0;
        public static final int selecione_opcao = 0x7f0400b1;
        public static final int selecione_um_piso = 0x7f0400b2;
        public static final int selecione_uma_casa = 0x7f0400b3;
        public static final int selecione_uma_imagem = 0x7f0400b4;
        public static final int simulator = 0x7f0400b5;
        public static final int sirene_exterior = 0x7f0400b6;
        public static final int sirene_interior = 0x7f0400b7;
        public static final int title_activity_add_floor = 0x7f0400b8;
        public static final int title_activity_add_house = 0x7f0400b9;
        public static final int title_activity_add_room = 0x7f0400ba;
        public static final int title_activity_camara_list = 0x7f0400bb;
        public static final int title_activity_edit_element = 0x7f0400bc;
        public static final int title_activity_edit_house = 0x7f0400bd;
        public static final int title_activity_edit_room = 0x7f0400be;
        public static final int title_activity_main = 0x7f0400bf;
        public static final int title_activity_pick_room_unity = 0x7f0400c0;
        public static final int title_activity_rgbcolor = 0x7f0400c1;
        public static final int title_activity_security_events_list = 0x7f0400c2;
        public static final int title_activity_security_system = 0x7f0400c3;
        public static final int titulo_atualizar_cenario = 0x7f0400c4;
        public static final int tuner = 0x7f0400c5;
        public static final int url_endereco_ip = 0x7f0400c6;
        public static final int url_secondario = 0x7f0400c7;
        public static final int url_secondario_title = 0x7f0400c8;
        public static final int url_secundario = 0x7f0400c9;
        public static final int username = 0x7f0400ca;
        public static final int utilizando_url_primario = 0x7f0400cb;
        public static final int utilizando_url_secundario = 0x7f0400cc;
        public static final int utilizar = 0x7f0400cd;
        public static final int utilizar_palavra_passe = 0x7f0400ce;
        public static final int version = 0x7f0400cf;
        public static final int water_cut = 0x7f0400d0;
    }
    public static final class style {
        public static final int AppTheme = 0x7f070002;
        public static final int BlueActionBar = 0x7f070003;
        public static final int ButtonBar = 0x7f070005;
        public static final int ButtonBarButton = 0x7f070006;
        public static final int ButtonText = 0x7f070007;
        public static final int ButtonTextDelete = 0x7f070008;
        public static final int ButtonTextOk = 0x7f070009;
        public static final int CropButton = 0x7f07000a;
        public static final int FullscreenActionBarStyle = 0x7f070000;
        public static final int FullscreenTheme = 0x7f070001;
        public static final int HeaderMedium = 0x7f07000b;
        public static final int TitleTextStyle = 0x7f070004;
        public static final int labelButton = 0x7f07000c;
    }
    /** Attributes that can be used with a ButtonBarContainerTheme or a RoundedImageView.
       @see #RoundedImageView_android_scaleType
       @see #RoundedImageView_riv_border_color
       @see #RoundedImageView_riv_border_width
       @see #RoundedImageView_riv_corner_radius
       @see #RoundedImageView_riv_mutate_background
       @see #RoundedImageView_riv_oval
       @see #RoundedImageView_riv_tile_mode
       @see #RoundedImageView_riv_tile_mode_x
       @see #RoundedImageView_riv_tile_mode_y
     */
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scaleType}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name android:scaleType
        */
        public static final int RoundedImageView_android_scaleType = 0;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_border_color}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_border_color
        */
        public static final int RoundedImageView_riv_border_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_border_width}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_border_width
        */
        public static final int RoundedImageView_riv_border_width = 2;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_corner_radius}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_corner_radius
        */
        public static final int RoundedImageView_riv_corner_radius = 1;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_mutate_background}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_mutate_background
        */
        public static final int RoundedImageView_riv_mutate_background = 4;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_oval}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_oval
        */
        public static final int RoundedImageView_riv_oval = 5;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_tile_mode}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_tile_mode
        */
        public static final int RoundedImageView_riv_tile_mode = 6;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_tile_mode_x}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_tile_mode_x
        */
        public static final int RoundedImageView_riv_tile_mode_x = 7;
        /**
          <p>This symbol is the offset where the {@link com.pk.atouch.R.attr#riv_tile_mode_y}
          attribute's value can be found in the {@link #RoundedImageView} array.
         @attr name com.pk.atouch:riv_tile_mode_y
        */
        public static final int RoundedImageView_riv_tile_mode_y = 8;
    };
}
