package app.android.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.CloseablesKt;
import udk.android.code.KeepName;

/**
 *
 * Regex 관련 Utility
 *
 */
@KeepName
public class RegexUtil implements Serializable
{

    private static final long serialVersionUID = -6849358413016619132L;

    public static final String AMP = "&";

    public static final String ESCAPED_AMP = "&amp;";

    /* Whitespace */
    public static final String WHITESPACE = "\\s";

    /* 첫 시작 단어 */
    private static final String FIRSTWORD = "^([^\\s]*).*$";

    /**
     * Per-thread, because a Matcher holds match state and cannot be shared between threads.
     * Entries are never evicted, so the map grows by one for each distinct pattern string used on
     * a thread.
     */
    private final static ThreadLocal THREAD_LOCAL_MATCHER_MAP = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new HashMap(50);
        }
    };

    /**
     * @param targetString
     * @param patternCode
     * @param groupIndex
     * @return
     */
    public static String findFirst(String targetString, String patternCode, int groupIndex)
    {
        Matcher matcher = RegexUtil.getMatcher(patternCode, targetString);

        String result = null;
        // groupIndex below 1 returns the whole match. A group that did not take part in the match
        // returns null, and an index above the group count throws.
        if (matcher.find())
        {
            if (groupIndex < 1)
            {
                result = matcher.group();
            }
            else
            {
                result = matcher.group(groupIndex);
            }
        }

        RegexUtil.recycleMatcher(matcher);

        return result;
    }

    /**
     * @param targetString
     * @param pattern
     * @param groupIndex
     * @return
     */
    public static String findFirst(String targetString, Pattern pattern, int groupIndex)
    {
        // Compiles nothing and uses no thread cache; the caller owns the Pattern.
        Matcher matcher = pattern.matcher(targetString);

        String result = null;
        if (matcher.find())
        {
            if (groupIndex < 1)
            {
                result = matcher.group();
            }
            else
            {
                result = matcher.group(groupIndex);
            }
        }

        return result;
    }

    /**
     * @param str
     * @param kye
     * @return
     */
    public static String findParameterValue(String str, String kye)
    {
        // kye is inserted as regex source, not literally, so metacharacters in it take effect.
        // Group 3 is the value, matched lazily up to the next & or the end. For "a=1&b=2" with key
        // "b" the result is "2", and for "b=&c" an empty value.
        return findFirst(str, "(^|\\&)(" + kye + "=)(.*?)($|\\&)", 3);
    }

    /**
     * @param url
     * @param kye
     * @return
     */
    public static String findParameterValueFormURL(String url, String kye)
    {
        return findFirst(url, "(^|\\&|\\?)(" + kye + "=)(.*?)($|\\&)", 3);
    }

    /**
     * Text에 포함 된 첫번째 단어 리턴
     * @param text
     * @return 없으면 null
     */
    public static String getFirstWord(String text)
    {
        // With matches(), '.' does not cross a line terminator, so text containing one gives null.
        // Text starting with whitespace gives "".
        Matcher matcher = RegexUtil.getMatcher(FIRSTWORD, text);

        String firstWord = null;
        if (matcher != null && matcher.matches())
        {
            firstWord = matcher.group(1);
        }

        recycleMatcher(matcher);

        return firstWord;
    }

    /**
     * Pattern 매칭 가능한 Matcher를 획득 (Thread-safety)
     *
     * @param pattern
     * @param targetString
     * @return
     */
    public static Matcher getMatcher(String pattern, CharSequence targetString)
    {

        if (pattern == null)
        {
            throw new IllegalArgumentException("String 'pattern' must not be null");
        }

        Matcher matcher = null;

        Map map = (Map)THREAD_LOCAL_MATCHER_MAP.get();

        // One cached Matcher per pattern string per thread. Taking it out sets the slot to null,
        // so a nested call on the same thread with the same pattern compiles its own Matcher
        // instead of resetting one still in use.
        matcher = (Matcher)map.get(pattern);
        if (matcher == null)
        {
            matcher = Pattern.compile(pattern).matcher(targetString);
        }
        else
        {
            map.put(pattern, null);
            matcher.reset(targetString);
        }

        return matcher;
    }

    public static void main(String[] args)
    {
    }

    /**
     * String[] : target String에서 regex로 매칭된 Array를 구한다.
     *
     * @param targetString - the target string
     * @param patternCode - the pattern string
     * @return String[], 매칭이 없으면 null
     */
    public static String[] match(String targetString, String patternCode)
    {
        Matcher matcher = RegexUtil.getMatcher(patternCode, targetString);

        ArrayList<String> target = new ArrayList<String>();

        while (matcher.find())
        {
            target.add(matcher.group());
        }
        recycleMatcher(matcher);

        // null, not an empty array, when nothing matched.
        return (CloseablesKt.isEmpty(target)) ? null : (String[])target.toArray(new String[0]);
    }

    /**
     * String[] : target String에서 pattern 매칭된 Array를 구한다.
     *
     * @param targetString the target string
     * @param pattern the pattern
     * @return String[], 매칭이 없으면 null
     */
    public static String[] match(String targetString, Pattern pattern)
    {
        Matcher matcher = pattern.matcher(targetString);

        ArrayList<String> target = new ArrayList<String>();

        while (matcher.find())
        {
            target.add(matcher.group());
        }

        return (CloseablesKt.isEmpty(target)) ? null : (String[])target.toArray(new String[0]);
    }

    /**
     * boolean : str가 pattern과 일치한지의 여부를 반환한다.
     *
     * @param pattern the pattern
     * @param targetString the target string
     * @return boolean
     */
    public static boolean matches(String pattern, CharSequence targetString)
    {

        Matcher matcher = RegexUtil.getMatcher(pattern, targetString);
        boolean booleanValue = matcher.matches();
        RegexUtil.recycleMatcher(matcher);

        return booleanValue;
    }

    /**
     * Hands the Matcher back to this thread's cache, keyed by its pattern source. The caller must
     * stop using it, because the next getMatcher for that pattern on this thread resets it.
     * Skipping this only costs a recompile next time.
     */
    public static void recycleMatcher(Matcher matcher)
    {
        ((Map)THREAD_LOCAL_MATCHER_MAP.get()).put(matcher.pattern().pattern(), matcher);
    }

    /**
     * String : target String에서 pattern에 매칭되는 string을 replacementString으로 replace 한 String을 반환한다.
     *
     * @param pattern the pattern
     * @param targetString the target string
     * @param replacementString the replacementString
     * @return String
     */
    public static String replaceAll(String pattern, CharSequence targetString, String replacementString)
    {

        Matcher matcher = RegexUtil.getMatcher(pattern, targetString);
        // '$' and '\' in replacementString are group references and escapes, not literal text.
        String booleanValue = matcher.replaceAll(replacementString);
        RegexUtil.recycleMatcher(matcher);

        return booleanValue;
    }

    /**
     * String : target String에서 pattern에 매칭되는 첫번째 string을 replacementString으로 replace 한 String을 반환한다.
     *
     * @param pattern the pattern
     * @param targetString the target string
     * @param replacementString the replacementString
     * @return String
     */
    public static String replaceFirst(String pattern, CharSequence targetString, String replacementString)
    {

        Matcher matcher = RegexUtil.getMatcher(pattern, targetString);
        String booleanValue = matcher.replaceFirst(replacementString);
        RegexUtil.recycleMatcher(matcher);

        return booleanValue;
    }

    /**
     * String[] : target String을 pattern으로 분리한 Array를 반환한다.
     *
     * @param pattern the pattern
     * @param targetString the target string
     *
     * @return String[]
     */
    public static String[] split(String pattern, CharSequence targetString)
    {
        Matcher matcher = RegexUtil.getMatcher(pattern, targetString);
        // The cached Matcher only supplies its compiled Pattern here. Pattern.split drops trailing
        // empty strings.
        String[] result = matcher.pattern().split(targetString);
        RegexUtil.recycleMatcher(matcher);

        return result;
    }

    /**
     * @param str
     * @param pattern
     * @return
     */
    @KeepName
    public static boolean testEquals(String str, String pattern)
    {
        // Argument order is (str, pattern), the reverse of matches(pattern, target). Here the
        // whole string must match.
        Matcher matcher = RegexUtil.getMatcher(pattern, str);
        boolean booleanValue = matcher.matches();
        RegexUtil.recycleMatcher(matcher);

        return booleanValue;
    }

    /**
     * @param str
     * @param pattern
     * @return
     */
    @KeepName
    public static boolean testInclude(String str, String pattern)
    {
        Matcher matcher = RegexUtil.getMatcher(pattern, str);
        // find() succeeds on a match anywhere in str.
        boolean booleanValue = matcher.find();
        RegexUtil.recycleMatcher(matcher);

        return booleanValue;
    }

}
