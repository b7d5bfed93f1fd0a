package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;

/**
 * Reply to PUSHREG/PUSHUNREG: only the envelope (host and application status) is read.
 */
public class PushRegResponse extends NoOpResponse {
    /**
     * Adds no fields of its own: all reading is left to NoOpResponse.
     */
    public PushRegResponse(Document doc, Activity activity) {
        super(doc, activity);
    }
}
