/*
 * Wraps one object in an unmodifiable list, rejecting null.
 */
package app.lists;

import java.util.List;

public abstract class SingleListWrapper {

    public static List listOf(Object obj){
        return ImmutableListBuilder.unmodifiableListOf(new Object[]{obj});
    }
}
