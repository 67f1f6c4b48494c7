/*
 * Declares the two checks a view answers: whether it can be pulled down or pulled up.
 */
package com.star.maimaijun.pullableview;

public interface Pullable {
    boolean canPullDown();
    boolean canPullUp();
}
