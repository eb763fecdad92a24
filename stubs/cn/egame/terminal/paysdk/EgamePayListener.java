// Stand-in for the carrier's billing service (no registry serves it): EgamePay answers unpaid.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
    void paySuccess(String alias);

    void payFailed(String alias, int errorCode);

    void payCancel(String alias);
}
