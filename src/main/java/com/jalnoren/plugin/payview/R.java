package com.jalnoren.plugin.payview;

import com.jalnoren.res.R.color;
import com.jalnoren.res.R.id;
import com.jalnoren.res.R.layout;
import com.jalnoren.res.R.string;
import com.jalnoren.res.R.style;

/**
 * 付费界面的资源表：取游戏资源（src/game/res，aapt生成com.jalnoren.res.R）的id
 */
public final class R {

    public static final class IdRes {
        public static final int iv_close_dialog = id.iv_close_dialog;
        public static final int iv_protocol = id.iv_protocol;
        public static final int rl_protocol_content = id.rl_protocol_content;
        public static final int rl_protocol_main = id.rl_protocol_main;
        public static final int rl_reason_3 = id.rl_reason_3;
        public static final int rl_reason_4 = id.rl_reason_4;
        public static final int rl_reason_5 = id.rl_reason_5;
        public static final int rl_reason_four = id.rl_reason_four;
        public static final int rl_reason_one = id.rl_reason_one;
        public static final int rl_reason_three = id.rl_reason_three;
        public static final int rl_reason_three1 = id.rl_reason_three1;
        public static final int rl_reason_three2 = id.rl_reason_three2;
        public static final int rl_reason_three3 = id.rl_reason_three3;
        public static final int rl_reason_three4 = id.rl_reason_three4;
        public static final int rl_reason_two = id.rl_reason_two;
        public static final int tv_3 = id.tv_3;
        public static final int tv_4 = id.tv_4;
        public static final int tv_5 = id.tv_5;
        public static final int tv_four = id.tv_four;
        public static final int tv_left = id.tv_left;
        public static final int tv_login = id.tv_login;
        public static final int tv_one = id.tv_one;
        public static final int tv_oval_3 = id.tv_oval_3;
        public static final int tv_oval_4 = id.tv_oval_4;
        public static final int tv_oval_5 = id.tv_oval_5;
        public static final int tv_oval_four = id.tv_oval_four;
        public static final int tv_oval_one = id.tv_oval_one;
        public static final int tv_oval_three = id.tv_oval_three;
        public static final int tv_oval_three1 = id.tv_oval_three1;
        public static final int tv_oval_three2 = id.tv_oval_three2;
        public static final int tv_oval_three3 = id.tv_oval_three3;
        public static final int tv_oval_three4 = id.tv_oval_three4;
        public static final int tv_oval_two = id.tv_oval_two;
        public static final int tv_pay = id.tv_pay;
        public static final int tv_protocol_title = id.tv_protocol_title;
        public static final int tv_reason_3 = id.tv_reason_3;
        public static final int tv_reason_4 = id.tv_reason_4;
        public static final int tv_reason_5 = id.tv_reason_5;
        public static final int tv_reason_four = id.tv_reason_four;
        public static final int tv_reason_one = id.tv_reason_one;
        public static final int tv_reason_three = id.tv_reason_three;
        public static final int tv_reason_three1 = id.tv_reason_three1;
        public static final int tv_reason_three2 = id.tv_reason_three2;
        public static final int tv_reason_three3 = id.tv_reason_three3;
        public static final int tv_reason_three4 = id.tv_reason_three4;
        public static final int tv_reason_two = id.tv_reason_two;
        public static final int tv_right = id.tv_right;
        public static final int tv_three = id.tv_three;
        public static final int tv_three1 = id.tv_three1;
        public static final int tv_three2 = id.tv_three2;
        public static final int tv_three3 = id.tv_three3;
        public static final int tv_three4 = id.tv_three4;
        public static final int tv_title = id.tv_title;
        public static final int tv_two = id.tv_two;
    }

    public static final class LayoutRes {
        public static final int act_rule = layout.act_rule;
        public static final int dialog_exit2 = layout.dialog_exit2;
        public static final int dialog_exit_pad = layout.dialog_exit_pad;
        public static final int dialog_pay = layout.dialog_pay;
        public static final int dialog_pay_pad = layout.dialog_pay_pad;
        public static final int dialog_rule = layout.dialog_rule;
    }

    public static final class StyleRes {
        public static final int Dialog = style.Dialog;
    }

    public static final class ColorRes {
        public static final int green_pay = color.green_pay;
    }

    public static final class StringRes {
        public static final int protocol_reason_three42 = string.protocol_reason_three42;
        public static final int rule = string.rule;
        public static final int tip_qq = string.tip_qq;
    }
}
