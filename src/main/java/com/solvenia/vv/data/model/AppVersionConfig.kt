package com.solvenia.vv.data.model

data class AppVersionConfig(
    val latestVersion: String?,
    val forceUpdate: Boolean?,
    val apkDownloadUrl: String?
)
