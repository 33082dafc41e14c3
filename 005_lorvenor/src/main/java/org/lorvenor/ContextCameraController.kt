package org.lorvenor

import java.awt.Point
import kotlin.math.absoluteValue

class ContextCameraController(private val client: Client) {

    // Pitch as a percentage of the client's maximum raw pitch (383)
    val pitch: Int
        get() = Math.round((client.gameClient.getRawPitch() / 383.0) * 100.0).toInt()

    // Raw yaw has 2048 units per full turn; converted to degrees
    val rotation: Int
        get() = (client.gameClient.getRawYaw() / 5.688888888888889).toInt()

    // Zoom value 74 mapped from the 896..128 range onto a percentage
    val zoomLevel: Double
        get() {
            val rawZoom = client.gameClient.getValue(74) ?: return 1.0
            return (((128 - 896) - (rawZoom.toInt() - 896)).toDouble() / (128 - 896)) * 100.0
        }

    fun setCameraAngles(pitchAngle: Int, rotation: Int) {
        if (pitchAngle == pitch && this.rotation == rotation) {
            return
        }

        val mouseLocation = client.scheduler.getPosition()
        val viewportBounds = client.gameCanvas.getViewport()
        if (!viewportBounds.contains(mouseLocation)) {
            val startX = viewportBounds.x + 5
            val endX = (viewportBounds.width) - 5
            val startY = viewportBounds.y + 5
            val endY = (viewportBounds.height) - 5
            if (startX < endX && startY < endY) {
                client.scheduler.moveTo(Constants.DEFAULT.between(startX, endX), Constants.DEFAULT.between(startY, endY))
            }
        }

        val rotationRoute = computeDragPath(rotation)
        val pitchRoute = computePitchPath(pitchAngle)
        var startX = -1
        var startY = -1
        var endX = -1
        var endY = -1
        if (rotationRoute != null) {
            endX = rotationRoute.end.x
        }
        if (endX == -1) {
            endX = pitchRoute.end.x
        }
        endY = pitchRoute.end.y
        startX = pitchRoute.start.x
        startY = pitchRoute.start.y
        if (startX == -1 || startY == -1 || endX == -1 || endY == -1) {
            return
        }

        client.scheduler.dragMouse(startX, startY, endX, endY, 2)
    }

    fun adjustCamera(pitchAngle: Int, rotation: Int) {
        if (pitchAngle == pitch && this.rotation == rotation) {
            return
        }

        val operations = ArrayList<Runnable>()
        if (pitch != pitchAngle) {
            operations.add(Runnable { dragPitchTask(pitchAngle) })
        }
        if (this.rotation != rotation) {
            operations.add(Runnable { turnYawTask(rotation) })
        }
        operations.shuffle()
        operations.forEach { it.run() }
    }

    fun setPitch(pitchAngle: Int) {
        if (pitch == pitchAngle) {
            return
        }

        val mouseLocation = client.scheduler.getPosition()
        val viewportBounds = client.gameCanvas.getViewport()
        if (!viewportBounds.contains(mouseLocation)) {
            val startX = viewportBounds.x + 5
            val endX = (viewportBounds.width) - 5
            val startY = viewportBounds.y + 5
            val endY = (viewportBounds.height) - 5
            if (startX < endX && startY < endY) {
                client.scheduler.moveTo(Constants.DEFAULT.between(startX, endX), Constants.DEFAULT.between(startY, endY))
            }
        }

        val dragRoute = computePitchPath(pitchAngle)
        client.scheduler.dragMouse(dragRoute.start.x, dragRoute.start.y, dragRoute.end.x, dragRoute.end.y, 2)
    }

    fun setYaw(rotation: Int) {
        if (this.rotation == rotation) {
            return
        }

        val mouseLocation = client.scheduler.getPosition()
        val viewportBounds = client.gameCanvas.getViewport()
        if (!viewportBounds.contains(mouseLocation)) {
            val startX = viewportBounds.x + 5
            val endX = (viewportBounds.width) - 5
            val startY = viewportBounds.y + 5
            val endY = (viewportBounds.height) - 5
            if (startX < endX && startY < endY) {
                client.scheduler.moveTo(Constants.DEFAULT.between(startX, endX), Constants.DEFAULT.between(startY, endY))
            }
        }

        val dragRoute = computeDragPath(rotation) ?: return
        client.scheduler.dragMouse(dragRoute.start.x, dragRoute.start.y, dragRoute.end.x, dragRoute.end.y, 2)
    }

