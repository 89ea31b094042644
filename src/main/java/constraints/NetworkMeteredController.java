/*
 * Matches work specs whose j.b() equals NetworkType.METERED, and evaluates b_2 state from the same
 * i_2 source that the other network controllers use.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import u1.b_2;

import w1.i_2;

import y1.p_2;

public class NetworkMeteredController extends ConstraintController<b_2> {
    private static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");
    }

    public NetworkMeteredController(Context context, A1.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean meetsConstraint(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.METERED;
    }

    @Override
    boolean matchesConstraint(b_2 object) {
        return isNotMetered(object);
    }

    boolean isNotMetered(b_2 networkState) {
        // Below API 26 only a() is checked, and a message is logged on every call; from 26 the
        // result is true when a() or b() is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().a(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.a();
        }
        return !networkState.a() || !networkState.b();
    }
}
