/*
 * STOP, UP or DOWN value passed to onUpOrCancelMotionEvent when a touch ends.
 */
package com.gardedor.platform.customview.observable;

public enum ScrollState {
    STOP, UP, DOWN
}
