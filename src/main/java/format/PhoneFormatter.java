/*
 * Checks and formats text by formatType: four digit-based layouts (types 0 to 3) and email-like
 * text (type 100). A Korean-style layout is used whenever FIELD_FORMATTING_WITH_KOREAN_STYLE is
 * set or the current language is LANGUAGE_KO. m picks a pattern for the type and tests the text
 * with RegexUtil.testEquals, rejecting unknown types. n strips every non-digit and rebuilds the
 * text with '(', ')' and '-' at positions chosen per type, so formatting already formatted text
 * gives the same result. z and s return false unconditionally.
 */
package format;

import androidx.core.view.m0;

import udk.android.reader.env.LibConfiguration;
import app.android.util.RegexUtil;

public final class PhoneFormatter extends android.support.v4.media.a_2 {

    /**
     * 0, 1, 2, 3 and 100 are handled; m returns false for other values, and n then returns the
     * bare digits.
     */
    public int formatType;

    /**
     * Phone 번호 포맷터
     *
     * @param formatType 폼 타입 : 0 : 우편번호, 1:우편번호+4, 2:전화번호, 3:주민등록번호, 100:이메일
     */
    public PhoneFormatter(int formatType) {
        this.formatType = formatType;
    }

    @Override
    public boolean m(String source) {

        // Null and empty text are accepted, so an empty field passes.
        if (source == null) {
            return true;
        }

        if (source.length() < 1) {
            return true;
        }

        String regex = null;

        switch (formatType) {

            //우편번호
            case 0:
                if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                        LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
                    // Korean style allows up to six digits and no hyphen; otherwise up to five
                    // digits.
                    regex = "[0-9]{0,3}[0-9]{0,3}";
                } else {
                    regex = "[0-9]{0,5}";
                }

                break;

            //우편번호+4
            case 1:
                if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                        LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
                    regex = "[0-9]{0,3}[0-9]{0,3}";
                } else {
                    // Outside Korean style: five digits, an optional hyphen and four more digits.
                    regex = "[0-9]{0,5}[-]?[0-9]{0,4}";
                }
                break;

            //전화번호
            case 2:
                if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                        LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {

                    // 뒤에있는 4글짜 길이가 상이 할수 있기때문에 특정문자로 시작하는경우
                    // 무조건 4글짜로 인식 해야함.
                    String[] headArr2 = {"02"};
                    // Prefixes that set the length of the leading group: "02" gives 2, these
                    // four-digit ones give 4, and anything else gives 3.
                    String[] headArr4 = {"0505", "0303", "0502", "0503", "0504", "0506"};

                    int headLen = 3;

                    outer2:
                    for (int i = 0; i < headArr2.length; i++) {
                        if (source.startsWith(headArr2[i])) {
                            headLen = 2;
                            break outer2;
                        }
                    }

                    // The prefix test here runs on the raw text, so input beginning with '(' keeps
                    // headLen 3; n runs the same test on digits only.
                    if (headLen == 3) {
                        outer4:
                        for (int i = 0; i < headArr4.length; i++) {
                            if (source.startsWith(headArr4[i])) {
                                headLen = 4;
                                break outer4;
                            }
                        }
                    }

                    // 수자만 추출해서 길이가 초과 하지 않도록
                    int digitLength = source.replaceAll("[^0-9]+", "").length();
                    // The digit count may not exceed headLen + 8: "02" allows 10 digits, "010"
                    // allows 11 and "0505" allows 12.
                    if (digitLength > headLen + 8) {
                        return false;
                    }

                    // Optional parentheses around up to four digits, then up to four digits, an
                    // optional hyphen and up to four digits; the pattern below limits the first
                    // group to three.
                    regex = "[(]?[0-9]{0,4}[)]?[0-9]{0,4}[-]?[0-9]{0,4}";
                } else {
                    regex = "[(]?[0-9]{0,3}[)]?[0-9]{0,4}[-]?[0-9]{0,4}";
                }

                break;

            //주민등록번호
            case 3:

