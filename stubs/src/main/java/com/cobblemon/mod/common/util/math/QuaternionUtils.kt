// Stand-in for Cobblemon's quaternion helper: a rotation from X, Y, Z Euler angles in degrees.
package com.cobblemon.mod.common.util.math

import org.joml.Quaternionf
import org.joml.Vector3f

fun Quaternionf.fromEulerXYZDegrees(degrees: Vector3f): Quaternionf =
    Vector3f(degrees).mul(Math.PI.toFloat() / 180f).let { rotationXYZ(it.x, it.y, it.z) }
