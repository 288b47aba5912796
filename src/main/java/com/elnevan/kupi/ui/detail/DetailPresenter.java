/*
 * Turns the detail pages' actions into DetailModel requests and routes the answers to whichever
 * view the constructor stored. Whether view is non-null is how the branches tell the single page
 * from a sliding page. The single page gets the hot-comment list and hears of deletes, reports and
 * failures, while a sliding page gets the plain comment list and report success. The model reduces
 * every answer to success for code 1 or failure with code 600, and the presenter ignores that
 * code. getFeedDetail and refreshFeedDetail call view without a check, so they must be used only
 * with the IDetailView constructor.
 */
package com.elnevan.kupi.ui.detail;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.impl.OnLoadListener;

/**
 * Presenter of the post detail, for the single page (IDetailView) or a page of the sliding detail
 * (ISlideDetailView); exactly one of the two views is set. Likes, follows and counts change the
 * views before the request, so their answers are not shown.
 */
public class DetailPresenter implements DetailContract.IDetailPresenter {

    private DetailContract.IDetailView view;
    private DetailContract.ISlideDetailView slideView;
    /**
     * Each model call enqueues its own request, so several may be in flight at once.
     */
    private DetailModel model = new DetailModel();

    /**
     * The presenter registers itself with the view, so the view holds the only lasting reference
     * to it.
     */
    public DetailPresenter(DetailContract.IDetailView view) {
        this.view = view;
        view.setPresenter(this);
    }

    public DetailPresenter(DetailContract.ISlideDetailView slideView) {
        this.slideView = slideView;
        slideView.setPresenter(this);
    }

    /**
     * The post as the server has it now; null data means it was deleted (the view closes).
     */
    @Override
    public void getFeedDetail(String feedId, String userId) {
        view.showLoading();
        model.loadFeedDetail(feedId, userId, new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                // The data is cast to FeedListBean because loadFeedDetail asks for
                // Bean<FeedListBean>; null data passes straight through to the view.
                view.onFeedRefreshed((FeedListBean) bean.getData());
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
                // The model reports a refused answer and a failed connection the same way, so both
                // appear here as a network error.
                view.onNetworkError();
            }
        });
    }

    @Override
    public void refreshFeedDetail(String feedId, String userId) {
        // Unlike getFeedDetail, there is no loading indicator, and a failure goes to
        // onRequestFailed instead of onNetworkError.
        model.loadFeedDetail(feedId, userId, new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.onFeedRefreshed((FeedListBean) bean.getData());
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Page "0" replaces the list, a later page is appended; a failed later page lets the list ask
     * for it again.
     */
    @Override
    public void loadComments(String feedId, final String page) {
        // Only the exact string "0" is the first page: "0" replaces the list, while "1" or "2"
        // appends, and so would "00".
        final boolean first = "0".equals(page);
        if (view != null) {
            // The single page asks for the hot-comment list, whose data is a CommentDetailList;
            // the return keeps the sliding path from also running.
            model.loadHotComments(feedId, page, new OnLoadListener<Bean>() {
                @Override
                public void onLoadSuccess(Bean bean) {
                    if (first) {
                        view.onCommentsLoaded((CommentDetailList) bean.getData());
                    } else {
                        view.onMoreCommentsLoaded((CommentDetailList) bean.getData());
                    }
                }

                @Override
                public void onLoadFailed(Throwable e, int code) {
                    if (first) {
                        view.onRequestFailed();
                    } else {
                        view.onLoadMoreFailed();
                    }
                }
            });
            return;
        }
        model.loadComments(feedId, page, new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (first) {
                    slideView.showComments((CommentListBean) bean.getData());
                } else {
                    slideView.appendComments((CommentListBean) bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                // On the sliding path a failed page "0" also goes to onLoadMoreFailed, since there
                // is no separate first-page error here.
                slideView.onLoadMoreFailed();
            }
        });
    }

    @Override
    public void addPlayCount(String videoId) {
        model.addPlayCount(videoId, ignored());
    }

    @Override
    public void addShareCount(String feedId) {
        model.addShareCount(feedId, ignored());
    }

    @Override
    public void praiseFeed(String feedId, String userId) {
        model.praiseFeed(feedId, userId, ignored());
    }

    @Override
    public void cancelPraiseFeed(String feedId, String userId, String deviceId) {
        model.cancelPraiseFeed(feedId, userId, deviceId, ignored());
    }

    @Override
    public void likeComment(String feedId, String commentId) {
        model.likeComment(feedId, commentId, ignored());
    }

    @Override
    public void cancelLikeComment(String feedId, String commentId) {
        model.cancelLikeComment(feedId, commentId, ignored());
    }

    @Override
    public void deleteComment(String feedId, String commentId) {
        // Only the single page hears the outcome; on a sliding page the delete is sent and both
        // answers are dropped.
        model.deleteComment(feedId, commentId, new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (view != null) {
                    view.onCommentDeleted();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        });
    }

    @Override
    public void reportComment(String feedId, String commentId) {
        // onReportStart fires before the request is sent, and only on the single page.
        reported();
        model.reportComment(feedId, commentId, reportListener());
    }

    @Override
    public void reportFeed(String feedId, String userId, String reason) {
        reported();
        model.reportFeed(feedId, userId, reason, reportListener());
    }

    @Override
    public void followUser(String userId) {
        model.followUser(userId, ignored());
    }

    @Override
    public void unfollowUser(String userId) {
        model.unfollowUser(userId, ignored());
    }

    private void reported() {
        if (view != null) {
            view.onReportStart();
        }
    }

    private OnLoadListener<Bean> reportListener() {
        return new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Success goes to whichever view exists; a failure reaches only the single page,
                // so a sliding page hears nothing when a report fails.
                if (view != null) {
                    view.onReportSuccess();
                } else {
                    slideView.showReportSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        };
    }

    /**
     * A new do-nothing listener is made for each call; it is static because it touches neither
     * view.
     */
    private static OnLoadListener<Bean> ignored() {
        return new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
            }
        };
    }
}
