/*
 * Runs the app's five-slot bottom-tab main screen and its in-app update flow. setTabIcons takes a
 * list of BottomIconBean, puts each prebuilt tab view into the slot its iconPosition names, and
 * opens its fragment through switchTab. switchTab hides tabs by audit status or state and, after
 * five calls, shows the bar and selects the first visible slot. Click handlers, selectTab and
 * changeTab share the click counters and iconBeans: they swap selected and unselected icons, and a
 * repeated click reloads the current fragment. An update found by the presenter is downloaded, and
 * the stored dialog and listener are then passed through startInstall, the permission result and
 * the activity result until installing can start.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.app.ActivityStack;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.config.ServerConfig;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.bixiakuan.fragment.BixiakuanFragment;
import com.ralvato.cardcar.ui.circle.fragment.CircleFragment;
import com.ralvato.cardcar.ui.home.fragment.HomeFragment;
import com.ralvato.cardcar.ui.loan.fragment.LoanFragment;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;
import com.ralvato.cardcar.ui.main.bean.UpdateBean;
import com.ralvato.cardcar.ui.main.contract.UpdateContract;
import com.ralvato.cardcar.ui.main.presenter.UpdatePresenter;
import com.ralvato.cardcar.ui.usercenter.fragment.UserCenterFragment;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.ImageLoader;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.ralvato.cardcar.util.ViewUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.ralvato.cardcar.util.updata.InstallListener;
import com.ralvato.cardcar.util.updata.UpdateManager;
import com.ralvato.cardcar.widget.tab.FragmentHostTabGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/main/Main")
public class MainActivity extends BaseActivity<UpdatePresenter> implements UpdateContract.UpdateView {


    /**
     * The five slot containers, filled into tabViews in slot order 0 to 4 by initLayout.
     */
    private LinearLayout meLayout, bbsLayout, midLayout, productLayout, homeLayout;
    /**
     * Icon views inside the inflated tab views, chosen by tab kind (preIconName 1 to 5), not by
     * slot.
     */
    private ImageView middleIcon, meIcon, strategyIcon, loanIcon, productIcon;

    private TextView tvDiscovery;
    private TextView tvLoan;
    private TextView tvLoanProduct;
    private TextView tvStrategy;

    private RelativeLayout rootStrategy;
    private RelativeLayout rootRefresh;
    //刷新图标的动画
    private Animation anim;

    private View tabToolsView;
    private View middleTabView;
    private View bbsTabView;
    private View homeTabView;
    private View productTabView;

    /**
     * Each counter counts consecutive clicks on one tab; a click on any tab zeroes the other four,
     * so a nonzero value means the same tab was clicked last.
     */
    private int homeClicks;
    private int productClicks;
    private int middleClicks;
    private int bbsClicks;
    private int toolsClicks;


    /**
     * Static flag, set in onCreate and cleared in onDestroy, that other classes can read to see
     * whether this screen exists.
     */
    public static boolean isAlive = false;
    /**
     * The dialog and listener are kept from onDownloadFinished so the permission and activity
     * result callbacks can resume the install.
     */
    private Dialog dialog;
    private InstallListener listener;
    /**
     * Injected from the launch intent; onNewIntent later reads it as a 0-based tab kind and turns
     * it into a slot.
     */
    @Autowired(name = "select")
    public int select;
    /**
     * Passed as a string to CircleFragment.loadTab when the circle tab is clicked again or reached
     * through onNewIntent.
     */
    @Autowired(name = "tabNum")
    public int tabNum;
    @BindView(R.id.main_tab_group)
    FragmentHostTabGroup mTabGroup;
    @BindView(android.R.id.tabs)
    LinearLayout tabLy;

    /**
     * Replaced by the sorted list in setTabIcons; changeTab and the click handlers index it by
     * slot.
     */
    private List<BottomIconBean> iconBeans = new ArrayList<>();
    private List<LinearLayout> tabViews = new ArrayList<>();
    /**
     * One flag per slot, set true by that slot's first click.
     */
    private boolean isInitial[] = {true, false, false, false, false};
    /**
     * Holds the 0-based slot of the first tab hideTab left visible, as a string, or empty if every
     * tab was hidden.
     */
    private String unShowIndex = "";
    /**
     * Counts switchTab calls; the fifth call is where the tab bar is shown.
     */
    private int count = 0;
    /**
     * Time of the last back press that showed the exit toast, 0 until the first one.
     */
    private long exitTime = 0L;


    /**
     * tab is the kind (preIconName), position the 1-based iconPosition; each call puts that kind's
     * fragment in the tab group with midUrl as its argument, then lets hideTab decide the slot's
     * visibility.
     */
    private void switchTab(int tab, String midUrl, int position, String auditStatus, int state) {
        count++;
        switch (tab) {
            //首页
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("midUrl", midUrl);
                mTabGroup.switchFragment(HomeFragment.class, bundle);
                hideTab(auditStatus, position, state);
                break;
            //贷款
            case 2:
                Bundle bundle2 = new Bundle();
                bundle2.putString("midUrl", midUrl);
                mTabGroup.switchFragment(LoanFragment.class, bundle2);
                hideTab(auditStatus, position, state);
                break;
            //中间
            case 3:
                Bundle bundle3 = new Bundle();
                bundle3.putString("midUrl", midUrl);
                mTabGroup.switchFragment(BixiakuanFragment.class, bundle3);
                hideTab(auditStatus, position, state);
                break;
            //圈子
            case 4:
                Bundle cirbundle = new Bundle();
                cirbundle.putString("midUrl", midUrl);
                mTabGroup.switchFragment(CircleFragment.class, cirbundle);
                hideTab(auditStatus, position, state);
                break;
            //个人中心
            case 5:
                Bundle b = new Bundle();
                b.putString("midUrl", midUrl);
                mTabGroup.switchFragment(UserCenterFragment.class, b);
                hideTab(auditStatus, position, state);
                break;
            default:
                break;
        }

        // setTabIcons calls this once per bean, so with five beans the fifth call shows the bar;
        // calls after that reselect again because count is never reset.
        if (count >= 5) {
            tabLy.setVisibility(View.VISIBLE);
            // Example: slot 0 hidden by state 2 and slot 1 left visible gives unShowIndex "1", so
            // slot 1 is selected; if every slot was hidden the default is slot 4.
            selectTab(TextUtils.isEmpty(unShowIndex) ? 4 : Integer.valueOf(unShowIndex));
        }

    }


    /**
     * index is the 1-based iconPosition, so slot = index - 1. With reviewMode, auditStatus "1"
     * hides the slot, and auditStatus must then be non-null. Otherwise state 2 hides it. A slot
     * that is not hidden is recorded only if none was recorded before.
     */
    private void hideTab(String auditStatus, int index, int state) {
        if (ServerConfig.reviewMode) {
            if (auditStatus.equals("1")) {
                int select = index - 1;
                tabViews.get(select).setVisibility(View.GONE);

            } else if (TextUtils.isEmpty(unShowIndex)) {
                // Stored as a string so switchTab can test it with TextUtils.isEmpty before
                // parsing it back with Integer.valueOf.
                unShowIndex = (index - 1) + "";
            }
        } else {
            if (state == 2) {
                int select = index - 1;
                tabViews.get(select).setVisibility(View.GONE);

            } else if (TextUtils.isEmpty(unShowIndex)) {
                unShowIndex = (index - 1) + "";
            }
        }

    }


    /**
     * From API 26 on, installing another package needs the unknown-sources permission. If it is
     * held, install starts at once. Otherwise request code 101 asks for it, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private void startInstall(Dialog dialog, InstallListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                Log.e("结果", "开始安装");
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 101);

            }
        } else {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            Log.e("结果", "版本<26，开始安装");
        }
    }


    /**
     * Sets the circle tab's label from the first bean of kind 4; with no such bean the label is
     * left as it is.
     */
    private void updateStrategText(List<BottomIconBean> list) {
        for (BottomIconBean bean : list) {
            if (bean.preIconName == 4) {
                tvStrategy.setText(bean.iconName);
                break;
            }
        }
    }


    /**
     * Loads the selected image (aftIconImg) for list entry index and the unselected image
     * (preIconImg) for the other four, so iconBeans must hold five entries or get throws. Callers
     * pass a slot from iconPosition - 1, so the highlight lands on the clicked tab only when list
     * order matches iconPosition order.
     */
    private void changeTab(int index) {
        if (index == 0) {
            loadAftImg(0);
        } else {
            loadPreImg(0);
        }

        if (index == 1) {
            loadAftImg(1);
        } else {
            loadPreImg(1);
        }

        if (index == 2) {
            loadAftImg(2);
        } else {
            loadPreImg(2);
        }

        if (index == 3) {
            loadAftImg(3);
        } else {
            loadPreImg(3);
        }

        if (index == 4) {
            loadAftImg(4);
        } else {
            loadPreImg(4);
        }

    }

    /**
     * Picks the icon view by the entry's kind, not its list position, so the image goes to the tab
     * view that belongs to that kind; kinds outside 1 to 5 load nothing.
     */
    private void loadAftImg(int index) {
        switch (iconBeans.get(index).preIconName) {
            //首页
            case 1:
                ImageLoader.load(iconBeans.get(index).aftIconImg, loanIcon, 0);
                break;
            //贷款
            case 2:
                ImageLoader.load(iconBeans.get(index).aftIconImg, productIcon, 0);
                break;
            //中间
            case 3:
                ImageLoader.load(iconBeans.get(index).aftIconImg, middleIcon, 0);
                break;
            //圈子
            case 4:
                ImageLoader.load(iconBeans.get(index).aftIconImg, strategyIcon, 0);
                break;
            //个人中心
            case 5:
                ImageLoader.load(iconBeans.get(index).aftIconImg, meIcon, 0);
                break;
        }

    }

    /**
     * Same mapping as loadAftImg, but with the unselected image.
     */
    private void loadPreImg(int index) {
        switch (iconBeans.get(index).preIconName) {
            //首页
            case 1:
                ImageLoader.load(iconBeans.get(index).preIconImg, loanIcon, 0);
                break;
            //贷款
            case 2:
                ImageLoader.load(iconBeans.get(index).preIconImg, productIcon, 0);
                break;
            //中间
            case 3:
                ImageLoader.load(iconBeans.get(index).preIconImg, middleIcon, 0);
                break;
            //圈子
            case 4:
                ImageLoader.load(iconBeans.get(index).preIconImg, strategyIcon, 0);
                // Also restores the circle label here, which the circle click handler replaces
                // with the refresh text.
                tvStrategy.setText(iconBeans.get(index).iconName);
                break;
            //个人中心
            case 5:
                ImageLoader.load(iconBeans.get(index).preIconImg, meIcon, 0);
                break;
        }
    }


    /**
     * 初始化layouts
     */
    private void initLayout() {

        // The findViewById calls need the activity's content view already set, and every view
        // inflated and found here must exist before setTabIcons runs at the end of this method.
        homeLayout = findViewById(R.id.ll_home);
        productLayout = findViewById(R.id.ll_product);
        midLayout = findViewById(R.id.ll_mid);
        bbsLayout = findViewById(R.id.ll_bbs);
        meLayout = findViewById(R.id.ll_me);

        // Inflated with no parent, so setTabIcons can add each one to whichever slot its bean's
        // iconPosition names.
        homeTabView = View.inflate(this, R.layout.tab_home_layout, null);
        productTabView = View.inflate(this, R.layout.tab_product_layout, null);
        middleTabView = View.inflate(this, R.layout.tab_middle_layout, null);
        bbsTabView = View.inflate(this, R.layout.tab_bbs_layout, null);
        tabToolsView = View.inflate(this, R.layout.tab_tools_layout, null);

        // The tag read here is the slot index set in setTabIcons; a first click switches to the
        // tab, and a repeated click reloads the current HomeFragment instead. Example: tapping
        // home twice gives changeTab and selectTab, then reloadPage.
        homeTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productClicks = 0;
                middleClicks = 0;
                bbsClicks = 0;
                toolsClicks = 0;
                if (homeClicks == 0) {

                    if (!isInitial[(int) (v.getTag())]) {
                        isInitial[(int) (v.getTag())] = true;
                    }

                    SensorsTracker.trackIconClick(iconBeans.get((int) (v.getTag())).iconName);
                    changeTab((int) (v.getTag()));
                    selectTab((int) (v.getTag()));
                    // Leaving the circle tab swaps its refresh button back out and
                    // updateStrategText puts the circle label back.
                    rootStrategy.setVisibility(View.VISIBLE);
                    rootRefresh.setVisibility(View.GONE);
                    updateStrategText(iconBeans);
                    PushHelper.getInstance().initPush(context);

                } else {
                    // The cast holds because homeClicks is nonzero only right after a click on this
                    // same tab made HomeFragment current.
                    HomeFragment fragment = (HomeFragment) mTabGroup.getCurrentFragment();
                    fragment.reloadPage();
                }
                homeClicks++;
            }

        });

        productTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeClicks = 0;
                middleClicks = 0;
                bbsClicks = 0;
                toolsClicks = 0;
                if (productClicks == 0) {
                    if (!isInitial[(int) (v.getTag())]) {
                        isInitial[(int) (v.getTag())] = true;
                    }

                    SensorsTracker.trackIconClick(iconBeans.get((int) (v.getTag())).iconName);
                    changeTab((int) (v.getTag()));
                    selectTab((int) (v.getTag()));
                    rootStrategy.setVisibility(View.VISIBLE);
                    rootRefresh.setVisibility(View.GONE);
                    updateStrategText(iconBeans);
                    PushHelper.getInstance().initPush(context);

                } else {
                    // The cast holds because productClicks is nonzero only right after a click on
                    // this tab made LoanFragment current.
                    LoanFragment fragment = (LoanFragment) mTabGroup.getCurrentFragment();
                    fragment.reloadPage();
                }
                productClicks++;
            }

        });

        middleTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeClicks = 0;
                productClicks = 0;
                bbsClicks = 0;
                toolsClicks = 0;
                if (middleClicks == 0) {
                    if (!isInitial[(int) (v.getTag())]) {
                        isInitial[(int) (v.getTag())] = true;
                    }

                    SensorsTracker.trackIconClick(iconBeans.get((int) (v.getTag())).iconName);
                    changeTab((int) (v.getTag()));
                    selectTab((int) (v.getTag()));
                    rootStrategy.setVisibility(View.VISIBLE);
                    rootRefresh.setVisibility(View.GONE);
                    updateStrategText(iconBeans);
                    PushHelper.getInstance().initPush(context);

                } else {
                    // Same reasoning as the other tabs: a repeated click here means
                    // BixiakuanFragment is current, and its web page is refreshed.
                    BixiakuanFragment fragment = (BixiakuanFragment) mTabGroup.getCurrentFragment();
                    fragment.refreshWeb();

                }
                middleClicks++;
            }

        });

        bbsTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeClicks = 0;
                productClicks = 0;
                middleClicks = 0;
                toolsClicks = 0;
                if (bbsClicks == 0) {

                    if (!isInitial[(int) (v.getTag())]) {
                        isInitial[(int) (v.getTag())] = true;
                    }

                    SensorsTracker.trackIconClick(iconBeans.get((int) (v.getTag())).iconName);
                    changeTab((int) (v.getTag()));
                    selectTab((int) (v.getTag()));

                    // Once the circle tab is selected its icon area becomes a refresh button, and
                    // the label shows the refresh string until another tab restores it.
                    rootStrategy.setVisibility(View.GONE);
                    rootRefresh.setVisibility(View.VISIBLE);
                    tvStrategy.setText(getResources().getString(R.string.refresh));
                    PushHelper.getInstance().initPush(context);

                } else {
                    CircleFragment fragment = (CircleFragment) mTabGroup.getCurrentFragment();
                    // A repeated circle click reloads the sub-tab named by tabNum rather than the
                    // whole page.
                    fragment.loadTab(tabNum + "");

                }
                bbsClicks++;
            }
        });

        tabToolsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeClicks = 0;
                productClicks = 0;
                middleClicks = 0;
                bbsClicks = 0;
                if (toolsClicks == 0) {

                    if (!isInitial[(int) (v.getTag())]) {
                        isInitial[(int) (v.getTag())] = true;
                    }

                    SensorsTracker.trackIconClick(iconBeans.get((int) (v.getTag())).iconName);
                    changeTab((int) (v.getTag()));
                    selectTab((int) (v.getTag()));

                    rootStrategy.setVisibility(View.VISIBLE);
                    rootRefresh.setVisibility(View.GONE);
                    updateStrategText(iconBeans);
                    PushHelper.getInstance().initPush(context);

                } else {
                    // A repeated click on this tab means UserCenterFragment is current, so it can
                    // be cast and refreshed.
                    UserCenterFragment fragment = (UserCenterFragment) mTabGroup.getCurrentFragment();
                    fragment.refresh();

                }
                toolsClicks++;
            }

        });


        // The icons and labels are looked up inside the inflated tab views, since those views are
        // not yet attached to the activity layout.
        middleIcon = middleTabView.findViewById(R.id.main_middle);
        loanIcon = homeTabView.findViewById(R.id.iv_loan);
        productIcon = productTabView.findViewById(R.id.iv_product);
        strategyIcon = bbsTabView.findViewById(R.id.iv_strategy);
        meIcon = tabToolsView.findViewById(R.id.iv_me);

        tvLoan = homeTabView.findViewById(R.id.tv_loan);
        tvLoanProduct = productTabView.findViewById(R.id.tv_loan_product);
        tvStrategy = bbsTabView.findViewById(R.id.tv_strategy);
        tvDiscovery = tabToolsView.findViewById(R.id.tv_discovery);

        rootStrategy = bbsTabView.findViewById(R.id.root_strategy);
        rootRefresh = bbsTabView.findViewById(R.id.root_refresh);

        // Order matters: list index 0 to 4 is the slot that iconPosition 1 to 5 addresses in
        // setTabIcons and hideTab.
        tabViews.add(homeLayout);
        tabViews.add(productLayout);
        tabViews.add(midLayout);
        tabViews.add(bbsLayout);
        tabViews.add(meLayout);

        // The saved bottom icon list drives the tab layout; a null or empty list leaves the slots
        // empty and no fragment is opened.
        setTabIcons(PreferenceUtils.getBottomIconList());


        // Only reachable while the circle tab is selected, because rootRefresh is visible only
        // then, so the current fragment is a CircleFragment.
        rootRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleFragment fragment = (CircleFragment) mTabGroup.getCurrentFragment();
                fragment.reloadPage();
                // Spins the refresh icon around its own centre, once plus three repeats of 387 ms,
                // about 1548 ms in all; fillAfter keeps the last angle.
                anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(387);
                anim.setRepeatCount(3);
                anim.setFillAfter(true);
                if (anim != null) {
                    findViewById(R.id.iv_refresh).startAnimation(anim);
                }
            }
        });

    }

    // 两秒内再次按返回键才退出
    private void handleBackPress() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms is
        // within 2000 ms and exits. Because exitTime starts at 0, the first press always shows the
        // toast.
        if (System.currentTimeMillis() - exitTime > 2000L) {
            ToastUtil.show("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Resets all click counters so the next click on any tab counts as a first click, shows the
     * circle icon again, highlights slot index and makes it the current tab; any exception is
     * caught and ignored.
     */
    public void selectTab(int index) {
        try {
            homeClicks = 0;
            productClicks = 0;
            middleClicks = 0;
            bbsClicks = 0;
            toolsClicks = 0;
            rootStrategy.setVisibility(View.VISIBLE);
            rootRefresh.setVisibility(View.GONE);
            changeTab(index);
            mTabGroup.setCurrentTab(index);
        } catch (Exception e) {
        }
    }

    @Override
    public void showUpdate(UpdateBean data) {
        // An update needs a server version name greater than the local name by compareVersion and
        // also a greater version code. Example: local 1.2.0 with code 12 against server "1.3.0"
        // with code "13" gives an update.
        if (data != null) {
            String versionName = AppUtils.getVersionName();
            int pVersionCode = AppUtils.getVersionCode();
            boolean isNeedUpdate = false;
            int mVersionCode = 0;

            // A non-empty code must be a decimal integer or parseInt throws NumberFormatException;
            // an empty code stays 0, which rules out an update.
            if (!TextUtils.isEmpty(data.code)) {
                mVersionCode = Integer.parseInt(data.code);
            }

            if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(data.versionNumber) && AppUtils.compareVersion(data.versionNumber, versionName) > 0 && pVersionCode < mVersionCode) {
                isNeedUpdate = true;
            }

            if (isNeedUpdate && !TextUtils.isEmpty(data.downloadUrl)) {
                // Only "1" makes the update forced; any other value, null included, gives an
                // optional update.
                boolean isForceUpdate = TextUtils.equals(data.forcedUpdate, "1");
                UpdateManager.getInstance().startUpdate(this, isForceUpdate, data.changeDesc, mVersionCode, data.versionNumber, data.downloadUrl, data.md5, new UpdateManager.UpdateCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDownloadFinished(Dialog dialog, InstallListener listener) {
                        // Kept so that a permission request or the settings screen can later
                        // resume the install with this same dialog and listener.
                        MainActivity.this.dialog = dialog;
                        MainActivity.this.listener = listener;

                        startInstall(dialog, listener);
                    }
                });


                // The tips flag is written as "1" only for an optional update marked "0", and as
                // "0" when no update applies; other forcedUpdate values leave it unchanged.
                if (!TextUtils.isEmpty(data.forcedUpdate) && TextUtils.equals("0", data.forcedUpdate)) {
                    PreferenceUtils.putString("isNeedUpdateTips", "1");

                }
            } else {
                PreferenceUtils.putString("isNeedUpdateTips", "0");

            }
        }
    }

    /**
     * Each tab view can have only one parent, so this must run once per layout: a second addView
     * of an attached view throws. iconPosition must be 1 to 5 to index tabViews.
     */
    public void setTabIcons(List<BottomIconBean> list) {

        if (list != null && list.size() > 0) {

            iconBeans = list;
            // Sorts the given list itself, since iconBeans now refers to it.
            Collections.sort(iconBeans);
            mTabGroup.setupInFragment(0);
            // Looked up again here and not taken from the bound field, because switchTab uses
            // tabLy to show the bar.
            tabLy = findViewById(android.R.id.tabs);

            for (BottomIconBean bean : iconBeans) {
                switch (bean.preIconName) {
                    //首页
                    case 1:
                        //将View添加到View集合中，修改tab的位置
                        homeTabView.setTag(bean.iconPosition - 1);
                        // The tag stores the 0-based slot so click handlers can find this tab's
                        // bean and slot.
                        tabViews.get(bean.iconPosition - 1).addView(homeTabView);
                        // Unlike the other kinds, the home tab starts with its selected image.
                        ImageLoader.load(bean.aftIconImg, loanIcon, 0);
                        ViewUtils.setTextOrHide(tvLoan, bean.iconName);
                        break;
                    //贷款
                    case 2:
                        //将View添加到View集合中，修改tab的位置
                        productTabView.setTag(bean.iconPosition - 1);
                        tabViews.get(bean.iconPosition - 1).addView(productTabView);

                        ImageLoader.load(bean.preIconImg, productIcon, 0);
                        ViewUtils.setTextOrHide(tvLoanProduct, bean.iconName);
                        break;
                    //中间
                    case 3:
                        //将View添加到View集合中，修改tab的位置
                        middleTabView.setTag(bean.iconPosition - 1);
                        tabViews.get(bean.iconPosition - 1).addView(middleTabView);

                        ImageLoader.load(bean.preIconImg, middleIcon, 0);
                        break;
                    //圈子
                    case 4:
                        //将View添加到View集合中，修改tab的位置
                        bbsTabView.setTag(bean.iconPosition - 1);
                        tabViews.get(bean.iconPosition - 1).addView(bbsTabView);

                        ImageLoader.load(bean.preIconImg, strategyIcon, 0);
                        ViewUtils.setTextOrHide(tvStrategy, bean.iconName);

                        break;
                    //个人中心
                    case 5:
                        //将View添加到View集合中，修改tab的位置
                        tabToolsView.setTag(bean.iconPosition - 1);
                        tabViews.get(bean.iconPosition - 1).addView(tabToolsView);

                        ImageLoader.load(bean.preIconImg, meIcon, 0);
                        ViewUtils.setTextOrHide(tvDiscovery, bean.iconName);
                        break;
                }
                // Runs once per bean after its view is placed; the fifth call shows the bar and
                // selects a slot.
                switchTab(bean.preIconName, bean.linkUrl, bean.iconPosition, bean.auditStatus, bean.state);
            }
        }


    }

    @Override
    public void initView() {
        // Attaches this activity as the presenter's view before initData asks it for anything.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        // Starts the update check; showUpdate, this class's UpdateView callback, handles the
        // UpdateBean.
        presenter.checkUpdate();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the unknown-sources settings screen retries startInstall, which checks
        // the permission again and asks again if it is still missing.
        if (requestCode == 101) {
            startInstall(dialog, listener);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first steps back through the current fragment's web history; only when that history
        // is empty does the two-press exit check run.
        if (mTabGroup.getCurrentFragment() instanceof HomeFragment) {
            HomeFragment fragment = (HomeFragment) mTabGroup.getCurrentFragment();
            if (fragment.canGoBackInWeb()) {
                fragment.goBackWeb();
                return;
            }
            //贷款
        } else if (mTabGroup.getCurrentFragment() instanceof LoanFragment) {
            LoanFragment fragment = (LoanFragment) mTabGroup.getCurrentFragment();
            if (fragment.canGoBackInWeb()) {
                fragment.goBackInWeb();
                return;
            }

            //圈子
        } else if (mTabGroup.getCurrentFragment() instanceof CircleFragment) {
            CircleFragment fragment = (CircleFragment) mTabGroup.getCurrentFragment();
            if (fragment.canGoBackInWeb()) {
                fragment.goBackWeb();
                return;
            }
            //中间
        } else if (mTabGroup.getCurrentFragment() instanceof BixiakuanFragment) {
            BixiakuanFragment fragment = (BixiakuanFragment) mTabGroup.getCurrentFragment();
            if (fragment.canGoBackInWeb()) {
                fragment.goBackInWeb();
                return;
            }

            //个人中心
        } else if (mTabGroup.getCurrentFragment() instanceof UserCenterFragment) {
            UserCenterFragment fragment = (UserCenterFragment) mTabGroup.getCurrentFragment();
            if (fragment.canGoBackInWeb()) {
                fragment.goBackInWeb();
                return;
            }
        }
        handleBackPress();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while base setup runs.
        isAlive = true;
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 布局延伸到状态栏，状态栏使用深色图标
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Builds the tab views and reads the saved icon list, so the tabs exist before the first
        // resume.
        initLayout();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        // Removes this activity from the app's activity stack after the base teardown.
        ActivityStack.getInstance().popActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // select arrives as a 0-based tab kind; the loop turns it into the slot where that kind
        // sits. Example: select 3 is kind 4 (circle); if circle has iconPosition 2 the slot is 1.
        // With no matching bean, select is used as a slot unchanged.
        if (intent.hasExtra("select")) {
            select = intent.getIntExtra("select", 0);
            tabNum = intent.getIntExtra("tabNum", 0);
            for (int i = 0; i < iconBeans.size(); i++) {
                if ((iconBeans.get(i).preIconName - 1) == select) {
                    select = iconBeans.get(i).iconPosition - 1;
                    break;
                }
            }
            selectTab(select);
            // When the chosen tab is the circle, its sub-tab is loaded from the new tabNum, which
            // defaults to 0.
            if (mTabGroup.getCurrentFragment() instanceof CircleFragment) {
                CircleFragment fragment = (CircleFragment) mTabGroup.getCurrentFragment();
                fragment.loadTab(tabNum + "");
            }
        } else {
            // An intent without "select" returns to slot 0.
            selectTab(0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted, so the stored listener starts the install at once.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    Log.e("结果", "开始安装");
                } else {
                    // Denied or cancelled: opens this package's unknown-sources settings page with
                    // request code 101, so onActivityResult retries the install when the user
                    // returns.
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    startActivityForResult(intent, 101);
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {
        // Push setup runs on every resume, as well as on each first tab click.
        super.onResume();
        /**
         * 初始化推送
         */
        PushHelper.getInstance().initPush(this);

    }
}
