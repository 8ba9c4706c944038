package com.gardedor.platform.customview.observable;

/**
 * Receives scroll and touch events from a Scrollable after registration with
 * addScrollViewCallbacks.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * Called when the scroll view's scroll position is changed.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when DOWN MotionEvent is fired.
     */
    void onDownMotionEvent() ;

    /**
     * Called when UP or CANCEL MotionEvent is fired.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
