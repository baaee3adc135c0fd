/*
 * Room type converters that store Map<String, Any> and List<String> values as JSON text using one
 * shared Gson instance, with each from/to pair undoing the other. A null value becomes a null
 * column and back again, except that list reads turn a null column into an empty list.
 */
package com.solvenia.vv.data.local.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room 类型转换器
 * 用于将复杂对象在数据库中存储（转换为 JSON 字符串）
 */
class Converters {
    
    private val gson = Gson()
    
    /**
     * Map<String, Any> 转 JSON 字符串
     */
    @TypeConverter
    fun fromMap(value: Map<String, Any>?): String? {
        return value?.let { gson.toJson(it) }
    }
    
    /**
     * JSON 字符串转 Map<String, Any>
     */
    @TypeConverter
    fun toMap(value: String?): Map<String, Any>? {
        return value?.let {
            // Because the value type is Any, Gson reads JSON numbers back as Double, so a stored 3
            // comes back as 3.0.
            val type = object : TypeToken<Map<String, Any>>() {}.type
            gson.fromJson(it, type)
        }
    }
    
    /**
     * List<String> 转 JSON 字符串
     */
    @TypeConverter
    fun fromStringList(value: List<String>?): String? {
        return value?.let { gson.toJson(it) }
    }
    
    /**
     * JSON 字符串转 List<String>
     */
    @TypeConverter
    fun toStringList(value: String?): List<String> {
        return value?.let {
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(it, type)
        } ?: emptyList()
    }
}
