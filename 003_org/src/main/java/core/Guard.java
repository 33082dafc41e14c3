package core;

/** Element type of 003's guard arrays (CONCEPTS §11); `current()` is only null-tested before a dead store. */
public final class Guard {
    public static Guard current() {
        return null;
    }
}
