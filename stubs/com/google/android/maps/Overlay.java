// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// A layer of a MapView; this stand-in draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
