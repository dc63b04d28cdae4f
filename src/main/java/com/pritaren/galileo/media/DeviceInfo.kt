/*
 * Checks the cached device brand against huawei, ignoring case; a null brand gives false.
 */
@file:JvmName("DeviceInfo")

package com.pritaren.galileo.media

import android.os.Build

private val brand :String? = Build.BRAND
fun isHuawei() :Boolean = "huawei".equals(brand, ignoreCase = true)
