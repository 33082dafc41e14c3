package org.lorvenor

import java.awt.Point
import java.awt.Rectangle
import java.awt.event.KeyEvent
import kotlin.math.atan2
import kotlin.math.roundToInt
import net.runelite.api.coords.LocalPoint

class CameraController(private val context: ClientContext) {

    fun getCameraYawDegrees(): Int {
        return (context.getRuneliteClient().cameraYaw / 5.688888888888889).toInt()
    }

    fun getCameraPitchPercent(): Int {
        return ((context.getRuneliteClient().cameraPitch.toDouble() / 383.0) * 100.0).roundToInt()
    }

    fun getZoomPercent(): Double {
        val maxZoomedIn = 128
        val maxZoomedOut = 896

        val currentZoom = context.getRuneliteClient().getVarcIntValue(74)
        return ((maxZoomedIn - maxZoomedOut) - (currentZoom - maxZoomedOut)).toDouble() / (maxZoomedIn - maxZoomedOut) * 100.0
    }

    fun dragCameraTo(pitch: Int, yaw: Int) {
        ArgsSource.getArgs()
        if (getCameraPitchPercent() == pitch && getCameraYawDegrees() == yaw) {
            return
        }
        val currMousePos = context.getInput().getMousePosition()
        val canvasRect: Rectangle = context.getRuneliteClient().canvas.bounds
        if (!canvasRect.contains(currMousePos)) {
            val canvasStartX = canvasRect.x + 5
            val canvasEndX = canvasRect.width - 5
            val canvasStartY = canvasRect.y + 5
            val canvasEndY = canvasRect.height - 5
            if (canvasStartX < canvasEndX && canvasStartY < canvasEndY) {
                context.getInput().moveMouse(
                    Humanizer.Interpolator.randomBetween(canvasStartX, canvasEndX), Humanizer.Interpolator.randomBetween(
                        canvasStartY,
                        canvasEndY
                    )
                )
            }
        }
        val yawPair = computeDragPath(yaw)
        val pitchPair = computeTargetPoints(pitch)
        var startX = -1
        var startY = -1
        var endX = -1
        var endY = -1
        if (yawPair != null) {
            endX = yawPair.getEnd().x
        }
        if (pitchPair != null) {
            endY = pitchPair.getEnd().y
            if (endX == -1) {
                endX = pitchPair.getEnd().x
            }
            startX = pitchPair.getStart().x
            startY = pitchPair.getStart().y
        }
        if (startX != -1 && startY != -1 && endX != -1 && endY != -1) {
            context.getInput().dragMouse(startX, startY, endX, endY, 2)
        }
    }

    fun rotateCameraTo(pitch: Int, yaw: Int) {
        ArgsSource.getArgs()
        if (getCameraPitchPercent() == pitch && getCameraYawDegrees() == yaw) {
            return
        }
        val adjustments: MutableList<Runnable> = ArrayList()
        if (getCameraPitchPercent() != pitch) {
            adjustments.add(Runnable { pitchTask(this, pitch) })
        }
        if (getCameraYawDegrees() != yaw) {
            adjustments.add(Runnable { yawTask(this, yaw) })
        }
        adjustments.shuffle()
        for (adjustment in adjustments) {
            adjustment.run()
        }
    }

    fun dragPitchTo(pitch: Int) {
        ArgsSource.getArgs()
        if (getCameraPitchPercent() == pitch) {
            return
        }
        val currMousePos = context.getInput().getMousePosition()
        val canvasRect: Rectangle = context.getRuneliteClient().canvas.bounds
        if (!canvasRect.contains(currMousePos)) {
            val canvasStartX = canvasRect.x + 5
            val canvasEndX = canvasRect.width - 5
            val canvasStartY = canvasRect.y + 5
            val canvasEndY = canvasRect.height - 5
            if (canvasStartX < canvasEndX && canvasStartY < canvasEndY) {
                context.getInput().moveMouse(
                    Humanizer.Interpolator.randomBetween(canvasStartX, canvasEndX), Humanizer.Interpolator.randomBetween(
                        canvasStartY,
                        canvasEndY
                    )
                )
            }
        }
        val path: PointPair = computeTargetPoints(pitch) ?: return
        context.getInput().dragMouse(path.getStart().x, path.getStart().y, path.getEnd().x, path.getEnd().y, 2)
    }

