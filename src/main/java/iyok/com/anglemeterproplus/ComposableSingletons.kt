package iyok.com.anglemeterproplus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterCenterFocus
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 재사용되는 Composable lambda 싱글톤
 */
object ComposableSingletons {
    // Reset 버튼 아이콘
    internal val resetIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.FilterCenterFocus,
            contentDescription = "Reset",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    // Save 버튼 아이콘 (PhotoCamera)
    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PhotoCamera,
            contentDescription = "Save",
            modifier = Modifier.size(36.dp),
            tint = Color.White
        )
    }

    // 취소 버튼 텍스트
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Color.White
        )
    }

    // 캘리브레이션 버튼 텍스트
    internal val calibrateText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.calibrate),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
