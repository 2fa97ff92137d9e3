/*
 * Splits a delimited key=value string into a Hashtable.
 */
package com.pririfen.base.util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析kv字符串
 */
public class ParseParamString {
	/**
	 *
	 * @param param_str 例如key1=val1;key2=val2
	 * @param delimiter 例如上面的";"
	 * @return hashtable of key-values
	 */
	public static Hashtable<String, String> parse(String param_str, String delimiter) {
		String rule_delimiter = delimiter == null ? ";" : delimiter;
		// The delimiter is used as a regular expression, so "." or "|" must be escaped. For
		// example, ";;;" splits to an empty array, and the method returns null.
		String[] rule_strs = param_str.split(rule_delimiter);
		if (rule_strs == null || rule_strs.length == 0) {
			return null;
		}

		Hashtable<String, String> hashtable = new Hashtable<>();
		// Keys are 1 to 25 characters from letters, digits, '_' or '|'. The value is everything
		// after the first '=', so "a=1;bad;b=x=y" gives {a=1, b=x=y}. Entries that do not match
		// are skipped, and a repeated key keeps its last value.
		Pattern key_value_pattern = Pattern.compile("^([a-z|A-Z|0-9|_]{1,25})=(.*)$");
		for (int i = 0; i < rule_strs.length; ++i) {
			Matcher kv_match = key_value_pattern.matcher(rule_strs[i]);
			if (!kv_match.find()) {
				continue;
			}

			hashtable.put(kv_match.group(1), kv_match.group(2));
		}

		return hashtable;
	}
}
