/*
 * Reports which side's drawable was tapped: top, bottom, left or right.
 */
package com.quavero.chipchip.fbha.inf;

public interface DrawableClickListener {

    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target);

}
