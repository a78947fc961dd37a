package com.zaltavio.hbzy.visit.ui

/** 拜访图片页之间的通知（EventBus） */
object ImageEvents {
    /** 上传成功的图片 */
    class UploadedImagesEvent(val images: List<VisitImageItem>)

    /** 删除了的图片 */
    class DeletedImagesEvent(val images: Set<VisitImageItem>)
}
