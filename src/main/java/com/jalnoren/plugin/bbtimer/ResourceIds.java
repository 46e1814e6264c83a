/*
 * Integer identifiers for drawables, view ids, layouts, raw files, strings, dimensions, styles,
 * animations, colors and attributes, with one nested class per kind, plus styleable arrays and
 * index constants into them. The int fields are compile-time constants, so code that reads them
 * has the value copied in when it is compiled and must be rebuilt if a value here changes. Each
 * index constant is a position in the matching array: reading RecyclerView with
 * RecyclerView_spanCount takes slot 3.
 */
package com.jalnoren.plugin.bbtimer;

/**
 * Resource ids.
 */
public final class ResourceIds {

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Drawable {
        /**
         * Each constant is addressed by kind and name, e.g. ResourceIds.Drawable.black, and the
         * same name may appear in several kinds with different values.
         */
        public static final int jalnoren_web_back_button = 2130903070;
        public static final int jalnoren_web_net_error = 2130903072;
        public static final int jalnoren_web_no_network = 2130903073;
        public static final int black = 2130903088;
        public static final int btnback = 2130903094;
        public static final int bus_anim_1 = 2130903095;
        public static final int bus_anim_2 = 2130903096;
        public static final int bus_anim_3 = 2130903097;
        public static final int bus_anim_4 = 2130903098;
        public static final int bus_anim_5 = 2130903099;
        public static final int frame_ad = 2130903102;
        public static final int ic_close_ad = 2130903116;
        public static final int ic_close_ad_v = 2130903117;
        public static final int ic_launcher = 2130903125;
        public static final int iv_back = 2130903163;
        public static final int native_ad_close_btn = 2130903264;
        public static final int native_ad_frame = 2130903265;
        public static final int native_ad_frame_vertical = 2130903266;
        public static final int native_amusement = 2130903267;
        public static final int native_amusement_v = 2130903268;
        public static final int nativead_babybusworld = 2130903269;
        public static final int nativead_babybusworld_v = 2130903270;
        public static final int nativead_worldland = 2130903271;
        public static final int nativead_worldland_v = 2130903272;
        public static final int trans = 2130903304;
        public static final int tsa_ad_logo = 2130903305;
        public static final int use_ad_jalnoren_blue = 2130903306;
        public static final int use_ad_jalnoren_wihte = 2130903307;
        public static final int use_ad_close_btn = 2130903308;
        public static final int use_ad_video_frame = 2130903309;
        public static final int video_ad_default_a005 = 2130903310;
        public static final int video_ad_default_a005_vertical = 2130903311;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Id {
        /**
         * Constants are ordered by name, not by value; bb_bbad_frame_view_btn_close has a lower
         * value than bb_bbad_frame_view, so nothing may rely on numeric order here.
         */
        public static final int activity_main = 2131624185;
        public static final int bb_bbad_frame_view = 2131624238;
        public static final int bb_bbad_frame_view_btn_close = 2131624222;
        public static final int bb_bbad_loading_imageview = 2131624223;
        public static final int bb_bbad_loading_view = 2131624236;
        public static final int bb_bbad_native_bottomad = 2131624225;
        public static final int bb_bbad_native_close_btn = 2131624231;
        public static final int bb_bbad_native_content = 2131624224;
        public static final int bb_bbad_native_content_button = 2131624227;
        public static final int bb_bbad_native_content_image = 2131624226;
        public static final int bb_bbad_native_frame = 2131624229;
        public static final int bb_bbad_native_frame_ad = 2131624230;
        public static final int bb_bbad_progress_view = 2131624237;
        public static final int bb_bbad_progress_view_textview = 2131624232;
        public static final int bb_bbad_video_view = 2131624235;
        public static final int bb_bbad_video_view_bbvideoview = 2131624233;
        public static final int bb_bbad_web_view = 2131624234;
        public static final int bb_bbad_web_view_webview = 2131624239;
        public static final int bb_custom_dialog_exit_btn_cancel = 2131624243;
        public static final int bb_custom_dialog_exit_btn_exit = 2131624242;
        public static final int bb_custom_dialog_exit_image_button = 2131624241;
        public static final int bb_custom_dialog_exit_textview_title = 2131624240;
        public static final int bb_custom_dialog_invoke_btn_cancel = 2131624247;
        public static final int bb_custom_dialog_invoke_btn_invoke = 2131624246;
        public static final int bb_custom_dialog_invoke_textview_content = 2131624245;
        public static final int bb_custom_dialog_invoke_textview_title = 2131624244;
        public static final int bb_html_adview_content_02 = 2131624250;
        public static final int bb_html_adview_content_02_bottom = 2131624253;
        public static final int bb_html_adview_content_02_top = 2131624251;
        public static final int bb_html_adview_frame = 2131624248;
        public static final int bb_html_adview_frame_01 = 2131624249;
        public static final int bb_html_adview_frame_03 = 2131624254;
        public static final int bb_html_adview_webview = 2131624252;
        public static final int bb_html_adview_webview_banner = 2131624255;
        public static final int item_touch_helper_previous_elevation = 2131623958;
        public static final int iv_ad_logo = 2131624228;
        public static final int pb = 2131624302;
        public static final int tv = 2131624303;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Layout {
        /**
         * Layout.bb_bbad_frame_view and Id.bb_bbad_frame_view are different numbers, so passing
         * one where the other kind is expected uses the wrong value without any compile error.
         */
        public static final int bb_bbad_frame_view = 2130968627;
        public static final int bb_bbad_loading_view = 2130968628;
        public static final int bb_bbad_native_view = 2130968629;
        public static final int bb_bbad_progress_view = 2130968630;
        public static final int bb_bbad_video_view = 2130968631;
        public static final int bb_bbad_view = 2130968632;
        public static final int bb_bbad_web_view = 2130968633;
        public static final int bb_custom_dialog_exit = 2130968634;
        public static final int bb_custom_dialog_invoke = 2130968635;
        public static final int bb_html_adview = 2130968636;
        public static final int bb_html_adview_banner = 2130968637;
        public static final int dialog_loading = 2130968668;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Raw {
        public static final int no_wifi_qiqi = 2131165185;
        public static final int nowifi_zh = 2131165191;
        public static final int unlock_click = 2131165199;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class String {
        /**
         * Inside ResourceIds this nested class shadows java.lang.String, so any text-typed member
         * added to this file must spell out java.lang.String.
         */
        public static final int app_name = 2131230754;
        public static final int bb_downloading = 2131230834;
        public static final int bb_network_not_available = 2131230770;
        public static final int bb_please_turn_on_wifi = 2131230772;
        public static final int bb_ready_to_download = 2131230775;
        public static final int bb_turn_on_wifi = 2131230835;
        public static final int bbad_loading = 2131230778;
        public static final int bbad_video_will_start_in = 2131230780;
        public static final int drm_message_dialog_check_failed = 2131230742;
        public static final int drm_message_dialog_gamebox_not_agreed = 2131230743;
        public static final int drm_message_dialog_get_drm_sign_failed = 2131230744;
        public static final int drm_message_dialog_get_drm_sign_failed_no_internet = 2131230745;
        public static final int drm_message_dialog_hiapp_not_agreed = 2131230746;
        public static final int drm_message_dialog_hiapp_not_installed = 2131230747;
        public static final int drm_message_dialog_loading = 2131230748;
        public static final int drm_message_dialog_not_logged = 2131230749;
        public static final int drm_message_dialog_user_interrupt = 2131230750;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296384;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296385;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296386;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Style {
        public static final int Dialog = 2131362006;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Misc {
        public static final int bb_bbad_progress_textview_style = 2130837593;
        public static final int bb_progress_bus_anim = 2130837594;
        public static final int native_ad_frame = 2130837624;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Anim {
        public static final int ani_loading_dialog = 2131034122;
        public static final int fade_in = 2131034129;
        public static final int fade_out = 2131034130;
        public static final int slide_left_in = 2131034133;
        public static final int slide_left_out = 2131034134;
        public static final int slide_null = 2131034135;
        public static final int slide_right_in = 2131034136;
        public static final int slide_right_out = 2131034137;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Color {
        public static final int text_bg = 2131558518;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Attr {
        /**
         * These attribute values reappear inside the Styleable arrays below; a change here has to
         * be mirrored there to keep each pair equal.
         */
        public static final int crvColor = 2130772150;
        public static final int layoutManager = 2130772226;
        public static final int reverseLayout = 2130772228;
        public static final int spanCount = 2130772227;
        public static final int stackFromEnd = 2130772229;
        public static final int tpbColor = 2130772300;
        public static final int tpbText = 2130772299;
        public static final int tpbTextSize = 2130772301;
    }

    /**
     * Inner class to keep track of the application resources.
     */
    public static final class Styleable {
        /**
         * Slot 0 holds the same value as Attr.crvColor, and CircleProgressView_crvColor is 0 to
         * point at it.
         */
        public static final int[] CircleProgressView = {
                2130772150
        };

        /**
         * Slots are in ascending value order; the four entries from 2130772226 to 2130772229 equal
         * Attr.layoutManager, spanCount, reverseLayout and stackFromEnd.
         */
        public static final int[] RecyclerView = {
                16842948,
                16842993,
                2130772226,
                2130772227,
                2130772228,
                2130772229
        };

        /**
         * Ascending values give the order tpbText, tpbColor, tpbTextSize, matching the index
         * constants 0, 1 and 2 below rather than the Attr declaration order.
         */
        public static final int[] TextProgressBar = {
                2130772299,
                2130772300,
                2130772301
        };

        public static final int CircleProgressView_crvColor = 0;

        /**
         * Slots 0 and 1 hold the two values that have no Attr constant in this class.
         */
        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_android_descendantFocusability = 1;

        /**
         * Slot 2 holds 2130772226, equal to Attr.layoutManager.
         */
        public static final int RecyclerView_layoutManager = 2;

        /**
         * Slot 4 holds 2130772228, equal to Attr.reverseLayout; spanCount sits at 3 because its
         * value 2130772227 is lower.
         */
        public static final int RecyclerView_reverseLayout = 4;

        public static final int RecyclerView_spanCount = 3;

        public static final int RecyclerView_stackFromEnd = 5;

        /**
         * Slot 1 holds 2130772300, equal to Attr.tpbColor.
         */
        public static final int TextProgressBar_tpbColor = 1;

        public static final int TextProgressBar_tpbText = 0;

        /**
         * Every index must stay below the length of its array: 3 for TextProgressBar, 6 for
         * RecyclerView and 1 for CircleProgressView.
         */
        public static final int TextProgressBar_tpbTextSize = 2;
    }
}
