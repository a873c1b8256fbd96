/*
 * Wraps a public list of inner label records, each holding three strings.
 */
package com.norvolor.qinqingbao.bean;

import java.util.ArrayList;

public class LableInfo {
	public ArrayList<Lable> label;
	public class Lable{
		public String labelName;
		public String lebelID;
		public String userId;
	}
	
}
