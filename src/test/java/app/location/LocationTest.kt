/*
 * Tests the LocationManager2 singleton end to end: before each test setupClient binds the client,
 * and locate sets a GPS last-known location through the LocationManager shadow, sets one geocoder
 * address, registers a listener and drains the main looper. The listener turns each LocationInfo
 * into one space-separated line: state, province, city, district, area name, code, latitude and
 * longitude. Tests read fields by their index in that line: 0 for state, 5 for code and 6 for
 * latitude.
 */
package app.location

import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.location.map.client.LocationManager2
import com.rewtyshs.nvbdgdgs.tersfxhss.LocationInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * The singleton is shared by every test, while got is new for each test because JUnit creates
     * a new instance of the class for every test.
     */
    private val m = LocationManager2.instance
    private val got = mutableListOf<String>()

    @Before
    fun bind() = m.setupClient()

    /**
     * A null latitude clears the last known location; otherwise longitude is always 116.5 and time
     * 1.
     */
    private fun fix(lat: Double?) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        .setLastKnownLocation("gps", lat?.let { Location("gps").apply { latitude = it; longitude = 116.5; time = 1 } })

    private fun locate(town: String? = "北京市", ad: String = "110105", lat: Double? = 39.9): String {
        fix(lat)
        // The address's postalCode carries the ad argument, and the result's code field shows it.
        shadowOf(m.mLocationClient.geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply {
            adminArea = "北京市"; locality = town; subLocality = "朝阳区"; featureName = "望京"; postalCode = ad
        }))
        m.setListener(object : LocationManager2.LocationListener {
            override fun onLocationResult(locationInfo: LocationInfo) {
                // A null city is printed as an empty string, which leaves two spaces between
                // province and district.
                got += with(locationInfo) { "$state $province $city $district $aoiName $code $latitude $longitude" }
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return got.last()
    }

    @Test
    fun mainlandCity() = assertEquals("1 北京市 北京市 朝阳区 望京 110105 39.9 116.5", locate())

    @Test
    fun addressWithoutLocalityGivesAnEmptyCity() = assertEquals("1 北京市  朝阳区 望京 110105 39.9 116.5", locate(town = null))

    @Test
    fun hongKongAndMacau() {
        // Hong Kong and Macau get fixed codes 810000 and 820000 even though the address still
        // carries 110105.
        assertEquals("810000", locate("香港特别行政区").split(" ")[5])
        assertEquals("820000", locate("澳门特别行政区").split(" ")[5])
    }

    @Test
    fun noAdcodeOrNoFix() {
        // With no last known location the state field is 0.
        assertEquals("0", locate(lat = null)[0].toString())
        locate()
        // An empty postal code also gives state 0, even with a valid location.
        assertEquals("0", locate(ad = "")[0].toString())
    }

    @Test
    fun stopsAfterEachResultAndRestartsForANewListener() {
        locate()
        fix(22.5)
        // A new location and thirty seconds of looper time bring no second result, so the client
        // stops after delivering one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertEquals(1, got.size)
        // Registering a new listener starts the client again, and it reports the new latitude.
        assertEquals("22.5", locate(lat = 22.5).split(" ")[6])
        assertEquals(2, got.size)
    }
}
