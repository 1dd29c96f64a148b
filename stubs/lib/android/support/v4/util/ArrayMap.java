/** Stand-in for the support library's ArrayMap (not served by any registry): the app only uses it as a Map, so HashMap does the work. */
package android.support.v4.util;

import java.util.HashMap;

/**
 * Unlike the real ArrayMap, this is a HashMap.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
