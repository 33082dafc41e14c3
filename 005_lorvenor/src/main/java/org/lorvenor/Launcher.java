package org.lorvenor;

public final class Launcher {
  private static final LaunchSettings settings = new LaunchSettings(
      java.util.Objects.toString(Launcher.class.getPackage().getImplementationVersion(), ""), java.util.List.of());

  /** The settings the program was started with. */
  public static LaunchSettings getSettings() {
    return settings;
  }

  public static final void printResult() {
    Context context = new Context();
    int nextId = Context.getNextId();
    DefinitionData definition = context.getDefinition(2566);
    String text = nextId != 0 && definition != null ? definition.getText() : null;
    System.out.println(text);
    if (ClientContext.getKeyTable() != null) {
      nextId++;
      Context.setNextId(nextId);
    }
  }

  public static void main(String[] args) {
    printResult();
  }

  // An entry as Unpacker reads it (record opcode 1): its id, a value-type id and two ints.
  private final int entryId;
  private final int valueType;
  private final int first;
  private final int second;

  public Launcher(int entryId, int valueType, int first, int second) {
    this.entryId = entryId;
    this.valueType = valueType;
    this.first = first;
    this.second = second;
  }

  /** The running launcher's settings (SessionMonitor's name for {@link #getSettings()}). */
  public static LaunchSettings getInstance() {
    return settings;
  }
}
