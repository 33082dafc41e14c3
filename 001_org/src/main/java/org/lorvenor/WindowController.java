package org.lorvenor;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.window.WindowPosition;
import androidx.compose.ui.window.WindowPosition_desktopKt;
import androidx.compose.ui.window.WindowState;

import kotlin.Pair;

public final class WindowController implements WindowControl {

    WindowController() {}

    @Override
    public void minimize() {
        // Only the minimized flag changes; restore clears the same flag.
        WindowSizeHolder.instance.getWindowState().setMinimized(true);
    }

    @Override
    public void restore() {
        WindowSizeHolder.instance.getWindowState().setMinimized(false);
    }

    @Override
    public Pair<Float, Float> getSize() {
        // Width and height are in Dp, the same units setSize takes, so a returned pair can be
        // passed back unchanged.
        float width = DpSize.getWidth_D9Ej5fM(WindowSizeHolder.instance.getWindowState().getSize_MYxV2XQ());
        float height = DpSize.getHeight_D9Ej5fM(WindowSizeHolder.instance.getWindowState().getSize_MYxV2XQ());
        return new Pair(width, height);
    }

    @Override
    public void setSize(float width, float height) {
        WindowState ws = WindowSizeHolder.instance.getWindowState();
        // Each float is wrapped as Dp, and both are packed into the single long that DpSize uses.
        long size = DpKt.DpSize_YgX7TsA(Dp.constructor_impl(width), Dp.constructor_impl(height));
        ws.setSize_EaSLcWc(size);
    }

    @Override
    public Pair<Float, Float> getPosition() {
        float x = WindowSizeHolder.instance.getWindowState().getPosition().getX_D9Ej5fM();
        float y = WindowSizeHolder.instance.getWindowState().getPosition().getY_D9Ej5fM();
        return new Pair(x, y);
    }

    @Override
    public void setPosition(float x, float y) {
        WindowState ws = WindowSizeHolder.instance.getWindowState();
        // Builds a position from Dp coordinates, the same units getPosition reads back.
        WindowPosition pos = (WindowPosition) WindowPosition_desktopKt.WindowPosition_YgX7TsA(
                Dp.constructor_impl(x),
                Dp.constructor_impl(y)
        );
        ws.setPosition(pos);
    }
}
