/** The app's drawing code is checked by its pixels, so Robolectric draws for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package de.pelrovik.android.ultimatebattery;

import org.robolectric.annotation.GraphicsMode;
