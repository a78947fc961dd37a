package com.zaltavio.hbzy.Check

/** The kinds of attendance record; id is the server's CHECK_TYPE (1 clock in, 2 ask for leave, as CheckOnActivity1 sends). */
enum class CheckType(val id: String) {
    /**
     * Sent as strings. Changing a value changes what the server records.
     */
    CHECK("1"),
    ASK_FOR_LEAVE("2")
}
