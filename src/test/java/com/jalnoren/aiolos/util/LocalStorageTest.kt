/*
 * Robolectric tests of LocalStorage and NetworkUtil. The first test reads the "jalnoren_aiolos"
 * preferences file directly and checks that strings are stored in another form but read back as
 * plain text, while ints, longs and booleans are stored as they are. The second test fakes the
 * active network's transport and the phone's radio type, then checks the name and numeric code
 * that NetworkUtil reports for each.
 */
package com.jalnoren.aiolos.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.jalnoren.aiolos.AiolosCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun stringsAreStoredEncodedAndOtherValuesAsTheyAre() {
        AiolosCore.getInstance().init(app)
        val raw = app.getSharedPreferences("jalnoren_aiolos", Context.MODE_PRIVATE)
        LocalStorage.putString("name", "小明 Ming")
        // An empty value does not replace the stored one: the assertions below still expect the
        // earlier name.
        LocalStorage.putString("name", "")
        assertNotEquals("小明 Ming", raw.getString("name", null))
        assertEquals("小明 Ming", LocalStorage.getString("name", null))

        LocalStorage.putIntWithContext(app, "int", 7)
        LocalStorage.putLong("long", 1L shl 40)
        LocalStorage.putBoolean(app, "bool", true)
        // 1L shl 40 is beyond int range, so this also checks that the long survives intact in the
        // raw file.
        assertEquals(listOf(7, 1L shl 40, true), listOf(raw.getInt("int", 0), raw.getLong("long", 0), raw.getBoolean("bool", false)))
        assertEquals(7, LocalStorage.getIntWithContext(app, "int", 0))
        assertEquals(1L shl 40, LocalStorage.getLong("long", 0))
        assertEquals(true, LocalStorage.getBoolean(app, "bool", false))
    }

    @Test fun networkTypeAndItsCode() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val network = manager.activeNetwork!!
        // Replaces the active network's capabilities with a set that holds only the given
        // transport.
        fun on(transport: Int) = connectivity.setNetworkCapabilities(network,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        // Name and code joined, e.g. "WiFi" and 1 give "WiFi1".
        fun type() = NetworkUtil.getNetworkType(app) + NetworkUtil.getNetworkTypeCode(app)

        on(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("WiFi1", type())
        on(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Each radio type maps to a generation name and a matching code, e.g. LTE gives "4G" and
        // 4.
        val generations = mapOf(TelephonyManager.NETWORK_TYPE_EDGE to "2G2", TelephonyManager.NETWORK_TYPE_UMTS to "3G3",
            TelephonyManager.NETWORK_TYPE_LTE to "4G4", TelephonyManager.NETWORK_TYPE_NR to "5G5")
        for ((radio, expected) in generations) {
            telephony.setNetworkType(radio)
            assertEquals(expected, type())
        }
        // With no active network, the type falls back to the name "未知" and code 0.
        connectivity.setDefaultNetworkActive(false)
        connectivity.setActiveNetworkInfo(null)
        assertEquals("未知0", type())
    }
}
