/*
 * Builds the beans market screen: a header with the bean balance and the continuous sign-in count,
 * a seven-column sign-in calendar, and a two-page pager of obtain and consume fragments under a
 * sliding tab strip. onCreate runs the setup helpers in a fixed order, because each later helper
 * reads fields that initViews assigns. The public updateTaskStatus takes a TaskStatusBean and
 * refreshes the count, balance and calendar. On a first call it also shows the sign-in dialog and
 * posts a bean-change event. beanCount and continueTime are kept so a tap on the record text can
 * forward the latest values.
 */
package com.elnevan.kupi.ui.market;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.SignInCalendarAdapter;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.market.fragment.consume.ConsumeBeanFragment;
import com.elnevan.kupi.ui.market.fragment.obtain.ObtainBeanFragment;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 豆豆商城
 */

public class BeansMarketActivity extends BaseTitleFullScreenActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvRecord;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TextView beansBalanceText;
    private TextView beansBalance;
    private TextView signInCountView;
    private SignInCalendarAdapter signInAdapter;

    /**
     * Starts as the BEAN_COUNT intent extra and is overwritten by updateTaskStatus; continueTime
     * stays null until updateTaskStatus runs, and both are passed to the record page.
     */
    private String beanCount;
    private String continueTime;
    private LinearLayout headerLayout;
    private AppBarLayout appBarLayout;

    // 获取Intent参数
    private void readIntentExtras() {
        // With no intent or no extra, beanCount stays null, and that is what initViews puts in the
        // balance text.
        if (getIntent() != null) {
            beanCount = getIntent().getStringExtra("BEAN_COUNT");
        }
    }

    // 设置ViewPager标题的选中状态样式
    private void updateTabTextSize(int position) {
        // The selected title gets 15 dip and every other one 13 dip; with two tabs and position 1,
        // tab 0 becomes 13 and tab 1 becomes 15.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getTitleView(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == position ? 15 : 13);
        }
    }

    // 调整ToolBarMargin
    private void adjustToolbarMargin() {
        // Below Lollipop the toolbar keeps its layout margin; from Lollipop on, its top margin
        // becomes 10 less than the status bar height StatusBarUtil reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            // Editing the params in place takes effect because this runs from onCreate, before the
            // first layout pass.
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight((Context) this) - 10;
        }
    }

    // 初始化控件
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        beansBalanceText = (TextView) findViewById(R.id.tv_beans_balance_text);
        beansBalance = (TextView) findViewById(R.id.tv_beans_balance);
        signInCountView = (TextView) findViewById(R.id.tv_sign_in_count);

        // Relies on readIntentExtras having run first; updateTaskStatus later replaces this text
        // when the bean info is present.
        beansBalance.setText(beanCount);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_sign_in);
        // Seven columns put the seven calendar entries on one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        signInAdapter = new SignInCalendarAdapter();
        recyclerView.setAdapter(signInAdapter);
        // Must follow the adapter assignment, since initSignInCalendar hands its placeholder list
        // to signInAdapter.
        initSignInCalendar();

        headerLayout = (LinearLayout) findViewById(R.id.ll_header_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    }

    // 初始化签到日历
    private void initSignInCalendar() {
        // Seven entries with a bean number of "0" fill the row until updateTaskStatus supplies a
        // non-empty status list.
        List<SigninBean.Signin> signinList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SigninBean.Signin signin = new SigninBean.Signin();
            signin.setBeanNum("0");
            signinList.add(signin);
        }
        signInAdapter.setNewData(signinList);
    }

    // 调整包豆余额
    private void layoutBalanceViews() {
        // Positions the three texts at fixed dp offsets converted by ScreenUtils.dp2px; the label
        // and the sign-in count share the 87 dp left offset, so they line up, with the count 26 dp
        // below the label.
        RelativeLayout.LayoutParams beansBalanceTextParams = (RelativeLayout.LayoutParams) beansBalanceText.getLayoutParams();
        beansBalanceTextParams.leftMargin = ScreenUtils.dp2px(this, 87);
        beansBalanceTextParams.topMargin = ScreenUtils.dp2px(this, 104);
        RelativeLayout.LayoutParams beansBalanceParams = (RelativeLayout.LayoutParams) beansBalance.getLayoutParams();
        beansBalanceParams.leftMargin = ScreenUtils.dp2px(this, 152);
        beansBalanceParams.topMargin = ScreenUtils.dp2px(this, 97);
        RelativeLayout.LayoutParams signInCountParams = (RelativeLayout.LayoutParams) signInCountView.getLayoutParams();
        signInCountParams.leftMargin = ScreenUtils.dp2px(this, 87);
        signInCountParams.topMargin = ScreenUtils.dp2px(this, 130);
    }

    // 初始化ViewPager
    private void initViewPager() {
        // Title order must match fragment order: index 0 is the obtain page and index 1 the
        // consume page.
        String[] title = new String[]{StringUtils.getString(R.string.how_obtain), StringUtils.getString(R.string.how_consume)};
        ObtainBeanFragment obtainBeanFragment = new ObtainBeanFragment();
        ConsumeBeanFragment consumeBeanFragment = new ConsumeBeanFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(obtainBeanFragment);
        fragments.add(consumeBeanFragment);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        viewPager.setOffscreenPageLimit(1);
        // The tab strip builds its tabs from the pager's adapter, so it must be bound after
        // setAdapter.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);
        TextView signInTitle = (TextView) findViewById(R.id.tv_sign_in_title);
        signInTitle.getPaint().setFakeBoldText(true);
        tabLayout.getTitleView(0).setPadding(ScreenUtils.dp2px(this, 15), 0, 0, 0);  // 设置Tab标题的paddingLeft
        // No page-change callback fires for the starting page, so the initial sizes are applied
        // here.
        updateTabTextSize(0);
    }

    // 初始化监听器
    private void initListeners() {
        ivBack.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        // Swipe-back is enabled only while page 0 is shown and is turned off on page 1.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabTextSize(position);
                setSwipeBackEnabled(position == 0 ? true : false);
            }
        });
        // A tap can trigger both this and onPageSelected; both call updateTaskStatus's sibling
        // updateTabTextSize with the same position, so the result is identical.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                updateTabTextSize(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is the uncollapsed share of the scroll range: with a range of 300 and an
                // offset of -150 the header is at 0.5, fully expanded gives 1, and fully collapsed
                // gives 0.
                float alpha = (float) (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
                headerLayout.setAlpha(alpha);
            }
        });
    }

    // 更新签到状态
    public void updateTaskStatus(TaskStatusBean taskStatusBeans) {
        // A null bean leaves every view unchanged.
        if (taskStatusBeans != null) {
            continueTime = taskStatusBeans.getContinueTime();
            signInCountView.setText(StringUtils.getFormattedString(R.string.continuous_sign_in_days, new Object[]{continueTime}));
            // The balance changes only when bean info is present; otherwise the previous beanCount
            // is kept.
            if (taskStatusBeans.getBeanInfo() != null) {
                beanCount = taskStatusBeans.getBeanInfo().getBeannum();
                beansBalance.setText(beanCount);
            }
            if (taskStatusBeans.isFirstCall()) {    // 首次调用TaskStatus接口，显示签到弹窗，
                DialogManager.showSigninSuccessDialog(this, taskStatusBeans.getTodaySigninNum());  // 显示签到弹窗
                // The TYPE_BEAN_NUM_CHANGE event lets EventBus subscribers elsewhere react to the
                // new balance.
                BaseEvent event = EventFactory.createEvent();      // 发送包豆发生变化通知
                event.type = "TYPE_BEAN_NUM_CHANGE";
                EventBusUtils.post(event);
            }
            // A null or empty status list keeps whatever the calendar already shows, which at
            // first is the seven placeholders.
            if (taskStatusBeans.getSignInStatus() != null && taskStatusBeans.getSignInStatus().size() > 0) {    // 更新签到状态
                signInAdapter.setNewData(taskStatusBeans.getSignInStatus());
            }
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record:
                // Before any updateTaskStatus call, this forwards the intent balance and a null
                // continueTime.
                PageJumpIn.jumpToBeanRecord(this, beanCount, continueTime);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beans_market);

        // Must run before initViews, which writes beanCount into the balance text.
        readIntentExtras();
        initViews();
        initViewPager();
        initListeners();
        // The margin tweaks run after initViews because they read the views it binds.
        adjustToolbarMargin();
        layoutBalanceViews();
        // Matches the pager starting on page 0, where swipe-back is meant to be on.
        setSwipeBackEnabled(true);
    }
}
