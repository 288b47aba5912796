/*
 * Lets a user enter an invite code or skip it. The user is then sent to the follow guide if their
 * stored user info says they have not been through it. The presenter is created last in onCreate
 * and registers itself via setPresenter. Submit results come back as showLoading, hideLoading,
 * showToast or onInviteSuccess, and an accepted code both opens the guide when needed and closes
 * this page.
 */
package com.elnevan.kupi.ui.login.invitecode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.SimpleTextWatcher;

public class InviteCodeActivity extends BaseCommonTitleActivity implements View.OnClickListener,
        InviteCodeContract.IInviteCodeView{
    private InviteCodeContract.IInviteCodePresenter presenter;
    private ImageView ivClose,ivDelete;
    private EditText etInviteCode;
    private TextView tvNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        initViews();
        bindListeners();
        new InviteCodePresenter(this);
    }

    private void initViews() {
        ivClose = findViewById(R.id.iv_close);
        etInviteCode = findViewById(R.id.et_invite_code);
        ivDelete = findViewById(R.id.iv_delete);
        tvNext = findViewById(R.id.tv_next);
    }

    private void bindListeners() {
        ivClose.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        etInviteCode.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The delete icon is shown only while the field holds text and is hidden again
                // once it is cleared.
                ivDelete.setVisibility(charSequence.length() > 0 ? View.VISIBLE :View.GONE);
            }
        });
    }
    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onInviteSuccess() {
        jumpIfNotFollowed();
        finishPage();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void setPresenter(InviteCodeContract.IInviteCodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // Clicks before setPresenter has run do nothing.
                if(presenter == null)
                    return;
                if(!TextUtils.isEmpty(etInviteCode.getText().toString().trim())){
                    // With a code entered, the page stays open until the presenter reports
                    // success; closing is left to onInviteSuccess.
                    presenter.submitInviteCode(etInviteCode.getText().toString().trim());
                    break;
                }else{
                    jumpIfNotFollowed();
                }
                // no code entered: falls through and closes the page
            case R.id.iv_close:
                 finishPage();
                 break;
            case R.id.iv_delete:
                // Clearing the text triggers the watcher, which hides this icon again.
                etInviteCode.setText("");
                break;
            default:
                break;
        }
    }

    private void jumpIfNotFollowed(){
        if(Preferences.getUserInfo() != null){
            // A haspushfollow value of 0 opens the follow guide; any other value, or no stored
            // user info, skips it.
            if(Preferences.getUserInfo().getHaspushfollow() == 0){
                PageJumpIn.jumpToGuideFollowUser(this);
            }
        }
    }
}
