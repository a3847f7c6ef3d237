/*
 * Maps each string resource name to the int ID that Android calls such as getString and setText
 * take, so other code can refer to text by a compile-time constant instead of by name. Every value
 * here shares the high bytes 0x7f0f. The low 16 bits rise from 0x0000 to 0x0140 in the same order
 * as the names are listed, and the names themselves are in ascending character order. The class
 * holds no state and no methods: each member is a public static final int that other classes read
 * directly.
 */
package com.alsatec.galleryvault;

/**
 * Final and given only static members, so nothing can subclass it and no instance is needed;
 * callers write R$string.name and get a plain int back.
 */
public final class R$string {
	/**
	 * In each ID, the top byte 0x7f is the application's package ID and the next byte 0x0f is the
	 * resource type shared by every string here. The low 16 bits are the entry index, here 0x0000.
	 * The abc_ block takes entries 0x0000 through 0x001c, 29 IDs in all.
	 */
	public static final int abc_action_bar_home_description=0x7f0f0000;
	/**
	 * Each field is a static final int initialised with a literal, so the Java compiler copies the
	 * number into every class that reads it. Changing a value here without recompiling those
	 * classes leaves them using the old number.
	 */
	public static final int abc_action_bar_up_description=0x7f0f0001;
	public static final int abc_action_menu_overflow_description=0x7f0f0002;
	public static final int abc_action_mode_done=0x7f0f0003;
	public static final int abc_activity_chooser_view_see_all=0x7f0f0004;
	public static final int abc_activitychooserview_choose_application=0x7f0f0005;
	public static final int abc_capital_off=0x7f0f0006;
	public static final int abc_capital_on=0x7f0f0007;
	public static final int abc_font_family_body_1_material=0x7f0f0008;
	public static final int abc_font_family_body_2_material=0x7f0f0009;
	public static final int abc_font_family_button_material=0x7f0f000a;
	public static final int abc_font_family_caption_material=0x7f0f000b;
	public static final int abc_font_family_display_1_material=0x7f0f000c;
	public static final int abc_font_family_display_2_material=0x7f0f000d;
	public static final int abc_font_family_display_3_material=0x7f0f000e;
	public static final int abc_font_family_display_4_material=0x7f0f000f;
	public static final int abc_font_family_headline_material=0x7f0f0010;
	public static final int abc_font_family_menu_material=0x7f0f0011;
	public static final int abc_font_family_subhead_material=0x7f0f0012;
	public static final int abc_font_family_title_material=0x7f0f0013;
	public static final int abc_search_hint=0x7f0f0014;
	public static final int abc_searchview_description_clear=0x7f0f0015;
	public static final int abc_searchview_description_query=0x7f0f0016;
	public static final int abc_searchview_description_search=0x7f0f0017;
	public static final int abc_searchview_description_submit=0x7f0f0018;
	public static final int abc_searchview_description_voice=0x7f0f0019;
	public static final int abc_shareactionprovider_share_with=0x7f0f001a;
	public static final int abc_shareactionprovider_share_with_application=0x7f0f001b;
	public static final int abc_toolbar_collapse_description=0x7f0f001c;
	/**
	 * The ad_id_ entries sit at 0x001d to 0x001f. Only the ID is stored here; the text behind it
	 * has to be fetched at runtime through Resources.getString or an equivalent call.
	 */
	public static final int ad_id_app_wall=0x7f0f001d;
	public static final int ad_id_splash=0x7f0f001e;
	public static final int ad_id_unlock_ban=0x7f0f001f;
	public static final int add=0x7f0f0020;
	public static final int add_app=0x7f0f0021;
	public static final int alert_camera_permission=0x7f0f0022;
	public static final int alert_phone_permission=0x7f0f0023;
	public static final int alert_storage_invalid=0x7f0f0024;
	public static final int alert_storage_permission=0x7f0f0025;
	public static final int allow=0x7f0f0026;
	public static final int answer_not_correct=0x7f0f0027;
	public static final int answer_question_title=0x7f0f0028;
	public static final int app_lock_opened=0x7f0f0029;
	public static final int app_lock_recommend_open=0x7f0f002a;
	public static final int app_lock_unopen=0x7f0f002b;
	/**
	 * Worked example: app_name is 0x7f0f002c, so its entry index is 0x2c, which is 44. Counting
	 * abc_action_bar_home_description as index 0, that makes it the 45th constant.
	 */
	public static final int app_name=0x7f0f002c;
	public static final int app_name_share=0x7f0f002d;

