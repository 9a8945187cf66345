/*
 * Returns a point, in the view's own coordinates, at the centre of one cell of a 3x3 grid laid
 * over the view.
 */
package com.calbevex.easytouch.pink.util;

import android.view.View;

public final class ViewPositionUtils {
    // Positions 0-7 walk a 3x3 grid clockwise from the top left cell; 8 is the centre
    public static int[] getAnchorPosition(final View view, final int tag) {
        // Tags outside 0 to 8 match no case and return (0, 0). For a 300 by 600 view, tag 4 gives
        // (250, 500).
        int[] anchor = new int[2];
        int x = 0;
        int y = 0;
        switch (tag) {
            case 0:
                x = (view.getWidth() * 0 / 3)
                        + view.getWidth() / 6;
                y = view.getHeight() / 6;
                break;
            case 1:
                // Integer division rounds each term down. With width 100, tag 1 gives 100*1/3 = 33
                // plus 100/6 = 16, so x is 49 rather than the exact centre 50.
                x = (view.getWidth() * 1 / 3)
                        + view.getWidth() / 6;
                y = view.getHeight() / 6;
                break;
            case 2:
                x = (view.getWidth() * 2 / 3)
                        + view.getWidth() / 6;
                y = view.getHeight() / 6;
                break;
            case 3:
                x = view.getWidth() * 5 / 6;
                y = view.getHeight() / 2;
                break;
            case 4:
                x = view.getWidth() * 5 / 6;
                y = view.getHeight() * 5 / 6;
                break;
            case 5:
                x = view.getWidth() / 2;
                y = view.getHeight() * 5 / 6;
                break;
            case 6:
                x = view.getWidth() / 6;
                y = view.getHeight() * 5 / 6;
                break;
            case 7:
                x = view.getWidth() / 6;
                y = view.getHeight() / 2;
                break;
            case 8:
                x = view.getWidth() / 2;
                y = view.getHeight() / 2;
                break;
        }
        anchor[0] = x;
        anchor[1] = y;
        return anchor;
    }
}
