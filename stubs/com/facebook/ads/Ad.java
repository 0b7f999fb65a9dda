/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

/**
 * An ad, as passed back to listeners.
 */
public interface Ad {
}
