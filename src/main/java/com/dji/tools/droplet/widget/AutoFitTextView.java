/*
 * Single-line TextView that shrinks its text, and trims wide side paddings, until a string fits
 * the view's width. The starting text comes from the first attribute of the AutoFitTextView
 * styleable. setAutoText defers the work with post so it runs after layout, when getWidth has a
 * value.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ScreenUtils;

public class AutoFitTextView extends TextView {

    private String text;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AutoFitTextView);
        // Index 0 is the first attribute in the styleable; if it is unset, text is null, setText
        // shows nothing and setAutoText does nothing.
        text = attributes.getString(0);
        attributes.recycle();
        setSingleLine(true);
        setText(text);
        setAutoText(text);
    }
    public void setAutoText(int strId) {
        // A lookup error such as an unknown id is caught and printed, and an empty string is
        // ignored.
        try {
            String text = getContext().getString(strId);
            if (!TextUtils.isEmpty(text)) {
                setAutoText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setAutoText(final String text) {
        if(!TextUtils.isEmpty(text)) {

            this.post(new Runnable() {
                @Override

                public void run() {
                    int minPaddingPX=5;
                    int leftPadding = getPaddingLeft();
                    int rightPadding=getPaddingRight();
                    // Starting padding floor is 5dp in pixels, for example 10 at density 2.0.
                    int minPadding= (int) (minPaddingPX *ScreenUtils.getDensity(getContext()));
                    TextView view = AutoFitTextView.this;
                    Paint paint = getPaint();
                    // 最大显示的宽度
                    int contentWidth=view.getWidth() - leftPadding - rightPadding;
                    // 当前字体大小
                    float textSize = paint.getTextSize();
                    DebugLog2.d("初始大小="+textSize);
                    float textLength = paint.measureText(text);
                    DebugLog2.d("contentWidth="
                            +contentWidth
                            +",textLength="+textLength
                            +",leftPadding="+leftPadding
                            +",minPadding="+minPadding);
                    // Each pass scales the size by 0.9, for example 20px to 18 and then 16.2,
                    // until the measured text fits. A width of 0 or less, such as an unlaid-out
                    // view, skips the loop.
                    while (textLength > contentWidth && contentWidth>0) {
                        textSize = 0.9f * textSize;
                        paint.setTextSize(textSize);
                        textLength = paint.measureText(text);
                        // While a side padding exceeds the floor, the floor grows by 1.2 and
                        // larger paddings are clamped to it. With left padding 40px and a floor of
                        // 10, the floor becomes 12 and the padding drops to 12. After that the
                        // branch stops running, and only the text size keeps shrinking.
                        if (leftPadding>minPadding || rightPadding >minPadding) {
                            /*
                            增大最小padding
                             */
                            minPadding=(int) (minPadding*1.2f);
                            if(leftPadding>minPadding) {
                                leftPadding=minPadding;
                            }
                            if(rightPadding>minPadding) {
                                rightPadding=minPadding;
                            }
                            view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());
                            contentWidth=view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                            DebugLog2.d("重设paddingLeft后 contentWidth="+contentWidth
                                    +",realMinPadding="+minPadding);
                        }
                    }
                    DebugLog2.d("适应后的大小="+textSize);

                    // Sets the text again so the view shows the string with the paint size chosen
                    // above.
                    view.setText(text);
                }

            });
        }
    }




}
