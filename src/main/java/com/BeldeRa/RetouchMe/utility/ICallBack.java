package com.BeldeRa.RetouchMe.utility;

/**
 * Called once when a piece of work, such as an animation, has finished.
 */
public interface ICallBack {
    void onComplete(Object object);
}
