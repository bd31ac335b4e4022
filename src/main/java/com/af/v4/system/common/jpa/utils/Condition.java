package com.af.v4.system.common.jpa.utils;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;

/**
 * where 查询条件
 * <p>
 * 构造器默认私有化<br>
 * 使用 build() 方法进行构建
 **/
public class Condition implements Cloneable {

    private StringBuilder conditionValue = new StringBuilder();

    private QueryParams.Builder queryParamsBuilder = new QueryParams.Builder();

    private Condition() {
    }

    /**
     * 调用 Condition 构造
     *
     * @return Condition
     */
    public static Condition build() {
        return new Condition();
    }

    /**
     * 追加条件内容
     *
     * @param queryType {@link QueryType}
     * @param column    字段名称
     * @param value     字段值
     * @return Condition 自身
     */
    private Condition appendCondition(QueryType queryType, String column, Object value) {
        // 如果是 IS NULL 或者 IS NOT NULL 类型
        if (queryType == QueryType.IS_NULL || queryType == QueryType.IS_NOT_NULL) {
            // IS NULL and IS NOT NULL take no operand, so the value is ignored and no parameter
            // name is reserved.
            conditionValue
                    .append(column)
                    .append(" ")
                    .append(queryType.value);
        } else {
            // 添加参数
            String parameterName = parameterName(column);
            // The parameter must be registered before the next call to parameterName(), or a
            // repeated column would be given the same name.
            queryParamsBuilder.addParameter(parameterName, value);

            conditionValue
                    .append(column)
                    .append(" ")
                    .append(queryType.value)
                    .append(" ")
                    .append(":")
                    .append(parameterName);
        }
        return this;
    }

    /**
     * 获取参数名称, 同名参数已存在时追加序号, 防止参数值互相覆盖
     *
     * @param name 参数名称
     * @return 未被使用的参数名称
     */
    private String parameterName(String name) {
        // The full current parameter list is rebuilt on every call, so names reserved by earlier
        // conditions, including those from between(), are always seen here.
        List<String> names = queryParamsBuilder.build().getParameterList().stream().map(Map.Entry::getKey).toList();
        String parameterName = name;
        // This appends the first free counter to the name. For example, if "age" and "age1" are
        // already used, the result is "age2". A single column can therefore appear in several
        // conditions without one value overwriting another.
        for (int i = 1; names.contains(parameterName); i++) {
            parameterName = name + i;
        }
        return parameterName;
    }

    /**
     * 追加 AND 连接符
     *
     * @return Condition
     */
    public Condition and() {
        // No check is made on placement. The caller must put it between two conditions, or the
        // output contains a dangling operator.
        conditionValue.append(" AND ");
        return this;
    }

    /**
     * 追加 OR 连接符
     *
     * @return Condition
     */
    public Condition or() {
        conditionValue.append(" OR ");
        return this;
    }

    /**
     * 追加 EQUALS (=) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition eq(String column, Object value) {
        // A Java null, or any value whose text equals "NULL" in any case, becomes "column IS
        // NULL". For example, eq("name", "null") gives "name IS NULL" and registers no parameter.
        QueryType queryType = StrUtil.equalsIgnoreCase((value == null ? "NULL" : value.toString()), "NULL") ?
                QueryType.IS_NULL :
                QueryType.EQUALS;
        return appendCondition(queryType, column, value);
    }

    /**
     * 追加 NOT_EQUALS (!=) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition neq(String column, Object value) {
        // As in eq(), a null or "NULL" value turns into "column IS NOT NULL" and binds nothing.
        QueryType queryType = StrUtil.equalsIgnoreCase((value == null ? "NULL" : value.toString()), "NULL") ?
                QueryType.IS_NOT_NULL :
                QueryType.NOT_EQUALS;
        return appendCondition(queryType, column, value);
    }

    /**
     * 追加 GREATER_THEN (>) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition gt(String column, Object value) {
        return appendCondition(QueryType.GREATER_THEN, column, value);
    }

    /**
     * 追加 GREATER_EQUALS_THEN (>=) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition gtEquals(String column, Object value) {
        return appendCondition(QueryType.GREATER_EQUALS_THEN, column, value);
    }

    /**
     * 追加 LESS_THEN (<) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition lt(String column, Object value) {
        return appendCondition(QueryType.LESS_THEN, column, value);
    }

    /**
     * 追加 LESS_EQUALS_THEN (<=) 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition ltEquals(String column, Object value) {
        return appendCondition(QueryType.LESS_EQUALS_THEN, column, value);
    }

    /**
     * 追加 BETWEEN 条件
     *
     * @param column     字段名称
     * @param beginValue 范围开始
     * @param endValue   范围结束
     * @return Condition 自身
     */
    public Condition between(String column, Object beginValue, Object endValue) {
        // Both keys are reserved before either is added. For example, the column "age" gives "age
        // BETWEEN :ageBegin AND :ageEnd", and a second between on "age" uses ageBegin1 and
        // ageEnd1.
        String betweenBeginKey = parameterName(column + "Begin");
        String betweenEndKey = parameterName(column + "End");
        // 添加参数
        queryParamsBuilder.addParameter(betweenBeginKey, beginValue);
        queryParamsBuilder.addParameter(betweenEndKey, endValue);
        conditionValue
                .append(column)
                .append(" BETWEEN ")
                .append(":")
                .append(betweenBeginKey)
                .append(" AND ")
                .append(":")
                .append(betweenEndKey);
        return this;
    }

