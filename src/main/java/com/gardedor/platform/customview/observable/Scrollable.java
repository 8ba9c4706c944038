package com.gardedor.platform.customview.observable;

import android.view.ViewGroup;

/**
 * Several callbacks can be registered at once. The deprecated setter is kept only for the
 * single-listener style. The touch interception ViewGroup takes DOWN events so this view can track
 * scroll state.
 */
public interface Scrollable {
    /**
     * Sets ScrollViewCallbacks instance.
     * You can use addScrollViewCallbacks instead of this.
     */
    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Add ScrollViewCallbacks instance, which will be invoked passively.
     */
    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Remove ScrollViewCallbacks instance.
     */
    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Clear ScrollViewCallbacks instance.
     */
	void clearScrollViewCallbacks();

    /**
     * Scrolls to vertical position.
     */
	void scrollVerticallyTo(int y);

    /**
     * Returns current vertical scroll position.
     */
    int getCurrentScrollY();

    /**
     * Set touch interception ViewGroup.
     * This ViewGroup will intercept DOWN motion event to control scroll state.
     *
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
