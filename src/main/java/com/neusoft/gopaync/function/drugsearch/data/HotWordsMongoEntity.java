/*
 * Holds the search hot words as a String array, which is null until set.
 */
package com.neusoft.gopaync.function.drugsearch.data;

import java.io.Serializable;

/**
 * 搜索热词
 */
public class HotWordsMongoEntity implements Serializable {

    private static final long serialVersionUID = 514030125915388383L;

    private String[] words;	// 热词

    public String[] getWords() {
        return words;
    }

    public void setWords(String[] words) {
        this.words = words;
    }
}
