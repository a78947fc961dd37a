package com.zaltavio.hbzy.chat.view.sortlistiview;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音：按读音排序、按拼音首字母分组与检索（Android 的 ICU 音译 Han-Latin）
 */
public class CharacterParser {
    private static CharacterParser instance;
    /**
     * Latin-ASCII strips the tone marks left by Han-Latin. The transliterator is built once and
     * reused.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 一段文字的拼音，不带声调、音节间无空格，如“张三”为 zhangsan
     */
    public String getSelling(String chs) {
        // Han-Latin puts spaces between syllables. Removing every space also drops spaces that
        // were already in the input.
        return transliterator.transliterate(chs).replace(" ", "");
    }
}
