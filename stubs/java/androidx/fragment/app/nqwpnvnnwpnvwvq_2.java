/*
 * Stand-in for a hidden-name pager adapter type that the tab screens extend (no served package
 * holds it): the pages are fragments, made by getItem and kept by FragmentStatePagerAdapter.
 */
package androidx.fragment.app;

public abstract class nqwpnvnnwpnvwvq_2 extends FragmentStatePagerAdapter {

    public nqwpnvnnwpnvwvq_2(FragmentManager fm) {
        super(fm);
    }
}
