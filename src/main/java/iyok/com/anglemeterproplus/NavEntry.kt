package iyok.com.anglemeterproplus

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 导航项数据 Navigation Entry Data
 */
data class NavEntry(val route: String, val labelRes: Int, val icon: ImageVector)
