/*
 * Serializable list of PrivateLetterSummaryInfo rows. Each row pairs an integer plsId with the
 * commented user, content, time and unread-count fields.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrivateLetterListData implements SerializableEx
{
    /**
     * No serialVersionUID is declared in this class or its nested class, so any change to the
     * fields changes the computed value.
     */
    public List<PrivateLetterSummaryInfo> list = new ArrayList<PrivateLetterSummaryInfo>();

    public static class PrivateLetterSummaryInfo implements SerializableEx
    {
        public int plsId;                      //私信summaryid

        /**
         * userId starts at 0 and the strings start empty rather than null, while time stays null
         * until it is set.
         */
        public int userId = 0;                              //与我私信UserId
        public String fromUserAvatar = "";                  //对方头像
        public String fromUserName = "";                    //对方昵称
        public String content = "";                         //私信内容
        public Date time;                                   //私信带的时间
        public int unreadNum;                               //未读消息数
    }
}
