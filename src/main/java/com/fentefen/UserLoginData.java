/*
 * Serializable record of an integer id and a name.
 */
package com.fentefen;

public class UserLoginData implements SerializableEx {
    private final static long serialVersionUID = 5163284150839588782L;

    public int id;
    public String name;
}
