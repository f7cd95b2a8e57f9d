/*
 * Declares three view-state calls keyed by content and loading-view ids, plus a retry hook for the
 * failed state.
 */
package com.ralroren.ralroren.base;

import android.view.ViewGroup;

public interface ILoading {

    void loading(ViewGroup viewGroup, int contentId, int loadingViewId);

    void failed(ViewGroup viewGroup, int contentId, int loadingViewId);

    void success(ViewGroup viewGroup, int contentId, int loadingViewId);

    void retry();
}
