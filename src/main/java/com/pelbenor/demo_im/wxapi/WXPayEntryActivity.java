package com.pelbenor.demo_im.wxapi;

import com.pelbenor.sdk.m.vsgogoappwechat.wxapi.PelbenorWXPayEntryActivity;

/**
 * 微信支付结果入口
 *
 */
public class WXPayEntryActivity extends PelbenorWXPayEntryActivity {
}
