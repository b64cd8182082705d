package com.welranex.app.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * A searched word and how often it was searched (ORMLite table of SearchHistoryDao).
 */
public class SearchHistoryBean {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "words")
    private String words;

    @DatabaseField(columnName = "count")
    private int count;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getCount() {
        return count;
    }
}
