/*
 * Serializable list of groups, each holding a list of DiscoveryData.Ph records, so it relies on
 * that nested class staying serializable.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroupsData implements SerializableEx
{
    private final static long serialVersionUID = 1L;

    public List<PhotoGroupData> groups = new ArrayList<PhotoGroupData>();

    public static class PhotoGroupData implements SerializableEx
    {
        private final static long serialVersionUID = 1L;

        public List<DiscoveryData.Ph> photos = new ArrayList<DiscoveryData.Ph>();
    }
}
