// Stand-in for the Amazon Mobile Ads SDK: a load error.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { NO_FILL }

    public ErrorCode getCode() {
        return ErrorCode.NO_FILL;
    }

    public String getMessage() {
        return "No ad loaded";
    }
}
