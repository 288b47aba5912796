/*
 * Screen for picking a topic: it shows the full topic list, filters it by the typed text and loads
 * more pages as the list scrolls. Tapping a row posts TYPE_SELECT_TOPIC with that row's item and
 * closes the screen. The presenter must exist before initViews, which ends by requesting the first
 * page. The page field is shared by the editor listeners and load-more, and the current text
 * decides whether searchTopics or loadTopics is called.
 */
package com.elnevan.kupi.ui.search.topic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.SearchTopicAdapter;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.SimpleTextWatcher;

public class TopicSearchActivity extends BaseTitleFullScreenActivity implements TopicSearchContract.ISearchView
{
    private EditText searchEdit;
    private TextView cancelView;
    private RecyclerView recyclerView;
    private SearchTopicAdapter adapter;
    private TopicSearchContract.ITopicSearchPresenter presenter;
    private View statusBarView;
    private View emptyView;
    private TextView emptyNoticeView;
    /**
     * Zero-based page for whichever source, search or full list, the current text selects;
     * loadMoreFailed rolls it back after a failed page.
     */
    int page;

    private View loadingLayout;
    private ProgressBar loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        ButterKnife.bind(this);
        // initViews ends with presenter.loadTopics, so the presenter field has to be set through
        // setPresenter before it runs.
        new TopicSearchPresenter(this);
        initViews();
        setListeners();
        // Runs after initViews because statusBarView is looked up there.
        adjustStatusBarHeight();
    }

    @OnClick(R.id.tvCancel)
    void tvCancel()
    {
        finishPage();
    }

    @OnClick(R.id.iv_back)
    void ivBack()
    {
        finishPage();
    }

    void initViews()
    {
        // Inflated with no parent and attached only when a first page has no topics, with the
        // no-data notice set once here.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = (TextView) emptyView.findViewById(R.id.tv_empty_notice);
        emptyNoticeView.setText(getString(R.string.search_no_data));
        this.cancelView = (TextView) findViewById(R.id.tvCancel);
        this.statusBarView = findViewById(R.id.status_bar);
        loadingProgress = (ProgressBar) findViewById(R.id.id_loading);
        loadingLayout = findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(this, R.color.color_FFDD00, loadingProgress);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.setHint("搜索话题名称");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // An empty query consumes the action with a toast. Otherwise page 0 of the query
                // is requested and the keyboard hidden, and false is returned so default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (TextUtils.isEmpty(searchEdit.getText().toString()))
                    {
                        ToastUtils.showToast("请输入搜索话题名称");
                        return true;
                    }
                    else
                    {
                        page = 0;
                        presenter.searchTopics(searchEdit.getText().toString(), page + "");
                        KeybordUtils.hideKeyboard(searchEdit, TopicSearchActivity.this);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Each edit sends a request: non-empty text searches from page 0, and clearing the
                // text goes back to page 0 of the full list. Typing "ab" sends a search for "a"
                // and then for "ab".
                if (!TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    page = 0;
                    presenter.searchTopics(searchEdit.getText().toString(), page + "");
                }
                else
                {
                    page = 0;
                    presenter.loadTopics(page + "");
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new SearchTopicAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                KeybordUtils.hideKeyboard(searchEdit, TopicSearchActivity.this);
                return false;
            }
        });

        page = 0;
        // The loading layout is shown only for this first load; showLoading is not called from
        // anywhere else in this class.
        showLoading();
        presenter.loadTopics(page + "");
    }

    void adjustStatusBarHeight()
    {
        // From API 21 the placeholder view takes the status bar's height; on older versions it
        // keeps the layout's own height.
        if (Build.VERSION.SDK_INT >= 21)
        {
            statusBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    void setListeners()
    {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                BaseEvent event =   EventFactory.createEvent();
                event.type = "TYPE_SELECT_TOPIC";
                // The tapped adapter item is sent as the event data, and the screen closes right
                // after posting.
                event.data = TopicSearchActivity.this.adapter.getData().get(position);
                EventBusUtils.post(event);
                finishPage();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                page++;
                // The source is chosen by the text at the moment of scrolling, so later pages come
                // from the same source as page 0.
                if (!TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    presenter.searchTopics(searchEdit.getText().toString(), page + "");
                }
                else
                {
                    presenter.loadTopics(page + "");
                }
            }
        }, recyclerView);
    }

    @Override
    public void onSearchStart()
    {

    }

    @Override
    public void showTopics(TopicBean topics)
    {
        // A null result leaves the list unchanged; an empty topic list shows the no-data empty
        // view.
        if (topics != null)
        {
            this.adapter.setNewData(topics.getTopics());
            if (topics.getTopics() == null || topics.getTopics().size() == 0)
            {
                this.adapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void appendTopics(TopicBean topics)
    {
        // A null or empty page ends paging; otherwise the adapter accepts further load-more
        // requests.
        if (topics != null && topics.getTopics() != null
                && topics.getTopics().size() > 0)
        {
            this.adapter.addData(topics.getTopics());
            this.adapter.loadMoreComplete();
        }
        else
        {
            this.adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void loadMoreFailed()
    {
        // Example: page 3 fails, so page goes back to 2 and the next scroll requests 3 again. The
        // guard keeps page from going below 0.
        if (page > 0) page--;
        this.adapter.loadMoreFail();
    }

    @Override
    public void setPresenter(TopicSearchContract.ITopicSearchPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError()
    {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onLoadFinished()
    {

    }
}
