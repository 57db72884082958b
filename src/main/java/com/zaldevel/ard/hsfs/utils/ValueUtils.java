/*
 * Small static helpers for null and empty checks, clearing nested lists and maps, lenient number
 * conversion with defaults, and number formatting, plus tables of Chinese zodiac animals, star
 * signs and sign boundaries.
 */
package com.zaldevel.ard.hsfs.utils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * 数据处理
 */
public class ValueUtils {

    /**
     * 生肖
     */
    public static final String[] zodiacAnimals = {
            "猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"
    };
    /**
     * 星座
     */
    public static final String[] zodiacSigns = {
            "水瓶座",
            "双鱼座",
            "白羊座",
            "金牛座",
            "双子座",
            "巨蟹座",
            "狮子座",
            "处女座",
            "天秤座",
            "天蝎座",
            "射手座",
            "魔羯座",
    };
    /**
     * 星座边界
     */
    public static final int[] zodiacBoundaryDays = {
            20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22
    };

    /**
     * 判断是否为空
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 判断是否为空
     */
    public static boolean isEmptyString(String text) {
        // Only null and "" count as empty; " " does not.
        return text == null ? true : "".equals(text);
    }

    /**
     * 判断是否为空
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null ? true : list.isEmpty();
    }

    /**
     * 递归清空list
     */
    public static void recursiveClear(List<?> mList) {
        if (mList != null) {
            for (Object val : mList) {
                if (val != null)
                    if (val instanceof List) {
                        // Nested lists and maps are cleared depth-first before the outer list;
                        // other element types are simply dropped by the final clear.
                        recursiveClear((List) val);
                    } else if (val instanceof Map) {
                        recursiveClear((Map) val);
                    }
            }
            mList.clear();
        }
    }

    /**
     * 递归清空Map
     */
    public static void recursiveClear(Map<?, ?> mMap) {
        if (mMap != null) {
            for (Object key : mMap.keySet()) {
                // Looks each value up by key.toString(), so a nested collection under a non-String
                // key is found only if the map also has a key equal to that string.
                Object val = mMap.get(key.toString());
                if (val != null)
                    if (val instanceof List) {
                        recursiveClear((List) val);
                    } else if (val instanceof Map) {
                        recursiveClear((Map) val);
                    }
            }
            mMap.clear();
        }
    }

    /**
     * 小数格式化
     */
    public static String formatDouble(double number) {
        String res = null;
        try {
            NumberFormat fmt = NumberFormat.getInstance();
            fmt.setGroupingUsed(false);
            // Default locale, no grouping, at most three fraction digits: 1234.5678 gives
            // "1234.568" in a locale using a point; any exception returns null.
            res = fmt.format(number);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * object 2 int
     */
    public static Integer toInteger(Object o) {
        Integer ret = 0;
        if (o != null) {
            try {
                ret = (int) toDouble(o.toString()).doubleValue();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * object 2 Long
     */
    public static Long toLong(Object o) {
        return toLong(o, 0);
    }

    /**
     * object 2 long
     */
    public static Long toLong(Object o, long def) {
        Long ret = def;
        if (o != null) {
            try {
                // Long.valueOf takes only whole-number text, so "3.9" returns def, unlike
                // toInteger.
                ret = Long.valueOf(o.toString());
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * object 2 double
     */
    public static Double toDouble(Object o) {
        Double ret = 0d;
        if (o != null) {
            try {
                // Double.valueOf also accepts forms such as "1e3" and surrounding spaces; failures
                // give 0.
                ret = Double.valueOf(o.toString());
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 字符串是否相同
     */
    public static boolean equalsNullSafe(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 百分比
     */
    public static String percentage(int former, int latter) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // Float division: 1 of 3 gives "33.33%"; a zero latter yields a non-finite value, which
        // NumberFormat prints with its infinity or NaN symbol.
        return numberFormat.format((float) former / (float) latter * 100) + "%";
    }
}
