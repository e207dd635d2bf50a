package com.galbenia.android.util;

import java.util.Hashtable;

/**
 * A {@link Hashtable} of tracking context values keyed by name.
 */
public class TrackingContextData extends Hashtable<String, Object> {

    /**
     * Hashtable is Serializable. The fixed id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

}
