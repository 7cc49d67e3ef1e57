/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): the view of a
 * message that its builder shares.
 */
package com.appbrain.g;

public interface e {
}
