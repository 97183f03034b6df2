/*
 * Saves and restores the audio player's last playlist key, last sound and last playlist as Gson
 * JSON strings in a Preferences DataStore named player_last_record. Each getter returns a Flow
 * that re-emits whenever the stored preferences change, mapping a missing or empty string to null
 * and parsing anything else. Each setter launches a GlobalScope coroutine for the write and
 * returns at once, so a read straight after a set may still see the old value.
 */
package com.ralbetec.android.audioplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Top-level preferencesDataStore delegate, so all managers share one DataStore per process under
 * this file name.
 */
internal val Context.playerLastDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "player_last_record"
)

/**
 * 用于音频播放器的播放记录保存和还原
 */

class LastRecordManager(context: Context) {

    private val gson by lazy { Gson() }
    private val dataStore by lazy { context.playerLastDataStore }
    companion object {
        const val LAST_UNIQUE_KEY = "LastPlaylistUniqueKey"
        const val LAST_PLAYLIST = "LastPlaylist"
        const val LAST_PLAYABLE_SOUND = "LastPlayableSound"
    }


    // Keys are built from the companion constants, and renaming a constant leaves data saved under
    // the old name unreadable.
    private val lastUniqueKey = stringPreferencesKey(LAST_UNIQUE_KEY)
    private val lastPlaylist = stringPreferencesKey(LAST_PLAYLIST)
    private val lastPlayableSound = stringPreferencesKey(LAST_PLAYABLE_SOUND)

    // Example: a stored "" emits null, a missing key emits null, and a JSON object is parsed into
    // a PlaylistUniqueKey.
    fun getLastUniqueKey(): Flow<PlaylistUniqueKey?>? = dataStore?.data
        ?.map { preferences ->
            preferences[lastUniqueKey]?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    gson.fromJson(it, PlaylistUniqueKey::class.java)
                }
            }
        }



    fun setLastUniqueKey(uniqueKey: PlaylistUniqueKey) {
        // The edit runs off the caller's thread, and the method returns before the value is saved.
        GlobalScope.launch {
            dataStore.edit { preferences ->
                preferences[lastUniqueKey] = gson.toJson(uniqueKey)
            }
        }
    }

    fun getLastPlayableSound(): Flow<PlayableSound?>? = dataStore?.data
        ?.map { preferences ->
            preferences[lastPlayableSound]?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    gson.fromJson(it, PlayableSound::class.java)
                }
            }
        }

    fun setLastPlayableSound(sound: PlayableSound) {
        GlobalScope.launch {
            dataStore.edit { preferences -> preferences[lastPlayableSound] = gson.toJson(sound) }
        }
    }

    fun getLastPlaylist(): Flow<List<PlayableSound>?>? = dataStore?.data
        ?.map { preferences ->
            preferences[lastPlaylist]?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    // A TypeToken keeps the element type, which erasure strips from List, so Gson
                    // builds PlayableSound items rather than generic maps.
                    val type = object : TypeToken<List<PlayableSound>>() {}.type
                    gson.fromJson<List<PlayableSound>>(it, type)
                }
            }
        }

    fun setLastPlaylist(list: List<PlayableSound>) {
        // Snapshot the list before the coroutine runs
        val tempList = list.toList()
        GlobalScope.launch {
            dataStore.edit { preferences -> preferences[lastPlaylist] = gson.toJson(tempList) }
        }
    }
}
