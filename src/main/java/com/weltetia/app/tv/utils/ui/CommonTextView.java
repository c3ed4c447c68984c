package com.weltetia.app.tv.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.utils.DPIUtil;

/**
 * 可以自动根据getWidth(),分割TextView显示的字符串
 */
public class CommonTextView extends TextView {

    private ViewGroup.MarginLayoutParams layoutParams;

    public CommonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setTextSize(getTextSize());
        getPaint().setColor(getCurrentTextColor());
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // 绘制的X左边位置
        float x = 0;
        // 第一行的基线位置
        float y = textHeight;
        String txt = getText().toString();
        if (layoutParams == null) {
            //这里设置了TextView的layoutParams
            layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        }

        //这里设置了TextView右边的间距是固定的
        int rigth = DPIUtil.dip2pxByMultiples(4);
        int extraSpace = 0;
        if (DPIUtil.isHigh()) {
            extraSpace = 2;
        }
        // Lines are split against the view width minus the fixed right gap.
        String[] array = autoSplit(txt, getPaint(), getWidth() - rigth);
        for (String string : array) {
            // Entries stay null when fewer lines are filled than were allocated; isEmpty skips
            // them.
            if (!TextUtils.isEmpty(string)) {
                canvas.drawText(string, x, y, getPaint());
                // Baseline step is leading + text height + extraSpace. With height 30, leading 0
                // and extra 2, baselines fall at 30, 62 and 94.
                y += fm.leading + textHeight + extraSpace;
            }

        }
    }

    /**
     * 自动分割文本
     *
     * @param content 需要分割的文本
     * @param p 画笔，用来根据字体测量文本的宽度
     * @param width 最大的可显示宽度
     * @return 一个字符串数组，返回根据给出宽度分割的文本
     */
    private String[] autoSplit(String content, Paint p, float width) {
        int length = content.length();
        float textWidth = p.measureText(content);
        // Text that fits, including an empty string, is returned whole as one line.
        if (textWidth <= width) {
            return new String[] {
                content
            };
        }
        int lineCount = 0;
        int start = 0, end = 1;
        // 计算行数
        // Every line but the first holds at least one character; the first stays empty when its
        // character alone is wider than width. So 10 characters need at most 11 slots.
        lineCount = length + 1;
        String[] lines = new String[lineCount];
        int i = 0;
        while (start < length) {
            // Once the span start..end measures wider than width, it is emitted without its last
            // character, with which the next line starts.
            if (p.measureText(content, start, end) > width) {
                lines[i++] = (String) content.subSequence(start, end - 1);
                start = end - 1;
            }

            // End of string: the remaining text from start becomes the last line.
            if (end == length) {
                lines[i] = (String) content.subSequence(start, end);
                break;
            }
            end += 1;
        }
        return lines;
    }
}
