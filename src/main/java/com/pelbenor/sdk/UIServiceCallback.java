/*
 * Base callback whose call does nothing; subclasses override call.
 */
package com.pelbenor.sdk;

/**
 * 主线程回调接口
 */
public class UIServiceCallback
{
    public void call(){}
}
