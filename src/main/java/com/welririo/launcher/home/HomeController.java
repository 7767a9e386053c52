/*
 * Builds the home screen as Epoxy models in a fixed order: a settings bar, a header with the
 * device identifier and the current date, and one item per app from data.getSortedHomeApps(), with
 * spacers between them. Settings and app clicks go straight to the listeners given to the build.
 * Only app items get an entry in spanWidths, so the span size lookup gives them one column and
 * every other model a full row.
 */
package com.welririo.launcher.home;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.epoxy.Typed4EpoxyController;

import app.model.DateFormatter;

import launcher.LauncherParams;
import launcher.ui.AppClickListener;
import launcher.ui.AppInfo;
import launcher.ui.SettingsClickListener;
import ui.item.AppItemModel;
import ui.model.HomeHeaderModel;
import ui.model.SettingsBarModel;
import ui.model.SpacerModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import ui.LauncherAction;

public final class HomeController extends Typed4EpoxyController {

    @Override
    public void buildModels(Object data, Object itemClickListener, Object settingsClickListener, Object rasterizeItems) {
        buildModels((LauncherParams) data, (AppClickListener) itemClickListener, (SettingsClickListener) settingsClickListener, ((Boolean) rasterizeItems).booleanValue());
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return this.spanSizeLookup;
    }
    /**
     * When rasterizeItems is true both top spacers are left out, shifting later positions by two.
     * Apps start at index 5 when it is false and at 3 when it is true.
     */
    protected void buildModels(LauncherParams data, AppClickListener itemClickListener, SettingsClickListener settingsClickListener, boolean rasterizeItems) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(settingsClickListener, "settingsClickListener");
        // Cleared so widths from a previous, differently shaped build do not apply to the new
        // positions.
        this.spanWidths.clear();
        if (!rasterizeItems) {
            SpacerModel spacerModel = new SpacerModel();
            spacerModel.modelId("top-spacer");
            spacerModel.height(48);
            add(spacerModel);
        }
        SettingsBarModel settingsBarModel = new SettingsBarModel();
        settingsBarModel.modelId("settings-bar");
        settingsBarModel.textColor(data.getTextColor());
        settingsBarModel.onSettingsClick(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                settingsClickListener.onSettingsClick();
            }
        });
        add(settingsBarModel);
        if (!rasterizeItems) {
            SpacerModel spacerModel2 = new SpacerModel();
            spacerModel2.modelId("top-spacer-2");
            spacerModel2.height(72);
            add(spacerModel2);
        }
        HomeHeaderModel headerModel = new HomeHeaderModel();
        headerModel.modelId("home-header");
        headerModel.deviceIdentifier(data.getDeviceIdentifier());
        // Taken once per build, so the header's date changes only when the models are rebuilt.
        headerModel.date(DateFormatter.INSTANCE.getCurrentDate());
        headerModel.textColor(data.getTextColor());
        add(headerModel);
        SpacerModel listSpacer = new SpacerModel();
        listSpacer.modelId("applist-spacer");
        listSpacer.height(16);
        add(listSpacer);
        for (final AppInfo app : (List<AppInfo>) data.getSortedHomeApps()) {
            AppItemModel appItemModel = new AppItemModel();
            appItemModel.modelId(app.getId());
            appItemModel.title(app.getTitle());
            appItemModel.icon(app.getIcon());
            appItemModel.textColor(data.getTextColor());
            // Captures this build's listener. A rebuild creates new handlers bound to the new
            // listener.
            appItemModel.onClick(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    itemClickListener.onAppClick(new LauncherAction.LaunchApp(app.getPackageName()));
                }
            });
            add(appItemModel);
            // The index of the item just added. Width 1 lets several apps share a row.
            this.spanWidths.put(getModelCountBuiltSoFar() - 1, 1);
        }
        SpacerModel spacerModel3 = new SpacerModel();
        spacerModel3.modelId("applist-spacer-bottom");
        spacerModel3.height(32);
        add(spacerModel3);
    }

    private final Map<Integer, Integer> spanWidths = new LinkedHashMap();
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            Integer num = spanWidths.get(Integer.valueOf(position));
            // For example, with 4 columns the settings bar takes all 4 while each app takes 1.
            return num != null ? num.intValue() : getSpanCount();
        }
    };
}
