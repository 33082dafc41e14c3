/*
 * Exposes a node's level, id, coordinates, plane, size and depth ordering.
 */
package org.lorvenor;

public interface LevelNode extends ApiProvider {
    int getLevel();

    int getId();

    int getX2();

    int getY();

    int getPlane();

    int getWidth();

    int getDepth();

    int compareDepth(LevelNode node);
}
