/*
 * Provides the building blocks the screens are made from: buttons, cards, grouped list rows, a
 * switch, bars, dots, a gauge arc, titles and a one-field dialog. Parts that use the accent read
 * it from LocalAccent.current during composition, so changing the accent recomposes them in the
 * new colours. Fixed tones come from Pal. GlossButton and clickable DarkCards share the bouncy
 * modifier for their press shrink. GroupBox, ListRow and RowDivider line up through a common 14 dp
 * inset. ProgressBar and ArcGauge clamp their fractions to 0..1 before drawing.
 */
package com.allelio.app

import androidx.annotation.StringRes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Bluetooth
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Power
import androidx.compose.material.icons.rounded.Route
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sensors
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared UI kit: cards, rows, buttons and small indicators drawn in the Pal colours and the
// current accent.

/** Bottom-bar tabs, in bar order. */
enum class Tab(@StringRes val title: Int, val icon: ImageVector) {
    /**
     * Declaration order is the bar order, and the tests walk Tab.entries to visit every screen.
     */
    DASH(R.string.tab_dash, Icons.Rounded.Speed),
    ERRORS(R.string.tab_errors, Icons.Rounded.ErrorOutline),
    SENSORS(R.string.tab_sensors, Icons.Rounded.Sensors),
    TRIP(R.string.tab_trip, Icons.Rounded.Route),
    MORE(R.string.tab_more, Icons.Rounded.GridView),
}

/** The app's own icons for the quick bar and the connect banner. */
object Tri {
    fun bluetooth(): ImageVector = Icons.Rounded.Bluetooth
    val plug: ImageVector = Icons.Rounded.Power
    val scan: ImageVector = Icons.Rounded.Search
    val arrowR: ImageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight
}

/** The app background: a dark vertical gradient. */
fun Modifier.screenBackground(): Modifier = background(Brush.verticalGradient(listOf(Pal.BgTop, Pal.Bg)))

/** A click that shrinks the content a little while pressed. */
fun Modifier.bouncy(enabled: Boolean = true, role: Role = Role.Button, onClick: () -> Unit): Modifier = composed {
    // composed gives each modified element its own remembered interaction source and animation,
    // rather than one shared across call sites.
    val source = remember { MutableInteractionSource() }
    // The same source is passed to clickable below, which is how presses reach
    // collectIsPressedAsState.
    val pressed by source.collectIsPressedAsState()
    // Animates between 1 and 0.96, so a 100 dp wide button draws about 96 dp wide while held.
    val scale by animateFloatAsState(if (pressed) 0.96f else 1f, label = "bouncy")
    // graphicsLayer scaling changes only the drawing, so layout and the touch area keep their full
    // size; enabled = false blocks the click.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(source, LocalIndication.current, enabled = enabled, role = role, onClick = onClick)
}

@Composable
fun GlossButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    style: BtnStyle = BtnStyle.Primary,
    enabled: Boolean = true,
    height: Dp = 52.dp,
    onClick: () -> Unit,
) {
    val accent = LocalAccent.current
    val shape = RoundedCornerShape(18.dp)
    // Primary runs light to dark through three accent shades and Danger uses a fixed pair; Ghost
    // and Outline are flat, and Outline is transparent so only its border shows.
    val fill = when (style) {
        BtnStyle.Primary -> Brush.verticalGradient(listOf(accent.light, accent.mid, accent.dark))
        BtnStyle.Danger -> Brush.verticalGradient(listOf(Pal.Danger, Color(0xFFB8282E)))
        BtnStyle.Ghost -> SolidColor(Pal.Surface3)
        BtnStyle.Outline -> SolidColor(Color.Transparent)
    }
    // Outline has no fill behind its text, so it draws its text and icon in the accent tint.
    val fg = when (style) {
        BtnStyle.Primary -> Pal.OnAccent
        BtnStyle.Danger -> Color.White
        BtnStyle.Ghost -> Pal.Text
        BtnStyle.Outline -> accent.tint
    }
    // Modifier order matters: clip comes before background and border so both follow the 18 dp
    // corners, bouncy comes after them so the whole pill shrinks, and padding comes last so the 16
    // dp sides are touchable. A disabled button is drawn at 45 % opacity with its click off.
    Row(
        modifier.height(height).alpha(if (enabled) 1f else 0.45f).clip(shape).background(fill)
            .border(1.dp, if (style == BtnStyle.Outline) accent.tint.copy(alpha = 0.6f) else Pal.Line, shape)
            .bouncy(enabled, onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // When icon is null, the icon and its 8 dp gap are left out, so the text stays centred.
        if (icon != null) {
            Icon(icon, null, Modifier.size(20.dp), tint = fg)
            Spacer(Modifier.width(8.dp))
        }
        // Long labels end in an ellipsis instead of growing past the fixed height.
        Text(text, color = fg, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun DarkCard(
    modifier: Modifier = Modifier,
    border: Color = Pal.Line,
    brush: Brush = Brush.verticalGradient(listOf(Pal.Surface2, Pal.Surface)),
    pad: Dp = 16.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    // With no onClick the card gets no click and no press effect. With one, padding comes after
    // bouncy, so the whole card, padding included, is the touch area.
    Column(
        modifier.clip(shape).background(brush).border(1.dp, border, shape)
            .then(if (onClick != null) Modifier.bouncy(onClick = onClick) else Modifier).padding(pad),
        content = content,
    )
}

/** A card without padding for rows separated by RowDivider. */
@Composable
fun GroupBox(content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    // Has no inner padding, because rows bring their own, so dividers and row ripples reach the
    // card edges.
    Column(Modifier.fillMaxWidth().clip(shape).background(Pal.Surface).border(1.dp, Pal.Line, shape), content = content)
}

@Composable
fun RowDivider() {
    // The 14 dp inset matches ListRow's horizontal padding.
    HorizontalDivider(Modifier.padding(horizontal = 14.dp), thickness = 1.dp, color = Pal.Line)
}

@Composable
fun InfoCard(text: String) {
    DarkCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Info, null, Modifier.size(20.dp), tint = LocalAccent.current.soft)
            Spacer(Modifier.width(10.dp))
            Text(text, color = Pal.Muted, fontSize = 14.sp)
        }
    }
}

@Composable
fun ListRow(
    icon: ImageVector,
    title: String,
    value: String? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    // clickable comes before the padding, so the whole row reacts. It uses a plain clickable with
    // no bouncy, so the row shows its indication but does not shrink.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = LocalAccent.current.tint)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the title the leftover space, which keeps value and trailing at their
        // natural size at the end; a long title wraps.
        Text(title, Modifier.weight(1f), color = Pal.Text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        if (value != null) Text(value, color = Pal.Muted, fontSize = 14.sp, maxLines = 1)
        if (trailing != null) trailing()
    }
}

@Composable
fun AccentSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    val accent = LocalAccent.current
    // Only the colours are set here; the caller owns the checked state.
    Switch(
        checked, onChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Pal.OnAccent, checkedTrackColor = accent.tint,
            uncheckedThumbColor = Pal.Muted, uncheckedTrackColor = Pal.Surface3, uncheckedBorderColor = Pal.LineStrong,
        ),
    )
}

