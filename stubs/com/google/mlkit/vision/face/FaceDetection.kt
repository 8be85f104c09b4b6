/*
 * Stand-in for ML Kit face detection (com.google.mlkit.vision.face), which the registry does not
 * serve and whose face model cannot run here: the called members only. It finds no faces in camera
 * frames; the faces a run sees are the ones the start runner or a test hands to
 * androidx.camera.mlkit.vision.MlKitAnalyzer.showFaces.
 */
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val LEFT_EYE = 4
        const val RIGHT_EYE = 10
    }
}

class Face(
    val boundingBox: Rect,
    val trackingId: Int?,
    val headEulerAngleZ: Float,
    private val landmarks: List<FaceLandmark>
) {
    fun getLandmark(type: Int): FaceLandmark? = landmarks.firstOrNull { it.landmarkType == type }
}

class FaceDetectorOptions private constructor(val minFaceSize: Float) {
    class Builder {
        private var minFaceSize = 0.1f
        fun setPerformanceMode(mode: Int) = this
        fun setLandmarkMode(mode: Int) = this
        fun setClassificationMode(mode: Int) = this
        fun enableTracking() = this
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun build() = FaceDetectorOptions(minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val LANDMARK_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
    }
}

interface FaceDetector : com.google.mlkit.vision.interfaces.Detector<MutableList<Face>>

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = object : FaceDetector {
        override fun close() {}
    }
}
