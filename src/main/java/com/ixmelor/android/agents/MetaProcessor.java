package com.ixmelor.android.agents;

/**
 * Callers should use the returned object as the processed result.
 */
public interface MetaProcessor {
    /**
     * 对实体实现对象实现一些更改和加工后返回
     *
     * @param source 待加工的数据
     * @return 加工后的数据
     */
    LocalDataMeta process(LocalDataMeta source);
}
