/*
 * Matches work specs whose j.b() equals NetworkType.NOT_ROAMING, and evaluates b_2 state from
 * i_2.c(context, taskExecutor).d().
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import u1.b_2;

import w1.i_2;

import y1.p_2;

public class NetworkNotRoamingController extends ConstraintController<b_2> {
    private static final String TAG;

    static {
        // Prefixed through Logger.tagWithPrefix, and used for the API-level message below.
        TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");
    }

    public NetworkNotRoamingController(Context context, A1.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean meetsConstraint(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean matchesConstraint(b_2 object) {
        return isNotRoaming(object);
    }

    boolean isNotRoaming(b_2 networkState) {
        // Below API 24 only a() is checked, and a message is logged on every call; from 24 the
        // result is true when a() or c() is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().a(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.a();
        }

        return !networkState.a() || !networkState.c();
    }
}
