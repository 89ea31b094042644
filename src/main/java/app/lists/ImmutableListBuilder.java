/*
 * Copies an array into an unmodifiable list; a null element throws NullPointerException, and an
 * empty array gives an empty list.
 */
package app.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListBuilder {

    public static List unmodifiableListOf(final Object[] array){
        ArrayList<Object> result = new ArrayList<>(array.length);

        for(Object e: array){
            Objects.requireNonNull(e);
            result.add(e);
        }

        return Collections.unmodifiableList(result);
    }
}
