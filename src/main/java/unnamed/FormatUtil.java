package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Formatting helpers for sizes, durations, dates and strings.
 */
public final class FormatUtil {

    /**
     * Source id handed to every AppException thrown from this class.
     */
    private static int sourceId = AppException.nextId();

    /**
     * Displays size formatted. Uses bytes below 1 kB, kB below 1 MB,
     * MB below 1 GB and GB otherwise.
     */
    public static String formatSize(double size) {

        // Return bytes if less than 1 kB
        if (size < 1024) {
            return formatDecimal(size, 1) + " " + LocalizationSupport.getMessage("fmt.suffix.b");
        }
        // Return kB if less than 1 MB
        else if (size < 1024 * 1024) {
            return formatDecimal(size / 1024, 1) + " " + LocalizationSupport.getMessage("fmt.suffix.kb");
        }
        // Return MB if less than 1 GB
        else if (size < 1024 * 1024 * 1024) {
            return formatDecimal(size / (1024 * 1024), 1) + " " + LocalizationSupport.getMessage("fmt.suffix.mb");
        } 
        // Else return GBs
        else {
            return formatDecimal(size / (1024 * 1024 * 1024), 1) + " " + LocalizationSupport.getMessage("fmt.suffix.gb");
        }
    }

    /**
     * Displays a duration in seconds as HH:MM:SS. 100 hours or more gives the
     * infinity text, a negative duration the unknown text.
     */
    public static String formatDuration(long duration) {
        // Worked example: 3725 gives hrs 1, min 2, sec 5, printed as "01:02:05".
        long hrs = (duration / 3600);
        long min = ((duration % 3600) / 60);
        long sec = (duration % 60);

        // Checked before the negative case. A negative duration gives hrs of zero or below, so it
        // still reaches the unknown text.
        if (hrs >= 100) {
            return LocalizationSupport.getMessage("fmt.time.infinity");
        } else if (duration < 0) {
            return LocalizationSupport.getMessage("fmt.time.unknown");
        }

        // Each field is split into tens and units so values below 10 get a leading zero. The check
        // above keeps hrs below 100, so two digits are enough.
        return (hrs / 10) + "" + (hrs % 10) + ":" + (min / 10) + "" + (min % 10) + ":" + (sec / 10) + "" +
               (sec % 10);
    }

    /**
     * Displays a rate formatted as a size followed by the per-second suffix.
     */   
    public static String formatRate(float rate) {
        return formatSize(rate) + LocalizationSupport.getMessage("fmt.suffix.persec");
    }

    /**
     * Rounds a number to one decimal digit, working on its string form.
     */
    public static String formatDecimal(double value, int precision) {
        // Works on the text of String.valueOf. For 1.25 that gives whole "1." and remainder "25";
        // the second digit is '5', so the result is "1.3".
        String valueStr = String.valueOf(value);
        String whole = valueStr.substring(0, valueStr.lastIndexOf('.') + 1);
        String remainder = valueStr.substring(valueStr.lastIndexOf('.') + 1);

        // Already a single decimal digit
        if (remainder.length() <= 1) {
            return whole + remainder;
        }

        // Just truncate further digits
        char secondDigit = remainder.charAt(1);
        // For 2.34 the second digit is below '5', so the result is "2.3".
        if (secondDigit < '5') {
            return whole + remainder.substring(0, 1);
        } else {
            char firstDigit = remainder.charAt(0);
            // A leading 9 is kept as is instead of carrying over
            if (firstDigit != '9') {
                firstDigit++;
            }
            return whole + firstDigit;
        }
    }

    /**
     * Returns the string form of the argument whose index is given. Used by
     * {@link #formatString(String, Object[])}
     * 
     * @param formatStr index text from formatString()
     * @param args from formatString()
     * @return the argument as text, or an empty string if it is missing
     */
    private static String resolveArgument(String formatStr, Object[] args) {
        try {
            // A non-numeric index such as "{a}" raises AppException. An index outside args, a null
            // args or a null entry gives an empty string.
            int number = Integer.parseInt(formatStr);
            if (args == null || number < 0 || number >= args.length || args[number] == null) {
                return "";
            }
            return args[number].toString();
        } catch (NumberFormatException e) {
            throw new AppException(e, "Formatter", "processPattern", "Invalid format string (" + formatStr + ")",
                  sourceId);
        }
    }

    /**
     * Replaces tokens in an inputted string <br>
     * <br>
     * eg. "{0}" -> "fancy" <br>
     * 
     *     "{1}" -> "agravation" <br>
     *     
     *     "{0} {1}" -> "fancy agravation" <br>
     * @param text Text to be formatted
     * @param args Values used to substitute the tokens
     * @return the formatted text
     */
    public static final String formatString(String text, Object[] args) {
        StringBuffer b = new StringBuffer();
        int startPos = 0;
        if (text == null) {
            throw new NullPointerException("[Formatter.formatString()] Null pointer");
        }

        // >0 if inside a brace pattern
        int depth = 0;
        // But if depth==1, position of opening brace
        int braceStart = -1;

        int length = text.length();
        for (int i = 0; i < length; i++) {
            // Braces are counted so nested ones stay inside the outermost pair. Only the outermost
            // pair is substituted, and its full inner text is used as the index.
            if (text.charAt(i) == '{') {
                depth++;
                if (depth == 1) {
                    braceStart = i;
                    b.append(text.substring(startPos, i));
                    startPos = i;
                }
            }
            if (text.charAt(i) == '}') {
                // Only the brace that closes the outermost pair substitutes. Literal text resumes
                // after it.
                if (depth == 1) {
                    b.append(resolveArgument(text.substring(braceStart + 1, i), args));
                    startPos = i + 1;
                    braceStart = -1;
                }
                depth--;
            }
        }

        // An unclosed brace at the end treats everything after it as the index text.
        if (depth > 0) {
            b.append(resolveArgument(text.substring(braceStart + 1), args));
        } else {
            // Appends the literal text after the last closed pattern, or the whole text if there
            // were no braces.
            b.append(text.substring(startPos));
        }

        return b.toString();
    }

