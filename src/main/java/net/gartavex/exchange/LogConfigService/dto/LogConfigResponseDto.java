/*
 * Holds the two settings of the reply. It has no setters or constructor arguments, so both fields
 * stay null until deserialization fills them; toString prints both.
 */
package net.gartavex.exchange.LogConfigService.dto;

/**
 * Reply of the "logConfig" call. A null field means the server leaves that setting as it is.
 */
public class LogConfigResponseDto {

    private String logLevel;
    private String logFolder;

    public String getLogLevel() {
        return logLevel;
    }

    public String getLogFolder() {
        return logFolder;
    }

    @Override
    public String toString() {
        return "LogConfigResponseDto{" +
                "logLevel=" + logLevel +
                ", logFolder=" + logFolder +
                '}';
    }
}
