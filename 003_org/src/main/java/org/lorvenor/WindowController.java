package org.lorvenor;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.window.WindowPosition_desktopKt;

import kotlin.Pair;

public final class WindowController implements WindowControl {

    WindowController() {}

    public void minimize() {
        WindowHolder.INSTANCE.getHandle().setMinimized(true);
    }

    public void restore() {
        WindowHolder.INSTANCE.getHandle().setMinimized(false);
    }

    public Pair<Float, Float> getSize() {
        return new Pair<>(Float.valueOf(DpSize.getWidth_D9Ej5fM(WindowHolder.INSTANCE.getHandle().getSize_MYxV2XQ())), Float.valueOf(DpSize.getHeight_D9Ej5fM(WindowHolder.INSTANCE.getHandle().getSize_MYxV2XQ())));
    }

    public void setSize(float width, float height) {
        WindowHolder.INSTANCE.getHandle().setSize_EaSLcWc(DpKt.DpSize_YgX7TsA(Dp.constructor_impl(width), Dp.constructor_impl(height)));
    }

    public Pair<Float, Float> getPosition2() {
        return new Pair<>(Float.valueOf(WindowHolder.INSTANCE.getHandle().getPosition().getX_D9Ej5fM()), Float.valueOf(WindowHolder.INSTANCE.getHandle().getPosition().getY_D9Ej5fM()));
    }

    public void setPosition(float x, float y) {
        WindowHolder.INSTANCE.getHandle().setPosition(WindowPosition_desktopKt.WindowPosition_YgX7TsA(Dp.constructor_impl(x), Dp.constructor_impl(y)));
    }
}
