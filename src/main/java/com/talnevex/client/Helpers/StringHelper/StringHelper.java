/*
 * Replaces Arabic-Indic digits and the Arabic decimal separator with ASCII digits and a dot,
 * leaving every other character as it is. For example, "١٢٫٥" becomes "12.5".
 */
package com.talnevex.client.Helpers.StringHelper;

public class StringHelper
{
	public static String convertToEnglishNumber(String fulltext)
	{
		return         
				   
			fulltext.replaceAll("١", "1")
	 				.replaceAll("٢", "2")
	 				.replaceAll("٣", "3")
	 				.replaceAll("٤", "4")
	 				.replaceAll("٥", "5")
	 				.replaceAll("٦", "6")
	 				.replaceAll("٧", "7")
	 				.replaceAll("٨", "8")
	 				.replaceAll("٩", "9") 
	 				.replaceAll("٠", "0")
	 				.replaceAll("٫", ".");
	}
}
