/*
 * Parses one encoded description string into an optional title, an optional message and a table of
 * rows, each row holding a content, a number and a price. The constructor splits on "&&" and takes
 * the last piece as the table. thirdInfo splits that piece on "&" and reads it column by column.
 * Accessors return 0 or "" when no table was parsed.
 */
package com.evvaro.data;

import java.util.ArrayList;

public class PrizeDetailDescribeInfoData
{
	/**
	 * The double separator is split first, so single "&" characters inside the table piece survive
	 * for the second split. Both are passed to String.split as regexes, where "&" has no special
	 * meaning.
	 */
	private static final String separator_first = "&&";
	
	private static final String separator_second = "&";
	
	private String title;
	
	private String message;
	
	private int length;
	
	private ArrayList<DescribeInfoOneData> describeData = new ArrayList<PrizeDetailDescribeInfoData.DescribeInfoOneData>();
	
	public PrizeDetailDescribeInfoData(String data)
	{
		// With one, two or three pieces, the table is the last piece, then the title, then the
		// message. Null data throws NullPointerException here.
		String[] tmp = data.split(separator_first);
		
		if (tmp.length == 1)
		{
			thirdInfo(tmp[0]);
			title = "";
			message = "";
		}
		else if (tmp.length == 2)
		{
			thirdInfo(tmp[1]);
			// Assigned after thirdInfo, so a malformed table, which blanks title, does not wipe
			// the title read from the data.
			title = tmp[0];
			message = "";
		}
		else if (tmp.length == 3)
		{
			// 第三段数据
			thirdInfo(tmp[2]);
			
			// 第二段数据
			message = tmp[1];

			// 第一段数据
			title = tmp[0];
			
		}
		else
		{
			// Four or more pieces: no table, and every row accessor returns its empty value.
			describeData = null;
			title = "";
			message = "";
		}
		
	}
	
	/**
	 * Calling this again appends to the existing rows and replaces length with this call's row
	 * count.
	 */
	public void thirdInfo(String thirddata)
	{
		String[] tmp = thirddata.split(separator_second);
		
		if (tmp.length % 3 != 0)
		{
			describeData = null;
			title = "";
			message = "";
		}
		else
		{
			// The values are column-major. For "a&b&1&2&3&4": six values, length 2, rows (a,1,3)
			// and (b,2,4).
			length = tmp.length/3;
			
			for (int i = 0; i < length; i++)
			{
				describeData.add(new DescribeInfoOneData(tmp[length*0+i], tmp[length*1+i], tmp[length*2+i]));
			}
		}
	}
	
	public class DescribeInfoOneData
	{
		private String select_content;
		private String select_number;
		private String select_price;
		
		public DescribeInfoOneData(String select_content, String select_number, String select_price)
		{
			this.select_content = select_content;
			this.select_number = select_number;
			this.select_price = select_price;
		}
		
		

		public String getSelect_content()
		{
			return select_content;
		}

		public String getSelect_number()
		{
			return select_number;
		}

		public String getSelect_price()
		{
			return select_price;
		}
		
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getMessage()
	{
		return message;
	}

	public int getLength()
	{
		return (describeData != null && describeData.size() != 0 ? this.length : 0);
	}

	/**
	 * i must lie between 0 and the row count minus 1, or get throws IndexOutOfBoundsException. The
	 * same rule holds for getNumber and getPrice.
	 */
	public String getContent(int i)
	{
		return (describeData != null && describeData.size() != 0 ? describeData.get(i).getSelect_content() : "");
	}
	public String getNumber(int i)
	{
		return (describeData != null && describeData.size() != 0 ? describeData.get(i).getSelect_number() : "");
	}
	public String getPrice(int i)
	{
		return (describeData != null && describeData.size() != 0 ? describeData.get(i).getSelect_price() : "");
	}

	
	
	
}
