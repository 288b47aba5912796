/*
 * Screen for writing a new chain with a title and a content field. TextWatchers cap each field's
 * length, limit its line breaks and keep a character counter current. Every edit restyles the
 * publish button according to whether both fields have text. A tap on publish sends the user to
 * login when no user info is stored. Otherwise it runs network and empty-field checks and hands
 * the text to the presenter, which drives the loading dialog and the result callbacks. On success
 * the screen posts a refresh event and closes.
 */
package com.elnevan.kupi.ui.chains.publish;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.SimpleTextWatcher;

public class PublishChainsActivity extends BaseCommonTitleActivity implements View.OnClickListener,
        PublishChainsContract.IPublishView {

    private TextView publishButton;
    private EditText contentEdit;
    private TextView contentCountView;
    private EditText titleEdit;
    private TextView titleCountView;
    /**
     * Assigned by PublishChainsPresenter's constructor through setPresenter at the end of
     * onCreate, so it is null before then.
     */
    private PublishChainsContract.IPublishPresenter presenter;

    /**
     * 根据EditText文本的输入更新发布按钮的状态
     */
    private void updatePublishState() {
        boolean hasContent = !TextUtils.isEmpty(contentEdit.getText().toString());
        boolean hasTitle = !TextUtils.isEmpty(titleEdit.getText().toString());
        setPublishEnabled(hasContent && hasTitle);
    }

    /**
     * 设置发布按钮的状态
     */
    private void setPublishEnabled(boolean able) {
        // Only the text colour and background change; the button stays clickable, which is why
        // submitPublish repeats the empty-field checks.
        if (able) {
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg);
        } else {
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg_no_selected);
        }
    }

    /**
     * 监听输入框的文本改变
     */
    private void addTextWatchers() {
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {

            // These fields are written in each afterTextChanged and read only within that same
            // pass.
            private int selectionStart;
            private int selectionEnd;
            private CharSequence preText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Past 80 characters, the characters over 80 before the cursor are removed, then
                // any still past 80 at the end. For example, typing the 81st character removes it
                // again.
                if (preText.length() > 80) {
                    // This cuts the overflow back from the cursor so the most recent input is what
                    // goes. For example, pasting 5 characters at position 10 into 78 characters
                    // gives 83 with the cursor at 15, so delete(12, 15) drops the last 3 pasted
                    // characters and leaves 80.
                    s.delete(Math.max(0, selectionEnd - (s.length() - 80)), selectionEnd);
                    if (s.length() > 80) s.delete(80, s.length());
                    // setText runs this watcher again on the shortened text, so the counter and
                    // button are refreshed by that nested pass.
                    contentEdit.setText(s);
                    // 光标移到最后一个字符的后面
                    contentEdit.setSelection(s.length());
                    ToastUtils.showToast("只能输入80个字");
                } else if (selectionStart > 0 && (preText.toString().endsWith("\n\n") || StringUtils.countOccurrences(preText.toString(), "\n") > 9)) {
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                } else {
                    // The counter is only rewritten on this branch; the two trimming branches rely
                    // on the nested pass that setText triggers.
                    contentCountView.setText(preText.length() + "/80");
                }
                // Runs after every branch so the button reflects the text as it stands once
                // trimming is done.
                updatePublishState();
            }
        });
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {

            private int editStart;
            private int editEnd;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = titleEdit.getSelectionStart();
                editEnd = titleEdit.getSelectionEnd();
                // Same scheme as the content field, with a 20-character limit.
                if (temp.length() > 20) {
                    s.delete(Math.max(0, editEnd - (s.length() - 20)), editEnd);
                    if (s.length() > 20) s.delete(20, s.length());
                    titleEdit.setText(s);
                    // 光标移到最后一个字符的后面
                    titleEdit.setSelection(s.length());
                    ToastUtils.showToast("只能输入20个字");
                } else if (editStart > 0 && (temp.toString().endsWith("\n") || StringUtils.countOccurrences(temp.toString(), "\n") > 10)) {
                    s.delete(editStart - 1, editEnd);
                    titleEdit.setText(s);
                    titleEdit.setSelection(s.length());
                } else {
                    titleCountView.setText(temp.length() + "/20");
                }
                updatePublishState();
            }
        });
    }

    /**
     * 初始化View
     */
    void initViews() {
        publishButton = (TextView) findViewById(R.id.tv_publish);
        publishButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentCountView = (TextView) findViewById(R.id.tv_num);
        titleEdit = (EditText) findViewById(R.id.et_title);
        titleCountView = (TextView) findViewById(R.id.tv_title_num);
    }

    @Override
    public void setPresenter(PublishChainsContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    /**
     * 提交发布请求
     */
    void submitPublish() {
        // The checks run in this order and stop at the first failure, so only one toast is shown
        // per tap.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast("网络不可用，请检查网络");
           return;
        }

        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showToast("请填写标题");
            return;
        }

        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.showToast("请填写内容");
            return;
        }

        // Newlines are stripped from the title because the watcher only removes them at the end;
        // the type argument is the fixed string "4".
        presenter.publish(Preferences.getUserId(), contentEdit.getText().toString(), "4",
                titleEdit.getText().toString().replace("\n", ""));
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onPublishSuccess() {
        ToastUtils.showToast(getString(R.string.publish_success));
        // The event asks other screens to refresh before this one closes.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_REFRESH_MY_PAGE";
        EventBusUtils.post(event);
        finish();
    }

    @Override
    public void onPublishFailed() {
        ToastUtils.showToast(getString(R.string.publish_failed));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_back:
                finishPage();
                break;
            case R.id.tv_publish:
                // Stored user info is the only login test here; without it nothing is validated or
                // sent.
                if (Preferences.getUserInfo() != null) {
                    submitPublish();
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chains_publish);

        // Views must be bound before the watchers and button state use those fields, and the
        // presenter comes last because its constructor calls back into setPresenter.
        initViews();
        addTextWatchers();
        setPublishEnabled(false);

        // The instance is kept only through the setPresenter callback, not by this expression.
        new PublishChainsPresenter(this);
    }
}