    fun turnToYaw(rotation: Int) {
        var currentRotation = this.rotation
        var targetRotation = rotation
        if (currentRotation < 180) {
            currentRotation += 360
        }
        if (targetRotation < 180) {
            targetRotation += 360
        }

        val direction = if (targetRotation > currentRotation) {
            if (targetRotation - 180 < currentRotation) {
                KeySequence.RIGHT
            } else {
                KeySequence.LEFT
            }
        } else if (currentRotation - 180 < targetRotation) {
            KeySequence.LEFT
        } else {
            KeySequence.RIGHT
        }

        var rotationsRequired = (targetRotation % 360) - currentRotation
        rotationsRequired = (rotationsRequired % 360).absoluteValue
        if (rotationsRequired > 180) {
            rotationsRequired = (rotationsRequired - 360).absoluteValue
        }

        val estimatedTime = Math.round((rotationsRequired) * 10.2).toInt()
        val estimatedTo = System.currentTimeMillis() + estimatedTime

        client.scheduler.holdKey(direction, { hasElapsed(estimatedTo) })
    }

    fun dragPitch(pitch: Int) {
        val direction = if (pitch > this.pitch) KeySequence.UP else KeySequence.DOWN
        val holdLowerMax = if (pitch == 0 || pitch == 100) Constants.DEFAULT.skewed(0, 1000, 150, 45) else 0
        val startedAt = System.currentTimeMillis()
        val lastPitch = intArrayOf(pitch)
        val stableSince = longArrayOf(-1L)
        val stableFor = Constants.DEFAULT.between(350, 650)
        val holdBegun = longArrayOf(-1L)

        client.scheduler.holdKey(direction, { isDragSettled(startedAt, direction, pitch, holdBegun, holdLowerMax, lastPitch, stableSince, stableFor) })
    }

    @Throws(Exception::class)
    fun getAngleTo(node: LevelNode): Int {
        var angle = (client.camera.bearingTo(node) - 90) % 360
        if (angle < 0) {
            angle += 360
        }
        return angle
    }

    private fun computeDragPath(rotation: Int): PointPair? {
        var currentRotation = this.rotation
        var targetRotation = rotation
        if (currentRotation < 180) {
            currentRotation += 360
        }
        if (targetRotation < 180) {
            targetRotation += 360
        }

        var direction = if (targetRotation > currentRotation) {
            if (targetRotation - 180 < currentRotation) {
                -1
            } else {
                1
            }
        } else if (currentRotation - 180 < targetRotation) {
            1
        } else {
            -1
        }

        var rotationsRequired = (targetRotation % 360) - currentRotation
        rotationsRequired = (rotationsRequired % 360).absoluteValue
        if (rotationsRequired > 180) {
            rotationsRequired = (rotationsRequired - 360).absoluteValue
        }

        if (rotationsRequired < 5) {
            return null
        }

        val mouseLocation = client.scheduler.getPosition()
        val dragMotion = (rotationsRequired * 3.0).toInt()
        val dragX = dragMotion * direction
        val pathStart = Point(Constants.DEFAULT.skewed(mouseLocation.x - 50, mouseLocation.x + 50, mouseLocation.x, 5), Constants.DEFAULT.skewed(mouseLocation.y - 50, mouseLocation.y + 50, mouseLocation.y, 5))
        val pathEnd = Point(0, 0)
        pathEnd.y = Constants.DEFAULT.skewed(pathStart.y - 50, pathStart.y + 50, pathStart.y, 7)
        pathEnd.x = dragX + Constants.DEFAULT.skewed(pathStart.x - 50, pathStart.x + 50, pathStart.x, 2)

        return PointPair(pathStart, pathEnd)
    }

