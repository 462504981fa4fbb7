/*
 * Builds the app's two-level navigation from AppUiState. FinNavHost shows a loading screen until
 * bootstrap is ready. It then runs an outer NavHost that switches between auth, onboarding and the
 * main shell, and re-roots that graph whenever the login or onboarding flags change. MainScaffold
 * owns a second NavController for the tab screens and their sub-screens; it starts schedule
 * bootstrap, acts on pending deep links, and wraps one shared inner graph in either a drawer with
 * a top bar or a bottom navigation bar, depending on the shell's menu type. Bottom-tab taps go
 * through navigateToMainTab, which rebuilds home and profile from scratch and saves and restores
 * every other tab.
 */
package com.lannera.aitrainer.navigation

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEach
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.NavBarTabIcon
import com.lannera.aitrainer.core.design.appPressable
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import com.lannera.aitrainer.feature.auth.AuthScreen
import com.lannera.aitrainer.feature.goals.GoalsScreen
import com.lannera.aitrainer.feature.home.EnergyReserveRoute
import com.lannera.aitrainer.feature.measurements.MeasurementsScreen
import com.lannera.aitrainer.feature.onboarding.OnboardingScreen
import com.lannera.aitrainer.feature.startup.StartupLoadingScreen
import com.lannera.aitrainer.presentation.AppUiState
import com.lannera.aitrainer.presentation.ReportHolder
import kotlinx.coroutines.launch

/**
 * Lists the five tabs in bar order. Each route must match a destination in MainScaffold's inner
 * graph. The order also decides which tab wins in the firstOrNull scan that picks the selected
 * tab.
 */
private fun bottomTabs(): List<BottomTab> = buildList {
    add(BottomTab("home", R.string.nav_home, Icons.Default.Home))
    add(BottomTab("goals", R.string.nav_goals, Icons.Default.TrackChanges))
    add(BottomTab("workout", R.string.nav_workout, Icons.Default.FitnessCenter))
    add(BottomTab("history_tab", R.string.nav_history, Icons.Default.DateRange))
    add(BottomTab("profile", R.string.nav_profile, Icons.Default.Settings))
}

private const val REPORT_FROM_HISTORY = "report_from_history"

