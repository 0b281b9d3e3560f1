package ca.lantarix.b2b.user.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utils and extension classes to work conveniently with Collections
 */
public final class CollectionUtils {
    /**
     * Checks that the [Collection] is not null and its size is at least {@code min}.
     *
     * @param min minimum [Collection] passed size must be at least this value
     */
    public static boolean hasAtLeast(Collection<?> collection, int min) {
        // Null is always false; with min of zero or less, any non-null collection passes.
        return collection != null && collection.size() >= min;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    public static <E> List<E> nonNullList(List<E> list) {
        // Null becomes a new mutable list owned by the caller.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The list must be non-null and mutable. Passing the same list as both arguments leaves it
     * empty, because clear runs first.
     */
    public static <E> void replaceItems(List<E> list, Collection<? extends E> elements) {
        list.clear();
        // Null or empty elements just clear the list.
        if (elements != null && !elements.isEmpty())
            list.addAll(elements);
    }
}
