/*
 * Lists users matching a search keyword, pages through them and lets the user follow or unfollow
 * each one. onCreateView builds the list, creates a UserSearchPresenter (which hands itself back
 * through setPresenter) and then attaches listeners, which need the adapter and RecyclerView made
 * in initViews. Keywords arrive as TYPE_SEARCH events, and a request runs only while the tab is
 * visible and the keyword differs from the last one searched. The presenter routes page "0" to
 * showUsers and later pages to appendUsers; a failed later page comes back through loadMoreFailed,
 * which rolls the page counter back.
 */
package com.elnevan.kupi.ui.search.all.user;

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
import com.elnevan.kupi.adapter.FollowUserAdpter;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.UserInfo;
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

public class UserFragment extends BaseFragment implements UserSearchContract.ISearchView
{
    private RecyclerView recyclerView;
    private FollowUserAdpter adapter;
    private View emptyView;
    private UserSearchContract.ISearchPresenter presenter;
    /**
     * Latest keyword from a TYPE_SEARCH event; it may be stored while the tab is hidden and
     * searched once the tab becomes visible.
     */
    private String keyword;
    /**
     * Keyword of the last request that was sent, compared against keyword so the same search is
     * not repeated each time the tab is shown.
     */
    private String lastKeyword;
    private boolean userVisible;
    /**
     * Zero-based page sent as a string; load-more increments it before requesting, and
     * loadMoreFailed undoes that.
     */
    private int page;
    /**
     * Row last opened in the personal center, kept so follow and unfollow events posted from there
     * can update that row.
     */
    UserInfo selectedUser;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(view);
        // The presenter's constructor calls setPresenter on this fragment, so nothing is assigned
        // here.
        initPresenter();
        setListeners();
        return view;
    }

    void initPresenter()
    {
        new UserSearchPresenter(this);
    }

    void initViews(View view)
    {
        // Inflated with no parent and attached to the adapter only when a first page comes back
        // empty.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new FollowUserAdpter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                BaseEvent eventEntity = EventFactory.createEvent();
                eventEntity.type = "TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(eventEntity);
                // Returning false lets the RecyclerView still scroll and deliver clicks after the
                // keyboard-close event is posted.
                return false;
            }
        });
    }

    @Override
    public boolean isRegisterEventBus()
    {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, only the flag is cleared, so later TYPE_SEARCH events store the keyword
        // without sending a request.
        if (!isVisibleToUser)
        {
            userVisible = false;
            return;
        }
        userVisible = true;
        searchIfChanged();
    }

    void searchIfChanged()
    {
        // Example: lastKeyword "cat" and keyword "cat" returns at once; keyword "dog" sends page 0
        // and lastKeyword becomes "dog". An empty lastKeyword means nothing has been searched yet.
        if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword))
        {
            return;
        }
        if (!TextUtils.isEmpty(keyword))
        {
            lastKeyword = keyword;
            // Resetting to 0 makes the presenter send the result to showUsers, which replaces the
            // list instead of appending.
            page = 0;
            presenter.search(keyword, page + "");
        }
    }

    @Override
    public void showUsers(FollowUserList users)
    {
        // A null result leaves the list as it was; an empty list is logged to both analytics
        // services and shows the empty view.
        if (users != null)
        {
            this.adapter.setNewData(users.getList());
            if (users.getList() == null || users.getList().size() == 0)
            {
                UmEventUtils.onEvent(getActivity(), "search", "show", "empty");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show", String.valueOf(System.currentTimeMillis()),
                        "empty", "clk", "");

                this.adapter.setEmptyView(emptyView);
            }
        }
        // If the keyword was cleared while the request was in flight, the result is thrown away
        // and the empty view's children are removed.
        if (TextUtils.isEmpty(keyword))
        {
            this.adapter.setNewData(null);
            if (this.adapter.getEmptyView() != null)
            {
                ((FrameLayout) this.adapter.getEmptyView()).removeAllViews();
            }
        }
    }

    @Override
    public void setPresenter(UserSearchContract.ISearchPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void hideLoading()
    {

    }

    @Override
    public void showNetworkError()
    {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    void setListeners()
    {
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Remembered so a TYPE_ATTENTION_SUCCESS or TYPE_CANCEL_ATTENTION_SUCCESS event
                // for this user id can update the row.
                selectedUser = (UserInfo) UserFragment.this.adapter.getData().get(position);
                PageJumpIn.jumpToPersonalCenter(UserFragment.this.getActivity(), (UserInfo) UserFragment.this.adapter.getData().get(position));
            }
        });
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                // The follow button needs a logged-in user and a network. It then flips the row's
                // follow flag between 1 and 0 before the request is sent and redraws. The
                // presenter reports no result, so the flag stays as flipped.
                if (view.getId() == R.id.tvFollow)
                {
                    if (Preferences.getUserInfo() == null)
                    {
                        PageJumpIn.jumpToLogin(UserFragment.this.getActivity());
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(UserFragment.this.getActivity()))
                    {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                    if (((UserInfo) UserFragment.this.adapter.getData().get(position)).getCurrentFollowTarget() == 1)
                    {
                        ((UserInfo) UserFragment.this.adapter.getData().get(position)).setCurrentFollowTarget(0);
                        presenter.cancelAttention(((UserInfo) UserFragment.this.adapter.getData().get(position)).getId());
                    }
                    else
                    {
                        ((UserInfo) UserFragment.this.adapter.getData().get(position)).setCurrentFollowTarget(1);
                        presenter.attention(((UserInfo) UserFragment.this.adapter.getData().get(position)).getId());
                    }
                    UserFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                // Example: page 1 loaded, the scroll asks for page 2; if that fails,
                // loadMoreFailed sets page back to 1, so the retry asks for 2 again.
                page++;
                presenter.search(keyword, page + "");
            }
        }, recyclerView);
    }

    @Override
    public void appendUsers(FollowUserList users)
    {
        // A null or empty page ends paging through loadMoreEnd; any rows make the adapter ready to
        // request the next page.
        if (users != null && users.getList() != null
                && users.getList().size() > 0)
        {
            this.adapter.addData(users.getList());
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
        if (page > 0) page--;
        this.adapter.loadMoreFail();
    }

    @Override
    public void handleEvent(BaseEvent event)
    {
        super.handleEvent(event);
        // A non-empty keyword is stored and searched at once only if the tab is visible. An empty
        // keyword clears both keywords, so typing the same word again searches anew, and empties
        // the list.
        if (event != null && event.type.equals("TYPE_SEARCH"))
        {
            if (!TextUtils.isEmpty((String) event.data))
            {
                keyword = (String) event.data;
                if (userVisible)
                {
                    searchIfChanged();
                }
            }
            else
            {
                keyword = null;
                lastKeyword = null;
                this.adapter.setNewData(null);
                if (this.adapter.getEmptyView() != null)
                {
                    ((FrameLayout) this.adapter.getEmptyView()).removeAllViews();
                }
            }
        }
        else
        {
            if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type))
            {
                // Login success reloads page 0 with the current keyword whether or not the tab is
                // visible.
                this.adapter.setNewData(null);
                page = 0;
                presenter.search(keyword, page + "");
                return;
            }
            else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type))
            {
                // Follow results are matched by id against selectedUser only. Any mismatch, or any
                // other event type, returns before the redraw at the end.
                if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data))
                {
                    selectedUser.setCurrentFollowTarget(1);
                }
                else
                {
                    return;
                }
            }
            else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(event.type))
            {
                if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data))
                {
                    selectedUser.setCurrentFollowTarget(0);
                }
                else
                {
                    return;
                }
            }
            else
            {
                return;
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
