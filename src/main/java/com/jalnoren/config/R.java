package com.jalnoren.config;

public final class R {

    public static final class Image {

        public static final int no_wifi_qiqi = 0x7f070001;

        public static final int nowifi_zh = 0x7f070007;

        public static final int unlock_click = 0x7f07000f;
    }

    public static final class Str {

        /**
         * 应用名称
         */
        public static final int app_name = 0x7f080022;

        /**
         * 检验失败
         */
        public static final int drm_message_dialog_check_failed = 0x7f080016;

        public static final int drm_message_dialog_gamebox_not_agreed = 0x7f080017;

        public static final int drm_message_dialog_get_drm_sign_failed = 0x7f080018;

        public static final int drm_message_dialog_get_drm_sign_failed_no_internet = 0x7f080019;

        public static final int drm_message_dialog_hiapp_not_agreed = 0x7f08001a;

        public static final int drm_message_dialog_hiapp_not_installed = 0x7f08001b;

        public static final int drm_message_dialog_loading = 0x7f08001c;

        public static final int drm_message_dialog_not_logged = 0x7f08001d;

        public static final int drm_message_dialog_user_interrupt = 0x7f08001e;

        public static final int bb_network_not_available = 0x7f080032;

        public static final int bb_please_turn_on_wifi = 0x7f080034;

        public static final int bb_ready_to_download = 0x7f080037;

        public static final int bb_downloading = 0x7f080072;

        public static final int bbad_loading = 0x7f08003a;

        public static final int bbad_video_will_start_in = 0x7f08003c;

        public static final int bb_turn_on_wifi = 0x7f080073;
    }

    public static final class Id {

        /**************MainActivity************/
        public static final int activity_main = 0x7f0e00f9;//activity_main

        public static final int item_touch_helper_previous_elevation = 0x7f0e0016;

        //loading_dialog
        public static final int pb = 0x7f0e016e;//进度条背景
        public static final int tv = 0x7f0e016f;//字

        /**************BBAdView************/
        public static final int bb_bbad_frame_view = 0x7f0e012e;//非html的vpai广告
        public static final int bb_bbad_frame_view_btn_close = 0x7f0e011e;//非html的vpai广告 关闭按钮
        public static final int bb_bbad_loading_imageview = 0x7f0e011f;//loading界面的ImageView
        public static final int bb_bbad_loading_view = 0x7f0e012c;//载入界面
        public static final int bb_bbad_progress_view = 0x7f0e012d;//下载时的进度条界面
        public static final int bb_bbad_progress_view_textview = 0x7f0e0128;//下载时的进度的TextView
        public static final int bb_bbad_video_view = 0x7f0e012b;//播放广告视频的界面
        public static final int bb_bbad_video_view_bbvideoview = 0x7f0e0129;//播放广告的视频
        public static final int bb_bbad_web_view = 0x7f0e012a;//调网络广告页面的WebView
        public static final int bb_bbad_web_view_webview = 0x7f0e012f;//网络广告的页面显示
        public static final int bb_bbad_native_bottomad = 0x7f0e0121;//非native广告

        public static final int bb_bbad_native_content = 0x7f0e0120;//native广告内容界面
        public static final int bb_bbad_native_content_image = 0x7f0e0122;//native广告内容图片
        public static final int bb_bbad_native_content_button = 0x7f0e0123;//native广告内容按钮
        public static final int iv_ad_logo = 0x7f0e0124;//native广告右下角的可爱园园标

        public static final int bb_bbad_native_frame = 0x7f0e0125;//native广告外层的FrameLayout
        public static final int bb_bbad_native_frame_ad = 0x7f0e0126;//native广告内层的FrameLayout
        public static final int bb_bbad_native_close_btn = 0x7f0e0127;//native广告右上角的X(关闭)的按钮

        public static final int bb_custom_dialog_exit_btn_exit = 0x7f0e0132;//退出对话框的退出按钮
        public static final int bb_custom_dialog_exit_textview_title = 0x7f0e0130;//退出对话框的标题
        public static final int bb_custom_dialog_exit_image_button = 0x7f0e0131;//退出对话框的关闭按钮
        public static final int bb_custom_dialog_exit_btn_cancel = 0x7f0e0133;//退出对话框的取消按钮

        public static final int bb_custom_dialog_invoke_textview_title = 0x7f0e0134;//调起对话框的标题
        public static final int bb_custom_dialog_invoke_textview_content = 0x7f0e0135;//调起对话框的内容
        public static final int bb_custom_dialog_invoke_btn_invoke = 0x7f0e0136;//调起对话框的调起按钮
        public static final int bb_custom_dialog_invoke_btn_cancel = 0x7f0e0137;//调起对话框的取消按钮

        public static final int bb_html_adview_frame = 0x7f0e0138;//html广告容器布局
        public static final int bb_html_adview_frame_01 = 0x7f0e0139;//html广告容器布局
        public static final int bb_html_adview_content_02 = 0x7f0e013a;//html广告容器布局
        public static final int bb_html_adview_content_02_top = 0x7f0e013b;//html广告容器布局
        public static final int bb_html_adview_webview = 0x7f0e013c;//html广告容器布局
        public static final int bb_html_adview_content_02_bottom = 0x7f0e013d;//html广告容器布局
        public static final int bb_html_adview_frame_03 = 0x7f0e013e;//html广告容器布局
        public static final int bb_html_adview_webview_banner = 0x7f0e013f;//html广告容器布局
    }

    public static final class Layout {

