/*
 * Defines two business categories, each with a display label and a fixed numeric id, and maps a
 * stored id back to its category.
 */
package com.zaltavio.hbzy.visit.offline

enum class BusinessType {
    STORE {
        override fun getDisplayName(): String {
            return "店铺陈列"
        }

        // Ids are hard-coded per constant rather than taken from ordinal, and queryType matches on
        // these values.
        override fun getId(): Int {
            return 0
        }
    },
    CELEBRATION {
        override fun getDisplayName(): String {
            return "喜庆活动"
        }

        override fun getId(): Int {
            return 1
        }
    };

    abstract fun getDisplayName(): String

    abstract fun getId(): Int

    companion object {
        // Unknown ids fall back to STORE
        fun queryType(id: Int): BusinessType {
            return values().firstOrNull { it.getId() == id } ?: STORE
        }
    }
}
