/*
 * Builds a base screen module as a FrameLayout that stacks a title bar and a content area over an
 * optional rotating background and slide show, plus a no-data overlay and a three-page phone login
 * pager that covers the content when login is needed. initSpotliveModuleUi must run first, since
 * it creates the views every other method touches. setAndStart then binds an AyTransaction, reads
 * the "type" and "theme" preferences, and either shows the login pages or asks SpotLiveEngine to
 * mount the level's data. updateList refreshes the overlay, installs one right-hand title control,
 * restarts timers and schedules music. spotliveOnPause/spotliveOnResume toggle the timers through
 * paired flags, and ayRecycle tears down the views gathered by findViewById.
 */
package com.dalrator.sdk.ui.module.base;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.tools.player.MusicPlayer;
import com.dalrator.sdk.tools.video.ScreenSwitchInterface;
import com.dalrator.sdk.ui.module.BackGroundViewModule;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.subsidy.SaveLocalCarInfo;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses add behaviour by overriding the empty hooks (afterShowLoginUi, afterHideLoginUi,
 * clearChildMemery, sendCropImageMessage, the screen callbacks) and goBack, which returns false in
 * this base class.
 */
public class SpotliveModule extends FrameLayout implements ScreenSwitchInterface, AyModuleUpdateInterface, LoginInterface {

