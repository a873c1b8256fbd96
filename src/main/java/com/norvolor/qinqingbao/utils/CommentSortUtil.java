/*
 * Orders comments into threads: each top-level comment, meaning one whose commented ID is 0, is
 * followed depth first by its replies, their replies and so on. Comments that are placed are
 * removed from the caller's list, so afterwards that list holds only comments whose chain never
 * reaches a top-level one. For example, A (id 1, parent 0), B (id 2, parent 1) and C (id 3, parent
 * 2) come out as A, B, C.
 */
package com.norvolor.qinqingbao.utils;

import com.norvolor.qinqingbao.bean.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentSortUtil {

	static List<CommentInfo> data = null;
	
	static List<CommentInfo> newListComment = null;
	
	public static List<CommentInfo> orderComm(List<CommentInfo> list){
		
		data = null;
		newListComment = null;
		data = list;
		newListComment = new ArrayList<CommentInfo>();
		
		// iterate over a copy because matched comments are removed from the list
		for (CommentInfo comm : new ArrayList<CommentInfo>(data)) {
			if(comm.getCommentedID() == 0){
				newListComment.add(comm);
				list.remove(comm);
				sort(list,newListComment,comm);
			}
		}
		
		return newListComment;
	}
	
	private static void sort(List<CommentInfo> list, List<CommentInfo> newListComment, CommentInfo comm) {
		
		for (CommentInfo n : new ArrayList<CommentInfo>(list)) {
			if(n.getCommentedID() == comm.getCommentID()){
				newListComment.add(n);
				list.remove(n);
				sort(list,newListComment,n);
			}
		}
	}

}
