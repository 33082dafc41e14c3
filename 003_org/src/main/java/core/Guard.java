package core;

/** Element type of the icons' guard arrays ({@code Theme.getGuards()}, {@code Styles.getGuards()}); {@code current()} is only null-tested before a dead store. */
public final class Guard {
    public static Guard current() {
        return null;
    }
}
