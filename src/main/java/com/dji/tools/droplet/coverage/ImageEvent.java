package com.dji.tools.droplet.coverage;

import com.dji.tools.droplet.coverage.model.DropletImage;

/**
 * Posted on the event bus by the photo info dialog: delete this photo, or take it again.
 */
public class ImageEvent {
    public enum Action {
        DELETE, REPLACE
    }

    /**
     * Both fields are final, so every subscriber reads the same action and photo.
     */
    public final Action action;
    public final DropletImage image;

    public ImageEvent(Action action, DropletImage image) {
        this.action = action;
        this.image = image;
    }
}
