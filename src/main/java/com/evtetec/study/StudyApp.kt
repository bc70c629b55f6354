/*
 * The whole app: keeps StudyPrefs, the server address, the shared data and the toast, and shows
 * one screen at a time. Sign-up comes first when no token is kept, else home.
 */
package com.evtetec.study

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Bootstrap
import com.evtetec.study.data.PracticeResult
import com.evtetec.study.data.PracticeStart
import com.evtetec.study.data.ProfileBundle
import com.evtetec.study.data.StudyPrefs
import com.evtetec.study.ui.HomeScreen
import com.evtetec.study.ui.PracticeSetupScreen
import com.evtetec.study.ui.ProfileScreen
import com.evtetec.study.ui.QuizScreen
import com.evtetec.study.ui.RankScreen
import com.evtetec.study.ui.ResultScreen
import com.evtetec.study.ui.SignUpScreen
import com.evtetec.study.ui.StudyToast
import com.evtetec.study.ui.WordsScreen
import com.evtetec.study.ui.studyApi
import com.evtetec.study.ui.theme.StudyColors
import com.evtetec.study.ui.theme.StudyTheme
import com.evtetec.study.ui.toastHandler

/**
 * One value per screen. Setup carries the subject and mode ids picked on home, Quiz carries the
 * started set and Result the submitted outcome, so each screen gets its input through the route
 * itself. Home and SignUp are data objects, so the equality checks in BackHandler below hold.
 */
private sealed interface Route {
    data object SignUp : Route
    data object Home : Route
    data class Setup(val subject: String, val mode: String) : Route
    data class Quiz(val start: PracticeStart) : Route
    data class Result(val result: PracticeResult) : Route
    data object Rank : Route
    data object Words : Route
    data object Profile : Route
}

/**
 * All state shared across screens lives here in plain remember, not rememberSaveable, so it lasts
 * only as long as this composition. Each screen reads and writes these states rather than holding
 * its own copies.
 */
@Composable
fun StudyApp() {
    val context = LocalContext.current
    val prefs = remember { StudyPrefs(context) }
    // Seeded once from prefs. SignUpScreen later writes the new address to both prefs and this
    // state.
    val server = remember { mutableStateOf(prefs.server) }
    val toast = remember { mutableStateOf("") }
    val toastNonce = remember { mutableIntStateOf(0) }
    // Built once from the text and nonce states and handed to every screen. StudyToast below reads
    // the same pair.
    val onToast = remember { toastHandler(toast, toastNonce) }
    // Filled by home and sign-up, then read by setup and profile. Sign-out clears bundle but keeps
    // bootstrap.
    val bootstrap = remember { mutableStateOf<Bootstrap?>(null) }
    val bundle = remember { mutableStateOf<ProfileBundle?>(null) }
    // Picked only at first composition, from whether the kept token is blank. A later token change
    // does not move the route by itself.
    var route by remember { mutableStateOf<Route>(if (prefs.token.isBlank()) Route.SignUp else Route.Home) }
    // Keyed on server.value, so a new address gives every later screen a new api.
    val api = remember(server.value) { studyApi(server, prefs) }
    // One lambda serves as the back action, the sign-up completion and each screen's back button.
    val home = { route = Route.Home }

    // Off home and sign-up, system back returns home. That includes the quiz, which drops the set
    // in progress. On home and sign-up the handler is off, so the default back behaviour applies.
    BackHandler(enabled = route != Route.Home && route != Route.SignUp, onBack = home)
    StudyTheme {
        Box(Modifier.fillMaxSize().background(StudyColors.soft)) {
            // Captured into a val so the delegated route can be smart-cast in the is branches.
            when (val current = route) {
                Route.SignUp -> SignUpScreen(server, prefs, bootstrap, onToast, home)
                Route.Home -> HomeScreen(
                    server, prefs, bootstrap, bundle, onToast,
                    onPractice = { subject, mode -> route = Route.Setup(subject, mode) },
                    onWords = { route = Route.Words },
                    onRank = { route = Route.Rank },
                    onProfile = { route = Route.Profile },
                )
                is Route.Setup -> PracticeSetupScreen(api, current.subject, current.mode, bootstrap.value, bundle.value?.profile, onToast, home) {
                    route = Route.Quiz(it)
                }
                is Route.Quiz -> QuizScreen(api, current.start, onToast) { route = Route.Result(it) }
                is Route.Result -> ResultScreen(current.result, home)
                Route.Rank -> RankScreen(api, onToast, home)
                Route.Words -> WordsScreen(api, onToast, home)
                // Sign-out clears the kept session and the cached bundle before showing sign-up.
                // Bootstrap is kept.
                Route.Profile -> ProfileScreen(api, server, prefs, bootstrap.value, bundle, onToast, home) {
                    prefs.clearSession()
                    bundle.value = null
                    route = Route.SignUp
                }
            }
            // Placed after the screen inside the Box, so it draws on top of it, pinned bottom
            // centre above the navigation bar.
            StudyToast(toast, toastNonce, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 32.dp))
        }
    }
}
