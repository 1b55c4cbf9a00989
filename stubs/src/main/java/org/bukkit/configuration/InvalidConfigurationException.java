package org.bukkit.configuration;

/** Stand-in for the Paper API's InvalidConfigurationException, written for ObmeRen's stand-in server. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