    /**
     * Message code for handler: updateList posts it with a 500 ms delay, and ayRecycle removes any
     * copy still pending so a queued music start is dropped on teardown.
     */
    private static final int playMp3 = 1;
    /**
     * Starts as the configured title text size minus 3; only the one-argument constructor rescales
     * it through MousekeTools.getRightSize, and the spinner text in the login pages uses the same
     * minus-3 size.
     */
    public int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
    public Context context;
    public FrameLayout view_layout;
    public LinearLayout currentLayout;
    private LinearLayout backGroundLayout;
    private BackGroundViewModule backGroundView;
    public LinearLayout loginUiLayout;
    public LinearLayout underLoginUiViewLayout;
    public LinearLayout hasSlideCurrentLayout;
    public ScrollView hasSlideLayout;
    public RelativeLayout title_layout;
    public FrameLayout.LayoutParams params;
    public FrameLayout.LayoutParams params_title;
    public SlideViewModule slideViewModule;
    public String taskTag;
    public AyTransaction transaction;
    public Item item;
    public Item parentItem;
    private LinearLayout mainLayout;
    public RefreshListView listView;
    Bundle savedInstanceState;
    /**
     * Set by setAndStart when type is 1 and the theme is not 1; until it is true showBg does
     * nothing.
     */
    private boolean canAddBg = false;
    /**
     * True once showBg has started the background, and spotliveOnPause and spotliveOnResume touch
     * the background timer only while it is set.
     */
    private boolean showBgTag = false;
    /**
     * Tracks whether the background timer runs, so a pause stops it once and a resume restarts it
     * once.
     */
    private boolean bgTimerHasStart = false;
    /**
     * Set when setAndStart has already started slideViewModule, so updateList only restarts its
     * timer instead of calling setAndStart on it again.
     */
    protected boolean slideLayoutHasShow = false;
    /**
     * True means the slide timer was stopped by spotliveOnPause and still needs restarting in
     * spotliveOnResume.
     */
    private boolean slideTimerStoppedByPause = false;
    /**
     * Becomes true the first time updateList completes its online branch and stays true
     * afterwards; read through isUpdate().
     */
    private boolean isUpdate = false;
    protected AyButton title_right_btn;// 用于显示分享修改等
    /**
     * These flags are raised by setKongjian and only ever set to true there; updateList clears
     * just the one whose control it installs on that pass.
     */
    public boolean hasDazibao = false;
    /**
     * True for type 100018, set in setAndStart; it keeps setKongjian from raising hasDazibao.
     */
    boolean dazibaoModule = false;
    public boolean hasSearch = false;// 记录当前模块咨询接口是否含有搜索
    public boolean hasQrcode = false;// 记录当前模块咨询接口中是否含有二维码扫描
    public boolean hasShare = false;// 记录当前模块咨询接口中是否含有分享
    /**
     * Set by either showSlide overload; setAndStart, updateList and the pause/resume pair call
     * slideViewModule only when it is true.
     */
    private boolean showSlide = false;
    public boolean isSearch = false;
    /**
     * When false, updateList ignores hasSearch and chooses only between the QR code and dazibao
     * controls; setAndStart clears it for type 1 with theme 0, 2, 6 or 7, and for type 100018.
     */
    private boolean showSearchOnTitleLayout = true;
    /**
     * Passed to DalratorLoginAdapter.needLogin; setAndStart sets it for types 24, 25, 31 and
     * 100018 and nothing here clears it again.
     */
    public boolean mustLogin = false;
    /**
     * Collects views recorded by findViewById(View,int) and, at teardown, the module's own
     * layouts; ayRecycle unbinds every entry and then sets the list to null.
     */
    public List allViewsInLayout = new ArrayList();
    /**
     * Cleared by forcedHideDialog and never set back in this class, so after that
     * showProgressDialog shows nothing.
     */
    private boolean showDialog = true;
    /**
     * Last title given to setAyTitle; spotliveOnResume reapplies it through initSpecialTitle when
     * currentAppIsYangche() holds.
     */
    public String titleName = "";
    protected TextView title_text;
    protected ImageView title_back;
    public ImageView title_qrcode;
    private RelativeLayout.LayoutParams params_title_icon_left;
    private RelativeLayout.LayoutParams params_title_icon_right;
    private CustomProgressDialog dialog;
    private DalratorStageDelegate stageDelegate;
    private LinearLayout moreView;
    /**
     * Kept alongside the visibility because shouldShowNoDataLayout resets title_layout from this
     * flag on every check.
     */
    boolean hideTitle = false;
    private LinearLayout noDataLayoutForNoValue;
    private TextView tv_nodata_desc;
    /**
     * Copied from the "type" int and "theme" string in SpotLiveEngine.userInfo during setAndStart;
     * together they decide background, login requirement, title controls and the no-data rules.
     */
    private int typeShowUi;
    private String moduleTheme;
    /**
     * Blocks repeated opens of the agreement page for 2 seconds after showXieyi.
     */
    boolean htmlIsShowing = false;
    /**
     * Becomes true on the first setAndStart; read through spotliveModuleHasAdd.
     */
    boolean hasAdd = false;
    /**
     * True once mountLevelDescription has been requested, either from setAndStart or from
     * loginSuccess.
     */
    public boolean hasMountData = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the module; on playMp3 it plays music for parentItem only if one has been looked up
     * by then.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case playMp3:
                    if (null != parentItem) {
                        initMusicPlayer(parentItem);
                    }
                    break;
            }
        }
    };
    private MusicPlayer mp;

    /**
     * Precomputes the layout params: title icons are square with a side of 7/10 of the title
     * height, for example 42 px for a 60 px title, centred vertically and pinned left or right;
     * content params fill the parent and title params fill the width at title_height.
     */
    public SpotliveModule(Context context) {
        super(context);
        this.context = context;
        currentTxtSize = (int) MousekeTools.getRightSize(currentTxtSize, 0, 0);
        int title_icon_side = DalratorConfSetting.title_height * 7 / 10;
        params_title_icon_left = new RelativeLayout.LayoutParams(title_icon_side, title_icon_side);
        params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params_title_icon_right = new RelativeLayout.LayoutParams(title_icon_side, title_icon_side);
        params_title_icon_right.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title_icon_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        params_title = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DalratorConfSetting.title_height);
    }

    /**
     * Creates the MusicPlayer on first use and reuses it afterwards; the address played is a fixed
     * base joined directly to the item's option3 value, and a null item plays nothing.
     */
    final void initMusicPlayer(Item item) {
        if(item != null){
            if (mp == null) {
                mp = new MusicPlayer(null);
            }
            String mp3Url = "http://media.example" + item.getOption3();
            mp.playUrl(mp3Url);
        }
    }

    /**
     * These three helpers do nothing until initMusicPlayer has created mp, so pausing or resuming
     * before any music was scheduled is harmless.
     */
    private void mpOnPause() {
        if (mp != null) {
            mp.pause();
        }
    }

    private void mpOnResu() {
        if (mp != null) {
            mp.play();
        }
    }

    private void mpOnDestory() {
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * Unlike the one-argument constructor, this one sets only context: currentTxtSize stays
     * unscaled and none of the params fields are built.
     */
    public SpotliveModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Stored for subclasses; this class only sets and returns it.
     */
    private FragmentManager fragmentManager;

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public void setTaskTag(String taskTag) {
        this.taskTag = taskTag;
    }

    /**
     * 获取背景视图模块
     */
    public BackGroundViewModule getBackGroundViewModule() {
        return backGroundView;
    }

    /**
     * Hook called at the end of showLoginUi; empty in the base class.
     */
    public void afterShowLoginUi() {

    }

    /**
     * Hook called at the end of hideLoginUi; empty in the base class.
     */
    public void afterHideLoginUi() {

    }

    // 处理背景大图相关
    private void showBg() {
        // Creates the BackGroundViewModule once inside backGroundLayout, then on every call
        // rebinds it to the current transaction and starts its timer, marking showBgTag and
        // bgTimerHasStart so pause and resume can stop and restart it; both setAndStart and
        // updateList call it.
        if (canAddBg) {
            if (backGroundView == null) {
                backGroundView = new BackGroundViewModule(context);
                backGroundLayout.addView(backGroundView, params);
                backGroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            showBgTag = true;
            backGroundView.setAndStart(transaction, context);
            backGroundView.startTimer();
            bgTimerHasStart = true;
        }
    }

    /**
     * Children of this FrameLayout stack in the order added: mainLayout (title bar over
     * view_layout), then underLoginUiViewLayout, then loginUiLayout on top. view_layout in turn
     * stacks the white background layer, currentLayout, the slide ScrollView and finally the
     * no-data overlay.
     */
    public void initSpotliveModuleUi() {
        view_layout = new FrameLayout(context);
        currentLayout = new LinearLayout(context);
        currentLayout.setOrientation(LinearLayout.VERTICAL);
        backGroundLayout = new LinearLayout(context);
        backGroundLayout.setOrientation(LinearLayout.VERTICAL);
        backGroundLayout.setBackgroundColor(Color.WHITE);
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        underLoginUiViewLayout = new LinearLayout(context);
        underLoginUiViewLayout.setOrientation(LinearLayout.VERTICAL);
        underLoginUiViewLayout.setGravity(Gravity.BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(context);
        hasSlideLayout = (ScrollView) inflater.inflate(
                R.layout.spotlivemodule_slide_layout, null);
        hasSlideCurrentLayout = (LinearLayout) hasSlideLayout
                .findViewById(R.id.hasSlideLayout);
        // 添加登录界面
        initLoginViewpager();
        this.setLayoutParams(params);
        this.addView(mainLayout, params);
        mainLayout.setBackgroundColor(Color.WHITE);
        this.addView(underLoginUiViewLayout, params);
        underLoginUiViewLayout.setVisibility(View.GONE);
        this.addView(loginUiLayout, params);
        loginUiLayout.setVisibility(View.GONE);
        // addTitle needs mainLayout to exist and must run before view_layout is added, so the
        // title ends up above the content in the vertical mainLayout.
        addTitle();
        mainLayout.addView(view_layout, params);
        view_layout.addView(backGroundLayout, params);
        view_layout.addView(currentLayout, params);
        view_layout.addView(hasSlideLayout, params);
        hasSlideLayout.setVisibility(View.GONE);
        // Runs only after addTitle because hideLoginUi touches title_back and title_qrcode, which
        // addTitle creates.
        hideLoginUi();
        // A true "search" flag in userInfo is reset to false each time a module builds its UI.
        if (SpotLiveEngine.userInfo.getBoolean("search", false)) {
            SpotLiveEngine.userInfo.edit().putBoolean("search", false).commit();
        }
        // The overlay is added last so that, when visible, it covers every other layer of
        // view_layout; it starts hidden.
        initNoDataFromLocalDbLayout();
        view_layout.addView(noDataLayoutForNoValue, params);
        hideNoDataLayoutForNoValue();
    }

    public void hideTitleTxt() {
        if (title_text != null)
            title_text.setVisibility(View.GONE);
    }

    /**
     * title_text exists only after initSpotliveModuleUi has run addTitle.
     */
    public void setTitle(String title) {
        title_text.setText(title);
    }

    public void setTitle(int resId) {
        title_text.setText(resId);
    }

    public void setNodataDesc(String desc) {
        if (tv_nodata_desc != null)
            tv_nodata_desc.setText(desc);
    }

    /**
     * Builds a centred grey text inside a centred vertical layout; setNodataDesc can replace the
     * default text later.
     */
    private void initNoDataFromLocalDbLayout() {
        noDataLayoutForNoValue = new LinearLayout(context);
        noDataLayoutForNoValue.setOrientation(LinearLayout.VERTICAL);
        tv_nodata_desc = new TextView(context);
        tv_nodata_desc.setText("暂无数据");
        tv_nodata_desc.setTextColor(Color.GRAY);
        int size = (int) MousekeTools.getRightSize(16, 14, 19);
        tv_nodata_desc.setGravity(Gravity.CENTER);
        tv_nodata_desc.setTextSize(size);
        noDataLayoutForNoValue.addView(tv_nodata_desc, params);
        noDataLayoutForNoValue.setGravity(Gravity.CENTER);
    }

    public void hideSlidelayout() {
        hasSlideLayout.setVisibility(View.GONE);
    }

    public void showSlidelayout() {
        hasSlideLayout.setVisibility(View.VISIBLE);
    }

    // 设置文本框可录入的长度
    private void setTxtLength(int length, EditText txt) {
        // Replaces any existing input filters with a single length cap; the login pages use 11 for
        // both phone fields.
        txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Does nothing until initSpotliveModuleUi has built loginUiLayout. The main title's back and
     * right icons are made unclickable so they cannot be tapped while the login pages cover the
     * content, mainLayout is hidden, then the afterShowLoginUi hook runs.
     */
    public void showLoginUi() {
        if (loginUiLayout != null) {
            title_back.setClickable(false);
            title_qrcode.setClickable(false);
            loginUiLayout.setVisibility(View.VISIBLE);
            if (mainLayout != null) {
                mainLayout.setVisibility(View.GONE);
            }
            afterShowLoginUi();
        }
    }

    /**
     * Exact reverse of showLoginUi: restores the two title icons' clickability, shows mainLayout
     * and then calls afterHideLoginUi.
     */
    public void hideLoginUi() {
        if (loginUiLayout != null) {
            title_back.setClickable(true);
            title_qrcode.setClickable(true);
            loginUiLayout.setVisibility(View.GONE);
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            afterHideLoginUi();
        }
    }

    // 将主布局背景设为透明
    public void bgToTranstlate() {
        // With mainLayout transparent, the background layer and anything behind the module show
        // through the content.
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Acts only when currentAppIsLanzhuanggui() holds. initPath is read as "kind-area": for "A-B"
     * the right button shows "B" and "A-B" is stored as the last city; a path that does not split
     * into exactly two parts, such as "A-B-C", hides the button instead.
     */
    public void sendInitImageMessage(String initPath) {

        if (CurrentApp.currentAppIsLanzhuanggui()) {
            String[] city = initPath.split("-");
            if (city.length == 2) {
                title_right_btn.setText(city[1].trim());
                saveLazyBossLastCity(city[0].trim(), city[1].trim());
            } else {
                title_right_btn.setVisibility(GONE);
            }
        }
    }

    /**
     * Hook with an image path; empty in the base class.
     */
    public void sendCropImageMessage(String path) {
    }

    // 关闭当前界面
    public void finish() {
        ((FragmentActivity) context).finish();
    }

    /**
     * Closes the hosting activity; context must be a FragmentActivity for the cast in finish.
     */
    public void goBackModule() {
        finish();
    }

    /**
     * The keyboard is closed for the window of the given view, so that view must be attached to a
     * window.
     */
    public void hideKeyBoard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns false in the base class; subclasses override it.
     */
    public boolean goBack() {
        return false;
    }

    /**
     * The flag is stored as well as the visibility because shouldShowNoDataLayout reapplies it on
     * each check; showTitle mirrors this.
     */
    public void hideTitle() {
        if (title_layout != null) {
            hideTitle = true;
            title_layout.setVisibility(View.GONE);
        }
    }

    public void showTitle() {
        if (title_layout != null) {
            hideTitle = false;
            title_layout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBackBtn() {
        if (title_back != null)
            title_back.setVisibility(View.GONE);
    }

    public void showBackBtn() {
        if (title_back != null)
            title_back.setVisibility(View.VISIBLE);
    }

    public ImageView getBackIcon() {
        return title_back;
    }

    // 设置标题栏左侧按钮：首页为菜单键，其他页面为返回键
    private void editLeftIcon(ImageView leftIcon) {
        // Serves both the main title bar and the login title bar. On the home page the icon
        // becomes a menu button only when currentAppIsKuaigou() or currentAppIsQrcode() holds and
        // is hidden otherwise; elsewhere it is a back icon. The click handler re-reads
        // viewOnHomePage when tapped, so it follows the setting at click time rather than at
        // setup.
        leftIcon.setEnabled(true);
        leftIcon.setClickable(true);
        if (DalratorConfSetting.viewOnHomePage) {
            // 首页展示
            if (CurrentApp.currentAppIsKuaigou()
                    || CurrentApp.currentAppIsQrcode()) {
                leftIcon.setImageResource(DalratorConfSetting.app_menu_icon);
            } else {
                leftIcon.setVisibility(View.GONE);
            }
        } else {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(DalratorConfSetting.app_back_icon);
        }
        leftIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (DalratorConfSetting.viewOnHomePage) {
                    // 如果是顶级页面
                    if (CurrentApp.currentAppIsKuaigou()
                            || CurrentApp.currentAppIsQrcode()) {
                        SpotLiveEngine.instance.getDalratorPhoneTabbarRoot()
                                .showLeftMenu();
                    }
                } else {
                    // 非顶级页面
                    ((FragmentActivity) context).finish();
                }
            }
        });
    }

    // 初始化标题栏内容
    private void addTitle() {
        // Inflates the shared title layout and colours it from the config, then applies three
        // overrides in order (currentAppIsKuaigou, isHuozhuOnWuliushijie, isSijiOnWuliushijie),
        // each of which also turns the title text white. The back icon is the view with id
        // title_share; the right icon starts hidden until editSearch, editQrcode or editDazibao
        // sets it up.
        title_layout = (RelativeLayout) inflate(context,
                R.layout.window_title, null);
        title_layout.setLayoutParams(params_title);
        title_text = (TextView) title_layout.findViewById(R.id.title_aylist);
        title_text.setSingleLine();
        title_text.setTextSize(DalratorConfSetting.window_title_txtsize);
        title_right_btn = (AyButton) title_layout.findViewById(R.id.title_right);
        title_layout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
        title_text.setTextColor(DalratorConfSetting.app_title_color);
        if (CurrentApp.currentAppIsKuaigou()) {
            title_layout.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_KUAIGOU);
            title_text.setTextColor(Color.WHITE);
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            title_layout.setBackgroundColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
            title_text.setTextColor(Color.WHITE);
        } else if (WuliushijieTools.isSijiOnWuliushijie()) {
            title_layout.setBackgroundColor(AyColorSetList.COLOR_WULIUSHIJIE_SIJI);
            title_text.setTextColor(Color.WHITE);
        }
        title_back = (ImageView) title_layout.findViewById(R.id.title_share);
        title_back.setLayoutParams(params_title_icon_left);
        editLeftIcon(title_back);
        title_qrcode = (ImageView) title_layout.findViewById(R.id.title_qrcode);
        title_qrcode.setLayoutParams(params_title_icon_right);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setVisibility(GONE);
        // Added here, before view_layout, so the title bar sits at the top of the vertical
        // mainLayout.
        mainLayout.addView(title_layout, params_title);
    }

    /**
     * Turns the right title button into a city chooser. With no stored city it defaults to the
     * first area of the first MM_Kind.LZRegionData entry, using empty names when that data is
     * missing, saves it, shows the area and opens LazyBossChooseKindActivity for a result at once;
     * with a stored "kind-area" value it only shows the area part. Tapping the button opens the
     * same chooser with request code DazibaoModule.RESULT_LazyBoss_choose_city.
     */
    private void editLazyBossHomePageSearch() {

        // 首页增加选择城市按钮
        title_right_btn.setVisibility(VISIBLE);
        // Only the final colour argument differs between the branches: white when
        // currentAppIsWuliushijie() holds, black otherwise.
        if (CurrentApp.currentAppIsWuliushijie()) {
            title_right_btn.setBackGroundResource(
                    R.drawable.bg_aybutton_transparent,
                    R.drawable.bg_aybutton_transparent, AyColorSetList.COLOR_THEME_SECONDARY, Color.WHITE);
        } else {
            title_right_btn.setBackGroundResource(
                    R.drawable.bg_aybutton_transparent,
                    R.drawable.bg_aybutton_transparent, AyColorSetList.COLOR_THEME_SECONDARY,
                    Color.BLACK);
        }
        // 通过本地缓存记录上次选择的城市
        String lastCity = getLazyBossLastCity();
        if (lastCity == null || "".equals(lastCity)) {
            String kindName = "";
            String areaName = "";
            if (MM_Kind.LZRegionData != null && MM_Kind.LZRegionData.size() > 0) {
                MM_Kind kind = (MM_Kind) MM_Kind.LZRegionData.get(0);
                kindName = kind.kindName.trim();
                List areas = kind.trees;
                if (areas != null && areas.size() > 0) {
                    MM_Tree area = (MM_Tree) areas.get(0);
                    areaName = area.name.trim();
                } else {
                    areaName = "";
                }
            } else {
                kindName = "";
                areaName = "";
            }
            saveLazyBossLastCity(kindName, areaName);
            title_right_btn.setText(areaName);
            Intent intent = new Intent();
            intent.putExtra(LazyBossChooseKindActivity.LazyBoss_choose_action,
                    LazyBossChooseKindActivity.LazyBoss_action_chooseCity);
            intent.setClass(context, LazyBossChooseKindActivity.class);
            ((FragmentActivity) context).startActivityForResult(intent,
                    DazibaoModule.RESULT_LazyBoss_choose_city);
        } else {
            String[] city = lastCity.split("-");
            // A stored value that does not split into exactly two parts leaves the button text as
            // it was.
            if (city.length == 2)
                title_right_btn.setText(city[1].trim());
        }

        title_right_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(LazyBossChooseKindActivity.LazyBoss_choose_action,
                        LazyBossChooseKindActivity.LazyBoss_action_chooseCity);
                intent.setClass(context, LazyBossChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_LazyBoss_choose_city);
            }
        });

    }

    /**
     * Stores "kind-tree" under lazyboss_area_default; readers split on "-" and need two parts, so
     * a name that itself contains "-" yields more parts and is treated as no usable city.
     */
    private void saveLazyBossLastCity(String kindName, String treeName) {
        // 存储本地数据
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("lazyboss_area_default",
                kindName + "-" + treeName);
    }

    /**
     * Returns "" when nothing has been saved; PreferenceUtil.init runs first on every call.
     */
    public String getLazyBossLastCity() {
        PreferenceUtil.init(context);
        return PreferenceUtil.getString("lazyboss_area_default", "");
    }

    /**
     * Reads this transaction's type "22" items and decides by the first one's title: one specific
     * title switches to the city-chooser button, any other turns the right icon into a search
     * button that opens SearchModule as a leaf search. The click casts context to
     * SpotliveTabBarRootActivity to show the next level.
     */
    private void editSearch() {
        String searchType = "22";
        List items = MousekeTools.getItemsFromType(
                transaction.getTransactionId(), searchType, 0);
        Item firstItem = (Item) items.get(0);
        if (firstItem.getTitle().equals("选择城市界面1")) {
            editLazyBossHomePageSearch();
        } else {
            // 设置扫码按键为搜索按键
            title_qrcode.setImageResource(DalratorConfSetting.app_search_icon);
            title_qrcode.setVisibility(View.VISIBLE);
            title_qrcode.setEnabled(true);
            title_qrcode.setClickable(true);
            title_qrcode.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putBoolean(SearchModule.level_leaf, true);
                    args.putInt(SearchModule.level_search_type,
                            SearchModule.level_search_type_leaf);
                    ((SpotliveTabBarRootActivity) context).showNextLevelUi(
                            SearchModule.class.getName(), args, false, true);
                }

            });
        }
    }

    /**
     * 编辑二维码
     */
    private void editQrcode() {
        // The right icon becomes a scanner. The type "13" items are looked up when tapped, not
        // now, and the first one is opened through displayNextLevel; when none exist the tap does
        // nothing.
        title_qrcode.setImageResource(R.drawable.scanner_icon);
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);

        title_qrcode.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // 打开二维码条目
                List qrcodeItems = MousekeTools.getItemsFromType(
                        transaction.getTransactionId(), "13", 0);
                if (qrcodeItems != null && qrcodeItems.size() > 0) {
                    Item qrcodeItem = (Item) qrcodeItems.get(0);
                    displayNextLevel(transaction.getTransactionId(), qrcodeItem.getItemId(),
                            qrcodeItem.getType(), qrcodeItem.getTitle(), null);
                }
            }
        });
    }

    /**
     * 编辑大字报
     */
    private void editDazibao() {
        // 设置右上角按键为大字报按键
        title_qrcode.setImageResource(R.drawable.forum);
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);

        // Opens DazibaoModule as the next level, passing parentId only when parentItem is known.
        title_qrcode.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Bundle args = new Bundle();
                if (parentItem != null) {
                    args.putLong("parentId", parentItem.getItemId());
                }
                ((SpotliveTabBarRootActivity) context).showNextLevelUi(DazibaoModule.class
                                .getName(), args, false,
                        true);
            }

        });
    }

    /**
     * Setting the flag before setAndStart lets setAndStart start the slide module; otherwise
     * updateList starts it later. slideViewModule has to be assigned before either runs, since
     * both call it once showSlide is true.
     */
    public void showSlide() {
        showSlide = true;
        hasSlideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @param isNotShow 是否隐藏幻灯片,true 则隐藏
     */
    public void showSlide(boolean isNotShow) {
        // Either way showSlide becomes true, so the slide module is still started and its timer
        // still paused and resumed even while the layout is hidden.
        showSlide = true;
        if (isNotShow) {
            hasSlideLayout.setVisibility(View.GONE);
        } else {
            hasSlideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * levelType must be a decimal integer string because Integer.parseInt throws
     * NumberFormatException otherwise; a null extraId is sent as 0, and the userInfo preferences
     * and context are passed on to MousekeTools.displayNextUi.
     */
    public void displayNextLevel(Long parentId, Long kindId, String levelType,
                                 String extra, Long extraId) {
        if (extraId == null)
            extraId = 0L;
        MousekeTools.displayNextUi(parentId, kindId, Integer.parseInt(levelType), extra, extraId,
                SpotLiveEngine.userInfo, context);
    }

    public boolean isUpdate() {
        return isUpdate;
    }


    /**
     * 将标题栏右侧按钮设为分享
     */
    protected void editRightBtn2Share() {
        // updateList uses this instead of setKongjian when currentAppIsWuliushijie() holds and
        // parentItem's option7 equals the share marker text, so the right button becomes a share
        // button.
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("分享");
        if (CurrentApp.currentAppIsWuliushijie()) {
            title_right_btn.setBackGroundResource(
                    R.drawable.bg_aybutton_transparent,
                    R.drawable.bg_aybutton_transparent, AyColorSetList.COLOR_THEME_SECONDARY, Color.WHITE);
        } else {
            title_right_btn.setBackGroundResource(
                    R.drawable.bg_aybutton_transparent,
                    R.drawable.bg_aybutton_transparent, AyColorSetList.COLOR_THEME_SECONDARY,
                    Color.BLACK);
        }
        // Shares parentItem's title as plain text through the system chooser, or an empty text
        // when there is no parent item.
        title_right_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 以系统分享方式分享当前条目标题
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, parentItem == null ? "" : parentItem.getTitle());
                context.startActivity(Intent.createChooser(intent, "分享"));
            }
        });
    }

    public boolean spotliveModuleHasAdd() {
        return hasAdd;
    }

    /**
     * Needs initSpotliveModuleUi first. parentItem is looked up from the transaction's parent id.
     * When the slide module shows the new-goods banner it is started with no transaction and the
     * method returns at once, skipping the type and theme reading, background, login check and
     * data loading.
     */
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        hasAdd = true;
        parentItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        if (showSlide) {
            if (slideViewModule.showNewGoodsBanner) {
                slideViewModule.setAndStart(null, context);
                slideLayoutHasShow = true;
                return;
            } else {
                slideViewModule.setAndStart(transaction, context);
                slideLayoutHasShow = true;
            }
        }
        // The "theme" string is parsed as a long, and a missing, empty or non-numeric value leaves
        // theme at 0. Example: type 1 with theme "" gives theme 0, so the background is enabled
        // and title search is turned off; type 1 with theme "1" gets neither change.
        typeShowUi = SpotLiveEngine.userInfo.getInt("type", 0);
        moduleTheme = SpotLiveEngine.userInfo.getString("theme", "");
        long theme = 0;
        if (moduleTheme != null) {
            try {
                theme = Long.parseLong(moduleTheme);
            } catch (Exception e) {
            }
        }
        if (1 == typeShowUi && theme != 1L) {
            canAddBg = true;
        }
        // showBg does nothing unless canAddBg was set just above or by an earlier call.
        showBg();
        if (1 == typeShowUi
                && (theme == 7L
                || theme == 2L
                || theme == 0L
                || theme == 6L)) {
            showSearchOnTitleLayout = false;
        }
        if (100018 == typeShowUi) {
            dazibaoModule = true;
            mustLogin = true;
            showSearchOnTitleLayout = false;
        }
        if (typeShowUi == 25
                || typeShowUi == 24
                || typeShowUi == 31) {
            mustLogin = true;
        }
        // The home page transaction skips all of the following, so this method neither shows the
        // login pages nor mounts data for it.
        if (transaction.getTransactionId() != DalratorConfSetting.HomePageId) {
            // Types other than 1, 8 and 12 get the drawable background on this module.
            if (typeShowUi != 1
                    && typeShowUi != 8
                    && typeShowUi != 12) {
                this.setBackgroundResource(R.drawable.toumingtu_03);
            }

            // Login is decided first; only when no login is needed does the network matter:
            // offline it decides the no-data overlay, online it asks SpotLiveEngine to mount the
            // level and records hasMountData.
            if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
                this.showLoginUi();
            } else {
                this.hideLoginUi();
                if (APNType.getAPNType(context) == APNType.NoNet) {
                    if (shouldShowNoDataLayout()) {
                        showNodataLayout();
                    } else {
                        hideNodataLayout();
                    }
                } else {
                    SpotLiveEngine.instance.mountLevelDescription(transaction,
                            this);
                    hasMountData = true;
                }
            }
        }
    }

    // 根据条目类型记录标题栏右上角需要的控件
    private void setKongjian() {
        // Only raises flags and never clears them, so a flag stays true until updateList consumes
        // it.
        List<Item> tabItems = new ArrayList<Item>();
        Long transactionId = transaction.getTransactionId();

        // 首页只有一个非背景条目时，以该条目为准
        if (transaction.getTransactionId() == DalratorConfSetting.HomePageId) {
            // On the home page, when exactly one item is not of the background type, that item's
            // id replaces the transaction id for the lookups below; with zero or several such
            // items the transaction id is kept.
            List<Item> bgs = MousekeTools.getItemsApartFromType(
                    transaction.getTransactionId(),
                    DalratorConfSetting.type_background);
            if (bgs.size() == 1) {
                transactionId = bgs.get(0).getItemId();
            }
        }

        // 大字报
        tabItems = MousekeTools.getItemsFromType(transactionId, "18", 0);
        // Type "18" items raise hasDazibao unless this module is itself the dazibao type; types
        // "13", "14" and "22" below raise hasQrcode, hasShare and hasSearch.
        if (tabItems.size() > 0 && !dazibaoModule) {
            hasDazibao = true;
        }
        // 二维码
        tabItems = MousekeTools.getItemsFromType(transactionId, "13", 0);
        if (tabItems.size() > 0) {
            hasQrcode = true;
        }
        // 分享
        tabItems = MousekeTools.getItemsFromType(transactionId, "14", 0);
        if (tabItems.size() > 0) {
            hasShare = true;
        }
        // 搜索
        tabItems = MousekeTools.getItemsFromType(transactionId, "22", 0);
        if (tabItems.size() > 0) {
            hasSearch = true;
        }
    }

    /**
     * Returns at once when currentAppIsYangche() holds with type 21. Offline it only updates the
     * no-data overlay; online it also dismisses the progress dialog, resolves the right title
     * control, restarts the background and slide, and schedules the music.
     */
    public void updateList() {

        if (CurrentApp.currentAppIsYangche()
                && typeShowUi == 21) {
            return;
        }
        // Both branches make the same overlay decision through shouldShowNoDataLayout; only the
        // online branch goes on.
        boolean netError = APNType.getAPNType(context) == APNType.NoNet;
        if (netError) {
            if (shouldShowNoDataLayout()) {
                showNodataLayout();
            } else {
                hideNodataLayout();
            }
        } else {
            if (shouldShowNoDataLayout()) {
                showNodataLayout();
            } else {
                hideNodataLayout();
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // With the share marker in parentItem's option7 the share button is installed and
            // setKongjian is skipped, so no new flag is raised on that pass.
            if (CurrentApp.currentAppIsWuliushijie()) {
                if (parentItem != null
                        && parentItem.getOption7().equals("右上角添加分享")) {
                    editRightBtn2Share();
                } else {
                    setKongjian();
                }
            } else {
                setKongjian();
            }
            showBg();
            // One right-hand control is installed per pass, by priority search, then QR code, then
            // dazibao, with search skipped when showSearchOnTitleLayout is false. The used flag is
            // cleared but setKongjian raises it again next pass, so with search and QR items both
            // present every pass installs search.
            if (this.showSearchOnTitleLayout) {
                if (hasSearch) {// 标题栏右上角搜索编辑
                    editSearch();
                    hasSearch = false;
                } else if (hasQrcode) {
                    editQrcode();
                    hasQrcode = false;
                } else if (hasDazibao) {
                    editDazibao();
                    hasDazibao = false;
                }
            } else {
                if (hasQrcode) {
                    editQrcode();
                    hasQrcode = false;
                } else if (hasDazibao) {
                    editDazibao();
                    hasDazibao = false;
                }
            }
            isUpdate = true;
            // If setAndStart already started the slide module only its timer restarts; banner mode
            // starts with no transaction, normal mode with this one. slideTimerStoppedByPause is
            // cleared so a later spotliveOnResume does not start the timer a second time.
            if (showSlide) {
                if (slideViewModule.showNewGoodsBanner) {
                    if (!slideLayoutHasShow) {
                        slideViewModule.setAndStart(null, context);
                    }
                    slideViewModule.startTimer();
                    slideTimerStoppedByPause = false;
                } else {
                    if (!slideLayoutHasShow) {
                        slideViewModule.setAndStart(transaction, context);
                    }
                    slideViewModule.startTimer();
                    slideTimerStoppedByPause = false;
                }
            }
            // Posted rather than called directly, so ayRecycle can cancel it with removeMessages
            // before it runs.
            handler.sendEmptyMessageDelayed(playMp3, 500);// 延时播放背景音乐
        }
    }

    /**
     * The visibility checks make these helpers no-ops when the overlay is already in the target
     * state or has not been built.
     */
    private void hideNoDataLayoutForNoValue() {
        if (null != noDataLayoutForNoValue
                && noDataLayoutForNoValue.getVisibility() == View.VISIBLE) {
            noDataLayoutForNoValue.setVisibility(View.GONE);
        }
    }

    private void showNoDataLayoutForNoValue() {
        if (null != noDataLayoutForNoValue
                && noDataLayoutForNoValue.getVisibility() == View.GONE) {
            noDataLayoutForNoValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the same overlay and text visible as showNoDataLayoutForNoValue.
     */
    private void showNodataForNoNetLayout() {
        if (null != noDataLayoutForNoValue
                && noDataLayoutForNoValue.getVisibility() == View.GONE) {
            noDataLayoutForNoValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offline and online paths end with the same overlay shown.
     */
    public void showNodataLayout() {
        if (APNType.getAPNType(context) == APNType.NoNet) {
            showNodataForNoNetLayout();
        } else {
            showNoDataLayoutForNoValue();
        }
    }

    public void hideNodataLayout() {
        hideNoDataLayoutForNoValue();
    }

    /**
     * Besides deciding, it reapplies title_layout visibility from hideTitle on each call past the
     * early return, so title_layout and transaction must already exist. A parent item of type
     * "202" returns false before any of that.
     */
    private boolean shouldShowNoDataLayout() {
        boolean noData = false;
        if (parentItem != null && parentItem.getType().equals("202")) {
            return noData;
        }
        int total = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1).size();
        if (hideTitle) {
            title_layout.setVisibility(View.GONE);
        } else {
            title_layout.setVisibility(View.VISIBLE);
        }
        AyLog.d("类型", "typeShowUi => " + typeShowUi);
        // No items to show counts as no data, except for the listed types and theme "9".
        if (total == 0) {
            // Example: no shown items with type 5 and theme "3" gives true; the same with type 8,
            // or with theme "9", gives false.
            if (typeShowUi != 8
                    && typeShowUi != 10
                    && typeShowUi != 202
                    && typeShowUi != 100018
                    && typeShowUi != 100019
                    && typeShowUi != 24
                    && typeShowUi != 25
                    && typeShowUi != 9
                    && typeShowUi != 21
                    && (moduleTheme == null || !moduleTheme.equals("9"))) {
                noData = true;
            }
        } else {
            // With items present, only type 1 with theme "14" can report no data, and only while
            // offline.
            if (typeShowUi == 1
                    && moduleTheme != null
                    && moduleTheme.equals("14")) {
                if (APNType.getAPNType(context) == APNType.NoNet) {
                    noData = true;
                }
            }
        }
        return noData;
    }

    /**
     * Login is rechecked first: a logged-in user always gets the content, otherwise needLogin
     * decides. The slide timer restarts only if spotliveOnPause stopped it; the background timer
     * restarts only when the background was shown and its timer is not running. Music then resumes
     * if a player exists.
     */
    public void spotliveOnResume() {
        if (!DalratorLoginAdapter.hasLogin()) {
            if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
                this.showLoginUi();
            } else {
                this.hideLoginUi();
            }
        } else {
            this.hideLoginUi();
        }
        if (CurrentApp.currentAppIsYangche()) {
            initSpecialTitle(titleName);
        }
        if (null != slideViewModule && showSlide && slideTimerStoppedByPause) {
            slideViewModule.startTimer();
            slideTimerStoppedByPause = false;
        }
        if (null != backGroundView && showBgTag && !bgTimerHasStart) {
            backGroundView.startTimer();
            bgTimerHasStart = true;
        }
        mpOnResu();
    }

    /**
     * Paired with spotliveOnResume through the two flags, so a second pause in a row stops nothing
     * again. Example: a pause sets slideTimerStoppedByPause and clears bgTimerHasStart; the next
     * resume restarts both and flips the flags back.
     */
    public void spotliveOnPause() {
        if (showSlide && !slideTimerStoppedByPause) {
            slideViewModule.stopTimer();
            slideTimerStoppedByPause = true;
        }
        if (showBgTag && bgTimerHasStart) {
            backGroundView.stopTimer();
            bgTimerHasStart = false;
        }
        mpOnPause();
    }

    /**
     * 初始化养车应用的标题栏
     */
    private void initSpecialTitle(String showModuleName) {
        // For one fixed transaction id the title shows the selected car as "main-child", or a
        // prompt to choose a car when none is selected; any other transaction shows
        // showModuleName, with null giving empty text. Exceptions from the car lookup are caught
        // and leave the title unchanged.
        try {
            if (transaction.getTransactionId() == 228761L) {
                SaveLocalCarInfo selectCars = SaveLocalCarInfo
                        .getSelectCars(SaveLocalCarInfo.getLocalCarsList(context));
                if (null == selectCars) {
                    title_text.setText("选择车型");
                } else {
                    title_text.setText(selectCars.mainName + "-" + selectCars.childName);
                }
            } else {
                if (null != title_text) {
                    if (showModuleName == null) {
                        title_text.setText("");
                    } else {
                        title_text.setText(showModuleName);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the title first so spotliveOnResume can reapply it. When currentAppIsYangche() holds
     * the special rules apply; otherwise null becomes empty text. Before addTitle has run only
     * titleName is stored.
     */
    public void setAyTitle(String showModuleName) {
        titleName = showModuleName;
        if (CurrentApp.currentAppIsYangche()) {
            // 养车的特殊处理
            initSpecialTitle(showModuleName);
        } else {
            if (null != title_text) {
                if (showModuleName == null) {
                    title_text.setText("");
                } else {
                    title_text.setText(showModuleName);
                }
            }
        }
    }

    public void clearChildMemery() {
        // 子类可重写以释放自身资源
    }

    /**
     * Teardown order: drop the pending music start, stop music, clear the static search selection,
     * let the subclass release its own resources, then unbind drawables from every registered view
     * and this module. Afterwards allViewsInLayout is null until findViewById creates it again.
     */
    public void ayRecycle() {
        handler.removeMessages(playMp3);
        mpOnDestory();
        if (SearchModule.selectItem != null) {
            SearchModule.selectItem = null;
        }
        // The list may already hold views recorded by findViewById; if a previous ayRecycle set it
        // to null it is created again here.
        if (allViewsInLayout == null) {
            allViewsInLayout = new ArrayList();
        }
        clearChildMemery();
        // The module's own layouts are appended after the views found through findViewById, and
        // each entry is passed to MousekeTools.unbindDrawables as it stands.
        allViewsInLayout.add(slideViewModule);
        allViewsInLayout.add(title_layout);
        allViewsInLayout.add(currentLayout);
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(loginUiLayout);
        allViewsInLayout.add(hasSlideLayout);
        allViewsInLayout.add(hasSlideCurrentLayout);
        allViewsInLayout.add(underLoginUiViewLayout);
        allViewsInLayout.add(view_layout);
        allViewsInLayout.add(noDataLayoutForNoValue);
        allViewsInLayout.add(moreView);
        allViewsInLayout.add(title_text);
        allViewsInLayout.add(title_qrcode);
        allViewsInLayout.add(title_back);
        allViewsInLayout.add(tv_nodata_desc);
        allViewsInLayout.add(login_title);
        allViewsInLayout.add(login_title_layout);
        allViewsInLayout.add(login_back);
        // The module itself is unbound last, after all of its child layouts.
        allViewsInLayout.add(this);
        for (View view : (List<View>) allViewsInLayout) {
            MousekeTools.unbindDrawables(view);
        }
        allViewsInLayout.clear();
        allViewsInLayout = null;

        if (stageDelegate != null) {
            stageDelegate = null;
        }
        if (listView != null) {
            listView = null;
        }

        // Requests a garbage collection after the references are dropped; the runtime may ignore
        // the request.
        System.gc();
    }

    /**
     * Overload used by the login pages: besides looking the id up in the given view, it records
     * the result in allViewsInLayout so ayRecycle can unbind it later, and creates the list again
     * if a previous ayRecycle set it to null.
     */
    public View findViewById(View view, int viewId) {
        View resultView = view.findViewById(viewId);
        if (allViewsInLayout == null) {
            allViewsInLayout = new ArrayList();
        }
        allViewsInLayout.add(resultView);
        return resultView;
    }

    /**
     * Part of LoginInterface; with a bound transaction it requests the level's data just as
     * setAndStart does when no login is needed.
     */
    public void loginSuccess() {
        if (transaction != null) {
            SpotLiveEngine.instance.mountLevelDescription(transaction, this);
            hasMountData = true;
        }
    }

    public void loginUnSuccess() {
    }

    public void forcedHideDialog() {
        showDialog = false;
    }

    /**
     * Reuses one CustomProgressDialog until updateList dismisses it and drops the reference; after
     * forcedHideDialog it does nothing.
     */
    public void showProgressDialog() {
        if (showDialog) {
            if (null == dialog) {
                dialog = new CustomProgressDialog(context, 0);
            }
            if (null != dialog && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * ScreenSwitchInterface callbacks; empty in the base class.
     */
    public void screenSwitch(float growthWidth, float growthHeight) {
    }

    public void screenLandSpace() {

    }

    public void screenPortrait() {

    }

    // 用户登录相关方法

    // 获取短信验证码监听器
    public static interface ClearSmsLoginUiListener {
        /**
         * initLoginViewpager2 hands an implementation to GetCodeForSMSButton.setSMSBtnListener;
         * its clear() checks the phone number and requests an SMS code.
         */
        void clear();
    }

    /**
     * Hides only the login pages' title bar; the pager itself stays visible.
     */
    public void hideLoginTitleLayout() {
        if (login_title_layout != null) {
            login_title_layout.setVisibility(View.GONE);
        }
    }

    // ////////////////////////////处理登录相关控件/////////////////
    LoginViewPagerAdapter loginViewPagerAdapter;
    /**
     * Holds the three login pages; code switches between them with setCurrentItem, index 0 for
     * login, 1 for register or reset, 2 for the profile.
     */
    IndexViewPager loginViewpager;
    /**
     * Serves a fixed list of prebuilt page views: instantiateItem attaches the page itself and
     * returns it as the key, so isViewFromObject is a plain identity check and destroyItem only
     * detaches the view for later reuse.
     */
    public class LoginViewPagerAdapter extends PagerAdapter {

        private List mListViews;

        public LoginViewPagerAdapter(List mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            container.addView((View) mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // 登录界面的三页：登录、注册或找回密码、注册资料
    LinearLayout loginViewpager1,loginViewpager2, loginViewpager3;
    /**
     * Fixed-width label params for the login page, a sixth of the screen width passed through
     * getRightSize.
     */
    private LinearLayout.LayoutParams viewpager1_titleP;
    /**
     * Label params for the profile page, a fifth of the screen width passed through getRightSize.
     */
    private LinearLayout.LayoutParams leftTitleP;
    private TextView_Login area_title;
    private TextView_Login area_name;
    private TextView_Login phone_title;// 手机号
    EditText_Login phone;// 手机号
    private TextView_Login psd_title;
    EditText_Login psd;

    private TextView_Login viewpager1_txt_xieyi;
    private TextView_Login registerTxt;
    private TextView_Login viewpager_1_forget_psd;

    TextView_Login viewpager2_area_title;
    TextView_Login viewpager2_area_name;
    TextView_Login viewpager2_phone_title;// 手机号
    EditText_Login viewpager2_phone;// 手机号
    TextView_Login viewpager2_psd_ag_title;
    EditText_Login viewpager2_psd_ag;
    GetCodeForSMSButton viewpager2_getcode;

    private TextView_Login viewpager2_txt_xieyi;
    private LinearLayout viewpager2_registerLayout;
    private TextView_Login viewpager2_registerTxt;
    TextView_Login viewpager2_hasRegister;
    TextView_Login viewpager2_code_title;
    EditText_Login viewpager2_code_num;
    TextView_Login viewpager2_psd_title;
    EditText_Login viewpager2_psd;

    private LinearLayout viewpager3_registerLayout;

    private TextView_Login viewpager3_registerTxt;

    private TextView_Login viewPager1loginTxt;

    private LinearLayout viewPager1LoginLayout;

    private TextView_Login lastNameTitle;

    private TextView_Login firstNameTitle;

    private TextView_Login displayNameTitle;

    private TextView_Login sexTitle;

    private TextView_Login birthTitle;

    EditText_Login lastName;

    EditText_Login firstName;

    EditText_Login displayName;

    private Spinner sex;

    private ArrayAdapter spinnerAdapter;

    TextView_Login birth;

    private ImageView login_back;

    private TextView login_title;

    private RelativeLayout login_title_layout;

    // 初始化登录界面标题栏
    private void initLoginViewpagerTitle() {
        // Looks the title views up inside loginUiLayout, so initLoginViewpager must inflate it
        // first. Colours follow the main title bar's scheme, except that the last override is
        // chosen by comparing SpotLiveEngine.SecretKey instead of calling isSijiOnWuliushijie.
        login_title = (TextView) loginUiLayout.findViewById(R.id.title_aylist);
        login_title_layout = (RelativeLayout) loginUiLayout.findViewById(R.id.window_title_layout);
        login_title_layout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
        login_title.setTextColor(DalratorConfSetting.app_title_color);
        if (CurrentApp.currentAppIsKuaigou()) {
            login_title_layout.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_KUAIGOU);
            login_title.setTextColor(Color.WHITE);
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            login_title_layout.setBackgroundColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
            login_title.setTextColor(Color.WHITE);
        } else if (SpotLiveEngine.SecretKey
                .equals("YOUR_SIJI_APP_KEY")) {
            login_title_layout.setBackgroundColor(AyColorSetList.COLOR_WULIUSHIJIE_SIJI);
            login_title.setTextColor(Color.WHITE);
        }
        LinearLayout.LayoutParams loginTitleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, DalratorConfSetting.title_height);
        login_back = (ImageView) login_title_layout.findViewById(R.id.title_share);
        // The login back icon gets the same menu or back behaviour as the main title's left icon.
        editLeftIcon(login_back);
        login_back.setLayoutParams(params_title_icon_left);
        login_title_layout.setLayoutParams(loginTitleLayoutParams);
        login_title.setTextSize(DalratorConfSetting.window_title_txtsize);
        login_title.setText(MousekeTools.getTextFromResId(context,
                R.string._login_first_));
        login_title.setSingleLine();
    }

    /**
     * Inflates the pager, builds its title bar and the three pages, then gives them to the adapter
     * in that order, which fixes their indexes at 0, 1 and 2. Every view is found through the
     * recording findViewById overload so ayRecycle can unbind it.
     */
    private void initLoginViewpager() {
        loginUiLayout = (LinearLayout) inflate(context,
                R.layout.login_ui_viewpager, null);
        loginViewpager = (IndexViewPager) findViewById(loginUiLayout, R.id.login_viewpager);
        loginViewpager.setScanScroll(false);
        initLoginViewpagerTitle();
        List<View> mListViews = new ArrayList<View>();
        initLoginViewpager1();
        initLoginViewpager2();
        initLoginViewpager3();
        mListViews.add(loginViewpager1);
        mListViews.add(loginViewpager2);
        mListViews.add(loginViewpager3);
        loginViewPagerAdapter = new LoginViewPagerAdapter(mListViews);
        loginViewpager.setAdapter(loginViewPagerAdapter);
    }

    /**
     * 第一页：登录
     */
    private void initLoginViewpager1() {
        // The login button's background is chosen by currentAppIsYangche(), then two comparisons
        // of SpotLiveEngine.SecretKey, then a default.
        loginViewpager1 = (LinearLayout) inflate(context,R.layout.login_ui_viewpager_1, null);
        // For a 720 px wide screen this gives 120 before getRightSize adjusts it.
        int sixthOfScreenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        int leftTitleV = (int) MousekeTools.getRightSize(sixthOfScreenWidth, 0, 0);
        viewpager1_titleP = new LinearLayout.LayoutParams(leftTitleV,ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPager1LoginLayout = (LinearLayout) findViewById(loginViewpager1,R.id.login_viewpager_1_login_layout);
        if (CurrentApp.currentAppIsYangche()) {
            viewPager1LoginLayout.setBackgroundResource(R.drawable.login_btn_bg_yangche);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_HUOZHU_APP_KEY")) {
            viewPager1LoginLayout.setBackgroundResource(R.drawable.bg_aybutton_red_wuliushijie);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_SIJI_APP_KEY")) {
            viewPager1LoginLayout.setBackgroundResource(R.drawable.bg_aybutton_orange_wuliushijie);
        } else {
            viewPager1LoginLayout.setBackgroundResource(R.drawable.login_getcode_bg);
        }

        area_title = (TextView_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_area);
        area_name = (TextView_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_area_name);
        phone_title = (TextView_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_phone_title);
        phone = (EditText_Login) findViewById(loginViewpager1,R.id.login_viewpager_1_phone_name);
        psd_title = (TextView_Login) findViewById(loginViewpager1,
                R.id.login_viewpager_1_phone_psd);
        psd = (EditText_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_phone_psd_value);
        viewpager1_txt_xieyi = (TextView_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_xieyi_txt_click);
        registerTxt = (TextView_Login) findViewById(loginViewpager1, R.id.registration);
        viewpager_1_forget_psd = (TextView_Login) findViewById(loginViewpager1, R.id.login_viewpager_1_forget_psd);
        viewPager1loginTxt = (TextView_Login) findViewById(loginViewpager1,
                R.id.login_viewpager_1_login);
        viewPager1loginTxt.setTextColor(Color.WHITE);
        if (CurrentApp.currentAppIsWuliushijie()) {
            viewpager_1_forget_psd.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
            viewpager1_txt_xieyi.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                registerTxt.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
                registerTxt
                        .setBackgroundResource(R.drawable.bg_aybutton_white_wuliushijie);
            } else {
                registerTxt.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_SIJI);
                registerTxt
                        .setBackgroundResource(R.drawable.bg_aybutton_white_wuliushijie);
            }
        } else {
            viewpager_1_forget_psd.setTextColor(AyColorSetList.COLOR_LINK);
            registerTxt.setTextColor(AyColorSetList.COLOR_LINK);
            viewpager1_txt_xieyi.setTextColor(AyColorSetList.COLOR_LINK);
        }

        // Phone input is capped at 11 characters, the exact length the login click requires.
        setTxtLength(11, phone);
        phone.setHint("请输入");
        psd.setHint("请输入");

        area_title.setLayoutParams(viewpager1_titleP);

        phone_title.setLayoutParams(viewpager1_titleP);
        phone_title.setSingleLine();
        psd_title.setLayoutParams(viewpager1_titleP);

        area_title.setGravity(Gravity.RIGHT);
        phone_title.setGravity(Gravity.RIGHT);
        psd_title.setGravity(Gravity.RIGHT);

        viewpager1_txt_xieyi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showXieyi();
            }
        });

        // Register and forgot password both open index 1 and reuse that page: changeViewPager2
        // sets the mode and labels, and resetViewpager2 clears earlier input.
        registerTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册
                loginViewpager.setCurrentItem(1);
                changeViewPager2(true);
                resetViewpager2();
            }
        });
        viewpager_1_forget_psd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重设密码
                loginViewpager.setCurrentItem(1);
                changeViewPager2(false);
                resetViewpager2();
            }
        });

        // Checks before logging in: the phone must be exactly 11 characters and the password at
        // least 6, each failure showing a toast and stopping, so a 10-digit number stops at the
        // first check. The password field is cleared before SpotLiveEngine.loginByPhone receives
        // the values.
        viewPager1LoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginId = phone.getText().toString();
                String loginPsd = psd.getText().toString();
                if (loginId == null || loginId.equals("") || loginId.length() != 11) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (loginPsd == null || loginPsd.equals("") || loginPsd.length() < 6) {
                    Toast.makeText(context, "请输入至少6位的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                psd.setText("");
                SpotLiveEngine.instance.loginByPhone(loginId, loginPsd);
            }
        });

    }

    /**
     * Sets the register flag read by page index 1's confirm handler: true leads to the profile
     * page, false resets the password. Only the button and link labels change; the same fields
     * serve both modes.
     */
    final void changeViewPager2(boolean isRegister) {
        register = isRegister;
        if (isRegister) {
            viewpager2_registerTxt.setText("注册");
            viewpager2_hasRegister.setText("已经有账号了?");
        } else {
            viewpager2_registerTxt.setText("确定");
            viewpager2_hasRegister.setText("想起密码了?");
        }
    }

    /**
     * Clears phone, code and both password fields; the mode and labels are left to
     * changeViewPager2.
     */
    final void resetViewpager2() {
        viewpager2_phone.setText("");
        viewpager2_psd.setText("");// 密码
        viewpager2_psd_ag.setText("");// 密码
        viewpager2_code_num.setText("");
    }

    // 第二页：注册或找回密码
    private void initLoginViewpager2() {
        loginViewpager2 = (LinearLayout) inflate(context,
                R.layout.login_ui_viewpager_2, null);
        viewpager2_area_title = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_area_title);
        viewpager2_area_name = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_area_name);
        viewpager2_phone_title = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_phone_title);
        viewpager2_phone = (EditText_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_phone_name);
        viewpager2_code_title = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_code_title);
        viewpager2_code_num = (EditText_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_code_num);
        viewpager2_getcode = (GetCodeForSMSButton) findViewById(loginViewpager2,
                R.id.login_viewpager_2_check_btn);
        viewpager2_psd_title = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_phone_psd);
        viewpager2_psd = (EditText_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_psd_value);
        viewpager2_psd_ag_title = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_phone_psd_ag);
        viewpager2_psd_ag = (EditText_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_psd_value_ag);
        viewpager2_txt_xieyi = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_xieyi_txt_click);
        viewpager2_registerLayout = (LinearLayout) findViewById(loginViewpager2,
                R.id.login_viewpager_2_register_layout);
        viewpager2_registerTxt = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_register);
        viewpager2_hasRegister = (TextView_Login) findViewById(loginViewpager2,
                R.id.login_viewpager_2_hasid);
        if (CurrentApp.currentAppIsWuliushijie()) {
            viewpager2_txt_xieyi.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                viewpager2_hasRegister.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_HUOZHU);
                viewpager2_hasRegister
                        .setBackgroundResource(R.drawable.bg_aybutton_white_wuliushijie);
            } else {
                viewpager2_hasRegister.setTextColor(AyColorSetList.COLOR_WULIUSHIJIE_SIJI);
                viewpager2_hasRegister
                        .setBackgroundResource(R.drawable.bg_aybutton_white_wuliushijie);
            }
        } else {
            viewpager2_hasRegister.setTextColor(AyColorSetList.COLOR_LINK);
            viewpager2_txt_xieyi.setTextColor(AyColorSetList.COLOR_LINK);
        }
        viewpager2_registerTxt.setTextColor(Color.WHITE);
        viewpager2_phone.setHint("请输入");
        viewpager2_code_num.setHint("请输入");
        viewpager2_psd.setHint("请输入至少6位数字");
        viewpager2_psd_ag.setHint("请输入至少6位数字");

        // Only the phone field is capped here; code and password lengths are checked when the
        // confirm button is tapped.
        setTxtLength(11, viewpager2_phone);

        viewpager2_txt_xieyi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showXieyi();
            }
        });
        if (CurrentApp.currentAppIsYangche()) {
            viewpager2_registerLayout
                    .setBackgroundResource(R.drawable.login_btn_bg_yangche);
            viewpager2_getcode
                    .setBackgroundResource(R.drawable.login_btn_bg_yangche);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_HUOZHU_APP_KEY")) {
            viewpager2_registerLayout.setBackgroundResource(R.drawable.bg_aybutton_red_wuliushijie);
            viewpager2_getcode.setBackgroundResource(R.drawable.login_getcode_bg_wuliushijie_huozhu);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_SIJI_APP_KEY")) {
            viewpager2_registerLayout.setBackgroundResource(R.drawable.bg_aybutton_orange_wuliushijie);
            viewpager2_getcode.setBackgroundResource(R.drawable.login_getcode_bg_wuliushijie_siji);
        } else {
            viewpager2_registerLayout
                    .setBackgroundResource(R.drawable.login_getcode_bg);
            viewpager2_getcode.setBackgroundResource(R.drawable.login_btn_bg);
        }
        viewpager2_getcode.setText(MousekeTools.getTextFromResId(context, R.string._login_get_code_));
        // The phone number is checked before the SMS code is handled. The code field is always
        // cleared, and the engine is asked to send a code, for registering or resetting alike.
        viewpager2_getcode.setSMSBtnListener(new ClearSmsLoginUiListener() {

            @Override
            public void clear() {
                String phoneNum = viewpager2_phone.getText().toString();

                if (phoneNum == null || phoneNum.equals("")
                        || phoneNum.length() != 11) {
                    Toast.makeText(context, "手机号长度不对", Toast.LENGTH_SHORT).show();
                } else {
                    // 重置验证码
                    viewpager2_code_num.setText("");
                    SpotLiveEngine.instance
                            .forgetPsdButton(phoneNum, "ChinaPhone");
                }
            }
        });
        // Goes back to index 0 without clearing this page; resetViewpager2 clears it on the next
        // visit.
        viewpager2_hasRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginViewpager.setCurrentItem(0);
            }
        });
        // Checks in order, stopping at the first failure with a toast: phone exactly 11
        // characters, code exactly 6, password and repeat at least 6 each, then equal. Phone, code
        // and password live in fields because the profile page sends them later. Example: code
        // "12345" fails; passwords "123456" and "123457" pass the length checks but fail the
        // match.
        viewpager2_registerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginId = viewpager2_phone.getText().toString();
                if (loginId == null || loginId.equals("")
                        || loginId.length() != 11) {
                    Toast.makeText(context, "手机号长度不对", Toast.LENGTH_SHORT).show();
                    return;
                }

                loginSmsCode = viewpager2_code_num.getText().toString();
                if (loginSmsCode == null || loginSmsCode.equals("") || loginSmsCode.length() != 6) {
                    Toast.makeText(context, "验证码有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                loginPsd = viewpager2_psd.getText().toString();
                if (loginPsd == null || loginPsd.equals("")
                        || loginPsd.length() < 6) {
                    Toast.makeText(context, "请输入至少6位数字的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                loginPsdAg = viewpager2_psd_ag.getText().toString();
                if (loginPsdAg == null || loginPsdAg.equals("")
                        || loginPsdAg.length() < 6) {
                    Toast.makeText(context, "请输入至少6位数字的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!loginPsdAg.equals(loginPsd)) {
                    Toast.makeText(context, "两次密码输入不相同", Toast.LENGTH_SHORT).show();
                } else {
                    // The password fields are cleared only once both match. In register mode
                    // isNewUser is set and index 2 opens; otherwise SpotLiveEngine.resetPsd gets
                    // the code, phone and new password.
                    viewpager2_psd.setText("");
                    viewpager2_psd_ag.setText("");
                    if (register) {
                        // 注册时进入填写资料页
                        isNewUser = true;
                        loginViewpager.setCurrentItem(2);
                    } else {
                        SpotLiveEngine.instance
                                .resetPsd(loginSmsCode, loginId, loginPsd);
                    }
                }
            }
        });
    }

    /**
     * 第三页：注册资料
     */
    private void initLoginViewpager3() {
        // Label width is a fifth of the screen, for example 144 on a 720 px wide screen, before
        // getRightSize.
        int fifthOfScreenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        int leftTitleV = (int) MousekeTools.getRightSize(fifthOfScreenWidth, 0, 0);
        leftTitleP = new LinearLayout.LayoutParams(leftTitleV,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loginViewpager3 = (LinearLayout) inflate(context,
                R.layout.login_ui_viewpager_3, null);
        lastName = (EditText_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_lastname);
        firstName = (EditText_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_firstname);
        displayNameTitle = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_display);
        displayName = (EditText_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_display_enter);
        sexTitle = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_sex);
        sex = (Spinner) findViewById(loginViewpager3,
                R.id.login_viewpager_3_sex_choose);
        birthTitle = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_birth);
        birth = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_birth_choose);
        viewpager3_registerLayout = (LinearLayout) findViewById(loginViewpager3,
                R.id.login_viewpager_3_register_layout);
        viewpager3_registerTxt = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_register);
        lastNameTitle = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_lastname_title);
        firstNameTitle = (TextView_Login) findViewById(loginViewpager3,
                R.id.login_viewpager_3_firstname_title);
        viewpager3_registerTxt.setTextColor(Color.WHITE);

        lastNameTitle.setLayoutParams(leftTitleP);
        firstNameTitle.setLayoutParams(leftTitleP);
        displayNameTitle.setLayoutParams(leftTitleP);
        sexTitle.setLayoutParams(leftTitleP);
        birthTitle.setLayoutParams(leftTitleP);

        lastNameTitle.setText("姓");
        firstNameTitle.setText("名");
        lastName.setHint("请输入");
        firstName.setHint("请输入(选填)");
        displayNameTitle.setText("昵称");
        displayName.setHint("请输入");
        sexTitle.setText("性别");
        birthTitle.setText("生日");
        birth.setHint("请选择");

        // The spinner lists currentStr, so its selected item is one of those two values, which
        // getSexStr maps when registering.
        spinnerAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, currentStr);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(spinnerAdapter);
        sex.setOnItemSelectedListener(new SpinnerSelectedListener());
        sex.setVisibility(View.VISIBLE);

        birth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        if (CurrentApp.currentAppIsYangche()) {
            viewpager3_registerLayout
                    .setBackgroundResource(R.drawable.login_btn_bg_yangche);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_HUOZHU_APP_KEY")) {
            viewpager3_registerLayout.setBackgroundResource(R.drawable.login_getcode_bg_wuliushijie_huozhu);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_SIJI_APP_KEY")) {
            viewpager3_registerLayout.setBackgroundResource(R.drawable.login_getcode_bg_wuliushijie_siji);
        } else {
            viewpager3_registerLayout
                    .setBackgroundResource(R.drawable.login_getcode_bg);
        }

        // Reads the profile fields and the spinner's selected item and sends them with the phone,
        // password and code saved by page index 1. Only the phone is rechecked here, for 11
        // characters; the null arguments and trailing empty string are passed as they stand.
        viewpager3_registerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String first = lastName.getText().toString();
                final String last = firstName.getText().toString();
                final String displayNameText = displayName.getText()
                        .toString();
                final String sexText = sex.getSelectedItem().toString();
                final String birthText = birth.getText().toString();
                final String sexValue = getSexStr(sexText);
                // 新注册用户手机号
                if (loginId == null || loginId.equals("")
                        || loginId.length() != 11) {
                    Toast.makeText(context, "手机号长度不对", Toast.LENGTH_SHORT).show();
                } else {
                    SpotLiveEngine.instance.register(loginId, loginPsd, loginSmsCode,
                            null, null, null, first, last, displayNameText,
                            sexValue, birthText, "");
                }
            }
        });
    }

    /**
     * 显示服务协议
     */
    final void showXieyi() {
        // Sets the static ShowHtmlModule.htmlTitle to the agreement text, then opens next-level
        // type 100047. htmlIsShowing is cleared by a new Handler after 2000 ms, so taps inside
        // that window are ignored even if the page closes sooner.
        if (!htmlIsShowing) {
            ShowHtmlModule.htmlTitle = MousekeTools.getTextFromResId(context,
                    R.string._the_agreement_);
            htmlIsShowing = true;
            MousekeTools.displayNextUi(null, null, 100047, "", null,
                    SpotLiveEngine.userInfo, context);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    htmlIsShowing = false;
                }
            }, 2000L);
        }
    }

    /**
     * Maps the spinner text: "" stays "", the first currentStr value gives "M", and any other text
     * gives "F".
     */
    private String getSexStr(String value) {
        String result = "";
        if (!value.equals("")) {
            result = value.equals("男") ? "M" : "F";
        }
        return result;
    }

    /**
     * 日期选择dialog
     */
    private DatePickerDialog createDateDialog() {
        // The picker opens on today's date and reports the choice to dateListener.
        Calendar calendar = Calendar.getInstance(); // 获取日历对象
        return new DatePickerDialog(context, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 通过dialog展示用户选择的日期
     */
    private void showDialog() {
        createDateDialog().show();
    }

    /**
     * Options shown in the sex spinner, in order; SpinnerSelectedListener indexes this array by
     * the selected position.
     */
    String[] currentStr = new String[]{"男", "女"};

    /**
     * On each selection it stores the choice in sexChooseStr and restyles the shown view, which is
     * a TextView because the adapter uses simple_spinner_item. The register click reads
     * sex.getSelectedItem() directly rather than sexChooseStr.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            sexChooseStr = currentStr[position];
            TextView text = (TextView) view;
            text.setTextSize(DalratorConfSetting.window_title_txtsize - 3);
            text.setPadding(0, 0, 0, 0);
            text.setGravity(Gravity.LEFT);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    String sexChooseStr; // 选择的性别
    /**
     * Mode chosen by changeViewPager2: true registers, false resets the password.
     */
    boolean register;
    /**
     * Set when the registration confirm moves to the profile page; nothing in this class clears
     * it.
     */
    boolean isNewUser = false;// 当注册时判断是否为新注册用户
    // 界面输入参数
    String loginId, loginSmsCode, loginPsd, loginPsdAg;

    /**
     * monthOfYear is zero-based, hence the +1. Example: picking 5 March 2000 gives monthOfYear 2
     * and the text "2000-3-5", with no zero padding.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            int monthNew = monthOfYear + 1;
            birth.setText(year + "-" + monthNew + "-" + dayOfMonth);
        }
    };
}
