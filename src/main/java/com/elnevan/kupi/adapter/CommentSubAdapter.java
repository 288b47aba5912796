/*
 * Renders each sub-comment as one line: the author's name, replyStr, optionally the replied-to
 * name, a suffix marking attached media, then the content. Both names are coloured and tappable,
 * and a tap opens that user's personal center unless the user is anonymous. The spannable is built
 * on the first bind and stored in the CommentBean, so later binds of the same bean reuse it. The
 * click spans capture that comment's user ids, so cached text still opens the right users.
 */
package com.elnevan.kupi.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.utils.ToastUtils;

public class CommentSubAdapter extends BaseQuickAdapter {

    public CommentSubAdapter() {
        super(R.layout.item_sub_comment);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Object item) {
        final CommentBean comment = (CommentBean) item;

        bindComment(helper, comment);
    }

    protected void bindComment(BaseViewHolder holder, final CommentBean comment) {
        TextView textView = (TextView) holder.getView(R.id.tv_content);
        // Without LinkMovementMethod the TextView would not deliver taps to ClickableSpans. It is
        // set on every bind because holders are reused.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // the spannable text is built once and cached on the bean
        if (comment.spannableContent == null) {
            String name = comment.getUserNickname();
            final String userId = comment.getUserid();
            // A null reply nickname becomes empty so the concatenation below does not insert the
            // text null.
            String replyName = TextUtils.isEmpty(comment.getReplyUserNickname()) ? "" : comment.getReplyUserNickname();
            final String replyUserId = comment.getReplyUserId();

            String space = " ";
            String replyStr = "回复";
            String suffix;
            String content = comment.getContent();

            // Video takes precedence over images; each suffix begins with the same colon used when
            // there is no media.
            if (comment.getVideos() != null && !comment.getVideos().isEmpty()) {
                suffix = "：[视频] ";
            } else if (comment.getImages() != null && !comment.getImages().isEmpty()) {
                suffix = "：[图片] ";
            } else {
                suffix = "：";
            }

            SpannableString spannableString;
            // A direct reply leaves out the replied-to name. For name Ann, reply name Bo, content
            // hi and no media, the text is "Ann replyStr Bo：hi", or "Ann replyStr ：hi" when the
            // reply is direct.
            if (comment.isReplyDirectly()) {
                spannableString = new SpannableString(name + space + replyStr + space + suffix + content);
            } else {
                spannableString = new SpannableString(name + space + replyStr + space + replyName + suffix + content);
            }
            String link = "#4A93D3";
            int linkColor = Color.parseColor(link);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(linkColor);
            // Colour and click span cover exactly the author's name, from index 0 to its length.
            spannableString.setSpan(colorSpan, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan nameClick = new ClickableSpan() {
                // Built on the first tap and reused by later taps on the same span.
                UserInfo userInfo;

                @Override
                public void onClick(View widget) {
                    // Anonymous authors get a toast instead of navigation.
                    if (1 == comment.getIsAnonymous()) {
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                    } else {
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                            userInfo.setId(userId);
                        }
                        PageJumpIn.jumpToPersonalCenter(widget.getContext(), userInfo);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding without calling super also skips the default link colour, so the
                    // name keeps the colour from colorSpan and shows no underline.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(nameClick, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The reply name is linked only when it is shown and non-empty.
            if (!comment.isReplyDirectly() && !TextUtils.isEmpty(replyName)) {
                // The reply name starts after the author's name and the separator of space,
                // replyStr and space. replyStr has two characters, so for Ann the span runs from 3
                // + 4 = 7 to 7 + 2 = 9 for Bo.
                int start = name.length() + (space + replyStr + space).length();
                int end = start + replyName.length();
                colorSpan = new ForegroundColorSpan(linkColor);
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan replyNameClick = new ClickableSpan() {
                    UserInfo replyUserInfo;

                    @Override
                    public void onClick(View widget) {
                        // Anonymity here is checked on the replied-to user, not the author.
                        if (1 == comment.getReplyUserAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                        } else {
                            if (replyUserInfo == null) {
                                replyUserInfo = new UserInfo();
                                replyUserInfo.setId(replyUserId);
                            }
                            PageJumpIn.jumpToPersonalCenter(widget.getContext(), replyUserInfo);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(replyNameClick, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The cached text is what the check above tests, so later binds skip rebuilding.
            comment.spannableContent = spannableString;
        }
        textView.setText(comment.spannableContent);
    }
}
