/*
 * Builds the app drawer as Epoxy models. Apps are sorted by title and bucketed by the upper-cased
 * first character of the title. The list is a top spacer, then a single "#" section holding every
 * key outside A–Z, then one section for each letter A–Z that has apps, and each section is a
 * header, its app items and a spacer. While adding models, a build records each header's adapter
 * position in sectionPositions for getPositionForSection, and each app item's width in spanWidths
 * for the span size lookup.
 */
package com.welririo.launcher.drawer;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.epoxy.Typed4EpoxyController;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.CharRange;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import launcher.LauncherParams;
import launcher.ui.AppClickListener;
import launcher.ui.AppInfo;
import kotlin.jvm.internal.Intrinsics;
import ui.item.AppItemModel;
import ui.model.SectionHeaderModel;
import ui.model.SpacerModel;
import ui.LauncherAction;

public final class AppDrawerController extends Typed4EpoxyController {

    /**
     * Walks A to Z in order. A letter without apps is stored as -1, so getPositionForSection
     * returns -1 for it instead of falling back to "#".
     */
    private final void buildModelsForCategory(Map<Character, ? extends List<? extends AppInfo>> sortedItems, CharRange rangeForCategory, LauncherParams data) {
        for (char c : rangeForCategory) {
            List appsForChar = (List) sortedItems.get(Character.valueOf(c));
            if (appsForChar == null) {
                appsForChar = CollectionsKt.emptyList();
            }
            final List groupItems = appsForChar;
            if (!groupItems.isEmpty()) {
                // Read before the header is added, so the stored value is the header's own
                // position. For example, after the main spacer (0) and a "#" section with two apps
                // (header 1, items 2–3, spacer 4), "A" is stored as 5.
                this.sectionPositions.put(Character.valueOf(c), Integer.valueOf(getModelCountBuiltSoFar()));
                SectionHeaderModel sectionHeaderModel = new SectionHeaderModel();
                sectionHeaderModel.modelId("header-" + c);
                sectionHeaderModel.title(String.valueOf(c));
                sectionHeaderModel.textColor(data.getTextColor());
                add(sectionHeaderModel);
                for (final AppInfo app : (List<AppInfo>) groupItems) {
                    AppItemModel appItemModel = new AppItemModel();
                    appItemModel.modelId(app.getId());
                    appItemModel.title(app.getTitle());
                    appItemModel.icon(app.getIcon());
                    appItemModel.textColor(data.getTextColor());
                    appItemModel.onClick(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            AppClickListener appClickListener;
                            appClickListener = AppDrawerController.this.clickListener;
                            if (appClickListener != null) {
                                appClickListener.onAppClick(new LauncherAction.LaunchApp(app.getPackageName()));
                            }
                        }
                    });
                    add(appItemModel);
                    // After add, the count minus one is the index of the item just added. Width 1
                    // lets items share a row.
                    this.spanWidths.put(getModelCountBuiltSoFar() - 1, 1);
                }
                SpacerModel spacerModel = new SpacerModel();
                spacerModel.modelId("spacer-" + c);
                spacerModel.height(16);
                add(spacerModel);
            } else {
                this.sectionPositions.put(Character.valueOf(c), -1);
            }
        }
    }

    /**
     * Concatenates the groups in combinedKeys order under one "#" header. When there are no such
     * keys nothing is added, "#" gets no position, and getPositionForSection falls back to 0.
     */
    private final void buildModelsForCombinedSection(Map<Character, ? extends List<? extends AppInfo>> sortedItems, List<Character> combinedKeys, LauncherParams data) {
        ArrayList<AppInfo> items = new ArrayList<>();
        Iterator<Character> it = combinedKeys.iterator();
        while (it.hasNext()) {
            List appsForKey = sortedItems.get(it.next());
            if (appsForKey == null) {
                appsForKey = CollectionsKt.emptyList();
            }
            CollectionsKt.addAll(items, appsForKey);
        }
        if (!items.isEmpty()) {
            this.sectionPositions.put('#', Integer.valueOf(getModelCountBuiltSoFar()));
            SectionHeaderModel sectionHeaderModel = new SectionHeaderModel();
            sectionHeaderModel.modelId("header-#");
            sectionHeaderModel.title("#");
            sectionHeaderModel.textColor(data.getTextColor());
            add(sectionHeaderModel);
            for (final AppInfo app : items) {
                AppItemModel appItemModel = new AppItemModel();
                appItemModel.modelId(app.getId());
                appItemModel.title(app.getTitle());
                appItemModel.icon(app.getIcon());
                appItemModel.textColor(data.getTextColor());
                appItemModel.onClick(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it2) {
                        AppClickListener appClickListener;
                        appClickListener = AppDrawerController.this.clickListener;
                        if (appClickListener != null) {
                            appClickListener.onAppClick(new LauncherAction.LaunchApp(app.getPackageName()));
                        }
                    }
                });
                add(appItemModel);
                this.spanWidths.put(getModelCountBuiltSoFar() - 1, 1);
            }
            SpacerModel spacerModel = new SpacerModel();
            spacerModel.modelId("spacer-#");
            spacerModel.height(16);
            add(spacerModel);
        }
    }

    /**
     * The raw Typed4EpoxyController hands the four build arguments over as Object, so they are
     * cast here. A null rasterizeItems fails on unboxing.
     */
    @Override
    public void buildModels(Object data, Object itemClickListener, Object params, Object rasterizeItems) {
        buildModels((List) data, (AppClickListener) itemClickListener, (LauncherParams) params, ((Boolean) rasterizeItems).booleanValue());
    }

    /**
     * A character never stored, such as a lower-case letter, gives the "#" header position. It
     * gives 0 before any build or when there is no "#" section.
     */
    public final int getPositionForSection(char section) {
        Integer index = this.sectionPositions.get(Character.valueOf(section));
        if (index == null) {
            Integer index2 = this.sectionPositions.get('#');
            if (index2 == null) {
                return 0;
            }
            return index2.intValue();
        }
        return index.intValue();
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return this.spanSizeLookup;
    }

    protected void buildModels(List<? extends AppInfo> data, AppClickListener itemClickListener, LauncherParams params, boolean rasterizeItems) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(params, "params");
        this.clickListener = itemClickListener;
        // Positions restart each build. Stale entries would give width 1 or a header position to
        // indexes that now hold other models.
        this.sectionPositions.clear();
        this.spanWidths.clear();
        // compareValues on titles is case-sensitive, so "Zoom" sorts before "apple". Grouping
        // keeps this order, so the "A" group lists "Apple" before "apple".
        Iterable sortedApps = CollectionsKt.sortedWith(data, new TitleComparator());
        // Groups the sorted apps by the upper-cased first letter of their title.
        Map groupedByLetter = new LinkedHashMap();
        for (Object element : sortedApps) {
            AppInfo app = (AppInfo) element;
            String title = app.getTitle();
            Character firstChar = StringsKt.firstOrNull(title);
            // toUpperCase folds 'a' into 'A', but 'é' becomes 'É', which lies outside A–Z and
            // lands in "#".
            Character key = firstChar != null ? Character.valueOf(Character.toUpperCase(firstChar.charValue())) : null;
            Object group = groupedByLetter.get(key);
            if (group == null) {
                ArrayList newGroup = new ArrayList();
                groupedByLetter.put(key, newGroup);
                group = newGroup;
            }
            ((List) group).add(element);
        }
        Map<Character, List<AppInfo>> groupedApps = groupedByLetter;
        final CharRange rangeForCategory = new CharRange('A', 'Z');
        // Keys outside A-Z, including a missing first letter, go into the combined "#" section.
        Iterable keys = groupedApps.keySet();
        Collection otherKeys = new ArrayList();
        for (Object element : keys) {
            Character key = (Character) element;
            // The null check comes first because charValue() on the null key would throw.
            if (!(key != null && rangeForCategory.contains(key.charValue()))) {
                otherKeys.add(element);
            }
        }
        List combinedKeys = CollectionsKt.sortedWith(otherKeys, new SectionKeyComparator());
        SpacerModel spacerModel = new SpacerModel();
        spacerModel.modelId("spacer-main");
        // This spacer always sits at position 0, so the first header is at 1 or later.
        spacerModel.height(rasterizeItems ? 32 : 164);
        add(spacerModel);
        // Called before the letter sections, so "#" is listed first.
        buildModelsForCombinedSection(groupedApps, combinedKeys, params);
        buildModelsForCategory(groupedApps, rangeForCategory, params);
    }

    private final Map<Character, Integer> sectionPositions = new LinkedHashMap();
    private final Map<Integer, Integer> spanWidths = new LinkedHashMap();
    /**
     * Replaced at the start of every build. Item click handlers read it when clicked, so they use
     * the latest build's listener.
     */
    private AppClickListener clickListener = null;
    /**
     * Positions with no spanWidths entry (headers and spacers) take getSpanCount(). For example,
     * with 4 columns the apps sit four to a row and each header fills a row of its own.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            Integer num = AppDrawerController.this.spanWidths.get(Integer.valueOf(position));
            return num != null ? num.intValue() : AppDrawerController.this.getSpanCount();
        }
    };
}
