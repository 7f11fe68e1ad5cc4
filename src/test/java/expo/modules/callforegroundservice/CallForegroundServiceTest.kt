/*
 * Drives CallForegroundService end to end under Robolectric. Options go through the native module
 * as JavaScript would send them, the service is built from the intent the module started, and a
 * local HTTP server records each heartbeat it receives. The tests cover the foreground
 * notification and its channel, and the defaults and silent loop when the URL, token or
 * conversation is missing. They also check that a second start replaces the heartbeat loop, that
 * stop, task removal and destroy end it, and that failed beats are only logged.
 */
package expo.modules.callforegroundservice

import android.app.Notification
import android.app.NotificationManager

import com.facebook.react.bridge.Arguments
import com.sun.net.httpserver.HttpServer

import io.belvinor.lovie.MainActivity

import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CallForegroundServiceTest {
  private val beats = LinkedBlockingQueue<String>()
  private var status = 200
  /**
   * Port 0 picks a free port. Each request becomes one line of method, token header, device header
   * and body, so a missing header shows as null. status is read on every request, so a test can
   * change it after start.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/v1/ai-conversation/heartbeat") {
      val headers = it.requestHeaders
      beats.add("${it.requestMethod} ${headers.getFirst("x-jike-access-token")} ${headers.getFirst("x-jike-device-id")} " +
        it.requestBody.readBytes().decodeToString())
      it.sendResponseHeaders(status, -1)
      it.close()
    }
    start()
  }
  /**
   * Launching MainActivity loads the app, whose context holds the module under test.
   */
  private val context = Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
    reactActivityDelegate.currentReactContext
  }
  private val module = context.getNativeModule(CallForegroundServiceModule::class.java)!!
  /**
   * The conversation id a"b must arrive JSON-escaped in the body.
   */
  private val beat = "POST t1 d1 {\"id\":\"a\\\"b\"}"

  @After
  fun stopServer() = server.stop(0)

  /** The options as JavaScript passes them to start(). */
  private fun options(token: String = "t1", device: String = "d1") = mapOf(
    "baseUrl" to "http://127.0.0.1:${server.address.port}/", "accessToken" to token,
    "deviceId" to device, "conversationId" to "a\"b", "intervalMs" to 50.0,
  )

  /**
   * Builds the map as the bridge would, calls start, then takes the intent that the module handed
   * to the context.
   */
  private fun startIntent(options: Map<String, Any>) = Arguments.createMap().let { map ->
    options.forEach { (key, value) -> if (value is Double) map.putDouble(key, value) else map.putString(key, value as String) }
    module.start(map)
    shadowOf(context).nextStartedService
  }

  /**
   * Creates the service from that intent and delivers it once as start id 1.
   */
  private fun start(options: Map<String, Any>) =
    Robolectric.buildService(CallForegroundService::class.java, startIntent(options)).create().startCommand(0, 1)

  /**
   * Polls the service's log up to 250 times at 20 ms, about 5 seconds, until more than one message
   * has the prefix, which shows that the loop went on after a failure.
   */
  private fun awaitTwoLogs(prefix: String) {
    repeat(250) {
      if (ShadowLog.getLogsForTag("CallForegroundService").count { it.msg.startsWith(prefix) } > 1) return
      Thread.sleep(20)
    }
    fail(prefix)
  }

  @Test
  fun startShowsTheCallNotificationAndSendsHeartbeats() {
    val service = start(options() + mapOf("title" to "Call", "text" to "Lo")).get()
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
    val channel = service.getSystemService(NotificationManager::class.java).getNotificationChannel("lovie_call")
    assertEquals(listOf("lovie_call", NotificationManager.IMPORTANCE_LOW, Notification.CATEGORY_CALL, "Call", "Lo"),
      listOf(notification.channelId, channel.importance, notification.category,
        notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT)))
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    assertEquals(beat, beats.poll(5, SECONDS))
  }

  @Test
  fun withoutUrlTokenOrConversationItIsForegroundWithDefaultsAndNoHeartbeat() {
    // Each run drops one key. Every run must fall back to the default title and text, and none may
    // send a heartbeat.
    for (missing in listOf("baseUrl", "accessToken", "conversationId")) {
      val extras = shadowOf(start(options() - missing).get()).lastForegroundNotification.extras
      assertEquals("通话进行中 点击返回 Lovie", "${extras.getString(Notification.EXTRA_TITLE)} ${extras.getString(Notification.EXTRA_TEXT)}")
    }
    assertNull(beats.poll(1, SECONDS))
  }

  @Test
  fun aSecondStartReplacesTheLoopAndStopOrDestroyEndsIt() {
    val controller = start(options())
    assertEquals(beat, beats.poll(5, SECONDS))
    // The empty device id must come out as a missing header, shown as null in the replacing beat.
    controller.withIntent(startIntent(options("t2", ""))).startCommand(0, 2)
    val replaced = "POST t2 null {\"id\":\"a\\\"b\"}"
    // Drains beats still queued from the first loop; each poll must arrive within 5 seconds until
    // the replacing beat shows up.
    while (beats.poll(5, SECONDS).also { assertNotNull(it) } != replaced) continue
    // Three more replacing beats in a row show that the first loop no longer sends.
    repeat(3) { assertEquals(replaced, beats.poll(5, SECONDS)) }

    module.stop()
    assertEquals(CallForegroundService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
    // Removing the task makes the service stop itself.
    controller.get().onTaskRemoved(null)
    assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    controller.destroy()
    // The pause lets any beat already in flight land before the queue is cleared, so the final
    // poll sees only beats sent after destroy.
    Thread.sleep(200)
    beats.clear()
    assertNull(beats.poll(1, SECONDS))
  }

  @Test
  fun failedBeatsAreOnlyLoggedAndTheLoopGoesOn() {
    // With status 500 every beat gets a non-2xx reply. Stopping the server afterwards turns each
    // beat into a connection error.
    status = 500
    start(options())
    awaitTwoLogs("heartbeat non-2xx: 500")
    server.stop(0)
    awaitTwoLogs("heartbeat error")
  }
}
