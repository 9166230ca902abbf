package com.fennebex.airline.expand

/**
 * 是否全为数字（按手机号校验，位数另行判断）
 */
fun isPhoneNumber(str: String): Boolean = str.matches(Regex("\\d+"))

/**
 * 是否为邮箱账号
 */
fun isAccount(str: String): Boolean = str.matches(Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))

/**
 * 11位手机号
 */
fun String.isValidPhone(): Boolean = matches(Regex("1\\d{10}"))

/**
 * 8 - 16位字母及数字组合
 */
fun String.isValidPassword(): Boolean = matches(Regex("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{8,16}"))
