package lang;

/**
 * Stand-in for the patched game client's class that holds its logging flag (the client is not part of
 * this program); the logging switch (001 LoggingConfig, 004 LoggingController) sets it.
 */
public final class HostBasePatchData {
    public static boolean loggingEnabled;

    private HostBasePatchData() {}
}
