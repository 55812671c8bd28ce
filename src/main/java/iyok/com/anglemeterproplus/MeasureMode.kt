package iyok.com.anglemeterproplus

/**
 * 测量模式 Measure Mode
 */
enum class MeasureMode { HORIZONTAL, VERTICAL }
