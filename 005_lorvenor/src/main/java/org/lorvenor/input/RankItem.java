package org.lorvenor.input;

public final class RankItem extends KeyAction {
  private final int rank;
  public static int count;

  public RankItem(int rank, boolean check) {
    super(check, null);
    this.rank = rank;
  }

  public final int getRank() {
    return this.rank;
  }
}
