package com.zaltavio.hbzy.visit.offline.ui

import com.ixmelor.android.util.FileUtils2
import com.zaltavio.hbzy.CacheSizeText
import com.zaltavio.hbzy.visit.offline.ImageCachesManager
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * 清除缓存页"清除"的后台步骤：清空应用缓存目录和两天前的拜访图片缓存，返回清除后的缓存大小文字
 */
class DDClosure1x1x1x1x1 {

    suspend fun invoke(scope: CoroutineScope): String {
        FileUtils2.clearCache()
        ImageCachesManager.deleteCachesBefore(2)
        return CacheSizeText.text(0) + CacheSizeText.refresh()
    }
}
