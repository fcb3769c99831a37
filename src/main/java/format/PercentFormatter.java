package format;

import common.CloseablesKt;

import androidx.core.view.m0;

import app.android.util.NumberFormatUtils;
import app.android.util.RegexUtil;

/**
 * Percent 포맷터
 *
 *
 */
public final class PercentFormatter extends android.support.v4.media.a_2 {

    public int decimalPlaces;
    /**
     * 0 groups digits, 1 neither groups nor swaps, 2 groups and swaps '.' with ',', and 3 only
     * swaps; any other value behaves like 1.
     */
    public int percentMode;

    public PercentFormatter(int decimalPlaces, int percentMode) {
        this.decimalPlaces = decimalPlaces;
        this.percentMode = percentMode;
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

            // Double.toString switches to exponent form when the magnitude is below 0.001 or at
            // least 10 million, giving text like "1.2E-7".
            String value = Double.valueOf(Double.parseDouble(source) * 100).toString();

            int index = value.indexOf("E");

            // 수가 너무 크거나 작으면 지수 표기로 변환된다. 이 경우는 보정 (1.2E-7 형식)
            if (index > -1) {

                // The sign is split off so the index arithmetic works on the unsigned mantissa,
                // and it is put back at the end.
                String sign = value.startsWith("-") ? "-" : "";
                value = value.substring(sign.length());
                index = value.indexOf("E");

                int point = value.indexOf(".");
                int depth = Integer.parseInt(value.substring(index + 1));
                // movePoint is where the decimal point lands once the dot is removed: for
                // "1.2E-7", point is 1 and depth is -7, so movePoint is -6.
                int movePoint = depth + point;

                value = value.substring(0, index);
                value = value.replace(".", "");

                // Zeros are prepended until the point falls after at least one digit: "12" becomes
                // "000000012" with movePoint 1, and the split below yields "0.00000012".
                while (movePoint < 1) {
                    value = "0" + value;
                    movePoint++;
                }
                // For large values, "1.5E7" gives movePoint 8, and "15" is padded to "15000000";
                // movePoint stays fixed because the growing length ends the loop.
                while (movePoint > value.length()) {
                    value = value + "0";
                }

                // No dot is inserted when the point falls at the end, so whole numbers get no
                // trailing dot.
                if (movePoint < value.length()) {
                    value = value.substring(0, movePoint) + "." + value.substring(movePoint);
                }
                value = sign + value;
            }

            // "0.#" 부분 처리 관련, %로 표시모드일때는 단위 구분및 %후치를 표시한다.
            boolean segmentationMode = false;
            boolean decimalSeparator = false;

            if (percentMode == 0) {
                segmentationMode = true;
            } else if (percentMode == 2) {
                segmentationMode = true;
                decimalSeparator = true;
            } else if (percentMode == 3) {
                decimalSeparator = true;
            }

            // Decimals are fixed before grouping, so grouping sees the final fraction.
            value = NumberFormatUtils.padOrTruncateDecimals(decimalPlaces, value);

            // 1000 단위 구분자 모드인 경우
            if (segmentationMode) {
                value = NumberFormatUtils.addThousandsSeparators(value);
            }

            // '#' is a temporary mark so the dot and comma swap without overwriting each other:
            // "1,234.50" becomes "1.234,50".
            if (decimalSeparator) {
                value = value.replace(".", "#");
                value = value.replace(",", ".");
                value = value.replace("#", ",");
            }

            return value + "%";

        } catch (Exception error) {

            // On failure, for example "-" or "." accepted by m but rejected by parseDouble, the
            // exception goes to m0.o and the input returns without '%'.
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
