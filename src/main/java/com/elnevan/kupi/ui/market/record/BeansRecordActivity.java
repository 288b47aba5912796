/*
 * Hosts the bean history screen: a collapsing header with the bean balance and consecutive sign-in
 * days, and two tabs paging between BeansRecordFragment and BeansConsumeFragment. Initial header
 * values come from intent extras; BeansRecordFragment later overwrites the balance through
 * showBeanInfo, and both fragments call the loading-dialog methods this activity inherits.
 * onCreate must read the extras before binding views, and bind views before any tab, listener or
 * margin setup, because every later step uses the bound fields. Selecting a page enlarges its tab
 * title and enables swipe-back only on the first page.
 */
package com.elnevan.kupi.ui.market.record;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.BRecordBean;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BeansRecordActivity extends BaseTitleFullScreenActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView ruleText;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TextView beansBalanceTitle;
    private TextView beansBalanceText;
    private TextView signInCountText;

    /**
     * Intent values shown until the server supplies data; either may be null.
     */
    private String beanCount;
    private String signInDays;

    private RelativeLayout topLayout;
    private AppBarLayout appBar;

    /**
     * A missing extra leaves its field null, which bindViews tolerates.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            beanCount = getIntent().getStringExtra("BEAN_COUNT");
            signInDays = getIntent().getStringExtra("SIGN_IN_DAYS");
        }
    }

    /**
     * The selected tab title gets 15dp and every other title 13dp; selecting tab 1 of 2 sets the
     * sizes to 13 and 15.
     */
    private void updateTabTextSize(int position) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TextView textView = tabLayout.getTitleView(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == position ? 15f : 13f);
        }
    }

    private void adjustToolbarMargin() {
        // Only on API 21 and above is the top margin replaced with one derived from the status bar
        // height; earlier versions keep the layout's margin.
        if (Build.VERSION.SDK_INT >= 21) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = StatusBarUtil.getStatusBarHeight((Context) this) - 10;
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        ruleText = findViewById(R.id.tv_rule);
        tabLayout = findViewById(R.id.tl_tab_layout);
        viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        beansBalanceTitle = findViewById(R.id.tv_beans_balance_text);
        beansBalanceText = findViewById(R.id.tv_beans_balance);
        // A null beanCount leaves the balance blank until showBeanInfo runs.
        beansBalanceText.setText(beanCount);
        signInCountText = findViewById(R.id.tv_sign_in_count);
        // A missing or empty day count is shown as 0.
        signInCountText.setText(StringUtils.getFormattedString(R.string.continuous_sign_in_days, TextUtils.isEmpty(signInDays) ? "0" : signInDays));
        topLayout = findViewById(R.id.rl_top);
        appBar = findViewById(R.id.appbar);
    }

    /**
     * Places the balance label, balance value and sign-in text at fixed dp offsets, converted to
     * pixels for this screen's density.
     */
    private void setBalanceMargins() {
        RelativeLayout.LayoutParams beansBalanceTitleParams = (RelativeLayout.LayoutParams) beansBalanceTitle.getLayoutParams();
        beansBalanceTitleParams.leftMargin = ScreenUtils.dp2px(this, 87.0F);
        beansBalanceTitleParams.topMargin = ScreenUtils.dp2px(this, 104.0F);
        RelativeLayout.LayoutParams beansBalanceTextParams = (RelativeLayout.LayoutParams) beansBalanceText.getLayoutParams();
        beansBalanceTextParams.leftMargin = ScreenUtils.dp2px(this, 152.0F);
        beansBalanceTextParams.topMargin = ScreenUtils.dp2px(this, 97.0F);
        RelativeLayout.LayoutParams signInCountTextParams = (RelativeLayout.LayoutParams) signInCountText.getLayoutParams();
        signInCountTextParams.leftMargin = ScreenUtils.dp2px(this, 87.0F);
        signInCountTextParams.topMargin = ScreenUtils.dp2px(this, 130.0F);
    }

    private void setupViewPager() {
        String[] tabTitles = {StringUtils.getString(R.string.obtain_record), StringUtils.getString(R.string.consume_record)};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BeansRecordFragment());
        fragments.add(new BeansConsumeFragment());
        // With only two pages, a limit of 2 keeps both fragments alive once they are created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        // Bold text and left padding are applied to the first tab title only.
        tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);
        tabLayout.getTitleView(0).setPadding(ScreenUtils.dp2px(this, 15.0F), 0, 0, 0);
        // Sets the initial title sizes before any page-change event has fired.
        updateTabTextSize(0);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        // Only the page listener changes swipe-back, so it is enabled exactly while page 0 is
        // current.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabTextSize(position);
                setSwipeBackEnabled(position == 0);
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                updateTabTextSize(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Fade the top layout out as the app bar collapses
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is the fraction of the scroll range still showing: with a range of 300, an
                // offset of -150 gives 0.5, and a fully collapsed offset of -300 gives 0.
                float offsetAlpha = (float) (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset)) / (float) appBarLayout.getTotalScrollRange();
                topLayout.setAlpha(offsetAlpha);
            }
        });
    }

    /**
     * Called by BeansRecordFragment after its first page loads; a null bean keeps the current
     * balance.
     */
    public void showBeanInfo(BRecordBean.BeanInfoBean bean) {
        if (bean != null) {
            this.beansBalanceText.setText(bean.getBeannum());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_rule:
                PageJumpIn.jumpToWebView(BeansRecordActivity.this, StringUtils.getString(R.string.bean_rule_url), StringUtils.getString(R.string.beans_rule));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans_record);
        readIntentExtras();
        bindViews();
        setupViewPager();
        setListeners();
        adjustToolbarMargin();
        setBalanceMargins();
        // Matches page 0 being current at start; the page listener updates it afterwards.
        setSwipeBackEnabled(true);
    }
}
