package com.zaltavio.hbzy;

import java.text.DecimalFormat;

/**
 * 缓存大小的显示
 */
public abstract class DataCleanManager {

    /**
     * 字节数显示为 B、KB、MB 或 GB
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Stops at GB. Examples: 1536 gives "1.5KB", 3·1024³ gives "3GB", and 2048·1024³ stays
        // "2048GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + units[unit];
    }
}
