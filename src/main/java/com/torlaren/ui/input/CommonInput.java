/*
 * Compound input row inflated from a layout: an optional left icon, an optional left label, an
 * EditText and a clear button, all set up from common_input styled attributes in the constructor.
 * Each set method reads its values from the shared mTypedArray, so all of them must run before it
 * is recycled. A text watcher on the field filters input to the allowed characters, when that
 * attribute is set, and shows the clear button only while the text is non-empty. Tapping the
 * button empties the field, and the watcher then hides the button again. The getters give callers
 * direct access to the four inner views.
 */
package com.torlaren.ui.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaren.ui.R;

/**
 * EdiText封装控件
 */

public class CommonInput extends LinearLayout implements View.OnClickListener {
    private final String TAG = CommonInput.class.getSimpleName();

    /**
     * 左Imageview控件
     */
    private ImageView mIvLeft;

    /**
     * 左TextView控件
     */
    private TextView mTvLeft;

    /**
     * 中间输入框控件
     */
    private EditText mEt;

    /**
     * 右边的清空按钮
     */
    private ImageView mIvClear;

    /**
     * 自定义属性对象的保存实例
     */
    private TypedArray mTypedArray;

    /**
     * 清空按钮的宽度和高度
     */
    private float mIvClearWidth;
    private float mIvClearHeight;
    private int mIvClearBkgId;

    /**
     * 左Imageview的宽度和高度
     */
    private float mIvLeftWidth;
    private float mIvLeftHeight;
    private int mIvLeftBkgId;
    /**
     * 左TextView的文字内容
     */
    private String mTvLeftTxt;
    private int mTvLeftColor;
    private float mTvLeftSize;
    private float mTvLeftMarginLeft;
    /**
     * EditText的属性
     */
    private int mEtTxtColor;
    private float mEtTxtSize;
    private int mEtHintColor;
    private float mEtMarginLeft;
    private String mEtDigits;
    private String mEtHint;

