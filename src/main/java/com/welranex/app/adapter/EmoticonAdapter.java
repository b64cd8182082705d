/*
 * Emoticon grid adapter that passes item width and height to AutoFitAdapter and narrows its click
 * listener to Object items.
 */
package com.welranex.app.adapter;

/**
 * 表情格子：条目是 "assets://bq/N.png" 这样的图片地址，或删除键的 drawable 资源id（Integer）。
 */
public class EmoticonAdapter extends AutoFitAdapter<Object> {

    public interface OnItemClickListener extends AutoFitAdapter.OnItemClickListener<Object> {
    }

    public EmoticonAdapter(int itemWidth, int itemHeight) {
        super(itemWidth, itemHeight);
    }
}
