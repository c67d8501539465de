/*
 * Maps each FilterType to a GPU filter instance, a thumbnail mipmap, a name string and a colour
 * resource, all through static methods. getFilter lazily allocates an array indexed by the enum's
 * ordinal and stores every filter it builds there, and destroyFilters later releases whatever that
 * array holds. getFilterTypes gives the display order, which is the same as the enum's declaration
 * order. The cache and the type array are static, so every caller shares them, and nothing
 * synchronizes access to them.
 */
package com.BeldeRa.RetouchMe.instaFilterHelper;

import android.content.Context;

import com.BeldeRa.RetouchMe.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.insta.IF1977Filter;
import org.insta.IFAmaroFilter;
import org.insta.IFBrannanFilter;
import org.insta.IFEarlybirdFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFInkwellFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFLordKelvinFilter;
import org.insta.IFNashvilleFilter;
import org.insta.IFNormalFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSierraFilter;
import org.insta.IFSutroFilter;
import org.insta.IFToasterFilter;
import org.insta.IFValenciaFilter;
import org.insta.IFWaldenFilter;
import org.insta.IFXproIIFilter;
import org.insta.InstaFilter;

/**
 * Extends GPUImageFilter, but the private constructor keeps other classes from creating instances
 * and every member here is static, so the class serves only as a holder of lookup methods.
 */
public class FilterHelper extends GPUImageFilter {

    /**
     * Must equal the number of FilterType constants, which is 18 now. getFilter writes at
     * index.ordinal(), so a 19th constant would index past the end of the array, and the catch
     * there does not cover the final read at the return.
     */
    private static final int FILTER_NUM = 18;
    /**
     * Cache indexed by FilterType ordinal. It is null until the first getFilter call, and each
     * slot stays null until that type is requested.
     */
    private static InstaFilter[] filters;
    /**
     * Built once by getFilterTypes and then handed to every caller as the same array.
     */
    private static FilterType[]filterTypes;
    private FilterHelper() {
        // cannot be instantiated
    }

    /**
     * Builds a new instance on every call, even when the slot already holds one, and stores it at
     * the type's ordinal before returning it. The replaced instance is not destroyed here, so
     * destroyFilters reaches only the most recent instance of each type.
     */
    public static InstaFilter getFilter(Context context, FilterType index) {
        if (filters == null) {
            filters = new InstaFilter[FILTER_NUM];
        }
        // Any Throwable from a constructor is swallowed, and the slot keeps its earlier content.
        // The method then returns the previously built instance, or null if this is the first
        // attempt. A null index throws inside the switch, is swallowed as well, and then fails
        // again uncaught at the ordinal() call in the return.
        try {
            switch (index) {
                case IF1977Filter:
                    filters[index.ordinal()] = new IF1977Filter(context);
                    break;
                case IFAmaroFilter:
                    filters[index.ordinal()] = new IFAmaroFilter(context);
                    break;
                case IFBrannanFilter:
                    filters[index.ordinal()] = new IFBrannanFilter(context);
                    break;
                case IFEarlybirdFilter:
                    filters[index.ordinal()] = new IFEarlybirdFilter(context);
                    break;
                case IFHefeFilter:
                    filters[index.ordinal()] = new IFHefeFilter(context);
                    break;
                case IFHudsonFilter:
                    filters[index.ordinal()] = new IFHudsonFilter(context);
                    break;
                case IFInkwellFilter:
                    filters[index.ordinal()] = new IFInkwellFilter(context);
                    break;
                case IFLomofiFilter:
                    filters[index.ordinal()] = new IFLomofiFilter(context);
                    break;
                case IFLordKelvinFilter:
                    filters[index.ordinal()] = new IFLordKelvinFilter(context);
                    break;
                case IFNashvilleFilter:
                    filters[index.ordinal()] = new IFNashvilleFilter(context);
                    break;
                case IFNormalFilter:
                    filters[index.ordinal()] = new IFNormalFilter(context);
                    break;
                case IFRiseFilter:
                    filters[index.ordinal()] = new IFRiseFilter(context);
                    break;
                case IFSierraFilter:
                    filters[index.ordinal()] = new IFSierraFilter(context);
                    break;
                case IFSutroFilter:
                    filters[index.ordinal()] = new IFSutroFilter(context);
                    break;
                case IFToasterFilter:
                    filters[index.ordinal()] = new IFToasterFilter(context);
                    break;
                case IFValenciaFilter:
                    filters[index.ordinal()] = new IFValenciaFilter(context);
                    break;
                case IFWaldenFilter:
                    filters[index.ordinal()] = new IFWaldenFilter(context);
                    break;
                case IFXproIIFilter:
                    filters[index.ordinal()] = new IFXproIIFilter(context);
                    break;
            }
        } catch (Throwable thr) {
        }
        return filters[index.ordinal()];
    }

