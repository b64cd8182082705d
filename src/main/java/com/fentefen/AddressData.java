/*
 * Serializable three-level tree: the root lists P nodes, each P has a name and a list of C nodes,
 * and each C has a name and a list of A leaves holding an integer id and a name.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class AddressData implements SerializableEx
{
    private final static long serialVersionUID = -4731533796191122416L;

    /**
     * Every level's list starts as an empty ArrayList on construction, so a new node can be
     * appended to at once.
     */
    public List<P> list = new ArrayList<P>();

    public static class P implements SerializableEx
    {
        private final static long serialVersionUID = -1780159369664184071L;

        public String name;
        public List<C> list = new ArrayList<C>();

        public static class C implements SerializableEx
        {
            private final static long serialVersionUID = -3675576504520192984L;

            public String name;
            public List<A> list = new ArrayList<A>();

            public static class A implements SerializableEx
            {
                private final static long serialVersionUID = -6957044570341573685L;

                public int id;
                public String name;
            }
        }
    }
}
