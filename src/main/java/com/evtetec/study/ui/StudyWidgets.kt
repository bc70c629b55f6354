/*
 * Small pieces shared by the screens: the card, avatar, chips, buttons, brand row, icons, the
 * duration text and the toast that showToast fills.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.Profile
import com.evtetec.study.ui.theme.StudyColors

import kotlinx.coroutines.delay

/**
 * Padding is applied after clip and background, so the 14dp inset sits inside the rounded panel
 * colour; the content lambda runs in the Column's scope, so children stack vertically.
 */
@Composable
fun StudyCard(bg: Color = StudyColors.panel, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(bg).padding(14.dp), content = content)
}

/** The home card: who the user is, then the district leaderboard preview. */
@Composable
fun HomeProfileCardContent(preview: Leaderboard?, profile: Profile?) {
    // The middle column takes weight 1f and absorbs the spare width; a long nickname shrinks it
    // while the avatar and points keep their size at the edges.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With no profile yet, the name is empty and the avatar circle stays blank, so the row
        // still lays out while loading.
        Avatar(profile?.nickname.orEmpty(), 40)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(profile?.nickname.orEmpty(), style = MaterialTheme.typography.titleMedium)
            // Each part falls back to empty text, so a null profile still shows the separator dot
            // and spaces.
            Text(
                "${profile?.gradeLabel.orEmpty()} · ${profile?.cityName.orEmpty()} ${profile?.districtName.orEmpty()}",
                style = MaterialTheme.typography.labelSmall, color = StudyColors.muted,
            )
        }
        // A missing profile shows 0 points instead of leaving the label out.
        Text("${profile?.points ?: 0} 积分", style = MaterialTheme.typography.labelMedium, color = StudyColors.blue)
    }
    // The preview is drawn only once a profile exists, even if a leaderboard has already arrived.
    // HomeScreenContent's result is invoked at once by the trailing ().
    if (profile != null) {
        Spacer(Modifier.height(10.dp))
        HomeScreenContent(preview, profile)()
    }
}

@Composable
fun Avatar(name: String, size: Int) {
    // The letter's font size is 45% of the circle's size, read as sp: size 40 gives a 40dp circle
    // with an 18sp letter.
    Box(Modifier.size(size.dp).clip(CircleShape).background(StudyColors.blueSoft), contentAlignment = Alignment.Center) {
        Text(name.take(1), color = StudyColors.blue, fontSize = (size * 0.45f).sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun TagChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The chip keeps no state: the caller flips selected on click. Clickable comes before padding,
    // so the padding is part of the touch area, and 50 percent corners make round ends.
    Text(
        label,
        color = if (selected) Color.White else StudyColors.inkSoft,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(if (selected) StudyColors.blue else StudyColors.soft)
            .clickable(onClick = onClick).padding(horizontal = 11.dp, vertical = 6.dp),
    )
}

@Composable
fun SoftButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier is applied first, so any width or weight it sets sizes the outer box;
    // only vertical padding is added here.
    Box(
        modifier.clip(RoundedCornerShape(14.dp)).background(StudyColors.blueSoft).clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = StudyColors.blue, style = MaterialTheme.typography.labelLarge)
    }
}

/** A sub-screen's top: the back link under the status bar, then its title. */
@Composable
fun BackHeader(title: String, onBack: () -> Unit) {
    // No container of its own, so these items go straight into the caller's Column; this spacer's
    // height equals the status bar inset.
    Spacer(Modifier.statusBarsPadding())
    // The arrow text itself is the click target for going back.
    Text("← 返回", modifier = Modifier.clickable(onClick = onBack), color = StudyColors.blue, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(6.dp))
    Text(title, style = MaterialTheme.typography.headlineLarge)
}

/** The app's name on the left, the given actions on the right. */
@Composable
fun BrandRow(actions: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("知跃学习", style = MaterialTheme.typography.titleMedium, color = StudyColors.blue, fontWeight = FontWeight.Black)
        // The weighted spacer takes all free width, pushing the actions to the right edge.
        Spacer(Modifier.weight(1f))
        actions()
    }
}

fun Modifier.pressable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

object Ic {
    val Home: ImageVector = Icons.Filled.Home
}

@Composable
fun ItemIcon(icon: ImageVector, tint: Color, modifier: Modifier = Modifier) {
    // A null contentDescription leaves the icon unlabelled for accessibility, so any meaning must
    // come from nearby text.
    Icon(icon, contentDescription = null, tint = tint, modifier = modifier)
}

/** 65000 ms gives "1分5秒", 9000 ms gives "9秒". */
fun formatDuration(ms: Long): String {
    // Integer division drops the remainder, so 1999 ms gives "1秒". There is no hour unit:
    // 3,600,000 ms gives "60分0秒".
    val seconds = ms / 1000
    return if (seconds >= 60) "${seconds / 60}分${seconds % 60}秒" else "${seconds}秒"
}

/** The nonce changes on every call, so the same message shown twice restarts its timer. */
fun showToast(toast: MutableState<String>, toastNonce: MutableIntState, message: String) {
    // The message is written before the nonce is bumped, so the restarted effect always sees the
    // new text.
    toast.value = message
    toastNonce.intValue += 1
}

@Composable
fun StudyToast(toast: MutableState<String>, toastNonce: MutableIntState, modifier: Modifier = Modifier) {
    // Keyed on the nonce, each showToast cancels the pending delay and starts a fresh 2500 ms
    // wait. The effect also runs on first composition, so a message already present is cleared
    // after 2.5 s.
    LaunchedEffect(toastNonce.intValue) {
        delay(2500)
        toast.value = ""
    }
    // Clearing to empty hides the toast; a whitespace-only message is never drawn.
    if (toast.value.isNotBlank()) {
        Text(
            toast.value,
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
            modifier = modifier.clip(RoundedCornerShape(12.dp)).background(StudyColors.ink.copy(alpha = 0.88f))
                .padding(horizontal = 16.dp, vertical = 10.dp),
        )
    }
}
