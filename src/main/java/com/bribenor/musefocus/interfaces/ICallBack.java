/*
 * Declares a one-method callback that receives an untyped completion result.
 */
package com.bribenor.musefocus.interfaces;

public interface ICallBack {
    void onComplete(Object object);
}
