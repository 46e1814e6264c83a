/*
 * Drives RuleActivity2 and the pay, exit and rule dialogs under Robolectric, checking texts, span
 * ranges, layout widths and listener calls. Analytics events are read from the static
 * MobclickAgent.calls record. Each screen comes from open(), which builds and sets up the activity
 * with the given extras, and each dialog is built on such a screen. tapOutside simulates touches
 * beside a dialog, and events() waits for the tracker's background thread before reading the
 * record.
 */
package com.jalnoren.plugin.payview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.payview.R.IdRes;
import com.jalnoren.plugin.payview.activity.RuleActivity2;
import com.jalnoren.plugin.payview.dialog.ExitDialog;
import com.jalnoren.plugin.payview.dialog.PayDialog;
import com.jalnoren.plugin.payview.dialog.RuleDialog;
import com.jalnoren.util.AppInfoUtils;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The pay-rule screen and the pay, exit and rule dialogs of the pay view. */
@RunWith(RobolectricTestRunner.class)
public class PayViewTest {

    /**
     * A recorded event call starts with "onEvent ", an event id and a space, and the event label
     * follows; these two constants are those prefixes for the two events checked.
     */
    private static final String QQ_EVENT = "onEvent 8CB94C6D0D4C01C9CAE56691C549C6BD ";
    private static final String PAY_EVENT = "onEvent BF4ABBF223452707E8A0CA668E89140F ";

    private final List<String> clicks = new ArrayList<>();

    @Before
    public void clearRecords() {
        // The call record is static and shared by all tests, so each test starts with it empty.
        MobclickAgent.calls.clear();
    }

    @Test
    public void paidScreenShowsItsTitleAndGreenSpansAndTheQqRowReports() throws Exception {
        // The TITLE extra replaces the screen's title, and ISHORIZONTAL false selects the portrait
        // texts.
        RuleActivity2 screen = open(new Intent().putExtra("TITLE", "已购买").putExtra("ISHORIZONTAL", false));
        assertEquals("已购买", ((TextView) screen.findViewById(IdRes.tv_title)).getText().toString());
        // Each check names the first span of a type, its start and end offsets, and the text
        // between them; here 35 to 43 covers the eight characters of 一次购买永久解锁.
        assertSpan(text(screen, IdRes.tv_reason_one), ForegroundColorSpan.class, 35, 43, "一次购买永久解锁");
        assertSpan(text(screen, IdRes.tv_reason_two), ForegroundColorSpan.class, 14, 20, "支付前需验证");
        assertSpan(text(screen, IdRes.tv_reason_4), ForegroundColorSpan.class, 12, 16, "所有设备");
        assertSpan(text(screen, IdRes.tv_reason_three2), ForegroundColorSpan.class, 32, 47, "，使用购买时的账号登录即可恢复");
        assertSpan(text(screen, IdRes.tv_reason_three4), UnderlineSpan.class, 17, 30, "请点这里联系我们的QQ客服");
        ForegroundColorSpan green = text(screen, IdRes.tv_reason_one).getSpans(0, 1000, ForegroundColorSpan.class)[0];
        // The colour is compared as an opaque ARGB value.
        assertEquals(0xFF2E9E44, green.getForegroundColor());

        screen.findViewById(IdRes.tv_reason_three4).performClick();
        // Tapping the contact row both shows the toast and reports an event labelled for the paid
        // page.
        assertEquals("请在QQ中添加客服好友，说明遇到的问题", ShadowToast.getTextOfLatestToast());
        assertTrue(events().contains(QQ_EVENT + "已付费页面事件"));
    }

    @Test
    public void unpaidHorizontalScreenKeepsTheRuleTitleAndUsesTheWideQqText() throws Exception {
        RuleActivity2 screen = open(new Intent().putExtra("ISHORIZONTAL", true));
        // Without a TITLE extra, the screen keeps its default title.
        assertEquals("付费规则", ((TextView) screen.findViewById(IdRes.tv_title)).getText().toString());
        Spanned qq = text(screen, IdRes.tv_reason_three4);
        assertEquals(AppInfoUtils.getString(R.StringRes.protocol_reason_three42), qq.toString());
        // In the wide text the same link phrase starts one character earlier, at 16 to 29 instead
        // of 17 to 30, and it carries both an underline and a colour span.
        assertSpan(qq, UnderlineSpan.class, 16, 29, "请点这里联系我们的QQ客服");
        assertSpan(qq, ForegroundColorSpan.class, 16, 29, "请点这里联系我们的QQ客服");
        // The main panel's layout weight is 15 in the horizontal layout.
        assertEquals(15f, ((LinearLayout.LayoutParams) screen.findViewById(IdRes.rl_protocol_main).getLayoutParams()).weight, 0f);

        screen.findViewById(IdRes.tv_reason_three4).performClick();
        assertTrue(events().contains(QQ_EVENT + "未付费页面事件"));
    }

