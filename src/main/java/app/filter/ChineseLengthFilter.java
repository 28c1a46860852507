package app.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input filter that caps text by weighted length: each character in the CJK range counts as two,
 * any other character as one.
 */
public class ChineseLengthFilter implements InputFilter {
    public int maxLength;
    public String chinesePattern = "[\\u4e00-\\u9fa5]";

    public ChineseLengthFilter(int max) {
        this.maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        if (source != null && !TextUtils.isEmpty(source) && maxLength > 0) {
            String input = source.toString();
            int count = 0;
            int length = 0;
            Pattern pattern = Pattern.compile(chinesePattern);
            // The text kept in the field (dest without the replaced range) counts first, so the
            // cap applies to the whole field.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            for (int i = 0; i < kept.length(); i++) {
                length += charLength(pattern, kept.charAt(i));
            }
            for (int i = 0; i < input.length(); i++) {
                length += charLength(pattern, input.charAt(i));
                // Stops at the first character that would exceed the cap, e.g. max 5, an empty field
                // and input "ab中文" gives 1+1+2=4, then 6, so "ab中" is kept.
                if (length > maxLength) {
                    break;
                }
                count++;
            }
            // Returning the original source span-free as a String drops any spans it carried.
            return input.substring(0, count);
        }
        // A null or empty source, or a cap of zero or less, leaves the input unchanged.
        return source;
    }

    // 汉字按两个长度计算
    private static int charLength(Pattern pattern, char c) {
        return pattern.matcher("" + c).find() ? 2 : 1;
    }
}
