package app.launcher;

import androidx.navigation.d_2;
import androidx.navigation.l_2;
import androidx.navigation.m_2;
import androidx.navigation.p_2;

import b1.g_2;
import b1.h_2;
import b1.j_2;

import com.dcmglobal.client.testing.R;

import com.welririo.launcher.drawer.AppDrawerFragment;
import com.welririo.launcher.home.LauncherHomeFragment;

import d8.u_2;

import r8.w_2;

public final class NavigationSetup {
    public static final NavigationSetup INSTANCE = new NavigationSetup();

    /**
     * Built once when the class loads and shared by every caller of getNavOptions.
     */
    private static final l_2 navOptions = j_2.a(builder -> configureNavOptions((m_2) builder));

    private static final u_2 configureNavOptions(m_2 $this$navOptions) {
        $this$navOptions.a(anim -> configureAnimations((b1.b_2) anim));
        return u_2.a;
    }

    // Fade in and out on enter, exit, pop enter and pop exit
    private static final u_2 configureAnimations(b1.b_2 $this$anim) {
        $this$anim.e(R.anim.fade_in);
        $this$anim.f(R.anim.fade_out);
        $this$anim.g(R.anim.fade_in);
        $this$anim.h(R.anim.fade_out);
        return u_2.a;
    }

    public final l_2 getNavOptions() {
        return navOptions;
    }

    /**
     * Registers the "home" and "apps" fragment destinations, then installs the finished graph on
     * the controller. New destinations must be added before the final call.
     */
    public final void buildGraph(d_2 navController) {
        p_2 graph = navController.G();

        h_2 navGraphBuilder = new h_2(graph, "home", null);

        g_2 homeDest = new androidx.navigation.fragment.d_2((androidx.navigation.fragment.b_2) navGraphBuilder.f()
                .d(androidx.navigation.fragment.b_2.class), "home", w_2.b(LauncherHomeFragment.class));
        homeDest.c("Home");

        navGraphBuilder.e(homeDest);

        g_2 appsDest = new androidx.navigation.fragment.d_2((androidx.navigation.fragment.b_2) navGraphBuilder.f()
                .d(androidx.navigation.fragment.b_2.class), "apps", w_2.b(AppDrawerFragment.class));
        appsDest.c("Apps");

        navGraphBuilder.e(appsDest);

        // Runs last, so the installed graph holds every destination added above.
        navController.i0(navGraphBuilder.a());
    }

    private NavigationSetup() {
    }
}
