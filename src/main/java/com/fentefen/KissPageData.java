/*
 * Same fields and serialVersionUID as FlowerPageData: id, name, integer price, unit and label.
 */
package com.fentefen;

public class KissPageData implements SerializableEx
{
    private final static long serialVersionUID = -3451953632645136938L;

    public int id;
    public String name;
    public int price;
    public String unit;
    public String label;
}
