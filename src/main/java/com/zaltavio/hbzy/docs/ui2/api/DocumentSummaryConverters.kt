/*
 * Maps server-side document beans into the Realm models DocumentSummaryObject and
 * DocumentCategoryObject. Each mapper builds the object from its id, category and format, then
 * fills the remaining fields in an apply block. Fields a source lacks get fixed fallbacks such as
 * empty strings, zero or false.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.blankj.utilcode.util.TimeUtils
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import com.zaltavio.hbzy.docs.api.DocumentConstant
import com.zaltavio.hbzy.docs.api.DocumentList

fun DocumentSummaryBean.toDocumentSummaryObject(): DocumentSummaryObject {
    return DocumentSummaryObject(doc_ID, folder_ID, doc_FORMAT).apply {
        docTitle = doc_NAME
        content = content_TEXT.trim()
        // The size string is parsed leniently: "2048" gives 2048 and hasAffix true, while null or
        // "abc" gives 0 and hasAffix false, because the next line reads the field just set.
        affixSize = doc_AFFIX_SIZE?.toLongOrNull() ?: 0
        hasAffix = affixSize > 0
        authorName = creator_NAME
        authorCode = creator_CODE
        publishDate = TimeUtils.string2Date(doc_DATE)
        // Only a read state of exactly 1 counts as read; 0 or any other value is unread.
        isRead = doc_READSTATE == 1
        clickCount = click_TIMES
        isSelected = false
        categoryName = folder_NAME
        permission = doc_PERMIT
        imageId = img_ID
        company = company_ZH
    }
}

/**
 * This source has no body text, so the title doubles as content. affixSize stays 0 while hasAffix
 * comes from the attachment count, so affix = 3 yields hasAffix true with size 0. Category name,
 * permission and image are left unset.
 */
fun DocumentList.DocumentSummary.toDocumentSummaryObject(): DocumentSummaryObject {
    return DocumentSummaryObject(docId, categoryId, docFormat).apply {
        docTitle = docName
        content = docName
        hasAffix = affix > 0
        affixSize = 0
        authorName = creatorName
        authorCode = createorCode
        publishDate = TimeUtils.string2Date(docDate)
        isRead = readStatus == 1
        clickCount = docNum
        isSelected = false
    }
}

fun DocumentTagBean.toDocumentCategoryObject(): DocumentCategoryObject {
    return DocumentCategoryObject().apply {
        // The this@ qualifiers make docId, orderNum and id come from the tag bean. Null ids become
        // "" and a null tag id becomes 0. Every mapped category is enabled.
        categoryId = this@toDocumentCategoryObject.docId ?: ""
        categoryName = docName ?: ""
        sortOrder = this@toDocumentCategoryObject.orderNum
        isEnabled = true
        parentId = parentDocId ?: ""
        parentName = parentDocName ?: ""
        // Only the string "1" marks the default category; "0", null or anything else gives false.
        isDefault = defaultFlag == "1"
        tagId = this@toDocumentCategoryObject.id ?: 0
    }
}

/**
 * Market rows are always stored as html with no content or attachments, a fixed permission of 7,
 * and source set to marketSource.
 */
fun MarketDocumentListBean.DataRow.toDocumentSummaryObject(categoryId: String): DocumentSummaryObject {
    return DocumentSummaryObject(cms_id, categoryId, "html").apply {
        docTitle = this@toDocumentSummaryObject.title
        content = ""
        hasAffix = false
        affixSize = 0
        authorName = author
        authorCode = ""
        publishDate = TimeUtils.string2Date(publish_time)
        // Here read status is a string, so it is compared with "1" rather than the number 1.
        isRead = read_status == "1"
        clickCount = 0
        isSelected = false
        // Only the two known market category ids get a display name; any other id leaves the
        // category name empty.
        categoryName = when(categoryId) {
            DocumentConstant.typeInformationNotification -> "信息通报"
            DocumentConstant.typeFeedback -> "营销公告"
            else -> ""
        }
        permission = 7
        imageId = ""
        source = DocumentConstant.marketSource
    }
}
