/*
 * Serializable record of unit, price and minPrice strings, two labels, and a list of Pay entries,
 * each with a short id, a name and a list of formitems strings.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class UserCashOutData implements SerializableEx
{
	private final static long serialVersionUID = -2555338647940148379L;

	public static class Pay implements SerializableEx
	{
		private final static long serialVersionUID = 2587029037638493376L;
		
		public short id;
		public String name;
		public List<String> formitems = new ArrayList<String>();
	}
	
	public String unit;
	public String price;
	public String label1;
	public String label2;
	public String minPrice;
	public List<Pay> pays = new ArrayList<Pay>();
}
