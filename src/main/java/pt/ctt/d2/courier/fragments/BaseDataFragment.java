package pt.ctt.d2.courier.fragments;

/**
 * Location fragment whose subclasses supply onPrepare and onRelease.
 */
public abstract class BaseDataFragment extends BaseLocationFragment {
    public abstract void onPrepare();

    public abstract void onRelease();
}
