/*
 * Serializable record of two label strings and a list of image strings.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class KissReadyData implements SerializableEx
{
    private final static long serialVersionUID = -3451953632645136938L;

    public String label1;
    public String label2;
    public List<String> imgs = new ArrayList<String>();
}
