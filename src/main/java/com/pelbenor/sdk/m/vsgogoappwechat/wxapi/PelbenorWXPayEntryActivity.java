/*
 * Does the same as PelbenorWXEntryActivity: forwards its launching Intent to
 * PelbenorWeChatManager.handleItent, then finishes without showing content.
 */
package com.pelbenor.sdk.m.vsgogoappwechat.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class PelbenorWXPayEntryActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelbenorWeChatManager.handleItent(this.getIntent());
        finish();
    }
}
