/*
 * Holds a fixed table of int identifiers for the rest of the program, each a public static final
 * field whose value equals the digits in its own name. The fields are declared blank and filled by
 * the static block below, which runs once, when the class is first initialized, such as on the
 * first read of any field. Because the values are set there and not at declaration, they are not
 * compile-time constants: readers load them at run time, and they cannot serve as switch case
 * labels.
 */
package app.resources;

public final class ResourceIdsA
{
    /**
     * Declaration order is not numeric; the values fall in two bands, 2131492964 to 2131492978 and
     * 2131493135 to 2131493174, with gaps inside each (2131492965 and 2131492970 are absent from
     * the first).
     */
    public static final int resId2131492964;
    public static final int resId2131492978;
    public static final int resId2131493141;
    public static final int resId2131492976;
    public static final int resId2131493155;
    public static final int resId2131493139;
    public static final int resId2131492966;
    public static final int resId2131493164;
    public static final int resId2131492971;
    public static final int resId2131493135;
    public static final int resId2131493162;
    public static final int resId2131493174;
    public static final int resId2131493163;
    public static final int resId2131493161;
    public static final int resId2131493166;
    public static final int resId2131492973;
    public static final int resId2131492969;
    public static final int resId2131492972;
    public static final int resId2131493140;
    public static final int resId2131492977;
    public static final int resId2131493167;
    public static final int resId2131493157;
    public static final int resId2131493137;
    public static final int resId2131492975;
    public static final int resId2131492968;
    public static final int resId2131492967;
    public static final int resId2131493160;
    public static final int resId2131492974;
    public static final int resId2131493136;
    public static final int resId2131493152;
    public static final int resId2131493153;
    public static final int resId2131493173;
    
    static {
        // Each blank final field must be assigned exactly once in this block or compilation fails,
        // so a new field needs its own line here; no line reads another field, so the order of the
        // lines does not matter.
        resId2131492964 = 2131492964;
        resId2131492978 = 2131492978;
        resId2131493141 = 2131493141;
        resId2131492976 = 2131492976;
        resId2131493155 = 2131493155;
        resId2131493139 = 2131493139;
        resId2131492966 = 2131492966;
        resId2131493164 = 2131493164;
        resId2131492971 = 2131492971;
        resId2131493135 = 2131493135;
        resId2131493162 = 2131493162;
        resId2131493174 = 2131493174;
        resId2131493163 = 2131493163;
        resId2131493161 = 2131493161;
        resId2131493166 = 2131493166;
        resId2131492973 = 2131492973;
        resId2131492969 = 2131492969;
        resId2131492972 = 2131492972;
        resId2131493140 = 2131493140;
        resId2131492977 = 2131492977;
        resId2131493167 = 2131493167;
        resId2131493157 = 2131493157;
        resId2131493137 = 2131493137;
        resId2131492975 = 2131492975;
        resId2131492968 = 2131492968;
        resId2131492967 = 2131492967;
        resId2131493160 = 2131493160;
        resId2131492974 = 2131492974;
        resId2131493136 = 2131493136;
        resId2131493152 = 2131493152;
        resId2131493153 = 2131493153;
        resId2131493173 = 2131493173;
    }
}