    /**
     * Decodes java special characters
     * 
     * @param text Text to be decoded
     * @return the decoded text
     */
    public static String decodeString(String text) {
        int length = text.length();
        StringBuffer b = new StringBuffer(length);

        // The index is advanced by hand because an escape uses 2 characters and a unicode escape
        // uses 6.
        for (int i = 0; i < length;) {
            char c = text.charAt(i);
            i++;
            if (c == '\\') {
                char next = text.charAt(i);
                i++;
                if (next == 'u') {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        char c2 = text.charAt(i);
                        i++;
                        switch (c2) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + c2 - '0';
                                break;

                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + c2 - 'a';
                                break;

                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + c2 - 'A';
                                break;

                            default:
                                throw new AppException(null, "Formatter", "decodeString",
                                      "Invalid unicode character format", sourceId);
                        }

                    }
                    b.append((char) value);
                } else {
                    if (next == 't') {
                        next = '\t';
                    } else if (next == 'r') {
                        next = '\r';
                    } else if (next == 'n') {
                        next = '\n';
                    } else if (next == 'f') {
                        next = '\f';
                    }
                    // Any other escaped character, such as a backslash or quote, is kept as the
                    // character itself.
                    b.append(next);
                }
            } else {
                b.append(c);
            }

        }
        return b.toString();
    }

    /**
     *  Truncates the inputted string by removing chars from the string's end until it is smaller
     *  than the max length in pixels, then appends an ellipsis.
     */
    public static String ellipsize(String str, Font font, int maxlen) {
        int len = font.stringWidth(str);
        if (len <= maxlen) {
            return str;
        }

        // Drops one character per pass until the text plus "..." is strictly narrower than maxlen.
        // If nothing fits, the result is just "...".
        while ((len = str.length() - 1) >= 0) {
            str = str.substring(0, str.length() - 1);
            if (font.stringWidth(str + "...") < maxlen) {
                break;
            }
        }
        return str + "...";
    }
    
    /**
     * Changes the date to a nicely formatted string 
     */
    public static String formatDateTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, hence the +1. No field is padded here, so single digits
        // stay single.
        return c.get(Calendar.MONTH) + 1 + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) + " " +
               c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    }

    /**
     * Changes the date to a nicely formatted string with 0s padding where appropriate 
     */
    public static String formatDateZeroPadded(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        StringBuffer sb = new StringBuffer();
        int i;

        // The order is day/month/year hour:minute:second, each field except the year padded to two
        // digits.
        if ((i = c.get(Calendar.DAY_OF_MONTH)) < 10) {
            sb.append("0");
        }
        sb.append(i).append("/");

        if ((i = c.get(Calendar.MONTH) + 1) < 10) {
            sb.append("0");
        }
        sb.append(i).append("/");

        sb.append(c.get(Calendar.YEAR)).append(" ");

        if ((i = c.get(Calendar.HOUR_OF_DAY)) < 10) {
            sb.append("0");
        }
        sb.append(i).append(":");

        if ((i = c.get(Calendar.MINUTE)) < 10) {
            sb.append("0");
        }
        sb.append(i).append(":");

        if ((i = c.get(Calendar.SECOND)) < 10) {
            sb.append("0");
        }
        sb.append(i);

        return sb.toString();
    }

    /**
     * replaces %20 with the normal space character " "
     */
    public static String decodeUrlSpaces(String text) {
        int i = 0;
        StringBuffer sb = new StringBuffer();
        while (i < text.length()) {
            // Other percent escapes, and a '%' too near the end for "%20", are copied unchanged.
            if ((text.charAt(i) == '%') && (i + 2 < text.length()) && (text.charAt(i + 1) == '2') && (text.charAt(i + 2) == '0')) {
                sb.append(' ');
                i += 3;
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }

        return sb.toString();
    }
    
    /**
     * Splits a given string up, using a specified delimeter
     * @param str String to split
     * @param delim Symbol defining where to split string
     * @return Array of string chunks
     */
    public static String[] split(String str, String delim) {
        Vector strs = new Vector();
        // The delimiter must not be empty. Adjacent delimiters give empty chunks, so "a,,b" gives
        // "a", "", "b". Text without the delimiter gives one chunk.
        int pos = str.indexOf(delim);
        while (pos >= 0) {
            strs.addElement(str.substring(0, pos));
            str = str.substring(pos + delim.length());
            pos = str.indexOf(delim);
        }

        strs.addElement(str);
        String[] arr = new String[strs.size()];
        if (strs.size() > 0)
        {
          for (int i = 0; i < strs.size(); i++)
          {
            arr[i] = ((String)strs.elementAt(i));
          }
        }
        return arr;
    }
    
    /**
     * Convert a String of true or false to boolean
     * @param textValue String to convert
     * @return textValue converted to boolean
     */
    public static boolean parseBoolean(String textValue) {
        // Case-insensitive. Any other text, including an empty one, raises NumberFormatException.
        if (textValue.equalsIgnoreCase("true")) {
            return true;
        } else if (textValue.equalsIgnoreCase("false")) {
            return false;
        } else {
            throw new NumberFormatException("Bad boolean string");
        }
    }
}