/** Переход на вкладку нижнего меню; «home» и «profile» открываются заново, без восстановления состояния. */
internal fun NavHostController.navigateToMainTab(route: String) {
    // Home and profile are always reopened clean. Every other tab uses the usual multi-stack
    // pattern, so its sub-screens are kept when the user leaves and come back when they return.
    when (route) {
        "home" -> navigateToHomeFresh()
        "profile" -> navigateToProfileFresh()
        else -> navigate(route) {
            // Pops back to the start destination and saves the stack being left, so it can be
            // restored later when its tab is chosen again.
            popUpTo(graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            // Brings back the stack saved for this route, if one exists. launchSingleTop keeps a
            // second copy of the tab from being pushed when it is already on top.
            restoreState = true
        }
    }
}

/**
 * Pops everything above the start destination without saving it, so profile sub-screens such as
 * profile_details are thrown away. restoreState = false means any stack saved for profile when
 * another tab was chosen is not brought back either.
 */
private fun NavHostController.navigateToProfileFresh() {
    navigate("profile") {
        popUpTo(graph.findStartDestination().id) {
            inclusive = false
            saveState = false
        }
        launchSingleTop = true
        restoreState = false
    }
}

/**
 * Because home is the start destination and inclusive is false, the pop leaves the existing home
 * entry on top. launchSingleTop then reuses it instead of pushing a second one, so tapping home
 * from energy_reserve lands on the original home entry.
 */
internal fun NavHostController.navigateToHomeFresh() {
    navigate("home") {
        popUpTo(graph.findStartDestination().id) {
            inclusive = false
            saveState = false
        }
        launchSingleTop = true
        restoreState = false
    }
}

/**
 * Login is checked first, so a logged-out user goes to auth even if onboardingDone is true. For
 * example, isLoggedIn = true and onboardingDone = false gives "onboarding", and both true gives
 * "main".
 */
private fun rootDestination(appState: AppUiState): String = when {
    !appState.isLoggedIn -> "auth"
    !appState.onboardingDone -> "onboarding"
    else -> "main"
}

/**
 * Outer navigation. It picks the root screen from AppUiState and hands the main shell everything
 * it needs to run the inner tab graph.
 */
@Composable
fun FinNavHost(
    appState: AppUiState,
    reportHolder: ReportHolder,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    pendingDeepLink: PendingDeepLink,
    onBootstrapSchedules: suspend (Context) -> Unit,
) {
    // Returning here means no NavController or graph is created until bootstrap is ready. The root
    // decision below therefore always sees settled login and onboarding flags.
    if (!appState.bootstrapReady) {
        StartupLoadingScreen(appState.themeMode)
        return
    }

    val navController = rememberNavController()
    val rootRoute = rootDestination(appState)

    // Keyed on the two flags that decide rootRoute, so it runs on first composition and again only
    // when one of them changes. It skips work when the current route is already the root.
    // Otherwise it clears the whole outer stack, inclusive of the graph itself, so Back cannot
    // return to auth or onboarding. Example: first frame is on "auth", the user is logged in and
    // onboarded, so rootRoute is "main" and auth is removed.
    LaunchedEffect(appState.isLoggedIn, appState.onboardingDone) {
        if (navController.currentBackStackEntry?.destination?.route == rootRoute) {
            return@LaunchedEffect
        }
        navController.navigate(rootRoute) {
            popUpTo(navController.graph.id) { inclusive = true }
            launchSingleTop = true
        }
    }

    // The start destination is fixed at "auth". The effect above moves to the real root once it
    // runs.
    NavHost(navController = navController, startDestination = "auth") {
        localizedComposable("auth", appState.language) {
            AuthScreen(appState.themeMode, appState.language, onSetTheme, onSetLanguage)
        }
        localizedComposable("onboarding", appState.language) {
            OnboardingScreen(
                onFinished = {
                    navController.navigate("main") {
                        popUpTo(navController.graph.id) { inclusive = true }
                        launchSingleTop = true
                    }
                },
            )
        }
        localizedComposable("main", appState.language) {
            MainScaffold(
                appState = appState,
                reportHolder = reportHolder,
                onSetTheme = onSetTheme,
                onSetLanguage = onSetLanguage,
                pendingDeepLink = pendingDeepLink,
                onBootstrapSchedules = onBootstrapSchedules,
                onLogout = {
                    navController.navigate("auth") {
                        // Removes main, so MainScaffold leaves composition and its inner
                        // NavController goes with it. If isLoggedIn then turns false, rootRoute
                        // becomes "auth", which is already current.
                        popUpTo("main") { inclusive = true }
                    }
                },
            )
        }
    }
}

/**
 * Main shell. It holds its own inner NavController, so inner screens can leave the shell only
 * through onLogout.
 */
@Composable
private fun MainScaffold(
    appState: AppUiState,
    reportHolder: ReportHolder,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    pendingDeepLink: PendingDeepLink,
    onBootstrapSchedules: suspend (Context) -> Unit,
    onLogout: () -> Unit,
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Keyed on Unit, so it runs once each time the shell enters composition and is cancelled if
    // the shell leaves. The application context is passed so the suspend work does not hold onto
    // the activity.
    LaunchedEffect(Unit) {
        onBootstrapSchedules(context.applicationContext)
    }
    LaunchedEffect(pendingDeepLink.openMeasurements) {
        // Navigates only when consumeOpenMeasurements() returns true. The effect restarts whenever
        // the openMeasurements value changes. The current stack is saved before measurements opens
        // over the start destination.
        if (pendingDeepLink.consumeOpenMeasurements()) {
            navController.navigate("measurements") {
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true
            }
        }
    }
    LaunchedEffect(pendingDeepLink.openSubscription) {
        // Pushes subscription on top of whatever is open, without popping anything.
        // launchSingleTop stops a repeat link from stacking a second copy.
        if (pendingDeepLink.consumeOpenSubscription()) {
            navController.navigate("subscription") { launchSingleTop = true }
        }
    }
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the route pattern of the destination, not the filled-in path. Detail screens
    // therefore report "history_detail/{sessionId}" whatever their id.
    val currentRoute = backStackEntry?.destination?.route
    // The same view model, and a collected copy of its state, is handed to the profile screen, so
    // changes made there reach this shell.
    val navShellViewModel = hiltViewModel<NavShellViewModel>()
    val navShellState by navShellViewModel.state.collectAsState()
    val tabs = bottomTabs()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // DRAWER gives a drawer with a top bar. Any other menu type gives the bottom bar, so
    // showBottomNav is always true in the branch that uses it.
    val hasTopMenu = navShellState.menuType == MenuNavigationType.DRAWER
    val showBottomNav = !hasTopMenu

    // The inner graph is written once and placed by whichever layout is active. It takes a
    // modifier so each Scaffold can pass its own padding.
    val hostContent: @Composable (Modifier) -> Unit = { hostModifier ->
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = hostModifier,
        ) {
        // HomeRouteContent returns a composable, and the trailing () calls it right away. The same
        // pattern is used for the other ...Content routes below.
        localizedComposable("home", appState.language) { HomeRouteContent(navController)() }
        localizedComposable("energy_reserve", appState.language) {
            EnergyReserveRoute()
        }
        localizedComposable("goals", appState.language) { GoalsScreen() }
        localizedComposable("workout", appState.language) { WorkoutRoute(reportHolder, navController) }
        localizedComposable("history_tab", appState.language) {
            HistoryTabRoute(navController)
        }
        localizedComposable("profile", appState.language) {
            ProfileRouteContent(
                appState = appState,
                onSetTheme = onSetTheme,
                onSetLanguage = onSetLanguage,
                innerNav = navController,
                navShellViewModel = navShellViewModel,
                onLogout = onLogout,
                navShell = navShellViewModel.state.collectAsState(),
            )
        }
        localizedComposable("history", appState.language) { HistoryRoute(navController) }
        // Registered with plain composable rather than localizedComposable. sessionId is declared
        // as a string argument, and the back-stack entry is passed on so the route can read it.
        composable(
            "history_detail/{sessionId}",
            arguments = listOf(navArgument("sessionId") { type = NavType.StringType }),
        ) { entry ->
            HistoryDetailRoute(navController, entry)
        }
        localizedComposable(
            "export_backup",
            appState.language,
            horizontalSlide = true,
        ) { ExportBackupRoute(navController) }
        localizedComposable(
            "export",
            appState.language,
            horizontalSlide = true,
        ) { ExportRoute(navController) }
        localizedComposable(
            "account_support",
            appState.language,
            horizontalSlide = true,
        ) {
            AccountSupportContent(navController)()
        }
        // Whether this screen slides sideways comes from MenuRouteTransition.appliesTo, not from a
        // fixed true like its neighbours.
        localizedComposable(
            "profile_details",
            appState.language,
            horizontalSlide = MenuRouteTransition.appliesTo("profile_details"),
        ) { ProfileDetailsContent(navController)() }
        localizedComposable(
            "training_settings",
            appState.language,
            horizontalSlide = true,
        ) { TrainingSettingsContent(navController)() }
        localizedComposable(
            "health_limitations",
            appState.language,
            horizontalSlide = MenuRouteTransition.appliesTo("health_limitations"),
        ) { HealthLimitationsContent(navController)() }
        localizedComposable(
            "google_drive",
            appState.language,
            horizontalSlide = true,
        ) { GoogleDriveContent(navController)() }
        localizedComposable(
            "subscription",
            appState.language,
            horizontalSlide = true,
        ) { SubscriptionRoute(navController, pendingDeepLink) }
        localizedComposable("measurements", appState.language) { MeasurementsScreen() }
        localizedComposable(
            "measurement_chart",
            appState.language,
            horizontalSlide = true,
        ) { MeasurementChartRoute(navController) }
        localizedComposable(
            "about",
            appState.language,
            horizontalSlide = true,
        ) { AboutRoute(navController) }
        localizedComposable("report", appState.language) { ReportRoute(navController) }
        }
    }

    if (hasTopMenu) {
        // Drawer layout. The tab list, current route and drawer state are passed to the drawer
        // content so it can mark the current item and close itself.
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    AppScreenDrawerContent(
                        tabs = tabs,
                        currentRoute = currentRoute,
                        scope = scope,
                        drawerState = drawerState,
                        navController = navController,
                    )
                }
            },
        ) {
            Scaffold(
                containerColor = MaterialTheme.colorScheme.background,
                topBar = {
                    AppScreenTopBar(
                        onNavigationClick = {
                            scope.launch {
                                // open() and close() are suspend functions, so the toggle runs in
                                // the remembered scope.
                                if (drawerState.isOpen) drawerState.close() else drawerState.open()
                            }
                        },
                    )
                },
            ) { innerPadding ->
                val consumeTopInsetForHistory =
                    currentRoute == "history" || currentRoute == "history_tab" || currentRoute == "export_backup"
                // For history, history_tab and export_backup, the padding is applied and the same
                // insets are also marked consumed. Descendants that pad for window insets
                // themselves will then not add that space a second time. Other routes get the
                // padding only.
                hostContent(
                    Modifier
                        .padding(innerPadding)
                        .then(
                            if (consumeTopInsetForHistory) {
                                Modifier.consumeWindowInsets(innerPadding)
                            } else {
                                Modifier
                            },
                        ),
                )
            }
        }
    } else {
        // Bottom-bar layout. It is used whenever the menu type is not DRAWER.
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            bottomBar = {
                if (showBottomNav) {
                    // Holds the tab just tapped until the selected tab catches up. It lives in the
                    // bottomBar slot, so it resets if the bar leaves composition.
                    val pendingRoute = remember { mutableStateOf<String?>(null) }
                    // Finds the first tab whose own route or one of its sub-routes is current.
                    // Examples: "report" selects workout, "measurement_chart" selects profile, and
                    // "history_detail/{sessionId}" selects history_tab. It is null when no tab
                    // claims the route, and then no item is selected.
                    val matchedBottomRoute = tabs.firstOrNull { tab ->
                        val routeMatches = currentRoute == tab.route ||
                            (tab.route == "home" && currentRoute == "energy_reserve") ||
                            (tab.route == "workout" && currentRoute == "report") ||
                            (
                                tab.route == "profile" &&
                                    currentRoute in listOf(
                                        "settings",
                                        "export",
                                        "account_support",
                                        "profile_details",
                                        "training_settings",
                                        "health_limitations",
                                        "google_drive",
                                        "export_backup",
                                        "subscription",
                                        "measurements",
                                        "measurement_chart",
                                        "about",
                                    )
                                ) ||
                            (
                                tab.route == "history_tab" &&
                                    (
                                        currentRoute == "history" ||
                                            currentRoute?.startsWith("history_detail/{sessionId}") == true
                                        )
                                )
                        // Вкладка тренировки с активной тренировкой не выбирается, пока открыт другой экран.
                        val activeWorkoutElsewhere = tab.route == "workout" &&
                            navShellState.hasActiveWorkout &&
                            currentRoute != "workout" &&
                            currentRoute != "report"
                        routeMatches && !activeWorkoutElsewhere
                    }
                    val selectedRoute = matchedBottomRoute?.route
                    val hasActiveWorkout = navShellState.hasActiveWorkout
                    // True while a tap is pending but the selection still names another tab.
                    // Example: tapping goals while on home gives pending "goals" and selected
                    // "home", so home keeps its selected colour but loses its highlight until
                    // navigation lands.
                    val isSwitching = pendingRoute.value != null &&
                        selectedRoute != null &&
                        pendingRoute.value != selectedRoute
                    // Runs on each change of selectedRoute. Pending is cleared only when the
                    // selection reaches the tapped tab. If navigation lands somewhere else,
                    // pending stays set.
                    LaunchedEffect(selectedRoute) {
                        if (pendingRoute.value == selectedRoute) {
                            pendingRoute.value = null
                        }
                    }
                    // The same translucent colour is used as the container colour and as the
                    // background inside the rounded clip, so the bar reads as one floating pill.
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.94f),
                        tonalElevation = 0.dp,
                        modifier = Modifier
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .clip(RoundedCornerShape(28.dp))
                            .background(
                                MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.94f),
                            ),
                    ) {
                        // Tapping a tab whose route is exactly current does nothing. Tapping home
                        // while on energy_reserve still navigates, because the routes differ, and
                        // lands on a clean home.
                        tabs.fastForEach { tab ->
                            AppBottomNavItem(
                                tab = tab,
                                selected = selectedRoute == tab.route,
                                highlighted = !isSwitching && selectedRoute == tab.route,
                                badged = tab.route == "workout" && hasActiveWorkout,
                                onClick = {
                                    if (currentRoute == tab.route) return@AppBottomNavItem
                                    pendingRoute.value = tab.route
                                    navController.navigateToMainTab(tab.route)
                                },
                            )
                        }
                    }
                }
            },
        ) { innerPadding ->
            val consumeTopInsetForHistory =
                currentRoute == "history" || currentRoute == "history_tab" || currentRoute == "export_backup"
            hostContent(
                Modifier
                    .padding(innerPadding)
                    .then(
                        if (consumeTopInsetForHistory) {
                            Modifier.consumeWindowInsets(innerPadding)
                        } else {
                            Modifier
                        },
                    ),
            )
        }
    }
}

