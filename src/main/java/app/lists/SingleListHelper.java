/*
 * Wraps one object in an unmodifiable list; null throws NullPointerException.
 */
package app.lists;

import java.util.List;

public abstract class SingleListHelper {

    public static List listOf(Object obj){
        return ImmutableListBuilder.unmodifiableListOf(new Object[]{obj});
    }
}
