/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.pelbenor.sdk.m.vsgogoappwechat;

public class PelbenorWeChatAuthReq {
}