    private fun computePitchPath(pitch: Int): PointPair {
        val mouseLocation = client.scheduler.getPosition()
        val dragMotion = ((pitch - this.pitch) * 2.1).toInt()

        val pathStart = Point(Constants.DEFAULT.skewed(mouseLocation.x - 50, mouseLocation.x + 50, mouseLocation.x, 5), Constants.DEFAULT.skewed(mouseLocation.y - 50, mouseLocation.y + 50, mouseLocation.y, 5))
        val pathEnd = Point(0, 0)
        pathEnd.x = Constants.DEFAULT.skewed(pathStart.x - 50, pathStart.x + 50, pathStart.x, 7)
        pathEnd.y = dragMotion + Constants.DEFAULT.skewed(pathStart.y - 50, pathStart.y + 50, pathStart.y, 2)

        when (pitch) {
            0 -> pathEnd.y -= Constants.DEFAULT.skewed(-50, 50, 25, 10).absoluteValue
            100 -> pathEnd.y += Constants.DEFAULT.skewed(-50, 50, 25, 10).absoluteValue
        }

        return PointPair(pathStart, pathEnd)
    }

    private fun dragPitchTask(pitch: Int) {
        dragPitch(pitch)
    }


    private fun turnYawTask(rotation: Int) {
        turnToYaw(rotation)
    }

    private fun hasElapsed(at: Long): Boolean {
        return System.currentTimeMillis() >= at
    }


    // Stops holding the key after 4 seconds, after holding at the limit long enough,
    // or once the pitch has not changed for stableMs milliseconds
    private fun isDragSettled(startedAt: Long, direction: KeySequence, pitchTarget: Int, limitHoldBegun: LongArray, holdLowerMax: Int, stableLastPitch: IntArray, stableSince: LongArray, stableMs: Int): Boolean {
        if ((System.currentTimeMillis() - startedAt) >= 4_000L) {
            return true
        }

        val targetReached =  when (direction) {
            KeySequence.DOWN -> pitch <= pitchTarget
            else -> pitch >= pitchTarget
        }

        val settledPitch =  if (!targetReached) {
            pitch
        } else {
            if (limitHoldBegun[0] == -1L) {
                limitHoldBegun[0] = System.currentTimeMillis()
            }

            if (System.currentTimeMillis() - limitHoldBegun[0] < holdLowerMax) {
                pitch
            } else {
                return true
            }
        }


        if (settledPitch != stableLastPitch[0]) {
            stableLastPitch[0] = settledPitch
            stableSince[0] = System.currentTimeMillis()
        }

        if (stableSince[0] > -1L && (System.currentTimeMillis() - stableSince[0]) > stableMs) {
            return true
        }

        return false
    }
}

// Names for what this controller reads of its context: the game client's camera and client variables, the
// canvas, the context's input, the camera's bearing, and the random helpers (CameraController reads the same).
private val Client.gameClient: net.runelite.api.Client get() = getRuneliteClient()

private fun net.runelite.api.Client.getRawPitch(): Int = cameraPitch

private fun net.runelite.api.Client.getRawYaw(): Int = cameraYaw

private fun net.runelite.api.Client.getValue(id: Int): Int? = getVarcIntValue(id)

private val Client.gameCanvas: java.awt.Canvas get() = getRuneliteClient().canvas

private fun java.awt.Canvas.getViewport(): java.awt.Rectangle = bounds

private val Client.scheduler: InputController get() = getInput()

private fun InputController.getPosition(): Point = getMousePosition()

private fun InputController.moveTo(x: Int, y: Int) = moveMouse(x, y)

private fun InputController.holdKey(keys: KeySequence, condition: () -> Boolean) = typeKeysUntil(keys, condition)

private val Client.camera: CameraController get() = CameraController(this)

/** The angle from the local player to a node, whose local x and y are its `level` and `id` (as PositionUtils reads them). */
private fun CameraController.bearingTo(node: LevelNode): Int = getAngleTo(net.runelite.api.coords.LocalPoint(node.level, node.id))

private val PointPair.start: Point get() = getStart()

private val PointPair.end: Point get() = getEnd()

private fun Holder<*>.between(min: Int, max: Int): Int = Humanizer.Interpolator.randomBetween(min, max)

private fun Holder<*>.skewed(min: Int, max: Int, mean: Int, deviation: Int): Int =
    Humanizer.Interpolator.randomGaussian(min, max, mean, deviation)
