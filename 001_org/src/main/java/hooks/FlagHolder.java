package hooks;

/** DevKit's flag-holder store: only called behind a holder that stays null. */
public final class FlagHolder {
    public static void process(String[] entries) {}
}
