package net.milkbowl.vault.economy;

/** Stand-in for Vault's EconomyResponse, written for ObmeRen's stand-in server. */
public class EconomyResponse {

    public enum ResponseType { SUCCESS, FAILURE, NOT_IMPLEMENTED }

    /** The amount moved. */
    public final double amount;
    /** The balance after the transaction. */
    public final double balance;
    public final ResponseType type;
    /** Null on success. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }
}
