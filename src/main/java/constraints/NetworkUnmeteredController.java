/*
 * Matches work specs whose j.b() is an unmetered NetworkType, and evaluates b_2 state from
 * i_2.c(context, taskExecutor).d().
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import u1.b_2;

import w1.i_2;

import y1.p_2;

public class NetworkUnmeteredController extends ConstraintController<b_2> {
    public NetworkUnmeteredController(Context context, A1.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean meetsConstraint(p_2 workSpec) {
        // TEMPORARILY_UNMETERED also matches, but only on API 30 (R) and later.
        return workSpec.j.b() == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && workSpec.j.b() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean matchesConstraint(b_2 object) {
        return isUnmetered(object);
    }

    boolean isUnmetered(b_2 networkState) {
        // True when a() is false or b() is true, on every API level.
        return !networkState.a() || networkState.b();
    }
}