/** A thin bar filled to fraction (0..1); a null colour means the accent. */
@Composable
fun ProgressBar(fraction: Float, color: Color?) {
    Box(Modifier.fillMaxWidth().height(6.dp).clip(CircleShape).background(Pal.Surface3)) {
        // The fill's width is the clamped fraction of the track: 0.3 fills 30 %, 1.4 fills all of
        // it and -0.2 fills none. The accent tint is used only when color is null.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().clip(CircleShape).background(color ?: LocalAccent.current.tint))
    }
}

/** A round status dot; pulse makes it fade in and out. */
@Composable
fun Dot(color: Color, size: Dp = 10.dp, pulse: Boolean = false) {
    // With pulse on, alpha swings from 1 to 0.35 over 900 ms and back, endlessly; without it the
    // dot is opaque.
    val alpha = if (pulse) {
        rememberInfiniteTransition(label = "dot")
            .animateFloat(1f, 0.35f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "dot").value
    } else 1f
    Box(Modifier.size(size).alpha(alpha).clip(CircleShape).background(color))
}

/** A 240° gauge arc filled to fraction, with the part from redFrom on marked red. */
@Composable
fun ArcGauge(fraction: Float, modifier: Modifier, redFrom: Float) {
    val accent = LocalAccent.current
    Canvas(modifier) {
        // The stroke is centred on the arc's path, so the square is shrunk by one stroke width to
        // keep the outer half inside the canvas. For example, a 200×120 px canvas with a 14 px
        // stroke gives d = 106 and topLeft (47, 7).
        val stroke = 14.dp.toPx()
        val d = size.minDimension - stroke
        val topLeft = Offset((size.width - d) / 2, (size.height - d) / 2)
        // Angles run clockwise from three o'clock, so 0 maps to 150° (lower left) and 1 to 390°
        // (lower right). A fraction of 0.5 sweeps 120° and ends straight up at 270°.
        fun arc(from: Float, to: Float, color: Color) = drawArc(
            color, 150f + 240f * from, 240f * (to - from), false, topLeft, Size(d, d),
            style = Stroke(stroke, cap = StrokeCap.Round),
        )
        // The track is drawn first, then the red zone, then the fill, so the accent covers the red
        // where it reaches it. With redFrom at 0.8, the red starts at 342° and sweeps 48°.
        arc(0f, 1f, Pal.Surface3)
        arc(redFrom, 1f, Pal.Danger.copy(alpha = 0.45f))
        arc(0f, fraction.coerceIn(0f, 1f), accent.tint)
    }
}

@Composable
fun ScreenTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = Pal.Text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    // This padding comes after the caller's modifier, so it sits inside whatever the caller adds.
    Text(text, modifier.padding(start = 4.dp, top = 4.dp), color = Pal.Faint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

/** A dialog with one text field, starting from initial; save hands the text to onConfirm. */
@Composable
fun NameDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // remember has no key, so initial is read only when the dialog enters composition; later
    // changes to initial keep the typed text.
    var value by remember { mutableStateOf(initial) }
    // Save passes the text unchanged and does not close the dialog itself. Cancel and an outside
    // tap both call onDismiss and drop the edit.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(value) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = { OutlinedTextField(value, { value = it }, singleLine = true) },
    )
}
