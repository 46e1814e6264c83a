/*
 * Stores and reads string settings in KeyChainStore or PrefUtil, chosen on every call by
 * App.useKeyChain, so a value written under one setting of that flag is not read back under the
 * other.
 */
package com.jalnoren.utils

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.util.KeyChainStore
import com.jalnoren.util.PrefUtil

object PC_KeyChainUtils {

    fun setKeyData(key: String, value: String) {
        if (App.useKeyChain) KeyChainStore.getInstance().putValue(key, value)
        else PrefUtil.putString(key, value)
    }

    fun getValues(key: String): String {
        return getValues(key, "")
    }

    // Falls back to the default when the stored value is empty.
    fun getValues(key: String, defaultValue: String): String {
        val result = if (App.useKeyChain) KeyChainStore.getInstance().getValueOrDefault(key, defaultValue)
                     else PrefUtil.getString(key, defaultValue)
        return if (!TextUtils.isEmpty(result)) result else defaultValue
    }

    fun setUpdateValues() {
        // Writes "1" under PC_Updateinfo through setKeyData, so it lands in whichever store is
        // active.
        setKeyData("PC_Updateinfo", "1")
    }
}
