/*
 * Draws a progress indicator of three StepIndexViewItem children, each with an icon, a label and
 * left and right connector lines. setList changes the labels and step count, setCurrent moves the
 * highlight, and both redraw through refreshViews, which recomputes every item from the shared
 * fields stepCount, currentStep, activeFlag and stepTextIds.
 */
package com.neusoft.gopaync.ecard.stepview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.neusoft.gopaync.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * @ClassName: StepIndexView
 * @Description: 进度条控件
 */
public class StepIndexView extends LinearLayout {

    private Context context;

    private LinearLayout rootView;

    private List<StepIndexViewItem> items = new ArrayList<>();

    /**
     * Looked up by step index in refreshViews, so each icon list needs one entry per item.
     */
    private List<Integer> doneIconIds = new ArrayList<>(Arrays.asList(R.drawable.ico_stepview_done,
            R.drawable.ico_stepview_done, R.drawable.ico_stepview_done));

    private List<Integer> undoneIconIds = new ArrayList<>(Arrays.asList(R.drawable.ico_stepview_undone,
            R.drawable.ico_stepview_undone, R.drawable.ico_stepview_undone));

    private List<Integer> stepTextResIds = new ArrayList<>(Arrays.asList(R.string.ecard_stepview_str1,
            R.string.ecard_stepview_str2, R.string.ecard_stepview_str3));

    /**
     * Points at the defaults or at the caller's list, which is kept by reference, not copied.
     */
    private List<Integer> stepTextIds;

    private int stepCount = 3;

    private int currentStep = 0;

    /**
     * A non-zero value also colors the current step's right line blue.
     */
    private int activeFlag = 0;

    public StepIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        stepCount = 3;
        stepTextIds = stepTextResIds;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then added as this view's only child.
        rootView = (LinearLayout) inflater.inflate(R.layout.view_step_index, null);
        if (rootView != null) {
            items.add((StepIndexViewItem) rootView.findViewById(R.id.item0));
            items.add((StepIndexViewItem) rootView.findViewById(R.id.item1));
            items.add((StepIndexViewItem) rootView.findViewById(R.id.item2));
            addView(rootView);
            refreshViews();
        }

    }

    /**
     * 
     * @Title: refreshViews
     * @Description: 刷新
     * @return void
     */
    private void refreshViews() {
        if (rootView != null) {
            // Walks all three items whatever stepCount is, so surplus items are hidden further
            // down.
            for (int i = 0; i < 3; i++) {
                StepIndexViewItem item = items.get(i);
                // The first item hides its left line and the last counted item hides its right
                // line.
                if (i == 0) {
                    item.setLineVisibility(View.INVISIBLE, View.VISIBLE);
                } else if (i == stepCount - 1) {
                    item.setLineVisibility(View.VISIBLE, View.INVISIBLE);
                } else {
                    item.setLineVisibility(View.VISIBLE, View.VISIBLE);
                }
                if (i < currentStep) {
                    item.setImageResource(doneIconIds.get(i));
                    item.setTextColor(R.color.black);
                    item.setLineColor(R.color.blue_orginal, R.color.blue_orginal);
                } else if (i == currentStep) {
                    item.setImageResource(doneIconIds.get(i));
                    item.setTextColor(R.color.black);
                    item.setLineColor(R.color.blue_orginal, activeFlag != 0 ? R.color.blue_orginal
                            : R.color.gray_hint);
                } else {
                    item.setImageResource(undoneIconIds.get(i));
                    item.setTextColor(R.color.gray_hint);
                    item.setLineColor(R.color.gray_hint, R.color.gray_hint);
                }
                // Labels are read only for counted items, so a list shorter than three works; the
                // remaining items are hidden with GONE.
                if (i < stepCount) {
                    item.setVisibility(View.VISIBLE);
                    item.setText(this.context.getResources().getString(stepTextIds.get(i)));
                } else {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 
     * @Title: setList
     * @Description: 设置步骤
     * @param @param texts
     * @return void
     */
    public void setList(List<Integer> texts) {
        // A null list is ignored, keeping the previous labels and count.
        if (texts != null) {
            stepCount = texts.size();
            stepTextIds = texts;
            refreshViews();
        }
    }

    /**
     * 
     * @Title: setCurrent
     * @Description: 设置当前步数
     * @param @param currentStep
     * @return void
     */
    public void setCurrent(int currentStep, int activeFlag) {
        // There is no range check: 3 or more marks every item done, and a negative value marks
        // none.
        this.currentStep = currentStep;
        this.activeFlag = activeFlag;
        refreshViews();
    }

}