    fun dragYawTo(yaw: Int) {
        ArgsSource.getArgs()
        if (getCameraYawDegrees() == yaw) {
            return
        }
        val currMousePos = context.getInput().getMousePosition()
        val canvasRect: Rectangle = context.getRuneliteClient().canvas.bounds
        if (!canvasRect.contains(currMousePos)) {
            val canvasStartX = canvasRect.x + 5
            val canvasEndX = canvasRect.width - 5
            val canvasStartY = canvasRect.y + 5
            val canvasEndY = canvasRect.height - 5
            if (canvasStartX < canvasEndX && canvasStartY < canvasEndY) {
                context.getInput().moveMouse(
                    Humanizer.Interpolator.randomBetween(canvasStartX, canvasEndX), Humanizer.Interpolator.randomBetween(
                        canvasStartY,
                        canvasEndY
                    )
                )
            }
        }
        val path: PointPair = computeDragPath(yaw) ?: return
        context.getInput().dragMouse(path.getStart().x, path.getStart().y, path.getEnd().x, path.getEnd().y, 2)
    }

    fun turnYawTo(yaw: Int) {
        ArgsSource.getArgs()
        var targetYaw = yaw
        var startYaw: Int
        var xDifference: Int
        var turnDuration: Int
        var timeLimit: Long
        var direction: Direction = Direction.LEFT
        startYaw = getCameraYawDegrees()
        if (startYaw < 180) {
            startYaw += 360
        }
        if (targetYaw < 180) {
            targetYaw += 360
        }
        if (targetYaw > startYaw) {
            if (targetYaw - 180 < startYaw) {
                direction = Direction.RIGHT
            }
        } else if (startYaw > targetYaw) {
            if (startYaw - 180 >= targetYaw) {
                direction = Direction.RIGHT
            }
        }
        xDifference = Math.abs(((targetYaw % 360).toInt() - startYaw.toInt()) % 360)
        if (xDifference > 180) {
            xDifference = Math.abs(xDifference.toInt() - 360)
        }
        turnDuration = Math.round(xDifference * 10.2).toInt()
        timeLimit = System.currentTimeMillis() + turnDuration
        context.getInput()
            .holdKeyUntil(direction) { isTimeUp(timeLimit) }
    }

    fun tiltCamera(pitch: Int) {
        ArgsSource.getArgs()
        val dir = if (pitch > getCameraPitchPercent()) Direction.UP else Direction.DOWN
        val startTime = System.currentTimeMillis()
        val prePressPause = if (pitch == 0 || pitch == 100) {
            Humanizer.Interpolator.randomGaussian(0, 1000, 150, 45)
        } else {
            0
        }

        val lastSeenPitch = intArrayOf(pitch)
        val lastPitchChangeAt = longArrayOf(-1L)

        val noChangeTimeoutMs = Humanizer.Interpolator.randomBetween(350, 650)
        val reachedTargetAt = longArrayOf(-1L)

        context.getInput().holdKeyUntil(dir) {
            isPitchSettled(
                startTime, dir, this@CameraController, pitch,
                reachedTargetAt, prePressPause.toInt(),
                lastSeenPitch, lastPitchChangeAt,
                noChangeTimeoutMs.toInt()
            )
        }
    }

    fun getScreenHeadingTo(tile: LocalPoint?): Int {
        ArgsSource.getArgs()
        val yaw = this.getAngleTo(tile)
        val heading = (yaw - 90) % 360
        return if (heading < 0) heading + 360 else heading
    }

    fun getAngleTo(tile: LocalPoint?): Int {
        ArgsSource.getArgs()
        if (tile == null) {
            return 0
        }
        val local = context.getRuneliteClient().localPlayer.localLocation ?: return 0
        val angle = Math.toDegrees(atan2((tile.y - local.y).toDouble(), (tile.x - local.x).toDouble())).toInt()
        return if (angle < 0) 360 + angle else angle
    }