    public CommonInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_input, this, true);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mEt = (EditText) findViewById(R.id.et_input);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.common_input);
        mIvClear.setOnClickListener(this);
        // Starts hidden; the text watcher shows it once the field has text.
        mIvClear.setVisibility(GONE);

        //初始化各个控件
        setIvLeft();
        setTvLeft();
        setEt();
        setIvClear();
        // Recycled only after every attribute has been read; any later read from mTypedArray would
        // be invalid.
        mTypedArray.recycle();
    }

    private void setIvLeft() {
        // -1 marks a missing background; then the icon is hidden and the width and height read
        // below are not applied.
        mIvLeftBkgId = mTypedArray.getResourceId(R.styleable.common_input_iv_left_background, -1);
        // The WRAP_CONTENT default is a negative constant, so the cast to int below passes it to
        // the layout params unchanged.
        mIvLeftWidth = mTypedArray.getDimensionPixelSize(R.styleable.common_input_iv_left_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mIvLeftHeight = mTypedArray.getDimensionPixelSize(R.styleable.common_input_iv_left_height, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (-1 != mIvLeftBkgId) {
            mIvLeft.setBackgroundResource(mIvLeftBkgId);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvLeft.getLayoutParams();
            params.width = (int) mIvLeftWidth;
            params.height = (int) mIvLeftHeight;
            mIvLeft.setLayoutParams(params);
        } else {
            mIvLeft.setVisibility(GONE);
        }
    }

    private void setTvLeft() {
        mTvLeftTxt = mTypedArray.getString(R.styleable.common_input_tv_left_txt);
        mTvLeftColor = mTypedArray.getColor(R.styleable.common_input_tv_left_color, 0);
        // Read as a plain number and applied in sp, so the default is 20 sp.
        mTvLeftSize = mTypedArray.getFloat(R.styleable.common_input_tv_left_size, 20);
        mTvLeftMarginLeft = mTypedArray.getDimensionPixelSize(R.styleable.common_input_tv_left_marginleft, getResources().getDimensionPixelSize(R.dimen.common_input_margin_left));
        // A missing or empty label text hides the label, and its color, size and margin are not
        // applied.
        if (!TextUtils.isEmpty(mTvLeftTxt)) {
            mTvLeft.setText(mTvLeftTxt);
            mTvLeft.setTextColor(mTvLeftColor);
            mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTvLeftSize);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvLeft.getLayoutParams();
            params.leftMargin = (int) mTvLeftMarginLeft;
            mTvLeft.setLayoutParams(params);
        } else {
            mTvLeft.setVisibility(GONE);
        }
    }


    private void setEt() {
        // A missing color attribute gives 0, which is fully transparent text.
        mEtTxtColor = mTypedArray.getColor(R.styleable.common_input_et_txt_color, 0);
        mEtTxtSize = mTypedArray.getFloat(R.styleable.common_input_et_txt_size, 16);
        mEtHintColor = mTypedArray.getColor(R.styleable.common_input_et_txt_hint_color, 0);
        mEtHint = mTypedArray.getString(R.styleable.common_input_et_txt_hint);
        mEtMarginLeft = mTypedArray.getDimensionPixelSize(R.styleable.common_input_et_txt_marginleft, getResources().getDimensionPixelSize(R.dimen.common_input_margin_left));
        mEtDigits = mTypedArray.getString(R.styleable.common_input_et_txt_digits);
        mEt.setTextColor(mEtTxtColor);
        mEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, mEtTxtSize);
        mEt.setHintTextColor(mEtHintColor);
        mEt.setHint(mEtHint);

        //设置是否是密码输入框
        if (mTypedArray.getBoolean(R.styleable.common_input_et_txt_pwd, false)) {
            mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //监听编辑框内容变化，从而控制清空按钮的显示与隐藏（有内容时显示，没有内容时隐藏）
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps only characters found in mEtDigits, e.g. allowed "0123456789" and typed
                // "12a" give "12" with the cursor placed at 2.
                if (!TextUtils.isEmpty(mEtDigits)) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < s.toString().length(); i++) {
                        if (mEtDigits.indexOf(s.toString().charAt(i)) >= 0) {
                            buffer.append(s.toString().charAt(i));
                        }
                    }

                    // setText runs this watcher again; on that pass nothing is removed, so this
                    // check fails and the loop stops after one rewrite.
                    if (buffer.length() < s.length()) {
                        mEt.setText(buffer.toString());
                        mEt.setSelection(buffer.length());
                    }
                    // Button visibility follows the filtered length, not the raw input.
                    onEditTextLengthChange(buffer.length());
                } else
                    onEditTextLengthChange(s.length());
            }
        });
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEt.getLayoutParams();
        params.leftMargin = (int) mEtMarginLeft;
    }

    /**
     * 根据编辑框的内容长度来控制清空按钮的显示与隐藏
     *
     * @param length
     */
    private void onEditTextLengthChange(int length) {
        // Called on every text change, so an empty field, including one cleared by the button,
        // always hides the clear button.
        mIvClear.setVisibility(length > 0 ? VISIBLE : GONE);
    }

    private void setIvClear() {
        // Without a background attribute the button keeps its look and size from the layout; the
        // size attributes are used only with one.
        mIvClearBkgId = mTypedArray.getResourceId(R.styleable.common_input_iv_btn_clear_background, -1);
        mIvClearWidth = mTypedArray.getDimensionPixelSize(R.styleable.common_input_iv_btn_clear_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mIvClearHeight = mTypedArray.getDimensionPixelSize(R.styleable.common_input_iv_btn_clear_height, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (-1 != mIvClearBkgId) {
            mIvClear.setBackgroundResource(mIvClearBkgId);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvClear.getLayoutParams();
            params.width = (int) mIvClearWidth;
            params.height = (int) mIvClearHeight;

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear) {
            // The empty text reaches the watcher, which hides the clear button.
            mEt.setText("");
        }
    }

    /**
     * Returns the inner views directly, so callers can change them after the attributes have been
     * applied.
     */
    public ImageView getmIvLeft() {
        return mIvLeft;
    }

    public TextView getmTvLeft() {
        return mTvLeft;
    }

    public EditText getmEt() {
        return mEt;
    }

    public ImageView getmIvClear() {
        return mIvClear;
    }
}
