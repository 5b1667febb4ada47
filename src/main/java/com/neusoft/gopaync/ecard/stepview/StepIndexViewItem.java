/*
 * One step of the progress indicator. It inflates a layout with a label, an icon and left and
 * right connector lines, adds it as its only child, and exposes setters that StepIndexView calls
 * on every refresh. The color setters take color resource ids and resolve them through the
 * context's resources.
 */
package com.neusoft.gopaync.ecard.stepview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * 
 * @ClassName: StepIndexViewItem
 * @Description: 进度条item
 */
public class StepIndexViewItem extends RelativeLayout {

    /**
     * Kept from construction so the color setters can resolve resources.
     */
    private Context context;

    private TextView textView;

    private ImageView pictureView;

    /**
     * Connector lines to the neighbouring steps; each is tinted and shown or hidden independently.
     */
    private ImageView lineLeftView;

    private ImageView lineRightView;

    /**
     * Every constructor runs initView, so the child views exist however the item is created, from
     * code or from XML.
     */
    public StepIndexViewItem(Context context) {
        super(context, null, 0);
        this.context = context;
        initView();
    }

    public StepIndexViewItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initView();
    }

    public StepIndexViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 将XML布局文件转换成View对象
        View view = inflater.inflate(R.layout.view_step_index_item, null);
        if (view != null) {
            textView = (TextView) view.findViewById(R.id.textView);
            pictureView = (ImageView) view.findViewById(R.id.imageViewPic);
            lineLeftView = (ImageView) view.findViewById(R.id.imageViewLineLeft);
            lineRightView = (ImageView) view.findViewById(R.id.imageViewLineRight);
            addView(view);
        }
    }

    /**
     * 
     * @Title: setText
     * @Description: 设置文字
     * @param @param text
     * @return void
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 
     * @Title: setTextColor
     * @Description: 设置文字颜色
     * @param @param color
     * @return void
     */
    public void setTextColor(int color) {
        // Expects a color resource id such as R.color.black, not an ARGB value; getColor turns the
        // id into the actual color.
        textView.setTextColor(this.context.getResources().getColor(color));
    }

    /**
     * 
     * @Title: setImageDrawable
     * @Description: 设置图片
     * @param @param drawable
     * @return void
     */
    public void setImageDrawable(Drawable drawable) {
        pictureView.setImageDrawable(drawable);
    }

    /**
     * 
     * @Title: setImageResource
     * @Description: 设置图片
     * @param @param resource
     * @return void
     */
    public void setImageResource(int resource) {
        // Takes a drawable resource id; StepIndexView passes the done or undone icon here.
        pictureView.setImageResource(resource);
    }

    /**
     * 
     * @Title: setLineVisibility
     * @Description: 设置线可见性
     * @param @param left
     * @return void
     */
    public void setLineVisibility(int left, int right) {
        // Both arguments are View visibility constants; INVISIBLE still reserves the line's space,
        // unlike GONE.
        lineLeftView.setVisibility(left);
        lineRightView.setVisibility(right);
    }

    /**
     * 
     * @Title: setLineColor
     * @Description: 设置线颜色
     * @param @param leftColor
     * @param @param rightColor
     * @return void
     */
    public void setLineColor(int leftColor, int rightColor) {
        // A resource id of 0 falls back to white for that line; SRC_IN keeps the line image's
        // shape and replaces its color with the tint.
        if (leftColor != 0) {
            lineLeftView.setColorFilter(this.context.getResources().getColor(leftColor),
                    PorterDuff.Mode.SRC_IN);
        } else {
            lineLeftView.setColorFilter(this.context.getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }
        // The right line follows the same rule independently, e.g.
        // setLineColor(R.color.blue_orginal, 0) gives a blue left line and a white right line.
        if (rightColor != 0) {
            lineRightView.setColorFilter(this.context.getResources().getColor(rightColor),
                    PorterDuff.Mode.SRC_IN);
        } else {
            lineRightView.setColorFilter(this.context.getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }
    }
}
