package com.af.v4.system.common.jpa.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询参数
 * <p>
 * 按添加顺序保存命名参数的名称与值<br>
 * 使用 {@link Builder} 进行构建
 **/
public class QueryParams {

    private final List<Map.Entry<String, Object>> parameterList;

    private QueryParams(List<Map.Entry<String, Object>> parameterList) {
        this.parameterList = parameterList;
    }

    /**
     * 获取参数列表
     *
     * @return 参数名称与参数值, 按添加顺序
     */
    public List<Map.Entry<String, Object>> getParameterList() {
        return parameterList;
    }

    /**
     * QueryParams 构造器
     */
    public static class Builder {

        private final List<Map.Entry<String, Object>> parameterList = new ArrayList<>();

        /**
         * 追加参数
         *
         * @param name  参数名称
         * @param value 参数值, 可为 null
         * @return Builder 自身
         */
        public Builder addParameter(String name, Object value) {
            // The entry wraps the value, so a null value can be added. Names are not checked, so
            // the same name can be added more than once.
            parameterList.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
            return this;
        }

        /**
         * 以已有的参数列表初始化
         *
         * @param parameterList 参数列表
         * @return Builder 自身
         */
        public Builder parameterList(List<Map.Entry<String, Object>> parameterList) {
            // This replaces everything added so far instead of merging. The entries themselves are
            // shared with the given list, not copied.
            this.parameterList.clear();
            this.parameterList.addAll(parameterList);
            return this;
        }

        /**
         * 构建 QueryParams, 之后追加的参数不影响已构建的结果
         *
         * @return QueryParams
         */
        public QueryParams build() {
            // List.copyOf makes an unmodifiable snapshot, so later addParameter or parameterList
            // calls leave this result unchanged. It rejects null list elements, but a null value
            // inside an entry is fine.
            return new QueryParams(List.copyOf(parameterList));
        }
    }
}
