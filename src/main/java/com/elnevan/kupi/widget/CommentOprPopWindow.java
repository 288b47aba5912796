/*
 * A popup of up to three actions for one comment. setCommentInfo stores the comment's id and text
 * and picks which actions show, so it must run before the popup is shown. A tap closes the popup
 * and passes the stored text (copy) or id (report, delete) to the callback.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnevan.kupi.R;

/**
 * 长按评论的操作菜单：复制 / 举报 / 删除
 * type：有文字内容时可复制（0、1、2）；自己的评论可删除（-1、2、4），别人的评论可举报（1、3）；
 * 0 为自己的根评论，只能复制
 */
public class CommentOprPopWindow extends PopupWindow implements View.OnClickListener {

    private final View copyView;
    private final View reportView;
    private final View deleteView;
    private OnCommentOprCallback callback;
    private String commentId;
    private String content;

    public CommentOprPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_comment_opr_pop, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // The transparent background lets setOutsideTouchable work, so a tap outside the popup
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        View layout = getContentView();
        copyView = layout.findViewById(R.id.tv_copy);
        reportView = layout.findViewById(R.id.tv_report);
        deleteView = layout.findViewById(R.id.tv_delete);
        copyView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public void setOnCommentOprCallback(OnCommentOprCallback callback) {
        this.callback = callback;
    }

    public void setCommentInfo(int type, String commentId, String content) {
        this.commentId = commentId;
        this.content = content;
        // For example type 1 shows copy and report, type 2 copy and delete, type 3 only report,
        // types -1 and 4 only delete; any other value hides all three actions.
        copyView.setVisibility(type == 0 || type == 1 || type == 2 ? View.VISIBLE : View.GONE);
        reportView.setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(type == -1 || type == 2 || type == 4 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The popup closes first, so a tap still dismisses it when no callback is set.
        dismiss();
        if (callback == null) {
            return;
        }
        if (v == copyView) {
            callback.onCopy(content);
        } else if (v == reportView) {
            callback.onReport(commentId);
        } else if (v == deleteView) {
            callback.onDelete(commentId);
        }
    }

    public interface OnCommentOprCallback {
        void onCopy(String content);

        void onReport(String commentId);

        void onDelete(String commentId);
    }
}
