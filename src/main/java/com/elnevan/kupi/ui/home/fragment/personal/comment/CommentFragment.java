/*
 * Shows a paged list of comments in a tab of the personal page and keeps the parent
 * RevisionPersonalFragment's tab count and interaction counts in step. onCreateView builds the
 * views and a CommentAdapter over the shared comments list. It then calls initData, which posts
 * cached comments to the handler from a background thread, creates the CommentPresenter (which
 * hands itself back through setPresenter) and requests page 0. Results come back in
 * onCommentsLoaded, which merges them into the list; the load-more listener advances page and a
 * null result steps it back. A TYPE_REFRESH_MY_PAGE event restarts from page 0, and the adapter
 * callbacks for like, unlike, delete and feed click log tracking events before calling the
 * presenter.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.PersonCacheBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.ui.home.fragment.personal.RevisionPersonalFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.refreshrv.OnRcvScrollListener;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements CommentCallBack, CommentContract.ICommentView {
    private CommentAdapter adapter;
    /**
     * The same list object is handed to CommentAdapter, so every add or clear here is followed by
     * a notify call on the adapter.
     */
    private List<CommentMsgBean.DataBean> comments = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Starts true and is set false by the refresh event; nothing sets it back, so after one
     * refresh no later load shows the loading layout.
     */
    private boolean showLoading = true;
    private View noDataView;
    /**
     * Set by the refresh event and consumed by the next onCommentsLoaded, which clears the list
     * only when that result is not null.
     */
    private boolean needRefresh = false;
    /**
     * Zero-based page index sent to the server as a string with a page size of 20; onLoadMore
     * raises it and a null result lowers it again.
     */
    int page = 0;
    /**
     * Server total taken from the cache or the last page; decreaseCommentCount lowers it by one
     * per delete, e.g. 12 becomes 11 on tab 1.
     */
    int totalCount;
    /**
     * The last feed opened from this list; its abtype tags the like tracking events and its
     * comment count is bumped by onDynamicEvent.
     */
    private FeedListBean feedBean;//动态
    /**
     * Looked up by the tag tag_personal in onCreateView; it may be null, and every use checks for
     * that.
     */
    private RevisionPersonalFragment personalFragment;
    private CommentContract.ICommentPresenter presenter;

    /**
     * Needs recyclerView and adapter to exist, so it runs at the end of onCreateView. The
     * presenter has to be built before loadComments, because its constructor is what fills the
     * presenter field through setPresenter.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                // Another user's profile gets null, which the handler ignores, so only the own
                // profile shows cached comments.
                PersonCacheBean cache = PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putSerializable("data", cache);
                msg.setData(data);
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }.start();
        new CommentPresenter(this);
        recyclerView.addOnScrollListener(scrollListener);
        presenter.loadComments(PersonCacheUtil.getTabsUserId(getActivity()), "" + 20, "" + page);
    }

    /**
     * Built without a Looper argument, so messages run on the thread that constructs the fragment.
     * Cached comments are shown only while the list is still empty.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PersonCacheBean headerBean = (PersonCacheBean) msg.getData().getSerializable("data");
            if (headerBean == null || headerBean.getCommentMsgBean() == null || headerBean.getCommentMsgBean().getData() == null)
                return;
            if (!comments.isEmpty()) return;
            comments.addAll(headerBean.getCommentMsgBean().getData());
            // Taking totalCount from the cache lets a delete lower the cached total before any
            // server page has arrived.
            totalCount = headerBean.getCommentMsgBean().getTotalCount();
            adapter.notifyDataSetChanged();
            if (personalFragment != null) {
                personalFragment.setTabCount(1, headerBean.getCommentMsgBean().getTotalCount());
                CommentMsgBean.OtherData ohterData = headerBean.getCommentMsgBean().getOhterData();
                if (ohterData != null) {
                    personalFragment.setInteractCounts(ohterData.getBeLikedCount()//获赞
                            , ohterData.getExcellentCommentCount()//优质评论
                            , ohterData.getFeedInteractCount()//被回复
                            , ohterData.getCommentInteractCount()//新回复
                    );
                }
            }
        }
    };

    /**
     * Runs before the delete request is sent, so the tab count and the row change at once; the tab
     * count is only touched when the parent fragment was found. removeSelected drops the row the
     * adapter itself has marked.
     */
    private void decreaseCommentCount() {
        if (personalFragment != null) {
            this.totalCount--;
            personalFragment.setTabCount(1, this.totalCount);
        }
        if (adapter != null) {
            adapter.removeSelected();
        }
    }


    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int dy, int newState) {
            // activity is set in onCreateView, so this skips load-more before the view exists.
            if (activity == null) return;
            // Offline, the page index is left unchanged and only a toast is shown.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                return;
            }
            // Example: page 2 becomes 3 and page 3 is requested with size 20; if onCommentsLoaded
            // then gets null it goes back to 2, so the next scroll asks for page 3 again.
            page++;
            presenter.loadComments(PersonCacheUtil.getTabsUserId(getActivity()), 20 + "", "" + page);
        }
    };

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onLikeSuccess() {

    }

    @Override
    public void onDeleteSuccess() {
    }

    @Override
    public void showLoading() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCancelLike(CommentMsgBean.DataBean dataBean) {
        // Logs the same digg_comment event as onLike; abtype is empty until a feed has been opened
        // from this list.
        if (dataBean != null) {
            UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "profile");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), dataBean.getId(),
                    "profile_my", "action", System.currentTimeMillis() + "", "set_up",
                    "clk", feedBean == null ? "" : feedBean.getAbtype());
            presenter.cancelLikeComment(dataBean.getObjid(), dataBean.getId());
        }
    }

    @Override
    public void onDeleteComment(String objId, String commentId) {
        // The count and row are removed only when online; offline nothing changes besides the
        // toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            decreaseCommentCount();
            presenter.deleteComment(objId, commentId);
        } else ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }


    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCommentsLoaded(CommentMsgBean feedBean) {
        // A page 0 result starts a fresh list: the listener is removed and re-added so it is
        // registered once, the cached comment data is overwritten with an empty bean, and the
        // list is emptied.
        if (page == 0 && feedBean != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            if (!PersonCacheUtil.isOtherUser(getActivity())) PersonCacheUtil.saveCommentMsg(new CommentMsgBean());//刷新页面时清除评论我的数据
            comments.clear();
            adapter.notifyDataSetChanged();
        }
        // Everything below needs an attached activity; the page-0 reset above happens before this
        // check.
        if (getActivity() == null) return;
        if (needRefresh) {
            if (feedBean != null && comments != null && comments.size() > 0) {
                comments.clear();
            }
            needRefresh = false;
        }
        // Null is the presenter's failure signal; stepping back keeps page on the last page that
        // loaded, e.g. a failed page 3 leaves page at 2. Page 0 is never lowered.
        if (feedBean == null) {
            if (page > 0) page--;
            return;
        }
        // The total is taken even when the page is empty, so the tab count follows the server.
        totalCount = feedBean.getTotalCount();
        // An empty or null data page leaves the list as it is, so reaching the end only stops
        // growth.
        if (feedBean.getData() != null && feedBean.getData().size() > 0) {
            if (page == 0) {
                if (comments != null && comments.size() > 0) {
                    comments.clear();
                }
            }
            comments.addAll(feedBean.getData());
            adapter.notifyDataSetChanged();
            // Only the first page of the own profile is cached, which is what the handler restores
            // on the next creation.
            if (page == 0 && !PersonCacheUtil.isOtherUser(getActivity())) {
                PersonCacheUtil.saveCommentMsg(feedBean);
            }
        }
        // The empty view follows the list itself, not the server total.
        if (comments != null && comments.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else noDataView.setVisibility(View.VISIBLE);

        if (personalFragment != null) {
            // The same tab index 1 is used by the handler and by decreaseCommentCount.
            personalFragment.setTabCount(1, feedBean.getTotalCount());
            CommentMsgBean.OtherData ohterData = feedBean.getOhterData();
            if (ohterData != null) {
                personalFragment.setInteractCounts(ohterData.getBeLikedCount()      //获赞
                        , ohterData.getExcellentCommentCount()      //优质评论
                        , ohterData.getFeedInteractCount()          //被回复
                        , ohterData.getCommentInteractCount()       //新回复
                );
            }
        }
    }

    @Override
    public void onFeedClick(FeedListBean dataBean) {
        if (dataBean != null) {
            UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "profile_comment");
            AppTrackUpload.uploadEvent(dataBean.getUuid(), Preferences.getUserId(), dataBean.getId(),
                    "detail_enter", "enter", System.currentTimeMillis() + "", "profile_comment",
                    "clk", dataBean.getAbtype());
            // The fullscreen flag is only set when the host is HomeNewActivity; any other host
            // just opens the detail page.
            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity) getActivity()).setFullscreenPending(true);
            }
            PageJumpIn.jumpToFeedDetail(getActivity(), dataBean, "TYPE_FEED_ITEM");
            // Kept after the jump so a later FeedCommentEvent for this feed can update its comment
            // count.
            feedBean = dataBean;
        }
    }

    @Override
    public void setPresenter(CommentContract.ICommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLike(CommentMsgBean.DataBean dataBean) {
        if (dataBean != null) {
            UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "profile");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), dataBean.getId(),
                    "profile_my", "action", System.currentTimeMillis() + "", "set_up",
                    "clk", feedBean == null ? "" : feedBean.getAbtype());
            presenter.likeComment(dataBean.getObjid(), dataBean.getId());
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // Re-adding the scroll listener keeps it attached once; needRefresh makes the reply
        // replace the list instead of appending, and showLoading false keeps the loading layout
        // hidden.
        if (event.type.equals("TYPE_REFRESH_MY_PAGE")) {
            showLoading = false;
            needRefresh = true;
            page = 0;
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            // The request is skipped when detached or before initData has created the presenter,
            // but page, the flags and the listener are reset anyway.
            if (getActivity() != null) {
                if (presenter != null) {
                    presenter.loadComments(PersonCacheUtil.getTabsUserId(getActivity()), "" + 20, "" + page);
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_comment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_comment);
        noDataView = view.findViewById(R.id.no_data);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tvEmptyNotice = (TextView) view.findViewById(R.id.tv_empty_notice);
        ivIcon.setImageResource(R.mipmap.no_content_icon);
        tvEmptyNotice.setText(StringUtils.getString(R.string.no_content));

        // findFragmentByTag returns null when no fragment carries tag_personal, which the null
        // checks on personalFragment cover.
        personalFragment = (RevisionPersonalFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag_personal");
        activity = getActivity();

        // The empty-state setup below only runs when there is no cached comment data; with cached
        // data the handler fills the list instead.
        PersonCacheBean cache = PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();
        if (cache == null || cache.getCommentMsgBean() == null || cache.getCommentMsgBean().getData() == null || cache.getCommentMsgBean().getData().size() == 0) {
            // Offline with no cache, the empty view switches to the no-network icon and text;
            // online without stored user info it shows the no-content icon set above.
            if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                //无网时
                noDataView.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(R.mipmap.no_network_icon);
                tvEmptyNotice.setText(StringUtils.getString(R.string.no_network));
            } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (Preferences.getUserInfo() == null) {
                    //有网时，但未登录
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, progressBar);

        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // The 200 ms remove animation applies to rows the adapter removes, such as the one dropped
        // by removeSelected.
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);
        adapter = new CommentAdapter(getActivity(), comments, PersonCacheUtil.getTabsUser(getActivity()), false);
        recyclerView.setAdapter(adapter);
        adapter.setCallBack(this);

        //评论我回复列表埋点统计
        new FeedCommentBurialPointUtils(getContext(), recyclerView, adapter);

        // Last step, because initData uses adapter and recyclerView, both set above.
        initData();
        return view;
    }

    /**
     * Only the feed last opened via onFeedClick is matched. An empty comment count is left as is;
     * otherwise, e.g. "7" becomes "8" and the list redraws.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        if (event != null && feedBean != null
                && feedBean.getId().equals(event.getFeedId())) {
            if (StringUtils.isNotEmpty(feedBean.getCommentcount())) {
                int count = Integer.valueOf(feedBean.getCommentcount()) + 1;
                feedBean.setCommentcount(count + "");
                adapter.notifyDataSetChanged();
            }
        }
    }
}
