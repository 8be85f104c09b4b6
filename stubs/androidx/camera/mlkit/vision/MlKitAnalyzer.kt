/*
 * Stand-in for CameraX's camera-mlkit-vision (not served): the analyzer that hands ML Kit detector
 * results to a consumer. Camera frames yield no faces here (the stand-in face model cannot see);
 * showFaces hands the given faces to every analyzer in use, as a camera frame result would.
 */
package androidx.camera.mlkit.vision

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.util.Consumer
import com.google.mlkit.vision.interfaces.Detector
import java.util.concurrent.Executor

class MlKitAnalyzer(
    private val detectors: List<Detector<*>>,
    private val targetCoordinateSystem: Int,
    private val executor: Executor,
    private val consumer: Consumer<Result>
) : ImageAnalysis.Analyzer {

    class Result(private val values: Map<Detector<*>, Any?>, private val errors: Map<Detector<*>, Throwable>) {
        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(detector: Detector<T>): T? = values[detector] as T?

        fun getThrowable(detector: Detector<*>): Throwable? = errors[detector]
    }

    init {
        active.add(this)
    }

    override fun analyze(image: ImageProxy) {
        deliver(emptyList<Any>())
        image.close()
    }

    override fun getTargetCoordinateSystem() = targetCoordinateSystem

    private fun deliver(faces: List<*>) = executor.execute {
        consumer.accept(Result(detectors.associateWith { faces }, emptyMap()))
    }

    companion object {
        private val active: MutableSet<MlKitAnalyzer> = java.util.Collections.newSetFromMap(java.util.WeakHashMap())

        /** Hands these faces (view coordinates) to every analyzer, as one analysed frame. */
        @JvmStatic
        fun showFaces(faces: List<*>) = active.toList().forEach { it.deliver(faces) }
    }
}
