package pt.ctt.d2.courier.fragments;

/**
 * Location fragment whose subclasses supply onTabHide and onTabVisible.
 */
public abstract class BaseDataFragment extends BaseLocationFragment {
    public abstract void onTabHide();

    public abstract void onTabVisible();
}
