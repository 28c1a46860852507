package app;

import com.melberia.wxyydc.R;

/**
 * Attribute arrays of the project's own views, from res/values/attrs.xml.
 */
public class Styleable {
    /** Index 0: corner_radius (dimension); index 1: shape_mode (0 square, 1 circle, 2 round). */
    public static final int[] RoundImageView = R.styleable.RoundImageView;
}
