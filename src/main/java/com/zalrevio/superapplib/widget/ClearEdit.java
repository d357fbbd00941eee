/*
 * Compound input field that inflates a layout holding an EditText plus a clear icon and a
 * microphone icon, and forwards most editing calls to that EditText. It listens to its own
 * EditText's text and focus changes, and updateRightIcon shows the clear icon only while the field
 * is focused and non-empty; in ALL mode the mic icon takes the clear icon's place when the field
 * is focused and empty. initView wires listeners and icons first, then applies XML attributes in
 * readTypedArray, and adds the inflated view last. Every forwarding method checks that the inner
 * views exist and otherwise does nothing.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.ThemeUtils;
import com.zalrevio.superapplib.utils.ViewUtil;

/**
 * 带有清除按钮和输入监听的EditText View
 */
public class ClearEdit extends RelativeLayout implements
        View.OnFocusChangeListener,
        TextWatcher {
    private Context context;
    private View innerView;
    private EditText editText;
    private ImageView clearIcon;
    private ImageView micIcon;

    /**
     * Mirrors the EditText's latest focus state, so updateRightIcon can run from text changes that
     * carry no focus information.
     */
    private boolean hasFocused; //原始编辑框是否有焦点
    private boolean micVisible = false; //是否显示语音输入
    private boolean clearVisible = false; //是否显示清空图标
    /**
     * Stored as the int from the XML attribute or setRightIconMode and compared against
     * RightIconMode.value; the default is CLEAR.
     */
    private int rightIconMode = RightIconMode.CLEAR.value;

    /**
     * The values 0, 1 and 2 must match the integers the rightIconMode attribute supplies. Only ALL
     * changes the mic icon automatically; in CLEAR and MIC modes it keeps whatever visibility the
     * attributes or setMicIconVisible gave it.
     */
    public enum RightIconMode {
        CLEAR(0),
        MIC(1),
        ALL(2);

        public int value = 0;

        RightIconMode(int value) {
            this.value = value;
        }
    }


    public ClearEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    public ClearEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    public ClearEdit(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated against this view for its layout params but attached later by
        // addView, after the attributes have adjusted the child views.
        innerView = inflater.inflate(R.layout.view_clear_edit, this, false);

        editText = innerView.findViewById(R.id.editText);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);

        clearIcon = innerView.findViewById(R.id.clearIcon);
        clearIcon.setImageDrawable(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_img_del, 0xffc2c2c2));
        // Clearing the text fires onTextChanged, which then hides the clear icon through
        // updateRightIcon.
        setClearIconOnClickListener(v -> {
            setText("");
        });
        micIcon = innerView.findViewById(R.id.micIcon);
        micIcon.setImageDrawable(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_btn_record, 0xff424242));
        // An empty default handler; since the setter ignores null, callers can replace this
        // handler but not remove it.
        setMicIconOnClickListener(v -> {
        });

        readTypedArray(attrs);

        addView(innerView);
    }

    public void setClearIconOnClickListener(View.OnClickListener listener) {
        if (clearIcon != null && listener != null) {
            clearIcon.setOnClickListener(listener);
        }
    }
    public void setMicIconOnClickListener(View.OnClickListener listener) {
        if (micIcon != null && listener != null) {
            micIcon.setOnClickListener(listener);
        }
    }

    /**
     * Does nothing when attrs is null, as with the one-argument constructor, leaving the inflated
     * layout as it is and the mode at CLEAR. Otherwise each attribute falls back to a default,
     * e.g. height 50dp and side paddings 7dp and 10dp converted to pixels, with vertical padding
     * forced to 0.
     */
    private void readTypedArray(AttributeSet attrs) {
        TypedArray typedArray = attrs != null && context != null ? context.obtainStyledAttributes(attrs, R.styleable.ClearEdit) : null;
        if (typedArray == null) {
            return;
        }
        rightIconMode = typedArray.getInt(R.styleable.ClearEdit_rightIconMode, RightIconMode.CLEAR.value);
        if(editText != null){
            int etWidth = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_etWidth, LayoutParams.MATCH_PARENT);
            int etHeight = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_etHeight, DensityUtils.dip2px(50));
            RelativeLayout.LayoutParams params = (LayoutParams) editText.getLayoutParams();
            params.width = etWidth;
            params.height = etHeight;
            editText.setLayoutParams(params);

            // Without an etBackground resource the EditText's background is cleared rather than
            // left at the layout's value.
            int bg = typedArray.getResourceId(R.styleable.ClearEdit_etBackground, 0);
            if(bg != 0){
                editText.setBackgroundResource(bg);
            } else {
                ViewUtil.setBackground(editText,null);
            }

            int drawableLeft = typedArray.getResourceId(R.styleable.ClearEdit_etDrawableLeft, 0);
            if(drawableLeft != 0){
                Drawable drawable = ContextCompat.getDrawable(context, drawableLeft);
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                editText.setCompoundDrawables(drawable, null, null, null);
            }
            int drawablePadding = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_etDrawablePadding
                    , DensityUtils.dip2px(20));
            // The padding attribute is read regardless but applied only when a left drawable
            // exists.
            if(drawableLeft != 0){
                editText.setCompoundDrawablePadding(drawablePadding);
            }

            String hint = typedArray.getString(R.styleable.ClearEdit_etHint);
            if(!TextUtils.isEmpty(hint)){
                editText.setHint(hint);
            }

            int paddingLeft = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_etPaddingLeft
                    , DensityUtils.dip2px(7));
            int paddingRight = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_etPaddingRight
                    , DensityUtils.dip2px(10));
            editText.setPadding(paddingLeft,0,paddingRight,0);

            boolean singleLine = typedArray.getBoolean(R.styleable.ClearEdit_etSingleLine, false);
            editText.setSingleLine(singleLine);

            int etTextColor = typedArray.getColor(R.styleable.ClearEdit_etTextColor, Color.BLACK);
            editText.setTextColor(etTextColor);

            int etTextColorHint = typedArray.getColor(R.styleable.ClearEdit_etTextColorHint, Color.BLACK);
            editText.setHintTextColor(etTextColorHint);

            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX; passing
            // it as sp would scale it twice. The 18sp default is converted the same way.
            float etTextSize = typedArray.getDimension(R.styleable.ClearEdit_etTextSize, DensityUtils.sp2px(18));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTextSize);

            String etInputType = typedArray.getString(R.styleable.ClearEdit_etInputType);
            // Only "textPassword" and "number", matched without regard to case, change the input
            // type; any other value keeps the layout's type.
            if ("textPassword".equalsIgnoreCase(etInputType)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 默认隐藏密码
            } else if ("number".equalsIgnoreCase(etInputType)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // -1 means no limit; a value of 0 or more replaces every existing input filter with a
            // single length filter.
            int etMaxLength = typedArray.getInt(R.styleable.ClearEdit_etMaxLength, -1);
            if (etMaxLength > -1) {
                InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(etMaxLength);
                editText.setFilters(new InputFilter[]{lengthFilter});
            }

            String etImeOptions = typedArray.getString(R.styleable.ClearEdit_etImeOptions);
            if ("actionSearch".equalsIgnoreCase(etImeOptions)) {
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
        }

        boolean clearVisibility = typedArray.getBoolean(R.styleable.ClearEdit_clearVisibility, false);
        boolean micVisibility = typedArray.getBoolean(R.styleable.ClearEdit_micVisibility, false);
        if(clearIcon != null){
            setClearIconVisible(clearVisibility);

            int clearMarginRight = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_clearMarginRight
                    , DensityUtils.dip2px(10));
            // The clear icon is always forced to 20dp square, while the mic icon keeps its layout
            // size and only gets a right margin.
            LayoutParams paramsClearIcon = (LayoutParams) clearIcon.getLayoutParams();
            paramsClearIcon.rightMargin = clearMarginRight;
            paramsClearIcon.width = DensityUtils.dip2px(20);
            paramsClearIcon.height = DensityUtils.dip2px(20);
            clearIcon.setLayoutParams(paramsClearIcon);
        }
        if(micIcon != null){
            setMicIconVisible(micVisibility);

            int micMarginRight = typedArray.getDimensionPixelOffset(R.styleable.ClearEdit_micMarginRight
                    , DensityUtils.dip2px(10));
            LayoutParams params = (LayoutParams) micIcon.getLayoutParams();
            params.rightMargin = micMarginRight;
            micIcon.setLayoutParams(params);
        }

        // Must stay after the last read, since the TypedArray can't be used once recycled.
        typedArray.recycle();
    }
    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }
    public void setText(int resid) {
        if (editText != null) {
            editText.setText(resid);
        }
    }
    public void setSelection(int index) {
        if (editText != null) {
            editText.setSelection(index);
        }
    }
    /**
     * Returns "" rather than null when the inner EditText is missing.
     */
    public String getText() {
        return editText != null ? StringUtils.getNoneNullString(editText.getText().toString()) : "";
    }
    public Spannable getSpannableText() {
        return editText != null ? editText.getText() : null;
    }
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (editText != null && textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }
    public EditText getEditText() {
        return this.editText;
    }
    /**
     * The stored flag changes only when the icon exists, so the getter reports the last visibility
     * actually applied.
     */
    public void setClearIconVisible(boolean visible) {
        if (clearIcon != null) {
            clearVisible = visible;
            clearIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }
    public boolean getClearIconVisible() {
        return clearVisible;
    }
    public void setMicIconVisible(boolean visible) {
        if (micIcon != null) {
            micVisible = visible;
            micIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }
    public boolean getMicIconVisible() {
        return micVisible;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateRightIcon();
    }
    @Override
    public void afterTextChanged(Editable editable) {
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hasFocused = hasFocus;
        updateRightIcon();
    }

    /**
     * In ALL mode the mic icon is the opposite of the clear icon, e.g. focused with "ab" shows
     * clear and hides mic, focused and empty hides clear and shows mic. Losing focus hides only
     * the clear icon and leaves the mic as it was.
     */
    private void updateRightIcon() {
        if (hasFocused) {
            setClearIconVisible(getText().length() > 0);
            if (rightIconMode == RightIconMode.ALL.value) {
                setMicIconVisible(!getClearIconVisible());
            }
        } else {
            setClearIconVisible(false);
        }
    }

    public void requestEtFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }
    public void setEtFocusable(boolean focusable) {
        if (editText != null) {
            editText.setFocusable(focusable);
        }
    }
    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        if(editText != null){
            editText.setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    public void setHint(String hint) {
        if(editText != null){
            editText.setHint(hint);
        }
    }
    public void setHint(int hint) {
        if(editText != null){
            editText.setHint(hint);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l){
        if(editText != null){
            editText.setOnEditorActionListener(l);
        }
    }

    /**
     * Does not refresh the icons at once; the new mode applies from the next text or focus change.
     */
    public void setRightIconMode(int rightIconMode) {
        this.rightIconMode = rightIconMode;
    }
}
