package iyok.com.anglemeterproplus

import androidx.compose.runtime.DisposableEffectResult

/**
 * 離開水平儀畫面時重新啟用觸覺回饋
 * Re-enables haptic feedback when the level meter screen is disposed
 */
class HapticRestoreEffect(
    private val viewModel: TiltViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Always sets true, not whatever value preceded this screen.
        viewModel.setHapticEnabled(true)
    }
}
