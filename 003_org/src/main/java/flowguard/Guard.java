package flowguard;

/** Element type of the guard array the 003 play, pause and stop icons test (CONCEPTS §11). */
public final class Guard {}
