/*
 * Three empty final classes whose private constructors, like the holder's own, forbid instances,
 * so they can serve only as distinct types.
 */
package com.valmelix.transformer.wrapper;

public final class Markers {

    public static final class KeyMarker {
        private KeyMarker() {
            //no op
        }
    }

    public static final class DataMarker {
        private DataMarker() {
            //no op
        }
    }

    public static final class IndexMarker {
        private IndexMarker() {
            //no op
        }
    }

    private Markers() {
        //no op
    }
}
