package com.zaltavio.hbzy.chat.view.sortlistiview;

import java.util.Comparator;

/**
 * 按拼音首字母排序，# 组排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        // Items with the same letter compare equal, so a stable sort keeps their order. A null
        // sortLetters throws.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        // "#" sorts after every letter.
        if (o1.getSortLetters().equals("#")) {
            return 1;
        }
        if (o2.getSortLetters().equals("#")) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
