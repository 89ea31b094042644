/*
 * Matches work specs whose j.b() equals NetworkType.CONNECTED, and evaluates b_2 state taken from
 * i_2.c(context, taskExecutor).d().
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import u1.b_2;

import w1.i_2;

import y1.p_2;

public class NetworkConnectedController extends ConstraintController<b_2> {
    public NetworkConnectedController(Context context, A1.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean meetsConstraint(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.CONNECTED;
    }

    @Override
    boolean matchesConstraint(b_2 object) {
        return isConnected(object);
    }

    boolean isConnected(b_2 networkState) {
        // From API 26 the result is true when a() or d() is false; before that only a() is
        // checked.
        if (Build.VERSION.SDK_INT >= 26) return !networkState.a() || !networkState.d();
        return !networkState.a();
    }
}
