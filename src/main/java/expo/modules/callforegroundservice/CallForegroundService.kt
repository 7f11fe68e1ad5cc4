/*
 * Runs a foreground service that shows an ongoing call notification and, when its start intent
 * carries a base URL, an access token and a conversation ID, posts a heartbeat to the server on a
 * repeating schedule. onStartCommand builds the notification, promotes the service to the
 * foreground, and then passes the intent to maybeStartHeartbeat. That method reuses one
 * single-thread scheduled executor and cancels any earlier heartbeat task before scheduling a new
 * one. As a result, a start command with full extras replaces the schedule. sendHeartbeat runs on
 * the executor thread and logs failures instead of throwing them. onDestroy cancels the task and
 * shuts the executor down.
 */
package expo.modules.callforegroundservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Lovie 通话前台服务（Android-only）。
 *
 * - 以前台服务运行，并在通知栏显示 ongoing 通话信息。
 * - onStartCommand 内起一个单线程定时任务，按 intervalMs 通过 HttpURLConnection
 *   向 baseUrl + /v1/ai-conversation/heartbeat POST 心跳。
 * - 服务从 Intent 读取 accessToken / deviceId / conversationId 三个字段。
 */
class CallForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Created on first use and reused by later start commands, so there is only one heartbeat thread
   * per service instance.
   */
  private var executor: ScheduledExecutorService? = null
  /**
   * Holds the current repeating heartbeat, so it can be cancelled before a replacement is
   * scheduled or when the service is destroyed.
   */
  private var heartbeatTask: ScheduledFuture<*>? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId)
    // Missing extras fall back to default texts, so a null intent still gets a valid notification.
    val title = intent?.getStringExtra(EXTRA_TITLE) ?: "通话进行中"
    val text = intent?.getStringExtra(EXTRA_TEXT) ?: "点击返回 Lovie"
    val notification = buildNotification(title, text)
    // Android 14+ 要求 startForeground 传 foregroundServiceType，这里使用 microphone 类型。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(
        NOTIFICATION_ID,
        notification,
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
      )
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
    // A null intent only refreshes the notification and leaves any running heartbeat untouched.
    if (intent != null) {
      maybeStartHeartbeat(intent)
    }
    // START_NOT_STICKY means the system does not recreate the service after the process is killed.
    return START_NOT_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    // 用户从最近任务列表划掉 App 时结束服务。
    stopSelf()
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    // cancel(true) interrupts a request in flight, and shutdownNow stops the thread so no further
    // runs start.
    heartbeatTask?.cancel(true)
    heartbeatTask = null
    executor?.shutdownNow()
    executor = null
    super.onDestroy()
  }

  private fun maybeStartHeartbeat(intent: Intent) {
    // The URL, token and conversation ID are required. If any is missing, the method returns
    // without touching an earlier heartbeat, which keeps its old values. Trailing slashes are
    // trimmed, so a base ending in "/api/" yields "/api/v1/...".
    val baseUrl = intent.getStringExtra(EXTRA_BASE_URL)?.trimEnd('/') ?: return
    val accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN) ?: return
    val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: return
    // The device ID is optional. An empty string makes sendHeartbeat omit that header.
    val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
    // Serves as both the initial delay and the gap between runs, so the first heartbeat comes one
    // interval after the start (10 s by default).
    val intervalMs = intent.getLongExtra(EXTRA_INTERVAL_MS, 10_000L)

    heartbeatTask?.cancel(true)
    val exec = executor ?: Executors.newSingleThreadScheduledExecutor().also { executor = it }
    // With a fixed delay, each run starts intervalMs after the previous one ends, so a slow
    // request stretches the period instead of overlapping the next run.
    heartbeatTask = exec.scheduleWithFixedDelay(
      {
        sendHeartbeat(baseUrl, accessToken, deviceId, conversationId)
      },
      intervalMs,
      intervalMs,
      TimeUnit.MILLISECONDS,
    )
  }

  /**
   * Sends one POST whose JSON body carries the conversation ID, and adds the token header and, if
   * present, the device ID header.
   */
  private fun sendHeartbeat(
    baseUrl: String,
    accessToken: String,
    deviceId: String,
    conversationId: String,
  ) {
    var connection: HttpURLConnection? = null
    try {
      val url =
        URL("$baseUrl/v1/ai-conversation/heartbeat")
      connection = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 10_000
        readTimeout = 10_000
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty(HEADER_ACCESS_TOKEN, accessToken)
        if (deviceId.isNotEmpty()) {
          setRequestProperty(HEADER_DEVICE_ID, deviceId)
        }
      }
      // quote escapes and wraps the ID, so ab"c becomes {"id":"ab\"c"}.
      val body = """{"id":${JSONObject.quote(conversationId)}}"""
      OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
        writer.write(body)
      }
      // Reading the code sends the request and waits for the reply. A non-2xx status is only
      // logged, and the next try is the next scheduled run.
      val code = connection.responseCode
      if (code !in 200..299) {
        Log.w(TAG, "heartbeat non-2xx: $code")
      }
    } catch (e: Exception) {
      // Catching here keeps the repeating task alive, because an exception escaping the runnable
      // would stop all further runs.
      Log.w(TAG, "heartbeat error: ${e.message}")
    } finally {
      connection?.disconnect()
    }
  }

  private fun buildNotification(title: String, text: String): Notification {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val manager = getSystemService(NotificationManager::class.java)
      val existing = manager.getNotificationChannel(CHANNEL_ID)
      // The channel is created only once. Later calls keep the existing channel as it is.
      if (existing == null) {
        val channel = NotificationChannel(
          CHANNEL_ID,
          "通话",
          NotificationManager.IMPORTANCE_LOW,
        ).apply {
          setShowBadge(false)
          setSound(null, null)
          enableVibration(false)
        }
        manager.createNotificationChannel(channel)
      }
    }
    // A value of 0 means the app has no icon, so a system call icon is used instead.
    val icon = if (applicationInfo.icon != 0) applicationInfo.icon else android.R.drawable.sym_call_outgoing
    return NotificationCompat.Builder(this, CHANNEL_ID)
      .setContentTitle(title)
      .setContentText(text)
      .setSmallIcon(icon)
      .setOngoing(true)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setContentIntent(buildLaunchIntent())
      .build()
  }

  private fun buildLaunchIntent(): PendingIntent? {
    // With no launcher activity this returns null, and the notification then has no tap action.
    val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return null
    // These flags bring an existing activity instance forward instead of stacking a new one.
    launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // UPDATE_CURRENT refreshes a matching earlier PendingIntent with request code 0.
    // FLAG_IMMUTABLE is required on Android 12 and later.
    val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    // 神策推送点击追踪的钩子
    PushAutoTrackHelper.hookIntentGetActivity(this, 0, launch, pendingFlags)
    val pendingIntent = PendingIntent.getActivity(
      this,
      0,
      launch,
      pendingFlags,
    )
    PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, launch, pendingFlags)
    return pendingIntent
  }

  companion object {
    private const val TAG = "CallForegroundService"
    const val CHANNEL_ID = "lovie_call"
    /**
     * A fixed ID means each start command replaces the same notification instead of adding
     * another.
     */
    const val NOTIFICATION_ID = 1001

    const val EXTRA_TITLE = "title"
    const val EXTRA_TEXT = "text"
    const val EXTRA_BASE_URL = "baseUrl"
    const val EXTRA_ACCESS_TOKEN = "accessToken"
    const val EXTRA_DEVICE_ID = "deviceId"
    const val EXTRA_CONVERSATION_ID = "conversationId"
    const val EXTRA_INTERVAL_MS = "intervalMs"

    const val HEADER_ACCESS_TOKEN = "x-jike-access-token"
    const val HEADER_DEVICE_ID = "x-jike-device-id"
  }
}
