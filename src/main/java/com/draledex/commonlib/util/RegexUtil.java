/*
 * Static helpers over java.util.regex for finding, testing, replacing and splitting text. Matchers
 * built from a regex string are pooled per thread: getMatcher takes the cached matcher for that
 * regex out of the thread's map or compiles a new one, and recycleMatcher puts it back keyed by
 * its pattern text. Each string-based helper borrows a matcher, uses it, then recycles it; the
 * overloads taking a compiled Pattern bypass the pool.
 */
package com.draledex.commonlib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil implements Serializable {

	private static final long serialVersionUID = -6849358413016619132L;

	public static final String	WHITESPACE		= "\\s";
	private static final String	FIRSTWORD		= "^([^\\s]*).*$";
	public static final String	AMP				= "&";
	public static final String	ESCAPED_AMP		= "&amp;";

	private static final ThreadLocal THREAD_LOCAL_MATCHER_MAP =
			new ThreadLocalHashMap();

	public static String[] match(String text, String pattern) {

		Matcher matcher = getMatcher(pattern, text);

		List list = new ArrayList();
		while (matcher.find()) {
			list.add(matcher.group());
		}

		recycleMatcher(matcher);

		// Returns null, not an empty array, when nothing matched; each element is a whole match
		// (group 0).
		return (list.size() > 0) ? (String[]) list.toArray(new String[0]) : null;
	}

	public static String[] match(String text, Pattern pattern) {

		Matcher matcher = pattern.matcher(text);

		List list = new ArrayList();
		while (matcher.find()) {

			list.add(matcher.group());
		}

		return (list.size() > 0) ? (String[]) list.toArray(new String[0]) : null;
	}

	public static String findFirst(String text, String pattern, int i_group) {

		Matcher matcher = getMatcher(pattern, text);

		String matched = null;
		while (matcher.find()) {

			// A group index below 1 selects the whole match; the loop breaks after the first find,
			// so later matches are ignored.
			if (i_group < 1) {

				matched = matcher.group();

			} else {

				matched = matcher.group(i_group);
			}
			break;
		}

		recycleMatcher(matcher);

		return matched;
	}

	public static String findFirst(String text, Pattern pattern,
			int i_group) {

		Matcher matcher = pattern.matcher(text);

		String matched = null;
		while (matcher.find()) {

			if (i_group < 1) {

				matched = matcher.group();

			} else {

				matched = matcher.group(i_group);
			}
			break;
		}

		return matched;
	}

	public static String findParameterValue(String query_string_input, String query_string_key) {

		// The key is spliced in as regex text, so its metacharacters keep their regex meaning. For
		// input "a=1&b=2" and key "b" the match starts at "&b=" and the lazy third group runs to
		// the end of input, giving "2"; an absent key gives null.
		StringBuffer precompiled_pattern = new StringBuffer("(^|\\&)(")
		.append(query_string_key)
		.append("=)(.*?)($|\\&)");

		String regex = precompiled_pattern.toString();
		return findFirst(query_string_input, regex, 3);
	}

	public static String getFirstWord(String text) {

		// For "hello world" this returns "hello"; text starting with whitespace gives an empty
		// string, and a line break after the word makes matches() fail, giving null.
		Matcher matcher = getMatcher(FIRSTWORD, text);

		String string = (matcher != null && matcher.matches()) ? matcher.group(1) : null;

		recycleMatcher(matcher);

		return string;
	}

	public static Matcher getMatcher(String regex, CharSequence input) {

		if (regex == null) {

			throw new IllegalArgumentException("String 'pattern' must not be null");
		}

		// regex(key)에 대한 Matcher가 pool에 있으면 그것을 사용하고 없으면 새로 만든다.
		// Pool은 ThreadLocal 쓰레드 로컬 object 맵에 저장한다.

		Map m_matcher = (Map) THREAD_LOCAL_MATCHER_MAP.get();
		// Borrowing clears the pool slot, so a nested call with the same regex on this thread
		// compiles its own matcher instead of resetting one still in use.
		Matcher matcher = (Matcher) m_matcher.get(regex);
		if (matcher == null) {

			Pattern pattern = Pattern.compile(regex);

			matcher = pattern.matcher(input);

		} else {

			m_matcher.put(regex, null);

			matcher.reset(input);
		}

		return matcher;
	}

	// for test
	public static void main(String[] args) {

		System.out.println(matches("(?i)jpg|gif", "GIF"));
	}

	public static boolean matches(String regex, CharSequence input) {

		Matcher matcher = getMatcher(regex, input);

		boolean bool = matcher.matches();

		recycleMatcher(matcher);

		return bool;
	}

	public static void recycleMatcher(Matcher matcher) {

		Map m_matchers = (Map) THREAD_LOCAL_MATCHER_MAP.get();

		m_matchers.put(matcher.pattern().pattern(), matcher);
	}

	public static String replaceAll(String pattern, CharSequence input,
			String replacement) {

		Matcher matcher = getMatcher(pattern, input);

		String replaced = matcher.replaceAll(replacement);

		recycleMatcher(matcher);

		return replaced;
	}

	public static String replaceFirst(String pattern, CharSequence input,
			String replacement) {

		Matcher matcher = getMatcher(pattern, input);

		String replaced = matcher.replaceFirst(replacement);

		recycleMatcher(matcher);

		return replaced;
	}

	public static String[] split(String delimeter, CharSequence input) {

		Matcher matcher = getMatcher(delimeter, input);

		// The matcher is borrowed only for its compiled pattern; Pattern.split drops trailing
		// empty tokens.
		String[] tokens = matcher.pattern().split(input);

		recycleMatcher(matcher);

		return tokens;
	}

	public static boolean testEquals(String target, String pattern) {

		Matcher matcher = getMatcher(pattern, target);

		boolean bool = matcher.matches();

		recycleMatcher(matcher);

		return bool;
	}

	public static boolean testInclude(String target, String pattern) {

		Matcher matcher = getMatcher(pattern, target);

		// find() succeeds on a match anywhere in target, while testEquals requires the whole
		// string to match.
		boolean bool = matcher.find();

		recycleMatcher(matcher);

		return bool;
	}
}