    /**
     * 追加 BETWEEN 条件
     *
     * @param column 字段名称
     * @param values 长度必须为 2
     * @return Condition 自身
     */
    public Condition between(String column, JSONArray values) {
        // Only the first two elements are used, and any further elements are ignored.
        return between(column, values.get(0), values.get(1));
    }

    /**
     * 追加 LIKE 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition like(String column, Object value) {
        // 这里 value 直接采用带有 % % 的内容传值
        String parameterName = parameterName(column);
        // String concatenation turns a null value into "%null%". Any % or _ already in the value
        // stays active as a wildcard.
        queryParamsBuilder.addParameter(parameterName, "%" + value + "%");
        conditionValue
                .append(column)
                .append(" LIKE ")
                .append(":")
                .append(parameterName);
        return this;
    }

    /**
     * 追加 RIGHT LIKE 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition rightLike(String column, Object value) {
        // 这里 value 直接采用带有 % 的内容传值
        String parameterName = parameterName(column);
        // This matches values that start with the given text. A null value becomes "null%".
        queryParamsBuilder.addParameter(parameterName, value + "%");
        conditionValue
                .append(column)
                .append(" LIKE ")
                .append(":")
                .append(parameterName);
        return this;
    }

    /**
     * 追加 LEFT LIKE 条件
     *
     * @param column 字段名称
     * @param value  字段值
     * @return Condition 自身
     */
    public Condition leftLike(String column, Object value) {
        // 这里 value 直接采用带有 % 的内容传值
        String parameterName = parameterName(column);
        // This matches values that end with the given text. A null value becomes "%null".
        queryParamsBuilder.addParameter(parameterName, "%" + value);
        conditionValue
                .append(column)
                .append(" LIKE ")
                .append(":")
                .append(parameterName);
        return this;
    }

    /**
     * 追加 NOT IN 条件
     *
     * @param column 字段名称
     * @param values 字段值数组
     * @return Condition 自身
     */
    public Condition notIn(String column, String... values) {
        return notIn(column, new JSONArray(values));
    }

    /**
     * 追加 NOT IN 条件
     *
     * @param column 字段名称
     * @param values 字段值列表
     * @return Condition 自身
     */
    public Condition notIn(String column, JSONArray values) {
        conditionValue.append(column).append(" NOT IN (");
        // Values are written into the SQL as quoted literals, not bound as parameters. Every value
        // is quoted, so 5 becomes '5', and O'Brien becomes 'O''Brien'.
        for (Object value : values) {
            // 转义单引号, 防止值截断字符串字面量
            conditionValue.append("'")
                    .append(String.valueOf(value).replace("'", "''"))
                    .append("',");
        }
        // This removes the trailing comma only when something was written. An empty array yields
        // "column NOT IN ()".
        if (!values.isEmpty()) {
            conditionValue.deleteCharAt(conditionValue.length() - 1);
        }
        conditionValue.append(")");
        return this;
    }


    /**
     * 追加 IN 条件
     *
     * @param column 字段名称
     * @param values 字段值数组
     * @return Condition 自身
     */
    public Condition in(String column, String... values) {
        return in(column, new JSONArray(values));
    }

    /**
     * 追加 IN 条件
     *
     * @param column 字段名称
     * @param values 字段值列表
     * @return Condition 自身
     */
    public Condition in(String column, JSONArray values) {
        conditionValue.append(column).append(" IN (");
        // Same inlining and quoting as notIn(). An empty array yields "column IN ()".
        for (Object value : values) {
            // 转义单引号, 防止值截断字符串字面量
            conditionValue.append("'")
                    .append(String.valueOf(value).replace("'", "''"))
                    .append("',");
        }
        // This drops the comma after the last quoted value.
        if (!values.isEmpty()) {
            conditionValue.deleteCharAt(conditionValue.length() - 1);
        }
        conditionValue.append(")");
        return this;
    }

