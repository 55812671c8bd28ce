package iyok.com.anglemeterproplus

/**
 * 언어 항목 (코드, 이름, 설명)
 */
data class LanguageItem(
    val code: String,
    val name: String,
    val description: String
)