/**
 * One bottom-bar cell. weight(1f) splits the row evenly between the tabs. selected drives the
 * label colour, while highlighted goes only to the icon, so the icon's highlight can be dropped
 * during a switch while the colour stays. The label string is resolved twice: once for the icon
 * and once for the text.
 */
@Composable
internal fun RowScope.AppBottomNavItem(
    tab: BottomTab,
    selected: Boolean,
    highlighted: Boolean,
    badged: Boolean,
    onClick: () -> Unit,
) {
    // Remembered so the press state survives recomposition. It is shared with appPressable for
    // this cell only.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(22.dp)
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    Column(
        modifier = Modifier
            .weight(1f)
            .height(68.dp)
            .padding(horizontal = 2.dp, vertical = 5.dp)
            .clip(shape)
            .background(Color.Transparent, shape)
            .border(
                width = 1.dp,
                color = if (selected) {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0f)
                } else {
                    Color.Transparent
                },
                shape = shape,
            )
            .appPressable(
                interactionSource = interactionSource,
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // A fixed 44dp box keeps every icon the same size whatever the badge or highlight state.
        Box(
            modifier = Modifier.size(44.dp),
            contentAlignment = Alignment.Center,
        ) {
            NavBarTabIcon(
                icon = tab.icon,
                label = localizedStringResource(tab.labelRes),
                selected = selected,
                highlighted = highlighted,
                badged = badged,
            )
        }
        // Kept to one line at 11.5sp and cut with an ellipsis, so long localized labels cannot
        // change the 68dp cell height.
        Text(
            text = localizedStringResource(tab.labelRes),
            fontSize = 11.5.sp,
            color = contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}
