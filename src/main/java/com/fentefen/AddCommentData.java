/*
 * Serializable record holding an integer id and two integers, x and y.
 */
package com.fentefen;

public class AddCommentData implements SerializableEx
{
    private final static long serialVersionUID = 7901191970929859145L;

    public int id;
    public int x;
    public int y;
}
