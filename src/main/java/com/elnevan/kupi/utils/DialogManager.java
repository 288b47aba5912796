/*
 * Builds and shows the app's modal dialogs from inflated layouts. Each static method wraps one
 * layout in a DialogView that neither the back key nor a touch outside can cancel, so only the
 * buttons wired here, or the caller's own dismiss call, can close it. A dialog is shown only when
 * the activity is non-null and not finishing, but it is returned either way so the caller can
 * still dismiss it. Buttons dismiss internally, forward to a caller listener, or do both in that
 * order; where only a caller listener is attached, that listener must dismiss. The share dialog's
 * collection toggle changes the feed and icon before its network call and rolls back through
 * restoreCollection, and its report entry leads through showFeedReportDialog to sendReport.
 */
package com.elnevan.kupi.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.widget.DialogView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 该类是统一管理dialog类
 */

public class DialogManager {


    /**
     * 口令
     */

    public static DialogView showInvitationCodeDialog(Activity activity) {

        // Inflating with a null root means the inflater ignores the layout root's own layout
        // parameters; DialogView, or in the sign-in dialog the window attributes, decide the final
        // size.
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_invatation_code, null);

        // The dialog is built before the activity check, so the caller always gets a dialog object
        // back even when it was never shown. With cancelling disabled, the close icon below is the
        // only control that dismisses it.
        final DialogView dialog = new DialogView(activity, layout, 5, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        // This close icon is the only control wired in this dialog; it dismisses the same instance
        // that the method returns.
        View btn = layout.findViewById(R.id.iv_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        return dialog;

    }

    /**
     * 拍照选择图片的dialog
     */
    public static DialogView showTakePhotoDialog(Activity activity, View.OnClickListener l) {
        // Both photo options get the caller's listener, which must tell them apart by view id and
        // dismiss the dialog itself, because only the cancel text dismisses here.
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_take_photo, null);
        View takePhotoButton = layout.findViewById(R.id.take_phone_rb);
        View choosePhotoButton = layout.findViewById(R.id.choose_phone_rb);

        takePhotoButton.setOnClickListener(l);
        choosePhotoButton.setOnClickListener(l);

        final DialogView dialog = new DialogView(activity, layout, 3, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        View temp = layout.findViewById(R.id.take_phone_cancel_tv);
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 推荐给朋友的dialog;
     */
    public static DialogView showShareDialog(final Activity activity, final FeedListBean feed,
                                             final boolean isShowDownLoad, final boolean isShowReport, View.OnClickListener l) {
        // The friend-circle, download and four platform share entries all go to the caller's
        // listener l, which does not dismiss. Report and collection are handled inside this method
        // instead.
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_share, null);
        View btn = layout.findViewById(R.id.rl_share_friend_circle);
        RelativeLayout btn_report = (RelativeLayout) layout.findViewById(R.id.rl_report);
        RelativeLayout btn_download = (RelativeLayout) layout.findViewById(R.id.rl_download);
        LinearLayout ll_other = layout.findViewById(R.id.ll_other);
        View share_line = layout.findViewById(R.id.share_line);


        View btn_wx = layout.findViewById(R.id.rl_share_wechat);
        View btn_qq = layout.findViewById(R.id.rl_share_qq);
        View btn_sina = layout.findViewById(R.id.rl_share_sina);
        View btn_qzone = layout.findViewById(R.id.rl_share_qzone);

        btn.setOnClickListener(l);
        btn_download.setOnClickListener(l);
        btn_wx.setOnClickListener(l);
        btn_qq.setOnClickListener(l);
        btn_sina.setOnClickListener(l);
        btn_qzone.setOnClickListener(l);
        final ImageView iv_collection = layout.findViewById(R.id.iv_collection);
        // With a null feed the icon keeps the layout's default image. A feed with isCollected() ==
        // 1 shows the selected icon, and any other value shows the normal icon.
        if (feed != null) {
            iv_collection.setImageResource(feed.isCollected() == 1 ?
                    R.mipmap.collection_select_icon : R.mipmap.collection_normal_icon);
        }
        btn_download.setVisibility(isShowDownLoad ? View.VISIBLE : View.GONE);
        btn_report.setVisibility(isShowReport ? View.VISIBLE : View.GONE);
        // The divider and the ll_other row are shown if at least one of download and report is
        // enabled. For example, isShowDownLoad=false and isShowReport=true shows the row with only
        // the report entry in it.
        share_line.setVisibility(isShowDownLoad || isShowReport ? View.VISIBLE : View.GONE);
        ll_other.setVisibility(isShowDownLoad || isShowReport ? View.VISIBLE : View.GONE);

        final DialogView dialog = new DialogView(activity, layout, 7, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        View temp = layout.findViewById(R.id.tv_share_cancel_button);
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The share dialog is dismissed before any check, so a blocked report or a null feed still
        // closes it.
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (feed == null) {
                    return;
                }
                //如果是本人的帖子不能举报
                if (Preferences.getUserInfo() != null && feed != null && feed.getUserInfo() != null
                        && Preferences.getUserId().equals(feed.getUserInfo().getId())) {

                    ToastUtils.showToast("不可举报自己的发帖");
                    return;
                }
                // Reached only for a non-null feed when there is no stored user info, no author
                // info, or an author id that differs from the logged-in user's id. It opens a
                // second dialog that sends the report itself.
                showFeedReportDialog(activity, feed.getId());
            }
        });
        //收藏
        layout.findViewById(R.id.rl_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs only when activity is non-null. An offline tap shows a
                // toast and leaves the share dialog open with nothing changed.
                if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                // A logged-out user gets the share dialog closed and the login page opened; the
                // feed is not touched.
                if (!Preferences.isLogin()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    PageJumpIn.jumpToLogin(activity);
                    return;
                }
                // Only an already collected feed asks for confirmation. A null feed or any flag
                // other than 1 falls through to the collect branch below.
                if (feed != null && feed.isCollected() == 1) {
                    // In this confirmation the left button reads 确认 and runs the uncollect action,
                    // and the right one reads 不了 and only closes the share dialog.
                    // showCommonDialog dismisses itself before it calls either listener.
                    showCommonDialog(activity, "确定要取消收藏吗？", "",
                            "确认", "不了",
                            true, false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The collection state is changed locally before the request
                                    // is sent: the icon, the feed's flag, the toast, the share
                                    // dialog's dismissal and the event all happen first. A failed
                                    // request restores the previous state and posts the event
                                    // again.
                                    iv_collection.setImageResource(R.mipmap.collection_normal_icon);
                                    feed.setCollected(0);
                                    ToastUtils.showToast("取消成功");
                                    dialog.dismiss();

                                    BaseEvent event1 = EventFactory.createEvent();
                                    event1.type = "TYPE_DIALOG_COLLECTION";
                                    event1.data = feed;
                                    EventBusUtils.post(event1);

                                    // feed is non-null here because this branch requires feed !=
                                    // null, so its id can be sent directly.
                                    ServiceGenerator.getApiService().cancelCollectionFeed(feed.getId())
                                            .enqueue(new Callback<Bean>() {
                                                @Override
                                                public void onResponse(Call<Bean> call, Response<Bean> response) {
                                                    // body() == null is tested first so getCode() is
                                                    // never called on a null body. A successful HTTP
                                                    // response whose code is anything but 1, for example
                                                    // 0, is still treated as a failure and rolled back.
                                                    if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                                                        // Rolls back to 1 because the feed was collected
                                                        // before the tap.
                                                        restoreCollection(feed, 1, iv_collection);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Bean> call, Throwable t) {
                                                    restoreCollection(feed, 1, iv_collection);
                                                }
                                            });


                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    //收藏
                    iv_collection.setImageResource(R.mipmap.collection_select_icon);
                    // feed can be null here, since this branch also covers a missing feed. In that
                    // case only the icon, toast and dismissal happen, and the event below carries
                    // null data.
                    if (feed != null) {
                        feed.setCollected(1);
                    }
                    ToastUtils.showToast("收藏成功");
                    dialog.dismiss();

                    BaseEvent event1 = EventFactory.createEvent();
                    event1.type = "TYPE_DIALOG_COLLECTION";
                    event1.data = feed;
                    EventBusUtils.post(event1);


                    // With a null feed the request is sent with "0" as the id.
                    ServiceGenerator.getApiService().collectFeed(feed != null ? feed.getId() : "0")
                            .enqueue(new Callback<Bean>() {
                                @Override
                                public void onResponse(Call<Bean> call, Response<Bean> response) {
                                    if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                                        // Rolls back to 0 because the feed was not collected
                                        // before the tap.
                                        restoreCollection(feed, 0, iv_collection);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Bean> call, Throwable t) {
                                    restoreCollection(feed, 0, iv_collection);
                                }
                            });
                }
            }
        });
        return dialog;
    }

    /**
     * 签到对话框 集成护肤日历的ui显示
     */
    public static DialogView showSigninDialog(final Activity activity,
                                              SigninBean bean,
                                              View.OnClickListener listener) {

        // Only this method checks for a destroyed activity before inflating. In that case it
        // builds nothing and returns null, so callers must handle a null dialog.
        if (ActivityUtils.isActivityDestroyed(activity)) {

        } else {

            View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_signin_new, null);

            View btn = layout.findViewById(R.id.imgCancel);
            // The cancel image goes only to the caller's listener. Nothing here dismisses, so that
            // listener has to close the returned dialog.
            btn.setOnClickListener(listener);

            TextView tvDate = (TextView) layout.findViewById(R.id.tvDate);
            TextView tvDay = (TextView) layout.findViewById(R.id.tvDay);
            TextView tvShould = layout.findViewById(R.id.tvShould);
            TextView tvContent = layout.findViewById(R.id.tvContent);

            // The header is the year-month pattern, two spaces, then the day of week. The large
            // day view uses "dd", so the 5th of a month shows as 05.
            tvDate.setText(TimeUtils.formatNow("yyyy年MM月") + "  " + TimeUtils.getDayOfWeek());
            tvDay.setText(TimeUtils.formatNow("dd"));
            if (bean != null && bean.getCalendarInfo() != null) {
                String should = bean.getCalendarInfo().getShould();
                // The avoid text is appended after two spaces only when it is non-empty. For
                // example, should "A" with avoid "B" shows "A  B", and with an empty avoid it
                // shows just "A".
                if (!TextUtils.isEmpty(bean.getCalendarInfo().getAvoid())) {
                    should = should + "  " + bean.getCalendarInfo().getAvoid();
                }
                tvShould.setText(should);
                tvContent.setText(bean.getCalendarInfo().getContent());

                ImageView img = (ImageView) layout.findViewById(R.id.img);
                // The banner is loaded asynchronously by Glide and center-cropped through default
                // request options. It is loaded only when calendar info exists; otherwise the
                // image view keeps its layout content.
                Glide.with(activity)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop())
                        .load(bean.getCalendarInfo().getBanner_url())
                        .into(img);
            } else {
                // Without calendar info, both text views get a single space and no banner request
                // is made.
                tvShould.setText(" ");
                tvContent.setText(" ");
            }
            final DialogView dialog = new DialogView(activity, layout, 5, false).cancelable(false).canceledOnTouchOutside(false);


            // The dialog spans the screen width minus 4 dp. For example, on a 1080 px screen where
            // dp2px turns 4 dp into 12 px, the width is 1068 px.
            int width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 4.0F);
            // The window attributes are written before show, so the dialog is laid out at this
            // width and wrap-content height from the start.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            if (activity == null || activity.isFinishing()) {

            } else {
                dialog.show();
            }
            return dialog;
        }
        // Returned only when the activity was found destroyed above.
        return null;
    }


    /**
     * 获得金豆
     */
    public static DialogView showObtainBeansDialog(Activity activity, String num) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_obtain_beans, null);

        TextView tv_beans_num = layout.findViewById(R.id.tv_beans_num);
        // The amount is shown with a leading plus, so num "15" becomes "+15". Java string
        // concatenation turns a null num into "+null".
        tv_beans_num.setText("+" + num);

        // This dialog and the lottery animation dialog are the only ones built with the
        // CommonDialog2 style. No control here dismisses it, so the caller must close it.
        final DialogView dialog = new DialogView(activity, layout, 8, true, R.style.CommonDialog2).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;
    }


    /**
     * 版本更新dialog
     */
    public static DialogView showVersionDialog(Activity activity, String detail, View.OnClickListener l) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_version, null);
        View btn = layout.findViewById(R.id.tv_ok);
        // Both the update button and the cancel image go to l. l must dismiss the dialog itself
        // and can tell the two apart by view id.
        btn.setOnClickListener(l);
        View btn_cancel = layout.findViewById(R.id.imgCancel);
        btn_cancel.setOnClickListener(l);

        TextView tvDetail = layout.findViewById(R.id.tvVersionDesc);
        tvDetail.setText(detail);

        final DialogView dialog = new DialogView(activity, layout, 5, false).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;
    }

    /**
     * 抽奖成功后的dialog 奖品详情
     */
    public static DialogView showLotterySuccessDialog(Activity activity, String lotteryTitle, String lotteryDetail) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_lottery_success, null);

        TextView tv_title = layout.findViewById(R.id.tv_title);
        tv_title.setText(lotteryTitle);

        TextView tv_content = layout.findViewById(R.id.tv_content);
        tv_content.setText(lotteryDetail);

        // Unlike the dialogs above, the listeners here are attached before show. Both the OK text
        // and the close icon only dismiss.
        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);

        View viewById = layout.findViewById(R.id.tv_ok);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        View viewById1 = layout.findViewById(R.id.iv_close);
        viewById1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;

    }


    /**
     * 兑换奖品弹框
     */
    public static DialogView showExchangeDialog(Activity activity, String url, String bean_beans,
                                                final View.OnClickListener listener) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_exchange, null);
        ImageView iv_prize = layout.findViewById(R.id.iv_prize);
        // Glide loads the prize image asynchronously from url, so the picture can appear after the
        // dialog is already visible.
        Glide.with(activity).load(url).into(iv_prize);
        TextView tv_content = layout.findViewById(R.id.tv_content);
        // The body text comes from the exchange_prize string resource formatted with bean_beans.
        tv_content.setText(StringUtils.getFormattedString(R.string.exchange_prize, bean_beans));

        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);

        View viewById = layout.findViewById(R.id.tv_confirm);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then forwards the confirm view to listener. A null listener
                // just closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        View tv_cancel = layout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;
    }

    /**
     * 通用dialog
     *
     * @param title     标题，为空时隐藏
     * @param content   内容，为空时隐藏
     * @param leftText  左侧按钮文字
     * @param rightText 右侧按钮文字
     * @param left      左侧按钮点击回调
     * @param right     右侧按钮点击回调
     */
    public static DialogView showCommonDialog(Activity activity, String title, String content, String leftText, String rightText,
                                              boolean isTitleCenter, boolean isContentCenter,
                                              final View.OnClickListener left, final View.OnClickListener right) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_common, null);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView tv_content = layout.findViewById(R.id.tv_content);
        TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
        TextView tv_ok = layout.findViewById(R.id.tv_ok);

        // TextUtils.isEmpty treats null and "" alike, so either value hides the title rather than
        // showing blank space. The content below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }
        tv_cancel.setText(leftText);
        tv_ok.setText(rightText);
        if (isTitleCenter) {
            tv_title.setGravity(Gravity.CENTER);
        } else {
            // A gravity of 0 is Gravity.NO_GRAVITY, which drops the centring and leaves the
            // TextView's default placement.
            tv_title.setGravity(0);
        }

        if (isContentCenter) {
            tv_content.setGravity(Gravity.CENTER);
        } else {
            tv_content.setGravity(0);
        }
        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        // The left callback is always tied to tv_cancel and the right one to tv_ok, whatever texts
        // they show. Each button dismisses before its callback, and a null callback only closes
        // the dialog.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (left != null) {
                    left.onClick(v);
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (right != null) {
                    right.onClick(v);
                }
            }
        });

        return dialog;

    }

    /**
     * 消息界面的更多 举报或者屏蔽的dialog
     */
    public static DialogView showImMoreDialog(Activity activity, boolean isBlacklisted, View.OnClickListener l) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_im_more, null);
        View btn = layout.findViewById(R.id.tv1);
        View btn2 = layout.findViewById(R.id.tv2);
        // black_tv is the same tv1 view as btn, looked up again as a TextView so that its label
        // can switch with isBlacklisted.
        TextView black_tv = layout.findViewById(R.id.tv1);


        // The blacklist toggle and tv2 both go to l, which does not dismiss. Only the cancel text
        // closes the dialog here.
        btn.setOnClickListener(l);
        btn2.setOnClickListener(l);
        black_tv.setText(isBlacklisted ? "移出黑名单" : "加入黑名单");
        final DialogView dialog = new DialogView(activity, layout, 7, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        View temp = layout.findViewById(R.id.take_phone_cancel_tv);
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Shows the lottery failure layout. Its three controls all only dismiss, so no tap reaches the
     * caller.
     */
    public static DialogView showNotWinningDialog(Activity activity) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_lottery_failure, null);

        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);

        View viewById = layout.findViewById(R.id.tv_cancel);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View tv_confirm = layout.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View iv_close = layout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;

    }

    /**
     * 退出登录dialog
     */
    public static DialogView showLogoutDialog(final Activity activity, View.OnClickListener l) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_lagout, null);

        View btn = layout.findViewById(R.id.tv_ok);
        // Only tv_ok goes to l, and nothing here dismisses after it. The cancel text just closes
        // the dialog.
        btn.setOnClickListener(l);
        final DialogView dialog = new DialogView(activity, layout, 1, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;

    }

    /**
     * 签到成功 弹框
     */
    public static DialogView showSigninSuccessDialog(Activity activity, String content) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_signin_success, null);

        TextView tv_content = layout.findViewById(R.id.tv_content);
        // The caller's content text is shown as is, and the single confirm button only dismisses.
        tv_content.setText(content);

        final DialogView dialog = new DialogView(activity, layout, 4, true).cancelable(false).canceledOnTouchOutside(false);


        View tv_confirm = layout.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;

    }

    /**
     * 抽奖提示对话框
     */
    public static DialogView showLotteryTipDialog(Activity activity,
                                                  String test,
                                                  final View.OnClickListener listener
    ) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_lottery_tip, null);

        TextView tv_content = layout.findViewById(R.id.tv_content);
        // The tip text comes from the lottery_tip string resource formatted with the test
        // argument.
        tv_content.setText(StringUtils.getFormattedString(R.string.lottery_tip, test));

        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);

        View viewById = layout.findViewById(R.id.tv_confirm);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling listener, so the callback runs with the dialog already
                // closed. Cancel and the close icon only dismiss.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        View tv_cancel = layout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View iv_close = layout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;
    }

    /**
     * 抽奖动画dialog
     */
    public static DialogView showLotteryAnimationDialog(Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_lottery_animation, null);

        // No control is wired and cancelling is disabled. The returned reference is the only way
        // to close this animation dialog.
        final DialogView dialog = new DialogView(activity, layout, 9, false, R.style.CommonDialog2).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;

    }

    /**
     * 发布返回时的对话框
     */
    public static DialogView showPublishBackDialog(final Activity activity, View.OnClickListener listener) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_publish_back, null);

        View tv_ok = layout.findViewById(R.id.tv_ok);
        // Both buttons share the caller's listener, and neither dismisses here, so the listener
        // must close the dialog and tell the buttons apart by id.
        tv_ok.setOnClickListener(listener);

        View tv_cancel = layout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(listener);

        final DialogView dialog = new DialogView(activity, layout, 1, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;
    }


    /**
     * 兑换成功后的弹框
     */
    public static DialogView showExchangeSuccessDialog(Activity activity, String content) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_exchange_success, null);

        TextView tv_content = layout.findViewById(R.id.tv_content);

        tv_content.setText(content);

        // The OK text and the close icon both only dismiss. The content is shown exactly as
        // passed.
        final DialogView dialog = new DialogView(activity, layout, 9, true).cancelable(false).canceledOnTouchOutside(false);
        View btn = layout.findViewById(R.id.tv_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View imgCancel = layout.findViewById(R.id.iv_close);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        return dialog;

    }

    /**
     * 举报dialog
     */
    public static DialogView showReportDialog(Activity activity, View.OnClickListener l) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_report, null);
        View btn = layout.findViewById(R.id.tv1);
        View btn2 = layout.findViewById(R.id.tv2);
        View btn3 = layout.findViewById(R.id.tv3);
        View btn4 = layout.findViewById(R.id.tv4);
        View btn5 = layout.findViewById(R.id.tv5);
        View btn6 = layout.findViewById(R.id.tv6);
        View btn7 = layout.findViewById(R.id.tv7);

        // The seven report options all go to l, which must dismiss. Only the cancel text closes
        // the dialog inside this method.
        btn.setOnClickListener(l);
        btn2.setOnClickListener(l);
        btn3.setOnClickListener(l);
        btn4.setOnClickListener(l);
        btn5.setOnClickListener(l);
        btn6.setOnClickListener(l);
        btn7.setOnClickListener(l);
        final DialogView dialog = new DialogView(activity, layout, 2, true).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        View temp = layout.findViewById(R.id.take_phone_cancel_tv);
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 通知dialog
     */
    public static DialogView showNoticeDialog(Activity activity, View.OnClickListener listener) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_notice, null);
        View tv1 = layout.findViewById(R.id.tvRight);
        // Both the right and left texts go to the caller's listener. There is no internal dismiss
        // or cancel control, so the listener must close the dialog.
        tv1.setOnClickListener(listener);
        TextView tv2 = layout.findViewById(R.id.tvLeft);
        tv2.setOnClickListener(listener);
        final DialogView dialog = new DialogView(activity, layout, 5, false).cancelable(false).canceledOnTouchOutside(false);
        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 帖子举报popo
     */
    private static void showFeedReportDialog(Activity activity, String id) {
        // Reuses the report layout but handles the choice itself instead of taking a caller
        // listener. It returns nothing, so only its own buttons can close it.
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_report, null);
        final DialogView dialog = new DialogView(activity, layout, 2, true).cancelable(false).canceledOnTouchOutside(false);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped option's visible text becomes the report reason, which requires tv1
                // to tv7 to be TextViews for the cast. A null or empty id shows a toast and sends
                // nothing, and the dialog is dismissed in both cases.
                if (!TextUtils.isEmpty(id)) {
                    TextView textView = (TextView) v;
                    String reason = textView.getText().toString();
                    // The reporter id is read from Preferences at tap time, not when the dialog
                    // was opened.
                    sendReport(id, Preferences.getUserId(), reason);
                } else {
                    ToastUtils.showToast("帖子id为空");
                }
                dialog.dismiss();
            }
        };


        View btn = layout.findViewById(R.id.tv1);
        View btn2 = layout.findViewById(R.id.tv2);
        View btn3 = layout.findViewById(R.id.tv3);
        View btn4 = layout.findViewById(R.id.tv4);
        View btn5 = layout.findViewById(R.id.tv5);
        View btn6 = layout.findViewById(R.id.tv6);
        View btn7 = layout.findViewById(R.id.tv7);

        btn.setOnClickListener(l);
        btn2.setOnClickListener(l);
        btn3.setOnClickListener(l);
        btn4.setOnClickListener(l);
        btn5.setOnClickListener(l);
        btn6.setOnClickListener(l);
        btn7.setOnClickListener(l);

        if (activity == null || activity.isFinishing()) {

        } else {
            dialog.show();
        }

        // Cancelling closes the dialog without sending any report.
        View temp = layout.findViewById(R.id.take_phone_cancel_tv);
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Rolls a collection change back after a failed request by setting the feed flag to the
     * previous value, choosing the icon from it, showing a failure toast and posting the same
     * event type again so subscribers see the restored state. For example, a failed collect call
     * passes 0, which sets the flag to 0 and the normal icon. The icon is reset even when feed is
     * null.
     */
    private static void restoreCollection(FeedListBean feed, int collected, ImageView iv) {
        if (feed != null) {
            feed.setCollected(collected);
        }
        iv.setImageResource(collected == 1 ? R.mipmap.collection_select_icon : R.mipmap.collection_normal_icon);
        ToastUtils.showToast("操作失败");
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_DIALOG_COLLECTION";
        event.data = feed;
        EventBusUtils.post(event);
    }

    /**
     * Sends a feed report asynchronously with the post id, the reporter id, the app version from
     * GlobalParams, a fixed "1" and the reason text. The result is reported back only through
     * toasts.
     */
    private static void sendReport(String id, String userId, String content) {

        ServiceGenerator.getApiService().report(id, userId, GlobalParams.appVersion, "1", content).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // The server message is shown only for a successful response with a body. HTTP
                // errors and empty bodies give no feedback; a network failure shows a toast.
                if (response.body() == null || !response.isSuccessful()) {
                } else {
                    Bean bean = response.body();
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // A network failure uses the same network_check message as the offline check in
                // the collection handler.
                ToastUtils.showToast(StringUtils.getString(R.string.network_check));
            }
        });

    }

}
