/*
 * EditText that reads a hint string from the tishiText styleable attribute and paints it on each
 * draw, under the field's normal content.
 */
package com.fenrivia.jms.userdefine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenrivia.jms.R;
import com.fenrivia.jms.util.DisplayUtil;

public class EditViewTishi extends EditText {
	private String text = "";

	Paint paint;

	public EditViewTishi(Context context) {

		super(context);
	}

	public EditViewTishi(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		text = a.getString(R.styleable.MyView_tishiText);
		// An absent attribute yields null, so this keeps onDraw from passing null to drawText; the
		// one-argument constructor keeps the initial empty string.
		if (text == null) {
			text = "";
		}
		a.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint = new Paint();
		paint.setTextSize(DisplayUtil.sp2px(getContext(), 15));
		paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		// Drawn at x 10 px with the baseline 10 px below the vertical middle, and before
		// super.onDraw, so the typed text paints over it.
		canvas.drawText(text, 10, getHeight() / 2 + 10, paint);
		super.onDraw(canvas);
	}

}
