/*
 * Single-method callback contract that receives one value of type T.
 */
package de.jalsano.adis.fileprocessor

interface Consumer<T>  {
    void accept(T value)
}
