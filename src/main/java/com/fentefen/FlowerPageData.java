/*
 * Serializable flat record of an id, a name, an integer price, and unit and label strings.
 */
package com.fentefen;

public class FlowerPageData implements SerializableEx
{
    private final static long serialVersionUID = -3451953632645136938L;

    public int id;
    public String name;
    public int price;
    public String unit;
    public String label;
}
