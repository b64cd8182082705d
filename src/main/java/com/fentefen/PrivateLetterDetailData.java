/*
 * Serializable conversation detail: two header fields plus a list of PrivateLetterData messages,
 * each of which also carries an integer giftId.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Neither this class nor PrivateLetterData declares a serialVersionUID, so each gets one computed
 * from its structure.
 */
public class PrivateLetterDetailData implements SerializableEx
{
	public String fromUserAvatar = "";                     //对方头像
    public boolean privateLetterOn;                        //是否接受私信
	
	public List<PrivateLetterData> list = new ArrayList<PrivateLetterData>();
	
	public static class PrivateLetterData implements SerializableEx
	{
		public int plid = 0;                               //私信id
		public String content = "";                        //私信类容
        public Date time;                                  //私信带的时间
        public boolean toMe;                               //是否是对我说的
		
		public int giftId;
	};
}
