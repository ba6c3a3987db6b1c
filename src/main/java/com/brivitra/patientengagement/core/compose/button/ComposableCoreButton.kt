/*
 * Resolves colours from the optional branded theme, falling back to Material's colours. It then
 * draws one of three Material buttons, choosing by type first and then by priority, and lays out
 * pictures and text through ButtonContent. The four content bridges each pass a fixed subset of
 * arguments to CoreButton and leave the rest at their defaults, so the text-only bridge never
 * shows an icon or an image.
 */
package com.brivitra.patientengagement.core.compose.button

import android.graphics.drawable.Drawable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.bitmapOf
import com.brivitra.patientengagement.core.compose.brandedColor
import com.brivitra.patientengagement.core.compose.rememberSourceImage
import com.brivitra.patientengagement.core.compose.runComposable
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType

/**
 * The app's button, in Material.
 *
 * A [ButtonType.LINK] is a text button in the link colour; otherwise a [ButtonPriority.PRIMARY]
 * button is filled with the theme's primary button colour and a [ButtonPriority.SECONDARY] one is
 * outlined. [ButtonTone.DESTRUCTIVE] uses the error colour instead. Given [backgroundColor] and
 * [borderColor] win over the theme; without a [theme] the Material colours are used.
 * An optional [icon] and an image loaded from [imageSource] (when [showImage], passed through
 * [imageProcessor] if given) sit beside the text ([ButtonOrientation.HORIZONTAL]) or above it
 * ([ButtonOrientation.VERTICAL]). [onClick] runs only while [enabled].
 */
@Composable
fun CoreButton(
    text: String?,
    onClick: (() -> Unit)?,
    modifier: Modifier? = null,
    buttonType: ButtonType? = null,
    enabled: Boolean = true,
    backgroundColor: Color? = null,
    borderColor: Color? = null,
    priority: ButtonPriority? = null,
    tone: ButtonTone? = null,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = null,
    icon: Drawable? = null,
    imageSource: IImageDataSource? = null,
    showImage: Boolean = false,
    imageProcessor: ImageLoaderImageView.IImageProcessor? = null
) {
    val context = LocalContext.current
    val colors = MaterialTheme.colors
    // When brandedColor gives null, the Material colour is used instead; every branded colour
    // below falls back the same way.
    val errorColor = brandedColor(context, theme, IPETheme.BrandedColor.ERROR_COLOR) ?: colors.error
    // The accent fills primary buttons and colours the border and text of secondary ones; a
    // destructive tone swaps in the error colour for both.
    val accent = if (tone == ButtonTone.DESTRUCTIVE) {
        errorColor
    } else {
        brandedColor(context, theme, IPETheme.BrandedColor.PRIMARY_BUTTON_COLOR) ?: colors.primary
    }
    // Text colour for filled buttons only; destructive buttons take Material's onError, never a
    // branded text colour.
    val onAccent = if (tone == ButtonTone.DESTRUCTIVE) {
        colors.onError
    } else {
        brandedColor(context, theme, IPETheme.BrandedColor.PRIMARY_BUTTON_TEXT_COLOR) ?: colors.onPrimary
    }
    // Keyed on the icon instance, so the drawable is turned into a bitmap once rather than on
    // every recomposition; a null icon gives no bitmap.
    val iconBitmap = remember(icon) { icon?.let { bitmapOf(it).asImageBitmap() } }
    // When showImage is false, imageSource and imageProcessor are ignored and no image is drawn.
    val image = if (showImage) rememberSourceImage(imageSource, imageProcessor) else null
    // A null onClick becomes a no-op, so the button still renders; whether it can be pressed
    // depends on enabled alone.
    val click = onClick ?: {}
    val buttonModifier = modifier ?: Modifier
    // A given border colour draws a 1 dp border on any kind of button; without one, link and
    // filled buttons have no border and secondary ones use the accent.
    val border = borderColor?.let { BorderStroke(1.dp, it) }

    when {
        // Type is checked before priority, so a LINK with SECONDARY priority still renders as a
        // text button; a null or PRIMARY priority falls through to the filled button.
        buttonType == ButtonType.LINK -> {
            // Links use the branded link colour rather than the primary button colour, unless the
            // tone is destructive.
            val linkColor = if (tone == ButtonTone.DESTRUCTIVE) {
                errorColor
            } else {
                brandedColor(context, theme, IPETheme.BrandedColor.LINK_COLOR) ?: colors.primary
            }
            TextButton(
                onClick = click,
                modifier = buttonModifier,
                enabled = enabled,
                border = border,
                colors = ButtonDefaults.textButtonColors(
                    backgroundColor = backgroundColor ?: Color.Transparent,
                    contentColor = linkColor
                )
            ) { ButtonContent(text, iconBitmap, image, orientation) }
        }
        // Outlined on the surface colour, with the accent for both border and text unless
        // backgroundColor or borderColor override them.
        priority == ButtonPriority.SECONDARY -> OutlinedButton(
            onClick = click,
            modifier = buttonModifier,
            enabled = enabled,
            border = border ?: BorderStroke(1.dp, accent),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = backgroundColor ?: colors.surface,
                contentColor = accent
            )
        ) { ButtonContent(text, iconBitmap, image, orientation) }
        else -> Button(
            onClick = click,
            modifier = buttonModifier,
            enabled = enabled,
            border = border,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = backgroundColor ?: accent,
                contentColor = onAccent
            )
        ) { ButtonContent(text, iconBitmap, image, orientation) }
    }
}

