package com.pelbenor.sdk;

/**
 * 回调接口
 *
 */
public interface IResult {
    /**
     * 回调接口
     *
     * @param result 返回值
     */
    public void call(Object result);
}
