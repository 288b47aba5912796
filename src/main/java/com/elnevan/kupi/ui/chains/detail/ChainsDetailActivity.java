/*
 * Shows the chain of replies under one feed item. It has a paged list with pull-to-refresh and
 * load-more, a like toggle on each item, and a comment box that follows the soft keyboard. The
 * feed comes from the FEED_BEAN intent extra, and onCreate closes the screen when it is missing.
 * Otherwise onCreate creates the presenter, wires views and listeners, and requests page 0. The
 * presenter reports back through the IChainsDetailView callbacks. pageIndex is shared by refresh,
 * load-more and the load-more failure callback. isReplying decides whether a successful publish
 * also inserts the reply into the list locally.
 */
package com.elnevan.kupi.ui.chains.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ChainsAdpter;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.SoftKeyBoardListener;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.SimpleTextWatcher;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ChainsDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener,
        ChainsDetailContract.IChainsDetailView {

    /**
     * onCreate finishes the screen when this is null, before any listener that reads its id is
     * attached.
     */
    private FeedListBean feedBean;
    /**
     * Assigned only in setPresenter, which must have run before loadChains is first called in
     * onCreate.
     */
    ChainsDetailContract.IChainsDetailPresenter presenter;
    SmartRefreshLayout refreshLayout;

    private ChainsAdpter chainsAdapter;
    private RelativeLayout overburdenLayout;
    private LinearLayout commentLayout, bottomLayout;
    private EditText inputEditText;
    private TextView sendButton, titleView, bottomLeftView, bottomRightView;
    private RecyclerView recyclerView;
    private View statusBarView;
    /**
     * Set only when the reply row (rlLast) is tapped, and cleared when a publish succeeds or
     * fails.
     */
    private boolean isReplying;
    /**
     * Zero-based page number, sent to loadChains as a string.
     */
    private int pageIndex;
    /**
     * Set true on the first onResume and never cleared.
     */
    boolean isResumed;

    /**
     * Keeps the comment input to at most 80 characters and limits line breaks. It then colours the
     * send button by whether any text is left. The setText calls inside afterTextChanged run this
     * watcher again on the edited text.
     */
    TextWatcher commentTextWatcher = new SimpleTextWatcher() {

        /** 记录光标的位置 */
        private int selStart, selEnd;
        // The text as passed in just before each edit. afterTextChanged checks its length and its
        // line breaks.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = inputEditText.getSelectionStart();
            selEnd = inputEditText.getSelectionEnd();
            if (lastText.length() > 80) {
                // Removes the characters over 80 just before the cursor, then any still past 80 at
                // the end. For example,
                // typing an 81st character at the end gives selStart = selEnd = 81, and delete(80,
                // 81) leaves 80.
                s.delete(Math.max(0, selEnd - (s.length() - 80)), selEnd);
                if (s.length() > 80) s.delete(80, s.length());
                // Writing the edited text back puts the cursor at the end, even if the user was
                // typing in the middle.
                inputEditText.setText(s);
                inputEditText.setSelection(s.length());
                ToastUtils.showToast("\u53ea\u80fd\u8f93\u516580\u4e2a\u5b57");
            } else if (selStart > 0 && (lastText.toString().endsWith("\n\n") ||
                    StringUtils.countOccurrences(lastText.toString(), "\n") > 9)) {
                // The character before the cursor is removed, with no toast. A 10th line break, or
                // a second one in a row at the end, is dropped.
                s.delete(selStart - 1, selEnd);
                inputEditText.setText(s);
                inputEditText.setSelection(s.length());
            }
            // Reads the field's current text, after any trimming above.
            if (inputEditText.getText().toString().length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.color_333333));
                sendButton.setBackgroundResource(R.drawable.send_button_pressed_background);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.color_7D7D7D));
                sendButton.setBackgroundResource(R.drawable.send_button_normal_background);
            }
        }
    };

    @Override
    public void showContent() {
        dismissLoadingDialog();
    }

    @Override
    public void showNetworkError() {
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onLoadMoreFailed() {
        if (pageIndex > 0) pageIndex--;
        chainsAdapter.loadMoreFail();
    }

    @Override
    public void onPublishFailed() {
        isReplying = false;
        ToastUtils.showToast(getString(R.string.publish_failed));
    }

    @Override
    public void showPublishSuccess(ChainsBean.ChainsInfo info) {
        ToastUtils.showToast(getString(R.string.publish_success));
        if (isReplying && info != null) {
            info.setUserInfo(Preferences.getUserInfo());
            info.setId(info.getChainId());
            info.setCreatetime("" + System.currentTimeMillis());
            info.setContent(inputEditText.getText().toString());
            info.setIsLiked("0");
            // Inserts only when the list has at least two entries, just before the last one. With
            // 5 entries the reply goes to index 4.
            if (chainsAdapter.getData() != null && chainsAdapter.getData().size() > 1) {
                chainsAdapter.addData(chainsAdapter.getData().size() - 1, info);
                chainsAdapter.notifyDataSetChanged();
            }
        }
        inputEditText.setText("");

        //发送成功后通知刷新我的主页
        BaseEvent baseEvent = EventFactory.createEvent();
        // Tells listeners on the event bus to refresh the user's own page.
        baseEvent.type = "TYPE_REFRESH_MY_PAGE";
        EventBusUtils.post(baseEvent);

        isReplying = false;
    }

    @Override
    public void showChains(ChainsBean chains) {
        refreshLayout.finishRefresh();
        refreshLayout.setEnableOverScrollDrag(false);
        if (chains != null) {
            chainsAdapter.setNewData(chains.getList());
        }
    }

    @Override
    public void setPresenter(ChainsDetailContract.IChainsDetailPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 从intent里取出feed信息
     */
    void loadFeedFromIntent() {
        if (getIntent() != null) {
            // With no such extra, feedBean stays null and onCreate finishes the screen.
            feedBean = (FeedListBean) getIntent().getSerializableExtra("FEED_BEAN");
        }
    }

    /**
     * 初始化页面控件
     */
    void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (feedBean != null)
            titleView.setText(feedBean.getTitle());
        findViewById(R.id.iv_back).setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        chainsAdapter = new ChainsAdpter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(chainsAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always restarts at page 0 and passes false as the first-load flag,
                // unlike the initial load in onCreate.
                pageIndex = 0;
                presenter.loadChains(feedBean.getId(), "" + pageIndex, false);
            }
        });

        overburdenLayout = (RelativeLayout) findViewById(R.id.rl_overburden);
        // Touching the overlay hides the keyboard. Returning false lets the touch continue to
        // other handlers.
        overburdenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeybordUtils.hideKeyboard(inputEditText, ChainsDetailActivity.this);
                return false;
            }
        });
        commentLayout = (LinearLayout) findViewById(R.id.ly_comment);
        // Hidden until the keyboard opens; listenSoftKeyboard swaps it with the bottom bar.
        commentLayout.setVisibility(View.GONE);
        inputEditText = (EditText) findViewById(R.id.et_input);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(commentTextWatcher);
        bottomLayout = (LinearLayout) findViewById(R.id.lyBottom);
        bottomLeftView = (TextView) findViewById(R.id.tvBottomLeft);
        bottomRightView = (TextView) findViewById(R.id.tvBottomRight);
        bottomRightView.setOnClickListener(this);
        bottomLeftView.setOnClickListener(this);
    }

    @Override
    public void appendChains(ChainsBean chainsBean) {
        if (chainsBean != null && chainsBean.getList() != null && chainsBean.getList().size() > 0) {
            chainsAdapter.addData(chainsBean.getList());
            chainsAdapter.loadMoreComplete();
        } else {
            ChainsBean.ChainsInfo chainsInfo = new ChainsBean.ChainsInfo();
            chainsInfo.setType(1);
            chainsAdapter.addData(chainsInfo);
            chainsAdapter.notifyDataSetChanged();
            chainsAdapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
    }

    void adjustStatusBarHeight() {
        // On API 21 and later, the spacer is sized to the system status bar height; below that it
        // keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    void listenSoftKeyboard() {
        // While the keyboard is up, the comment bar and touch overlay replace the bottom bar. On
        // API 21 and later, the comment bar also gets a bottom margin equal to the keyboard
        // height. Hiding the keyboard reverses both.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                commentLayout.setVisibility(View.VISIBLE);
                overburdenLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, height);
                    commentLayout.requestLayout();
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                commentLayout.setVisibility(View.GONE);
                overburdenLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    commentLayout.requestLayout();
                }
            }
        });
    }

    void focusInput() {
        // Makes the input focusable and focused before asking for the keyboard. Once the keyboard
        // appears, the listener above shows the comment bar.
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        KeybordUtils.showKeyboard(inputEditText, ChainsDetailActivity.this);
    }

    /**
     * 设置item相关监听
     */
    void setupItemListeners() {
        // 顶、点击头像、发布评论
        chainsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.tv_name:
                    case R.id.img_head:
                        if (chainsAdapter.getData().get(position).getUserInfo() != null) {
                            PageJumpIn.jumpToPersonalCenter(ChainsDetailActivity.this,
                                    chainsAdapter.getData().get(position).getUserInfo());
                        }
                        break;
                    case R.id.ly_praise:
                        final BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                        final ChainsBean.ChainsInfo chainInfo = chainsAdapter.getData().get(position);
                        final String isLiked = chainInfo.getIsLiked();
                        // "0" means not liked. Liking switches the count colour and plays the
                        // frame animation in place of the icon for 800 ms, then shows the pressed
                        // icon again. Unliking restores the count colour and the normal icon
                        // without animation.
                        if ("0".equals(isLiked)) {
                            ((TextView) holder.getView(R.id.tv_num)).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.img_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.img_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            final ImageView animView = (ImageView) holder.getView(R.id.iv_b_praise_icon_anim);
                            animView.setImageResource(R.drawable.praise_animation_list);
                            ((AnimationDrawable) animView.getDrawable()).start();
                            animView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animView.setVisibility(View.INVISIBLE);
                                    holder.getView(R.id.img_praise).setVisibility(View.VISIBLE);
                                }
                            }, 800);
                        } else {
                            ((TextView) holder.getView(R.id.tv_num)).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView) holder.getView(R.id.img_praise)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        // isLiked was captured before the change, so both updates read the old
                        // state. Liking at 12 gives "1" and 13; unliking at 13 gives "0" and 12.
                        // Any value other than "0" counts as liked.
                        chainInfo.setIsLiked("0".equals(isLiked) ? "1" : "0");
                        chainInfo.setLikecount("0".equals(isLiked) ? chainInfo.getLikecount() + 1 : chainInfo.getLikecount() - 1);
                        ((TextView) holder.getView(R.id.tv_num)).setText(NumberUtils.formatCount("" + chainInfo.getLikecount()));
                        // The request follows the local update already shown on screen.
                        if ("0".equals(isLiked)) {
                            presenter.likeChain(chainInfo.getId());
                        } else {
                            presenter.unlikeChain(chainInfo.getId());
                        }
                        break;
                    case R.id.rlLast:
                        // Only this path sets isReplying, so only replies started from this row
                        // are added to the list on success.
                        isReplying = true;
                        focusInput();
                        break;
                    default:
                        break;
                }
            }
        });

        chainsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request; onLoadMoreFailed lowers it again.
                pageIndex++;
                presenter.loadChains(feedBean.getId(), pageIndex + "", false);
            }
        }, recyclerView);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishPage();
                break;
            case R.id.tvBottomLeft:
                PageJumpIn.jumpToDZJLPublish(this);
                break;
            case R.id.tvBottomRight:
                // Opens the input without setting isReplying, unlike the reply row.
                focusInput();
                break;
            case R.id.tv_send:
                // Empty text only gets a toast. Otherwise the keyboard is hidden and the comment
                // is published against this feed.
                if (TextUtils.isEmpty(inputEditText.getText().toString()))
                    ToastUtils.showToast("\u5185\u5bb9\u4e0d\u53ef\u4e3a\u7a7a");
                else {
                    KeybordUtils.hideKeyboard(inputEditText, ChainsDetailActivity.this);
                    presenter.publishComment(feedBean.getId(), inputEditText.getText().toString(), feedBean.getTitle());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout is set first so that finish on a missing feed happens before any view is
        // bound.
        setContentView(R.layout.activity_chains_list);
        loadFeedFromIntent();
        if (feedBean == null) {
            finish();
            return;
        }
        // The new presenter is not stored here; presenter is set only through setPresenter.
        new ChainsDetailPresenter(this);
        initViews();
        setupItemListeners();
        adjustStatusBarHeight();
        listenSoftKeyboard();
        pageIndex = 0;
        // Records the time this screen was opened under lastReadAnnounceDatetime in preferences.
        Preferences.putString("lastReadAnnounceDatetime", "" + System.currentTimeMillis());
        // The initial load passes true as the first-load flag.
        presenter.loadChains(feedBean.getId(), pageIndex + "", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmEventUtils.onEvent(this, "detail_show", "show", "show_floor");
        // The feed id falls back to an empty string, since onCreate may have finished early
        // without a feed.
        AppTrackUpload.upload(AppTrackUpload.buildParams("", Preferences.getUserId(), feedBean!=null?feedBean.getId():"",
                "detail_show","show",String.valueOf(System.currentTimeMillis()),"show_floor","exp",""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
        }
    }

}
