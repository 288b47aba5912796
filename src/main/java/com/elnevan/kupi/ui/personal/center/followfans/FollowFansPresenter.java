/*
 * Turns the view's requests for a follow or fans list and for follow toggles into FollowFansModel
 * calls, then drives the view from the results. The page string decides the path: "0" opens the
 * loading dialog and replaces the list, while other pages append or report a failed load-more.
 * Follow and unfollow report back only on code 1, by asking the view to post a list event.
 */
package com.elnevan.kupi.ui.personal.center.followfans;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.impl.OnLoadListener;

public class FollowFansPresenter implements FollowFansContract.IFollowFansPresenter {
    private FollowFansModel model;
    private FollowFansContract.IFollowFansView view;

    /**
     * Registers itself with the view before returning. The activity depends on this call to set
     * its presenter field.
     */
    public FollowFansPresenter(FollowFansContract.IFollowFansView view) {
        this.view = view;
        this.model = new FollowFansModel();
        this.view.setPresenter(this);
    }

@Override
	public void unfollow(String userId) {
		model.cancelAttention(userId, new OnLoadListener() {

			@Override
			public void onLoadSuccess(Bean result) {
				// cancelAttention passes on any 2xx body, so the code check is made here, and
				// other codes post nothing.
				if(result!=null&&result.getCode()==1){
					view.postFollowListEventOnCancel();
				}
			}

			@Override
			public void onLoadFailed(Throwable t, int code) {

			}
		});
	}

@Override
	public void loadList(final String type, String userId, final String page) {
		// page "0" is the first load; later pages are appended
		if("0".equals(page)){
			view.showLoading();
		}
		// Types other than these two send no request.
		if ("TYPE_FOLLOW".equals(type)) {
			model.getFollowing(userId, page, new OnLoadListener() {

				@Override
				public void onLoadSuccess(Bean result) {
					// hideLoading runs for every page, including load-more pages where showLoading
					// was never called.
					view.hideLoading();
					if ("0".equals(page)) {
						// The model calls onLoadSuccess only with a non-null code-1 body, so result
						// is non-null here.
						view.showList((FollowUserList) result.getData());
					} else {
						view.appendList((FollowUserList) result.getData());
					}
				}

				@Override
				public void onLoadFailed(Throwable t, int code) {
					view.hideLoading();
					// For example, page "0" failing shows a network-error toast, while page "3"
					// failing calls loadMoreFailed, which puts the activity's counter back to 2.
					if ("0".equals(page)) {
						view.showNetworkError();
					} else {
						view.loadMoreFailed();
					}
				}
			});
		} else if ("TYPE_FANS".equals(type)) {
			// The fans branch repeats the following branch; only the model call differs.
			model.getFans(userId, page, new OnLoadListener() {

				@Override
				public void onLoadSuccess(Bean result) {
					view.hideLoading();
					if ("0".equals(page)) {
						view.showList((FollowUserList) result.getData());
					} else {
						view.appendList((FollowUserList) result.getData());
					}
				}

				@Override
				public void onLoadFailed(Throwable t, int code) {
					view.hideLoading();
					if ("0".equals(page)) {
						view.showNetworkError();
					} else {
						view.loadMoreFailed();
					}
				}
			});
		}
	}

@Override
	public void follow(String userId) {
		model.attention(userId, new OnLoadListener() {

			@Override
			public void onLoadSuccess(Bean result) {
				// attention passes on any 2xx body, so the code check is made here, and other
				// codes post nothing.
				if(result!=null&&result.getCode()==1){
					view.postFollowListEventOnFollow();
				}
			}

			@Override
			public void onLoadFailed(Throwable t, int code) {
			}
		});
	}


}
