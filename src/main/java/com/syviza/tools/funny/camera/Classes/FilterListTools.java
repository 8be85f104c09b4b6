/*
 * Builds the entries of the filter picker and turns a chosen entry into a live GPUImage filter.
 * filterList pairs each FilterType constant, in declaration order, with a drawable resource and
 * marks only the first entry selected. createFilterForType either builds a plain GPUImageFilter or
 * asks GPUImageFilterTools to show a numbered dialog. switchFilterTo then stores the result in the
 * shared mFilter and pushes it to the registered LiveFilterHost. A host must be set through
 * setLiveFilterHost before a selection for the change to reach it; without one, only mFilter
 * changes.
 */
package com.syviza.tools.funny.camera.Classes;

import android.content.Context;

import com.syviza.tools.funny.camera.Camera.live.LiveFilterHost;
import com.syviza.tools.funny.camera.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterListTools {
    /**
     * Static, so one host is shared by every caller until it is replaced; it may be null, in which
     * case switchFilterTo only updates mFilter.
     */
    private static LiveFilterHost liveFilterHost;
    /**
     * Holds the last non-null filter given to switchFilterTo; any class can read or overwrite it.
     */
    public static GPUImageFilter mFilter;

    public static void setLiveFilterHost(LiveFilterHost liveFilterHost) {
        FilterListTools.liveFilterHost = liveFilterHost;
    }

    public static ArrayList<FilterList> filterList() {
        ArrayList<FilterList> filterLists = new ArrayList<>();
        int i = 0;
        // Entry i is the icon for FilterType.values()[i]. The array must keep one drawable per
        // constant, in enum order, or entries get the wrong icon or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] drawables = new int[]{R.drawable.u, R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.l, R.drawable.m, R.drawable.n, R.drawable.p, R.drawable.r, R.drawable.t, R.drawable.o, R.drawable.q, R.drawable.s, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.extrarrrr, R.drawable.h};
        for (FilterType filterType : FilterType.values()) {
            // Both branches insert at index i, which always equals the current list size, so each
            // entry is appended; only ORIGINAL, the first, starts selected.
            if (i == 0) {
                filterLists.add(i, new FilterList(i, filterType, true, drawables[i]));
                i++;
            } else {
                filterLists.add(i, new FilterList(i, filterType, false, drawables[i]));
                i++;
            }
        }
        return filterLists;
    }

    /**
     * Only ORIGINAL returns a filter. Every other type shows a dialog, applies whatever
     * GPUImageFilterTools.paramGpuImageFilter holds right after showDialog returns, and returns
     * null. Callers must not rely on the return value. A null type throws NullPointerException
     * from the switch.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case ORIGINAL:
                GPUImageFilter gpuImageFilter = new GPUImageFilter();
                switchFilterTo(gpuImageFilter);
                return gpuImageFilter;
            case btfirst:
                // The number passed comes from the constant's name, not its place in the list:
                // bt13 is the ninth entry but opens dialog 13.
                GPUImageFilterTools.showDialog(context, 1);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case btsec:
                GPUImageFilterTools.showDialog(context, 2);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case btthird:
                GPUImageFilterTools.showDialog(context, 3);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt4:
                GPUImageFilterTools.showDialog(context, 4);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt5:
                GPUImageFilterTools.showDialog(context, 5);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt6:
                GPUImageFilterTools.showDialog(context, 6);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt7:
                GPUImageFilterTools.showDialog(context, 7);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt8:
                GPUImageFilterTools.showDialog(context, 8);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt10:
                GPUImageFilterTools.showDialog(context, 10);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt11:
                GPUImageFilterTools.showDialog(context, 11);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt12:
                GPUImageFilterTools.showDialog(context, 12);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt13:
                GPUImageFilterTools.showDialog(context, 13);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt14:
                GPUImageFilterTools.showDialog(context, 14);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt15:
                GPUImageFilterTools.showDialog(context, 15);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt16:
                GPUImageFilterTools.showDialog(context, 16);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt17:
                GPUImageFilterTools.showDialog(context, 17);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt18:
                GPUImageFilterTools.showDialog(context, 18);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt19:
                GPUImageFilterTools.showDialog(context, 19);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt20:
                GPUImageFilterTools.showDialog(context, 20);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt21:
                GPUImageFilterTools.showDialog(context, 21);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            case bt22:
                GPUImageFilterTools.showDialog(context, 22);
                switchFilterTo(GPUImageFilterTools.paramGpuImageFilter);
                break;
            // Every one of the 22 enum constants has a case above, so this is reached only if a
            // constant is added without a matching case.
            default:
                throw new IllegalStateException("No filter of that type!");

        }
        return null;
    }

    /**
     * Notifies listener about filter's change
     */
    private static void switchFilterTo(final GPUImageFilter filter) {
        // A null filter is ignored, so the previous mFilter and the host's current filter stay in
        // place.
        if (filter == null) {
            return;
        }
        mFilter = filter;
        if (liveFilterHost != null) {
            liveFilterHost.applyLiveFilter(mFilter);
        }
    }

    /**
     * Declaration order fixes each ordinal, which is both the entry's position in filterList and
     * its index into the drawables array; reordering the constants changes the order of the
     * entries and which icon each one gets.
     */
    public enum FilterType {
        ORIGINAL, btfirst, btsec, btthird, bt4, bt5, bt6, bt7, bt13, bt14, bt15, bt18, bt20, bt22, bt16, bt19, bt21, bt10, bt11, bt12, bt17, bt8;

    }

    /**
     * One row of the filter picker: its position number, the FilterType it triggers, whether it is
     * highlighted, and its icon's drawable resource id; every field can be changed through a
     * setter.
     */
    public static class FilterList {
        private int filterNumber;
        private FilterType type;
        private boolean selected;
        private int drawable;

        /**
         * filterList passes the list index as filterNumber, so it equals the type's ordinal unless
         * setFilterNumber changes it later.
         */
        public FilterList(int filterNumber, FilterType setFilterType, boolean selected, int drawable) {
            this.filterNumber = filterNumber;
            type = setFilterType;
            this.selected = selected;
            this.drawable = drawable;
        }
        /**
         * Returns the drawable resource id given at construction or by setDrawable.
         */
        public int getDrawable() {
            return drawable;
        }

        public void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Only this entry's flag changes; other entries are not cleared, so keeping a single
         * selection is up to the caller.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getFilterNumber() {
            return filterNumber;
        }

        public void setFilterNumber(int filterNumber) {
            this.filterNumber = filterNumber;
        }

        public FilterType getFilterType() {
            return type;
        }

        public void setFilterType(FilterType filterType) {
            type = filterType;
        }


    }
}
