/*
 * Rewrites URL query strings with regular expressions. One function sets a parameter, replacing an
 * existing value or inserting it ahead of any fragment. The other parses the URL with java.net.URL
 * and strips the named parameters, and returns the input unchanged when parsing fails.
 */
package com.zalrevio.superapplib.utils

import android.text.TextUtils

import java.net.MalformedURLException
import java.net.URL

/**
 * 在URL中添加指定的参数
 * @param url 原地址
 * @param key 添加的参数名字
 * @param value 添加的参数值
 */
fun addParamToUrl(url: String, key: String, value: String): String {
    var url = url
    if (TextUtils.isEmpty(url)) {
        return ""
    }
    // Existing values of key (a whole name after ? or &) are replaced up to the next & or #.
    if (url.contains("?$key=") || url.contains("&$key=")) {
        // The lookbehind leaves the ? or & separator in place, so "a?k=1&b=2" with k and 5 becomes
        // "a?k=5&b=2".
        val regx = "(?<=[?&])($key=[^&^#]*)"
        val reg = regx.toRegex()
        // 处理参数替换的情况
        return url.replace(reg, Regex.escapeReplacement(key + "=" + value))
    } else {
        if (url.contains("?")) {
            // 处理锚点不在最后的情况
            if (url.contains("#") && url.indexOf("#") > url.indexOf("?")) {
                // The parameter goes in before the first #, so "p?a=1#top" becomes
                // "p?a=1&k=v#top".
                url = "#".toRegex().replaceFirst(url, Regex.escapeReplacement("&$key=$value#"))
            } else {
                url = "$url&$key=$value"
            }
        } else {
            // 处理锚点不在最后的情况
            if (url.contains("#")) {
                url = "#".toRegex().replaceFirst(url, Regex.escapeReplacement("?$key=$value#"))
            } else {
                url = "$url?$key=$value"
            }
        }
    }
    return url
}

/**
 * 在url地址中 删除特定的参数
 */
fun filterParams(urlStr: String?, paramNamesToRemove: Array<String>?): String? {
    if (urlStr.isNullOrEmpty() || paramNamesToRemove.isNullOrEmpty()) {
        return urlStr
    }
    try {
        val url = URL(urlStr)
        var urlStringToReturn = url.toString()
        val query = url.query
        if (query != null) {
            var filteredQuery: String? = query
            for (paramName in paramNamesToRemove) {
                // Each pass removes name=value together with its leading separator and keeps only
                // the trailing &, so removing b from "a=1&b=2&c=3" gives "a=1&c=3".
                filteredQuery = filteredQuery!!.replace(("(?:\\?|^|&)" + paramName + "=([^&]*)(&|$)").toRegex(), "$" + "2")
            }
            // Removing the first parameter leaves a leading &, as in "&b=2", which this strips.
            filteredQuery = filteredQuery!!.replace("^\\?|&$|^&".toRegex(), "")
            if (filteredQuery.isNotEmpty()) {
                // Replaces the old query up to the fragment, which stays, with the filtered
                // query.
                urlStringToReturn = urlStringToReturn.replaceFirst("\\?[^#]*".toRegex(), Regex.escapeReplacement("?$filteredQuery"))
            } else {
                // An emptied query drops the ? as well, and any fragment stays.
                urlStringToReturn = urlStringToReturn.replaceFirst("\\?[^#]*".toRegex(), "")
            }
        }
        return urlStringToReturn
    } catch (e: MalformedURLException) {
        e.printStackTrace()
        return urlStr
    }
}
