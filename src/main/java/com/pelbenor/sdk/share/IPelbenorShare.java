package com.pelbenor.sdk.share;

import com.pelbenor.sdk.IResult;

/**
 * Contract for the share module; PelbenorShareBase supplies the event switch.
 */
public interface IPelbenorShare {

    //分享功能模块接口
    void share(int targetPlatform , String shareContent , IResult result);
}
