/*
 * Tests Network and the caches built on it. An OkHttp interceptor records each request path in
 * paths, so the tests can count fetches. One test maps connectivity, connection, missing-file,
 * HTTP-status and JSON failures to ContentError values. The other ages cached timestamps by
 * reflection to check when Crossroads, Home and ShowStructure fetch again.
 */
package sk.branovan.archive.api

import android.net.ConnectivityManager
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sk.branovan.archive.util.ContentError
import sk.branovan.videoarchiv.other.AppTestBase

@RunWith(RobolectricTestRunner::class)
class NetworkTest : AppTestBase() {
    /**
     * Shared by every Network that network() builds within one test, in request order.
     */
    private val paths = mutableListOf<String>()

    /**
     * By default the Robolectric application's ConnectivityManager is used; passing null exercises
     * the missing-manager case.
     */
    private fun network(connectivity: ConnectivityManager? =
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)) =
        Network(connectivity, OkHttpClient.Builder().addInterceptor {
            paths.add(it.request().url.encodedPath)
            it.proceed(it.request())
        }.build(), Gson())

    /**
     * Returns null when the call succeeds and the ContentError when it fails; any other exception
     * escapes and fails the test.
     */
    private fun error(network: Network, url: String): ContentError? =
        try {
            network.makeCall<Map<String, Any>>(url)
            null
        } catch (e: ContentError) {
            e
        }

    @Test
    fun failuresBecomeContentErrors() {
        // With no ConnectivityManager the call yields NetworkError.
        assertEquals(ContentError.NetworkError, error(network(null), server.baseUrl() + "/crossroad.json"))
        // Binding port 0 and closing the socket gives a port that was free a moment ago, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(ContentError.NetworkError, error(network(), "http://127.0.0.1:$closedPort/x.json"))
        // A file the test server does not have gives DataMissing.
        assertEquals(ContentError.DataMissing, error(network(), server.baseUrl() + "/player/v999.json"))

        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        failing.createContext("/") { exchange ->
            val bad = exchange.requestURI.path == "/bad.json"
            val body = "{not json".toByteArray()
            // bad.json gets status 200 with malformed JSON; every other path gets 503 with the
            // same body. Both cases must give UnknownError.
            exchange.sendResponseHeaders(if (bad) 200 else 503, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        failing.start()
        val url = "http://127.0.0.1:${failing.address.port}"
        assertEquals(ContentError.UnknownError, error(network(), "$url/fail.json"))
        assertEquals(ContentError.UnknownError, error(network(), "$url/bad.json"))
        failing.stop(0)
    }

    /** Makes the cached data of a Home or ShowStructure older by the given time. */
    private fun age(cache: Any, millis: Long) {
        // Subtracting from the private dataTimestamp makes the cache look older without waiting.
        val field = cache.javaClass.getDeclaredField("dataTimestamp").also { it.isAccessible = true }
        field.setLong(cache, field.getLong(cache) - millis)
    }

    @Test
    fun crossroadsAreFetchedOnceHomeKeptAnHourStructureTwelveHours() {
        val network = network()
        val crossroads = Crossroads(network)
        val home = Home(network, crossroads)
        val structure = ShowStructure(network, crossroads)
        home.latest()
        home.news()
        structure.allShows()
        structure.allShows()
        // One crossroad fetch serves both Home and ShowStructure; news and the second allShows
        // call come from cache.
        assertEquals(listOf("/json/crossroad.json", "/json/homepage.json", "/json/structure.json"), paths)

        age(home, 3_600_000)
        age(structure, 3_600_000)
        home.latest()
        structure.allShows()
        // After one hour only Home fetches again: homepage.json is the fourth and last path.
        assertEquals("/json/homepage.json", paths.last())
        assertEquals(4, paths.size)

        // Adding 11 hours makes ShowStructure's data 12 hours old, so it fetches again and drop(3)
        // leaves the last two paths.
        age(structure, 11 * 3_600_000)
        structure.allShows()
        assertEquals(listOf("/json/homepage.json", "/json/structure.json"), paths.drop(3))
    }
}
