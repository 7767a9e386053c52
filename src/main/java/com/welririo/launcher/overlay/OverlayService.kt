/*
 * Runs a foreground service that puts a small, semi-transparent green square in a chosen screen
 * corner above other apps. onCreate starts the service in the foreground, and onStartCommand
 * either stops it on request or adds the overlay window once. A touch-down on the square is passed
 * to a TapDetector, and when the detector calls back, OverlayActivity is opened in a new task.
 * onDestroy removes the window again.
 */
package com.welririo.launcher.overlay

import android.annotation.TargetApi
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import input.TapDetector
import logging.FileLogger
import app.model.Corner
import app.model.ServiceLocator

@TargetApi(Build.VERSION_CODES.P)
class OverlayService : Service() {
    companion object {
        /**
         * An alpha of 100 out of 255 lets the screen below show through the square.
         */
        private val HIGHLIGHT_COLOR = Color.argb(100, 0, 255, 0) // Semi-transparent green
        private val TRANSPARENT_COLOR = Color.argb(0, 0, 0, 0)

        // Handler for overlay touch events
        private fun OverlayService.onOverlayTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                FileLogger.verbose("OverlayService", "Overlay clicked.")
                // TapDetector decides whether this tap is enough to call onTapTresholdMet.
                tapDetector.onTap(this::onTapTresholdMet)
            }
            // Returning false leaves the touch unconsumed.
            return false
        }
    }

    private var overlayView: View? = null
    private val tapDetector = TapDetector()
    private var position: Corner = Corner.TOP_LEFT

    private fun onTapTresholdMet() {
        FileLogger.debug("OverlayService", "Overlay click treshold met.")
        val intent = Intent(this, OverlayActivity::class.java)
        // This flag is needed because the activity is started from a service, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onCreate() {
        FileLogger.info("OverlayService", "onCreate()")
        super.onCreate()
        val isAtLeastApi34 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        val notification = ServiceLocator.getNotificationSender().createDefaultForegroundNotification()
        // On API 34 and above the three-argument overload is used, which also passes a foreground
        // service type value.
        if (isAtLeastApi34) {
            startForeground(610, notification, 1024)
        } else {
            startForeground(610, notification)
        }
    }

    override fun onDestroy() {
        FileLogger.info("OverlayService", "onDestroy()")
        super.onDestroy()
        // The view is only removed if onStartCommand added one.
        overlayView?.let {
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            wm.removeView(overlayView)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FileLogger.debug("OverlayService", "onStartCommand()")
        super.onStartCommand(intent, flags, startId)

        // Handle stop service action
        if (intent?.action == "INTENT_STOP_SERVICE") {
            // A stop request skips creating the overlay, and START_NOT_STICKY keeps the system
            // from restarting the service.
            stopSelf()
            return START_NOT_STICKY
        }

        // Check if overlay already exists
        if (overlayView != null) return START_STICKY

        // Get overlay position from intent
        intent?.let {
            // An intent without the extra falls back to value 1. A null intent keeps the previous
            // corner, which starts as TOP_LEFT.
            position = Corner.fromValue(it.getIntExtra("overlay_position", 1))
        }

        // Create overlay view with green highlight
        val linearLayout = LinearLayout(this)
        // The square gets the highlight colour when it is created.
        linearLayout.setBackgroundColor(HIGHLIGHT_COLOR)
        linearLayout.setOnTouchListener { view, event -> onOverlayTouch(view, event) }

        // Set before the window is added, so any later start command returns early at the overlay
        // check.
        overlayView = linearLayout

        // Configure window layout params
        val params = WindowManager.LayoutParams(
            150, // width in px
            150, // height in px
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        )
        // With a zero offset the square sits exactly in the corner chosen by gravity.
        params.x = 0
        params.y = 0

        // Set gravity based on position
        params.gravity = when (position) {
            Corner.TOP_RIGHT -> Gravity.TOP or Gravity.RIGHT
            Corner.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.LEFT
            Corner.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.RIGHT
            else -> Gravity.TOP or Gravity.LEFT // TOP_LEFT
        }

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        wm.addView(overlayView, params)

        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
