package com.pelbenor.demo_im.wxapi;

import com.pelbenor.sdk.m.vsgogoappwechat.wxapi.PelbenorWXEntryActivity;

/**
 * 微信入口
 *
 */
public class WXEntryActivity extends PelbenorWXEntryActivity {

}
