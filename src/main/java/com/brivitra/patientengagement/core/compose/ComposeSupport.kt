/*
 * Helpers for Compose code that is called from Java-style holders. runComposable and InvokeHolder
 * pass the Composer across the raw Function2 boundary. brandedColor, bitmapOf and
 * rememberSourceImage turn theme colours and loaded drawables into Compose values.
 * rememberSourceImage keeps the loaded drawable in state keyed by the source, and converts it to
 * an ImageBitmap only when the drawable or the processor changes.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Shared pieces of the Compose screens: running a composable with a Composer handed over by a
 * Java holder, placing a holder in the current composition, theme colours and image loading.
 */

/**
 * Runs [content] in the given [composer]. A `@Composable () -> Unit` is a
 * `Function2<Composer, Int, Unit>` after the Compose compiler ran, so the holders' bridges can hand
 * their composer to it. Only the force bit of [changed] is passed on: the wrapped content always
 * runs, and the composables it calls decide about skipping from their own parameters.
 */
@Suppress("UNCHECKED_CAST")
internal fun runComposable(composer: Composer, changed: Int, content: @Composable () -> Unit): Any? {
    (content as Any as Function2<Composer, Int, Unit>).invoke(composer, changed and 1)
    // Returns Unit typed as Any? so that bridges such as secureTextFieldContent can return it
    // directly as their own result.
    return Unit
}

/**
 * Places a Java holder (a raw `Function2` taking the composer and the changed flags) in the current
 * composition.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun InvokeHolder(holder: Function2<*, *, *>) {
    (holder as Function2<Composer, Int, Any?>).invoke(currentComposer, 0)
}

/** What the keyboard's done / go action of a text field runs; provided by a form around its fields. */
internal val LocalImeSubmit = compositionLocalOf<(() -> Unit)?> { null }

/** The theme's colour for [role], or null without a theme. */
internal fun brandedColor(context: Context, theme: IPETheme?, role: IPETheme.BrandedColor): Color? =
    theme?.let { Color(it.getBrandedColor(context, role)) }

/** A bitmap of [drawable]; drawables without a size are drawn at 48 x 48 pixels. */
internal fun bitmapOf(drawable: Drawable): Bitmap =
    if (drawable is BitmapDrawable && drawable.bitmap != null) {
        drawable.bitmap
    } else {
        // Example: a colour drawable with intrinsic size -1 x -1 becomes a 48 x 48 bitmap, and a
        // 24 x 0 drawable becomes 24 x 48, because each side falls back on its own.
        drawable.toBitmap(
            width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 48,
            height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 48
        )
    }

/**
 * Loads the image of [source] (a cacheable source with a url, through [ImageLoader]) and returns
 * it, passed through [processor] when one is given; null until it has loaded or when it fails.
 */
@Composable
internal fun rememberSourceImage(
    source: IImageDataSource?,
    processor: ImageLoaderImageView.IImageProcessor?
): ImageBitmap? {
    val context = LocalContext.current
    // Keyed on source, so a new source starts again from null and the previous source's image is
    // not shown for it.
    var drawable by remember(source) { mutableStateOf<Drawable?>(null) }
    DisposableEffect(source) {
        // Set to false on dispose, so a load that finishes after the source changed, or after the
        // composable left, does not write into stale state.
        var active = true
        // Any other source, or a cacheable one without a url, never starts a load and keeps
        // returning null.
        if (source is ICacheableImageDataSource && !source.getImageURL().isNullOrEmpty()) {
            ImageLoader.loadImage(context, source, IImageLoaderListener { loaded, _ ->
                if (active) drawable = loaded
            })
        }
        onDispose { active = false }
    }
    // Recomputed only when the drawable or the processor changes. If the processor returns null,
    // the unprocessed bitmap is used, just as when there is no processor.
    return remember(drawable, processor) {
        drawable?.let { bitmapOf(it) }?.let { processor?.process(it) ?: it }?.asImageBitmap()
    }
}
