package flowguard;

/** Element type of the guard array ({@code Theme.guards()}) the play, pause and stop icons test. */
public final class Guard {}
