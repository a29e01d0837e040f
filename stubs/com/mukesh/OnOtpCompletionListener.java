// Part of the stand-in for com.mukesh:otpview (see OtpView): told the code once it is complete.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