                if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                        LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
                    // Korean style: up to six digits, at most one digit from 1 to 6, then up to
                    // six digits, with no hyphen allowed.
                    regex = "[0-9]{0,6}[1-6]{0,1}[0-9]{0,6}";
                } else {
                    // Otherwise a 3-2-4 digit layout with optional hyphens.
                    regex = "[0-9]{0,3}[-]?[0-9]{0,2}[-]?[0-9]{0,4}";
                }

                break;

            // EMAIL 포멧
            case 100:
                // Letters and digits, an optional '@', then a part and up to two dot-led parts;
                // every part may be empty, so partly typed addresses pass.
                regex = "([0-9a-zA-Z]*)@?([0-9a-zA-Z]*)([\\.]?([0-9a-zA-Z]*)){0,2}";
                break;

            default:
                return false;
        }

        return RegexUtil.testEquals(source, regex);
    }

    @Override
    public String n(String source) {

        // Type 100 text is returned unchanged, since stripping non-digits would destroy it.
        if (formatType == 100) {
            return source;
        }

        // A null source throws at replaceAll inside the try and comes back unchanged from the
        // catch.
        try {

            // 우편번호, 전화번호, 주민등록번호등은 '-'가 들어가도록 수정한다
            StringBuffer target = new StringBuffer();

            // 수자만 추출
            String digits = source.replaceAll("[^0-9]+", "");

            int len = digits.length();
            // Each separator is appended before the digit at index i, so i == 3 puts it between
            // the third and fourth digits.
            for (int i = 0; i < len; i++) {
                switch (formatType) {

                    // 우편번호
                    case 0:

                        if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                                LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {

                            // Korean style: "123456" becomes "123-456"; otherwise no separator is
                            // added.
                            if (i == 3) {
                                target.append("-");
                            }
                        }

                        break;

                    // 우편번호+4
                    case 1:

                        if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                                LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
                            // Korean style puts the hyphen after three digits; otherwise it goes
                            // after five, so "123456789" becomes "12345-6789".
                            if (i == 3) {
                                target.append("-");
                            }
                        } else if (i == 5) {
                            target.append("-");
                        }

                        break;

                    // 전화번호
                    case 2:

                        if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                                LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {

                            // 뒤에있는 4글짜 길이가 상이 할수 있기때문에 특정문자로 시작하는경우
                            // 무조건 4글짜로 인식 해야함.
                            String[] headArr2 = {"02"};
                            String[] headArr4 = {"0505", "0303", "0502", "0503", "0504", "0506"};

                            int headLen = 3;

                            outer2:
                            for (int j = 0; j < headArr2.length; j++) {
                                if (digits.startsWith(headArr2[j])) {
                                    headLen = 2;
                                    break outer2;
                                }
                            }

                            if (headLen == 3) {
                                outer4:
                                for (int j = 0; j < headArr4.length; j++) {
                                    if (digits.startsWith(headArr4[j])) {
                                        headLen = 4;
                                        break outer4;
                                    }
                                }
                            }
                            String target2 = digits;
                            // With "01012345678" (11 digits, headLen 3): '(' comes before index 0
                            // and ')' before 3, and since the length equals headLen + 8 the hyphen
                            // goes before 7, giving "(010)1234-5678". "021234567" (9 digits,
                            // headLen 2) takes the shorter branch and gives "(02)123-4567". Text
                            // longer than headLen + 8 gets no hyphen.
                            if (i == 0) {
                                target.append("(");
                            } else if (i == headLen) {
                                target.append(")");
                            } else if (i == headLen + 3 && target2.length() < headLen + 8) {
                                target.append("-");
                            } else if (i == headLen + 4 && target2.length() == headLen + 8) {
                                target.append("-");
                            }

                        } else {

                            // Outside Korean style, ten digits give "(212)555-1234"; from eleven
                            // digits on, the hyphen moves before index 7.
                            if (i == 0) {
                                target.append("(");
                            } else if (i == 3) {
                                target.append(")");
                            } else if ((len < 11 && i == 6) || (len >= 11 && i == 7)) {
                                target.append("-");
                            }
                        }

                        break;

                    // 주민등록번호
                    case 3:

                        if (LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
                                LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {

                            // Korean style puts the hyphen after six digits: "1234561234567"
                            // becomes "123456-1234567".
                            if (i == 6) {
                                target.append("-");
                            }

                        } else {

                            // Otherwise 3-2-4: "123456789" becomes "123-45-6789".
                            if (i == 3 || i == 5) {
                                target.append("-");
                            }
                        }
                        break;
                }

                target.append(digits.charAt(i));
            }

            return target.toString();

        } catch (Exception error) {

            // On an exception, the input comes back unformatted after being passed to m0.o.
            m0.o(error.getMessage(), error);

            return source;
        }
    }

    @Override
    public boolean z() {
        return false;
    }

    @Override
    public boolean s(String source) {
        return false;
    }
}