    /**
     * 追加 ORDER BY 条件
     *
     * @param column 字段名称
     * @return Condition 自身
     */
    public Condition orderBy(String column) {
        // The column text is appended as written, with no parameter or quoting.
        conditionValue
                .append(" ORDER BY ")
                .append(column);
        return this;
    }

    /**
     * 追加 GROUP BY 条件
     *
     * @param column 字段名称
     * @return Condition 自身
     */
    public Condition groupBy(String column) {
        conditionValue
                .append(" GROUP BY ")
                .append(column);
        return this;
    }

    /**
     * 追加 GROUP BY 条件
     *
     * @param columns 字段名称数组
     * @return Condition 自身
     */
    public Condition groupBy(String... columns) {
        conditionValue.append(" GROUP BY ");
        // For example, ("a", "b") gives " GROUP BY a, b". An empty array leaves " GROUP BY " with
        // nothing after it.
        for (int i = 0; i < columns.length; i++) {
            conditionValue.append(columns[i]);
            // 最后一次不添加 ","
            if (i < columns.length - 1) {
                conditionValue.append(", ");
            }
        }
        return this;
    }

    /**
     * 去重
     *
     * @return Condition 自身
     */
    public Condition distinct() {
        // The match is case-sensitive and only looks at position 0, so a leading "select" or
        // leading spaces fall through to the prefix branch.
        if (conditionValue.indexOf("SELECT") == 0) {
            // SELECT 后追加 DISTINCT 内容
            conditionValue.insert("SELECT".length(), " DISTINCT");
        } else {
            // 否则在语句开头添加
            conditionValue.insert(0, "DISTINCT ");
        }
        return this;
    }

    public String getValue() {
        return conditionValue.toString();
    }

    /**
     * This returns the live builder, so parameters added through it also affect which names
     * parameterName() treats as taken.
     */
    public QueryParams.Builder getQueryParamsBuilder() {
        return queryParamsBuilder;
    }

    @Override
    public Condition clone() {
        try {
            // The shallow copy still shares both fields, so each is replaced below and the clone
            // can be extended without changing this instance.
            Condition cloned = (Condition) super.clone();
            // 处理成员变量的深克隆
            cloned.conditionValue = new StringBuilder(this.conditionValue.toString());
            // 将 parameterList 传入新的克隆对象
            cloned.queryParamsBuilder = new QueryParams.Builder().parameterList(this.queryParamsBuilder.build().getParameterList());
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("克隆 Condition 失败", e);
        }
    }

    /**
     * 查询条件类型
     */
    public enum QueryType {
        /**
         * 等于
         */
        EQUALS("="),
        /**
         * 不等于
         */
        NOT_EQUALS("!="),

        /**
         * 为空
         */
        IS_NULL("IS NULL"),
        /**
         * 不为空
         */
        IS_NOT_NULL("IS NOT NULL"),
        /**
         * 大于
         */
        GREATER_THEN(">"),
        /**
         * 大于等于
         */
        GREATER_EQUALS_THEN(">="),
        /**
         * 小于
         */
        LESS_THEN("<"),
        /**
         * 小于等于
         */
        LESS_EQUALS_THEN("<="),
        ;

        private final String value;

        QueryType(String value) {
            this.value = value;
        }

        /**
         * 转换枚举值
         *
         * @param value value
         * @return 匹配的 QueryType, 无匹配时为 null
         */
        public static QueryType toType(String value) {
            // The match is an exact, case-sensitive comparison against the operator text. For
            // example, ">=" gives GREATER_EQUALS_THEN, while "is null" gives null.
            return Stream.of(QueryType.values())
                    .filter(p -> p.value.equals(value))
                    .findAny()
                    .orElse(null);
        }

        /**
         * 判断是否合法
         *
         * @param value value
         * @return 是否合法
         */
        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 条件连接类型
     */
    public enum WhereType {
        /**
         * AND 拼接
         */
        AND("AND"),
        /**
         * OR 拼接
         */
        OR("OR");

        private final String value;

        WhereType(String value) {
            this.value = value;
        }

        /**
         * 转换枚举值
         *
         * @param value value
         * @return AND / OR, 无匹配时为 null
         */
        public static WhereType toType(String value) {
            // The match is exact and case-sensitive, so "and" returns null.
            return Stream.of(WhereType.values())
                    .filter(p -> p.value.equals(value))
                    .findAny()
                    .orElse(null);
        }

        /**
         * 判断是否合法
         *
         * @param value value
         * @return 是否合法
         */
        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return value;
        }
    }
}
