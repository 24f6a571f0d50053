/*
 * Creates a virtual display on a media projection that renders into the given surface at the
 * requested size and at the screen's density. It relays the display's pause, resume and stop
 * callbacks to an IVirtualDisplay.
 */
package com.altefen.mediaprojection;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.Surface;

public class VirtualDisplayFactory {
	public static VirtualDisplay createDisplay(MediaProjection projection, Surface surface,
			DisplayMetrics info, int width, int height, final IVirtualDisplay callback){
		return projection.createVirtualDisplay("MediaProjection",
				 width,
				 height,
                  info.densityDpi,
                 DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                 surface,
                 new VirtualDisplay.Callback() {
                         @Override
                         public void onPaused() {
                                 // The base method runs first, then the event is forwarded; the
                                 // other two callbacks do the same.
                                 super.onPaused();
                                 callback.onPaused();
                         }

                         @Override
                         public void onResumed() {
                                 super.onResumed();
                                 callback.onResumed();
                         }

                         @Override
                         public void onStopped() {
                                 super.onStopped();
                                 callback.onStopped();
                         }
                 },
                 null
                 // Handler
                 );

	}
}
