/*
 * Serializable flat record of profile fields: strings such as img, bgImg, sign, cityName and sex,
 * plus integer counts, balance and income.
 */
package com.fentefen;

public class UserHomePageData implements SerializableEx
{
	private final static long serialVersionUID = 4596712426412209458L;
	
	public int id;
	public String img;
	public String name;
	public String bgImg;
	public String sign;
	public int type;
    public boolean model;
	public int fansNum;
	public int concernNum;
    public int dynamics;
    public String cityName;
    public String sex;
    public int balance;
    public int income;
}
