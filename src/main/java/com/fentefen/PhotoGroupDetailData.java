/*
 * Serializable record of one label string and a list of image strings.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroupDetailData implements SerializableEx
{
    private final static long serialVersionUID = -1441405485577471161L;

    public String label1;
    public List<String> imgs = new ArrayList<String>();
}
