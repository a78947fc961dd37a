// Stand-in for Realm Java's RealmQuery: collects conditions on the fields of one model class (read
// reflectively by the names given) and runs them over the objects of the stand-in store. As in Realm,
// conditions in a row must all hold, or() separates alternatives, not() negates the next condition or
// group, and beginGroup()/endGroup() bracket.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();
    private static final Object OR = new Object();
    private static final Object NOT = new Object();

    final Realm realm;
    final Class<E> type;
    final List<Object> terms;

    RealmQuery(Realm realm, Class<E> type, List<Object> terms) {
        this.realm = realm;
        this.type = type;
        this.terms = terms;
    }

    private RealmQuery<E> term(Object term) {
        terms.add(term);
        return this;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(type, fieldName);
        Predicate<Object> condition = object -> test.test(RealmStore.read(object, field));
        return term(condition);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        // An empty values array matches nothing here; Realm throws IllegalArgumentException.
        List<String> list = Arrays.asList(values);
        return condition(fieldName, list::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v != null && fold(v.toString(), casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return condition(fieldName, v -> v != null && v.toString().startsWith(value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return condition(fieldName, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> beginGroup() {
        return term(BEGIN);
    }

    public RealmQuery<E> endGroup() {
        return term(END);
    }

    public RealmQuery<E> or() {
        return term(OR);
    }

    public RealmQuery<E> not() {
        return term(NOT);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    private static String fold(String s, Case casing) {
        // Lowercases every Unicode letter; Realm's insensitive matching folds only Latin-1
        // letters.
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    /** The stored objects of the class that meet the conditions, in the order they were stored. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (Object object : realm.store.objects(type)) {
            if (matches(object, new int[1])) {
                found.add((E) object);
            }
        }
        return found;
    }

    /** Reads terms from at[0] up to the END of the group (or the last term): alternatives of conjunctions. */
    @SuppressWarnings("unchecked")
    private boolean matches(Object object, int[] at) {
        boolean any = false;
        boolean all = true;
        boolean negate = false;
        while (at[0] < terms.size()) {
            Object term = terms.get(at[0]++);
            if (term == END) {
                break;
            } else if (term == OR) {
                any |= all;
                all = true;
            } else if (term == NOT) {
                negate = !negate;
            } else {
                boolean holds = term == BEGIN ? matches(object, at) : ((Predicate<Object>) term).test(object);
                all &= holds != negate;
                negate = false;
            }
        }
        return any || all;
    }
}