    private fun computeDragPath(yaw: Int): PointPair? {
        ArgsSource.getArgs()
        var direction = KeyEvent.VK_LEFT
        var targetYaw = yaw
        var currentYaw = getCameraYawDegrees()
        if (currentYaw < 180) {
            currentYaw += 360
        }
        if (targetYaw < 180) {
            targetYaw += 360
        }
        if (targetYaw > currentYaw) {
            if (targetYaw - 180 < currentYaw) {
                direction = KeyEvent.VK_RIGHT
            }
        } else if (currentYaw > targetYaw) {
            if (currentYaw - 180 >= targetYaw) {
                direction = KeyEvent.VK_RIGHT
            }
        }
        var angleDelta = Math.abs(((targetYaw % 360) - currentYaw) % 360)
        if (angleDelta > 180) {
            angleDelta = Math.abs(angleDelta - 360)
        }
        if (angleDelta < 5) {
            return null
        }
        val currMousePos = context.getInput().getMousePosition()
        val clampXRand = Humanizer.Interpolator.randomGaussian(
            currMousePos.x - 50, currMousePos.x + 50, currMousePos.x, 5
        )
        val clampYRand = Humanizer.Interpolator.randomGaussian(
            currMousePos.y - 50, currMousePos.y + 50, currMousePos.y, 5
        )
        val startPoint = Point(clampXRand, clampYRand)
        val endPoint = Point(0, 0)
        endPoint.y = Humanizer.Interpolator.randomGaussian(startPoint.y - 50, startPoint.y + 50, startPoint.y, 7)
        val shift = if (direction == KeyEvent.VK_RIGHT) -1 else 1
        endPoint.x = (3.0 * angleDelta).toInt() * shift +
                Humanizer.Interpolator.randomGaussian(startPoint.x - 50, startPoint.x + 50, startPoint.x, 2)

        return PointPair(startPoint, endPoint)
    }

    private fun computeTargetPoints(pitch: Int): PointPair {
        ArgsSource.getArgs()
        val currMousePos = context.getInput().getMousePosition()
        val deltaY = ((pitch - getCameraPitchPercent()) * 2.1).toInt()
        val clampXRand = Humanizer.Interpolator.randomGaussian(
            currMousePos.x - 50, currMousePos.x + 50, currMousePos.x, 5
        )
        val clampYRand = Humanizer.Interpolator.randomGaussian(
            currMousePos.y - 50, currMousePos.y + 50, currMousePos.y, 5
        )
        val startPoint = Point(clampXRand, clampYRand)
        val endPoint = Point(0, 0)
        endPoint.x = Humanizer.Interpolator.randomGaussian(startPoint.x - 50, startPoint.x + 50, startPoint.x, 7)
        endPoint.y = deltaY + Humanizer.Interpolator.randomGaussian(startPoint.y - 50, startPoint.y + 50, startPoint.y, 2)
        when (pitch) {
            0 -> {
                endPoint.y -= Math.abs(Humanizer.Interpolator.randomGaussian(-50, 50, 25, 10).toDouble()).toInt()
            }

            100 -> {
                endPoint.y += Math.abs(Humanizer.Interpolator.randomGaussian(-50, 50, 25, 10).toDouble()).toInt()
            }
        }
        return PointPair(startPoint, endPoint)
    }

    companion object {
        const val RETRY_LIMIT = 8

        private fun pitchTask(controller: CameraController, pitch: Int) {
            controller.tiltCamera(pitch)
        }

        private fun yawTask(controller: CameraController, yaw: Int) {
            controller.turnYawTo(yaw)
        }

        private fun isTimeUp(timeLimit: Long): Boolean {
            ArgsSource.getArgs()
            return System.currentTimeMillis() >= timeLimit
        }

        private fun isPitchSettled(
            startTime: Long,
            dir: Direction,
            controller: CameraController,
            pitch: Int,
            reachedTargetAt: LongArray,
            prePressPause: Int,
            lastSeenPitch: IntArray,
            lastPitchChangeAt: LongArray,
            noChangeTimeoutMs: Int
        ): Boolean {
            ArgsSource.getArgs()

            // 1) absolute max wait
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed >= 4000) return true

            // 2) already at or past target (respecting direction)
            val atOrPast =
                if (dir == Direction.DOWN) controller.getCameraPitchPercent() <= pitch
                else controller.getCameraPitchPercent() >= pitch

            if (atOrPast) {
                if (reachedTargetAt[0] == -1L) {
                    reachedTargetAt[0] = System.currentTimeMillis()
                }
                if (System.currentTimeMillis() - reachedTargetAt[0] >= prePressPause) {
                    return true
                }
            }

            // 3) no-change timeout
            val current = controller.getCameraPitchPercent()
            if (current != lastSeenPitch[0]) {
                lastSeenPitch[0] = current
                lastPitchChangeAt[0] = System.currentTimeMillis()
            }

            if (lastPitchChangeAt[0] > -1L &&
                System.currentTimeMillis() - lastPitchChangeAt[0] > noChangeTimeoutMs
            ) {
                return true
            }

            return false
        }
    }
}
