package com.teldarix.sy4399;

/**
 * 自动生成的资源索引相关类。
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int data=0x7f020003;
        public static final int icon=0x7f020000;
        public static final int notification_icon=0x7f020001;
        public static final int xg_icon=0x7f020002;
    }
    public static final class layout {
        public static final int evdevan_demo_test_share=0x7f050000;
    }
    public static final class string {
        public static final int again_back=0x7f030005;
        public static final int app_name=0x7f030002;
        public static final int app_short_name=0x7f030003;
        public static final int cancel_label=0x7f03000b;
        public static final int done=0x7f030000;
        public static final int error=0x7f030014;
        public static final int evdevan_demo_app_name=0x7f030026;
        /**
         *  Application strings 
         */
        public static final int hello_world=0x7f030006;
        public static final int input_tips=0x7f030001;
        public static final int lib_name=0x7f030004;
        public static final int media_error=0x7f030010;
        public static final int menu_settings=0x7f030007;
        public static final int net_detect_failed=0x7f030018;
        public static final int net_detect_quit=0x7f03001b;
        public static final int net_detect_retry=0x7f03001a;
        public static final int net_detect_setting=0x7f030019;
        public static final int net_detect_title=0x7f030017;
        public static final int net_sdk_login_failed=0x7f03001c;
        public static final int net_sdk_update_forceUpdateCancel=0x7f030025;
        public static final int net_sdk_update_forceUpdating=0x7f030021;
        public static final int net_sdk_update_netError=0x7f030020;
        public static final int net_sdk_update_noSDcard=0x7f03001d;
        public static final int net_sdk_update_noUpdate=0x7f03001e;
        public static final int net_sdk_update_normalUpdateCancel=0x7f030024;
        public static final int net_sdk_update_normalUpdating=0x7f03001f;
        public static final int net_sdk_update_updateError=0x7f030022;
        public static final int net_sdk_update_versionError=0x7f030023;
        public static final int ok_label=0x7f03000a;
        public static final int path_error=0x7f03000e;
        public static final int quit_info=0x7f030011;
        public static final int sdcard_size_error=0x7f03000f;
        public static final int so_error=0x7f03000c;
        public static final int ssjjnbfb_titile=0x7f030008;
        public static final int starting_now=0x7f03000d;
        public static final int unzip_about=0x7f030013;
        public static final int unzip_error_alert=0x7f030009;
        public static final int unzip_now=0x7f030012;
        public static final int voice_end=0x7f030016;
        public static final int voice_start=0x7f030015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
    }
    public static final class id {
        public static final int btn_yyb_login_with_qq=0x7f060018;
        public static final int btn_yyb_login_with_weixin=0x7f060019;
        public static final int btn_yyb_query_myInfo=0x7f06001a;
        public static final int btn_yyb_show_notice=0x7f060017;
        public static final int fn_btn_360_antiaddiction=0x7f060011;
        public static final int fn_btn_360_realname=0x7f060010;
        public static final int fn_btn_360_share=0x7f060012;
        public static final int fn_btn_bbs=0x7f060006;
        public static final int fn_btn_changwan_nearbyUser=0x7f060027;
        public static final int fn_btn_exit=0x7f06000c;
        public static final int fn_btn_game_center=0x7f060005;
        public static final int fn_btn_gfan_loginGuest=0x7f06001c;
        public static final int fn_btn_gfan_modifyUser=0x7f06001b;
        public static final int fn_btn_hide_float=0x7f060008;
        public static final int fn_btn_log_test=0x7f06000b;
        public static final int fn_btn_login=0x7f060000;
        public static final int fn_btn_logout=0x7f060009;
        public static final int fn_btn_momo_feed=0x7f060026;
        public static final int fn_btn_momo_feedshare=0x7f060021;
        public static final int fn_btn_momo_friend_list=0x7f06001d;
        public static final int fn_btn_momo_friendshare=0x7f060022;
        public static final int fn_btn_momo_hide_user_center_logo=0x7f060024;
        public static final int fn_btn_momo_share=0x7f060020;
        public static final int fn_btn_momo_show_user_center=0x7f060025;
        public static final int fn_btn_momo_show_user_center_logo=0x7f060023;
        public static final int fn_btn_momo_userInfo_other=0x7f06001f;
        public static final int fn_btn_momo_userInfo_personal=0x7f06001e;
        public static final int fn_btn_pay=0x7f060001;
        public static final int fn_btn_share=0x7f06000e;
        public static final int fn_btn_share_image_path=0x7f060031;
        public static final int fn_btn_share_image_url=0x7f060030;
        public static final int fn_btn_share_link=0x7f06002f;
        public static final int fn_btn_share_text=0x7f06002e;
        public static final int fn_btn_show_float=0x7f060007;
        public static final int fn_btn_switch=0x7f06000a;
        public static final int fn_btn_tengxun_wxlogin=0x7f060014;
        public static final int fn_btn_uc_show_vip=0x7f060013;
        public static final int fn_btn_update=0x7f06000d;
        public static final int fn_btn_user_center=0x7f060004;
        public static final int fn_btn_yyb_share=0x7f060015;
        public static final int fn_btn_yyb_share_with_photo=0x7f060016;
        public static final int fn_edt_pay=0x7f060002;
        public static final int fn_edt_product_id=0x7f060003;
        public static final int fn_share_edt_desc=0x7f060029;
        public static final int fn_share_edt_image_path=0x7f06002c;
        public static final int fn_share_edt_image_url=0x7f06002b;
        public static final int fn_share_edt_link=0x7f06002a;
        public static final int fn_share_edt_thumb_path=0x7f06002d;
        public static final int fn_share_edt_title=0x7f060028;
        public static final int fn_tv_msg_bottom=0x7f06000f;
    }
}
