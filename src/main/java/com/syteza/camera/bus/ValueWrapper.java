/*
 * Immutable pair of a posted value and its sequence number.
 */
package com.syteza.camera.bus;

final class ValueWrapper<T> {

    final int sequence;
    final T value;

    ValueWrapper(T value, int sequence) {
        this.sequence = sequence;
        this.value = value;
    }
}
