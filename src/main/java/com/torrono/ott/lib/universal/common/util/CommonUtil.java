/*
 * Stateless static helpers for strings, numbers and hashing: hex encoding, whitespace stripping,
 * width counting, regex-based number parsing, binomial counts, random draws, MD5 hex digests,
 * reading a server's Date header and a JSON object check. The md5 methods turn their digest into
 * text through toHexString. The random helpers draw by removing a random index from a list of
 * candidates, so no value repeats within one call.
 */
package com.torrono.ott.lib.universal.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading 0
     * below 16: byte 10 gives 0a and byte -1 gives ff. Null input gives null, and an empty array
     * gives an empty string.
     */
    public static String toHexString(byte[] ba) {
        String s = null;
        if (ba == null) {
            s = null;
        } else {
            StringBuilder hexString = new StringBuilder(ba.length * 2);

            for (byte b : ba) {
                if ((b & 255) < 16) {
                    hexString.append("0");
                }

                hexString.append(Integer.toHexString(b & 255));
            }

            s = hexString.toString();
        }

        return s;
    }

    /**
     * Removes newlines, carriage returns and tabs but keeps spaces; null gives an empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            dest = str.replace("\n", "");
            dest = dest.replace("\r", "");
            dest = dest.replace("\t", "");
        }
        return dest;
    }

    /**
     * Counts each char above 255 as two and every other char as one, so a plus one CJK character
     * gives 3; null or empty gives 0.
     */
    public static int calChineseStringLength(String str) {
        int count = 0;
        if (str != null && str.length() != 0) {
            char[] c = str.toCharArray();

            for (int i = 0; i < c.length; ++i) {
                ++count;
                if (c[i] > 255) {
                    ++count;
                }
            }
        }

        return count;
    }

    public static boolean isEmailFormat(String email) {
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = pattern.matcher(email);
        return m.matches();
    }

    /**
     * Finds the first run of up to nine digits anywhere in the text, with an optional sign. Nine
     * digits always fit in an int, so parseInt cannot overflow. Longer runs are cut: a-1234567890
     * yields -123456789. No digits gives 0.
     */
    public static int getNumberFromString(String str) {
        int intNumber = 0;
        if (str != null) {
            String reg = "[-+]?\\d{1,9}";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(str);
            if (m.find()) {
                intNumber = Integer.parseInt(m.group());
            }
        }

        return intNumber;
    }

    /**
     * Anchored at both ends, so the whole string must be an optional sign and one to nine digits;
     * 12a or ten digits give 0.
     */
    public static int getIntFromString(String str) {
        int intNumber = 0;
        if (str != null) {
            String reg = "^[-+]?\\d{1,9}$";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(str);
            if (m.find()) {
                intNumber = Integer.parseInt(m.group());
            }
        }

        return intNumber;
    }

    /**
     * Accepts forms like 3, 3., .5 and 2d, since parseDouble also takes a trailing d. Exponents,
     * spaces or any other text give 0.0.
     */
    public static double getDoubleFromString(String str) {
        double doubleNumber = 0.0D;
        if (str != null) {
            String reg = "^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)[dD]?$";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(str);
            if (m.find()) {
                doubleNumber = Double.parseDouble(m.group());
            }
        }

        return doubleNumber;
    }

    /**
     * Returns each maximal digit run in order, so a12b3 gives 12 and 3. When none is found it
     * returns null rather than an empty array. Each search restarts at the end of the previous
     * match.
     */
    public static String[] getTextNumberArray(String text) {
        String reg = "\\d+";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);
        ArrayList strArr = new ArrayList();
        int index = 0;

        while (matcher.find(index)) {
            String retStr = matcher.group();
            index = matcher.end();
            strArr.add(retStr);
        }

        String[] result;
        if (strArr.size() == 0) {
            result = null;
        } else {
            result = new String[strArr.size()];

            for (int i = 0; i < strArr.size(); ++i) {
                result[i] = (String) strArr.get(i);
            }
        }

        return result;
    }

    /**
     * Computes the binomial coefficient C(num1, num2): the loop multiplies by i, then divides by i
     * - min. Each division is exact because the running value is itself a binomial count. For 5
     * and 2: 1*3/1=3, 3*4/2=6, 6*5/3=10. Zero or negative inputs, or num1 below num2, give 0.
     */
    public static long getFactorial(int num1, int num2) {
        long factorial;
        if (num1 > 0 && num2 > 0 && num1 >= num2) {
            int max = Math.max(num1, num2);
            int min = Math.min(num1, num2);
            factorial = 1L;

            for (int i = min + 1; i <= max; ++i) {
                factorial = factorial * i / (i - min);
            }
        } else {
            factorial = 0L;
        }

        return factorial;
    }

    /**
     * Picks needCount distinct numbers from 1..maxNumber in random order. When maxNumber is not
     * larger than needCount, the full list 1..maxNumber comes back in ascending order instead.
     * maxNumber below 2 or needCount below 1 gives null.
     */
    public static ArrayList<Integer> getSrand(int maxNumber, int needCount) {
        ArrayList<Integer> numArray;
        if (maxNumber >= 2 && needCount >= 1) {
            numArray = new ArrayList<Integer>();

            for (int i = 1; i <= maxNumber; ++i) {
                numArray.add(Integer.valueOf(i));
            }

            if (maxNumber > needCount) {
                int count = 0;
                Random strandUtil = new Random();
                ArrayList<Integer> outputArray = new ArrayList<Integer>();

                while (numArray.size() > 0 && count < needCount) {
                    int index = Math.abs(strandUtil.nextInt()) % numArray.size();
                    outputArray.add(Integer.valueOf(numArray.remove(index).intValue()));
                    ++count;
                }

                return outputArray;
            }
        } else {
            numArray = null;
        }

        return numArray;
    }

    /**
     * Same draw as the list form, but it can include 0 and joins the picks as two-digit strings:
     * drawing 3 and 12 with sep comma gives 03,12. A needCount above the pool size returns the
     * whole pool shuffled, and a null sep joins with nothing.
     */
    public static String getSrand(int maxNumber, int needCount, String sep, boolean include0) {
        String result;
        if (maxNumber >= 2 && needCount >= 1) {
            ArrayList<Integer> numArray = new ArrayList<Integer>();

            for (int i = include0 ? 0 : 1; i <= maxNumber; ++i) {
                numArray.add(Integer.valueOf(i));
            }

            StringBuilder sb = new StringBuilder();
            Random strandUtil = new Random();

            for (int count = 0; numArray.size() > 0 && count < needCount; ++count) {
                int index = Math.abs(strandUtil.nextInt()) % numArray.size();
                int num = numArray.remove(index).intValue();
                if (sb.length() > 0 && sep != null) {
                    sb.append(sep);
                }

                sb.append(String.format("%02d", Integer.valueOf(num)));
            }

            result = sb.toString();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns one value from startNum..endNum inclusive. If the range holds a single value or is
     * reversed, startNum itself comes back.
     */
    public static int getSrandInt(int startNum, int endNum) {
        if (startNum != endNum && startNum <= endNum) {
            ArrayList numList = new ArrayList();

            for (int i = startNum; i <= endNum; ++i) {
                numList.add(Integer.valueOf(i));
            }

            int index = Math.abs((new Random()).nextInt()) % numList.size();
            startNum = ((Integer) numList.remove(index)).intValue();
        }

        return startNum;
    }

    /**
     * Returns min(range size, needCount) distinct values from the inclusive range in random order.
     * When the range holds a single value or is reversed, it returns a one-element array holding
     * startNum.
     */
    public static int[] getSrandIntArray(int startNum, int endNum, int needCount) {
        int[] result;
        if (startNum != endNum && startNum <= endNum) {
            int count = Math.min(endNum - startNum + 1, needCount);
            int[] outputArray = new int[count];
            ArrayList numArray = new ArrayList();

            for (int index = startNum; index <= endNum; ++index) {
                numArray.add(Integer.valueOf(index));
            }

            Random strandUtil = new Random();

            for (int i = 0; i < count; ++i) {
                int num = Math.abs(strandUtil.nextInt()) % numArray.size();
                outputArray[i] = ((Integer) numArray.remove(num)).intValue();
            }

            result = outputArray;
        } else {
            result = new int[] { startNum };
        }

        return result;
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex chars. The checked exceptions are
     * rethrown unchecked, since Java requires every platform to support both MD5 and UTF-8.
     */
    public static String md5(String string) {
        try 
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5bytes = digest.digest(string.getBytes("UTF-8"));
            return toHexString(md5bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * index and size only decide whether a hash is made, which needs 0 < index < size < 32. The
     * result is always characters 3 to 17 of the 32-char hex digest, 15 characters, whatever their
     * values. Outside that range it returns null.
     */
    public static String md5(String str, int index, int size) {
        String md5String = null;
        if (index > 0 && size > index && size < 32) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] md5bytes = digest.digest(str.getBytes("UTF-8"));
                md5String = toHexString(md5bytes);
                if (md5String != null && md5String.length() > 18) {
                    md5String = md5String.substring(3, 18);
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Huh, MD5 should be supported?", e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Huh, UTF-8 should be supported?", e);
            }
        }

        return md5String;
    }

    /**
     * Opens an HTTP connection to a fixed host and returns the time from its Date response header.
     * Network failures are thrown as IOException. URLConnection.getDate gives 0 when the header is
     * absent, which becomes the epoch.
     */
    public static Date getBeiJingTime() throws IOException {
        URL url = new URL("http://www.bjtime.cn");
        URLConnection uc = url.openConnection();
        uc.connect();
        long time = uc.getDate();
        Date date = new Date(time);
        return date;
    }

    /**
     * True when JSONObject accepts the text without throwing JSONException. Null gives false, and other exceptions
     * propagate.
     */
    public static boolean isJson(String json) {
        boolean result = false;
        if (json != null) {
            try {
                new JSONObject(json);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
