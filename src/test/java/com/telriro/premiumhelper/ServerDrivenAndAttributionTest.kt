/*
 * Robolectric tests of the server-driven premium screen and of campaign attribution, both fed by a
 * MockWebServer. serve installs a dispatcher and starts the server. Layout paths answer with the
 * given JSON after 500 ms, or with 404 when none is given; /ip answers a fixed address; every
 * other request is recorded as a conversion ping and answered with the given response. startWith
 * writes settings into the toto_config preferences, plants a tree that keeps the first word of
 * Analytics-tagged messages, and initializes PremiumHelper again so it picks them up. Each test
 * calls serve before startWith, and then waits on the recorded events, the screen's finishing
 * state, the pings or the PH_ATTR_SENT flag.
 */
package com.telriro.premiumhelper

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.syviza.tools.funny.camera.HomeActivity
import com.syviza.tools.funny.camera.TestSupport
import com.syviza.tools.funny.camera.utils.PhUtils
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServerDrivenAndAttributionTest {
    /**
     * The empty rule hosts no activity; the tests build ServerDrivenActivity with Robolectric, and
     * the rule finds the Compose content it sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /**
     * Synchronized because the dispatcher runs on MockWebServer's own threads, and log calls may
     * come from background work, while the test thread reads these lists.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val conversions: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())

    @After
    fun stop() {
        // Drops this test's trees so they stop adding later tests' logs to this instance's list.
        Timber.uprootAll()
        server.shutdown()
    }

    /** Settings as the config server would hand them, then the library started again with them. */
    private fun startWith(vararg settings: Pair<String, String>) {
        // commit writes synchronously, so the settings are stored before initialize runs.
        val editor = app.getSharedPreferences("toto_config", 0).edit()
        settings.forEach { (key, value) -> editor.putString(key, value) }
        editor.commit()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Only Analytics-tagged messages count, and only their first word, so the checks
                // compare bare event names.
                if (tag == "Analytics") events.add(message.substringBefore(' '))
            }
        })
        // mainActivityClass names HomeActivity here; the second initialize in
        // oneConversionPingReportsItsOutcome builds a configuration without it.
        PremiumHelper.initialize(app, PremiumHelperConfiguration.Builder(app, false).mainActivityClass(HomeActivity::class.java).build())
    }

    private fun serve(layout: String?, conversion: MockResponse = MockResponse().setBody("""{"attributed": false}""")) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // The 500 ms delay keeps the layout away long enough for the loading indicator to
                // be checked; a null layout gives 404, the case in which the screen finishes.
                request.path!!.startsWith("/layouts/") -> layout?.let { MockResponse().setBody(it).setBodyDelay(500, TimeUnit.MILLISECONDS) } ?: MockResponse().setResponseCode(404)
                request.path!!.startsWith("/ip") -> MockResponse().setBody("127.0.0.1")
                else -> MockResponse().also { conversions.add(request) }.let { conversion }
            }
        }
        // The dispatcher is set before start, and server.url is read afterwards in startWith.
        server.start()
    }

    /**
     * A column with a {price} placeholder and two buttons whose onClick names purchase and close;
     * the first test expects the placeholder to render as the trial price text.
     */
    private val layout = """
        {"layout": {"type": "Column", "children": [
          {"type": "Text", "content": "{price}"},
          {"type": "Button", "onClick": "purchase", "children": [{"type": "Text", "content": "Buy"}]},
          {"type": "Button", "onClick": "close", "children": [{"type": "Text", "content": "Close"}]}
        ]}}
    """.trimIndent()

    private fun openPremiumOffering(): ServerDrivenActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        PhUtils.showPremiumOffering(home, "test")
        val intent: Intent = shadowOf(app).nextStartedActivity
        // With server_driven_layout_url set, showPremiumOffering must start ServerDrivenActivity.
        assertEquals(ServerDrivenActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ServerDrivenActivity::class.java, intent).setup().get()
    }

    @Test
    fun serverDrivenScreenShowsThePriceAndItsButtonsAct() {
        serve(layout)
        startWith("server_driven_layout_url" to server.url("/layouts/premium.json").toString())
        val screen = openPremiumOffering()
        // While the delayed layout is still on its way, an indeterminate progress bar is shown.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        // waitForIdle lets composition catch up on each try, and runCatching turns a node that is
        // not there yet into false instead of a failure.
        TestSupport.waitFor { compose.waitForIdle(); runCatching { compose.onNodeWithText("7 days free, then $4.99").assertExists() }.isSuccess }
        compose.onNodeWithText("Buy").performClick()
        // No purchase is paid here, so Buy ends in purchase_failed.
        TestSupport.waitFor { "purchase_failed" in events }
        compose.onNodeWithText("Close").performClick()
        TestSupport.waitFor { compose.waitForIdle(); screen.isFinishing }
    }

    @Test
    fun withoutALayoutTheScreenFinishes() {
        serve(null)
        startWith("server_driven_layout_url" to server.url("/layouts/missing.json").toString())
        val screen = openPremiumOffering()
        // The layout URL answers 404, and the screen is expected to finish by itself.
        TestSupport.waitFor { compose.waitForIdle(); screen.isFinishing }
    }

    /**
     * Turns attribution on with link-1 and points the attribution URL at the server root, so the
     * conversion ping falls to the dispatcher's default branch.
     */
    private fun attribution(conversion: MockResponse, vararg extra: Pair<String, String>) {
        serve(null, conversion)
        startWith(
            "campaign_attribution_enabled" to "true",
            "campaign_attribution_link" to "link-1",
            "campaign_attribution_url" to server.url("/").toString(),
            "public_ip_url" to server.url("/ip").toString(),
            *extra
        )
    }

    @Test
    fun oneConversionPingReportsItsOutcome() {
        attribution(MockResponse().setBody("""{"attributed": true, "ad_events": [{"campaign_id": "c-9", "ad_type": "video"}]}"""))
        TestSupport.waitFor { "campaign_attributed" in events }
        assertEquals(1, conversions.size)
        // The single ping carries the configured link as link_id and eea=0, and success stores
        // PH_ATTR_SENT.
        val ping = conversions[0].requestUrl!!
        assertEquals("link-1", ping.queryParameter("link_id"))
        assertEquals("0", ping.queryParameter("eea"))
        assertTrue(app.getSharedPreferences("premium_helper_data", 0).getBoolean("PH_ATTR_SENT", false))

        // sent once: the next start sends nothing
        events.clear()
        // Starts again with PH_ATTR_SENT stored; the 300 ms sleep gives any second ping time to
        // arrive before the count is checked.
        PremiumHelper.initialize(app, PremiumHelperConfiguration.Builder(app, false).build())
        Thread.sleep(300)
        assertEquals(1, conversions.size)
    }

    @Test
    fun eachResponseKindGivesItsEvent() {
        attribution(MockResponse().setBody("""{"attributed": false}"""))
        // An attributed:false body gives both campaign_valid_response and campaign_not_attributed.
        TestSupport.waitFor { "campaign_not_attributed" in events }
        assertTrue("campaign_valid_response" in events)
    }

    @Test
    fun anAttributedAnswerWithoutEventsSendsNothingFurther() {
        attribution(MockResponse().setBody("""{"attributed": true}"""))
        TestSupport.waitFor { "campaign_valid_response" in events }
        Thread.sleep(300)
        // With attributed true but no ad_events, nothing is logged after campaign_valid_response.
        assertEquals("campaign_valid_response", events.last())
    }

    @Test
    fun aServerErrorIsReportedAndNotMarkedSent() {
        attribution(MockResponse().setResponseCode(500).setBody("down"))
        // A 500 gives campaign_network_error, and PH_ATTR_SENT stays false.
        TestSupport.waitFor { "campaign_network_error" in events }
        assertTrue(!app.getSharedPreferences("premium_helper_data", 0).getBoolean("PH_ATTR_SENT", false))
    }

    @Test
    fun anEmptyBodyIsABadResponse() {
        attribution(MockResponse().setResponseCode(204))
        // A 204 has no body, which is reported as campaign_bad_response.
        TestSupport.waitFor { "campaign_bad_response" in events }
    }

    @Test
    fun disabledAttributionSendsNothing() {
        serve(null)
        // The URL alone, without campaign_attribution_enabled, sends no ping within 300 ms.
        startWith("campaign_attribution_url" to server.url("/").toString())
        Thread.sleep(300)
        assertEquals(0, conversions.size)
    }
}