        public static final int bb_bbad_frame_view = 0x7f040033;//非html的vpai广告 html的广告不会提示是否关闭

        public static final int bb_bbad_loading_view = 0x7f040034;//载入界面

        public static final int bb_bbad_native_view = 0x7f040035;//native广告界面

        public static final int bb_bbad_progress_view = 0x7f040036;//下载时的进度条界面

        public static final int bb_bbad_video_view = 0x7f040037;//播放广告视频的界面

        public static final int bb_bbad_view = 0x7f040038;//广告主界面

        public static final int bb_bbad_web_view = 0x7f040039;//播放网络广告的界面

        public static final int bb_custom_dialog_exit = 0x7f04003a;//退出按钮的对话框

        public static final int bb_custom_dialog_invoke = 0x7f04003b;//调起按钮的对话框

        public static final int bb_html_adview = 0x7f04003c;//html广告

        public static final int bb_html_adview_banner = 0x7f04003d;//html广告底部插入广告

        public static final int dialog_loading = 0x7f04005c;//加载中的Progress
    }

    public static final class Style {

        /**
         * 自定义的dialog无边框样式
         */
        public static final int Dialog = 0x7f0a00d6;
    }

    public static final class Drawable {

        public static final int jalnoren_web_back_button = 0x7f03001e;

        public static final int jalnoren_web_net_error = 0x7f030020;

        public static final int jalnoren_web_no_network = 0x7f030021;

        public static final int black = 0x7f030030;

        public static final int btnback = 0x7f030036;

        public static final int bus_anim_1 = 0x7f030037;

        public static final int bus_anim_2 = 0x7f030038;

        public static final int bus_anim_3 = 0x7f030039;

        public static final int bus_anim_4 = 0x7f03003a;

        public static final int bus_anim_5 = 0x7f03003b;

        public static final int frame_ad = 0x7f03003e;

        public static final int ic_close_ad = 0x7f03004c;

        public static final int ic_close_ad_v = 0x7f03004d;

        public static final int ic_launcher = 0x7f030055;

        public static final int iv_back = 0x7f03007b;

        public static final int native_ad_close_btn = 0x7f0300e0;

        public static final int native_ad_frame = 0x7f0300e1;

        public static final int native_ad_frame_vertical = 0x7f0300e2;

        public static final int native_amusement = 0x7f0300e3;

        public static final int native_amusement_v = 0x7f0300e4;

        public static final int nativead_babybusworld = 0x7f0300e5;

        public static final int nativead_babybusworld_v = 0x7f0300e6;

        public static final int nativead_worldland = 0x7f0300e7;

        public static final int nativead_worldland_v = 0x7f0300e8;

        public static final int trans = 0x7f030108;

        public static final int tsa_ad_logo = 0x7f030109;

        public static final int use_ad_jalnoren_blue = 0x7f03010a;

        public static final int use_ad_jalnoren_wihte = 0x7f03010b;

        public static final int use_ad_close_btn = 0x7f03010c;

        public static final int use_ad_video_frame = 0x7f03010d;

        public static final int video_ad_default_a005 = 0x7f03010e;

        public static final int video_ad_default_a005_vertical = 0x7f03010f;
    }

    public static final class Mipmap {

        public static final int bb_bbad_progress_textview_style = 0x7f020059;

        public static final int bb_progress_bus_anim = 0x7f02005a;

        public static final int native_ad_frame = 0x7f020078;
    }

    public static final class Dimen {

        /**
         * 手势滑动
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090080;

        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f090081;

        public static final int item_touch_helper_swipe_escape_velocity = 0x7f090082;
    }

    public static final class Color {

        public static final int text_bg = 0x7f0d0076;
    }

    public static final class Attr {

        public static final int crvColor = 0x7f0100b6;

        public static final int layoutManager = 0x7f010102;

        public static final int reverseLayout = 0x7f010104;

        public static final int spanCount = 0x7f010103;

        public static final int stackFromEnd = 0x7f010105;

        public static final int tpbColor = 0x7f01014c;

        public static final int tpbText = 0x7f01014b;

        public static final int tpbTextSize = 0x7f01014d;
    }

    public static final class Anim {

        public static final int ani_loading_dialog = 0x7f05000a;

        public static final int fade_in = 0x7f050011;

        public static final int fade_out = 0x7f050012;

        public static final int slide_left_in = 0x7f050015;

        public static final int slide_left_out = 0x7f050016;

        public static final int slide_null = 0x7f050017;

        public static final int slide_right_in = 0x7f050018;

        public static final int slide_right_out = 0x7f050019;
    }

    public static final class Styleable {

        public static final int[] CircleProgressView = new int[]{
                0x7f0100b6
        };

        public static final int CircleProgressView_crvColor = 0;

        public static final int[] RecyclerView = new int[]{
                android.R.attr.orientation,
                android.R.attr.descendantFocusability,
                0x7f010102,
                0x7f010103,
                0x7f010104,
                0x7f010105
        };

        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_layoutManager = 2;

        public static final int RecyclerView_reverseLayout = 4;

        public static final int RecyclerView_spanCount = 3;

        public static final int RecyclerView_stackFromEnd = 5;

        public static final int[] TextProgressBar = new int[]{
                0x7f01014b,
                0x7f01014c,
                0x7f01014d
        };

        public static final int TextProgressBar_tpbColor = 1;

        public static final int TextProgressBar_tpbText = 0;

        public static final int TextProgressBar_tpbTextSize = 2;
    }
}
