/*
 * Turns the view's requests into HomeModel calls and maps each answer to a single view callback.
 * The three list loads (feeds, followed users and recommended users) each have their own listener,
 * which checks for code 1 and casts getData to the expected type. Follow and unfollow also check
 * for code 1 before reporting success. The other post and comment actions share actionListener,
 * which ignores any answer that arrives and calls the view only from onLoadFailed. The view is
 * held from construction on and is called by every listener without a null check.
 */
package com.elnevan.kupi.ui.home;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.utils.Preferences;

import java.util.List;

/**
 * Binds a home feed list to HomeModel. A page counts as loaded only with code 1; any other answer
 * or a transport failure is a failed page. The actions on posts and users report only transport
 * failures.
 */
public class HomePresenter implements HomeContract.IHomePresenter {

    private HomeContract.IHomeView view;
    private HomeModel model;

    /**
     * The actions' listener: only a request that never reached the server is reported.
     */
    private final OnLoadListener actionListener = new OnLoadListener() {
        @Override
        public void onLoadSuccess(Bean bean) {
        }

        @Override
        public void onLoadFailed(Throwable e, int code) {
            // This runs for a transport failure and also for an HTTP error or a missing body,
            // because HomeModel sends all of those to onLoadFailed.
            view.onNetworkError();
        }
    };

    public HomePresenter(HomeContract.IHomeView view) {
        this.view = view;
        model = new HomeModel();
        // setPresenter comes last, once model exists, so the view can start requests from inside
        // setPresenter.
        view.setPresenter(this);
    }

    @Override
    public void loadFeeds(String userId, String pageSize, String homeListType, String lastFeedId) {
        model.loadFeeds(userId, pageSize, homeListType, lastFeedId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Code 1 is the only success code. An HTTP-successful answer with any other code
                // still counts as a failure: code 0, for example, leads to onRequestFailed and
                // then onRequestComplete.
                if (bean.getCode() == 1) {
                    view.onFeedsLoaded((List<FeedListBean>) bean.getData());
                } else {
                    view.onRequestFailed();
                }
                // onRequestComplete follows every outcome on both paths, so the view has one place
                // to handle the end of a request whatever its result.
                view.onRequestComplete();
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onRequestFailed();
                view.onRequestComplete();
            }
        });
    }

    /**
     * Any answer but a followed-users list with code 1 counts as no follow data.
     */
    @Override
    public void loadFollowUsers(String userId, String page) {
        model.loadFollowUsers(userId, page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Unlike loadFeeds, this check also treats code 1 with null data as empty.
                if (bean.getCode() == 1 && bean.getData() != null) {
                    view.onFollowUsersLoaded((FollowUserList) bean.getData());
                } else {
                    view.onFollowUsersEmpty();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onFollowUsersEmpty();
            }
        });
    }

    @Override
    public void loadRecommendUsers(String userId, String tag) {
        model.loadRecommendUsers(userId, tag, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean.getCode() == 1 && bean.getData() != null) {
                    view.onRecommendUsersLoaded((GuideBean) bean.getData());
                } else {
                    view.onRecommendUsersEmpty();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onRecommendUsersEmpty();
            }
        });
    }

    @Override
    public void followUser(String userId) {
        model.followUser(userId, true, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Any code other than 1 is silent here and in unfollowUser: neither a success
                // callback nor onNetworkError is called.
                if (bean.getCode() == 1) {
                    view.onFollowSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onNetworkError();
            }
        });
    }

    @Override
    public void unfollowUser(String userId) {
        model.followUser(userId, false, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean.getCode() == 1) {
                    view.onUnfollowSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.onNetworkError();
            }
        });
    }

    @Override
    public void likeFeed(String feedId, String userId) {
        model.praiseFeed(feedId, userId, true, actionListener);
    }

    @Override
    public void cancelLikeFeed(String feedId, String userId) {
        model.praiseFeed(feedId, userId, false, actionListener);
    }

    @Override
    public void likeCourse(String feedId) {
        model.praiseChains(feedId, true, actionListener);
    }

    @Override
    public void cancelLikeCourse(String feedId) {
        model.praiseChains(feedId, false, actionListener);
    }

    @Override
    public void dislikeFeed(String feedId) {
        model.unlikeFeed(feedId, true, actionListener);
    }

    @Override
    public void cancelDislikeFeed(String feedId) {
        model.unlikeFeed(feedId, false, actionListener);
    }

    @Override
    public void collectFeed(String feedId, String userId, String channel) {
        model.collectFeed(feedId, actionListener);
    }

    /**
     * A chains post is collected like any other post.
     */
    @Override
    public void collectCourse(String feedId) {
        model.collectFeed(feedId, actionListener);
    }

    @Override
    public void reportFeed(String feedId) {
        model.uninterestFeed(feedId, actionListener);
    }

    @Override
    public void deleteFeed(String feedId) {
        model.deleteFeed(feedId, actionListener);
    }

    @Override
    public void likeComment(String feedId, String commentId) {
        model.likeComment(feedId, commentId, true, actionListener);
    }

    @Override
    public void cancelCommentLike(String feedId, String commentId) {
        model.likeComment(feedId, commentId, false, actionListener);
    }

    /**
     * A guest plays as the device.
     */
    @Override
    public void playVideo(String videoId) {
        // The null listener means the play is counted without any callback; HomeModel.enqueue
        // drops the answer.
        model.playVideo(videoId, Preferences.getUserInfo() != null ? Preferences.getUserId() : GlobalParams.deviceId, null);
    }
}
