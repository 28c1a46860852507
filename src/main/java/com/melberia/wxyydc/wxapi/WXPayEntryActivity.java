package com.melberia.wxyydc.wxapi;

/** WeChat hands its pay answers to this activity; WXEntryActivity passes them on. */
public class WXPayEntryActivity extends WXEntryActivity {
}