    /**
     * Builds the display list on the first call and returns that same array on every later call,
     * so a caller that writes into it changes the order all other callers see. Position 0 is
     * IFNormalFilter, which BackgroundFrag uses as its plain filter for the blur option.
     */
    public static FilterType[] getFilterTypes() {
        if(filterTypes == null)
        {
            filterTypes = new  FilterType[]{
                    FilterType.IFNormalFilter,
                    FilterType.IFAmaroFilter,
                    FilterType.IFRiseFilter,
                    FilterType.IFHudsonFilter,
                    FilterType.IFXproIIFilter,
                    FilterType.IFSierraFilter,
                    FilterType.IFLomofiFilter,
                    FilterType.IFEarlybirdFilter,
                    FilterType.IFSutroFilter,
                    FilterType.IFToasterFilter,
                    FilterType.IFBrannanFilter,
                    FilterType.IFInkwellFilter,
                    FilterType.IFWaldenFilter,
                    FilterType.IFHefeFilter,
                    FilterType.IFValenciaFilter,
                    FilterType.IFNashvilleFilter,
                    FilterType.IF1977Filter,
                    FilterType.IFLordKelvinFilter};
        }
        return filterTypes;
    }

    /**
     * Destroys each cached filter and clears its slot but keeps the array, so a later getFilter
     * rebuilds that instance. Each slot has its own try: if one destroy() throws, that slot stays
     * non-null and the loop still reaches the remaining slots. Does nothing if getFilter was never
     * called.
     */
    public static void destroyFilters() {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                try
                {
                if (filters[i] != null) {
                    filters[i].destroy();
                    filters[i] = null;
                }}
                catch (Throwable thr) {
                }
            }
        }

    }
    
    /**
     * Ordinals index the filter cache, so adding a constant means raising FILTER_NUM to match. A
     * new constant must also be added to getFilterTypes before it is offered, and given a case in
     * getFilter, or getFilter returns null for it. Without cases in the three mapping methods
     * below, it gets their default values.
     */
    public enum FilterType {
        IFNormalFilter,IFAmaroFilter,IFRiseFilter,IFHudsonFilter,IFXproIIFilter,IFSierraFilter,IFLomofiFilter,IFEarlybirdFilter,IFSutroFilter,
        IFToasterFilter,IFBrannanFilter,IFInkwellFilter,IFWaldenFilter,IFHefeFilter,IFValenciaFilter,IFNashvilleFilter,IF1977Filter,IFLordKelvinFilter
    }

    /**
     * Returns a mipmap resource id for the type's preview image. IFNormalFilter has no case and
     * takes the default, filter_thumb_normal. A null argument throws NullPointerException from the
     * switch.
     */
    public static int FilterType2Thumb(FilterType filterType) {
        int filterThumb;
        switch (filterType)
        {
            case IF1977Filter:
                filterThumb=R.mipmap.filter_thumb_1977;
                break;
            case IFAmaroFilter:
                filterThumb=R.mipmap.filter_thumb_amaro;
                break;
            case IFBrannanFilter:
                filterThumb=R.mipmap.filter_thumb_brannan;
                break;
            case IFEarlybirdFilter:
                filterThumb=R.mipmap.filter_thumb_earlybird;
                break;
            case IFHefeFilter:
                filterThumb=R.mipmap.filter_thumb_hefe;
                break;
            case IFHudsonFilter:
                filterThumb=R.mipmap.filter_thumb_hudson;
                break;
            case IFInkwellFilter:
                filterThumb=R.mipmap.filter_thumb_inkwell;
                break;
            case IFLomofiFilter:
                filterThumb=R.mipmap.filter_thumb_lomofi;
                break;
            case IFLordKelvinFilter:
                filterThumb=R.mipmap.filter_thumb_lordkelvin;
                break;
            case IFNashvilleFilter:
                filterThumb=R.mipmap.filter_thumb_nashville;
                break;
            case IFRiseFilter:
                filterThumb=R.mipmap.filter_thumb_rise;
                break;
            case IFSierraFilter:
                filterThumb=R.mipmap.filter_thumb_sierra;
                break;
            case IFSutroFilter:
                filterThumb=R.mipmap.filter_thumb_sutro;
                break;
            case IFToasterFilter:
                filterThumb=R.mipmap.filter_thumb_toaster;
                break;
            case IFValenciaFilter:
                filterThumb=R.mipmap.filter_thumb_valencia;
                break;
            case IFWaldenFilter:
                filterThumb=R.mipmap.filter_thumb_walden;
                break;
            case IFXproIIFilter:
                filterThumb=R.mipmap.filter_thumb_xproll;
                break;
            default:
                filterThumb=R.mipmap.filter_thumb_normal;
                break;

        }
        return filterThumb;
    }
    /**
     * Returns a string resource id. IFNormalFilter falls to default and gets filter_none.
     */
    public static int FilterType2Name(FilterType filterType) {
        int filterName;
        // A null argument throws from this switch, and a constant added to the enum without a case
        // here would also be named filter_none.
        switch (filterType)
        {
            case IF1977Filter:
                filterName=R.string.filter_n1977;
                break;
            case IFAmaroFilter:
                filterName=R.string.filter_amaro;
                break;
            case IFBrannanFilter:
                filterName=R.string.filter_brannan;
                break;
            case IFEarlybirdFilter:
                filterName=R.string.filter_Earlybird;
                break;
            case IFHefeFilter:
                filterName=R.string.filter_hefe;
                break;
            case IFHudsonFilter:
                filterName=R.string.filter_hudson;
                break;
            case IFInkwellFilter:
                filterName=R.string.filter_inkwell;
                break;
            case IFLomofiFilter:
                filterName=R.string.filter_lomo;
                break;
            case IFLordKelvinFilter:
                filterName=R.string.filter_kevin;
                break;
            case IFNashvilleFilter:
                filterName=R.string.filter_nashville;
                break;
            case IFRiseFilter:
                filterName=R.string.filter_rise;
                break;
            case IFSierraFilter:
                filterName=R.string.filter_sierra;
                break;
            case IFSutroFilter:
                filterName=R.string.filter_sutro;
                break;
            case IFToasterFilter:
                filterName=R.string.filter_toastero;
                break;
            case IFValenciaFilter:
                filterName=R.string.filter_valencia ;
                break;
            case IFWaldenFilter:
                filterName=R.string.filter_walden;
                break;
            case IFXproIIFilter:
                filterName=R.string.filter_xproii;
                break;
            default:
                filterName=R.string.filter_none;
                break;

        }
        return filterName;
    }
    /**
     * Returns a color resource id, and several types share one colour. For example, IF1977Filter
     * and IFLordKelvinFilter both give filter_color_brown_dark, and IFHefeFilter, IFWaldenFilter
     * and IFInkwellFilter all give filter_color_blue. IFNormalFilter is grouped with default, so
     * it and any constant without a case get filter_color_grey_light.
     */
    public static int FilterType2Color(FilterType filterType) {
        int color;
        switch (filterType) {
            case IF1977Filter:
            case IFLordKelvinFilter:
                color = R.color.filter_color_brown_dark;
                break;
            case IFAmaroFilter:
            case IFRiseFilter:
                color = R.color.filter_color_red_dark;
                break;
            case IFBrannanFilter:
                color = R.color.filter_color_blue_dark_dark;
                break;
            case IFEarlybirdFilter:
                color = R.color.filter_color_blue_dark;
                break;
            case IFHefeFilter:
            case IFWaldenFilter:
            case IFInkwellFilter:
                color = R.color.filter_color_blue;
                break;
            case IFHudsonFilter:
            case IFXproIIFilter:
                color = R.color.filter_color_brown_light;
                break;
            case IFLomofiFilter:
            case IFSierraFilter:
                color = R.color.filter_color_green_dark;
                break;
            case IFNashvilleFilter:
                color = R.color.filter_color_pink;
                break;
            case IFSutroFilter:
            case IFToasterFilter:
                color = R.color.filter_color_brown;
                break;
            case IFValenciaFilter:
                color = R.color.filter_color_red;
                break;
            case IFNormalFilter:
            default:
                color = R.color.filter_color_grey_light;
                break;
        }
        return color;
    }
}
