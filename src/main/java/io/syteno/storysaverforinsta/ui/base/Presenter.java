package io.syteno.storysaverforinsta.ui.base;

/*
* Presenter of the MVP pattern, bound to a view with attachView() and released with detachView().
* */
public interface Presenter<V extends MvpView> {

    /**
     * Must be called before any method that reports to the view.
     */
    void attachView(V mvpView);

    void detachView();
}
