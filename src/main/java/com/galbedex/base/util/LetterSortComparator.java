/*
 * Orders users by the first character of their user name: names starting with a letter or Chinese
 * character come before names starting with a digit or any other symbol. A Chinese first character
 * is replaced by its first pinyin reading and compared case-insensitively with letters, while
 * digit and symbol starts are compared among themselves with plain String.compareTo.
 */
package com.galbedex.base.util;

import com.galbedex.base.dao.entity.UserSystem;

import java.util.Comparator;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LetterSortComparator implements Comparator<UserSystem>{

	@Override
	public int compare(UserSystem lhs,UserSystem rhs) {
		
		int num = 1;
		
		String s1 =lhs.getUserName();
		String s2 = rhs.getUserName();
		
		s1 = s1.substring(0, 1);
		s2 = s2.substring(0, 1);
		int s1Type = JudgeType(s1);
		int s2Type = JudgeType(s2);
		if(s1Type== 2){
			s1 = pinyin(s1.charAt(0));
		}
		if(s2Type== 2){
			s2 = pinyin(s2.charAt(0));
		}
		
		if((s2Type == 3 || s2Type == 0) && s1Type != 3 && s1Type != 0){
			num = -1;
		}else if(s1Type == 3 || s1Type == 0){
			num = (s2Type == 3 || s2Type == 0) ? s1.compareTo(s2) : 1;
		}else{
			num = s1.toLowerCase().compareTo(s2.toLowerCase());
		}
		return num;
	}
	private String pinyin(char c) {
		String str = String.valueOf(c);
		String[] strs= PinyinHelper.toHanyuPinyinStringArray(c);
		if(strs != null){
			str = strs[0];
		}
		return str;
	}
	/**
	 * Types: 0 is a digit, 1 an ASCII letter, 2 a character in U+4E00–U+9FA5, and 3 anything else.
	 */
	private int JudgeType(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Pattern pattern1 = Pattern.compile("[a-zA-Z]");
		Pattern pattern2 = Pattern.compile("[\\u4e00-\\u9fa5]");
		int type  = 3;
		if(pattern.matcher(str).matches()){
			type = 0;
		}else if(pattern1.matcher(str).matches()){ 
			type = 1;
		}else if(pattern2.matcher(str).matches()){
			type = 2;
		}
		return type;
	}

}
