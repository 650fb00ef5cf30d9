/*
 * Builds a full-screen filter dialog from two lists of maps: a grid of price buttons, three per
 * row, and a grid of color swatches, five per row. Each group acts like a radio group; one shared
 * click listener per group unselects the previous button and selects the clicked one, and the
 * first item of each group starts selected. Each button's tag is its source map, so OK hands the
 * selected price and color maps (or null) to the listener given to display and then dismisses. The
 * constructor builds everything, and display must be called afterwards to show it.
 */
package com.rallelia.app.artisan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PPFilterDialog {

    /**
     * Receives the chosen maps; an argument is null when its group has no selection, for example
     * after reset or when its list was empty.
     */
    public static interface OnSelectedListener {
        public void onSelected(HashMap<String, Object> price, HashMap<String, Object> color);
    }

    private OnSelectedListener                                    mListener             = null;
    private Context                                               mContext              = null;
    public Dialog                                                mDialog               = null;
    private View                                                  mRootView             = null;
    private LinearLayout                                          layout                = null;

    private ArrayList<HashMap<String, Object>>                    mPrices               = null;
    private ArrayList<HashMap<String, Object>>                    mColors               = null;

    /**
     * Currently selected button of each group, or null; fillContent sets the first items, clicks
     * replace them, and reset clears both.
     */
    private Button                                                mCurrentPriceButton   = null;
    private RoundColorButton                                      mCurrentColorButton   = null;

    /**
     * Single selection: the previous swatch is unselected before the clicked one is stored and
     * selected, and clicking the selected swatch again keeps it selected.
     */
    private android.view.View.OnClickListener mColorClickListener   = new android.view.View.OnClickListener() {
        public void onClick(View view) {
            if (mCurrentColorButton != null) {
                mCurrentColorButton.setSelected(false);
            }
            mCurrentColorButton = (RoundColorButton) view;
            mCurrentColorButton.setSelected(true);
        }
    };

    /**
     * Same single-selection rule as the color listener, applied to price buttons.
     */
    private android.view.View.OnClickListener mPriceClickListener   = new android.view.View.OnClickListener() {
        public void onClick(View view) {
            if (mCurrentPriceButton != null) {
                mCurrentPriceButton.setSelected(false);
            }
            mCurrentPriceButton = (Button) view;
            mCurrentPriceButton.setSelected(true);
        }
    };

    public PPFilterDialog(Context context, ArrayList<HashMap<String, Object>> prices, ArrayList<HashMap<String, Object>> colors) {
        mContext = context;
        mPrices = prices;
        mColors = colors;

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(true);

        // The inflated root is kept here and only attached in display, after show().
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_activity_filter, null);
        layout = (LinearLayout) mRootView.findViewById(R.id.container);

        ImageButton backButton = (ImageButton) layout.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPFilterDialog.this.dismiss();
            }
        });

        Button okButton = (Button) mRootView.findViewById(R.id.button_ok);
        // Reads the tags set in fillContent, so the casts match; when display was given a null
        // listener, nothing is reported but the dialog still closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    HashMap<String, Object> price = null;
                    if (mCurrentPriceButton != null) {
                        price = (HashMap<String, Object>) mCurrentPriceButton.getTag();
                    }
                    HashMap<String, Object> color = null;
                    if (mCurrentColorButton != null) {
                        color = (HashMap<String, Object>) mCurrentColorButton.getTag();
                    }
                    mListener.onSelected(price, color);
                }
                PPFilterDialog.this.dismiss();
            }
        });

        Button resetButton = (Button) mRootView.findViewById(R.id.button_cancel);
        // Reset clears both selections without closing the dialog, so a later OK passes null for
        // both.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentPriceButton != null) {
                    mCurrentPriceButton.setSelected(false);
                }
                mCurrentPriceButton = null;

                if (mCurrentColorButton != null) {
                    mCurrentColorButton.setSelected(false);
                }
                mCurrentColorButton = null;
            }
        });

        // Needs mPrices, mColors and layout, which are assigned above.
        fillContent();
    }

    @SuppressWarnings("unchecked")
    private void fillContent() {

        // 自动布局
        if (mPrices != null && mPrices.size() > 0) {
            TextView textView = new TextView(mContext);
            textView.setText("价格区间(元)");
            textView.setTextSize(15);
            textView.setTextColor(mContext.getResources().getColor(R.color.theme_color_535353));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(Util.dp2px(mContext, 25.0f), Util.dp2px(mContext, 25.0f), 0, Util.dp2px(mContext, 26.0f));
            layout.addView(textView, params);

            LinearLayout contentLayout = new LinearLayout(mContext);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams contenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contenLayoutParams.setMargins(Util.dp2px(mContext, 25.0f), 0, 0, 0);
            layout.addView(contentLayout, contenLayoutParams);

            int i = 0;
            for (HashMap<String, Object> price : mPrices) {
                Button itemView = new Button(mContext);
                itemView.setTag(price);
                if (i == 0) {
                    mCurrentPriceButton = itemView;
                    itemView.setSelected(true);
                }

                itemView.setBackgroundResource(R.drawable.bg_price_selector);
                itemView.setTextColor(mContext.getResources().getColorStateList(R.color.bg_price_text_selector));
                // Each price map must hold a String under "label_name", which becomes the button
                // text.
                itemView.setText((String) price.get("label_name"));
                itemView.setTextSize(15);
                itemView.setOnClickListener(mPriceClickListener);
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemViewParams.setMargins(0, 0, Util.dp2px(mContext, 25.0f), Util.dp2px(mContext, 17.0f));
                contentLayout.addView(itemView, itemViewParams);
                i++;
                if (i % 3 == 0) {
                    contentLayout = new LinearLayout(mContext);
                    contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    contenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contenLayoutParams.setMargins(Util.dp2px(mContext, 25.0f), 0, 0, 0);
                    layout.addView(contentLayout, contenLayoutParams);
                }
            }
        }

        if (mColors != null && mColors.size() > 0) {
            TextView textView = new TextView(mContext);
            textView.setText("颜色");
            textView.setTextSize(15);
            textView.setTextColor(mContext.getResources().getColor(R.color.theme_color_535353));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(Util.dp2px(mContext, 25.0f), 0, 0, Util.dp2px(mContext, 26.0f));
            layout.addView(textView, params);

            LinearLayout contentLayout = new LinearLayout(mContext);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams contenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contenLayoutParams.setMargins(Util.dp2px(mContext, 25.0f), 0, 0, 0);
            layout.addView(contentLayout, contenLayoutParams);

            int i = 0;
            for (HashMap<String, Object> color : mColors) {
                RoundColorButton itemView = new RoundColorButton(mContext);
                itemView.setTag(color);
                if (i == 0) {
                    mCurrentColorButton = itemView;
                    itemView.setSelected(true);
                }

                itemView.setRectAdius(Util.dp2px(mContext, 3.0f));
                // Each color map must hold a color string under "code" such as "#FF0000";
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which stops the constructor.
                String colorCode = (String) color.get("code");
                itemView.mFillColor = Color.parseColor(colorCode);

                itemView.setBackgroundResource(R.drawable.list_product_icon_chooseed);
                itemView.setOnClickListener(mColorClickListener);
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemViewParams.setMargins(0, 0, Util.dp2px(mContext, 28.0f), Util.dp2px(mContext, 17.0f));
                contentLayout.addView(itemView, itemViewParams);
                i++;
                if (i % 5 == 0) {
                    contentLayout = new LinearLayout(mContext);
                    contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    contenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contenLayoutParams.setMargins(Util.dp2px(mContext, 25.0f), 0, 0, 0);
                    layout.addView(contentLayout, contenLayoutParams);
                }
            }
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Replaces any earlier listener. setContentView comes after show() because an AlertDialog
     * installs its own layout on first show, which would replace a view set earlier; the window
     * attributes are then copied and set to MATCH_PARENT in both directions so the dialog fills
     * the screen.
     */
    public void display(OnSelectedListener listener) {
        mListener = listener;
        mDialog.show();
        mDialog.setContentView(mRootView);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(lp);
    }

}
