/*
 * Serializable policy category with an ID and a name, plus a factory for the synthetic "all"
 * category whose ID is ALL_ID and whose name comes from the app's string resources.
 */
package com.neusoft.gopaync.law.data;

import android.content.Context;

import com.neusoft.gopaync.R;

import java.io.Serializable;

/**
 * 政策法规分类。id 为 -1 的“全部”分类不来自服务端，由 fakeAll 生成，选中时查询全部政策。
 */
public class SiPolicyCategoryEntity implements Serializable {

    private static final long serialVersionUID = -2290754125867718443L;

    /** “全部”分类的 ID */
    public static final Long ALL_ID = -1L;

    private Long id;        // 分类ID
    private String name;    // 分类名称

    /**
     * 生成“全部”分类
     */
    public static SiPolicyCategoryEntity fakeAll(Context context) {
        SiPolicyCategoryEntity all = new SiPolicyCategoryEntity();
        all.setId(ALL_ID);
        // The label is read from resources on each call, so it follows the current locale of the
        // given Context.
        all.setName(context.getString(R.string.law_category_all));
        return all;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
