// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions on the rows of one class (or of one list), ANDed. A field may be a dotted path through
 * links, such as "user.id"; a null link gives a null value. Integer types match each other.
 */
public class RealmQuery<E> {

    private final Supplier<List<E>> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;
    private Comparator<E> order;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, value, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, value, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, value, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, value, v -> !same(v, value));
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, null, v -> v == null);
    }

    /** An empty array matches nothing. */
    public RealmQuery<E> in(String field, String[] values) {
        return add(field, values.length > 0 ? values[0] : null, v -> any(v, values));
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return add(field, values.length > 0 ? values[0] : null, v -> any(v, values));
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, value, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    /** Negates the condition that follows. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    /** Nulls come first in ascending order; a later sort breaks ties of an earlier one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> c = (a, b) -> {
            Comparable x = (Comparable) value(a, field, null), y = (Comparable) value(b, field, null);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
        };
        if (sort == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> out = new RealmResults<>();
        for (E row : source.get()) {
            if (row != null && conditions.stream().allMatch(t -> t.test(row))) out.add(row);
        }
        if (order != null) out.sort(order);
        return out;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> add(String field, Object sample, Predicate<Object> test) {
        boolean negate = negateNext;
        negateNext = false;
        conditions.add(row -> negate != test.test(value(row, field, sample)));
        return this;
    }

    /** Follows the path from the row; throws, as the real query does, for an unknown field or a value of another type. */
    private static Object value(Object row, String path, Object sample) {
        Object v = row;
        Field f = null;
        for (String name : path.split("\\.")) {
            if (v == null) return null;
            f = Realm.field(v.getClass(), name);
            v = Realm.get(f, v);
        }
        if (sample != null && kind(f.getType()) != kind(sample.getClass())) {
            throw new IllegalArgumentException("Field '" + path + "' is not of the type of " + sample);
        }
        return v;
    }

    private static int kind(Class<?> t) {
        if (t == String.class) return 1;
        if (t == boolean.class || t == Boolean.class) return 2;
        if (Number.class.isAssignableFrom(t) || (t.isPrimitive() && t != char.class)) return 3;
        return 4;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static boolean any(Object v, Object[] values) {
        for (Object x : values) if (same(v, x)) return true;
        return false;
    }
}
