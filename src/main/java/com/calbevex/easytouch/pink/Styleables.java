package com.calbevex.easytouch.pink;

/**
 * Attribute sets read by the app's own views (declared in res/values/attrs_v.xml).
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class GifStyleables {

        private GifStyleables() {
        }

        /** GifMovieView: 0 the gif resource, 1 paused. */
        public static final int[] GifMoviewView = R.styleable.GifMoviewView;
    }
}