	/**
	 * The blank line above does not break the sequence: app_name_share ends at 0x002d and this
	 * entry continues at 0x002e.
	 */
	public static final int appbar_scrolling_view_behavior=0x7f0f002e;
	public static final int applock=0x7f0f002f;
	public static final int applock_detect_service_description=0x7f0f0030;
	public static final int applock_digit_confirm=0x7f0f0031;
	public static final int applock_digit_empt_word=0x7f0f0032;
	public static final int applock_digit_error=0x7f0f0033;
	public static final int applock_digit_hint_need=0x7f0f0034;
	public static final int applock_digit_hint_new=0x7f0f0035;
	public static final int applock_digit_hint_verify=0x7f0f0036;
	public static final int applock_digit_next=0x7f0f0037;
	public static final int applock_digit_not_match=0x7f0f0038;
	public static final int applock_finger_deny_tips=0x7f0f0039;
	public static final int applock_finger_error=0x7f0f003a;
	public static final int applock_finger_fail=0x7f0f003b;
	public static final int applock_finger_timeout_tips=0x7f0f003c;
	public static final int applock_fp_disable=0x7f0f003d;
	public static final int applock_fp_report_default=0x7f0f003e;
	public static final int applock_fp_report_success=0x7f0f003f;
	public static final int applock_no_enable_fp=0x7f0f0040;
	public static final int applock_not_fp=0x7f0f0041;
	public static final int applock_other_modes=0x7f0f0042;
	public static final int applock_power_saving=0x7f0f0043;
	public static final int applock_power_saving_tips=0x7f0f0044;
	/**
	 * These eight language-tagged names each have their own ID, 0x0045 to 0x004c: two en, three
	 * zh_CN and three zh_TW. Android's locale-based choice between translations of a single ID
	 * therefore does not pick among them; code that uses them has to select the ID itself.
	 */
	public static final int applock_question_en1=0x7f0f0045;
	public static final int applock_question_en2=0x7f0f0046;
	public static final int applock_question_zh_CN1=0x7f0f0047;
	public static final int applock_question_zh_CN2=0x7f0f0048;
	public static final int applock_question_zh_CN3=0x7f0f0049;
	public static final int applock_question_zh_TW1=0x7f0f004a;
	public static final int applock_question_zh_TW2=0x7f0f004b;
	public static final int applock_question_zh_TW3=0x7f0f004c;
	public static final int applock_set_fp=0x7f0f004d;
	/**
	 * Numbered names like applock_time_set1 and 2, or lock_time_toast1 and 2 further down, are
	 * adjacent only because of name order. Pick each by its own constant rather than by adding 1
	 * to the first.
	 */
	public static final int applock_time_set1=0x7f0f004e;
	public static final int applock_time_set2=0x7f0f004f;
	public static final int applock_use_finger=0x7f0f0050;
	public static final int apply=0x7f0f0051;
	public static final int bottom_sheet_behavior=0x7f0f0052;
	public static final int btn_apply=0x7f0f0053;
	public static final int button_cancle=0x7f0f0054;
	public static final int button_ok=0x7f0f0055;
	public static final int cannot_submit_question=0x7f0f0056;
	public static final int change_password=0x7f0f0057;
	public static final int character_counter_pattern=0x7f0f0058;
	public static final int click_to_retry=0x7f0f0059;
	public static final int close=0x7f0f005a;
	/**
	 * com_crashlytics_android_build_id and the common_google_play_services_ entries that follow
	 * share one table and number space with the app's own strings. The ID alone does not say which
	 * library contributed the text.
	 */
	public static final int com_crashlytics_android_build_id=0x7f0f005b;
	public static final int common_google_play_services_enable_button=0x7f0f005c;
	public static final int common_google_play_services_enable_text=0x7f0f005d;
	public static final int common_google_play_services_enable_title=0x7f0f005e;
	public static final int common_google_play_services_install_button=0x7f0f005f;
	public static final int common_google_play_services_install_text=0x7f0f0060;
	public static final int common_google_play_services_install_title=0x7f0f0061;
	public static final int common_google_play_services_notification_channel_name=0x7f0f0062;
	public static final int common_google_play_services_notification_ticker=0x7f0f0063;
	public static final int common_google_play_services_unknown_issue=0x7f0f0064;
	public static final int common_google_play_services_unsupported_text=0x7f0f0065;
	public static final int common_google_play_services_update_button=0x7f0f0066;
	public static final int common_google_play_services_update_text=0x7f0f0067;
	public static final int common_google_play_services_update_title=0x7f0f0068;
	public static final int common_google_play_services_updating_text=0x7f0f0069;
	public static final int common_google_play_services_wear_update_text=0x7f0f006a;
	public static final int common_open_on_phone=0x7f0f006b;
	public static final int common_signin_button_text=0x7f0f006c;
	public static final int common_signin_button_text_long=0x7f0f006d;
	public static final int confirm=0x7f0f006e;
	public static final int default_album_name=0x7f0f006f;
	public static final int default_mediaview_name_collect=0x7f0f0070;
	public static final int default_mediaview_name_idcard=0x7f0f0071;
	public static final int default_mediaview_name_photo=0x7f0f0072;
	public static final int default_mediaview_name_video=0x7f0f0073;
	/**
	 * default_web_client_id, firebase_database_url, gcm_defaultSenderId and the google_ entries at
	 * 0x007e to 0x0083 name configuration kept as string resources. Code gets their values only by
	 * resolving these IDs against the app's resources at runtime.
	 */
	public static final int default_web_client_id=0x7f0f0074;
	public static final int deny=0x7f0f0075;
	public static final int dialog_msg_loading=0x7f0f0076;
	public static final int draw_password=0x7f0f0077;
	public static final int empty_album_name_tip=0x7f0f0078;
	public static final int enter=0x7f0f0079;
	public static final int failed=0x7f0f007a;
	public static final int firebase_database_url=0x7f0f007b;
	public static final int follow_us_on=0x7f0f007c;
	public static final int forget_password=0x7f0f007d;
	public static final int gcm_defaultSenderId=0x7f0f007e;
	public static final int google_api_key=0x7f0f007f;
	public static final int google_app_id=0x7f0f0080;
	public static final int google_app_link=0x7f0f0081;
	public static final int google_crash_reporting_api_key=0x7f0f0082;
	public static final int google_storage_bucket=0x7f0f0083;
	public static final int got_it=0x7f0f0084;
	public static final int guide__app_text=0x7f0f0085;
	public static final int guide_magic=0x7f0f0086;
	public static final int guide_open_finger=0x7f0f0087;
	public static final int guide_open_finger_tips=0x7f0f0088;
	public static final int guide_set=0x7f0f0089;
	public static final int guide_set_password=0x7f0f008a;
	public static final int guide_set_password_hint=0x7f0f008b;
	public static final int guide_set_password_tips=0x7f0f008c;
	public static final int home_msg_btn_ignore=0x7f0f008d;
	public static final int inner_storage_name=0x7f0f008e;
	public static final int input_password_again=0x7f0f008f;
	public static final int lock_time_toast1=0x7f0f0090;
	public static final int lock_time_toast2=0x7f0f0091;
	public static final int magic_default_toast=0x7f0f0092;
	public static final int magic_selecttion_toast=0x7f0f0093;
	public static final int media_change_cover=0x7f0f0094;
	public static final int media_delete_album=0x7f0f0095;
	public static final int media_msg_content=0x7f0f0096;
	public static final int media_privacy_empty_tip=0x7f0f0097;
	public static final int media_select_title=0x7f0f0098;
	public static final int media_share_dialog_tip_msg=0x7f0f0099;
	public static final int menu_set_lock_time=0x7f0f009a;
	/**
	 * The msg_ entries run from 0x009b to 0x00ab. They sit together only because their names share
	 * a prefix; the numbers imply no relation beyond that.
	 */
	public static final int msg_confirm_decrypt=0x7f0f009b;
	public static final int msg_confirm_delete=0x7f0f009c;
	public static final int msg_confirm_delete_album=0x7f0f009d;
	public static final int msg_decrypt_failed=0x7f0f009e;
	public static final int msg_decrypt_success=0x7f0f009f;
	public static final int msg_decrypting=0x7f0f00a0;
	public static final int msg_delete_failed=0x7f0f00a1;
	public static final int msg_delete_success=0x7f0f00a2;
	public static final int msg_deleting=0x7f0f00a3;
	public static final int msg_empty_selected=0x7f0f00a4;
	public static final int msg_encrypt_failed=0x7f0f00a5;
	public static final int msg_encrypt_success=0x7f0f00a6;
	public static final int msg_encrypting=0x7f0f00a7;
	public static final int msg_max_share_count_tip=0x7f0f00a8;
	public static final int msg_sdcard_no_permission=0x7f0f00a9;
	public static final int msg_sharing=0x7f0f00aa;
	public static final int msg_unsupport_file_type=0x7f0f00ab;
	public static final int navigation_drawer_close=0x7f0f00ac;
	public static final int navigation_drawer_open=0x7f0f00ad;
	public static final int new_add_album=0x7f0f00ae;
	public static final int not_found_application=0x7f0f00af;
	public static final int not_pro_click_msg=0x7f0f00b0;
	public static final int omit=0x7f0f00b1;
	public static final int open_totlelock=0x7f0f00b2;
	public static final int password_not_match=0x7f0f00b3;
	public static final int password_toggle_content_description=0x7f0f00b4;
	public static final int path_password_eye=0x7f0f00b5;
	public static final int path_password_eye_mask_strike_through=0x7f0f00b6;
	public static final int path_password_eye_mask_visible=0x7f0f00b7;
	public static final int path_password_strike_through=0x7f0f00b8;
	public static final int peep_delete_dialog_empt_message=0x7f0f00b9;
	public static final int peep_delete_dialog_message=0x7f0f00ba;
	public static final int peep_first_photos_delete=0x7f0f00bb;
	public static final int peep_first_switch_detail=0x7f0f00bc;
	public static final int peep_first_times_title=0x7f0f00bd;
	public static final int peep_first_toolbar_title=0x7f0f00be;
	public static final int peep_home_warning=0x7f0f00bf;
	public static final int peep_times_set=0x7f0f00c0;
	public static final int permission_tips=0x7f0f00c1;
	public static final int permit=0x7f0f00c2;
	public static final int photo_message_content=0x7f0f00c3;
	public static final int photo_privacy_empty_tip=0x7f0f00c4;
	public static final int photo_privacy_title=0x7f0f00c5;
	public static final int photo_select_album_title=0x7f0f00c6;
	public static final int photo_select_empty_tip=0x7f0f00c7;
	public static final int photo_select_title=0x7f0f00c8;
	public static final int photo_shortcut_name=0x7f0f00c9;
	public static final int photo_tab_album=0x7f0f00ca;
	public static final int photo_tab_photo=0x7f0f00cb;
	public static final int place_home_shortcut=0x7f0f00cc;
	public static final int place_screen_shortcut=0x7f0f00cd;
	/**
	 * plugin_server_release_url and plugin_server_test_url are separate IDs, 0x00cf and 0x00d0, so
	 * switching between the two is a matter of which constant the caller passes.
	 */
	public static final int plugin_channel_info=0x7f0f00ce;
	public static final int plugin_server_release_url=0x7f0f00cf;
	public static final int plugin_server_test_url=0x7f0f00d0;
	public static final int power_saving_mode=0x7f0f00d1;
	public static final int power_saving_service_description=0x7f0f00d2;
	public static final int power_saving_tips=0x7f0f00d3;
	public static final int privacy_splash_start=0x7f0f00d4;
	public static final int privacy_splash_tip1=0x7f0f00d5;
	public static final int privacy_splash_tip2=0x7f0f00d6;
	public static final int privacy_splash_tip3=0x7f0f00d7;
	public static final int privacy_splash_title=0x7f0f00d8;
	public static final int private_database_error_toast=0x7f0f00d9;
	public static final int project_id=0x7f0f00da;
	public static final int rate_app_feedback=0x7f0f00db;
	public static final int rate_app_message=0x7f0f00dc;
	public static final int rate_app_message2=0x7f0f00dd;
	public static final int rate_app_rate_now=0x7f0f00de;
	/**
	 * s1 to s7 take seven consecutive entries, 0x00df to 0x00e5, which is 223 to 229 in decimal.
	 */
	public static final int s1=0x7f0f00df;
	public static final int s2=0x7f0f00e0;
	public static final int s3=0x7f0f00e1;
	public static final int s4=0x7f0f00e2;
	public static final int s5=0x7f0f00e3;
	public static final int s6=0x7f0f00e4;
	public static final int s7=0x7f0f00e5;
	public static final int sd_card_name=0x7f0f00e6;
	public static final int search_hint=0x7f0f00e7;
	public static final int search_menu_title=0x7f0f00e8;
	public static final int security_question_answer_title=0x7f0f00e9;
	public static final int select_security_question_type=0x7f0f00ea;
	public static final int set_custom_question=0x7f0f00eb;
	public static final int set_new_password=0x7f0f00ec;
	public static final int set_new_password_success=0x7f0f00ed;
	public static final int set_security_question=0x7f0f00ee;
	/**
	 * The setting_ block spans 0x00ef to 0x011a, but it is not dense, as the jump below shows. Its
	 * size cannot be taken as last minus first plus one.
	 */
	public static final int setting=0x7f0f00ef;
	public static final int setting_about=0x7f0f00f0;
	public static final int setting_check_upgrade=0x7f0f00f1;
	public static final int setting_comment=0x7f0f00f2;
	public static final int setting_faq=0x7f0f00f3;
	public static final int setting_feedback=0x7f0f00f4;
	public static final int setting_feedback_action=0x7f0f00f5;
	public static final int setting_feedback_contact_hint=0x7f0f00f6;
	public static final int setting_feedback_contacts_null=0x7f0f00f7;
	public static final int setting_feedback_content_hint=0x7f0f00f8;
	public static final int setting_feedback_dialog_thank=0x7f0f00f9;
	public static final int setting_feedback_message_null=0x7f0f00fa;
	public static final int setting_feedback_network_error=0x7f0f00fb;
	public static final int setting_feedback_title=0x7f0f00fc;
	public static final int setting_finger_lock=0x7f0f00fd;
	public static final int setting_help=0x7f0f00fe;
	public static final int setting_help_title=0x7f0f00ff;
	public static final int setting_magic=0x7f0f0100;
	public static final int setting_magic_app=0x7f0f0101;
	/**
	 * setting_magic_app_name0 to name5 are six adjacent IDs, 0x0102 to 0x0107. They follow the
	 * digit suffix only because names sort that way.
	 */
	public static final int setting_magic_app_name0=0x7f0f0102;
	public static final int setting_magic_app_name1=0x7f0f0103;
	public static final int setting_magic_app_name2=0x7f0f0104;
	public static final int setting_magic_app_name3=0x7f0f0105;
	public static final int setting_magic_app_name4=0x7f0f0106;
	public static final int setting_magic_app_name5=0x7f0f0107;
	public static final int setting_magic_app_summary=0x7f0f0108;
	public static final int setting_magic_select=0x7f0f0109;
	public static final int setting_magic_select_summary=0x7f0f010a;
	public static final int setting_modify_password=0x7f0f010b;
	public static final int setting_modify_question=0x7f0f010c;
	public static final int setting_password=0x7f0f010d;
	/**
	 * The entry index jumps from 0x010d to 0x010f here. 0x010e is the only index between 0x0000
	 * and 0x0140 that no constant in this class uses, which the count bears out: 321 possible
	 * indices and 320 constants. Never compute an ID by offsetting a neighbour.
	 */
	public static final int setting_privacy_policy=0x7f0f010f;
	public static final int setting_questionnaire_title=0x7f0f0110;
	public static final int setting_set_password=0x7f0f0111;
	public static final int setting_set_question=0x7f0f0112;
	public static final int setting_share=0x7f0f0113;
	public static final int setting_theme=0x7f0f0114;
	public static final int setting_upgrade=0x7f0f0115;
	public static final int setting_upgrade_already_lasted=0x7f0f0116;
	public static final int setting_upgrade_btn_cancel=0x7f0f0117;
	public static final int setting_upgrade_btn_ok=0x7f0f0118;
	public static final int setting_upgrade_new_version=0x7f0f0119;
	public static final int setting_upgrade_title=0x7f0f011a;
	public static final int share=0x7f0f011b;
	public static final int share_app_content=0x7f0f011c;
	public static final int share_list_item_text=0x7f0f011d;
	public static final int sponsored=0x7f0f011e;
	public static final int status_bar_notification_info_overflow=0x7f0f011f;
	public static final int submit_question=0x7f0f0120;
	public static final int success=0x7f0f0121;
	public static final int title_confirm=0x7f0f0122;
	public static final int title_lock_theme=0x7f0f0123;
	public static final int title_lock_theme_preview=0x7f0f0124;
	public static final int toast_digital_pw_short=0x7f0f0125;
	public static final int toast_msg_set_cover_complete=0x7f0f0126;
	public static final int toast_msg_set_cover_failed=0x7f0f0127;
	public static final int toast_pw_short=0x7f0f0128;
	public static final int toolbar_deselect_all=0x7f0f0129;
	public static final int toolbar_select_all=0x7f0f012a;
	public static final int toolbar_select_count=0x7f0f012b;
	public static final int usage_access_permission_tips=0x7f0f012c;
	public static final int usb_storage_name=0x7f0f012d;
	public static final int user_camera_warnning=0x7f0f012e;
	public static final int video_message_content=0x7f0f012f;
	/**
	 * The video_play_ entries run 0x0130 to 0x0137. Like every other group here, they are bound to
	 * their text only through the app's resources, not by anything in this class.
	 */
	public static final int video_play_apply_permission_denied=0x7f0f0130;
	public static final int video_play_apply_permission_storage=0x7f0f0131;
	public static final int video_play_cannot_play_video=0x7f0f0132;
	public static final int video_play_details_hms=0x7f0f0133;
	public static final int video_play_details_ms=0x7f0f0134;
	public static final int video_play_permission_storage=0x7f0f0135;
	public static final int video_play_quit_video_hint=0x7f0f0136;
	public static final int video_play_time_bar=0x7f0f0137;
	public static final int video_privacy_empty_tip=0x7f0f0138;
	public static final int video_privacy_title=0x7f0f0139;
	public static final int video_select_empty_tip=0x7f0f013a;
	public static final int video_select_title=0x7f0f013b;
	public static final int video_shortcut_name=0x7f0f013c;
	public static final int video_tab_album=0x7f0f013d;
	public static final int video_tab_video=0x7f0f013e;
	public static final int whatsapp_no_install=0x7f0f013f;
	/**
	 * wrong_password is the last and highest entry, 0x0140, index 320. These values are positions
	 * in name order, so a copy of one stored outside the running app, such as in preferences or a
	 * database, only matches this exact table.
	 */
	public static final int wrong_password=0x7f0f0140;
}
