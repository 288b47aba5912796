/*
 * Builds the news tab from a single messageList request that sends the five lastRead timestamps
 * from Preferences. The tab reloads on its first lazy load, when it is shown again and after a
 * login, and it also takes a ready PersonalMessageList from an event. showMessages writes the five
 * counts and the two previews and keeps the full message list. showSelectedType then filters that
 * list by selectedType into the adapter, so switching kinds needs no new request. The count
 * TextViews also hold state: markRead reads the number back from them to know how much to subtract
 * from the badge.
 */
package com.elnevan.kupi.ui.home.fragment.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PersonalMessage;
import com.elnevan.kupi.bean.PersonalMessageList;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.ui.news.announcement.AnnouncementActivity;
import com.elnevan.kupi.ui.news.userlist.UserlistActivity;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The news tab of the home screen: announcements and assistant messages (the latest of each),
 * the comments, likes and follows the user received, each with its unread count from
 * messageList. Opening an entry reads it: its lastRead…Datetime is stored (the announcement list
 * stores its own), its count is cleared and the home badge is lowered by it
 * ("TYPE_REDUCE_RED_DOT"). The received messages of the chosen kind are listed below; a row opens
 * who did it (UserlistActivity), its post part opens the post.
 */
public class NewsFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * These are the type values of PersonalMessage; the same values choose the row text in
     * MessageAdapter.
     */
    private static final String TYPE_COMMENT = "1";
    private static final String TYPE_LIKE = "2";
    private static final String TYPE_FOLLOW = "3";

    private TextView announcementNum, helperNum, commentNum, likeNum, followNum;
    private TextView announcementContent, helperContent;
    private MessageAdapter adapter;
    /**
     * Holds every received message of all kinds from the last answer; the adapter only ever shows
     * a filtered copy.
     */
    private List<PersonalMessage> messages = new ArrayList<>();
    /**
     * Comments are listed until another entry is opened.
     */
    private String selectedType = TYPE_COMMENT;

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        announcementNum = view.findViewById(R.id.tv_announcement_num);
        helperNum = view.findViewById(R.id.tv_helper_num);
        commentNum = view.findViewById(R.id.tv_comment_msg_num);
        likeNum = view.findViewById(R.id.tv_like_msg_num);
        followNum = view.findViewById(R.id.tv_follow_msg_num);
        announcementContent = view.findViewById(R.id.tv_announcement_content);
        helperContent = view.findViewById(R.id.tv_helper_content);
        view.findViewById(R.id.rl_announcement).setOnClickListener(this);
        view.findViewById(R.id.rl_helper).setOnClickListener(this);
        view.findViewById(R.id.rl_comment_msg).setOnClickListener(this);
        view.findViewById(R.id.rl_like_msg).setOnClickListener(this);
        view.findViewById(R.id.rl_follow_msg).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageAdapter();
        // The adapter shows this while its data is empty, for example when no message matches the
        // selected kind.
        adapter.setEmptyView(inflater.inflate(R.layout.layout_empty_view, null));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View v, int position) {
                Intent intent = new Intent(getActivity(), UserlistActivity.class);
                // position indexes adapter.getData(), the filtered list rather than messages, so
                // the id belongs to the row that was tapped.
                intent.putExtra("MESSAGE_ID", adapter.getData().get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View v, int position) {
                // Only tv_feed registers child clicks (see convert). Rows without a post hide it,
                // and the empty check guards as well.
                String feedId = adapter.getData().get(position).getFeedId();
                if (!TextUtils.isEmpty(feedId)) {
                    PageJumpIn.jumpToFeedDetail(getActivity(), feedId);
                }
            }
        });
        return view;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadMessages();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // adapter is created in onCreateView, so a non-null adapter means the views exist. A show
        // before that point is ignored, and onLazyLoad does the first load.
        if (!hidden && adapter != null) {
            loadMessages();
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // The event carries a list fetched elsewhere, which is shown without a new request. The
        // instanceof check skips events of this type that carry other data.
        if ("TYPE_NOTIFY_REFRESH_NEWS_LIST".equals(event.type) && event.data instanceof PersonalMessageList) {
            showMessages((PersonalMessageList) event.data);
        } else if ("TYPE_LOGIN_SUCCESS".equals(event.type)) {
            // After a login the user id is different, so the counts and messages are fetched again
            // for the new user.
            loadMessages();
        }
    }

    /** The counts of what is newer than each stored lastRead…Datetime, and the messages. */
    private void loadMessages() {
        // A kind that has never been opened sends "0" as its time. The user id and the device id
        // are sent together.
        ServiceGenerator.getApiService().messageList(Preferences.getUserId(),
                Preferences.getString("lastReadAnnounceDatetime", "0"),
                Preferences.getString("lastReadAssistantMsgDatetime", "0"),
                Preferences.getString("lastReadCommentMsgDatetime", "0"),
                Preferences.getString("lastReadLikeMsgDatetime", "0"),
                Preferences.getString("lastReadFollowMsgDatetime", "0"),
                GlobalParams.deviceId).enqueue(new Callback<Bean<PersonalMessageList>>() {
            @Override
            public void onResponse(Call<Bean<PersonalMessageList>> call, Response<Bean<PersonalMessageList>> response) {
                // isAdded drops an answer that arrives after the fragment is detached. A code
                // other than 1 and a transport failure both leave the screen as it was.
                if (isAdded() && response.body() != null && response.body().getCode() == 1
                        && response.body().getData() != null) {
                    showMessages(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<Bean<PersonalMessageList>> call, Throwable t) {
            }
        });
    }

    private void showMessages(PersonalMessageList messageList) {
        // An event can arrive before onCreateView, while the TextViews are still null.
        if (adapter == null) {
            return;
        }
        setCount(announcementNum, messageList.getHasAnnounceNum());
        setCount(helperNum, messageList.getHasAssistantMsgNum());
        setCount(commentNum, messageList.getHasReadCommentMsgNum());
        setCount(likeNum, messageList.getHasReadLikeMsgNum());
        setCount(followNum, messageList.getHasReadFollowMsgNum());
        announcementContent.setText(messageList.getAnnounceContent());
        helperContent.setText(messageList.getAssistantMsgContent());
        // A missing list becomes an empty one, so the loop in showSelectedType never sees null.
        messages = messageList.getList() == null ? new ArrayList<PersonalMessage>() : messageList.getList();
        showSelectedType();
    }

    private void showSelectedType() {
        // A new list is built on every call, so messages itself is never handed to the adapter.
        List<PersonalMessage> shown = new ArrayList<>();
        for (PersonalMessage message : messages) {
            if (selectedType.equals(message.getType())) {
                shown.add(message);
            }
        }
        adapter.setNewData(shown);
    }

    private static void setCount(TextView view, String count) {
        // An empty count counts as 0. For example, "5" shows "5", while "0" or "" hide the view
        // and leave its text empty, which markRead relies on.
        int num = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
        view.setText(num > 0 ? String.valueOf(num) : "");
        view.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /** Clears the entry's count and lowers the home badge by it. */
    private void markRead(TextView countView) {
        // The text is the only record of the unread count here, so it is read before setCount
        // clears it. Text "4", for example, posts a reduction of 4, and the text then becomes "".
        String count = countView.getText().toString();
        setCount(countView, "0");
        // A count that is already cleared has empty text, so opening an entry twice lowers the
        // badge only once.
        if (!TextUtils.isEmpty(count)) {
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_REDUCE_RED_DOT";
            event.data = Integer.parseInt(count);
            EventBusUtils.post(event);
        }
    }

    private void openMessages(String type, String lastReadKey, TextView countView) {
        // Storing the current time in milliseconds means the next loadMessages counts only newer
        // messages; the list on screen is not fetched again now.
        Preferences.putString(lastReadKey, String.valueOf(System.currentTimeMillis()));
        markRead(countView);
        // selectedType changes before filtering, so the list switches to the opened kind at once,
        // using the messages already held.
        selectedType = type;
        showSelectedType();
    }

    /**
     * pageType tells AnnouncementActivity which of the two lists to show, and the count is cleared
     * before the screen opens.
     */
    private void openAnnouncements(String pageType, TextView countView) {
        markRead(countView);
        Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
        intent.putExtra("TYPE_NEW_PAGE", pageType);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_announcement:
                openAnnouncements("announcement", announcementNum);
                break;
            case R.id.rl_helper:
                openAnnouncements("helper", helperNum);
                break;
            case R.id.rl_comment_msg:
                openMessages(TYPE_COMMENT, "lastReadCommentMsgDatetime", commentNum);
                break;
            case R.id.rl_like_msg:
                openMessages(TYPE_LIKE, "lastReadLikeMsgDatetime", likeNum);
                break;
            case R.id.rl_follow_msg:
                openMessages(TYPE_FOLLOW, "lastReadFollowMsgDatetime", followNum);
                break;
        }
    }

    /** Rows of received messages: who, what they did, when, and the post it was about. */
    private static class MessageAdapter extends BaseQuickAdapter<PersonalMessage, BaseViewHolder> {

        MessageAdapter() {
            super(R.layout.item_news_message);
        }

        @Override
        protected void convert(BaseViewHolder helper, PersonalMessage item) {
            // The circle crop and the default head icon, used while loading and on error, are set
            // as default options on the request manager for this load.
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions().circleCrop()
                            .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(item.getAvatar())
                    .into((ImageView) helper.getView(R.id.iv_avatar));
            helper.setText(R.id.tv_name, item.getUsername());
            String content;
            // Any type other than comment or like, including an unknown one, is shown as a follow.
            if (TYPE_COMMENT.equals(item.getType())) {
                content = StringUtils.getFormattedString(R.string.news_commented, item.getCommentContent());
            } else if (TYPE_LIKE.equals(item.getType())) {
                content = StringUtils.getFormattedString(R.string.news_liked, item.getNum());
            } else {
                content = StringUtils.getFormattedString(R.string.news_followed, item.getNum());
            }
            helper.setText(R.id.tv_content, content);
            // An empty updatetime shows no time; any other value is parsed as a long for
            // TimeUtils.
            helper.setText(R.id.tv_time, TextUtils.isEmpty(item.getUpdatetime()) ? ""
                    : TimeUtils.formatPublishTime(Long.parseLong(item.getUpdatetime())));
            helper.setText(R.id.tv_feed, item.getFeedContent());
            // The post line is hidden when the message has no feed id, so it cannot be tapped.
            helper.getView(R.id.tv_feed).setVisibility(TextUtils.isEmpty(item.getFeedId()) ? View.GONE : View.VISIBLE);
            // Registering tv_feed sends its taps to the fragment's OnItemChildClickListener rather
            // than to the row's item click.
            helper.addOnClickListener(R.id.tv_feed);
        }
    }
}