/** Icon, image and text of a button, in a row or a column. */
@Composable
private fun ButtonContent(
    text: String?,
    icon: ImageBitmap?,
    image: ImageBitmap?,
    orientation: ButtonOrientation?
) {
    // Shared by both layouts, so the 24 dp icon always comes before the 40 dp image, and both come
    // before the text.
    val pictures = @Composable {
        if (icon != null) Image(bitmap = icon, contentDescription = null, modifier = Modifier.size(24.dp))
        if (image != null) Image(bitmap = image, contentDescription = null, modifier = Modifier.size(40.dp))
    }
    // A null orientation gives the row, the same as HORIZONTAL.
    if (orientation == ButtonOrientation.VERTICAL) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            pictures()
            // Null or empty text adds no Text, leaving a picture-only button.
            if (!text.isNullOrEmpty()) Text(text = text)
        }
    } else {
        // The 8 dp spacing falls only between children that are present; a missing picture adds no
        // child and so leaves no gap.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            pictures()
            if (!text.isNullOrEmpty()) Text(text = text)
        }
    }
}

/** Bridge for [CoreButtonContent]: a text button. The captured int flags are not needed here. */
@Suppress("UNUSED_PARAMETER")
@JvmName("coreButtonContent")
fun coreButtonContent(
    onClick: (() -> Unit)?,
    modifier: Modifier?,
    buttonType: ButtonType?,
    enabled: Boolean,
    text: String?,
    backgroundColor: Color?,
    borderColor: Color?,
    priority: ButtonPriority?,
    tone: ButtonTone?,
    theme: IPETheme?,
    orientation: ButtonOrientation?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // onClick comes first in the bridge but second in CoreButton, so the arguments are reordered
    // here; icon and image stay at their defaults.
    CoreButton(
        text, onClick, modifier, buttonType, enabled, backgroundColor, borderColor, priority, tone,
        theme, orientation
    )
}

/** Bridge for [DrawableCoreButtonContent]: a button with an icon. */
@Suppress("UNUSED_PARAMETER")
@JvmName("drawableCoreButtonContent")
fun drawableCoreButtonContent(
    onClick: (() -> Unit)?,
    modifier: Modifier?,
    buttonType: ButtonType?,
    enabled: Boolean,
    text: String?,
    backgroundColor: Color?,
    borderColor: Color?,
    priority: ButtonPriority?,
    tone: ButtonTone?,
    theme: IPETheme?,
    orientation: ButtonOrientation?,
    icon: Drawable?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // Only the icon is added; showImage stays false, so no image is drawn.
    CoreButton(
        text, onClick, modifier, buttonType, enabled, backgroundColor, borderColor, priority, tone,
        theme, orientation, icon = icon
    )
}

/** Bridge for [ImageCoreButtonContent]: a button with an image from an image source. */
@Suppress("UNUSED_PARAMETER")
@JvmName("imageCoreButtonContent")
fun imageCoreButtonContent(
    onClick: (() -> Unit)?,
    modifier: Modifier?,
    buttonType: ButtonType?,
    enabled: Boolean,
    text: String?,
    backgroundColor: Color?,
    borderColor: Color?,
    priority: ButtonPriority?,
    tone: ButtonTone?,
    theme: IPETheme?,
    orientation: ButtonOrientation?,
    imageSource: IImageDataSource?,
    showImage: Boolean,
    imageProcessor: ImageLoaderImageView.IImageProcessor?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // Named arguments skip the icon, which stays null; the image appears only when showImage is
    // true.
    CoreButton(
        text, onClick, modifier, buttonType, enabled, backgroundColor, borderColor, priority, tone,
        theme, orientation, imageSource = imageSource, showImage = showImage,
        imageProcessor = imageProcessor
    )
}

/** Bridge for [DrawableImageCoreButtonContent]: a button with an icon and an image. */
@Suppress("UNUSED_PARAMETER")
@JvmName("drawableImageCoreButtonContent")
fun drawableImageCoreButtonContent(
    onClick: (() -> Unit)?,
    modifier: Modifier?,
    buttonType: ButtonType?,
    enabled: Boolean,
    text: String?,
    backgroundColor: Color?,
    borderColor: Color?,
    priority: ButtonPriority?,
    tone: ButtonTone?,
    theme: IPETheme?,
    orientation: ButtonOrientation?,
    icon: Drawable?,
    imageSource: IImageDataSource?,
    showImage: Boolean,
    imageProcessor: ImageLoaderImageView.IImageProcessor?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // Passed by position in CoreButton's order after orientation (icon, imageSource, showImage,
    // imageProcessor), so any change to that order must be matched here.
    CoreButton(
        text, onClick, modifier, buttonType, enabled, backgroundColor, borderColor, priority, tone,
        theme, orientation, icon, imageSource, showImage, imageProcessor
    )
}
