package com.valmelix.transformer.wrapper;

/*
 * Package-private marker interface.
 */
interface WrapperMarker { }
