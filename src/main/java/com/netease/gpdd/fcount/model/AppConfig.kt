package com.netease.gpdd.fcount.model

/**
 * The configuration of an app key: where its events go and with which credentials.
 */
data class AppConfig(
    val proximaUrl: String,
    val proximaUser: String,
    val proximaToken: String,
    val projectName: String,
    val projectSecret: String
)
