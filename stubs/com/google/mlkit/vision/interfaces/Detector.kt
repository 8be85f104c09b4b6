/* Stand-in for ML Kit's detector interface: see com/google/mlkit/vision/face/FaceDetection.kt. */
package com.google.mlkit.vision.interfaces

import java.io.Closeable

interface Detector<T> : Closeable
