/*
 * Builds one Condition that chains an equality, a range, a list and a pattern test, prints its
 * query text, then prints each named parameter beside its value.
 */
package com.af.v4.system.common.jpa.utils;

import java.util.Map;

/**
 * 示例: 构建一个 Condition, 打印条件内容与参数
 **/
public class ConditionExample {

    public static void main(String[] args) {
        Condition condition = Condition.build()
                .eq("status", "open")
                .and().between("age", 18, 60)
                .and().in("city", "Beijing", "Xi'an")
                .and().like("name", "li");
        System.out.println(condition.getValue());
        // Each build copies the builder's current list, so this loop reads a fixed snapshot.
        for (Map.Entry<String, Object> parameter : condition.getQueryParamsBuilder().build().getParameterList()) {
            System.out.println(parameter.getKey() + " = " + parameter.getValue());
        }
    }
}
