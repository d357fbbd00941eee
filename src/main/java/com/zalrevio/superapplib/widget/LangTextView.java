/*
 * Remembers string resource ids for its text and hint so reLoadLanguage can look them up again
 * after the language changes. The ids come from the layout attributes at construction or from
 * setTextById. setTextWithString clears the text id, so a later reload leaves that literal text as
 * it is.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrevio.superapplib.utils.StringUtils;

/**
 * Text view whose text and hint follow a language switch; the text counterpart of LangButton.
 */
public class LangTextView extends AppCompatTextView implements LangView{
    private int textId;
    private int hintId;

    public LangTextView(Context context) {
        super(context);
        init(null);
    }

    public LangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LangTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Takes the resource ids from the layout's android:text / android:hint references (e.g. @123)
            String text = attrs.getAttributeValue(ANDROID_XML, "text");
            if (text != null && text.length() >= 2) {
                // substring(1) drops the leading marker before the decimal id. A value that is not
                // a number, such as literal text, becomes 0 through string2int, and reload treats
                // 0 as no id.
                textId = StringUtils.string2int(text.substring(1, text.length()));
            }

            String hint = attrs.getAttributeValue(ANDROID_XML, "hint");
            if (hint != null && hint.length() >= 2) {
                hintId = StringUtils.string2int(hint.substring(1, hint.length()));
            }
        }
    }

    @Override
    public void setTextById(int textId) {
        this.textId = textId;

        setText(textId);
    }

    @Override
    public void setTextWithString(String text) {
        this.textId = 0;

        setText(text);
    }

    @Override
    public void reLoadLanguage() {
        try {
            if (textId > 0) {
                setText(textId);
            }

            if (hintId > 0) {
                setHint(hintId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
