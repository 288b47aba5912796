/*
 * Shows topic search results as a paged list, driven by keywords that arrive as events and loaded
 * only while the fragment is visible to the user. onCreateView builds the list, creates the
 * presenter, which hands itself back through setPresenter, and then attaches the listeners.
 * Results come back through showTopics for page 0 and through showMoreTopics for later pages. The
 * page counter is shared between the load-more listener, which raises it, and showLoadMoreError,
 * which lowers it. Follow taps change the row's flag at once, and onCollectFailed puts the flag
 * back when the request fails.
 */
package com.elnevan.kupi.ui.search.all.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicSearchAdapter;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

public class TopicFragment extends BaseFragment implements TopicSearchContract.ISearchView {
    private RecyclerView recyclerView;
    private TopicSearchAdapter adapter;
    private TopicSearchContract.ITopicSearchPresenter presenter;
    private String keyword;
    /**
     * Keyword of the last fresh search that was started; an empty search clears it so the same
     * keyword can be searched again.
     */
    private String lastKeyword;
    /**
     * Zero-based index of the last requested page, sent as a string; "0" tells the presenter to
     * replace the list rather than append to it.
     */
    private int page;
    private View emptyView;
    /**
     * Mirrors setUserVisibleHint; a keyword that arrives while this is false is stored and only
     * loaded once the fragment becomes visible.
     */
    private boolean userVisible;

    void initPresenter() {
        // The constructor calls setPresenter(this), so the presenter field is filled even though
        // the new object is not kept here.
        new TopicSearchPresenter(this);
    }

    void initView(View view) {
        emptyView=LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view,null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new TopicSearchAdapter(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Touching the result list asks the search page to close the keyboard
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseEvent event1= EventFactory.createEvent();
                event1.type="TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(event1);
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }


    @Override
    public void showTopics(TopicBean topicBean) {
        if (topicBean != null) {
            adapter.setNewData(topicBean.getTopics());
            if (topicBean.getTopics()==null||topicBean.getTopics().size()==0) {
                UmEventUtils.onEvent(getActivity(), "search",
                        "show","empty");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                        "search",
                        "show", String.valueOf(System.currentTimeMillis()), "empty", "clk", "");
                adapter.setEmptyView(emptyView);
            }
        }
        // The keyword may have been cleared while the request was in flight; a late result is then
        // dropped and the empty view emptied, so an empty search box shows no results.
        if (TextUtils.isEmpty(keyword)){
            adapter.setNewData(null);
            if (adapter.getEmptyView()!=null){
                ((FrameLayout) adapter.getEmptyView()).removeAllViews();
            }
        }
    }

    @Override
    public void setPresenter(TopicSearchContract.ITopicSearchPresenter presenter) {
        this.presenter = presenter;
    }

    void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The parameter named adapter hides the field, so the field is reached through
                // TopicFragment.this.
                PageJumpIn.jumpToTopicDetail(getActivity(), TopicFragment.this.adapter.getData().get(position));
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Login and network are checked first. The collected flag is then flipped locally
                // and redrawn before the server answers, and flipped back if the request fails.
                if (view.getId() == R.id.tv_topic_follow_button) {
                    if (Preferences.getUserInfo()==null){
                        PageJumpIn.jumpToLogin(getContext());
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(getContext())){
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                    // Example: a followed row is shown as unfollowed and cancelCollection is sent
                    // with its id; if that fails, onCollectFailed(id, true) marks it followed
                    // again.
                    if (TopicFragment.this.adapter.getData().get(position).isCollected()) {
                        TopicFragment.this.adapter.getData().get(position).setCollected(false);
                        presenter.cancelCollection(TopicFragment.this.adapter.getData().get(position).getId());
                    } else {
                        TopicFragment.this.adapter.getData().get(position).setCollected(true);
                        presenter.collectTopic(TopicFragment.this.adapter.getData().get(position).getId());
                    }
                    TopicFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request; showLoadMoreError lowers it again. Example: after
                // page 0, load-more asks for "1"; if that fails, page returns to 0 and the retry
                // asks for "1" again.
                page++;
                presenter.loadTopics(keyword, page + "");
            }
        }, recyclerView);
    }

    @Override
    public void showMoreTopics(TopicBean topicInfoBeans) {
        if (topicInfoBeans != null && topicInfoBeans.getTopics() != null&&topicInfoBeans.getTopics().size()>0) {
            adapter.addData(topicInfoBeans.getTopics());
            adapter.loadMoreComplete();
        }else {
            // A null or empty page ends paging; loadMoreEnd(true) is given the true flag here.
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onCollectSuccess() {

    }

    @Override
    public void onCancelCollectSuccess() {

    }

    @Override
    public void onCollectFailed(String id, boolean collected) {
        // Rows are matched by id rather than by position, because the list may have changed since
        // the tap, and every row with that id is reset.
        for (TopicBean.TopicInfo info : adapter.getData()) {
            if (TextUtils.equals(info.getId(), id)) {
                info.setCollected(collected);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showLoadMoreError() {
        page--;
        adapter.loadMoreFail();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void handleEvent(BaseEvent obj) {
        super.handleEvent(obj);
        // A non-empty search only stores the keyword unless the fragment is visible. An empty
        // search clears both keywords and the list.
        if ((obj != null)&&(obj.type.equals("TYPE_SEARCH"))) {
            if (!TextUtils.isEmpty((String) obj.data)) {
                 keyword=(String) obj.data;

                 if (userVisible){
                      loadTopics();
                 }

            } else {
                keyword = null;
                lastKeyword=null;
                adapter.setNewData(null);
                if (adapter.getEmptyView()!=null){
                    ((FrameLayout) adapter.getEmptyView()).removeAllViews();
                }
            }
        } else if ((obj != null)&&("TYPE_LOGIN_SUCCESS".equals(obj.type)||"TYPE_TOPIC_DETAIL_FINISH".equals(obj.type))) {
            // Login and leaving a topic detail page reload page 0 of the current keyword directly,
            // bypassing both the lastKeyword check and the visibility check.
            adapter.setNewData(null);
            page=0;
            presenter.loadTopics(keyword, page + "");
        }
    }

    // Starts a fresh search unless the keyword was already searched
    void loadTopics() {
        // Example: "cat" followed by "cat" returns here; "cat" followed by "dog" starts page 0 of
        // "dog".
        if (!TextUtils.isEmpty(lastKeyword)&&lastKeyword.equals(keyword)){
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            lastKeyword=keyword;
            page = 0;
            presenter.loadTopics(keyword, page + "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // initListeners uses the adapter and recyclerView made in initView and the presenter set
        // by initPresenter, so it must run last.
        initView(view);
        initPresenter();
        initListeners();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding only records the state; becoming visible runs loadTopics so a keyword that
        // arrived while hidden is searched now.
        if (!isVisibleToUser){
          this.userVisible=false;
            return;
        }
        this.userVisible=true;
        loadTopics();
    }
}
