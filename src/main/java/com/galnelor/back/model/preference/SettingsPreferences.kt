/*
 * Keeps a single boolean flag in a private SharedPreferences file. isPro reads it and setPro
 * writes it, each through a private helper that wraps the SharedPreferences getters or an editor.
 */
package com.galnelor.back.model.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.core.KoinComponent

class SettingsPreferences(context: Context) : KoinComponent {
    private var mSettings = context.getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE)

    private val gson = Gson()

    fun isPro(): Boolean {
        return getBoolProperty(PREF_PRO)
    }

    fun setPro(value: Boolean) {
        updateProperty(PREF_PRO, value)
    }

    private fun getStringProperty(property: String): String? {
        return mSettings.getString(property, null)
    }

    /**
     * Returns false when the key has never been written, so a fresh install reads as not pro.
     */
    private fun getBoolProperty(property: String): Boolean {
        return mSettings.getBoolean(property, false)
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after setPro already sees the new value.
     */
    private fun updateProperty(property: String, value: Boolean) {
        val editor = mSettings.edit()
        editor.putBoolean(property, value)
        editor.apply()
    }

    private fun updateProperty(property: String, value: String) {
        val editor = mSettings.edit()
        editor.putString(property, value)
        editor.apply()
    }

    companion object {
        private const val SETTINGS_PREFERENCES = "settings_pref"

        private const val PREF_PRO = "is pro 4"
    }
}
