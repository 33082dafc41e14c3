package core;

/** Element type of the flag-holder array that {@link org.lorvenor.StringTables} reads from ComponentRegistry. */
public class FlagHolder {
}
