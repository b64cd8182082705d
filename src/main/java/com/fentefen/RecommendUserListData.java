/*
 * Serializable list of RecommendUserInfo entries, each a userId defaulting to 0 plus user_name and
 * photo_url strings defaulting to empty.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserListData implements SerializableEx
{
	private final static long serialVersionUID = 4955465465544507270L;
	public List<RecommendUserInfo> list = new ArrayList<RecommendUserInfo>();

	public static class RecommendUserInfo implements SerializableEx
	{
		public int userId = 0;
		public String user_name = "";
		public String photo_url = "";
	}
}
