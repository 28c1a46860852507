/*
 * Carries the single int of a WeChat Pay answer as a Parcelable, so it can travel as an Intent
 * extra in a broadcast.
 */
package com.melberia.wxyydc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat Pay answer handed from WXPayEntryActivity to BuyVipActivity: 0 paid, -2 cancelled,
 * anything else failed.
 */
public class WxPayResult implements Parcelable {
    public int errCode;

    public WxPayResult(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // errCode is the only value written, and createFromParcel reads back exactly one int in
        // the same order.
        dest.writeInt(errCode);
    }

    public static final Creator<WxPayResult> CREATOR = new Creator<WxPayResult>() {
        @Override
        public WxPayResult createFromParcel(Parcel in) {
            return new WxPayResult(in.readInt());
        }

        @Override
        public WxPayResult[] newArray(int size) {
            return new WxPayResult[size];
        }
    };
}
