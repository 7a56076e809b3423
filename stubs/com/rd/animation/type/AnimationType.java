/*
 * Stand-in for PageIndicatorView's animation types (com.rd, not served by any registry here): the
 * way the selected dot is drawn.
 */
package com.rd.animation.type;

/**
 * Only THIN_WORM exists here; the library's enum has more types.
 */
public enum AnimationType {
    THIN_WORM
}
