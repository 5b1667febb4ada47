/*
 * A plain view filled with translucent white and made clickable, so it takes any touch that lands
 * on it; both constructors share init.
 */
package com.neusoft.gopaync.function.drugcart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 购物车中不可购买的商品上盖的半透明遮罩。显示时吃掉落在其上的点击，使被遮住的商品不能操作。
 */
public class MaskView extends View {

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#99FFFFFF"));
        setClickable(true);
    }
}
