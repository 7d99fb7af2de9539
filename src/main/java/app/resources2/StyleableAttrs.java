/*
 * Holds index constants from zero through eleven and four int arrays of attribute resource
 * identifiers, filled once in the static initializer.
 */
package app.resources2;

public final class StyleableAttrs {
    public static final int attrIndexEight = 8;
    public static final int attrIndexEleven = 11;
    public static final int attrIndexFive = 5;
    public static final int attrIndexFour = 4;
    public static final int attrIndexNine = 9;
    public static final int attrIndexOne = 1;
    public static final int attrIndexSeven = 7;
    public static final int attrIndexSix = 6;
    public static final int attrIndexTen = 10;
    public static final int attrIndexThree = 3;
    public static final int attrIndexTwo = 2;
    public static final int attrIndexZero = 0;
    /**
     * The list, pager, tab and tab-indicator arrays have 12, 7, 10 and 12 entries. An index
     * constant is valid only for an array longer than its value, so attrIndexEleven fits listAttrs
     * and tabIndicatorAttrs but not pagerAttrs or tabAttrs.
     */
    public static final int[] listAttrs;
    public static final int[] pagerAttrs;
    public static final int[] tabAttrs;
    public static final int[] tabIndicatorAttrs;

    static {
        pagerAttrs = new int[]{2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067};
        tabAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969058, 2130969068, 2130969069, 2130969070, 2130969713};
        tabIndicatorAttrs = new int[]{16842948, 16842987, 16842993, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969173, 2130969463, 2130969517, 2130969529};
        listAttrs = new int[]{2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733};
    }
}
