package com.neusoft.gopaync.home.draggridview;

/**
 * 拖拽排序的回调：开始拖动与结束拖动时通知调用方
 */
public interface DragCallback {

    /**
     * 开始拖动
     * @param position 被拖动项的位置
     */
    void startDrag(int position);

    /**
     * 结束拖动
     * @param position 松手时被拖动项所在的位置
     */
    void endDrag(int position);
}
