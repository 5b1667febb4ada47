/*
 * Holds the result detail returned by getDetail: a list of result items and an ext string.
 * CheckListAdapter checks ext first when choosing the screen to open.
 */
package com.neusoft.gopaync.report.data;

import java.io.Serializable;
import java.util.List;

/**
 * 检验检查报告详细
 * 
 */
public class CheckResultsResponse implements Serializable {

	private static final long serialVersionUID = 5598590280904694913L;

	/** 报告详细list */
    private List<CheckResultResponse> listCheckResult;

    /**
     * When non-null, this decides the screen by itself: the adapter opens the picture view and
     * passes only this value on.
     */
    private String ext;

    public CheckResultsResponse() {
    }

    /**
     * @return listCheckResult
     */
    public List<CheckResultResponse> getListCheckResult() {
        return listCheckResult;
    }

    /**
     * @param listCheckResult 要设置的 listCheckResult
     */
    public void setListCheckResult(List<CheckResultResponse> listCheckResult) {
        this.listCheckResult = listCheckResult;
    }

    /**
     * @return ext
     */
    public String getExt() {
        return ext;
    }

    /**
     * @param ext 要设置的 ext
     */
    public void setExt(String ext) {
        this.ext = ext;
    }
    
}
