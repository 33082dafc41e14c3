package org.lorvenor;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.window.WindowPosition;
import androidx.compose.ui.window.WindowPosition_desktopKt;
import androidx.compose.ui.window.WindowState;

import kotlin.Pair;

/**
 * Every method acts on the one window state in WindowHolder, so all instances control the same
 * window.
 */
public final class WindowController implements WindowControls {
    WindowController() {
    }

    @Override // org.lorvenor.WindowControls
    public void minimize() {
        WindowHolder.INSTANCE.getWindowState().setMinimized(true);
    }

    @Override // org.lorvenor.WindowControls
    public void restore() {
        WindowHolder.INSTANCE.getWindowState().setMinimized(false);
    }

    @Override // org.lorvenor.WindowControls
    public Pair<Float, Float> getPosition() {
        return new Pair<>(WindowHolder.INSTANCE.getWindowState().getPosition().getX_D9Ej5fM(), WindowHolder.INSTANCE.getWindowState().getPosition().getY_D9Ej5fM());
    }

    @Override // org.lorvenor.WindowControls
    public void setPosition(float x, float y) {
        WindowState state = WindowHolder.INSTANCE.getWindowState();
        // Arguments are dp, not pixels: setPosition(100, 50) places the window 100dp from the left
        // and 50dp from the top.
        state.setPosition((WindowPosition) WindowPosition_desktopKt.WindowPosition_YgX7TsA(Dp.constructor_impl(x), Dp.constructor_impl(y)));
    }

    @Override // org.lorvenor.WindowControls
    public Pair<Float, Float> getSize() {
        // Returns width then height in dp; setSize takes the same order.
        return new Pair<>(DpSize.getWidth_D9Ej5fM(WindowHolder.INSTANCE.getWindowState().getSize_MYxV2XQ()), DpSize.getHeight_D9Ej5fM(WindowHolder.INSTANCE.getWindowState().getSize_MYxV2XQ()));
    }

    @Override // org.lorvenor.WindowControls
    public void setSize(float width, float height) {
        WindowState state = WindowHolder.INSTANCE.getWindowState();
        state.setSize_EaSLcWc(DpKt.DpSize_YgX7TsA(Dp.constructor_impl(width), Dp.constructor_impl(height)));
    }
}
