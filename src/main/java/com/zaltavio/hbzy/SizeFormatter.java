/*
 * Turns a byte count into a short text in B, KB, MB, GB or TB. It divides by 1024 step by step and
 * uses the largest unit where the value is at least 1, rounded half up to one decimal place.
 */
package com.zaltavio.hbzy;

import java.math.BigDecimal;

public class SizeFormatter {

    public static String formatSize(double bytes) {

        // 去掉多余的 ".0"，如 1.0KB 显示为 1KB
        String sizeText = formatBytes(bytes, 1);
        // Every ".0" substring is removed; for example, 1024 bytes gives "1.0KB" and then "1KB",
        // while 1536 bytes stays "1.5KB".
        if (sizeText.contains(".0")) {
            sizeText = sizeText.replace(".0", "");
        }

        return sizeText;
    }

    /**
     * 格式化文件大小
     */
    private static String formatBytes(double bytes, int number) {
        String suffix = "B";
        double kbyte = bytes / 1024;
        if (kbyte < 1) {
            // Below 1024 bytes the count is truncated to a whole number with no decimal.
            return (int) bytes + suffix;
        } else {
            double mbyte = kbyte / 1024;
            if (mbyte < 1) {
                // Going through Double.toString makes half-up rounding apply to the printed
                // decimal value rather than the exact binary double.
                BigDecimal result1 = new BigDecimal(Double.toString(kbyte));
                return result1.setScale(number, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gbyte = mbyte / 1024;
                if (gbyte < 1) {
                    BigDecimal result2 = new BigDecimal(Double.toString(mbyte));
                    return result2.setScale(number, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double tbyte = gbyte / 1024;
                    if (tbyte < 1) {
                        BigDecimal result3 = new BigDecimal(Double.toString(gbyte));
                        return result3.setScale(number, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal result4 = new BigDecimal(tbyte);
                        return result4.setScale(number, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }

    }

}
