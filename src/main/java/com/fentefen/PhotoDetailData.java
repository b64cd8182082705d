/*
 * Serializable detail record: a like integer, comment and like counts, and a list of XYS entries,
 * each holding x, y and num integers.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailData implements SerializableEx
{
    private final static long serialVersionUID = 1L;
    public int like;
    public int commentNum;
    public int likeNum;
    public List<XYS> xys = new ArrayList<XYS>();

    public static class XYS implements SerializableEx
    {
        private final static long serialVersionUID = 2248125775877671225L;

        public int x;
        public int y;
        public int num;
    }
}
