/*
 * Stand-in for LibVLC's LibVlcException: the player could not be made.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
