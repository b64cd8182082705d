/*
 * Serializable message list whose elements are typed as the base MessageDataInfo, so it can also
 * hold the two subclasses. System entries add a title. Comment entries add a sender name and a
 * CommentGroup, which links a DiscoveryData.Group with photo, comment and thread ids and a ctype.
 * Java serialization restores each element as its own runtime subclass.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListData implements SerializableEx
{
    private final static long serialVersionUID = 4955465465544507270L;
    public List<MessageDataInfo> list = new ArrayList<MessageDataInfo>();
    
    /**
     * No serialVersionUID is declared here, so serialization computes one from the class
     * structure, and any change to the fields alters it.
     */
    public static class CommentGroup implements SerializableEx
    {
    	public DiscoveryData.Group group;
    	public int photoId = 0;				//图片id
    	public int commentId = 0; 			//评论id
    	public int threadId = 0;
    	public int ctype = 0;
    }
	public static class MessageDataInfo implements SerializableEx
	{
	    private final static long serialVersionUID = 4596712426412209458L;
	
	    public String fromUserAvatar = "";
	    public short type;           //消息类型
	    public short status;        //读取状态
	    public Date time;
	    public String content = "";
	    /**
	     * The subclasses' extra fields default to empty strings or null until they are set.
	     */
	    public int msgIg;
	}
	
	public static class MessageDataSystemInfo extends MessageDataInfo
	{
		public String title = "";
	}
	
	public static class MessageDataCommentInfo extends MessageDataInfo
	{
		public CommentGroup commentGroup;
		public String fromUserName = "";
	};
}
