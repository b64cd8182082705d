/*
 * Marker interface that extends Serializable, adds no methods and is implemented by the data
 * classes.
 */
package com.fentefen;

import java.io.Serializable;

public interface SerializableEx extends Serializable
{
}
