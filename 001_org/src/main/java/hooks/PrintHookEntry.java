package hooks;

/** DevKit's flag-holder store (CONCEPTS §11): only called behind a holder that stays null. */
public final class PrintHookEntry {
    public static void process(String[] entries) {}
}
