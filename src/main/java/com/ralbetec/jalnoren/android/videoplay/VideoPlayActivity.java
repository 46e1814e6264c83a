/*
 * Plays a list of videos, either an album fetched by topic or a list passed in the launching
 * intent, on a texture view that switches between a small framed view beside the episode list and
 * full screen through scale animations. For each episode, playVideo tries a finished download
 * first, then a cached file, then a URL fetched through the episode's policy list. A failed URL
 * request retries once with a backup policy, and player errors or slow speed switch to a backup
 * policy. A one-second CountDownTimer runs only while playing and drives the seek bar, the clock,
 * the automatic switch to full screen and the banner and corner ad requests, while RxJava interval
 * timers count persisted app seconds that gate interstitials and the seconds spent in each screen
 * mode. Player state callbacks tie these together, and fields such as playIndex, resumePosition,
 * currentPolicy and screenState carry state across the steps.
 */
package com.ralbetec.jalnoren.android.videoplay;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.ralbetec.jalnoren.android.ad.bean.AdBannerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInterstitialBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.mvp.AdView;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.android.audio.MediaNotificationManager;
import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.videocore.control.OnNetConnectStateChangeListener;
import com.ralbetec.jalnoren.android.videocore.control.OnPlayerEventListener;
import com.ralbetec.jalnoren.android.videocore.control.VideoPlayer;
import com.ralbetec.jalnoren.android.videocore.error.PlayerError;
import com.ralbetec.jalnoren.android.videocore.widget.SimpleExoPlayerView;
import com.ralbetec.jalnoren.android.videoplay.adapter.VideoPlayAdapter;
import com.ralbetec.jalnoren.android.videoplay.bean.VideoAlbumDetailBean;
import com.ralbetec.jalnoren.android.videoplay.bean.VideoPlayCountHelper;
import com.ralbetec.jalnoren.android.videoplay.cache.VideoCacheProxyManager;
import com.ralbetec.jalnoren.android.videoplay.handler.ErrorHandler;
import com.ralbetec.jalnoren.android.videoplay.handler.ExtraInfoHandler;
import com.ralbetec.jalnoren.android.videoplay.handler.NetworkHandler;
import com.ralbetec.jalnoren.android.videoplay.handler.VideoLogHandler;
import com.ralbetec.jalnoren.android.videoplay.manager.PopupManager;
import com.ralbetec.jalnoren.android.videoplay.mvp.VideoContract;
import com.ralbetec.jalnoren.android.videoplay.mvp.VideoPlayPresenter;
import com.ralbetec.jalnoren.android.videoplay.param.AnchorView;
import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;
import com.ralbetec.jalnoren.android.videoplay.popup.PlayerActionCallback;
import com.ralbetec.jalnoren.android.videoplay.popup.VideoPopup;
import com.ralbetec.jalnoren.android.videoplay.util.AlbumUtil;
import com.ralbetec.jalnoren.android.videoplay.util.DefinitionUtil;
import com.ralbetec.jalnoren.android.videoplay.util.PlayErrorReporter;
import com.ralbetec.jalnoren.android.videoplay.util.PlayPageStatistics;
import com.ralbetec.jalnoren.android.videoplay.util.SleepModeHelper;
import com.ralbetec.jalnoren.android.videoplay.util.TimeFormatUtil;
import com.ralbetec.jalnoren.android.videoplay.util.VideoPlayerHelper;
import com.ralbetec.jalnoren.android.videoplay.window.AlbumDownloadPopup;
import com.ralbetec.jalnoren.android.videoplay.window.SleepTimePopup;
import com.ralbetec.jalnoren.android.videoplay.window.WatchTimePopup;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.service.BaseActivity;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.appconfig.AdConfigItem;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.appconfig.AutoFullScreenConfig;
import com.ralbetec.jalnoren.core.service.appconfig.PlaceAdInfo;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ChannelUtil;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoPlayCountBean;
import com.ralbetec.jalnoren.core.service.video.VideoPolicyBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordDao;
import com.ralbetec.jalnoren.core.service.video.policy.VideoUrlRequester;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialogCallback;
import com.ralbetec.jalnoren.core.util.ActivityUtil;
import com.ralbetec.jalnoren.core.util.ClickUtil;
import com.ralbetec.jalnoren.core.util.DateUtil;
import com.ralbetec.jalnoren.core.util.DensityUtil;
import com.ralbetec.jalnoren.core.util.FileUtil;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.util.NavigationBarUtil;
import com.ralbetec.jalnoren.core.util.NetworkUtil;
import com.ralbetec.jalnoren.core.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The class is the player view for VideoPlayPresenter and receives four kinds of callbacks: proxy
 * cache progress (CacheListener), ad results (AdView), actions raised by the player handlers
 * (PlayerActionCallback) and album load results (VideoContract.View). All of them change the same
 * playback fields, so they are expected on the main thread.
 */
