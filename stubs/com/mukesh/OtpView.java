// Stands in for the OTP entry view of com.mukesh:otpview, which the registry does not serve: a
// plain digit field that reports the code once itemCount digits are typed. Item width and spacing
// only size the field.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private int mItemCount = 4;
    private int mItemWidth;
    private int mItemSpacing;
    private OnOtpCompletionListener mListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null && mItemCount > 0 && s.length() == mItemCount) {
                    mListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    /** How many digits make a code; 0 or less means the field takes any length. */
    public void setItemCount(int count) {
        mItemCount = count;
        resize();
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
        resize();
    }

    public void setItemSpacing(int spacing) {
        mItemSpacing = spacing;
        resize();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        mListener = listener;
    }

    private void resize() {
        if (mItemCount > 0 && mItemWidth > 0) {
            setMinimumWidth(mItemCount * mItemWidth + (mItemCount - 1) * mItemSpacing);
        }
    }
}
