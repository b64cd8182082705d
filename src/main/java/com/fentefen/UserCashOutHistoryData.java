/*
 * Serializable list of Item rows in which price, time and status are all kept as strings, with no
 * parsing here.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class UserCashOutHistoryData implements SerializableEx
{
	private final static long serialVersionUID = 960903248982883685L;
	public List<Item> list = new ArrayList<Item>();
	
	public static class Item implements SerializableEx
	{
		private final static long serialVersionUID = 640638935094241793L;
		
		public String price;
		public String time;
		public String status;
	}
}