public class VideoPlayActivity extends BaseActivity implements CacheListener, AdView, PlayerActionCallback,
        VideoContract.View {

    /* 以下为布局相关对象 */
    @BindView(2131689794)
    RelativeLayout rl_video_player_bg;
    /**
     * textureView is the surface the VideoPlayer attaches to. The scale animations and the layout
     * parameter changes in playScaleAnimation act on it, and rl_video_player is the frame drawn
     * around it in small mode.
     */
    @BindView(2131689795)
    SimpleExoPlayerView textureView;
    @BindView(2131689796)
    RelativeLayout rl_video_player;
    @BindView(2131689797)
    RelativeLayout rl_video_player_bottom;
    @BindView(2131689798)
    ImageView iv_video_player_play_state;
    @BindView(2131689799)
    ImageView iv_video_player_play_mode;
    @BindView(2131689800)
    TextView tv_show_time;
    @BindView(2131689801)
    TextView tv_length_time;
    @BindView(2131689802)
    SeekBar seekBar;
    /**
     * The visibility of the loading overlay is used as state: isLoadingVisible makes taps on the
     * video, the popup buttons and the automatic full-screen switch do nothing while an episode is
     * loading.
     */
    @BindView(2131689803)
    LinearLayout ll_video_player_loading;
    @BindView(2131689804)
    ImageView iv_video_player_loading;
    @BindView(2131689805)
    LinearLayout ll_video_player_buffering;
    @BindView(2131689806)
    ImageView iv_video_player_buffering;
    /**
     * The visibility of the failure overlay is also state: showPlayFailure records failure
     * statistics only when the overlay was hidden before, and several buttons show its text as a
     * toast instead of acting.
     */
    @BindView(2131689807)
    LinearLayout ll_video_player_failed;
    @BindView(2131689808)
    ImageView iv_video_player_failed_refresh;
    @BindView(2131689809)
    TextView tv_video_player_failed;
    @BindView(2131689810)
    RelativeLayout rl_video_player_top;
    @BindView(2131689811)
    ImageView iv_video_player_back;
    @BindView(2131689812)
    TextView tv_video_player_name;
    @BindView(2131689814)
    TextView tv_video_player_net;
    @BindView(2131689815)
    TextView tv_video_player_time;
    /**
     * When no animation is running, a visible episode list means small mode and a gone list means
     * full mode. Many methods fall back on this check when screenState is -1.
     */
    @BindView(2131689816)
    RelativeLayout rl_video_list;
    @BindView(2131689817)
    TextView tv_video_player_album;
    @BindView(2131689818)
    RecyclerView rv_video_list;
    /**
     * Container 1 to 3 hold banner1 to banner3, container 4 holds corner1, container 5 holds
     * corner2 and container 6 holds the ant1 and ant2 interstitials. A visible container 6 is
     * treated as an interstitial on screen.
     */
    @BindView(2131689819)
    ViewGroup fl_ad_container;
    @BindView(2131689820)
    ViewGroup fl_ad_container2;
    @BindView(2131689821)
    ViewGroup fl_ad_container3;
    @BindView(2131689822)
    ViewGroup fl_ad_container4;
    @BindView(2131689823)
    ViewGroup fl_ad_container5;
    @BindView(2131689824)
    ViewGroup fl_ad_container6;
    /**
     * The long-press unlock icon is only shown while babyLocked is true; handler message 2 toggles
     * it.
     */
    @BindView(2131689825)
    ImageView iv_video_player_long_lock;
    @BindView(2131689847)
    TextView tv_video_player_screen;
    @BindView(2131689848)
    TextView tv_video_player_lock;
    @BindView(2131689849)
    TextView tv_video_player_download;

    /* 适配器 */
    private VideoPlayAdapter videoListAdapter;
    private LinearLayoutManager videoListLayoutManager;

    /* PopupWindow相关对象 */
    private PopupManager popupManager;
    /**
     * Each popup is built on first use and its content view, anchor and listener are kept in the
     * fields below, so later calls only ask PopupManager to show it again.
     */
    private SleepTimePopup sleepTimePopup;
    private VideoPopup screenPopup;
    private WatchTimePopup watchTimePopup;
    private VideoPopup albumIntroPopup;
    private AlbumDownloadPopup albumDownloadPopup;
    private AnchorView sleepTimeAnchor;
    private AnchorView screenPopupAnchor;
    private AnchorView watchTimeAnchor;
    private AnchorView albumIntroAnchor;
    private AnchorView albumDownloadAnchor;
    private PopupContentView sleepTimeView;
    private PopupContentView screenPopupView;
    private PopupContentView watchTimeView;
    private PopupContentView albumIntroView;
    private PopupContentView albumDownloadView;

    private SleepTimePopup.SleepTimePopupListener sleepTimeListener;
    private VideoPopup.PopupListener screenPopupListener;
    private WatchTimePopup.WatchTimePopupListener watchTimeListener;
    private VideoPopup.PopupListener albumIntroListener;
    private VideoPopup.PopupListener albumDownloadListener;

    /* 动画相关对象 */
    private AnimationDrawable loadingAnimation;
    private AnimationDrawable bufferingAnimation;

    /* 业务相关标识 */
    private boolean canPlayNext;
    /**
     * True when the page was opened with is_off_line_page. The screen and lock buttons then skip
     * the network check and only require that the player is playing or, for the lock, nothing.
     */
    private boolean offlinePage;
    /**
     * While true, the back key is ignored and a tap in full screen flashes the unlock icon instead
     * of shrinking the video.
     */
    private boolean babyLocked = false;
    /**
     * Set on every tick and cleared in onFinish. stopWatchTimer calls onFinish itself after
     * cancel, so startWatchTimer can rely on this flag to avoid starting the CountDownTimer while
     * it is already ticking.
     */
    private boolean timerRunning = false;
    /**
     * Set by getDownloadedPath, getCachedPath and onCacheAvailable and cleared by resetPlayFlags.
     * They make doRefresh restart locally without a network check, fill the seek bar's secondary
     * progress and tell statistics where the play came from.
     */
    private boolean playedFromDownload = false;
    private boolean playedFromCache = false;
    /**
     * onPause stores whether the player was playing, so onResume only restarts a video that was
     * playing when the page left. A pause in the player state 1 keeps the previous value.
     */
    private boolean resumeOnResume = true;

    /* 数据相关对象 */
    private VideoAlbumDetailBean videoAlbum;
    /**
     * The same list object is passed to the adapter and to the download popup, so
     * onVideoAlbumLoaded clears and refills it in place; replacing the reference would leave the
     * adapter showing the old list.
     */
    private List<VideoDetailBean> videoList = new ArrayList<>();
    /**
     * The current episode's own policy list, prepared by initPolicies. Index 0 is the default,
     * index 1 always exists after preparation, and index 2 exists only when the episode brought
     * three policies.
     */
    private List<VideoPolicyBean> videoPolicy;
    /**
     * The policy of the last URL request. Its type tells default (0) from backups; album mode also
     * uses its definition key when checking downloads and cache, so those checks expect
     * initPolicies to have run.
     */
    private VideoPolicyBean currentPolicy;
    private SettingManager settingManager;
    private HttpProxyCacheServer videoCacheManager;
    private VideoPlayer videoPlayer;

    /* 定时器 */
    private CountDownTimer progressTimer;

    /* 播放相关的默认值 */
    private int screenWidth;
    /**
     * screenWidth is always the longer side and screenHeight the shorter one (see initData), so
     * the layout maths treats the screen as landscape.
     */
    private int screenHeight;
    /**
     * Duration in milliseconds, read when tracks change. It sets the seek bar maximum and is
     * divided by 1000 when a play is counted.
     */
    private long videoLengthLong;
    private String videoLengthText;
    private String pageName;
    private String tag;
    private int columnId;
    private int topicId;
    private String albumName;
    /**
     * Album episode number to open with; a value above 0 overrides the playback history in
     * onVideoAlbumLoaded.
     */
    private int no;
    private int playIndex;
    /**
     * Position in milliseconds to resume from. Values of 0 or -1 count as none, and resumePlayback
     * then reloads the whole episode instead of seeking.
     */
    private int resumePosition = -1;
    /**
     * Seconds counted by the progress timer. It starts at -1 because a CountDownTimer ticks once
     * right at start, which brings it to 0; onStop reports it and sets it back to -1.
     */
    private int playTotalTime = -1;
    /**
     * Furthest playback second reached in this play. SeekBarListener only raises it,
     * onTracksChanged resets it to 0, and reportPlayCount grades the view with it.
     */
    private long videoTimeShowLong = 0L;
    /**
     * Target mode of the scale animation while it runs (0 full, 1 small) and -1 otherwise; doScale
     * ignores taps while it is not -1.
     */
    private int screenState = -1;
    /**
     * Last sleep popup type requested by a player action (1 or 2); it is passed straight to the
     * sleep popup.
     */
    private int sleepType = 0;
    /**
     * Set to 1 for the network, 3 for downloads and 2 for cache when an episode starts.
     */
    private int playSource = 1;
    /**
     * Count of speed readings below the definition's minimum. Readings need not be consecutive:
     * the count is cleared only when the player enters state 2 or a URL request fails.
     */
    private int slowNetCount;

    /**
     * Index into playModeNames and playModeIcons; 0 advances through the list with wrap-around, 1
     * replays the same episode.
     */
    private int modeIndex = 0;

    private final int STATE_UNKNOWN = -1;
    private final int STATE_SMALL_SCREEN = 0;
    private final int STATE_FULL_SCREEN = 1;
    private final int STATE_LOCK_SCREEN = 2;
    private final int STATE_SLEEP_SCREEN = 3;

    private String[] playModeNames = {"列表循环", "单曲循环"};
    private int[] playModeIcons = {R.drawable.video_player_recycle_play_selector, R.drawable.video_player_single_play_selector};

    /**
     * Used only to format the measured speed for the log.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /* 统计相关对象 */
    private PlayPageStatistics statistics;
    /**
     * Set when a play's tracks are ready and cleared after the play is counted. An empty value
     * makes reportPlayCount do nothing, which keeps a play from being counted twice.
     */
    private String startTimeStamp = "";

    /* 页面停留时间 */
    private int pageTimeFull = 0;
    /**
     * Seconds spent in full and small mode, raised by the interval timers below. onPause sends
     * both to analytics and sets them back to 0.
     */
    private int pageTimeSmall = 0;

    /**
     * Set by onAdDismiss and cleared by onAdLoad; the scale animation keeps a dismissed container
     * hidden when it switches modes.
     */
    private boolean banner1Dismissed = false;
    private boolean banner2Dismissed = false;
    private boolean banner3Dismissed = false;
    private boolean corner1Dismissed = false;
    private boolean corner2Dismissed = false;

    /**
     * Cleared when a slot's load is sent and set again by onAdReload, so each slot has at most one
     * request pending. The corner flags are also set again when the current network is not
     * supported.
     */
    private boolean banner1Allowed = true;
    private boolean banner2Allowed = true;
    private boolean banner3Allowed = true;
    private boolean corner1Allowed = true;
    private boolean corner2Allowed = true;
    private boolean interstitialAllowed = true;

    /**
     * Show durations returned by onAdReload for the next load of each slot; 0 keeps the configured
     * duration.
     */
    private int banner1ShowDuration = 0;
    private int banner2ShowDuration = 0;
    private int banner3ShowDuration = 0;
    private int corner1ShowDuration = 0;
    private int corner2ShowDuration = 0;

    /**
     * The refreshNow value of the slot's last onAdReload, passed along with the next load of that
     * slot.
     */
    private boolean banner1LoadFailed = false;
    private boolean banner2LoadFailed = false;
    private boolean banner3LoadFailed = false;
    private boolean corner1LoadFailed = false;
    private boolean corner2LoadFailed = false;

    /**
     * True from the start of a platform 2 interstitial load until its onAdReload. Meanwhile the
     * ready state pauses playback instead of starting the watch timer.
     */
    private boolean interstitialLoading = false;

    /**
     * The first interstitial request on this page always uses ant2, whatever the screen mode.
     */
    private boolean firstAdLoad = true;

    /**
     * Each timer keeps its subscription so it can be stopped in onPause; the page timers also
     * check them to avoid starting a second subscription.
     */
    private Disposable pageTimeFullDisposable;
    private Disposable appTimerDisposable;
    private Disposable pageTimeSmallDisposable;
    private Disposable prepareDisposable;

    /**
     * Stays an empty list when the config or its ad part is disabled, so the ad loops find no
     * slots.
     */
    private List<AdConfigItem> adConfigs = new ArrayList<>();
    private AutoFullScreenConfig otherAdConfig;
    private AdPresenter adPresenter;
    /**
     * Only the interstitial (ant) manager is kept here; onResume, onPause and the popups resume,
     * pause or close it.
     */
    private AdManagerInterface adManager;
    /**
     * Persisted counter raised on each progress tick. A banner or corner slot is requested once
     * its delay is at or below this count.
     */
    private int adRequestCount = 0;

    /**
     * Persisted seconds counted by the app timer; an interstitial slot is eligible once its delay
     * is at or below it.
     */
    private int appTimeCount = 0;
    /**
     * Seconds required between interstitials. It is 0 until the first check, which takes the
     * config's first-show interval, and later becomes the duration returned by onAdReload.
     */
    private int interstitialInterval = 0;
    /**
     * Seconds counted toward the next interstitial, persisted every second by the app timer and
     * compared with interstitialInterval.
     */
    private int interstitialElapsed = 0;
    private boolean interstitialDelayReached = false;

    /**
     * Dialog asking for confirmation before playing over a mobile network; confirming stores the
     * consent, closing it leaves the page.
     */
    private NetTipDialog exitDialog;

    /**
     * Main-thread handler for four message codes: 0 hides the small-mode chrome, 1 shows it, 2
     * toggles the unlock icon and 3 shows the corner1 container after a delay.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    rl_video_player_top.setVisibility(View.GONE);
                    rl_video_player.setVisibility(View.GONE);
                    rl_video_list.setVisibility(View.GONE);
                    break;
                case 1:
                    rl_video_player_top.setVisibility(View.VISIBLE);
                    rl_video_player.setVisibility(View.VISIBLE);
                    rl_video_list.setVisibility(View.VISIBLE);
                    break;
                // When locked, a visible icon is hidden and a hidden one is shown with another
                // message 2 queued for 2 s, which hides it again; so each tap flashes the icon for
                // 2 s. A finishing activity returns without calling super.
                case 2:
                    if (!ActivityUtil.isActivityFinishing(VideoPlayActivity.this)) {
                        if (babyLocked) {
                            if (iv_video_player_long_lock.getVisibility() == View.VISIBLE) {
                                iv_video_player_long_lock.setVisibility(View.GONE);
                                break;
                            }
                            iv_video_player_long_lock.setVisibility(View.VISIBLE);
                            uiHandler.sendEmptyMessageDelayed(2, 2000L);
                            break;
                        }
                        iv_video_player_long_lock.setVisibility(View.GONE);
                        break;
                    }
                    return;
                // Sent 500 ms after a shrink starts. If a full-screen animation started in the
                // meantime (screenState 0) the corner stays hidden.
                case 3:
                    if (screenState != 0) {
                        fl_ad_container4.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Supplies the presenter that requestVideoAlbum casts back to VideoContract.Presenter.
     */
    protected VideoContract.Presenter createPresenter() {
        return new VideoPlayPresenter();
    }

    /**
     * Runs before the layout: it sends the media notification manager's exit command, keeps the
     * screen on for the whole page and colours the navigation bar for small mode.
     */
    @Override
    protected void setupWindow() {
        super.setupWindow();
        MediaNotificationManager.sendExitCommand(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setNavigationBarMode("small");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_player;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        titleBar.setVisibility(View.GONE);
    }

    /**
     * The order matters: the player and settingManager are created before parseIntentExtras reads
     * the blue filter setting, the list is filled before the adapter is built, and the progress
     * timer exists before any ready state can start it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The metrics follow the current orientation, so the values are swapped when the display
        // is read in portrait; the rest of the code needs width to be the longer side.
        if (screenWidth < screenHeight) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }

        LogUtil.d("test", "onCreate: " + screenWidth + "-" + screenHeight);

        // Both image views must hold an AnimationDrawable, or these casts throw
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) iv_video_player_loading.getDrawable();
        bufferingAnimation = (AnimationDrawable) iv_video_player_buffering.getDrawable();

        initPlayerAndServices();
        parseIntentExtras();
        initVideoList();
        initPlayerListeners();
        createProgressTimer();
        initPlayerHandlers();

        createNetworkDialog();

        // A 1 ms shrink puts the video into small mode right away; its end listener sets the real
        // sizes and margins.
        playScaleAnimation(1, 0.69f, 1, 0.69f, 0.13f, 0.74f, 1, textureView, 1);
    }

    @Override
    public void initListeners() {
    }

    /**
     * Keeps the time labels and the furthest second in step with the seek bar, both for user drags
     * and for the progress set by the timer.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A user drag seeks the player and stores the position for later resumes. Removing
            // every handler message cancels a pending unlock-icon hide and a pending corner show.
            if (progress >= 0) {
                if (fromUser) {
                    resumePosition = progress;
                    videoPlayer.seekTo(progress);
                    uiHandler.removeCallbacksAndMessages(null);
                }
                tv_show_time.setText(TimeFormatUtil.formatTime(progress));
                // Integer division turns milliseconds into whole seconds: progress 65400 gives 65,
                // and the stored value only grows.
                if (videoTimeShowLong < (progress / 1000)) {
                    videoTimeShowLong = progress / 1000;
                }
                tv_length_time.setText(videoLengthText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Only the end of a drag is recorded, so one drag gives one statistics event.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            statistics.onEvent("play_page", "拖动滑轨");
            statistics.onAction("进度条滑动");
        }
    }

    private void logMessage(String message) {
    }

    /**
     * 初始化播放器和相关对象
     */
    private void initPlayerAndServices() {
        // Registers for DownloadEvent; releaseResources unregisters.
        EventBus.getDefault().register(this);

        /* 获取设置单例 */
        settingManager = SettingManager.getInstance();
        // The persisted ad counters are read after load, so ad timing carries on from earlier
        // pages instead of starting over.
        settingManager.load();

        adRequestCount = settingManager.getAdRequestCount();
        appTimeCount = settingManager.getAppTimeCount();
        interstitialInterval = settingManager.getFixedIntervalTimeOnAd();
        interstitialElapsed = settingManager.getIntervalTimeOnAd();

        /* 获取视频播放器 */
        videoPlayer = new VideoPlayer(this);
        // The view is attached only if it isn't already; onResume repeats this check after the
        // page comes back.
        VideoPlayerHelper.attach(videoPlayer);

        if (!videoPlayer.isViewAttached()) {
            videoPlayer.attachView(textureView);
        }

        // The proxy may be null; every use below checks it first.
        videoCacheManager = VideoCacheProxyManager.getInstance().getProxy();

        /* 创建弹出窗口管理器 */
        popupManager = new PopupManager();

        /* 创建广告控制器 */
        adPresenter = new AdPresenter(this, this);

        AppConfigBean config = AppConfigManager.getInstance().getAppConfig();

        // config.getAdConfig() and getOtherConfig() are read only when their switch is on.
        if (config != null && AppConfigManager.getInstance().isAdConfigEnabled()) {
            adConfigs = config.getAdConfig().getAdList();
        }

        if (config != null && AppConfigManager.getInstance().isOtherConfigEnabled()) {
            otherAdConfig = config.getOtherConfig().getAutoFullScreenConfig();
        }
    }

    /**
     * 解析Intent中的参数
     */
    private void parseIntentExtras() {
        // Missing string extras become empty strings so later concatenation and equality checks
        // never see null.
        pageName = getIntent().getStringExtra("page") == null ? "" : getIntent().getStringExtra("page");
        offlinePage = getIntent().getBooleanExtra("is_off_line_page", false);
        tag = getIntent().getStringExtra("tag") == null ? "" : getIntent().getStringExtra("tag");
        columnId = getIntent().getIntExtra("column_id", 0);
        topicId = getIntent().getIntExtra("topic_id", 0);
        albumName = getIntent().getStringExtra("album_name") == null ? "" : getIntent().getStringExtra("album_name");
        playIndex = getIntent().getIntExtra("pos", 0);
        canPlayNext = getIntent().getBooleanExtra("can_play_next", false);
        no = getIntent().getIntExtra("no", 0);

        // A passed play list replaces the empty default; the unchecked cast expects a List of
        // VideoDetailBean.
        if (getIntent().getSerializableExtra("play_list") != null) {
            videoList = (List<VideoDetailBean>) (getIntent().getSerializableExtra("play_list"));
        }

        // The blue filter is opened only when the intent asks for it and the setting says it is
        // still closed.
        if (getIntent().getBooleanExtra("blue_filter", false) && !settingManager.isBlueFilterOpened()) {
            openBlueFilter();
        }

        // statistics must exist before any listener or click handler fires, since almost all of
        // them report to it.
        statistics = new PlayPageStatistics(mContext, pageName, tag, topicId, albumName);

        LogUtil.d("test", "initIntentExtra: " + pageName + "_" + tag + "_" + columnId + "_" + topicId + "_" + albumName + "_" + playIndex + "_" + canPlayNext);
        LogUtil.d("test", "videoPlayList.size: " + videoList.size());
    }

    /**
     * 初始化视频列表
     */
    private void initVideoList() {
        // The adapter receives the same list object that onVideoAlbumLoaded refills later.
        videoListAdapter = new VideoPlayAdapter(videoList, AlbumUtil.isAlbum(albumName));
        videoListLayoutManager = new LinearLayoutManager(this);
        rv_video_list.setLayoutManager(videoListLayoutManager);
        rv_video_list.setAdapter(videoListAdapter);

        videoListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fast repeated taps and taps on the episode already playing are ignored.
                if (!ClickUtil.isFastClick() && (playIndex != position)) {
                    statistics.onEvent("play_page", "手动切换单集");
                    statistics.onAction("选择单集");
                    playVideo(position);
                }
            }
        });
    }

    private void initPlayerListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        // The network label is refreshed whenever the player reports a change of connection.
        videoPlayer.setOnNetConnectStateChangeListener(new OnNetConnectStateChangeListener() {
            @Override
            public void onNetStateChanged() {
                updateNetworkLabel();
            }
        });

        videoPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                LogUtil.d("test", "onPlayStateChanged: " + playState);
                // State 1 requests an interstitial, 2 shows buffering, 3 hides the overlays and
                // starts the watch timer, and 4 counts a finished play and moves on; every state
                // except 3 stops the timer.
                switch (playState) {
                    case 1:
                        requestInterstitialAd();
                        stopWatchTimer();
                        break;

                    case 2:
                        slowNetCount = 0;
                        // Buffering is not shown over the loading overlay, so an episode that is
                        // still loading keeps one overlay.
                        if (!isLoadingVisible()) {
                            showBuffering();
                        }
                        stopWatchTimer();
                        break;

                    case 3:
                        // While an interstitial load is pending, the ready state pauses instead;
                        // onAdReload later starts the video again.
                        if (!interstitialLoading) {
                            hideLoading();
                            hideBuffering();
                            startWatchTimer();
                        } else {
                            pausePlayback();
                        }
                        break;

                    case 4:
                        // The finished play is counted here with isFinished 1. playNextByMode then
                        // calls playVideo, whose reportPlayCount(0) finds startTimeStamp empty and
                        // counts nothing more.
                        reportPlayCount(1);
                        VideoDetailBean details = getCurrentVideo();
                        if (details != null) {
                            statistics.onPlayComplete(details);
                        }
                        playNextByMode();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPlayError(int errorCode, PlayerError error) {
                if (currentPolicy != null) {
                    PlayErrorReporter.report(mContext, error, currentPolicy.getPolicyId());
                }

                logMessage("播放失败 " + error.getErrorCode());

                if (currentPolicy != null && currentPolicy.getPolicyType() == 0) {
                    AnalysisManager.getInstance().recordEvent(mContext, "p014", "play_error", "第一次请求失败");

                    logMessage("自动刷新--切换备选策略1");

                    // pausePlayback saves the current position, and playBackupPolicyOne keeps it,
                    // so the next ready event seeks the new stream back to where the old one
                    // stopped.
                    pausePlayback();
                    resetPlayFlags();
                    playBackupPolicyOne();
                } else {
                    logMessage("出现默认策略取地址失败过，播放失败，提示用户刷新");
                    showPlayFailure(1);
                }
            }

            // Only album playback is watched. Example: with six readings under the minimum the
            // count reaches 6, which is over 5, and a default policy switches to policy 2 when
            // three exist or to policy 1 otherwise.
            @Override
            public void onNetSpeed(double speed) {
                if (AlbumUtil.isAlbum(albumName)) {
                    LogUtil.d("zzzz", "#### onNext " + decimalFormat.format(speed) + "kB/s");

                    if (speed < DefinitionUtil.getMinSpeed(currentPolicy.getDefinitionKey())) {
                        slowNetCount++;
                    }

                    if (slowNetCount > 5) {
                        logMessage("监测到网速慢");
                        LogUtil.d("zzzz", "#### onNext 网速慢");
                        // After the switch currentPolicy is no longer type 0, so further slow
                        // readings do not switch again.
                        if (currentPolicy.getPolicyType() == 0) {
                            pausePlayback();
                            resetPlayFlags();
                            if (videoPolicy.size() == 3) {
                                logMessage("3个策略，切换备选策略2");
                                playBackupPolicyTwo();
                            } else {
                                logMessage("2个策略，切换备选策略1");
                                playBackupPolicyOne();
                            }
                        }
                    }
                }
            }

            // Tracks change at the start of each stream; only with the player in state 2 is this
            // treated as the start of a play.
            @Override
            public void onTracksChanged() {
                LogUtil.d("test", "onTracksChanged: " + videoPlayer.isPlaying() + "_" + videoPlayer.getPlayState());

                statistics.onTracksChanged();

                if (videoPlayer.getPlayState() == 2) {
                    // The policy type is passed only for albums; other lists send -1.
                    statistics.setPlaySource(playedFromDownload, playedFromCache, AlbumUtil.isAlbum(albumName) ? currentPolicy.getPolicyType() : -1);
                    VideoDetailBean bean = getCurrentVideo();
                    if (bean != null) {
                        LogUtil.d("test", "videoTimeShowLong=" + videoTimeShowLong);
                        statistics.onPlayStart(bean);
                    }
                    startTimeStamp = String.valueOf(System.currentTimeMillis());

                    videoLengthLong = videoPlayer.getDuration();
                    videoLengthText = TimeFormatUtil.formatTime(videoLengthLong);

                    tv_show_time.setText("00:00");
                    videoTimeShowLong = 0L;

                    tv_length_time.setText(videoLengthText);

                    seekBar.setMax((int) videoLengthLong);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);

                    // Downloaded and cached files are already complete, so the whole secondary bar
                    // is filled.
                    if (playedFromDownload || playedFromCache) {
                        seekBar.setSecondaryProgress((int) videoLengthLong);
                    }

                    // A saved position above 0 (after a policy switch or a pause) is applied to
                    // both the bar and the player.
                    if (resumePosition > 0) {
                        seekBar.setProgress(resumePosition);
                        videoPlayer.seekTo(resumePosition);
                    }
                }
            }
        });
    }

    /**
     * 播放备选策略1的视频
     */
    private void playBackupPolicyOne() {
        VideoDetailBean videoDetails = getCurrentVideo();
        if (videoDetails != null) {
            currentPolicy = videoDetails.getVideoPolicy().get(1);

            if (getCachedPath(videoDetails.getVideoId()) != null) {
                LogUtil.d("test", "playVideoByCache");
                videoPlayer.play(getCachedPath(videoDetails.getVideoId()));
            } else {
                playWithPolicies(videoDetails, currentPolicy, null);
            }

            startPlayback();
        }
    }

    /**
     * 播放备选策略2的视频
     */
    private void playBackupPolicyTwo() {
        VideoDetailBean videoDetails = getCurrentVideo();

        if (videoDetails != null) {
            currentPolicy = videoDetails.getVideoPolicy().get(2);
            playWithPolicies(videoDetails, currentPolicy, null);
            startPlayback();
        }
    }

    /**
     * 创建进度条定时器
     */
    private void createProgressTimer() {
        // A countdown of Long.MAX_VALUE ms with 1 s ticks works as an endless ticker; it is
        // started at the ready state and stopped by stopWatchTimer on pause, buffering and errors.
        progressTimer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRunning = true;

                playTotalTime++;

                // The automatic switch fires only on the tick where playTotalTime equals the
                // configured delay, and only in small mode with no failure, dialog, loading or
                // popup. 1.4492754 is 1 / 0.69, which undoes the small-mode scale.
                if (otherAdConfig != null && (1 == otherAdConfig.getSwitchState())) {
                    if (playTotalTime == otherAdConfig.getDelaySeconds() && !isFailedVisible() && !isNetDialogShowing() && !isLoadingVisible()) {
                        if (!isPopupShowing() && rl_video_list.getVisibility() == View.VISIBLE) {
                            playScaleAnimation(1, 1.4492754f, 1, 1.4492754f, 0.13f, 0.74f, 400, textureView, 0);
                        }
                    }
                }

                // Ads are requested on every tick, so banner and corner ads only load while a
                // video is playing.
                requestAds();
                updateClock();

                if (videoPlayer.isPlaying()) {
                    // Setting the progress calls SeekBarListener with fromUser false, which
                    // updates the labels and the furthest second.
                    seekBar.setProgress((int) videoPlayer.getCurrentPosition());
                }
            }

            @Override
            public void onFinish() {
                timerRunning = false;
            }
        };
    }

    /**
     * 初始化播放器处理器
     */
    private void initPlayerHandlers() {
        // Three handlers are added to the player's list and the network handler is set on its own;
        // each receives this activity.
        ExtraInfoHandler extraInfo = new ExtraInfoHandler(this);
        VideoLogHandler videoLog = new VideoLogHandler(this);
        ErrorHandler error = new ErrorHandler(this);
        NetworkHandler network = new NetworkHandler(this);

        videoPlayer.addHandlers(extraInfo);
        videoPlayer.addHandlers(videoLog);
        videoPlayer.addHandlers(error);
        videoPlayer.setNetworkHandler(network);
    }

    /**
     * Actions raised by the player handlers: 0 checks the watch-time limit before starting, 1 and
     * 2 pause and show the sleep popup of that type, 3 checks the network while streaming.
     */
    @Override
    public void onPlayerAction(int action) {
        switch (action) {
            case 0:
                if (ExtraInfoHandler.isWatchTimeOver()) {
                    // When the watch time is over, the stored watched time is reset and today's
                    // date stored in yyyy-MM-dd form before the popup is shown.
                    settingManager.setWatchedTime(0);
                    settingManager.setWatchDate(DateUtil.getCurrentDate(new SimpleDateFormat("yyyy-MM-dd")));
                    pausePlayback();
                    showWatchTimePopup();
                    break;
                }
                startPlayback();
                break;
            case 1:
                pausePlayback();
                sleepType = 1;
                showSleepTimePopup(sleepType);
                break;
            case 2:
                pausePlayback();
                sleepType = 2;
                showSleepTimePopup(sleepType);
                break;
            case 3:
                // Downloaded and cached plays need no network, so the check applies to streams
                // only. Network types follow updateNetworkLabel: 0 none, 1 WiFi, 2 to 4 mobile.
                if (!playedFromDownload && !playedFromCache) {
                    String net = NetworkUtil.getNetworkType();
                    LogUtil.d("test", "net=" + net);
                    switch (net) {
                        case "1":
                        case "0":
                            break;
                        case "2":
                        case "3":
                        case "4":
                            // Mobile playback without consent for playing or caching pauses and
                            // shows the confirmation dialog once.
                            if (!settingManager.isMobileNetPlayAllowed() && !settingManager.isMobileNetCacheAllowed()) {
                                pausePlayback();
                                if (!isNetDialogShowing()) {
                                    exitDialog.show();
                                }
                            }
                            break;
                        default:
                            showPlayFailure(0);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建网络弹窗
     */
    private void createNetworkDialog() {
        // Confirming stores the consent and resumes playback, closing leaves the page; the last
        // two arguments are the dialog's title and an HTML-styled message.
        exitDialog = new NetTipDialog(this, new NetTipDialogCallback() {

            @Override
            public void onConfirm() {
                settingManager.setMobileNetPlayConfirmed(true);
                resumePlayback();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onClose() {
                finish();
            }
        }, false, "输入答案，继续播放", "<font color = '#ff6d78'>非wifi</font>环境播放/缓存将产生<font color = '#ff6d78'>流量费用</font>");
    }

    /**
     * Restarts the app timer, the interstitial manager and the page timer for the current mode,
     * then restarts a paused video when it was playing at pause time and no popup is open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d("test", "onResume: playTotalTime=" + playTotalTime);

        startAppTimer();

        if (adManager != null) {
            adManager.resume();
        }

        // During an animation screenState gives the target mode; otherwise the list's visibility
        // decides which page timer runs.
        switch (screenState) {
            case 0:
                startPageTimeFull();
                stopPageTimeSmall();
                break;

            case 1:
                stopPageTimeFull();
                startPageTimeSmall();
                break;

            default:
                if (rl_video_list.getVisibility() == View.VISIBLE) {
                    stopPageTimeFull();
                    startPageTimeSmall();
                } else {
                    startPageTimeFull();
                    stopPageTimeSmall();
                }
                break;
        }

        if (!videoPlayer.isViewAttached()) {
            videoPlayer.attachView(textureView);
        }

        // The settings singleton is fetched again so later checks read the current instance.
        settingManager = SettingManager.getInstance();
        updateNetworkLabel();

        if (videoPlayer.isPaused()) {
            // Album playback also needs isNetworkPlayAllowed, which may show the mobile network
            // dialog instead of resuming.
            if (AlbumUtil.isAlbum(albumName)) {
                if (isNetworkPlayAllowed() && !isPopupShowing() && resumeOnResume) {
                    resumePlayback();
                }
            } else if (!isPopupShowing() && resumeOnResume) {
                resumePlayback();
            }
        }

        if (albumDownloadPopup != null) {
            albumDownloadPopup.onResume();
        }
    }

    /**
     * Sends the page times for both modes and resets them. Unless the screen popup is open, it
     * pauses the video and saves the interstitial timing for the next page.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.d("test", "onPause: " + pageTimeFull + "-" + pageTimeSmall);

        stopAppTimer();

        if (adManager != null) {
            adManager.pause();
        }
        stopPageTimeFull();
        stopPageTimeSmall();
        AnalysisManager.getInstance().recordEvent(this, "p028", "full_screen", "", pageTimeFull);
        AnalysisManager.getInstance().recordEvent(this, "p027", "small_screen", "", pageTimeSmall);

        pageTimeFull = 0;
        pageTimeSmall = 0;

        if (!isScreenPopupShowing()) {
            // In player state 1 the resume flag keeps its previous value.
            if (videoPlayer.getPlayState() != 1) {
                if (videoPlayer.isPlaying()) {
                    resumeOnResume = true;
                } else {
                    resumeOnResume = false;
                }
            }
            pausePlayback();

            LogUtil.d("BbAd", "fixedIntervalTimeOnAd=" + interstitialInterval + "-intervalTimeOnAd=" + interstitialElapsed);

            // Example: with an interval of 300 and 120 s elapsed, 180 is stored as the next
            // interval and the elapsed count is stored as 0, so the countdown continues on return.
            // A load pending after the interval was reached stores the full interval.
            if (interstitialElapsed >= interstitialInterval && interstitialLoading) {
                settingManager.setIntervalTimeOnAd(0);
                settingManager.setFixedIntervalTimeOnAd(interstitialInterval);
            } else {
                settingManager.setIntervalTimeOnAd(0);
                settingManager.setFixedIntervalTimeOnAd(interstitialInterval - interstitialElapsed);
            }

            if (albumDownloadPopup != null) {
                albumDownloadPopup.onPause();
            }
        }
    }

    /**
     * Unless the screen popup is open, the current play is counted as unfinished, the played
     * seconds are sent and the sleep mode helper is reset.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.d("test", "onStop: playTotalTime=" + playTotalTime);

        if (!isScreenPopupShowing()) {
            reportPlayCount(0);

            if (playTotalTime > 0) {
                AnalysisManager.getInstance().recordEvent(this, "p006", "play_time", "", playTotalTime);
            }
            // Set back to -1 so the first tick after the next start gives 0 again.
            playTotalTime = -1;

            SleepModeHelper.reset();
        }
    }

    /**
     * Views are graded by the furthest second reached against thirds of the duration. Example with
     * a 300 s video, where a third is 100: at 99 s both ids are 0, at 150 s only id is kept, and
     * at 200 s completedVideoId is set as well. cachedVideoId is set only for cache playback. A play
     * is counted once, and only after its tracks (and start time) are known.
     */
    private void reportPlayCount(int isFinished) {
        VideoDetailBean details = getCurrentVideo();

        if (details != null && !startTimeStamp.isEmpty()) {
            int id = details.getVideoId();
            String policyId = "";
            if (currentPolicy != null) {
                policyId = currentPolicy.getPolicyId();
            }
            int cachedVideoId = 0;
            if (playedFromCache) {
                cachedVideoId = id;
            }
            long seconds = videoLengthLong / 1000L;
            int completedVideoId;
            // 观看不足1/3时两者都不计，不足2/3时只计第一个
            if (videoTimeShowLong < seconds / 3L) {
                completedVideoId = 0;
                id = 0;
            } else if (videoTimeShowLong >= seconds / 3L && videoTimeShowLong < (seconds / 3L) * 2L) {
                completedVideoId = 0;
            } else {
                completedVideoId = id;
            }
            VideoPlayCountBean bean = new VideoPlayCountBean(topicId, details.getVideoId(),
                    isFinished, (int) videoTimeShowLong, startTimeStamp, details.getVideoDefinition(), policyId, cachedVideoId, id,
                    completedVideoId, playSource);
            VideoPlayCountHelper.save(bean);
            startTimeStamp = "";
        }
    }

    /**
     * The ad presenter is detached before the player and timers are released.
     */
    @Override
    protected void onDestroy() {
        adPresenter.detachView();
        releaseResources();
        super.onDestroy();
    }

    /**
     * 继续播放
     */
    private void resumePlayback() {
        LogUtil.d("test", "playResume: " + resumePosition);

        if (!isScreenPopupShowing()) {
            if (resumePosition > 0) {
                videoPlayer.seekTo(resumePosition);
                startPlayback();
            } else {
                if (topicId == 0) {
                    playVideo(playIndex);
                } else {
                    requestVideoAlbum();
                }
            }
        }
    }

    /**
     * 开始播放视频
     *
     * @param index 视频的序号
     */
    public void playVideo(int index) {
        LogUtil.d("test", "playVideo: " + index);

        // The episode being left is counted first, while the index and stats are still its own.
        reportPlayCount(0);

        // The old stream and its URL request are stopped and the resume point cleared first, so
        // the next ready event starts the new episode from 0.
        stopPlayer();
        resetPlayFlags();
        if (prepareDisposable != null) {
            prepareDisposable.dispose();
        }

        resumePosition = -1;
        hideFailure();
        showLoading();

        // An index outside the list falls back to 0. With an empty list getCurrentVideo returns
        // null below, so nothing plays and the loading overlay stays.
        if (index >= 0 && index <= videoList.size() - 1) {
            playIndex = index;
        } else {
            playIndex = 0;
        }

        // The list is scrolled and the new row highlighted before playback starts.
        videoListLayoutManager.scrollToPositionWithOffset(playIndex, 0);
        videoListAdapter.setSelectedPosition(playIndex);
        videoListAdapter.notifyDataSetChanged();

        VideoDetailBean videoDetails = getCurrentVideo();
        if (videoDetails != null) {
            if (AlbumUtil.isAlbum(albumName)) {
                // Album titles show the episode number counted from 1: playIndex 2 gives 第3集.
                tv_video_player_name.setText("第" + (playIndex + 1) + "集" + "  " + videoDetails.getVideoName());
            } else {
                tv_video_player_album.setVisibility(View.GONE);
                tv_video_player_name.setText(videoDetails.getVideoName());
            }

            if (isScreenPopupShowing()) {
                updateScreenPopupTitle(videoDetails);
            }

            // Policies are prepared before the download and cache lookups, because in album mode
            // those compare against currentPolicy's definition.
            initPolicies(videoDetails);
            playSource = 1;
            String path = getDownloadedPath(videoDetails.getVideoId());

            if (path != null) {
                LogUtil.d("test", "playVideoByDownload");
                logMessage("播放下载好的视频");
                playSource = 3;
                videoPlayer.play(path);
            } else {
                String cachePath = getCachedPath(videoDetails.getVideoId());

                if (cachePath != null) {
                    LogUtil.d("test", "playVideoByCache");
                    logMessage("播放缓存好的视频");
                    playSource = 2;
                    videoPlayer.play(cachePath);
                } else {
                    // Without network permission the method returns with the loading overlay
                    // shown; isNetworkPlayAllowed has already shown the dialog or the no-network
                    // failure.
                    if (!isNetworkPlayAllowed()) {
                        return;
                    }

                    if (videoPolicy == null || videoPolicy.isEmpty()) {
                        showPlayFailure(1);
                        return;
                    }

                    LogUtil.d("test", "playVideoByPolicy");
                    logMessage("取默认策略，取地址播放");

                    statistics.onRequestUrl(pageName, videoDetails);

                    // The default policy is requested with policy index 1 as its fallback for a
                    // failed URL request.
                    playWithPolicies(videoDetails, videoPolicy.get(0), videoPolicy.get(1));
                }
            }

            // The history record is saved for every episode that reaches a source, including
            // streams whose URL request is still running.
            recordVideoPlay();
            startPlayback();
        }
    }

    /**
     * 初始化视频播放策略列表
     *
     * @param videoDetails 视频数据
     */
    private void initPolicies(VideoDetailBean videoDetails) {
        // Each policy's type is set to its list index. The error and speed handlers use it to tell
        // the default (0) from the backups. A single policy is appended again as a copy of type 1,
        // so that index 1 exists for the backup path, which is tried once. This changes the bean's
        // own list.
        videoPolicy = videoDetails.getVideoPolicy();
        if (videoPolicy != null && !videoPolicy.isEmpty()) {
            for (int i = 0; i < videoPolicy.size(); i++) {
                videoPolicy.get(i).setPolicyType(i);
            }
            currentPolicy = videoPolicy.get(0);
            if (videoPolicy.size() == 1) {
                // The JSON round trip makes a separate object, so setting its type to 1 leaves the
                // default policy at type 0.
                VideoPolicyBean backup = JsonUtil.fromJson(JsonUtil.toJson(currentPolicy), VideoPolicyBean.class);
                backup.setPolicyType(1);
                videoPolicy.add(backup);
            }
            LogUtil.d("test", "initPolicy=" + videoPolicy.size());
        }
    }

    /**
     * 重置下载和缓存播放标识
     */
    private void resetPlayFlags() {
        playedFromDownload = false;
        playedFromCache = false;
        if (videoCacheManager != null) {
            videoCacheManager.unregisterCacheListener(this);
        }
    }

    /**
     * 获取下载好的视频播放地址
     *
     * @param videoId 视频ID
     * @return 视频路径
     */
    private String getDownloadedPath(int videoId) {
        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo("" + videoId);
        String path;

        if (downloadInfo != null && downloadInfo.getState() == DownloadTask.State.SUCCESS
                && (!AlbumUtil.isAlbum(albumName) || currentPolicy.getDefinitionKey().compareTo(downloadInfo.getVideoDefinition()) <= 0)) {
            LogUtil.d("test", "getVideoDownloadInfo=" + downloadInfo.getFileSavePath());
            setCurrentDefinition(downloadInfo.getVideoDefinition());
            playedFromDownload = true;
            path = downloadInfo.getFileSavePath();
        } else {
            playedFromDownload = false;
            path = null;
        }
        return path;
    }

    /**
     * 获取缓存视频播放地址
     *
     * @param videoId 视频ID
     * @return 视频路径
     */
    private String getCachedPath(int videoId) {
        String path = null;

        playedFromCache = false;

        VideoCacheBean bean = VideoCacheDao.get(videoId);

        if (bean != null) {
            File cacheFile = new File(bean.getVideoCachePath());

            if (cacheFile.exists() && bean.getVideoFileLength() > 0L) {
                LogUtil.d("test", "playVideoByCache=" + bean.getVideoCachePath());

                if (!AlbumUtil.isAlbum(albumName) || currentPolicy.getDefinitionKey().compareTo(bean.getVideoDefinition()) <= 0) {
                    setCurrentDefinition(bean.getVideoDefinition());
                    if (videoCacheManager != null) {
                        // Touches the cached file through the proxy and updates the record before
                        // the path is returned.
                        videoCacheManager.touch(cacheFile);
                        VideoCacheDao.update(bean);
                    }
                    path = bean.getVideoCachePath();
                }
            } else {
                FileUtil.delete(cacheFile);
            }
        }

        if (path != null) {
            playedFromCache = true;
        }

        return path;
    }

    /**
     * 使用策略播放视频
     *
     * @param videoDetails 需要播放的视频实体
     * @param policy       首选播放策略
     * @param backupPolicy 备选播放策略，可为null
     */
    private void playWithPolicies(VideoDetailBean videoDetails, VideoPolicyBean policy, VideoPolicyBean backupPolicy) {
        String[] urlParts = videoDetails.getUrl().split("://");
        LogUtil.d("test", "type.length=" + urlParts.length);
        if (urlParts.length > 1) {
            videoDetails.setVideoToken(urlParts[1]);
        }

        requestPlayUrl(videoDetails.getVideoId(), videoDetails.getVideoToken(), policy, backupPolicy);
    }

    /**
     * 请求视频播放地址
     *
     * @param videoId    视频ID
     * @param videoToken 视频标识
     * @param policy     视频URL获取策略
     * @param backupPolicy 首个策略调用失败时使用的策略
     */
    private void requestPlayUrl(final int videoId, final String videoToken, VideoPolicyBean policy, final VideoPolicyBean backupPolicy) {
        currentPolicy = policy;

        VideoUrlRequester.getInstance()
                .create(currentPolicy.getPolicyId(), currentPolicy.getAppKey(), currentPolicy.getAppSecret())
                .requestUrl(videoId, currentPolicy.getDefinitionKey(), videoToken, currentPolicy.getPolicyId())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends String>>() {

                    @Override
                    public ObservableSource<? extends String> apply(Throwable throwable) throws Exception {
                        LogUtil.d("zzzz", "playPrepare apply " + throwable.getMessage());
                        logMessage("取地址失败，自动刷新。。。");

                        PlayErrorReporter.report(mContext, throwable, currentPolicy.getPolicyId());

                        Observable<String> observable;
                        if (backupPolicy == null) {
                            observable = Observable.error(throwable);
                        } else {
                            AnalysisManager.getInstance().recordEvent(mContext, "p014", "play_error", "第一次请求失败");
                            currentPolicy = backupPolicy;
                            observable = VideoUrlRequester.getInstance()
                                    .create(currentPolicy.getPolicyId(), currentPolicy.getAppKey(), currentPolicy.getAppSecret())
                                    .requestUrl(videoId, currentPolicy.getDefinitionKey(), videoToken, currentPolicy.getPolicyId());
                        }
                        return observable;
                    }
                })
                .compose(RxSchedulers.<String>ioToMain()).subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.d("zzzz", "playPrepare onSubscribe");
                        // The subscription is kept so playVideo and releaseResources can cancel a
                        // request for an episode that is no longer wanted.
                        prepareDisposable = d;
                    }

                    @Override
                    public void onNext(String url) {
                        LogUtil.d("test", "playPrepare 取地址成功: " + settingManager.isVideoCacheEnabled() + "_" + settingManager.isVideoCacheAvailable());
                        LogUtil.d("test", "playPrepare 取地址: " + url);

                        // The definition of the policy that produced the URL is stored on the
                        // episode; after a fallback this is the backup's definition.
                        setCurrentDefinition(currentPolicy.getDefinitionKey());

                        // With caching on, the episode's old cache file is deleted and the stream
                        // is played through the proxy under the key videoId + definition (123 and
                        // "hd" give "123hd"), so the file fills while the video plays.
                        if (settingManager.isVideoCacheEnabled() && settingManager.isVideoCacheAvailable() && videoCacheManager != null) {
                            clearCachedFiles();
                            videoCacheManager.registerCacheListener(VideoPlayActivity.this, videoId + currentPolicy.getDefinitionKey(), url);
                            url = videoCacheManager.getProxyUrl(videoId + currentPolicy.getDefinitionKey(), url);
                        }

                        videoPlayer.play(url);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtil.d("zzzz", "playPrepare 源1取地址错误 onError " + throwable.getMessage());
                        logMessage("取策略2地址也失败，提示用户看其他视频");

                        // The slow-speed count is cleared so a later stream starts counting from
                        // zero.
                        slowNetCount = 0;

                        // A network that isn't allowed, or no connection, shows the no-network
                        // message; a connected network shows the URL failure.
                        if (!isNetworkPlayAllowed()) {
                            showPlayFailure(0);
                        } else {
                            if (NetworkUtil.isConnected(mContext)) {
                                showPlayFailure(1);
                            } else {
                                showPlayFailure(0);
                            }
                        }

                        PlayErrorReporter.report(mContext, throwable, currentPolicy.getPolicyId());
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("zzzz", "vc onComplete");
                    }
                });
    }

    /**
     * 播放视频
     */
    private void startPlayback() {
        LogUtil.d("test", "playStart");

        if (!videoPlayer.isPlaying()) {
            hideFailure();
            videoPlayer.start();
            iv_video_player_play_state.setImageResource(R.drawable.video_player_pause_selector);
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        LogUtil.d("test", "playPause=" + videoPlayer.getPlayState() + "_" + resumePosition);

        if (videoPlayer.getPlayState() == 1) {
            resumePosition = -1;
        } else {
            if (videoPlayer.isPlaying()) {
                resumePosition = (int) videoPlayer.getCurrentPosition();
                videoPlayer.pause();
                iv_video_player_play_state.setImageResource(R.drawable.video_player_play_selector);
                stopWatchTimer();
            }
        }
    }

    /**
     * 停止播放器
     */
    private void stopPlayer() {
        LogUtil.d("test", "playStop");
        videoPlayer.stop();
    }

    /**
     * 发送暂停系统音乐的广播
     */
    private void sendPauseMusicBroadcast() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");

        sendBroadcast(intent);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        LogUtil.d("test", "playDestroy: " + albumName);

        if (prepareDisposable != null) {
            prepareDisposable.dispose();
        }

        stopPlayer();
        resetPlayFlags();
        videoPlayer.release();

        uiHandler.removeCallbacksAndMessages(null);

        resumePosition = -1;
        playIndex = 0;

        popupManager.release();

        if (progressTimer != null) {
            stopWatchTimer();
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);

        sendPauseMusicBroadcast();

        finish();
    }

    /**
     * 根据播放模式播放下一个视频
     */
    public void playNextByMode() {
        LogUtil.d("test", "playNextByMode");

        int size = videoList.size();

        switch (modeIndex) {
            case 0:
                playIndex = (playIndex + 1) % size;
                break;

            case 1:
                break;

            default:
                playIndex = (playIndex + 1) % size;
                break;
        }

        playVideo(playIndex);
    }

    /**
     * The secondary bar shows the cached share: 40 % of a 300000 ms video gives 120000. The
     * complete file is saved as a cache record at 100 % unless its path still ends in ".download".
     */
    @Override
    public void onCacheAvailable(File file, String url, String fileUrl, int percentsAvailable) {
        LogUtil.d("test", "onCacheAvailable: " + percentsAvailable);

        VideoDetailBean videoDetails = getCurrentVideo();
        if (videoDetails != null) {
            videoDetails.setVideoCachePath(file.getAbsolutePath());
            if (videoLengthLong != 0L && seekBar != null) {
                seekBar.setSecondaryProgress((int) (percentsAvailable * videoLengthLong / 100L));
            }

            if (percentsAvailable == 100 && !file.getAbsolutePath().endsWith(".download")) {
                if (file.exists() && file.length() > 0L) {
                    playedFromCache = true;
                    saveVideoCache(file);
                } else {
                    playedFromCache = false;
                    FileUtil.delete(file);
                    showPlayFailure(3);
                }

                if (videoCacheManager != null) {
                    videoCacheManager.unregisterCacheListener(VideoPlayActivity.this);
                }
            }
        }
    }

    /**
     * 获取视频专辑数据
     */
    private void requestVideoAlbum() {
        ((VideoContract.Presenter) presenter).getVideoAlbum(columnId, topicId, screenHeight, screenWidth);
    }

    /**
     * An empty album shows the general failure. Otherwise the list is refilled in place, the start
     * index is chosen from the episode number or the history, and playback starts.
     */
    @Override
    public void onVideoAlbumLoaded(VideoAlbumDetailBean details) {
        LogUtil.d("test", "showVideoList");

        if (details == null || details.getList() == null || details.getList().size() <= 0) {
            showPlayFailure(3);
        } else {
            videoAlbum = details;
            logMessage("专辑数据加载成功");

            if (details.getAlbumName() != null) {
                albumName = details.getAlbumName();
                statistics.setAlbumName(albumName);
            }

            tv_video_player_album.setText(albumName);

            videoList.clear();
            videoList.addAll(details.getList());
            videoListAdapter.notifyDataSetChanged();

            if (no <= 0) {
                seekToRecordedVideo();
            } else {
                seekToVideoNo();
            }

            playVideo(playIndex);
        }
    }

    @Override
    public void onVideoAlbumError() {
        // The connection state decides between the general failure and the no-network message.
        if (NetworkUtil.isConnected(mContext)) {
            showPlayFailure(3);
        } else {
            showPlayFailure(0);
        }
    }

    /**
     * 根据播放历史定位播放位置
     */
    private void seekToRecordedVideo() {
        int videoId = 0;
        VideoRecordBean bean;

        if (topicId != 0 && (bean = VideoRecordDao.get(topicId)) != null) {
            videoId = bean.getVideoId();
        }

        for (int i = 0; i < videoList.size(); i++) {
            int currentVideoId = videoList.get(i).getVideoId();
            if (videoId == currentVideoId) {
                playIndex = canPlayNext ? ((i == videoList.size() - 1) ? 0 : (i + 1)) : i;
                break;
            }
        }
    }

    /**
     * 根据no查询index
     */
    private void seekToVideoNo() {
        for (int i = 0; i < videoList.size(); i++) {
            if (no == videoList.get(i).getVideoNo()) {
                playIndex = i;
                break;
            }
        }
    }

    /**
     * True for an empty list or an index outside 0 to size - 1; getCurrentVideo and the popup
     * buttons depend on it.
     */
    private boolean isPlayIndexInvalid() {
        return videoList.isEmpty() || playIndex < 0 || playIndex > videoList.size() - 1;
    }

    /**
     * 更新时钟单元
     */
    private void updateClock() {
        // Shows the current time as 24-hour HH:mm, refreshed on each tick.
        tv_video_player_time.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    /**
     * 更新网络信息
     */
    private void updateNetworkLabel() {
        // Any type other than 1 to 4 is shown as no network.
        String label;
        switch (NetworkUtil.getNetworkType()) {
            case "0":
                label = "无网络";
                break;

            case "1":
                label = "WiFi";
                break;

            case "2":
                label = "2G";
                break;

            case "3":
                label = "3G";
                break;

            case "4":
                label = "4G";
                break;

            default:
                label = "无网络";
                break;
        }

        tv_video_player_net.setText(label);
    }

    /**
     * 手机网络播放权限判断
     *
     * @return true - 允许直接播放， false - 弹窗提醒用户
     */
    private boolean isNetworkPlayAllowed() {
        switch (NetworkUtil.getNetworkType()) {
            case "1":
            case "0":
                return true;
            case "2":
            case "3":
            case "4":
                if (!settingManager.isMobileNetPlayAllowed() && !settingManager.isMobileNetCacheAllowed()) {
                    if (!isNetDialogShowing()) {
                        exitDialog.show();
                        return false;
                    }
                    break;
                }
                return true;
            default:
                showPlayFailure(0);
                break;
        }
        return false;
    }

    /**
     * 开启进度定时器
     */
    private void startWatchTimer() {
        LogUtil.d("test", "startDownTimer");
        if (!timerRunning) {
            progressTimer.start();
        }
    }

    /**
     * 停止进度定时器
     */
    private void stopWatchTimer() {
        LogUtil.d("test", "stopDownTimer");
        progressTimer.cancel();
        progressTimer.onFinish();
    }

    /**
     * 显示加载界面
     */
    private void showLoading() {
        loadingAnimation.start();
        ll_video_player_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载界面
     */
    private void hideLoading() {
        loadingAnimation.stop();
        ll_video_player_loading.setVisibility(View.GONE);
    }

    /**
     * 显示缓冲界面
     */
    private void showBuffering() {
        bufferingAnimation.start();
        ll_video_player_buffering.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏缓冲界面
     */
    private void hideBuffering() {
        bufferingAnimation.stop();
        ll_video_player_buffering.setVisibility(View.GONE);
    }

    /**
     * 清除缓存视频文件
     */
    private void clearCachedFiles() {
        VideoDetailBean currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            String cachePath = currentVideo.getVideoCachePath();
            if (cachePath != null && !TextUtils.isEmpty(cachePath)) {
                FileUtil.delete(new File(cachePath));
            }
        }
    }

    /**
     * 播放失败
     *
     * @param type    错误类型
     */
    private void showPlayFailure(int type) {
        if (!ActivityUtil.isActivityFinishing(this)) {
            pausePlayback();

            String msg = "";

            switch (type) {
                case 0:
                    msg = getResources().getString(R.string.video_failed_on_no_net);
                    SleepModeHelper.show(this, SleepModeHelper.SleepMode.NO_NET);
                    break;

                case 1:
                    msg = getResources().getString(R.string.video_failed_on_video_url);
                    SleepModeHelper.show(this, SleepModeHelper.SleepMode.ERROR);
                    break;

                case 2:
                    msg = getResources().getString(R.string.video_failed_on_server);
                    break;

                case 3:
                    msg = getResources().getString(R.string.video_failed_on_error);
                    break;

                default:
                    break;
            }
            LogUtil.d("test", "showFailed: " + resumePosition + "-" + msg);

            // Statistics and the message are set only when the overlay was hidden, so repeated
            // failures count once.
            if (!isFailedVisible()) {
                if (currentPolicy != null) {
                    statistics.onPlayFailed(currentPolicy.getPolicyType());
                }
                ll_video_player_failed.setVisibility(View.VISIBLE);
                tv_video_player_failed.setText(msg);
                if (type == 2) {
                    // For server failures the characters from 11 to 17 of the message are
                    // highlighted.
                    StringUtil.highlight(tv_video_player_failed, msg, 11, 17);
                }

                // A failure in full screen shrinks the video at once (1 ms) so the overlay shows
                // in the frame.
                if (View.GONE == rl_video_list.getVisibility()) {
                    playScaleAnimation(1, 0.69f, 1, 0.69f, 0.13f, 0.74f, 1, textureView, 1);
                }
            }
        }
    }

    private void hideFailure() {
        ll_video_player_failed.setVisibility(View.GONE);
    }

    /**
     * 播放放大/缩小动画
     *
     * @param fromX      起始X缩放
     * @param toX        结束X缩放
     * @param fromY      起始Y缩放
     * @param toY        结束Y缩放
     * @param pivotX     锚点X比例
     * @param pivotY     锚点Y比例
     * @param duration   播放时间，单位：毫秒
     * @param view       动画view
     * @param screenMode 屏幕模式，0 - 全屏，1 - 小屏
     */
    private void playScaleAnimation(float fromX, final float toX, float fromY, final float toY,
                                    final float pivotX, final float pivotY, int duration, final View view, final int screenMode) {
        ScaleAnimation videoScale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

        videoScale.setDuration(duration);

        if (view != null) {
            view.startAnimation(videoScale);

            videoScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onAnimationStart(Animation animation) {
                    // screenState holds the target mode for the duration of the animation, which
                    // makes doScale ignore taps.
                    screenState = screenMode;
                    layoutPlayerView(ll_video_player_loading, screenMode);

                    // Full mode hides banner1 and corner1, shows banner2, banner3 and corner2
                    // unless they were dismissed, and hides the chrome.
                    if (screenMode == 0) {
                        fl_ad_container.setVisibility(View.GONE);
                        if (banner2Dismissed) {
                            fl_ad_container2.setVisibility(View.GONE);
                        } else {
                            fl_ad_container2.setVisibility(View.VISIBLE);
                        }
                        if (banner3Dismissed) {
                            fl_ad_container3.setVisibility(View.GONE);
                        } else {
                            fl_ad_container3.setVisibility(View.VISIBLE);
                        }
                        fl_ad_container4.setVisibility(View.GONE);
                        if (corner2Dismissed) {
                            fl_ad_container5.setVisibility(View.GONE);
                        } else {
                            fl_ad_container5.setVisibility(View.VISIBLE);
                        }
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        // Small mode shows banner1 unless dismissed, hides the full-mode ads and
                        // shows corner1 after 500 ms through message 3.
                        if (banner1Dismissed) {
                            fl_ad_container.setVisibility(View.GONE);
                        } else {
                            fl_ad_container.setVisibility(View.VISIBLE);
                        }
                        fl_ad_container2.setVisibility(View.GONE);
                        fl_ad_container3.setVisibility(View.GONE);
                        if (corner1Dismissed) {
                            fl_ad_container4.setVisibility(View.GONE);
                        } else {
                            uiHandler.sendEmptyMessageDelayed(3, 500L);
                        }
                        fl_ad_container5.setVisibility(View.GONE);
                        rl_video_player_bg.setBackgroundResource(R.drawable.replaceable_drawable_video_player_bg);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // clearAnimation removes the scale so the new layout parameters alone decide
                    // the size.
                    screenState = -1;
                    view.clearAnimation();

                    if (screenMode == 1) {
                        stopPageTimeFull();
                        startPageTimeSmall();

                        // On a 1920 x 1080 screen (exactly 16:9, so neither branch below applies)
                        // the video becomes 1324 x 745 with a left margin of 1920 x 0.31 x 0.13 =
                        // 77 and a bottom margin of 1080 x 0.31 x 0.26 = 87. The frame uses
                        // factors reduced by 0.037 and 0.045, giving a left margin of 48.
                        int originalWidth = screenWidth;
                        int originalHeight = screenHeight;
                        int originMarginLeft = (int) (originalWidth * (1.0F - toX) * pivotX);
                        int marginLeft = (int) (originalWidth * (1.0F - toX - 0.037) * (pivotX - 0.037));
                        int originMarginBottom = (int) (screenHeight * (1.0F - toY) * (1.0F - pivotY));
                        int marginBottom = (int) (screenHeight * (1.0F - toY - 0.045) * (1.0F - pivotY - 0.045));

                        double screenRatio = (double) screenWidth / screenHeight;
                        LogUtil.d("test", "doScaleAnimation=" + screenRatio + "_" + (double) 16 / 9);
                        // Wider screens lay out a centred 16:9 area: a 2160 x 1080 screen uses a
                        // width of 1920 and adds (2160 - 1920) / 2 = 120 to both left margins,
                        // plus half the navigation bar height when the bar is shown.
                        if (screenRatio > (double) 16 / 9) {
                            originalWidth = screenHeight * 1920 / 1080;
                            int navigationBarOffset = 0;
                            if (!NavigationBarUtil.isNavigationBarHidden(VideoPlayActivity.this)) {
                                navigationBarOffset = NavigationBarUtil.getNavigationBarHeight(mContext) / 2;
                            }
                            // 设置横向边距
                            originMarginLeft = (int) (originalWidth * (1.0F - toX) * pivotX
                                    + (screenWidth - screenHeight * ((double) 16 / 9)) / 2.0) + navigationBarOffset;
                            marginLeft = navigationBarOffset + (int) (originalWidth * (1.0F - toX - 0.037) * (pivotX - 0.037)
                                    + (screenWidth - ((double) 16 / 9) * screenHeight) / 2.0);

                        } else if (screenRatio < (double) 16 / 9) {
                            // Taller screens do the same vertically: a 1920 x 1200 screen uses a
                            // height of 1080 and adds (1200 - 1080) / 2 = 60 to both bottom
                            // margins.
                            originalHeight = screenWidth * 1080 / 1920;
                            // 设置纵向边距
                            originMarginBottom = (int) (originalHeight * (1.0F - toY) * (1.0F - pivotY)
                                    + (screenHeight - screenWidth / ((double) 16 / 9)) / 2.0);
                            marginBottom = (int) (originalHeight * (1.0F - toY - 0.045) * (1.0F - pivotY - 0.045)
                                    + (screenHeight - screenWidth / ((double) 16 / 9)) / 2.0);
                        }

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                        params.height = (int) (originalHeight * toY);
                        params.width = (int) (originalWidth * toX);
                        params.leftMargin = originMarginLeft;
                        params.bottomMargin = originMarginBottom;
                        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(params);

                        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl_video_player.getLayoutParams();
                        // The frame is 5 % of the height and 3 % of the width larger than the
                        // video: on 1920 x 1080 that is 1382 x 799.
                        rlParams.height = (int) (originalHeight * (toY + 0.05));
                        rlParams.width = (int) (originalWidth * (toX + 0.03));
                        rlParams.leftMargin = marginLeft;
                        rlParams.bottomMargin = marginBottom;
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rl_video_player.setLayoutParams(rlParams);
                        rl_video_player.setBackgroundResource(R.drawable.replaceable_drawable_video_player_panel_bg);

                        uiHandler.sendEmptyMessage(1);
                        setNavigationBarMode("small");
                    } else {
                        startPageTimeFull();
                        stopPageTimeSmall();

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                        // Full mode fills the screen and centres horizontally. Message 2 then
                        // shows the unlock icon if the page is locked.
                        params.height = screenHeight;
                        params.width = screenWidth;
                        params.leftMargin = 0;
                        params.bottomMargin = 0;
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        view.setLayoutParams(params);

                        rl_video_player_bg.setBackgroundResource(R.color.common_black);
                        uiHandler.sendEmptyMessage(2);
                        setNavigationBarMode("full");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Aligns the loading overlay to the player frame on all four sides; in small mode a 10 dp
     * margin keeps it inside the frame's border.
     */
    private void layoutPlayerView(View view, int screenMode) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        int margin;
        if (screenMode == 0) {
            margin = 0;
        } else {
            margin = DensityUtil.dp2px(10);
        }
        layoutParams.setMargins(margin, margin, margin, margin);
        // 设置最上方对齐视播放器框架上方
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.video_rl_video_player);
        // 设置最下方对齐视播放器框架下方
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_rl_video_player);
        // 设置最左方对齐视播放器框架左方
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.video_rl_video_player);
        // 设置最右方对齐视播放器框架右方
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.video_rl_video_player);
        view.setLayoutParams(layoutParams);

        if (screenMode == 0) {
            view.setBackgroundResource(R.color.common_black);
        } else {
            view.setBackgroundResource(R.drawable.video_player_loading_bg_shape);
        }
    }

    private boolean isLoadingVisible() {
        return ll_video_player_loading != null && ll_video_player_loading.getVisibility() == View.VISIBLE;
    }

    private boolean isFailedVisible() {
        return ll_video_player_failed != null && ll_video_player_failed.getVisibility() == View.VISIBLE;
    }

    private boolean isNetDialogShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    /**
     * Only the album intro and download popups count here; the screen, watch time and sleep popups
     * have their own checks.
     */
    private boolean isPopupShowing() {
        return albumIntroPopup != null && albumIntroPopup.getPopupWindow().isShowing()
                || albumDownloadPopup != null && albumDownloadPopup.getPopupWindow().isShowing();
    }

    private boolean isScreenPopupShowing() {
        return screenPopup != null && screenPopup.getPopupWindow().isShowing();
    }

    /**
     * Download events reach the download popup only after it has been opened and only for video
     * downloads.
     */
    @Subscribe
    public void onEventMainThread(DownloadEvent event) {
        if (albumDownloadPopup != null && event.downloadInfo != null && event.downloadInfo.getType() == DownloadInfo.Type.VIDEO) {
            albumDownloadPopup.onDownloadEvent(event);
        }
    }

    /**
     * Returns null whenever the index is invalid, so callers check before using the episode.
     */
    private VideoDetailBean getCurrentVideo() {
        return !isPlayIndexInvalid() ? videoList.get(playIndex) : null;
    }

    /**
     * Writes the definition onto the episode object in the shared list.
     */
    private void setCurrentDefinition(String definition) {
        VideoDetailBean bean = getCurrentVideo();
        if (bean != null) {
            bean.setVideoDefinition(definition);
        }
    }

    /**
     * 保存播放记录
     */
    private void recordVideoPlay() {
        VideoDetailBean bean = getCurrentVideo();
        if (bean != null) {
            VideoRecordBean record = new VideoRecordBean();
            record.setTopicId(topicId);
            record.setColumnId(columnId);
            record.setAlbumName(albumName);
            record.setVideoId(bean.getVideoId());
            record.setVideoName(bean.getVideoName());
            record.setVideoToken(bean.getVideoToken());
            record.setVideoType(bean.getVideoType());
            record.setVideoImg(bean.getVideoImg());
            record.setDate(System.currentTimeMillis());
            VideoRecordDao.save(record);
        }
    }

    /**
     * 保存缓存记录
     */
    private void saveVideoCache(File file) {
        if (file.exists()) {
            VideoDetailBean bean = getCurrentVideo();
            if (bean != null) {
                String definition = AlbumUtil.isAlbum(albumName) ? currentPolicy.getDefinitionKey() : bean.getVideoDefinition();
                VideoCacheBean cacheBean = new VideoCacheBean(bean.getVideoId(), bean.getVideoName(), bean.getVideoImg(),
                        bean.getVideoType(), definition, file.getAbsolutePath(), file.length(), System.currentTimeMillis());
                LogUtil.d("test", "saveVideoCacheRecord: " + file.getAbsolutePath() + "_" + file.length());
                VideoCacheDao.save(cacheBean);
            }
        }
    }

    /**
     * The back key is always consumed; it leaves the page only when unlocked and with no screen
     * popup open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!babyLocked && !isScreenPopupShowing()) {
                LogUtil.d("test", "doBack: ");
                statistics.onEvent("play_page", "返回");
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 点击屏幕
     */
    @OnClick(R.id.video_gl_view)
    void doScale() {
        if (!ClickUtil.isFastClick()) {
            if (isLoadingVisible()) {
                return;
            }
            if (-1 != screenState) {
                return;
            }

            if (isFailedVisible()) {
                return;
            }
            if (View.GONE == rl_video_list.getVisibility()) {
                if (!babyLocked) {
                    statistics.onEvent("play_page", "大屏-小屏切换");
                    playScaleAnimation(1, 0.69f, 1, 0.69f, 0.13f, 0.74f, 400, textureView, 1);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            } else {
                if (videoPlayer.isPlaying()) {
                    statistics.onEvent("play_page", "小屏-大屏切换");
                    statistics.onAction("小屏-全屏切换");
                    playScaleAnimation(1, 1.4492754f, 1, 1.4492754f, 0.13f, 0.74f, 400, textureView, 0);
                } else {
                    ToastUtil.show(mContext, "请先开启播放");
                }
            }
        }
    }

    /**
     * 返回上一页
     */
    @OnClick(R.id.video_iv_video_player_back)
    void doBack() {
        if (!ClickUtil.isFastClick()) {
            statistics.onEvent("play_page", "点击返回");
            finish();
        }
    }

    /**
     * 设置睡眠模式
     */
    @OnClick(R.id.video_tv_video_player_screen)
    void showScreenPop() {
        statistics.onEvent("play_page", "睡前听");
        statistics.onAction("睡前听");
        if (isPlayIndexInvalid()) {
            return;
        }

        boolean isAdVisible = fl_ad_container6.getVisibility() == View.VISIBLE;
        if (isAdVisible) {
            if (adManager != null) {
                adManager.close();
            }
            showScreenPopup();
        } else if (isLoadingVisible()) {
            ToastUtil.show(this, getResources().getString(R.string.video_loading));
        } else {
            if (offlinePage) {
                if (videoPlayer.isPlaying()) {
                    showScreenPopup();
                } else {
                    ToastUtil.show(mContext, "请先开启播放");
                }
            } else if (!isNetworkPlayAllowed()) {
                ToastUtil.show(this, getResources().getString(R.string.video_failed_on_no_net));
            } else if (isFailedVisible()) {
                ToastUtil.show(this, tv_video_player_failed.getText().toString());
            } else {
                if (videoPlayer.isPlaying()) {
                    showScreenPopup();
                } else {
                    ToastUtil.show(mContext, "请先开启播放");
                }
            }

        }
    }

    /**
     * 离线下载
     */
    @OnClick(R.id.video_tv_video_player_download)
    void showAlbumDownloadPop() {
        statistics.onEvent("play_page", "下载");
        statistics.onAction("下载");
        if (isPlayIndexInvalid()) {
            return;
        }
        if (!isNetworkPlayAllowed()) {
            ToastUtil.show(this, getResources().getString(R.string.video_failed_on_no_net));
        } else {
            pausePlayback();
            showAlbumDownloadPopup();
        }
    }

    /**
     * 宝宝锁
     */
    @OnClick(R.id.video_tv_video_player_lock)
    void doLock() {
        statistics.onEvent("play_page", "宝宝锁");
        statistics.onAction("锁屏");

        boolean isAdVisible = fl_ad_container6.getVisibility() == View.VISIBLE;
        if (isAdVisible) {
            if (adManager != null) {
                adManager.close();
            }

            statistics.onEvent("baby_lock", "成功进入锁屏播放页次数");
            babyLocked = true;
            playScaleAnimation(1, 1.4492754f, 1, 1.4492754f, 0.14f, 0.75f, 400, textureView, 0);
        } else {
            if (isLoadingVisible()) {
                ToastUtil.show(this, getResources().getString(R.string.video_loading));
                return;
            }
            if (offlinePage) {
                statistics.onEvent("baby_lock", "成功进入锁屏播放页次数");
                babyLocked = true;
                playScaleAnimation(1, 1.4492754f, 1, 1.4492754f, 0.14f, 0.75f, 400, textureView, 0);
            } else if (!isNetworkPlayAllowed()) {
                ToastUtil.show(this, getResources().getString(R.string.video_failed_on_no_net));
            } else if (isFailedVisible()) {
                ToastUtil.show(this, tv_video_player_failed.getText().toString());
            } else {
                statistics.onEvent("baby_lock", "成功进入锁屏播放页次数");
                babyLocked = true;
                playScaleAnimation(1, 1.4492754f, 1, 1.4492754f, 0.14f, 0.75f, 400, textureView, 0);
            }
        }
    }

    /**
     * 专辑详情
     */
    @OnClick(R.id.video_tv_video_player_album)
    void showAlbumIntroductionPop() {
        statistics.onEvent("play_page", "专辑详情");
        statistics.onAction("专辑详情");
        if (isPlayIndexInvalid()) {
            return;
        }

        boolean isAdVisible = fl_ad_container6.getVisibility() == View.VISIBLE;
        if (isAdVisible) {
            pausePlayback();
            showAlbumIntroPopup();
        } else {
            if (isLoadingVisible()) {
                ToastUtil.show(this, getResources().getString(R.string.video_loading));
                return;
            }
            if (isFailedVisible()) {
                ToastUtil.show(this, tv_video_player_failed.getText().toString());
                return;
            }
            pausePlayback();
            showAlbumIntroPopup();
        }

    }

    /**
     * 加载中点击拦截
     */
    @OnClick(R.id.video_ll_video_player_loading)
    void onClickLoading() {
    }

    /**
     * 防点击误触
     */
    @OnClick(R.id.video_rl_video_player_bottom)
    void toBlockOnClickBottom() {

    }

    /**
     * 播放、暂停
     */
    @OnClick(R.id.video_iv_video_player_play_state)
    void doStartOrPause() {
        if (videoPlayer.isViewAttached()) {
            if (videoPlayer.isPlaying()) {
                statistics.onEvent("play_page", "暂停播放");
                statistics.onAction("播放暂停");
                resumePosition = (int) videoPlayer.getCurrentPosition();
                pausePlayback();
            } else if (resumePosition >= 0) {
                statistics.onEvent("play_page", "继续播放");
                statistics.onAction("播放开启");
                videoPlayer.seekTo(resumePosition);
                startPlayback();
            }
        }
    }

    /**
     * 播放模式
     */
    @OnClick(R.id.video_iv_video_player_play_mode)
    void doChangePlayMode() {
        modeIndex = (modeIndex + 1) % playModeNames.length;
        iv_video_player_play_mode.setImageResource(playModeIcons[modeIndex]);

        // 1 − 0.69 is the gap left by the small-screen video. Example x offset on 1920 px:
        // 0.31 × 1920 × 0.14 = 83 px, before the half-width and the 41 dp are applied.
        ToastUtil.show(this, playModeNames[modeIndex], Toast.LENGTH_SHORT, 0x90008AFF,
                Gravity.BOTTOM | Gravity.LEFT, (int) (0.31f * screenWidth * 0.14f) + textureView.getWidth() / 2 - DensityUtil.dp2px(41),
                (int) (screenHeight * (1 - 0.69) * 0.25) + textureView.getHeight() / 2 - DensityUtil.dp2px(19));

        statistics.onEvent("play_page", "切换到" + playModeNames[modeIndex]);
        if (modeIndex == 1) {
            statistics.onAction("单曲循环");
        }
    }

    /**
     * 刷新
     */
    @OnClick({R.id.video_ll_video_player_failed, R.id.video_iv_video_player_failed_refresh})
    void doRefresh() {
        statistics.onEvent("play_page", "刷新");
        statistics.onAction("刷新");

        if (playedFromDownload || playedFromCache) {
            startPlayback();
        } else {
            if (!isNetworkPlayAllowed()) {
                ToastUtil.show(this, tv_video_player_failed.getText().toString());
            } else {
                if (NetworkUtil.isConnected(mContext)) {
                    resumePlayback();
                } else {
                    ToastUtil.show(this, tv_video_player_failed.getText().toString());
                }
            }
        }
    }

    /**
     * 跳转离线页面
     */
    @OnClick(R.id.video_tv_video_player_failed)
    void turnToDownload() {
        if (tv_video_player_failed.getText().toString().contains("离线")) {
            RouterManager.getInstance().build("/main/main")
                    .withString("origin", "video_play").navigation();
        }
    }

    /**
     * 宝宝锁单击
     */
    @OnClick(R.id.video_iv_video_player_long_lock)
    void doUnLock() {
        statistics.onEvent("baby_lock", "点击长按解锁按钮");
    }

    /**
     * 宝宝锁长按解锁
     */
    @OnLongClick(R.id.video_iv_video_player_long_lock)
    boolean doLongUnLock() {
        statistics.onEvent("baby_lock", "长按解锁成功");
        babyLocked = false;
        uiHandler.sendEmptyMessage(2);
        playScaleAnimation(1, 0.69f, 1, 0.69f, 0.14f, 0.75f, 400, textureView, 1);
        return false;
    }

    /**
     * The popup parts are built once; each show reuses them. Dismissing the popup shrinks a
     * full-screen video back to small mode.
     */
    private void showScreenPopup() {
        if (screenPopup == null) {
            screenPopupView = new PopupContentView(this, R.layout.video_view_video_player_screen, screenWidth, screenHeight, false, false, getWindow());
            screenPopupAnchor = new AnchorView(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            screenPopupListener = new VideoPopup.PopupListener() {

                @Override
                public void onDismiss(PopupWindow window) {
                    if (View.GONE == rl_video_list.getVisibility()) {
                        playScaleAnimation(1, 0.69f, 1, 0.69f, 0.13f, 0.74f, 400, textureView, 1);
                    }
                }

            };
        }
        VideoDetailBean videoDetailBean = getCurrentVideo();
        if (videoDetailBean != null) {
            screenPopup = popupManager.showPopup(screenPopupView, screenPopupAnchor, screenPopupListener);
            updateScreenPopupTitle(videoDetailBean);
        }
    }

    /**
     * The title shows the episode number from 1, formatted by StringUtil, before the name.
     */
    private void updateScreenPopupTitle(VideoDetailBean videoDetails) {
        TextView videoName = screenPopup.getContentView().findViewById(R.id.video_tv_video_player_screen_video_name);
        if (videoName != null) {
            videoName.setText("正在播放：" + StringUtil.formatNumber(playIndex + 1) + " " + videoDetails.getVideoName());
        }
    }

    /**
     * Leaving ends the page; continuing resets the watch time type and asks for the answer dialog,
     * which resumes playback. Any interstitial is closed when the popup opens.
     */
    private void showWatchTimePopup() {
        if (watchTimePopup == null) {
            watchTimeView = new PopupContentView(this, R.layout.video_view_video_player_watch_time, screenWidth, screenHeight, false, false, getWindow());
            watchTimeAnchor = new AnchorView(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            watchTimeListener = new WatchTimePopup.WatchTimePopupListener() {

                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onContinue() {
                    settingManager.setWatchTimeType(0);
                    showIndexDialog();
                }
            };
        }

        watchTimePopup = popupManager.showWatchTimePopup(watchTimeView, watchTimeAnchor, watchTimeListener);

        if (adManager != null) {
            adManager.close();
        }
    }

    /**
     * Continuing marks the sleep timer as cancelled and resumes playback; leaving ends the page.
     */
    private void showSleepTimePopup(int type) {
        if (sleepTimePopup == null) {
            sleepTimeView = new PopupContentView(this, R.layout.video_view_video_player_sleep_time, screenWidth, screenHeight, false, false, getWindow());
            sleepTimeAnchor = new AnchorView(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            sleepTimeListener = new SleepTimePopup.SleepTimePopupListener() {

                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onContinue() {
                    settingManager.setSleepTimeCancelled(true);
                    resumePlayback();
                }
            };
        }

        sleepTimePopup = popupManager.showSleepTimePopup(sleepTimeView, sleepTimeAnchor, type, sleepTimeListener);

        if (adManager != null) {
            adManager.close();
        }
    }

    /**
     * A fresh dialog is created on each call; only confirming resumes playback.
     */
    private void showIndexDialog() {
        new NetTipDialog(this, new NetTipDialogCallback() {

            @Override
            public void onConfirm() {
                resumePlayback();
            }
        }, true, "输入答案，继续播放", "").show();
    }

    private void showAlbumIntroPopup() {
        if (albumIntroPopup == null) {
            albumIntroView = new PopupContentView(this, R.layout.video_view_video_player_album_introduction, screenWidth * 3 / 4, screenHeight, true, true, getWindow());
            albumIntroAnchor = new AnchorView(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            albumIntroListener = new VideoPopup.PopupListener() {

                @Override
                public void onDismiss(PopupWindow window) {
                    boolean isAdVisible = fl_ad_container6.getVisibility() == View.VISIBLE;
                    if (!isAdVisible) {
                        startPlayback();
                    }
                }
            };
        }

        albumIntroPopup = popupManager.showAlbumIntroductionPopup(albumIntroView, albumIntroAnchor, albumName, videoAlbum, albumIntroListener);
    }

    /**
     * Shares the list object with the popup, so downloads follow the current album; dismissing
     * restarts playback unless an interstitial is showing.
     */
    private void showAlbumDownloadPopup() {
        if (albumDownloadPopup == null) {
            albumDownloadView = new PopupContentView(this, R.layout.video_view_video_player_album_download, screenWidth * 3 / 4, screenHeight, true, true, getWindow());
            albumDownloadAnchor = new AnchorView(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            albumDownloadListener = new VideoPopup.PopupListener() {

                @Override
                public void onDismiss(PopupWindow window) {
                    boolean isAdVisible = fl_ad_container6.getVisibility() == View.VISIBLE;
                    if (!isAdVisible) {
                        startPlayback();
                    }
                }
            };
        }

        albumDownloadPopup = popupManager.showAlbumDownloadPopup(albumDownloadView, albumDownloadAnchor, videoList, albumDownloadListener);
    }

    /**
     * Only the values "small" and "full" change the bar colour.
     */
    private void setNavigationBarMode(String mode) {
        switch (mode) {
            case "small":
                NavigationBarUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.replaceable_color_video_small_screen_navigation_bar_bg));
                break;
            case "full":
                NavigationBarUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.common_black));
                break;
            default:
                break;
        }
    }

    /**
     * Called on each progress tick. The persisted count goes up by one and every slot whose delay
     * is at or below it is built and, if allowed, requested. Example: a delay of 30 means the slot
     * is considered from the 30th tick onward.
     */
    private void requestAds() {
        adRequestCount++;
        LogUtil.d("test", "getAdRequest=" + adRequestCount);
        settingManager.setAdRequestCount(adRequestCount);

        for (AdConfigItem adConfig : adConfigs) {
            if (adConfig.getDelayDuration() >= 0 && adConfig.getDelayDuration() <= adRequestCount) {
                AdBannerBean.Builder adBannerBean = new AdBannerBean.Builder();
                adBannerBean.setNeedAnimation(true).setPosition(adConfig.getAdCode());

                AdParamBean.Builder adParamBean = new AdParamBean.Builder();
                adParamBean.setAppName(getResources().getString(R.string.replaceable_string_app_name));

                boolean canReload = false;
                int showDuration;
                int intervalDuration;
                int changeDuration;
                int animationStyle;
                String packageName;
                int adPlatform;
                String platformAppId;
                String platformPlaceId;

                // Weighted pick among placements. A random ran from 1 to the weight sum selects
                // the entry whose range (currentSum, currentSum + weight] contains it; with
                // weights 30 and 70, ran 1 to 30 picks the first and ran 31 to 100 the second. If
                // the iterator runs out (no weights), every value falls back to 0 or an empty
                // string. Either way canReload becomes true, while the single-config branch leaves
                // it false.
                if (adConfig.getPlaceAdInfoList() != null && !adConfig.getPlaceAdInfoList().isEmpty()) {
                    // 按展示比例随机选取一个广告配置
                    int totalPercent = 0;
                    for (PlaceAdInfo info : adConfig.getPlaceAdInfoList()) {
                        totalPercent = info.getShowpercent() + totalPercent;
                    }
                    int ran = (int) (Math.random() * totalPercent) + 1;

                    Iterator<PlaceAdInfo> iterator = adConfig.getPlaceAdInfoList().iterator();
                    int currentSum = 0;
                    while (true) {
                        if (iterator.hasNext()) {
                            PlaceAdInfo info = iterator.next();
                            if (currentSum >= ran || ran > info.getShowpercent() + currentSum) {
                                currentSum = info.getShowpercent() + currentSum;
                                continue;
                            }

                            showDuration = info.getDuration() * 1000;
                            intervalDuration = info.getIntervalDuration() * 1000;
                            changeDuration = info.getAnimationDuration() * 1000;
                            animationStyle = info.getAnimation();

                            packageName = info.getArg3();
                            adPlatform = info.getAdType();
                            platformAppId = info.getArg1();
                            platformPlaceId = info.getArg2();
                        } else {
                            platformPlaceId = "";
                            platformAppId = "";
                            adPlatform = 0;
                            packageName = "";
                            animationStyle = 0;
                            changeDuration = 0;
                            intervalDuration = 0;
                            showDuration = 0;
                        }
                        canReload = true;
                        break;
                    }
                } else {
                    showDuration = adConfig.getDuration() * 1000;
                    intervalDuration = adConfig.getIntervalDuration() * 1000;
                    changeDuration = adConfig.getAnimationDuration() * 1000;
                    animationStyle = adConfig.getAnimation();

                    packageName = adConfig.getArg3();
                    adPlatform = adConfig.getAdType();
                    platformAppId = adConfig.getArg1();
                    platformPlaceId = adConfig.getArg2();
                }

                adBannerBean.setShowDuration(showDuration);
                adBannerBean.setIntervalDuration(intervalDuration);
                adBannerBean.setChangeDuration(changeDuration);
                adBannerBean.setAnimationStyle(animationStyle);

                adParamBean.setPackageName(packageName);
                adParamBean.setPlatform(adPlatform);
                adParamBean.setPlatformAppId(platformAppId);
                adParamBean.setPlatformPlaceId(platformPlaceId);
                adParamBean.setCanReload(canReload);

                List<String> supportNetList = new ArrayList<>();
                if (adConfig.getSupportNetList() != null) {
                    // The network list is a comma string such as "1,4", giving ["1", "4"]; the
                    // copy into an ArrayList allows removing an empty entry. An empty list means
                    // any network.
                    supportNetList = Arrays.asList(adConfig.getSupportNetList().split(","));
                    supportNetList = new ArrayList<>(supportNetList);
                    supportNetList.remove("");
                }

                String netKey = NetworkUtil.getNetworkType();
                switch (adConfig.getAdCode()) {
                    case "banner1":
                        if ((supportNetList.isEmpty() || supportNetList.contains(netKey)) && isNetworkAdAllowed(netKey) && banner1Allowed) {
                            int width = DensityUtil.dp2px(330);
                            // Banners are 330 dp wide and 3/20 as tall: 660 px gives 99 px.
                            int height = width * 3 / 20;

                            if (banner1ShowDuration > 0) {
                                adBannerBean.setShowDuration(banner1ShowDuration);
                            }
                            adBannerBean.setWidth(width).setHeight(height);

                            adParamBean.setAdContainerView(fl_ad_container)
                                    .setLoadFailed(banner1LoadFailed)
                                    .setAdBannerBean(adBannerBean.build());

                            loadBannerAd(adParamBean.build());
                            banner1Allowed = false;
                        }
                        break;
                    case "banner2":
                        if ((supportNetList.isEmpty() || supportNetList.contains(netKey)) && isNetworkAdAllowed(netKey) && banner2Allowed) {
                            int width = DensityUtil.dp2px(330);
                            int height = width * 3 / 20;

                            if (banner2ShowDuration > 0) {
                                adBannerBean.setShowDuration(banner2ShowDuration);
                            }
                            adBannerBean.setWidth(width).setHeight(height);

                            adParamBean.setAdContainerView(fl_ad_container2)
                                    .setLoadFailed(banner2LoadFailed)
                                    .setAdBannerBean(adBannerBean.build());

                            loadBannerAd(adParamBean.build());
                            banner2Allowed = false;
                        }
                        break;
                    case "banner3":
                        if ((supportNetList.isEmpty() || supportNetList.contains(netKey)) && isNetworkAdAllowed(netKey) && banner3Allowed) {
                            int width = DensityUtil.dp2px(330);
                            int height = width * 3 / 20;

                            if (banner3ShowDuration > 0) {
                                adBannerBean.setShowDuration(banner3ShowDuration);
                            }
                            adBannerBean.setWidth(width).setHeight(height);

                            adParamBean.setAdContainerView(fl_ad_container3)
                                    .setLoadFailed(banner3LoadFailed)
                                    .setAdBannerBean(adBannerBean.build());

                            loadBannerAd(adParamBean.build());
                            banner3Allowed = false;
                        }
                        break;
                    case "corner1":
                        if ((supportNetList.isEmpty() || supportNetList.contains(netKey)) && isNetworkAdAllowed(netKey)) {
                            if (corner1Allowed) {
                                int width = DensityUtil.dp2px(170);
                                int height = DensityUtil.dp2px(30);

                                if (corner1ShowDuration > 0) {
                                    adBannerBean.setShowDuration(corner1ShowDuration);
                                }
                                adBannerBean.setWidth(width).setHeight(height);

                                adParamBean.setAdContainerView(fl_ad_container4)
                                        .setLoadFailed(corner1LoadFailed)
                                        .setAdBannerBean(adBannerBean.build());

                                // Corner slots go through the interstitial loader, which handles
                                // platform 2 only.
                                loadInterstitialAd(adParamBean.build(), "corner1");
                                corner1Allowed = false;
                            }
                        } else {
                            // On an unsupported network the corner is cleared and allowed again,
                            // so it can load once the network fits.
                            fl_ad_container4.removeAllViews();
                            fl_ad_container4.setVisibility(View.GONE);
                            corner1Allowed = true;
                        }
                        break;
                    case "corner2":
                        if ((supportNetList.isEmpty() || supportNetList.contains(netKey)) && isNetworkAdAllowed(netKey)) {
                            if (corner2Allowed) {
                                int width = DensityUtil.dp2px(233);
                                int height = DensityUtil.dp2px(43);

                                if (corner2ShowDuration > 0) {
                                    adBannerBean.setShowDuration(corner2ShowDuration);
                                }
                                adBannerBean.setWidth(width).setHeight(height);

                                adParamBean.setAdContainerView(fl_ad_container5)
                                        .setLoadFailed(corner2LoadFailed)
                                        .setAdBannerBean(adBannerBean.build());

                                loadInterstitialAd(adParamBean.build(), "corner2");
                                corner2Allowed = false;
                            }
                        } else {
                            fl_ad_container5.removeAllViews();
                            fl_ad_container5.setVisibility(View.GONE);
                            corner2Allowed = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 按当前屏幕状态请求贴片广告，首次固定使用ant2
     */
    private void requestInterstitialAd() {
        if (firstAdLoad) {
            for (AdConfigItem adConfig : adConfigs) {
                if ("ant2".equals(adConfig.getAdCode())) {
                    tryLoadInterstitialAd(adConfig);
                    break;
                }
            }
            firstAdLoad = false;
            return;
        }

        String adCode;
        // After the first request, full mode uses ant1 and small mode ant2; with no animation
        // running the list's visibility decides.
        switch (screenState) {
            case 0:
                adCode = "ant1";
                break;
            case 1:
                adCode = "ant2";
                break;
            default:
                if (rl_video_list.getVisibility() == View.VISIBLE) {
                    adCode = "ant2";
                } else {
                    adCode = "ant1";
                }
                break;
        }
        for (AdConfigItem adConfig : adConfigs) {
            if (adCode.equals(adConfig.getAdCode())) {
                tryLoadInterstitialAd(adConfig);
                break;
            }
        }
    }

    /**
     * The slot must have passed its delay in app seconds and its interval in elapsed seconds, with
     * no popup open. An unsupported or disallowed network clears the container and allows the slot
     * again.
     */
    private void tryLoadInterstitialAd(AdConfigItem adConfig) {
        if (adConfig.getDelayDuration() >= 0 && adConfig.getDelayDuration() <= appTimeCount) {
            // The first check takes the config's first-show interval when no interval was stored
            // yet.
            if (interstitialInterval == 0) {
                interstitialInterval = adConfig.getFirstShowInterval();
            }
            LogUtil.d("BbAd", "loadInterstitialAd=" + interstitialElapsed + "-" + interstitialInterval);
            if (interstitialElapsed >= interstitialInterval && !isScreenPopupShowing() && !isPopupShowing()
                    && (watchTimePopup == null || !watchTimePopup.getPopupWindow().isShowing())
                    && (sleepTimePopup == null || !sleepTimePopup.getPopupWindow().isShowing())) {
                List<String> supportNetList = new ArrayList<>();
                if (adConfig.getSupportNetList() != null) {
                    supportNetList = Arrays.asList(adConfig.getSupportNetList().split(","));
                    supportNetList = new ArrayList<>(supportNetList);
                    supportNetList.remove("");
                }
                String netKey = NetworkUtil.getNetworkType();
                if (!supportNetList.isEmpty() && !supportNetList.contains(netKey) || !isNetworkAdAllowed(netKey)) {
                    fl_ad_container6.removeAllViews();
                    fl_ad_container6.setVisibility(View.GONE);
                    interstitialAllowed = true;
                } else if (interstitialAllowed) {
                    // From here until onAdReload, the ready state pauses playback instead of
                    // playing; only platform 2 is loaded, so only its onAdReload comes.
                    interstitialLoading = 2 == adConfig.getAdType();
                    LogUtil.d("BbAd", "loadInterstitialAd2=" + interstitialLoading);
                    AdInterstitialBean.Builder interstitialBean = new AdInterstitialBean.Builder();
                    // The interstitial is sized to 69 % of each screen side, the same scale as the
                    // small video.
                    int width = (int) (screenWidth * 0.69);
                    int height = (int) (screenHeight * 0.69);
                    interstitialBean.setWidth(width).setHeight(height).setShowAdSkipView(1 == adConfig.getPicIsSkip())
                            .setShowTime(adConfig.getDuration()).setIntervalDuration(adConfig.getIntervalDuration())
                            .setPosition(adConfig.getAdCode());
                    AdParamBean.Builder adParamBean = new AdParamBean.Builder();
                    adParamBean.setAppName(getResources().getString(R.string.replaceable_string_app_name))
                            .setPackageName(adConfig.getArg3()).setPlatform(adConfig.getAdType()).setPlatformAppId(adConfig.getArg1())
                            .setPlatformPlaceId(adConfig.getArg2()).setAdContainerView(fl_ad_container6)
                            .setAdInterstitialBean(interstitialBean.build());
                    loadInterstitialAd(adParamBean.build(), adConfig.getAdCode());
                    interstitialAllowed = false;
                }
            }
        }
    }

    /**
     * Maps the config's platform to an ad manager; platforms 1 and 3 get none when
     * ChannelUtil.isRestricted is true. Exceptions from loading are printed and skipped.
     */
    private void loadBannerAd(AdParamBean adParamBean) {
        AdManagerInterface manager = null;
        switch (adParamBean.getPlatform()) {
            case 1:
                if (!ChannelUtil.isRestricted()) {
                    manager = CommonUtil.getAdManagerInterface(2, 3);
                }
                break;

            case 2:
                manager = CommonUtil.getAdManagerInterface(1, 3);
                break;

            case 3:
                if (!ChannelUtil.isRestricted()) {
                    manager = CommonUtil.getAdManagerInterface(3, 3);
                }
                break;

            case 4:
                manager = CommonUtil.getAdManagerInterface(5, 3);
                break;

            default:
                break;
        }

        if (manager != null) {
            try {
                adPresenter.loadBannerAd(manager, adParamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only platform 2 loads here. The ant manager is stored in adManager so page lifecycle and
     * popups can pause, resume or close it.
     */
    private void loadInterstitialAd(AdParamBean adParamBean, String position) {
        AdManagerInterface manager = null;
        switch (adParamBean.getPlatform()) {
            case 2:
                switch (position) {
                    case "corner1":
                    case "corner2":
                        manager = CommonUtil.getAdManagerInterface(1, 5);
                        break;
                    case "ant1":
                    case "ant2":
                        manager = CommonUtil.getAdManagerInterface(1, 7);
                        adManager = manager;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        if (manager != null) {
            try {
                adPresenter.loadInterstitialAd(manager, adParamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 广告回传接口行为 */
    @Override
    public void getAdSuccess(AdManagerInterface manager) {

    }

    @Override
    public void getAdFailed(String tips) {

    }

    @Override
    public void onAdLoad(List<AdBean> list) {
        // The first ad's position decides the container. banner1 and corner1 show in small mode,
        // banner2, banner3 and corner2 in full mode, and all of them clear their dismissed flag.
        if (list != null && !list.isEmpty()) {
            String position = list.get(0).getPosition();
            switch (position) {
                case "banner1":
                    banner1Dismissed = false;

                    switch (screenState) {
                        case 0:
                            fl_ad_container.setVisibility(View.GONE);
                            break;

                        case 1:
                            fl_ad_container.setVisibility(View.VISIBLE);
                            break;

                        default:
                            if (rl_video_list.getVisibility() == View.VISIBLE) {
                                fl_ad_container.setVisibility(View.VISIBLE);
                            } else {
                                fl_ad_container.setVisibility(View.GONE);
                            }
                            break;
                    }
                    break;

                case "banner2":
                    banner2Dismissed = false;

                    switch (screenState) {
                        case 0:
                            fl_ad_container2.setVisibility(View.VISIBLE);
                            break;

                        case 1:
                            fl_ad_container2.setVisibility(View.GONE);
                            break;

                        default:
                            if (rl_video_list.getVisibility() == View.VISIBLE) {
                                fl_ad_container2.setVisibility(View.GONE);
                            } else {
                                fl_ad_container2.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    break;

                case "banner3":
                    banner3Dismissed = false;

                    switch (screenState) {
                        case 0:
                            fl_ad_container3.setVisibility(View.VISIBLE);
                            break;

                        case 1:
                            fl_ad_container3.setVisibility(View.GONE);
                            break;

                        default:
                            if (rl_video_list.getVisibility() == View.VISIBLE) {
                                fl_ad_container3.setVisibility(View.GONE);
                            } else {
                                fl_ad_container3.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    break;

                case "corner1":
                    corner1Dismissed = false;

                    switch (screenState) {
                        case 0:
                            fl_ad_container4.setVisibility(View.GONE);
                            break;

                        case 1:
                            fl_ad_container4.setVisibility(View.VISIBLE);
                            break;

                        default:
                            if (rl_video_list.getVisibility() == View.VISIBLE) {
                                fl_ad_container4.setVisibility(View.VISIBLE);
                            } else {
                                fl_ad_container4.setVisibility(View.GONE);
                            }
                            break;
                    }
                    break;

                case "corner2":
                    corner2Dismissed = false;

                    switch (screenState) {
                        case 0:
                            fl_ad_container5.setVisibility(View.VISIBLE);
                            break;

                        case 1:
                            fl_ad_container5.setVisibility(View.GONE);
                            break;

                        default:
                            if (rl_video_list.getVisibility() == View.VISIBLE) {
                                fl_ad_container5.setVisibility(View.GONE);
                            } else {
                                fl_ad_container5.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    break;

                case "ant1":
                case "ant2":
                    // An interstitial is shown over the video and pauses a playing video.
                    fl_ad_container6.setVisibility(View.VISIBLE);

                    if (videoPlayer.isPlaying()) {
                        pausePlayback();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onAdVideoLoad(Object object) {

    }

    /**
     * Called when a slot may load again; it stores the returned duration and refreshNow for that
     * slot's next request.
     */
    @Override
    public void onAdReload(String position, int showDuration, boolean refreshNow) {
        LogUtil.d("BbAd", "onAdReload: " + showDuration + "-" + refreshNow);

        switch (position) {
            case "banner1":
                banner1Allowed = true;
                banner1ShowDuration = showDuration;
                banner1LoadFailed = refreshNow;
                break;

            case "banner2":
                banner2Allowed = true;
                banner2ShowDuration = showDuration;
                banner2LoadFailed = refreshNow;
                break;

            case "banner3":
                banner3Allowed = true;
                banner3ShowDuration = showDuration;
                banner3LoadFailed = refreshNow;
                break;

            case "corner1":
                corner1Allowed = true;
                corner1ShowDuration = showDuration;
                corner1LoadFailed = refreshNow;
                break;

            case "corner2":
                corner2Allowed = true;
                corner2ShowDuration = showDuration;
                corner2LoadFailed = refreshNow;
                break;

            case "ant1":
            case "ant2":
                interstitialLoading = false;

                interstitialAllowed = true;

                // The elapsed count restarts only when the interval was reached, and the new
                // interval is the returned duration, saved with an elapsed value of 0.
                if (interstitialElapsed >= interstitialInterval) {
                    interstitialElapsed = 0;
                }

                interstitialInterval = showDuration;
                settingManager.setIntervalTimeOnAd(0);
                settingManager.setFixedIntervalTimeOnAd(showDuration);

                // Playback restarts after the interstitial only when no popup is open.
                if (!isScreenPopupShowing()
                        && !isPopupShowing()
                        && (watchTimePopup == null || !watchTimePopup.getPopupWindow().isShowing())
                        && (sleepTimePopup == null || !sleepTimePopup.getPopupWindow().isShowing())) {
                    LogUtil.d("BbAd", "onAdReload2=" + videoPlayer.isPlaying());
                    if (!videoPlayer.isPlaying()) {
                        startPlayback();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Records one analytics event per platform; platform 1 is split by ad type and, for type 3, by
     * corner or ant position.
     */
    @Override
    public void onAdShow(int platform, int adType, int view, String position) {
        switch (platform) {
            // 广点通
            case 1:
                switch (adType) {
                    case 2:
                        AnalysisManager.getInstance().recordEvent(mContext, "G002", "banner_adver", "广点通banner展示统计");
                        break;

                    case 3:
                        switch (position) {
                            // 角标
                            case "corner1":
                            case "corner2":
                                AnalysisManager.getInstance().recordEvent(mContext, "G002", "corner_mark", "广点通角展示统计");
                                break;

                            // 贴片
                            case "ant1":
                            case "ant2":
                                AnalysisManager.getInstance().recordEvent(mContext, "G002", "interstitial_mark", "广点通贴片展示统计");
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            // 百度
            case 2:
                AnalysisManager.getInstance().recordEvent(mContext, "G002", "banner_adver", "百度banner展示统计");
                break;

            // 快果
            case 3:
                AnalysisManager.getInstance().recordEvent(mContext, "G002", "banner_adver", "快果banner展示统计");
                break;

            // 鑫传媒
            case 5:
                AnalysisManager.getInstance().recordEvent(mContext, "G002", "banner_adver", "鑫传媒banner展示统计");
                break;

            default:
                break;
        }
    }

    /**
     * Remembered so the scale animation keeps dismissed ads hidden until the slot loads again.
     */
    @Override
    public void onAdDismiss(String position) {
        switch (position) {
            case "banner1":
                banner1Dismissed = true;
                break;

            case "banner2":
                banner2Dismissed = true;
                break;

            case "banner3":
                banner3Dismissed = true;
                break;

            case "corner1":
                corner1Dismissed = true;
                break;

            case "corner2":
                corner2Dismissed = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdClick(int platform, int adType, int operationType, String position) {
        switch (platform) {
            // 广点通
            case 1:
                switch (adType) {
                    case 2:
                        AnalysisManager.getInstance().recordEvent(mContext, "G001", "banner_adver", "广点通banner点击统计");
                        break;

                    case 3:
                        switch (position) {
                            // 角标
                            case "corner1":
                            case "corner2":
                                AnalysisManager.getInstance().recordEvent(mContext, "G001", "corner_mark", "广点通角标点击统计");
                                break;

                            // 贴片
                            case "ant1":
                            case "ant2":
                                AnalysisManager.getInstance().recordEvent(mContext, "G001", "interstitial_mark", "广点通贴片展示统计");
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            // 百度
            case 2:
                AnalysisManager.getInstance().recordEvent(mContext, "G001", "banner_adver", "百度banner点击统计");
                break;

            // 快果
            case 3:
                AnalysisManager.getInstance().recordEvent(mContext, "G001", "banner_adver", "快果banner点击统计");
                break;

            // 鑫传媒
            case 5:
                AnalysisManager.getInstance().recordEvent(mContext, "G001", "banner_adver", "鑫传媒banner点击统计");
                break;

            default:
                break;
        }

        // Operation type 2 pauses the video and 4 starts it again.
        switch (operationType) {
            case 2:
                pausePlayback();
                break;

            case 4:
                startPlayback();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdAnalyse(String analyseDes) {
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return true;
    }

    /** ============开启定时器业务=========== */
    private void startAppTimer() {
        Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {

            @Override
            public void onSubscribe(Disposable d) {
                appTimerDisposable = d;
                appTimeCount++;
                settingManager.setAppTimeCount(appTimeCount);
            }

            @Override
            public void onNext(Long aLong) {
                appTimeCount++;
                settingManager.setAppTimeCount(appTimeCount);

                // interstitialDelayReached turns true once any ant slot's delay is reached and is
                // never cleared. From then on every second adds to the persisted elapsed
                // interstitial time.
                for (AdConfigItem adConfig : adConfigs) {
                    if (("ant1".equals(adConfig.getAdCode()) || "ant2".equals(adConfig.getAdCode()))
                            && adConfig.getDelayDuration() >= 0 && adConfig.getDelayDuration() <= appTimeCount) {
                        interstitialDelayReached = true;
                        break;
                    }
                }

                if (interstitialDelayReached) {
                    interstitialElapsed++;
                    settingManager.setIntervalTimeOnAd(interstitialElapsed);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void stopAppTimer() {
        if (appTimerDisposable != null) {
            appTimerDisposable.dispose();
        }
    }

    // 检测网络类型是否允许展示广告
    private boolean isNetworkAdAllowed(String netKey) {
        return "1".equals(netKey)
                || settingManager.isMobileNetPlayAllowed()
                || settingManager.isMobileNetCacheAllowed();
    }

    /**
     * A new subscription starts only when none is running, so calling this twice does not count
     * twice. Like the app timer, it adds one second on subscribe.
     */
    private void startPageTimeFull() {
        if (pageTimeFullDisposable == null || pageTimeFullDisposable.isDisposed()) {
            Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .unsubscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {

                @Override
                public void onSubscribe(Disposable d) {
                    pageTimeFullDisposable = d;
                    pageTimeFull++;
                }

                @Override
                public void onNext(Long aLong) {
                    pageTimeFull++;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void stopPageTimeFull() {
        if (pageTimeFullDisposable != null) {
            pageTimeFullDisposable.dispose();
        }
    }

    private void startPageTimeSmall() {
        if (pageTimeSmallDisposable == null || pageTimeSmallDisposable.isDisposed()) {
            Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .unsubscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {

                @Override
                public void onSubscribe(Disposable d) {
                    pageTimeSmallDisposable = d;
                    pageTimeSmall++;
                }

                @Override
                public void onNext(Long aLong) {
                    pageTimeSmall++;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    private void stopPageTimeSmall() {
        if (pageTimeSmallDisposable != null) {
            pageTimeSmallDisposable.dispose();
        }
    }
}
