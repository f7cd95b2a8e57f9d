/*
 * Switches a screen between loading, failed and loaded states by toggling a content view and a
 * loading container, both found by id in the given ViewGroup. Retry clicks are forwarded to the
 * ILoading it was built with.
 */
package com.ralroren.ralroren.base;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.ralroren.R;

public class ILoadingImpl implements ILoading {
    private ILoading target;

    public ILoadingImpl(ILoading target) {
        this.target = target;
    }

    @Override
    public void loading(ViewGroup viewGroup, int contentId, int loadingViewId) {
        // The loading container must hold children with the ids loading, loading_failed,
        // loading_img and retry. The background of loading_img must be an AnimationDrawable, or
        // the cast throws.
        View mContentView = viewGroup.findViewById(contentId);
        View loading = viewGroup.findViewById(loadingViewId);
        View mloading = loading.findViewById(R.id.loading);
        View mloading_failed = loading.findViewById(R.id.loading_failed);
        View mloading_img = loading.findViewById(R.id.loading_img);
        mloading.setVisibility(View.VISIBLE);
        mloading_failed.setVisibility(View.INVISIBLE);
        AnimationDrawable frameAnim = (AnimationDrawable) mloading_img.getBackground();
        frameAnim.start();
        loading.setVisibility(View.VISIBLE);
        // Content is set to GONE, not INVISIBLE, so it takes no space while the spinner shows.
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void failed(ViewGroup viewGroup, int contentId, int loadingViewId) {
        View loading = viewGroup.findViewById(loadingViewId);
        View mloading = loading.findViewById(R.id.loading);
        View mloading_img = loading.findViewById(R.id.loading_img);
        AnimationDrawable frameAnim = (AnimationDrawable) mloading_img.getBackground();
        frameAnim.stop();
        View mloading_failed = loading.findViewById(R.id.loading_failed);
        View mReTry = loading.findViewById(R.id.retry);
        // Each failure sets a fresh listener that replaces the previous one, so repeated failures
        // don't stack handlers. The content view stays hidden.
        mReTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                target.retry();
            }
        });
        mloading.setVisibility(View.INVISIBLE);
        mloading_failed.setVisibility(View.VISIBLE);
    }

    @Override
    public void success(ViewGroup viewGroup, int contentId, int loadingViewId) {
        View mContentView = viewGroup.findViewById(contentId);
        View loading = viewGroup.findViewById(loadingViewId);
        View mloading_img = loading.findViewById(R.id.loading_img);
        AnimationDrawable frameAnim = (AnimationDrawable) mloading_img.getBackground();
        frameAnim.stop();
        // The whole container is removed and the content shown. The inner spinner and failed
        // children are reset only by the next loading call.
        loading.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void retry() {

    }
}
