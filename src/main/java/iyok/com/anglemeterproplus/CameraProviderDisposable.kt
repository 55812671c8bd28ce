/*
 * Unbinds every camera use case from the camera provider when the owning Compose effect is
 * disposed.
 */
package iyok.com.anglemeterproplus

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import com.google.common.util.concurrent.ListenableFuture

class CameraProviderDisposable(
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // get() blocks until the provider future completes; a failure is only printed.
            cameraProviderFuture.get().unbindAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
