// Stand-in for the carrier's billing service (no registry serves it): every pay answers unpaid
// (payCancel) at once. Only a test may set nextPaySucceeds, which makes the next pay answer
// paySuccess once.
package cn.egame.terminal.paysdk;

import android.app.Activity;

public final class EgamePay {
    public static boolean nextPaySucceeds;

    private EgamePay() {
    }

    public static void pay(Activity activity, String alias, EgamePayListener listener) {
        boolean paid = nextPaySucceeds;
        nextPaySucceeds = false;
        if (paid) {
            listener.paySuccess(alias);
        } else {
            listener.payCancel(alias);
        }
    }
}
