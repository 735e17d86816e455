/*
 * Holds two single-element int arrays of attribute resource ids as public constants.
 */
package pt.ctt.d2.courier;

public final class AttrIds {

    public static final int[] primaryAttrs = {2130903385};

    public static final int[] secondaryAttrs = {2130903651};
}
