package com.pelbenor.sdk.m.vsgogogamebar.alvivan;

/**
 * Read only by AlviVanTalkManager.initYouMi, which passes both values to api.init.
 */
public class YouMiConfig {
	public static final String AppKey="YOUR_ALVIVAN_APP_KEY";
	public static final String AppSecret="YOUR_ALVIVAN_APP_SECRET";
}
