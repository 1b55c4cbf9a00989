package dev.obmeren.libs.mysql.cj.xdevapi;

/**
 * Implementation of {@link Warning}.
 */
public class WarningImpl implements Warning {

    private dev.obmeren.libs.mysql.cj.protocol.Warning message;

    /**
     * Every getter forwards to the wrapped protocol warning, so a null message makes each getter
     * throw.
     */
    public WarningImpl(dev.obmeren.libs.mysql.cj.protocol.Warning message) {
        this.message = message;
    }

    @Override
    public int getLevel() {
        return this.message.getLevel();
    }

    @Override
    public long getCode() {
        return this.message.getCode();
    }

    @Override
    public String getMessage() {
        return this.message.getMessage();
    }

}
