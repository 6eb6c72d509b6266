/*
 * Lists the sensitive words in a message, found by a maximum-match DFA search after
 * NameUtil.filter. Each word is followed by a space, as "w1 w2 ", and null is returned when
 * nothing matches.
 */
package com.ibm.xiaoM.utils;

import com.ibm.xiaoM.utils.dfa.SensitiveWordDFA;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageUtil {

	@Autowired
	private SensitiveWordDFA sensitiveWordDFA;

	public String getSensitiveWords(String message){
		String target = NameUtil.filter(message);
		Set<String> words = sensitiveWordDFA.getSensitiveWord(target, SensitiveWordDFA.MAX_MATCH_TYPE);
		if (words.size() > 0) {
			StringBuilder s = new StringBuilder();
			for (String w : words) {
				s.append(w);
				s.append(" ");
			}
			return s.toString();
		}
		return null;
	}
}
