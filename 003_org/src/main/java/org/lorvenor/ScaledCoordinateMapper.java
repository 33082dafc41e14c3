package org.lorvenor;

import core.Curve;
import core.Point2D;

public final class ScaledCoordinateMapper implements Curve {

  public static int counter = 0;

  private final double scale;

  public ScaledCoordinateMapper(double scale) {
    this.scale = scale;
  }

  @Override
  public Point2D mapPoint(double x, double y) {
    double z = Math.pow(y, 2);
    double x2 = x / scale * z;
    double y2 = x / scale * z;
    return new Point2D(x2, y2);
  }

}
