/*
 * Sets up a screen explaining paid-service terms. It gives a set of reason rows their spacing and
 * text sizes, colors a chosen character range of each row green, and turns one row into a tappable
 * QQ hint. initData chooses the analytics label payStatus from whether a TITLE extra is present,
 * and onClick sends that label when the hint is tapped. The ISHORIZONTAL extra swaps the last
 * row's text, shifts its highlight range and gives the content area a layout weight of 15.
 */
package com.jalnoren.plugin.payview.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.plugin.payview.R.ColorRes;
import com.jalnoren.plugin.payview.R.IdRes;
import com.jalnoren.plugin.payview.R.LayoutRes;
import com.jalnoren.plugin.payview.R.StringRes;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ToastUtil;

/**
 * 用于展示付费相关信息的界面
 */
public class RuleActivity2 extends BBParentActivity implements View.OnClickListener {
    /**
     * 可点击的QQ提示文本
     */
    private TextView qqView;
    
    /**
     * 统计事件参数，区分已付费与未付费页面
     */
    private String payStatus;
    
    @Override
    protected void setScreenRotation() {
    }
    
    @Override
    protected int getTitleResId() {
        return StringRes.rule;
    }
    
    @Override
    protected void initData() {
        // A non-empty TITLE extra marks the paid variant: it replaces the title text and picks the
        // paid label. A null or "" extra leaves the title as is and picks the unpaid label.
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            payStatus = "已付费页面事件";
            titleView.setText(title);
        } else {
            payStatus = "未付费页面事件";
        }
    }
    
    @Override
    protected int getLayoutId() {
        return LayoutRes.act_rule;
    }
    
    @Override
    protected void initView() {
        // Defaults to false when the extra is absent, so callers that pass nothing take the
        // non-horizontal branch below.
        boolean isHorizontal = getIntent().getBooleanExtra("ISHORIZONTAL", false);
        
        
        initNormalView(findView(IdRes.rl_protocol_content), 0f, 0f, 30f, 30f, 30f, 30f);
        
        // Each trailing pair is a [start, end) character range of the row text to color green, so
        // 35, 43 colors characters 35 through 42, eight in all. A pair of 0, 0 is an empty range
        // and leaves the row uncolored.
        styleReason(IdRes.rl_reason_one, IdRes.tv_oval_one, IdRes.tv_reason_one, IdRes.tv_one, 35, 43);
        
        styleReason(IdRes.rl_reason_two, IdRes.tv_oval_two, IdRes.tv_reason_two, IdRes.tv_two, 14, 20);
        
        styleReason(IdRes.rl_reason_3, IdRes.tv_oval_3, IdRes.tv_reason_3, IdRes.tv_3, 0, 0);
        
        styleReason(IdRes.rl_reason_4, IdRes.tv_oval_4, IdRes.tv_reason_4, IdRes.tv_4, 12, 16);
        
        styleReason(IdRes.rl_reason_5, IdRes.tv_oval_5, IdRes.tv_reason_5, IdRes.tv_5, 0, 0);
        
        styleReason(IdRes.rl_reason_three, IdRes.tv_oval_three, IdRes.tv_reason_three, IdRes.tv_three, 0, 0);
        
        styleReason(IdRes.rl_reason_four, IdRes.tv_oval_four, IdRes.tv_reason_four, IdRes.tv_four, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three1, IdRes.tv_oval_three1, IdRes.tv_reason_three1, IdRes.tv_three1, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three2, IdRes.tv_oval_three2, IdRes.tv_reason_three2, IdRes.tv_three2, 32, 47);
        
        styleHighlightedReason(IdRes.rl_reason_three3, IdRes.tv_oval_three3, IdRes.tv_reason_three3, IdRes.tv_three3, 0, 0);
        
        // This row is styled again below with a range picked by orientation. Each styling call
        // rebuilds the text from getText().toString(), which drops earlier spans, so only the
        // later coloring remains.
        styleHighlightedReason(IdRes.rl_reason_three4, IdRes.tv_oval_three4, IdRes.tv_reason_three4, IdRes.tv_three4, 17, 30);
        
        // The tap target is the whole text view, not just its green, underlined range.
        qqView = (TextView) findView(IdRes.tv_reason_three4);
        qqView.setOnClickListener(this);
        
        RelativeLayout parentView = (RelativeLayout) findView(IdRes.rl_protocol_main);
        if (!isHorizontal) {
            styleHighlightedReason(IdRes.rl_reason_three4, IdRes.tv_oval_three4, IdRes.tv_reason_three4, IdRes.tv_three4, 17, 30);
        } else {
            // The new text is set before styling so that the range 16..29 (13 characters, like
            // 17..30 in the other branch) lands on the new string. Styling first would lose the
            // span when setText replaced the text.
            qqView.setText(AppInfoUtils.getString(StringRes.protocol_reason_three42));
            styleHighlightedReason(IdRes.rl_reason_three4, IdRes.tv_oval_three4, IdRes.tv_reason_three4, IdRes.tv_three4, 16, 29);
            // The cast requires rl_protocol_main's parent to be a LinearLayout; with any other
            // parent it throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentView.getLayoutParams();
            params.weight = 15;
            parentView.setLayoutParams(params);
        }
    }
    
    /**
     * Applies another sizing scheme to the same rows: a 20-size title, fixed values for the
     * content block and image, and its own ranges, such as 29..42 for the first row. Like
     * initView, it ends by registering the QQ hint listener.
     */
    private void initCompactViews() {
        TextView title = (TextView) findView(IdRes.tv_protocol_title);
        initTextSize(title, 20);
        initNormalView(title, 0f, 0f, 0f, 50f, 0f, 20f);
        
        initNormalView(findView(IdRes.rl_protocol_content), 850f, 0f, 30f, 0f, 30f);
        
        initNormalView(findView(IdRes.iv_protocol), 850f, 1148f, 30f, 0f, 30f);
        
        styleReason(IdRes.rl_reason_one, IdRes.tv_oval_one, IdRes.tv_reason_one, IdRes.tv_one, 29, 42);
        
        styleReason(IdRes.rl_reason_two, IdRes.tv_oval_two, IdRes.tv_reason_two, IdRes.tv_two, 12, 16);
        
        styleReason(IdRes.rl_reason_three, IdRes.tv_oval_three, IdRes.tv_reason_three, IdRes.tv_three, 0, 0);
        
        styleReason(IdRes.rl_reason_four, IdRes.tv_oval_four, IdRes.tv_reason_four, IdRes.tv_four, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three1, IdRes.tv_oval_three1, IdRes.tv_reason_three1, IdRes.tv_three1, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three2, IdRes.tv_oval_three2, IdRes.tv_reason_three2, IdRes.tv_three2, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three3, IdRes.tv_oval_three3, IdRes.tv_reason_three3, IdRes.tv_three3, 0, 0);
        
        styleHighlightedReason(IdRes.rl_reason_three4, IdRes.tv_oval_three4, IdRes.tv_reason_three4, IdRes.tv_three4, 17, 30);
        
        qqView = (TextView) findView(IdRes.tv_reason_three4);
        qqView.setOnClickListener(this);
    }
    
    /**
     * Like styleReason, but it passes different spacing values and sets no text size on the oval.
     * Only for rl_reason_three4, chosen by id, the green range is also underlined. Indices must
     * satisfy 0 <= start <= end <= text length, or setSpan throws IndexOutOfBoundsException.
     */
    private void styleHighlightedReason(int reasonId, int ovelId, int reasonTvId, int preTvId, int startindex, int endIndex) {
        initNormalView(findView(reasonId), 0f, 0f, 0f, 20f);
        
        TextView ovalTV = (TextView) findView(ovelId);
        initNormalView(ovalTV, 20f, 20f, 20f, 24f);
        
        TextView reasonTV = (TextView) findView(reasonTvId);
        initTextSize(reasonTV, 16);
        TextView preTv = (TextView) findView(preTvId);
        initTextSize(preTv, 16);
        initNormalView(reasonTV, 0f, 0f, 70f, 0f);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(AppInfoUtils.getColor(ColorRes.green_pay));
        SpannableStringBuilder builder = new SpannableStringBuilder(reasonTV.getText().toString());
        builder.setSpan(foregroundColorSpan, startindex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (reasonId == IdRes.rl_reason_three4) {
            builder.setSpan(new UnderlineSpan(), startindex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        reasonTV.setText(builder);
    }
    
    /**
     * Sets the row spacing, a 10-size oval marker and 16-size text on both text views. It then
     * colors [startindex, endIndex) of the row text with green_pay, working on a copy rebuilt from
     * plain text.
     */
    private void styleReason(int reasonId, int ovelId, int reasonTvId, int preTvId, int startindex, int endIndex) {
        initNormalView(findView(reasonId), 0f, 0f, 0f, 20f);
        
        TextView ovalTV = (TextView) findView(ovelId);
        initNormalView(ovalTV, 50f, 50f, 0f, 0f);
        initTextSize(ovalTV, 10);
        
        TextView reasonTV = (TextView) findView(reasonTvId);
        initTextSize(reasonTV, 16);
        TextView preTv = (TextView) findView(preTvId);
        initTextSize(preTv, 16);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(AppInfoUtils.getColor(ColorRes.green_pay));
        SpannableStringBuilder builder = new SpannableStringBuilder(reasonTV.getText().toString());
        builder.setSpan(foregroundColorSpan, startindex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reasonTV.setText(builder);
    }
    
    @Override
    public void onClick(View v) {
        // Matches by reference against the one view registered above and ignores all other views.
        // The event carries payStatus, so taps are counted separately for paid and unpaid pages.
        if (v == qqView) {
            LogUtils.logTestError(payStatus + "=====mTvQQ");
            UmengTracker.getInstance().sendEvent("8CB94C6D0D4C01C9CAE56691C549C6BD", payStatus);
            ToastUtil.showToast(AppInfoUtils.getString(StringRes.tip_qq));
        }
    }
    
}
