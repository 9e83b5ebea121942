/*
 * Groups static overloads, all named m, in one holder object; most pass their arguments unchanged
 * to a single Android framework constructor, getter or setter and return its result. The overloads
 * share no state and may be called in any order.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.hardware.camera2.params.OutputConfiguration
import android.media.session.MediaSession
import android.os.Bundle
import android.util.AttributeSet
import android.util.Size
import android.window.OnBackInvokedDispatcher
import androidx.coordinatorlayout.widget.CoordinatorLayout

object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    /* synthetic */ @JvmStatic fun m(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        // Arguments go straight to the constructor, and no check is made here on id, name or
        // importance.
        return NotificationChannel(id, name, importance)
    }

    /* synthetic */ @JvmStatic fun m(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    /* synthetic */ @JvmStatic fun m(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    /* synthetic */ @JvmStatic fun m(size: Size?, klass: Class<*>?): OutputConfiguration {
        // The overloads differ only by parameter types, so the argument types at the call site
        // pick which one runs; a Size plus a Class selects this one.
        return OutputConfiguration(size, klass)
    }

    /* synthetic */ @JvmStatic fun m(context: Context?, tag: String?, sessionInfo: Bundle?): MediaSession {
        return MediaSession(context, tag, sessionInfo)
    }

    /* synthetic */ @JvmStatic fun m(dialog: ComponentDialog): OnBackInvokedDispatcher {
        // The dialog parameter is non-nullable, so callers must pass a real dialog.
        return dialog.getOnBackInvokedDispatcher()
    }

    /* synthetic */ @JvmStatic fun m() {
    }

    /* synthetic */ @JvmStatic fun m(configuration: Configuration, colorMode: Int) {
        // This changes the caller's own configuration object and returns nothing.
        configuration.colorMode = colorMode
    }

    /* synthetic */ @JvmStatic fun m(layout: CoordinatorLayout, context: Context?, styleable: IntArray?, attrs: AttributeSet?, typedArray: TypedArray?, defStyleAttr: Int, defStyleRes: Int) {
        // All six remaining arguments go to the layout in the order they were received.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes)
    }
}
