/*
 * Title bar view that inflates a fixed layout into itself and configures its left, centre and
 * right slots from XML attributes. Construction runs in order: inflate the layout, look up the
 * slot containers, then let init read the styled attributes. In each slot the first child is used
 * as text and the second as image; a non-empty text attribute hides the image, otherwise the image
 * is shown. The getters expose the resolved children so callers can change text, images or click
 * handling after construction.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.StringUtil;

public class BaseTitleView extends LinearLayout{

    private TextView navLeftText;
    private ImageView navLeftImage;
    private LinearLayout mLinearLayoutNav;
    private TextView mTextViewTitle;
    private ImageView mTitleImage;
    private LinearLayout mLinearLayoutTitle;
    private ImageView navRightImage;
    private TextView navRightText;
    private LinearLayout mLinearLayoutRight;
    private LinearLayout mLinearLayoutLeft;
    /**
     * Divider that is shown only when navSplitLine is true; it is hidden by default.
     */
    private View v_split;

    public BaseTitleView(Context context) {
        this(context,null);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here, so inflation and init run however the view is created.
     */
    public BaseTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates base_title with this view as parent, so the layout's views become children that
        // the findViewById calls below can reach.
        View.inflate(context, R.layout.base_title, this);
        mLinearLayoutNav = findViewById(R.id.nav);
        mLinearLayoutTitle = findViewById(R.id.nav_center);
        mLinearLayoutRight = findViewById(R.id.nav_right);
        mLinearLayoutLeft = findViewById(R.id.nav_left);
        v_split = findViewById(R.id.v_split);
        // init must run after these lookups because it reads the children of the slot containers.
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        //import left
        String string = typedArray.getString(R.styleable.BaseTitleView_navLeft_text);
        // Relies on the layout order: child 0 of the left container is a TextView and child 1 an
        // ImageView; any other order throws ClassCastException.
        navLeftText = (TextView) mLinearLayoutLeft.getChildAt(0);
        navLeftImage = (ImageView) mLinearLayoutLeft.getChildAt(1);
        // Text takes precedence: when the text attribute passes StringUtil.isNotEmpty, the image
        // is hidden even if an image attribute is also set.
        if(StringUtil.isNotEmpty(string)){
            navLeftImage.setVisibility(GONE);
            navLeftText.setText(string);
            navLeftText.setVisibility(VISIBLE);
        }
        else{
            Drawable drawable = typedArray.getDrawable(R.styleable.BaseTitleView_navLeft_image);
            // Without an image attribute, the image view keeps whatever the layout gave it but is
            // still made visible.
            if(drawable != null){
                navLeftImage.setImageDrawable(drawable);
            }
            navLeftText.setVisibility(GONE);
            navLeftImage.setVisibility(VISIBLE);
        }

        //import Title
        string = typedArray.getString(R.styleable.BaseTitleView_titleString);
        mTextViewTitle = (TextView) mLinearLayoutTitle.getChildAt(0);
        mTitleImage = (ImageView) mLinearLayoutTitle.getChildAt(1);
        // Follows the same text-over-image rule as the left slot.
        if(StringUtil.isNotEmpty(string)){
            mTextViewTitle.setText(string);
            mTextViewTitle.setVisibility(VISIBLE);
            mTitleImage.setVisibility(GONE);
        }else{
            Drawable drawable = typedArray.getDrawable(R.styleable.BaseTitleView_titleImage);
            if(drawable != null){
                mTitleImage.setImageDrawable(drawable);
            }
            mTextViewTitle.setVisibility(GONE);
            mTitleImage.setVisibility(VISIBLE);
        }

        //navBgColor
        int color = typedArray.getColor(R.styleable.BaseTitleView_navBgColor, context.getResources().getColor(R.color.colorPrimary));
        // Falls back to colorPrimary when navBgColor is not set.
        mLinearLayoutNav.setBackgroundColor(color);
        //titleColor: defaults to white like the right text, so it shows on the default bar colour
        color = typedArray.getColor(R.styleable.BaseTitleView_titleColor, context.getResources().getColor(R.color.white));
        mTextViewTitle.setTextColor(color);

        //import right
        string = typedArray.getString(R.styleable.BaseTitleView_navRightText);
        navRightText = (TextView) mLinearLayoutRight.getChildAt(0);
        navRightImage = (ImageView) mLinearLayoutRight.getChildAt(1);
        boolean style = typedArray.getBoolean(R.styleable.BaseTitleView_navRightStyleBold, false);
        if(StringUtil.isNotEmpty(string)){
            navRightText.setText(string);
            if(style){
                navRightText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // When bold is on, both a bold typeface and fake bold on the paint are applied; when
            // it is off, fake bold is cleared and the typeface is left as the layout set it.
            navRightText.getPaint().setFakeBoldText(style);
            navRightText.setVisibility(VISIBLE);
            navRightImage.setVisibility(GONE);
        }else{
            Drawable drawable = typedArray.getDrawable(R.styleable.BaseTitleView_navRightImage);
            if(drawable != null){
                navRightImage.setImageDrawable(drawable);
            }
            navRightText.setVisibility(GONE);
            navRightImage.setVisibility(VISIBLE);
        }
        // The right text colour is applied in both branches, so it still holds if the text is
        // shown later through getNavRightText.
        int rightTextColor = typedArray.getColor(R.styleable.BaseTitleView_navRightColor, context.getResources().getColor(R.color.white));
        navRightText.setTextColor(rightTextColor);

        boolean showSplitLine = typedArray.getBoolean(R.styleable.BaseTitleView_navSplitLine,false);
        v_split.setVisibility(showSplitLine ? VISIBLE : GONE);
        // Returns the TypedArray for reuse; it must not be read after this call.
        typedArray.recycle();
    }

    /**
     * Getters return the live child views, so any change made through them shows directly in the
     * bar.
     */
    public TextView getNavLeftText() {
        return navLeftText;
    }

    public View getV_split() {
        return v_split;
    }

    public ImageView getNavLeftImage() {
        return navLeftImage;
    }

    public ImageView getNavRightImage() {
        return navRightImage;
    }

    public TextView getNavRightText() {
        return navRightText;
    }

    public TextView getTextViewTitle() {
        return mTextViewTitle;
    }

    public LinearLayout getLinearLayoutLeft() {
        return mLinearLayoutLeft;
    }

    public LinearLayout getLinearLayoutRight() {
        return mLinearLayoutRight;
    }

    public LinearLayout getLinearLayoutTitle() {
        return mLinearLayoutTitle;
    }

    public ImageView getTitleImage() {
        return mTitleImage;
    }
}
