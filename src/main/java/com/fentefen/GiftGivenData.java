/*
 * Serializable type with no fields, so an instance carries only its class.
 */
package com.fentefen;

public class GiftGivenData implements SerializableEx
{
    private final static long serialVersionUID = -3928523430569595604L;
}
