package com.zaltavio.hbzy.contact.db

/**
 * 解析通讯录数据文件中一行 INSERT 语句的值，如 ('D001','总部',null,1,'It''s, ok'),
 * 引号中的逗号和两个单引号（转义）原样保留，null 视为空字符串
 */
class SqlValuesParser private constructor() {

    /**
     * Only the text between the first '(' and the last ')' is read, and a missing or reversed pair
     * gives an empty list. For example, ('a',null, 2) gives [a, "", 2].
     */
    fun parseInsertValues(values: String): List<String> {
        val start = values.indexOf('(')
        val end = values.lastIndexOf(')')
        if (start < 0 || end <= start) {
            return emptyList()
        }
        val fields = ArrayList<String>()
        val field = StringBuilder()
        var quoted = false
        var inQuotes = false
        var i = start + 1
        while (i < end) {
            val c = values[i]
            if (inQuotes) {
                // Inside quotes, two single quotes make one literal quote. The i + 1 < end bound
                // keeps the closing quote from being taken as half of a pair.
                if (c == '\'' && i + 1 < end && values[i + 1] == '\'') {
                    field.append('\'')
                    i++
                } else if (c == '\'') {
                    inQuotes = false
                } else {
                    field.append(c)
                }
            } else if (c == '\'') {
                inQuotes = true
                // A quoted field keeps its spaces, and a quoted 'null' stays text.
                quoted = true
            } else if (c == ',') {
                fields.add(valueOf(field, quoted))
                field.setLength(0)
                quoted = false
            } else {
                field.append(c)
            }
            i++
        }
        // The last field has no trailing comma, so it is added here. "()" gives one empty field.
        fields.add(valueOf(field, quoted))
        return fields
    }

    private fun valueOf(field: StringBuilder, quoted: Boolean): String {
        if (quoted) {
            return field.toString()
        }
        val text = field.toString().trim()
        return if (text.equals("null", true)) "" else text
    }

    companion object {
        val instance = SqlValuesParser()
    }
}
