/*
 * Formats numeric text for display. m accepts empty text, or text made of an optional leading
 * minus, digits and at most one dot. n turns such text into a string with fixed decimals, optional
 * grouping, a unit and a sign style. z reports whether signMode is 1 or 3, and s reports whether a
 * given input is negative under those modes. The public fields are read on each call, so changing
 * them after construction affects the next call.
 */
package format;

import common.CloseablesKt;

import androidx.core.view.m0;

import udk.android.reader.env.LibConfiguration;
import app.android.util.NumberFormatUtils;
import app.android.util.RegexUtil;

/**
 * Number 포맷터
 *
 *
 */
public final class NumberFormatter extends android.support.v4.media.a_2 {

    /**
     * Digits kept after the point; in the rounding path 0 uses a multiplier of 1, so the value
     * rounds to a whole number.
     */
    public int decimalPlaces;
    /**
     * Only 0 turns grouping on; any other value leaves the digits ungrouped.
     */
    public int separatorMode;
    /**
     * 0 keeps the minus sign, 1 drops it, 2 and 3 drop it and wrap the result in parentheses; z is
     * true for 1 and 3.
     */
    public int signMode;
    public String unitText;
    public boolean unitBeforeValue;

    public NumberFormatter(int decimalPlaces, int separatorMode, int signMode, String unitText, boolean unitBeforeValue) {
        this.decimalPlaces = decimalPlaces;
        this.separatorMode = separatorMode;
        this.signMode = signMode;
        this.unitText = unitText;
        this.unitBeforeValue = unitBeforeValue;
    }

    @Override
    public boolean m(String source) {

        if (CloseablesKt.isNullOrEmpty(source)) {
            return true;
        }

        if (RegexUtil.testEquals(source, "^[-]?[0-9]*[.]?[0-9]*$")) {
            return true;
        }

        return false;
    }

    @Override
    public String n(String source) {

        try {

            if (CloseablesKt.isNullOrEmpty(source)) {
                return source;
            }

            // The sign is read from the raw input before any formatting, so the sign step below
            // does not depend on what formatting produces.
            boolean minus = source.startsWith("-");
            String value;

            // Example with decimalPlaces 2 and "1234.567": correction is 100, 123456.7 rounds to
            // 123457, dividing gives 1234.57, and "%.2f" prints "1234.57".
            if (LibConfiguration.ROUNDED_FORMAT_VALUE) {

                double correction = decimalPlaces < 1 ? 1 : Math.pow(10, decimalPlaces);
                double roundedValue = Math.round(Double.parseDouble(source) * correction) / correction;
                value = String.format("%." + decimalPlaces + "f", roundedValue);

            } else {
                // Without rounding, the text itself is padded or cut to decimalPlaces by the
                // utility, and no parse to double happens.
                value = NumberFormatUtils.padOrTruncateDecimals(decimalPlaces, source);
            }

            // 1000 단위 구분자 모드인 경우
            if (separatorMode == 0) {
                value = NumberFormatUtils.addThousandsSeparators(value);
            }

            // 단위가 있는 경우
            if (CloseablesKt.isNotEmpty(unitText)) {
                // The unit is attached before the sign step, so with signMode 2 or 3 "-5" with
                // unit "kg" ends as "(5.00kg)" when decimalPlaces is 2.
                if (unitBeforeValue) {
                    value = unitText + value;
                } else {
                    value += unitText;
                }
            }

            if (minus) {

                // 기본 -모드가 아닌 경우 부호 제거
                if (signMode != 0) {
                    // replaceAll removes every '-' in the string, including any inside unitText.
                    value = value.replaceAll("-", "");
                }

                // 괄호표시 사용인경우 숫자 좌우에 "()"
                if (signMode == 2 || signMode == 3) {
                    value = "(" + value + ")";
                }
            }

            return value;

        } catch (Exception error) {

            // Any exception, such as a parse failure on "-" or "." (both accepted by m), is passed
            // to m0.o and the original text is returned.
            m0.o(error.getMessage(), error);

            return source;
        }
    }

    @Override
    public boolean z() {

        return signMode == 1 || signMode == 3;
    }

    @Override
    public boolean s(String source) {

        // s is true only when z is true and the raw text starts with '-'; null gives false.
        if (!z()) {
            return false;
        }

        if (source == null) {
            return false;
        }

        return source.startsWith("-");
    }
}
