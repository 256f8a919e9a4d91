/*
 * A toast whose view is inflated from tips_toast and centred on screen, showing an icon and a
 * message. makeText is the only path that fills mIcon and mText. So setIcon and setText only work
 * on instances it built; the plain constructor leaves both null.
 */
package com.fenrivia.jms.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivia.jms.R;

/**
 * 带图标的提示
 */
public class TipsToast extends Toast {

    private ImageView mIcon;
    private TextView mText;

    public TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast result = new TipsToast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.tips_toast, null);
        result.mIcon = (ImageView) v.findViewById(R.id.tips_icon);
        result.mText = (TextView) v.findViewById(R.id.tips_msg);
        result.mText.setText(text);
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }

    public void setIcon(int iconResId) {
        mIcon.setImageResource(iconResId);
    }

    @Override
    public void setText(CharSequence s) {
        mText.setText(s);
    }
}
