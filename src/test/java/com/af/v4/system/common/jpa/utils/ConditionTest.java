/*
 * Checks the query text a Condition renders and the named parameters its builder collects. Each
 * test chains builder calls, then compares getValue with the expected text and the built parameter
 * list with expected name and value entries. The cases cover comparisons, null handling, BETWEEN,
 * LIKE wildcards, IN quoting, clause order, snapshot independence, cloning and lookup of the type
 * enums from text.
 */
package com.af.v4.system.common.jpa.utils;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ConditionTest {

    /**
     * Builds a fresh QueryParams on each call, so the result reflects the condition's parameters
     * at that moment.
     */
    private static List<Map.Entry<String, Object>> params(Condition condition) {
        return condition.getQueryParamsBuilder().build().getParameterList();
    }

    /**
     * SimpleEntry equality follows the Map.Entry contract on key and value, so it matches the
     * immutable entries QueryParams holds.
     */
    private static Map.Entry<String, Object> param(String name, Object value) {
        return new AbstractMap.SimpleEntry<>(name, value);
    }

    @Test
    void comparisonsAddTextAndParameters() {
        Condition c = Condition.build().eq("a", 1).and().neq("b", 2).and().gt("c", 3).and()
                .gtEquals("d", 4).and().lt("e", 5).and().ltEquals("f", 6);
        assertEquals("a = :a AND b != :b AND c > :c AND d >= :d AND e < :e AND f <= :f", c.getValue());
        assertEquals(List.of(param("a", 1), param("b", 2), param("c", 3), param("d", 4), param("e", 5), param("f", 6)),
                params(c));
        // A repeated name gets a numeric suffix, so the second age becomes age1 and the two values
        // don't collide.
        Condition range = Condition.build().gt("age", 18).and().lt("age", 60);
        assertEquals("age > :age AND age < :age1", range.getValue());
        assertEquals(List.of(param("age", 18), param("age1", 60)), params(range));
    }

    @Test
    void nullComparisonsGiveIsNullWithoutParameter() {
        // Null and the text null in any letter case turn into IS NULL or IS NOT NULL, and no
        // parameter is added.
        Condition c = Condition.build().eq("a", null).and().neq("b", "Null").and().eq("c", "nULL").and().neq("d", null);
        assertEquals("a IS NULL AND b IS NOT NULL AND c IS NULL AND d IS NOT NULL", c.getValue());
        assertTrue(params(c).isEmpty());
    }

    @Test
    void betweenAddsBeginAndEnd() {
        Condition c = Condition.build().between("age", 18, 60);
        assertEquals("age BETWEEN :ageBegin AND :ageEnd", c.getValue());
        assertEquals(List.of(param("ageBegin", 18), param("ageEnd", 60)), params(c));
        // A two-element JSONArray must give the same text and parameters as separate begin and end
        // values.
        Condition fromArray = Condition.build().between("age", new JSONArray(List.of(18, 60)));
        assertEquals(c.getValue(), fromArray.getValue());
        assertEquals(params(c), params(fromArray));
        // The second BETWEEN on age suffixes both names with 1, so entries 2 and 3 are ageBegin1
        // and ageEnd1.
        c.or().between("age", 70, 80);
        assertEquals("age BETWEEN :ageBegin AND :ageEnd OR age BETWEEN :ageBegin1 AND :ageEnd1", c.getValue());
        assertEquals(List.of(param("ageBegin1", 70), param("ageEnd1", 80)), params(c).subList(2, 4));
    }

    @Test
    void likePlacesPercentSigns() {
        Condition c = Condition.build().like("a", "v").or().rightLike("b", "v").or().leftLike("c", "v");
        assertEquals("a LIKE :a OR b LIKE :b OR c LIKE :c", c.getValue());
        // like wraps the value in percent signs, rightLike appends one and leftLike prepends one.
        assertEquals(List.of(param("a", "%v%"), param("b", "v%"), param("c", "%v")), params(c));
        Condition twice = Condition.build().like("a", "x").or().leftLike("a", "y");
        assertEquals("a LIKE :a OR a LIKE :a1", twice.getValue());
        assertEquals(List.of(param("a", "%x%"), param("a1", "%y")), params(twice));
    }

    @Test
    void inAndNotInQuoteValues() {
        // IN values are written into the text as quoted literals with each single quote doubled,
        // so b'c becomes 'b''c' and no parameter is added.
        Condition c = Condition.build().in("s", "a", "b'c").and().notIn("t", new JSONArray(List.of("x", "y'z")));
        assertEquals("s IN ('a','b''c') AND t NOT IN ('x','y''z')", c.getValue());
        assertTrue(params(c).isEmpty());
    }

    @Test
    void inAndNotInWithEmptyListKeepParentheses() {
        // An empty list still renders the parentheses.
        assertEquals("s IN ()", Condition.build().in("s", new JSONArray()).getValue());
        assertEquals("s NOT IN ()", Condition.build().notIn("s").getValue());
    }

    @Test
    void clauseShape() {
        // distinct is called last yet DISTINCT is expected at the front.
        Condition c = Condition.build().eq("a", 1).groupBy("a").orderBy("id").distinct();
        assertEquals("DISTINCT a = :a GROUP BY a ORDER BY id", c.getValue());
        assertEquals("x = :x GROUP BY a, b, c", Condition.build().eq("x", 1).groupBy("a", "b", "c").getValue());
    }

    @Test
    void parameterListKeepsOrderAndNullValues() {
        Condition c = Condition.build().gt("b", 2).and().lt("a", null).and().like("c", "z");
        // built is taken before d is added; because build copies the list, it keeps three entries
        // while a later build sees four. The null value for a is kept as an entry.
        QueryParams built = c.getQueryParamsBuilder().build();
        assertEquals(List.of(param("b", 2), param("a", null), param("c", "%z%")), built.getParameterList());
        c.and().eq("d", 4);
        assertEquals(3, built.getParameterList().size());
        assertEquals(4, params(c).size());
    }

    @Test
    void cloneIsIndependentBothWays() {
        Condition original = Condition.build().eq("a", 1);
        // Changes to the copy must not reach the original, nor the other way round.
        Condition copy = original.clone();
        assertEquals(original.getValue(), copy.getValue());
        assertEquals(params(original), params(copy));
        copy.and().eq("b", 2);
        original.or().eq("c", 3);
        assertEquals("a = :a AND b = :b", copy.getValue());
        assertEquals(List.of(param("a", 1), param("b", 2)), params(copy));
        assertEquals("a = :a OR c = :c", original.getValue());
        assertEquals(List.of(param("a", 1), param("c", 3)), params(original));
    }

    @Test
    void typesConvertFromText() {
        assertEquals(Condition.QueryType.GREATER_EQUALS_THEN, Condition.QueryType.toType(">="));
        assertEquals(">=", Condition.QueryType.GREATER_EQUALS_THEN.getValue());
        assertTrue(Condition.QueryType.is("IS NOT NULL"));
        assertEquals(Condition.WhereType.OR, Condition.WhereType.toType("OR"));
        assertEquals("AND", Condition.WhereType.AND.getValue());
        assertTrue(Condition.WhereType.is("AND"));
    }

    @Test
    void unknownTypeTextGivesNull() {
        // toType returns null for unknown text, and matching is case-sensitive, since lowercase or
        // is not found.
        assertNull(Condition.QueryType.toType("=="));
        assertFalse(Condition.QueryType.is("LIKE"));
        assertNull(Condition.WhereType.toType("or"));
        assertFalse(Condition.WhereType.is("XOR"));
    }
}
