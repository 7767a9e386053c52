/*
 * Builds the launcher's fragment navigation graph and shares one set of fade transitions. A single
 * NavOptions value is built when the class loads: configureNavOptions runs configureAnimations,
 * and callers read the result through getNavOptions. buildGraph adds a home and an apps fragment
 * destination from the controller's navigator provider, then installs the graph with home as the
 * start.
 */
package app.launcher;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.NavigatorProvider;

import androidx.navigation.NavDestinationBuilder;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavOptionsBuilderKt;

import com.dcmglobal.client.testing.R;

import com.welririo.launcher.drawer.AppDrawerFragment;
import com.welririo.launcher.home.LauncherHomeFragment;

import kotlin.Unit;

import kotlin.jvm.internal.Reflection;

public final class NavigationSetup {
    public static final NavigationSetup INSTANCE = new NavigationSetup();

    /**
     * Built once during class initialization, so every caller of getNavOptions gets the same
     * instance.
     */
    private static final NavOptions navOptions = NavOptionsBuilderKt.navOptions(builder -> configureNavOptions((NavOptionsBuilder) builder));

    private static final Unit configureNavOptions(NavOptionsBuilder $this$navOptions) {
        $this$navOptions.anim(anim -> configureAnimations((androidx.navigation.AnimBuilder) anim));
        return Unit.INSTANCE;
    }

    // Fade in and out on enter, exit, pop enter and pop exit
    private static final Unit configureAnimations(androidx.navigation.AnimBuilder $this$anim) {
        $this$anim.setEnter(R.anim.fade_in);
        $this$anim.setExit(R.anim.fade_out);
        $this$anim.setPopEnter(R.anim.fade_in);
        $this$anim.setPopExit(R.anim.fade_out);
        return Unit.INSTANCE;
    }

    public final NavOptions getNavOptions() {
        return navOptions;
    }

    public final void buildGraph(NavController navController) {
        // This provider must already hold a FragmentNavigator, because both destinations look it
        // up by class.
        NavigatorProvider graph = navController.getNavigatorProvider();

        // Route "home" is the start destination, and null is passed as the graph's own route.
        NavGraphBuilder navGraphBuilder = new NavGraphBuilder(graph, "home", null);

        NavDestinationBuilder homeDest = new androidx.navigation.fragment.FragmentNavigatorDestinationBuilder((androidx.navigation.fragment.FragmentNavigator) navGraphBuilder.getProvider()
                .getNavigator(androidx.navigation.fragment.FragmentNavigator.class), "home", Reflection.getOrCreateKotlinClass(LauncherHomeFragment.class));
        homeDest.setLabel("Home");

        navGraphBuilder.destination(homeDest);

        NavDestinationBuilder appsDest = new androidx.navigation.fragment.FragmentNavigatorDestinationBuilder((androidx.navigation.fragment.FragmentNavigator) navGraphBuilder.getProvider()
                .getNavigator(androidx.navigation.fragment.FragmentNavigator.class), "apps", Reflection.getOrCreateKotlinClass(AppDrawerFragment.class));
        appsDest.setLabel("Apps");

        navGraphBuilder.destination(appsDest);

        // Both destinations must be added before build is called, or they are missing from the
        // installed graph.
        navController.setGraph(navGraphBuilder.build());
    }

    private NavigationSetup() {
    }
}
