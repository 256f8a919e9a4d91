/*
 * setChecked casts every child to PayRadioPurified, so any other child type throws
 * ClassCastException. The checked value is the child's view id, so children need distinct ids; two
 * children with the same id, or both without an id, show as checked together. Click listeners go
 * only on the children present when inflation finishes, so children added later do not respond.
 */
package com.fenrivia.jms.payway;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 支付方式单选组：子View都是 PayRadioPurified，始终只有一个选中(开始时是第一个)，
 * 点某一项就选中它并通知监听器。
 */
public class PayRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PayRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;

    public PayRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(v.getId());
                }
            });
        }
        if (getChildCount() > 0) {
            // Selects the first child through setChecked, not check, so the listener is not told
            // about this initial choice.
            setChecked(getChildAt(0).getId());
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /**
     * A user click updates every child's image first, then notifies the listener with the clicked
     * view's id, even if that item was already checked.
     */
    private void check(int id) {
        setChecked(id);
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }

    private void setChecked(int id) {
        mCheckedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            ((PayRadioPurified) getChildAt(i)).setChangeImg(id);
        }
    }
}