    @Test
    public void payDialogOnAPhoneFiresItsListenersAndReportsShowAndBack() throws Exception {
        // The setters return the dialog, so they chain on create().
        PayDialog dialog = new PayDialog.Builder(open(new Intent())).create()
                .setPayClickListener(record("pay"))
                .setLoginClickListener(record("login"))
                .setCloseClickListener(record("close"));
        dialog.show();
        // On a phone the dialog's content root is 300dp wide, converted with the app's own density
        // helper.
        assertEquals(dp(300), contentWidth(dialog));
        click(dialog, IdRes.tv_pay, IdRes.tv_login, IdRes.iv_close_dialog);
        assertEquals("[pay, login, close]", clicks.toString());
        // Tapping outside leaves the dialog showing; only Back closes it, and that close is
        // reported.
        tapOutside(dialog);
        assertTrue(dialog.isShowing());

        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // The record holds exactly two events, in order: shown, then closed by Back.
        assertEquals("[" + PAY_EVENT + "弹框曝光, " + PAY_EVENT + "点击关闭]", events().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void exitDialogOnAPadUsesThePadLayoutAndFiresItsListeners() {
        ExitDialog dialog = new ExitDialog.Builder(open(new Intent())).create()
                .setLeftClickListener(record("left"))
                .setRightClickListener(record("right"));
        dialog.show();
        assertEquals(dp(460), contentWidth(dialog));
        click(dialog, IdRes.tv_left, IdRes.tv_right);
        assertEquals("[left, right]", clicks.toString());
        tapOutside(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void ruleDialogShowsTheRuleAndClosesOnlyOnBack() {
        RuleDialog dialog = new RuleDialog.Builder(open(new Intent())).create();
        dialog.show();
        // The rule panel is the content's first child, and the panel's first child is the title.
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("付费规则", ((TextView) panel.getChildAt(0)).getText().toString());
        tapOutside(dialog);
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    private static RuleActivity2 open(Intent intent) {
        intent.setClass(App.get(), RuleActivity2.class);
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found.
        return Robolectric.buildActivity(RuleActivity2.class, intent).setup().get();
    }

    private static Spanned text(RuleActivity2 screen, int id) {
        return (Spanned) ((TextView) screen.findViewById(id)).getText();
    }

    private static void assertSpan(Spanned text, Class<?> type, int start, int end, String covered) {
        // Only the first span of the type is checked; a text without one fails with an index
        // error.
        Object span = text.getSpans(0, text.length(), type)[0];
        assertEquals(start, text.getSpanStart(span));
        assertEquals(end, text.getSpanEnd(span));
        assertEquals(covered, text.subSequence(start, end).toString());
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    private static void click(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    private static int contentWidth(Dialog dialog) {
        // The width comes from the layout params of the inflated root, so it is the width the
        // layout asked for and not a measured one.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams().width;
    }

    private static int dp(int dp) {
        return AppInfoUtils.dp2px(dp);
    }

    /** A touch far outside the dialog's window, as a tap beside the dialog. */
    private static void tapOutside(Dialog dialog) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point -500, -500 lies outside the dialog's window, so a dialog that cancels on
            // an outside touch would close.
            dialog.onTouchEvent(MotionEvent.obtain(now, now, action, -500, -500, 0));
        }
        // Runs anything the touch posted to the main looper, such as a dismissal, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The analytics events reported so far: the tracker reports on one background thread, in order. */
    private static List<String> events() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The empty task queues behind every report already posted to that thread, so once it
        // counts down, the earlier reports are recorded.
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Waits at most five seconds; on a timeout the record is read as it stands.
        done.await(5, TimeUnit.SECONDS);
        List<String> events = new ArrayList<>();
        for (String call : MobclickAgent.calls) {
            // Only event calls are kept; any other recorded calls are dropped.
            if (call.startsWith("onEvent ")) {
                events.add(call);
            }
        }
        return events;
    }
}
